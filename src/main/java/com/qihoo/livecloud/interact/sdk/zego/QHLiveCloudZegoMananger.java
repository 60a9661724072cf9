package com.qihoo.livecloud.interact.sdk.zego;

import android.content.Context;

import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;

import java.nio.charset.StandardCharsets;

/**
 * The one ZegoAVKit shared by the Zego engines, and the app's video source registered with it.
 */
public class QHLiveCloudZegoMananger {
    private static final QHLiveCloudZegoMananger sInstance = new QHLiveCloudZegoMananger();

    private ZegoAVKit mZegoAVKit;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    public static QHLiveCloudZegoMananger getInstance() {
        return sInstance;
    }

    /**
     * The app id must be a number; the token's bytes are the sign. With video capture the app's
     * source becomes the kit's capture source.
     */
    public void initSDK(Context context, String appId, String appKey, boolean useVideoCapture, boolean useExternalRender) {
        // The kit is kept across initSDK calls and reused until uninit.
        if (mZegoAVKit == null) {
            mZegoAVKit = new ZegoAVKit();
        }
        // Local audio goes through the engine's pre-processing hook, which hands it to the app.
        ZegoAVKit.enableAudioPrep2(true, new ZegoExtPrepSet());
        // When the app id is not a number, only the kit's init is skipped and logged. The render
        // and capture setup below still runs.
        try {
            // A null key gives an empty sign.
            byte[] sign = appKey == null ? new byte[0] : appKey.getBytes(StandardCharsets.UTF_8);
            mZegoAVKit.init(Long.parseLong(appId), sign, context);
        } catch (NumberFormatException e) {
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, zego appId is not a number: " + appId);
        }
        if (useExternalRender) {
            mZegoAVKit.setExternalRender(true);
        }
        if (useVideoCapture) {
            // Each initSDK with capture replaces the source, so a source fetched earlier from
            // getVideoSource is no longer registered.
            mVideoSource = new QHLiveCloudVideoSourceForZego();
            mZegoAVKit.setVideoCaptureFactory(mVideoSource);
        }
    }

    public ZegoAVKit getZegoAVKit() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    public void uninit() {
        if (mZegoAVKit != null) {
            if (mVideoSource != null) {
                // The capture factory is cleared only when one was registered, and before unInit.
                mZegoAVKit.setVideoCaptureFactory(null);
            }
            mZegoAVKit.unInit();
        }
        // Both are cleared, so the next initSDK builds a new kit.
        mZegoAVKit = null;
        mVideoSource = null;
    }
}
