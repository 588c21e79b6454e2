// Stand-in for the game's account server (api.game.example:9000): a JDK HttpServer on loopback that
// keeps accounts in memory. The app reaches it through http.proxyHost / http.proxyPort.
package com.syvitia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AccountServer {
    static class Account {
        String iggid;
        long keepTime;
        long validUntil;
    }

    private static HttpServer server;
    private final Map<String, Account> byKey = new HashMap<>();
    /** "platform:id" to the iggid of the linked account. */
    private final Map<String, String> links = new HashMap<>();
    /** "platform:key" to the platform id that logged in with that key. */
    private final Map<String, String> platformIds = new HashMap<>();
    private int lastIggId = 10000000;

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            AccountServer accounts = new AccountServer();
            server.createContext("/public/", accounts::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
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
