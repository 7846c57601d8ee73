package com.talralin.market;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.talralin.market.application.MyConfig;
import com.talralin.market.http.MyHttpAsyn;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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

    /**
     * Until no request of the app is in flight, no thread runs the chat's code or loads an image (whose
     * display is posted to the main looper), and every answer is handled, with the
     * requests those answers start (a screen that loads twice; no answer lands in the next test).
     */
    public static void settled() throws Exception {
        Field client = MyHttpAsyn.class.getDeclaredField("client");
        client.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        Callable<Boolean> quiet = () -> pool.getActiveCount() == 0 && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith("com.lorrolor.")
                        || frame.getClassName().startsWith("com.nostra13.universalimageloader.core.")))
                && shadowOf(Looper.getMainLooper()).isIdle();
        until(quiet);
        Thread.sleep(50);
        until(quiet); // a request handed to a worker that hasn't started it yet isn't counted as active at first
    }
}
