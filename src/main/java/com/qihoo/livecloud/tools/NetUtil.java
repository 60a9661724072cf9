package com.qihoo.livecloud.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static final String NETWORK_NONE = "none";

    /**
     * The active network's type name, such as "WIFI" or "MOBILE", or "none" without one.
     */
    public static String getNetworkTypeName(Context ctx) {
        if (ctx == null) {
            return NETWORK_NONE;
        }
        // A null context, no manager, no active network, or one not connected all give "none".
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        return info.getTypeName();
    }
}
