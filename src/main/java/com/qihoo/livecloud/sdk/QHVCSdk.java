package com.qihoo.livecloud.sdk;

import android.content.Context;

import com.qihoo.livecloud.tools.Stats;

/**
 * The SDK's start: an app calls init once, before any other part of the SDK.
 */
public class QHVCSdk {
    private static final QHVCSdk sInstance = new QHVCSdk();

    private QHVCSdkConfig mConfig;

    private QHVCSdk() {
    }

    public static QHVCSdk getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context for the stats and the app's configuration.
     */
    public void init(Context context, QHVCSdkConfig config) {
        // Only the application context is kept, so no Activity is held by the static stats state.
        Stats.setContext(context.getApplicationContext());
        // A second init replaces the configuration; before init, getConfig returns null.
        mConfig = config;
    }

    public QHVCSdkConfig getConfig() {
        return mConfig;
    }
}
