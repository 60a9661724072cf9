// Stand-in for the vendor SDK's ZegoAVKitJNI (native bridge): no native engine; keeps state and answers with the engine's callbacks.
package com.zego.zegoavkit2;

import android.content.Context;
import android.util.Log;

import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared engine. Calls that change state answer synchronously, on the calling thread, with
 * the events a real engine sends (login, publish, play, mix config). Settings are kept by name
 * and a few can be read back. Callbacks are always made outside the lock.
 */
public class ZegoAVKitJNI {

    private static final String TAG = "ZegoAVKitJNI";
    private static final String VERSION = "stand-in-1.0";
    /** Remote view slots the stand-in offers (view indexes 1..12). */
    private static final int MAX_PLAY_CHANNELS = 12;
    /** Login result when the kit has no app sign to authenticate with. */
    private static final int RET_NOT_AUTHENTICATED = 3;
    /** Publish/play stop reason of a normal stop asked for by the app. */
    private static final int RET_STOPPED = 1;

    private static final ZegoAVKitJNI INSTANCE = new ZegoAVKitJNI();

    private volatile ZegoLiveCallback_jni mCallback;

    // Session state, guarded by this.
    private boolean mInitialised;
    private byte[] mAppSign;
    private String mChannel;
    private String mPublishStreamId;
    private String mMixStreamId;
    private MixStreamInfo[] mMixStreamInfos;
    private final Map<String, Integer> mPlayingStreams = new HashMap<String, Integer>();
    private boolean mPreviewing;

    /** Every value the caller set, by name, for example "enableMic" or "remoteView.3". Guarded by this. */
    private final Map<String, Object> mSettings = new HashMap<String, Object>();

    // External video capture, guarded by this.
    private ZegoVideoCaptureFactory mCaptureFactory;
    private int mCapturedFrameCount;
    private int mLastCapturedWidth;
    private int mLastCapturedHeight;

    private final ZegoVideoCaptureFactory.Client mCaptureClient = new ZegoVideoCaptureFactory.Client() {
        @Override
        public void onByteBufferFrameCaptured(byte[] data, int size, int width, int height, int rotation, long timestampMs) {
            if (data != null) {
                onCapturedFrame(width, height);
            }
        }

        @Override
        public void onTextureCaptured(int width, int height, long timestampMs) {
            onCapturedFrame(width, height);
        }
    };

    private ZegoAVKitJNI() {
    }

    public static ZegoAVKitJNI getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------ static members

    /** There is no native library to load: success. */
    public static int ensureSoLoaded(Context ctx, String soFullPath) {
        return 0;
    }

    public static void logVNotice(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setMediaSideCallback(boolean enable) {
        INSTANCE.keep("mediaSideCallback", enable);
    }

    public static void enableAEC(boolean enable) {
        INSTANCE.keep("enableAEC", enable);
    }

    public static boolean enableSelectedAudioRecord(int mask, int sampleRate, int channels) {
        return INSTANCE.keep("selectedAudioRecord", new int[]{mask, sampleRate, channels});
    }

    public static boolean setPlayQualityMonitorCycle(int timeInMS) {
        return INSTANCE.keep("playQualityMonitorCycle", timeInMS);
    }

    public static void setWaterMarkImagePath(String imagePath) {
        INSTANCE.keep("waterMarkImagePath", imagePath);
    }

    public static void setPreviewWaterMarkRect(int left, int top, int right, int bottom) {
        INSTANCE.keep("previewWaterMarkRect", new int[]{left, top, right, bottom});
    }

    public static void setPublishWaterMarkRect(int left, int top, int right, int bottom) {
        INSTANCE.keep("publishWaterMarkRect", new int[]{left, top, right, bottom});
    }

    public static boolean requireHardwareEncoder(boolean require) {
        return INSTANCE.keep("hardwareEncoder", require);
    }

    public static boolean requireHardwareDecoder(boolean require) {
        return INSTANCE.keep("hardwareDecoder", require);
    }

    public static int getMaxPlayChannelCount() {
        return MAX_PLAY_CHANNELS;
    }

    public static void setCapturePipelineScaleMode(int mode) {
        INSTANCE.keep("capturePipelineScaleMode", mode);
    }

    public static boolean enableAGC(boolean enable) {
        return INSTANCE.keep("enableAGC", enable);
    }

    public static void setMixStreamOutputAudioConfig(int audioConfig) {
        INSTANCE.keep("mixStreamOutputAudioConfig", audioConfig);
    }

    public static boolean setAudioBitrate(int bitrate) {
        return INSTANCE.keep("audioBitrate", bitrate);
    }

    public static void enableCheckPoc(boolean enable) {
        INSTANCE.keep("enableCheckPoc", enable);
    }

    public static void setMediaSideFlags(boolean start, boolean onlyAudioPublish) {
        INSTANCE.keep("mediaSideFlags", new boolean[]{start, onlyAudioPublish});
    }

    public static void setLatencyMode(int mode) {
        INSTANCE.keep("latencyMode", mode);
    }

    /** Side info rides along with the published stream; with no network there is nobody to receive it. */
    public static void sendMediaSideInfo(ByteBuffer data, int dataLen, boolean packet) {
        logVNotice("sendMediaSideInfo, dataLen:" + dataLen + ", packet:" + packet);
    }

    public static void setPublishConfig(String customTarget) {
        INSTANCE.keep("publishConfig", customTarget);
    }

    public static void setAuxVolume(int volume) {
        INSTANCE.keep("auxVolume", volume);
    }

    public static void enableDTX(boolean on) {
        INSTANCE.keep("enableDTX", on);
    }

    public static void enableTrafficControl(int properties, boolean enable) {
        INSTANCE.keep("trafficControl", enable ? properties : 0);
    }

    public static void setAudioDeviceMode(int mode) {
        INSTANCE.keep("audioDeviceMode", mode);
    }

    public static void setPlayVolume(int volume) {
        INSTANCE.keep("playVolume", volume);
    }

    public static void setPlayVolume2(int volume, int viewIndex) {
        INSTANCE.keep("playVolume." + viewIndex, volume);
    }

    public static boolean enableLoopback(boolean enable) {
        return INSTANCE.keep("enableLoopback", enable);
    }

    public static void pauseModule(int module) {
        INSTANCE.keep("modulePaused." + module, true);
    }

    public static void resumeModule(int module) {
        INSTANCE.keep("modulePaused." + module, false);
    }

    public static void setAudioChannelCount(int count) {
        INSTANCE.keep("audioChannelCount", count);
    }

    public static void enableAudioPrep2(boolean enable, ZegoExtPrepSet prepSet) {
        INSTANCE.keep("audioPrep2", enable ? prepSet : null);
    }

    // ------------------------------------------------------------------ engine and session

    public void setZegoLiveCallback_jni(ZegoLiveCallback_jni cb) {
        mCallback = cb;
    }

    public boolean initAVKit(int appId, byte[] appSign, Context ctx) {
        synchronized (this) {
            mAppSign = appSign == null ? null : appSign.clone();
            mInitialised = true;
        }
        return true;
    }

    /** Drops the session (no events); settings, the registered callback and the capture source stay. */
    public boolean unInitAVKit() {
        synchronized (this) {
            mInitialised = false;
            mChannel = null;
            mPublishStreamId = null;
            mMixStreamId = null;
            mPlayingStreams.clear();
            mPreviewing = false;
        }
        return true;
    }

    public boolean loginChannel(String userId, String userName, String liveChannel, int role) {
        if (isEmpty(userId) || isEmpty(liveChannel)) {
            return false;
        }
        int retCode;
        synchronized (this) {
            if (mInitialised && mAppSign != null && mAppSign.length > 0) {
                mChannel = liveChannel;
                mSettings.put("role", role);
                retCode = 0;
            } else {
                retCode = RET_NOT_AUTHENTICATED;
            }
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null) {
            cb.onLoginChannel(liveChannel, retCode);
        }
        return true;
    }

    /** Leaves the channel; streams still published or played end with it, without events. */
    public boolean logoutChannel() {
        synchronized (this) {
            mChannel = null;
            mPublishStreamId = null;
            mMixStreamId = null;
            mPlayingStreams.clear();
        }
        return true;
    }

    public boolean startPublishWithTitle(String streamTitle, String streamId) {
        return startPublish(streamId, null);
    }

    public boolean startPublishMixStream(String streamTitle, String streamId, String mixStreamId, int videoWidth, int videoHeight, int flag) {
        keep("mixStreamSize", new int[]{videoWidth, videoHeight, flag});
        return startPublish(streamId, mixStreamId);
    }

    private boolean startPublish(String streamId, String mixStreamId) {
        if (isEmpty(streamId)) {
            return false;
        }
        String channel;
        synchronized (this) {
            if (mChannel == null) {
                return false;
            }
            channel = mChannel;
            mPublishStreamId = streamId;
            mMixStreamId = mixStreamId;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("streamID", streamId);
        info.put("rtmpList", new String[]{"rtmp://127.0.0.1/live/" + streamId});
        if (mixStreamId != null) {
            info.put("mixStreamID", mixStreamId);
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null) {
            cb.onPublishSucc(streamId, channel, info);
        }
        return true;
    }

    public boolean updateMixStreamConfig(MixStreamInfo[] infos) {
        String mixStreamId;
        synchronized (this) {
            mMixStreamInfos = infos == null ? null : infos.clone();
            mixStreamId = mMixStreamId;
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null && infos != null && mixStreamId != null) {
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("mixStreamID", mixStreamId);
            cb.onMixStreamConfigUpdate(0, mixStreamId, info);
        }
        return true;
    }

    public boolean stopPublish(int error, String extendedData) {
        String streamId;
        String channel;
        synchronized (this) {
            if (mPublishStreamId == null) {
                return false;
            }
            streamId = mPublishStreamId;
            channel = mChannel;
            mPublishStreamId = null;
            mMixStreamId = null;
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null) {
            cb.onPublishStop(RET_STOPPED, streamId, channel);
        }
        return true;
    }

    public boolean startPlayStream(String streamId, int viewIndex) {
        if (isEmpty(streamId)) {
            return false;
        }
        String channel;
        synchronized (this) {
            if (mChannel == null) {
                return false;
            }
            channel = mChannel;
            mPlayingStreams.put(streamId, viewIndex);
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null) {
            cb.onPlaySucc(streamId, channel);
        }
        return true;
    }

    public boolean stopPlayStream(String streamId) {
        String channel;
        synchronized (this) {
            if (streamId == null || mPlayingStreams.remove(streamId) == null) {
                return false;
            }
            channel = mChannel;
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (cb != null) {
            cb.onPlayStop(RET_STOPPED, streamId, channel);
        }
        return true;
    }

    // ------------------------------------------------------------------ views, capture and devices

    public void setBusinessType(int businessType) {
        keep("businessType", businessType);
    }

    public boolean setRemoteView(int viewIndex, Object view) {
        return keep("remoteView." + viewIndex, view);
    }

    public boolean setRemoteViewMode(int viewIndex, int mode) {
        return keep("remoteViewMode." + viewIndex, mode);
    }

    public boolean setLocalView(Object view) {
        return keep("localView", view);
    }

    public boolean setLocalViewMode(int mode) {
        return keep("localViewMode", mode);
    }

    public boolean setVideoEncodeResolution(int width, int height) {
        keep("videoEncodeWidth", width);
        return keep("videoEncodeHeight", height);
    }

    public boolean setVideoCaptureResolution(int width, int height) {
        keep("videoCaptureWidth", width);
        return keep("videoCaptureHeight", height);
    }

    public boolean setVideoFPS(int fps) {
        return keep("videoFPS", fps);
    }

    public boolean setVideoBitrate(int bitrate) {
        return keep("videoBitrate", bitrate);
    }

    public synchronized boolean startPreview() {
        mPreviewing = true;
        return true;
    }

    public synchronized boolean stopPreview() {
        mPreviewing = false;
        return true;
    }

    public boolean setFrontCam(boolean front) {
        return keep("frontCam", front);
    }

    public boolean enableMic(boolean enable) {
        return keep("enableMic", enable);
    }

    /** Nothing is rendered, so there is no picture to take: refused, no event. */
    public boolean takeRemoteViewSnapshot(int viewIndex) {
        return false;
    }

    /** Nothing is rendered, so there is no picture to take: refused, no event. */
    public boolean takeLocalViewSnapshot() {
        return false;
    }

    public boolean enableTorch(boolean enable) {
        return keep("enableTorch", enable);
    }

    public boolean enableSpeaker(boolean enable) {
        return keep("enableSpeaker", enable);
    }

    public boolean setBuiltInSpeakerOn(boolean enable) {
        return keep("builtInSpeaker", enable);
    }

    public boolean setBluetoothOn(boolean enable) {
        return keep("bluetooth", enable);
    }

    public boolean enableBeautifying(int beauty) {
        return keep("beautify", beauty);
    }

    public boolean setFilter(int filter) {
        return keep("filter", filter);
    }

    public boolean setPolishStep(float step) {
        return keep("polishStep", step);
    }

    public boolean setPolishFactor(float factor) {
        return keep("polishFactor", factor);
    }

    public boolean setWhitenFactor(float factor) {
        return keep("whitenFactor", factor);
    }

    public boolean setSharpenFactor(float factor) {
        return keep("sharpenFactor", factor);
    }

    /** No log server: the request is only logged. */
    public void uploadLog() {
        logVNotice("uploadLog, logDir:" + getLogDir());
    }

    public boolean setCaptureRotation(int rotation) {
        return keep("captureRotation", rotation);
    }

    public boolean setDisplayRotation(int rotation) {
        return keep("displayRotation", rotation);
    }

    public boolean setRemoteViewRotation(int rotation, int viewIndex) {
        return keep("remoteViewRotation." + viewIndex, rotation);
    }

    public boolean setLocalViewRotation(int rotation) {
        return keep("localViewRotation", rotation);
    }

    public boolean setAppOrientation(int orientation) {
        return keep("appOrientation", orientation);
    }

    public boolean enableCamera(boolean enable) {
        return keep("enableCamera", enable);
    }

    public boolean enableNoiseSuppress(boolean enable) {
        return keep("noiseSuppress", enable);
    }

    public String version() {
        return VERSION;
    }

    public void setTestEnv(boolean useTestEnv) {
        keep("testEnv", useTestEnv);
    }

    public boolean enableAux(boolean enable) {
        return keep("enableAux", enable);
    }

    public boolean setLogLevel(int logLevel, String logDir, Context ctx) {
        keep("logLevel", logLevel);
        return keep("logDir", logDir);
    }

    public void setVerbose(boolean verbose) {
        keep("verbose", verbose);
    }

    public void setExternalRender(boolean externalRender) {
        keep("externalRender", externalRender);
    }

    public boolean enableAudioRecord(boolean enable) {
        return keep("audioRecord", enable);
    }

    public boolean enablePreviewMirror(boolean enable) {
        return keep("previewMirror", enable);
    }

    public boolean enableCaptureMirror(boolean enable) {
        return keep("captureMirror", enable);
    }

    /** No audio is captured or played: silence. */
    public float getCaptureSoundLevel() {
        return 0f;
    }

    public float getRemoteSoundLevel(int viewIndex) {
        return 0f;
    }

    public boolean enableRateControl(boolean enable) {
        return keep("rateControl", enable);
    }

    public int activateAudioPlayStream(int streamIndex, boolean activate) {
        keep("audioPlayStreamActive." + streamIndex, activate);
        return 0;
    }

    public int activateVideoPlayStream(int streamIndex, boolean activate) {
        keep("videoPlayStreamActive." + streamIndex, activate);
        return 0;
    }

    // ------------------------------------------------------------------ external video capture

    /** From ZegoExternalVideoCapture: the old source loses its client, the new one gets it. */
    void takeVideoCaptureFactory(ZegoVideoCaptureFactory factory) {
        ZegoVideoCaptureFactory previous;
        synchronized (this) {
            previous = mCaptureFactory;
            mCaptureFactory = factory;
        }
        if (previous != null && previous != factory) {
            previous.setClient(null);
        }
        if (factory != null) {
            factory.setClient(mCaptureClient);
        }
    }

    /** A pushed frame is counted; a new frame size is announced as the capture size. */
    private void onCapturedFrame(int width, int height) {
        boolean sizeChanged;
        synchronized (this) {
            if (mCaptureFactory == null) {
                return;
            }
            mCapturedFrameCount++;
            sizeChanged = width != mLastCapturedWidth || height != mLastCapturedHeight;
            mLastCapturedWidth = width;
            mLastCapturedHeight = height;
        }
        ZegoLiveCallback_jni cb = mCallback;
        if (sizeChanged && cb != null) {
            cb.onCaptureVideoSize(width, height);
        }
    }

    // ------------------------------------------------------------------ read-back for tests

    public synchronized boolean isAudioRecordEnabled() {
        return (Boolean) setting("audioRecord", Boolean.FALSE);
    }

    public synchronized boolean isAudioPrep2Enabled() {
        return setting("audioPrep2", null) != null;
    }

    public synchronized boolean isPreviewing() {
        return mPreviewing;
    }

    public synchronized Object getLocalView() {
        return setting("localView", null);
    }

    public synchronized int getAppOrientation() {
        return (Integer) setting("appOrientation", 0);
    }

    public synchronized int getVideoEncodeWidth() {
        return (Integer) setting("videoEncodeWidth", 0);
    }

    public synchronized int getVideoEncodeHeight() {
        return (Integer) setting("videoEncodeHeight", 0);
    }

    public synchronized int getVideoBitrate() {
        return (Integer) setting("videoBitrate", 0);
    }

    public synchronized boolean isMicEnabled() {
        return (Boolean) setting("enableMic", Boolean.TRUE);
    }

    public synchronized boolean isCameraEnabled() {
        return (Boolean) setting("enableCamera", Boolean.TRUE);
    }

    public synchronized boolean isBuiltInSpeakerOn() {
        return (Boolean) setting("builtInSpeaker", Boolean.TRUE);
    }

    public synchronized boolean isFrontCam() {
        return (Boolean) setting("frontCam", Boolean.TRUE);
    }

    public synchronized boolean isHardwareEncoderRequired() {
        return (Boolean) setting("hardwareEncoder", Boolean.FALSE);
    }

    public synchronized MixStreamInfo[] getMixStreamInfos() {
        return mMixStreamInfos == null ? null : mMixStreamInfos.clone();
    }

    public synchronized Map<String, Integer> getPlayingStreams() {
        return new HashMap<String, Integer>(mPlayingStreams);
    }

    /** -1 until a log level was set. */
    public synchronized int getLogLevel() {
        return (Integer) setting("logLevel", -1);
    }

    public synchronized String getLogDir() {
        return (String) setting("logDir", null);
    }

    public synchronized int getCapturedFrameCount() {
        return mCapturedFrameCount;
    }

    // ------------------------------------------------------------------ helpers

    private synchronized boolean keep(String name, Object value) {
        mSettings.put(name, value);
        return true;
    }

    /** Caller holds the lock. */
    private Object setting(String name, Object fallback) {
        return mSettings.containsKey(name) ? mSettings.get(name) : fallback;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
