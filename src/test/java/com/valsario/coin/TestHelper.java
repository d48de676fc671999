/*
 * Shared test steps around the shop server and the Robolectric main looper. Replies are delivered
 * by idling the main looper in a loop with short sleeps in between. The sleeps let the server and
 * engine threads make progress while the test thread waits.
 */
package com.valsario.coin;

import android.os.Looper;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: a fresh shop server, a logged-in seeded user, and waiting for replies.
 */
public final class TestHelper {
    /**
     * The seeded user; login and the tests' lookups in the server state use this id.
     */
    public static final String USER_ID = "10001";

    private TestHelper() {
    }

    public static ShopServer startServer() throws Exception {
        return ShopServer.start();
    }

    /** Logs the seeded user in as the login screen would leave it. */
    public static void login(ShopServer server) {
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // Saves a fresh server token for the seeded user, so requests sent afterwards are accepted
        // as that user.
        loginInfo.save(server.newToken(USER_ID), USER_ID, "13800138000", "86");
    }

    /** Runs the main looper until condition holds (fails after 10 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers any pending messages, so a reply that is already queued is
            // seen before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met just past the
            // deadline still passes on that round.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, letting pending replies arrive. */
    public static void settle() throws Exception {
        // Fifteen rounds of about 20 ms, roughly 300 ms, with no condition to stop on early.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
