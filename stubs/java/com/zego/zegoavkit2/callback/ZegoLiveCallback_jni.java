// Stand-in: the vendor SDK's native-side event interface, which ZegoAVKit implements and ZegoAVKitJNI calls.
package com.zego.zegoavkit2.callback;

import android.graphics.Bitmap;

import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;

import java.nio.ByteBuffer;
import java.util.HashMap;

public interface ZegoLiveCallback_jni {
    void onLoginChannel(String liveChannel, int retCode);

    void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> info);

    void onPublishStop(int retCode, String streamID, String liveChannel);

    void onMixStreamConfigUpdate(int retCode, String mixStreamID, HashMap<String, Object> info);

    void onPlaySucc(String streamID, String liveChannel);

    void onPlayStop(int retCode, String streamID, String liveChannel);

    void onVideoSizeChanged(String streamID, int width, int height);

    void onTakeRemoteViewSnapshot(Bitmap img, ZegoAVKitCommon.ZegoRemoteViewIndex idx);

    void onTakeLocalViewSnapshot(Bitmap img);

    void onCaptureVideoSize(int width, int height);

    void onPlayQualityUpdate(String streamID, ZegoAVKitCommon.StreamQuality streamQuality);

    /** Spelled "Qulity" on the native side. */
    void onPublishQulityUpdate(String streamID, ZegoAVKitCommon.StreamQuality streamQuality);

    AuxData onAuxCallback(int dataLen);

    int dequeueInputBuffer(int width, int height, int len);

    ByteBuffer getInputBuffer(int bufferIndex);

    void queueInputBuffer(int bufferIndex, int type, int width, int height, int rotation);

    void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitDepth, int type);

    void onLiveEvent(int event, HashMap<String, String> info);

    void onDeviceError(String deviceName, int errorCode);

    void onRecvMediaSideInfo(ByteBuffer dataBuf, int dataLen);

    void onAVEngineStop();

    ZegoAudioFrame onAudioPrep2(ZegoAudioFrame frame);
}
