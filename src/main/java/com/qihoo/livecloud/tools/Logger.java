/*
 * Wraps android.util.Log at info, warning and error levels, each dropped while LOG_ENABLE is
 * false.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

/**
 * Log output of the tools module, switched by LOG_ENABLE.
 */
public class Logger {
    /**
     * Read at each call, so changing it takes effect on the next line logged.
     */
    public static boolean LOG_ENABLE = true;

    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
