// Stand-in for the game's account server (api.game.example:9000): a JDK HttpsServer on loopback
// that keeps accounts in memory, with a key made by keytool for api.game.example that the JVM
// trusts. The app reaches it through https.proxyHost / https.proxyPort, a tunnel to the server.
package com.syvitia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AccountServer {
    static class Account {
        String iggid;
        long keepTime;
        long validUntil;
    }

    private static HttpsServer server;
    private static ServerSocket tunnel;
    private final Map<String, Account> byKey = new HashMap<>();
    /** "platform:id" to the iggid of the linked account. */
    private final Map<String, String> links = new HashMap<>();
    /** "platform:key" to the platform id that logged in with that key. */
    private final Map<String, String> platformIds = new HashMap<>();
    private int lastIggId = 10000000;

    /** Starts the server and its tunnel once and points the JVM's HTTPS proxy at the tunnel. */
    public static synchronized void start() throws Exception {
        if (server == null) {
            String password = "account-server";
            File store = File.createTempFile("account-server", ".p12");
            store.delete();
            store.deleteOnExit();
            new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                    "-genkeypair", "-keystore", store.getPath(), "-storepass", password, "-alias", "server",
                    "-keyalg", "RSA", "-dname", "CN=api.game.example", "-ext", "SAN=dns:api.game.example")
                    .inheritIO().start().waitFor();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keys, password.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
            trustManagers.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            AccountServer accounts = new AccountServer();
            server.createContext("/public/", accounts::handle);
            server.start();
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket client = tunnel.accept();
                        new Thread(() -> connect(client)).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty("https.proxyHost", tunnel.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Answers a CONNECT request and carries its bytes to the server and back. */
    private static void connect(Socket client) {
        try (Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort()); Socket from = client) {
            InputStream in = from.getInputStream();
            int c, lineEnds = 0;
            // The request line and headers are read and dropped up to the first four CR or LF
            // characters in a row, the blank line that ends them. The CONNECT target is therefore
            // ignored, unlike an HTTPS proxy, which opens the host it names, and every tunnel
            // leads to this server.
            while (lineEnds < 4 && (c = in.read()) >= 0)
                lineEnds = c == '\r' || c == '\n' ? lineEnds + 1 : 0;
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException e) {
                    // the other side closed
                }
            });
            up.start();
            target.getInputStream().transferTo(from.getOutputStream());
        } catch (Exception e) {
            // the other side closed
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/3rd_guest_login_by_key")) {
            String type = p.get("s_type");
            platformIds.put(type + ":" + p.get("platform_key"), p.get("platform_id"));
            String iggid = links.get(type + ":" + p.get("platform_id"));
            if (iggid == null) {
                iggid = String.valueOf(++lastIggId);
                links.put(type + ":" + p.get("platform_id"), iggid);
            }
            Account account = new Account();
            account.iggid = iggid;
            account.keepTime = Long.parseLong(p.get("keep_time"));
            String key = UUID.randomUUID().toString().replace("-", "");
            byKey.put(key, account);
            answer = login(key, account);
        } else {
            Account account = byKey.get(p.get("access_key"));
            if (account == null || account.validUntil <= System.currentTimeMillis()) {
                answer = "{\"errCode\":1,\"errStr\":\"invalid access key\"}";
            } else if (path.endsWith("/key_login")) {
                answer = login(p.get("access_key"), account);
            } else if (path.endsWith("/bind")) {
                String platform = p.get("platform");
                String id = platformIds.getOrDefault(platform + ":" + p.get("platform_key"), p.get("platform_key"));
                String linked = links.putIfAbsent(platform + ":" + id, account.iggid);
                answer = linked != null && !linked.equals(account.iggid)
                        ? "{\"errCode\":2,\"errStr\":\"had been bound\",\"result\":{\"0\":{\"return\":0}}}"
                        : "{\"errCode\":0,\"errStr\":\"\",\"result\":{\"0\":{\"return\":1}}}";
            } else {
                answer = "{\"errCode\":3,\"errStr\":\"unknown request\"}";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Renews the key for its keep time. */
    private String login(String key, Account account) {
        account.validUntil = System.currentTimeMillis() + 1000 * account.keepTime;
        return "{\"errCode\":0,\"result\":{\"iggid\":\"" + account.iggid + "\",\"access_key\":\"" + key
                + "\",\"keep_time\":\"" + account.keepTime + "\"}}";
    }
}
