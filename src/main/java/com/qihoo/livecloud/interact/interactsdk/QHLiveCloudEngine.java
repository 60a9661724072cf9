/*
 * Process-wide factory that picks the vendor-specific host-in engine from the vendor and app id
 * stored in QHLiveCloudConfig, and keeps the last engine and video sources it produced.
 * createHostInEngine has to run after those config values are set. For zego it must also run
 * before getCurrVideoSource, which reads the stored engine. releaseHostInEngine drops the stored
 * references. The vendor names agora and zego are compared exactly, and Qlive ignoring case.
 */
package com.qihoo.livecloud.interact.interactsdk;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.sdk.agora.QHLiveCloudUseAgora;
import com.qihoo.livecloud.interact.sdk.agora.QHLiveCloudVideoSourceForAgora;
import com.qihoo.livecloud.interact.sdk.zego.QHLiveCloudUseZego;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.Version;

public class QHLiveCloudEngine {
    private static final String VERSION = "0.0.0.0";

    private static class QHLiveCloudEngineHolder {
        private static QHLiveCloudEngine instance = new QHLiveCloudEngine();
    }

    private QHLiveCloudEngine() {
        mUserVideoCapture = false;
    }

    /**
     * 获取实例
     */
    public static QHLiveCloudEngine getInstance() {
        return QHLiveCloudEngineHolder.instance;
    }

    /**
     * Only clears the references held here; it does not call destroy or releaseEngine on the
     * engine.
     */
    public void releaseHostInEngine() {
        if (mHostInEngine != null) {
            mHostInEngine = null;
        }
        if (mAgoraVideoSource != null) {
            mAgoraVideoSource = null;
        }
        if (mZegoVideoSource != null) {
            mZegoVideoSource = null;
        }

    }

    private QHLiveCloudInteractEngine mHostInEngine;
    /**
     * Both flags are overwritten by every createHostInEngine call. mUserVideoCapture decides
     * whether an Agora video source is built.
     */
    private boolean mUserVideoCapture;
    private boolean mUseExternalRender = false;


    private QHVCInteractiveVideoSourceEvent mAgoraVideoSource;
    private QHVCInteractiveVideoSourceEvent mZegoVideoSource;

    /**
     * 创建连麦交互实例
     */
    public QHLiveCloudInteractEngine createHostInEngine(Context ctx, boolean useVideoCapture, boolean useExternalRender, QHVCInteractiveEventHandler handler, QHLCQOSStats qosStats) {
        mUserVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        Version.check("2.0.3.0");
        // Returns null without building anything if the vendor or app id in QHLiveCloudConfig is
        // empty.
        String internalVendor = QHLiveCloudConfig.getInstance().getVendor();
        String appId = QHLiveCloudConfig.getInstance().getAppid();
        if (TextUtils.isEmpty(internalVendor)) {
            InteractLogger.e("LiveCloudHostIn", "Error! vendor is null, maybe you invoke schedule first!");
            return null;
        }
        if (TextUtils.isEmpty(appId)) {
            InteractLogger.e("LiveCloudHostIn", "Error! appId is null when create HostInEngine, maybe you invoke schedule first!");
            return null;
        }
        // Cleared first so that Qlive or an unrecognised vendor returns null rather than the
        // engine from an earlier call.
        mHostInEngine = null;
        if (internalVendor.equals("agora")) {
            /////agora
            mHostInEngine = new QHLiveCloudUseAgora(ctx, appId, mUseExternalRender, handler, qosStats);
            // An Agora video source is created only when useVideoCapture is true. It wraps this
            // engine's RtcEngine.
            if (mUserVideoCapture) {
                mAgoraVideoSource = new QHLiveCloudVideoSourceForAgora(((QHLiveCloudUseAgora) mHostInEngine).getRtcEngine());
            }
            InteractLogger.i("LiveCloudHostIn", "Used agora vendor!!");
        } else if (internalVendor.equalsIgnoreCase("Qlive")) {
            /////360livecloud
            InteractLogger.i("LiveCloudHostIn", "Used 360LiveCloud vendor!!");
        } else if (internalVendor.equals("zego")) {
            // Zego also needs the stored token. Its video source is not made here;
            // getCurrVideoSource fetches it from the engine.
            String token = QHLiveCloudConfig.getInstance().getToken();
            mHostInEngine = new QHLiveCloudUseZego(ctx, appId, token, useVideoCapture, mUseExternalRender, handler);
            InteractLogger.i("LiveCloudHostIn", "Used zego vendor!!");
        }
        return mHostInEngine;
    }

    /**
     * Returns the source for the configured vendor: for agora, the stored Agora source, which is
     * null unless the engine was created with video capture; for zego, the zego engine's source;
     * for Qlive, null; for any other vendor, the Agora field. Returns null when the vendor is
     * empty.
     */
    public QHVCInteractiveVideoSourceEvent getCurrVideoSource() {
        String internalVendor = QHLiveCloudConfig.getInstance().getVendor();
        if (TextUtils.isEmpty(internalVendor)) {
            InteractLogger.e("LiveCloudHostIn", "Error! createVideoSource fail, isp is null, maybe you invoke schedule first!");
            return null;
        }
        if (internalVendor.equals("agora")) {              /////agora
            return mAgoraVideoSource;
        } else if (internalVendor.equals("zego")) {

            // For zego the stored engine must exist, otherwise a NullPointerException is thrown
            // instead of returning null. The cast relies on the stored engine having been built
            // for zego.
            if (mHostInEngine == null) {
                throw new NullPointerException("Error! createVideoSource failed, QHLiveCloudHostInEngine is null, please createHostInEngine first!");
            }
            mZegoVideoSource = ((QHLiveCloudUseZego) mHostInEngine).getVideoSource();
            return mZegoVideoSource;
        } else if (internalVendor.equalsIgnoreCase("Qlive")) {                            //////360livecloud
            return null;
        }

        return mAgoraVideoSource;
    }

    /**
     * Returns the fixed VERSION constant, with no instance involved.
     */
    public static String getVersion() {
        return VERSION;
    }
}
