package com.talralin.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talralin.market.application.MyConfig;

import java.util.concurrent.Callable;

import stubs.market.MarketServer;

/** Starts the market stand-in once, points the app at it (MyConfig.API_URL), and waits on the main looper. */
public final class MarketRun {

    private static MarketServer server;

    public static MarketServer server() throws Exception {
        if (server == null) {
            server = MarketServer.start();
        }
        MyConfig.API_URL = server.url() + "config/app/v2.0";
        return server;
    }

    /** Runs the main looper, where loopj answers, until the condition holds (10 s at most). */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
