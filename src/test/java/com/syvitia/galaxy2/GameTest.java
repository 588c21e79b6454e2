package com.syvitia.galaxy2;

import com.syvitia.host.Console;
import com.syvitia.host.ShadowInvokeHelper;

import org.junit.Before;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game as the console does, with a fresh engine record. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    GalaxyOnline2 game;

    @Before
    public void startGame() throws Exception {
        ShadowInvokeHelper.calls.clear();
        // AuthTokenTool keeps its first activity; each test has a new application
        ReflectionHelpers.setStaticField(AuthTokenTool.class, "instance", null);
        game = Console.start();
    }

    static String call(String prefix) throws Exception {
        return Console.awaitCall(prefix);
    }

    /** Runs steps with the account server out of reach. */
    static void withoutServer(ThrowingRunnable steps) throws Throwable {
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        try {
            steps.run();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }
}
