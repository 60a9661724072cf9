/*
 * Forwards info and error lines to the tools Logger, whose LOG_ENABLE switch also silences them.
 */
package com.qihoo.livecloud.interact.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Log output of the interactive module.
 */
public class InteractLogger {

    public static void i(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }
}
