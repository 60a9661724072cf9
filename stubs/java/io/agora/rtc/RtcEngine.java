// Stand-in for the vendor's RTC engine (not the real engine: no media, no network). One engine at
// a time; it keeps what it is told, logs each call for read-back, and raises the events a real
// engine would: join and leave answers, stats every report interval while joined (system
// property "io.agora.stub.statsIntervalMs", 2000 by default), the first pushed external frame.
// Its handler and audio hook can be driven by a caller acting as the network or the audio device.
package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoCompositingLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class RtcEngine {
    private static final String SDK_VERSION = "2.0.2-stand-in";
    private static RtcEngine sInstance;

    protected final IRtcEngineEventHandler mHandler;
    private final ScheduledExecutorService mEventThread = Executors.newSingleThreadScheduledExecutor();
    private final List<String> mCalls = new ArrayList<>();
    private final Map<String, String> mParameters = new HashMap<>();
    private ScheduledFuture<?> mStatsTask;
    private String mChannel;
    private long mJoinTime;
    private boolean mSpeakerphone;
    private int mClientRole = 1;
    private boolean mExternalVideo;
    private int mPushedFrames;
    private VideoCompositingLayout mLayout;
    private IAudioFrameObserver mAudioFrameObserver;

    protected RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId is empty");
        }
        destroy();
        sInstance = new RtcEngineImpl(handler);
        return sInstance;
    }

    /**
     * The engine created last, until destroy.
     */
    public static synchronized RtcEngine getInstance() {
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.stopStats();
            sInstance.mEventThread.shutdown();
            sInstance = null;
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Every call so far, such as "muteLocalAudioStream(true)", for read-back.
     */
    public synchronized List<String> getCalls() {
        return new ArrayList<>(mCalls);
    }

    public IRtcEngineEventHandler getEventHandler() {
        return mHandler;
    }

    public IAudioFrameObserver getAudioFrameObserver() {
        return mAudioFrameObserver;
    }

    public synchronized int getClientRole() {
        return mClientRole;
    }

    public synchronized VideoCompositingLayout getVideoCompositingLayout() {
        return mLayout;
    }

    /**
     * Every logged call returns 0, so each method that returns call(...) reports success whatever
     * its arguments, where the real engine gives negative error codes for calls it refuses.
     */
    protected synchronized int call(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        mCalls.add(sb.append(')').toString());
        return 0;
    }

    private void post(Runnable r) {
        if (!mEventThread.isShutdown()) {
            mEventThread.execute(r);
        }
    }

    private int elapsedMs() {
        return (int) (System.currentTimeMillis() - mJoinTime);
    }

    /**
     * Only totalDuration (whole seconds since the join) and users (fixed at 1) are filled in;
     * every bitrate, byte count and CPU figure stays 0, where a real engine reports measured
     * values.
     */
    private synchronized IRtcEngineEventHandler.RtcStats stats() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = elapsedMs() / 1000;
        stats.users = 1;
        return stats;
    }

    private synchronized void stopStats() {
        if (mStatsTask != null) {
            mStatsTask.cancel(false);
            mStatsTask = null;
        }
    }

    public synchronized int joinChannel(String channelKey, final String channelName, String optionalInfo, int uid) {
        call("joinChannel", channelKey, channelName, optionalInfo, uid);
        if (TextUtils.isEmpty(channelName)) {
            return -2;
        }
        if (mChannel != null) {
            return -17;
        }
        mChannel = channelName;
        mJoinTime = System.currentTimeMillis();
        // With uid 0 the real engine assigns a uid itself; here it is the low 31 bits of the join
        // time, so it is never negative and differs from one join to the next.
        final int joinedUid = uid != 0 ? uid : (int) (mJoinTime & 0x7fffffff);
        post(new Runnable() {
            @Override
            public void run() {
                mHandler.onJoinChannelSuccess(channelName, joinedUid, elapsedMs());
            }
        });
        long interval = Long.getLong("io.agora.stub.statsIntervalMs", 2000L);
        mStatsTask = mEventThread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mHandler.onRtcStats(stats());
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
        return 0;
    }

    public synchronized int leaveChannel() {
        call("leaveChannel");
        if (mChannel != null) {
            stopStats();
            final IRtcEngineEventHandler.RtcStats totals = stats();
            mChannel = null;
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onLeaveChannel(totals);
                }
            });
        }
        return 0;
    }

    public synchronized int setClientRole(int role, String permissionKey) {
        call("setClientRole", role, permissionKey);
        if (role != 1 && role != 2) {
            return -2;
        }
        mClientRole = role;
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        mSpeakerphone = enabled;
        return call("setEnableSpeakerphone", enabled);
    }

    public synchronized boolean isSpeakerphoneEnabled() {
        return mSpeakerphone;
    }

    /**
     * Takes a JSON object of engine parameters; anything else is refused with -2.
     */
    public synchronized int setParameters(String parameters) {
        call("setParameters", parameters);
        try {
            JSONObject json = new JSONObject(parameters);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mParameters.put(key, json.get(key).toString());
            }
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -2;
        }
    }

    /**
     * The args value is ignored, and only keys given earlier to setParameters are found, each as
     * the string form of its JSON value; any other key gives null rather than the engine's own
     * setting.
     */
    public synchronized String getParameter(String key, String args) {
        return mParameters.get(key);
    }

    public synchronized int setVideoCompositingLayout(VideoCompositingLayout layout) {
        mLayout = layout;
        return call("setVideoCompositingLayout", layout.regions.length);
    }

    public synchronized int clearVideoCompositingLayout() {
        mLayout = null;
        return call("clearVideoCompositingLayout");
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        mAudioFrameObserver = observer;
        return call("registerAudioFrameObserver", observer != null);
    }

    public synchronized void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        mExternalVideo = enable;
        call("setExternalVideoSource", enable, useTexture, pushMode);
    }

    /**
     * Refused while the external source is off; the first frame is answered with
     * onFirstLocalVideoFrame.
     */
    public synchronized boolean pushExternalVideoFrame(final AgoraVideoFrame frame) {
        if (!mExternalVideo) {
            return false;
        }
        if (mPushedFrames++ == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    mHandler.onFirstLocalVideoFrame(frame.stride, frame.height, elapsedMs());
                }
            });
        }
        return true;
    }

    public int configPublisher(PublisherConfiguration config) {
        return call("configPublisher", config.toJsonString());
    }

    public int enableVideoObserver() {
        return call("enableVideoObserver");
    }

    public int disableVideoObserver() {
        return call("disableVideoObserver");
    }

    public int enableAudio() {
        return call("enableAudio");
    }

    public int disableAudio() {
        return call("disableAudio");
    }

    public int enableVideo() {
        return call("enableVideo");
    }

    public int disableVideo() {
        return call("disableVideo");
    }

    public int enableLocalVideo(boolean enabled) {
        return call("enableLocalVideo", enabled);
    }

    public int startPreview() {
        return call("startPreview");
    }

    public int stopPreview() {
        return call("stopPreview");
    }

    public void monitorConnectionEvent(boolean monitor) {
        call("monitorConnectionEvent", monitor);
    }

    public int setLogFile(String filePath) {
        return call("setLogFile", filePath);
    }

    public int setLogFilter(int filter) {
        return call("setLogFilter", filter);
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return call("setupLocalVideo", canvas.view.getClass().getSimpleName(), canvas.renderMode, canvas.uid);
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return call("setupRemoteVideo", canvas.view.getClass().getSimpleName(), canvas.renderMode, canvas.uid);
    }

    public int setSurface(Surface surface, int renderMode, int uid) {
        return call("setSurface", surface != null, renderMode, uid);
    }

    public int setLocalRenderMode(int mode) {
        return call("setLocalRenderMode", mode);
    }

    public int setRemoteRenderMode(int uid, int mode) {
        return call("setRemoteRenderMode", uid, mode);
    }

    public int switchCamera() {
        return call("switchCamera");
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return call("setVideoProfile", profile, swapWidthAndHeight);
    }

    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return call("setVideoQualityParameters", preferFrameRateOverImageQuality);
    }

    public int muteLocalVideoStream(boolean muted) {
        return call("muteLocalVideoStream", muted);
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return call("muteAllRemoteVideoStreams", muted);
    }

    public void monitorHeadsetEvent(boolean monitor) {
        call("monitorHeadsetEvent", monitor);
    }

    public void monitorBluetoothHeadsetEvent(boolean monitor) {
        call("monitorBluetoothHeadsetEvent", monitor);
    }

    public int setSpeakerphoneVolume(int volume) {
        return call("setSpeakerphoneVolume", volume);
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return call("enableAudioVolumeIndication", interval, smooth);
    }

    public int startAudioRecording(String filePath) {
        return call("startAudioRecording", filePath);
    }

    public int stopAudioRecording() {
        return call("stopAudioRecording");
    }

    public int muteLocalAudioStream(boolean muted) {
        return call("muteLocalAudioStream", muted);
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        return call("muteAllRemoteAudioStreams", muted);
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return call("muteRemoteAudioStream", uid, muted);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return call("muteRemoteVideoStream", uid, muted);
    }

    public int setEncryptionMode(String encryptionMode) {
        return call("setEncryptionMode", encryptionMode);
    }

    public int setEncryptionSecret(String secret) {
        return call("setEncryptionSecret", secret);
    }

    public int renewChannelKey(String channelKey) {
        return call("renewChannelKey", channelKey);
    }

    public int setChannelProfile(int profile) {
        return call("setChannelProfile", profile);
    }

    /**
     * Always 0 here, since no native engine exists; the real engine returns the handle of its
     * native engine object.
     */
    public long getNativeHandle() {
        return 0;
    }

    public void setPreferHeadset(boolean enabled) {
        call("setPreferHeadset", enabled);
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        return call("setRemoteVideoStreamType", uid, streamType);
    }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return call("startAudioMixing", filePath, loopback, replace, cycle);
    }

    public int stopAudioMixing() {
        return call("stopAudioMixing");
    }

    public int enableDualStreamMode(boolean enabled) {
        return call("enableDualStreamMode", enabled);
    }

    public void requestSoftwareEncoder() {
        call("requestSoftwareEncoder");
    }

    public boolean enableHighPerfWifiMode(boolean enable) {
        call("enableHighPerfWifiMode", enable);
        return true;
    }

    public int enableLastmileTest() {
        return call("enableLastmileTest");
    }

    public int disableLastmileTest() {
        return call("disableLastmileTest");
    }

    /**
     * Built from the channel name and join time here, or null when not joined, rather than an id
     * the real engine gets for the call.
     */
    public String getCallId() {
        return mChannel == null ? null : mChannel + "-" + mJoinTime;
    }

    public int rate(String callId, int rating, String description) {
        return call("rate", callId, rating, description);
    }

    public int complain(String callId, String description) {
        return call("complain", callId, description);
    }

    public void switchView(int channel, int uid) {
        call("switchView", channel, uid);
    }

    public int enableAudioQualityIndication(boolean enabled) {
        return call("enableAudioQualityIndication", enabled);
    }

    public int startEchoTest() {
        return call("startEchoTest");
    }

    public int stopEchoTest() {
        return call("stopEchoTest");
    }

    public int startRecordingService(String recordingKey) {
        return call("startRecordingService", recordingKey);
    }

    public int stopRecordingService(String recordingKey) {
        return call("stopRecordingService", recordingKey);
    }

    public int refreshRecordingServiceStatus() {
        return call("refreshRecordingServiceStatus");
    }

    public int createDataStream(boolean reliable, boolean ordered) {
        return call("createDataStream", reliable, ordered);
    }

    public int sendStreamMessage(int streamId, byte[] message) {
        return call("sendStreamMessage", streamId, message.length);
    }

    public int startPlayingStream(String uri) {
        return call("startPlayingStream", uri);
    }

    public int stopPlayingStream() {
        return call("stopPlayingStream");
    }
}
