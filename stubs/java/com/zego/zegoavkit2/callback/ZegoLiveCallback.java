// Stand-in: the vendor SDK's app-facing live callback.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.util.HashMap;

public interface ZegoLiveCallback {
    void onLoginChannel(String liveChannel, int retCode);

    /** info values are String or String[]. */
    void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> info);

    void onPublishStop(int retCode, String streamID, String liveChannel);

    void onMixStreamConfigUpdate(int errCode, String mixStreamID, HashMap<String, Object> streamInfo);

    void onPlaySucc(String streamID, String liveChannel);

    void onPlayStop(int retCode, String streamID, String liveChannel);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex index);

    void onTakeLocalViewSnapshot(Bitmap bitmap);

    void onCaptureVideoSize(int width, int height);

    void onPlayQualityUpdate(String streamID, ZegoAVKitCommon.StreamQuality quality);

    void onPublishQualityUpdate(String streamID, ZegoAVKitCommon.StreamQuality quality);

    AuxData onAuxCallback(int dataLen);
}
