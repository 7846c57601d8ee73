/*
 * Stand-in for xUtils 2's LogUtils (xUtils 2 is served by no registry): the calls the app makes,
 * handed on to android.util.Log under the calling class's name.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static void e(String msg) {
        Log.e(tag(), msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(tag(), msg, tr);
    }

    public static void i(String msg) {
        Log.i(tag(), msg);
    }

    public static void w(String msg) {
        Log.w(tag(), msg);
    }
}
