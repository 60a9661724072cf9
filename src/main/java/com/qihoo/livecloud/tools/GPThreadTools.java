package com.qihoo.livecloud.tools;

import android.os.Handler;
import android.os.Looper;

public class GPThreadTools {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs at once on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable r) {
        // On the main thread the runnable finishes before this returns. Elsewhere it runs later,
        // so callers can't rely on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sMainHandler.post(r);
        }
    }
}
