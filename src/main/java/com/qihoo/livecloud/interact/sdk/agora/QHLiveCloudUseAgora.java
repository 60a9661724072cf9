/*
 * Adapts the QHLiveCloudInteractEngine interface onto the Agora RtcEngine. Many methods parse the
 * string uid to an int and forward the call, returning -101 when the uid is not numeric and -1
 * when the engine is absent. The private IRtcEngineEventHandler built in initHandler turns engine
 * events into QHVCInteractiveEventHandler calls with string uids, posting some of them to the UI
 * thread. It also drives QoS dots, periodic feedback and room-server heartbeats from the
 * onRtcStats tick. For role 1 (anchor), a confirmed channel join triggers a room-server join, and
 * leaving triggers a room quit and a final feedback. Mix-stream layouts go either to the room
 * server or to the engine, depending on mUseLiveCloudCombineStream. The expected call order is
 * construct, then setMixStreamInfo and setClientRole, then joinChannel, leaveChannel and finally
 * destroy.
 */
package com.qihoo.livecloud.interact.sdk.agora;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant;
import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.api.QHVCInteractiveRemoteVideoRenderCallback;
import com.qihoo.livecloud.interact.interactsdk.GPVideoProfile;
import com.qihoo.livecloud.interact.interactsdk.QHLCInteractFeedback;
import com.qihoo.livecloud.interact.interactsdk.QHLCQOSStats;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudInteractEngine;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.interact.sdk.agora.extend.AudioVideoPreProcessing;
import com.qihoo.livecloud.interact.sdk.agora.extend.StubStreamingClient;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.PublisherConfiguration;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoCompositingLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class QHLiveCloudUseAgora implements QHLiveCloudInteractEngine {
    private RtcEngine mRtcEngine;
    /**
     * Role last applied by doSetClientRole. It starts at 0, so none of the anchor-only steps (room
     * join, feedback, room quit) run until setClientRole has been called with 1.
     */
    private int mCurrRoleMode;

    private boolean mUseExternalRender = false;

    /**
     * Timestamps for the two heartbeats that onRtcStats sends. The constructor moves the first one
     * back 60 s so the first stats tick sends a QoS heartbeat at once. The second one starts at
     * "now", so the first room heartbeat waits a full heartbeat_duration.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    private long mLastHeartBeatTime_waterBear = System.currentTimeMillis();

    /**
     * The uid string given to joinChannel. onNetworkQuality compares against it to spot this
     * client's own report, and every room-server call sends it.
     */
    private String myUid;
    private String mChannelName;

    /**
     * Latest local quality and send stats, cached by onNetworkQuality and onLocalVideoStats. They
     * are read later when building RtcStats, QoS heartbeats and feedback records.
     */
    private int mCurrTxQuality;
    private int mCurrRxQuality;
    private int mCurrSentBitrate;
    private int mCurrSentFrameRate;

    private IRtcEngineEventHandler mRtcHandler;
    private QHVCInteractiveEventHandler mEngineEventHandler;

    /**
     * Remote uid mapped to the time of its last QoS remote-video dot. onRemoteVideoStats uses it
     * to report each uid at most once per 60 s.
     */
    private HashMap<Integer, Long> lastRemoteStatsMap = new HashMap<>();
    private LiveCloudConfig liveCloudConfig;

    /**
     * Set only in onJoinChannelSuccess and cleared in onLeaveChannel and destroy. joinChannel
     * refuses a second join while it is set. setClientRole and updateMixStreamConfig change
     * behaviour on it, and the room-option retries stop once it is false.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);

    /**
     * Repeating timer for connection-loss callbacks, plus a counter of reports in the current
     * outage. Both are reset together in cancelCallbackOnConnectionLost.
     */
    private ScheduledExecutorService mExecutorService = null;
    private AtomicInteger mAutoOnConnectionLostTimes = new AtomicInteger(0);
    private final int MAX_CALLBACK_CONNECTIONLOST_TIMES = 8;

    /**
     * Maps a uid to 1 once a Surface has been attached for it, so the request for stream type 0 is
     * sent only on that uid's first Surface setup.
     */
    private HashMap<String, Integer> mSetupRemoteVideoMap = new HashMap<>();
    /**
     * Maps a uid to 1 after removeRemoteVideo and to 0 after a Surface setup. A value of 1 at
     * setup makes autoCallbackFirstRemoteVideoFrame replay the first-frame event with the cached
     * size.
     */
    private HashMap<String, Integer> mNeedOnFirstRemoteVideoFrame = new HashMap<>();

    /**
     * Written by onFirstRemoteVideoFrame on the engine's callback thread and read by
     * setupRemoteVideo on the caller's thread, hence the concurrent map.
     */
    private Map<String, Point> mRemoteVideoRectMap = new ConcurrentHashMap<>();

    /**
     * Becomes true on the first Surface-based remote setup and is not reset anywhere here. While
     * it is true, removeRemoteVideo detaches with a null surface.
     */
    private AtomicBoolean mUseSetSurface = new AtomicBoolean(false);
    private QHLCQOSStats mQosStats;
    /**
     * Role label, "anchor" or "audience", passed to the QoS and feedback reports. doSetClientRole
     * keeps it in step with mCurrRoleMode.
     */
    private String mActualRoleMode = "anchor";

    /**
     * Feedback period in seconds, and whether the room server composes the mix (true) instead of
     * the engine (false). Both come from cloud control in the constructor.
     */
    private int mFeedBackStatusInterval = 0;
    private boolean mUseLiveCloudCombineStream = true;

    /**
     * Start of the current feedback session and time of the last periodic feedback. They are used
     * to fill the totalTime and timeDuration fields.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    QHLCInteractFeedback mFeedBack;
    /**
     * True while no feedback session is open. Joining as an anchor (or switching to anchor) sets
     * it false, and the final feedback sets it true, which stops the periodic feedback.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    private AudioVideoPreProcessing mPreProcessing;
    private StubStreamingClient mStreamingClient = null;
    /**
     * Initialised false and not assigned anywhere here. startPreview and stopPreview reach the
     * engine only while it is false.
     */
    private boolean mEnableSDKBeautyCapture = false;

    private QHLiveCloudVideoSourceForAgora liveCloudVideoSourceForAgora;
    /**
     * Mix canvas settings and regions are kept so they can be sent to the engine publisher, the
     * room join and the layout updates. mStreamLifeCycle decides whether the option goes to the
     * room or to the member record.
     */
    private QHVCInteractiveMixStreamConfig mMixStreamConfig;
    private QHVCInteractiveMixStreamRegion[] mMixStreamRegions;
    private QHVCInteractiveConstant.StreamLifeCycle mStreamLifeCycle = QHVCInteractiveConstant.StreamLifeCycle.BIND_ROOM;
    /**
     * Last stats delivered to the app. Leave, error 18 and the final feedback reuse it, and it
     * stays null until the first onRtcStats with a handler present.
     */
    private QHVCInteractiveEventHandler.RtcStats lastRtcStats;

    /**
     * Shared set-up run by the public constructor. It reads the global config, prepares the
     * feedback reporter and applies cloud-control overrides before any engine exists.
     */
    private QHLiveCloudUseAgora() {
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        // Backdated by exactly 60 s, so the first onRtcStats tick finds more than 60000 ms elapsed
        // and sends a QoS heartbeat at once.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        mLastHeartBeatTime_waterBear = System.currentTimeMillis();
        mFeedBack = new QHLCInteractFeedback(liveCloudConfig.getSid(), "agora");
        mFeedBack.setCid(liveCloudConfig.getCid());
        // When the config JSON yields no control object, the defaults stay: an interval of 0
        // (raised to 10 below) and room-server composition on.
        SDKInteractCloudControl controlPublisher = SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (controlPublisher != null) {
            mFeedBackStatusInterval = controlPublisher.getStreamStatusInterval();
            int combinedTask = controlPublisher.getCombinedTask();
            // combinedTask 1 keeps the room server composing the mix through updateLayoutToServer.
            // Any other value makes joinChannel configure the engine publisher, and makes
            // updateMixStreamConfig hand layouts to the engine.
            mUseLiveCloudCombineStream = combinedTask == 1;
        }
        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(RtcEngine.getSdkVersion());
        }

        // An interval below one second falls back to 10. For example, a control value of 0 yields
        // a feedback record at most every 10 s.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * initHandler must run before RtcEngine.create, because the handler it builds is the one
     * passed to the engine. qosStats is used without a null check, so it must be non-null.
     */
    public QHLiveCloudUseAgora(Context context, String appId, boolean bUseExternalRender, final QHVCInteractiveEventHandler engineEventHandler, QHLCQOSStats qosStats) {
        this();
        initHandler(engineEventHandler);
        mUseExternalRender = bUseExternalRender;
        mRtcEngine = RtcEngine.create(context, appId, mRtcHandler);
        mQosStats = qosStats;
        mQosStats.setNativeVersion(RtcEngine.getSdkVersion());
        mQosStats.setIdentity(mActualRoleMode);

        // The pre-processing hook gets a stub streaming client here. setAudioFrameCallback later
        // registers the hook and hands the app's audio callback to that client.
        mPreProcessing = new AudioVideoPreProcessing();
        if (mPreProcessing != null) {
            mStreamingClient = new StubStreamingClient();
            mPreProcessing.setStreamingClient(mStreamingClient);
        } else {
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, mPreProcessing is null....");
        }
    }

    /**
     * Returns null after destroy, which clears the field.
     */
    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Keeps the app handler in mEngineEventHandler for use outside the listener, and captures it
     * in every override. Callbacks arrive on the engine's thread; only some are posted to the UI
     * thread, and the rest reach the app synchronously.
     */
    private void initHandler(final QHVCInteractiveEventHandler engineEventHandler) {
        mEngineEventHandler = engineEventHandler;
        mRtcHandler = new IRtcEngineEventHandler() {
            // Opens the feedback session and marks the join as confirmed. Only when the role is
            // already 1 does it join the room server and send an opening feedback with no data, so
            // setClientRole(1) must come before joinChannel for that to happen.
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                //开始发反馈
                mFeedBackOver.set(false);
                String streamID = QHLiveCloudConfig.getInstance().getStreamId();
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid + ", streamID: " + streamID + ",channel:" + channel + ", elapsed: " + elapsed);
                mJoinChannelSuc.set(true);
                startFeedBackTime = System.currentTimeMillis();
                if (mCurrRoleMode == 1) {
                    roomJoinToServer(getRoomJoinOptionInfo(), null);
                    if (mFeedBack != null) {
                        mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                    }
                }
                // Records a successful join (code 0) with the engine's elapsed time before the app
                // hears of it.
                mQosStats.dotVDJoinChannelResult(0, elapsed);
                final String strUid = String.valueOf(uid);
                if (engineEventHandler != null) {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            engineEventHandler.onJoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            // A rejoin ends the current outage. Stopping the timer also resets the report counter,
            // so the next outage gets its own full set of callbacks.
            @Override
            public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                String streamID = QHLiveCloudConfig.getInstance().getStreamId();
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRejoinChannelSuccess, uid: " + uid + ", streamID: " + streamID + ",channel:" + channel + ", elapsed: " + elapsed);
                cancelCallbackOnConnectionLost();//取消自动回调。
                final String strUid = String.valueOf(uid);
                if (engineEventHandler != null) {
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            engineEventHandler.onRejoinChannelSuccess(channel, strUid, elapsed);
                        }
                    });
                }
            }

            // Passed through synchronously on the engine thread, with no mapping or stats.
            @Override
            public void onWarning(int warn) {
                if (engineEventHandler != null) {
                    engineEventHandler.onWarning(warn);
                }
            }

            // Folds engine error codes into two types for the app. The listed codes become type
            // 3601 and are recorded as a failed join with elapsed -1; every other code becomes
            // 3602 and is recorded as an error stat.
            @Override
            public void onError(int errCode) {
                int errType = 3602;
                switch (errCode) {
                    case 17:
                    case 101:
                    case 102:
                    case 109:
                    case 110:
                        mQosStats.dotVDJoinChannelResult(errCode, -1);
                        errType = 3601;
                        break;
                    // Besides the stat, code 18 reports a channel leave to the app using the last
                    // stats seen. That value is null if no onRtcStats has arrived yet.
                    case 18:
                        errType = 3602;
                        mQosStats.notifyStat(QHLCQOSStats.ST_VD_ON_ERROR, errCode, null);
                        if (engineEventHandler != null) {
                            engineEventHandler.onLeaveChannel(lastRtcStats);
                        }
                        break;
                    default:
                        errType = 3602;
                        mQosStats.notifyStat(QHLCQOSStats.ST_VD_ON_ERROR, errCode, null);
                        break;
                }
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn,onError, errType: " + errType + ", errCode: " + errCode + ",channel:" + mChannelName);
                if (engineEventHandler != null) {
                    engineEventHandler.onError(errType, errCode);
                }
            }

            // Posted to the UI thread; the null check happens inside the runnable when it runs.
            @Override
            public void onCameraReady() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null)
                            engineEventHandler.onCameraReady();
                    }
                });
            }

            @Override
            public void onVideoStopped() {
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null)
                            engineEventHandler.onVideoStopped();
                    }
                });
            }

            // Forwarded synchronously after logging, with the int uid turned into a string.
            @Override
            public void onAudioQuality(int uid, int quality, short delay, short lost) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onAudioQuality, uid:" + uid + ",quality:" + quality
                        + ",delay:" + delay + ",lost:" + lost);
                if (engineEventHandler != null) {
                    final String strUid = String.valueOf(uid);
                    engineEventHandler.onAudioQuality(strUid, quality, delay, lost);
                }
            }

            // Clearing the flag here, rather than in leaveChannel, lets a later joinChannel pass
            // its duplicate check only after the engine confirms the leave. The app is notified
            // only when the engine supplies stats.
            @Override
            public void onLeaveChannel(RtcStats stats) {
                if (stats != null) {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: " + mChannelName
                            + ", totalDuration: " + stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:" + stats.rxBytes
                            + ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate
                            + ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate
                            + ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate
                            + ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage);
                }
                mJoinChannelSuc.set(false);
                if (stats != null) {
                    // Converts the engine stats to the app type, adding the cached sent frame rate
                    // and tx quality as the last two fields.
                    final QHVCInteractiveEventHandler.RtcStats rtcStats = new QHVCInteractiveEventHandler.RtcStats(stats.totalDuration,
                            stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate,
                            stats.txAudioKBitRate, stats.rxAudioKBitRate, stats.txVideoKBitRate, stats.rxVideoKBitRate,
                            stats.users, stats.cpuTotalUsage, stats.cpuAppUsage,
                            mCurrSentFrameRate, mCurrTxQuality);
                    if (engineEventHandler != null) {
                        engineEventHandler.onLeaveChannel(rtcStats);
                    }
                }
            }

            // Stats ticks are the only clock for periodic feedback, the room heartbeat and the QoS
            // heartbeat, so all three pause whenever the engine stops reporting stats. A null
            // report is logged and ignored.
            @Override
            public void onRtcStats(RtcStats stats) {
                if (stats == null) {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onRtcStatus error, stats is null!!");
                    return;
                }
                final QHVCInteractiveEventHandler.RtcStats rtcStats = new QHVCInteractiveEventHandler.RtcStats(stats.totalDuration,
                        stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate,
                        stats.txAudioKBitRate, stats.rxAudioKBitRate, stats.txVideoKBitRate, stats.rxVideoKBitRate,
                        stats.users, stats.cpuTotalUsage, stats.cpuAppUsage,
                        mCurrSentFrameRate, mCurrTxQuality);
                if (engineEventHandler != null) {
                    engineEventHandler.onRtcStats(rtcStats);
                    // Saved only when an app handler exists, so without a handler leaveChannel
                    // skips its QoS leave dot.
                    lastRtcStats = rtcStats;
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + rtcStats.toString());
                }

                feedbackForRtcStats();

                //watebear heartbeat
                long time_waterbear = System.currentTimeMillis() - mLastHeartBeatTime_waterBear;
                // The room heartbeat runs for every role. For example, with a heartbeat duration
                // of 30, a tick more than 30000 ms after the last one sends it and restarts the
                // wait.
                if (time_waterbear > QHLiveCloudConfig.getInstance().getHeartbeat_duration() * 1000) {
                    mLastHeartBeatTime_waterBear = System.currentTimeMillis();
                    roomUserHeartbeatToServer();
                }

                long time = System.currentTimeMillis() - mLastHeartBeatTime;
                // Sends at most one QoS heartbeat per 60 s, using the cached send bitrate, frame
                // rate and both quality values.
                if (time > 60 * 1000) {
                    mLastHeartBeatTime = System.currentTimeMillis();
                    mQosStats.dotVDHeartbeat(rtcStats, mCurrSentBitrate, mCurrSentFrameRate, mCurrTxQuality, mCurrRxQuality);
                }
            }

            // Builds an app array of the same length, turning each speaker's int uid into a string
            // and keeping its volume.
            @Override
            public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                if (engineEventHandler != null) {
                    QHVCInteractiveEventHandler.AudioVolumeInfo[] qhSpeakers = new QHVCInteractiveEventHandler.AudioVolumeInfo[speakers.length];
                    for (int i = 0; i < speakers.length; ++i) {
                        String strUid = String.valueOf(speakers[i].uid);
                        qhSpeakers[i] = new QHVCInteractiveEventHandler.AudioVolumeInfo(strUid, speakers[i].volume);
                    }
                    engineEventHandler.onAudioVolumeIndication(qhSpeakers, totalVolume);
                }
            }

            // uid 0 or a match with myUid marks the report as this client's. For example, with
            // myUid "1234", a report for 1234 updates the cached qualities, while a report for
            // 5678 is only forwarded.
            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                String strUid = String.valueOf(uid);
                if (uid == 0 || (!TextUtils.isEmpty(strUid) && strUid.equals(myUid))) {
                    mCurrTxQuality = txQuality;
                    mCurrRxQuality = rxQuality;
                }
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, uid:" + uid
                        + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
                if (engineEventHandler != null)
                    engineEventHandler.onNetworkQuality(strUid, txQuality, rxQuality);
            }

            // Each remote join is recorded as an ST_VD_USER_REJOIN stat keyed by the remote uid,
            // then forwarded synchronously.
            @Override
            public void onUserJoined(int uid, int elapsed) {
                if (mQosStats != null) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("remoteUid", uid);
                    mQosStats.notifyStat(QHLCQOSStats.ST_VD_USER_REJOIN, 0, hashMap);
                }

                if (engineEventHandler != null) {
                    final String strUid = String.valueOf(uid);
                    engineEventHandler.onUserJoined(strUid, elapsed);
                }
            }

            // Records the remote uid and the offline reason for QoS, then posts the app callback
            // to the UI thread.
            @Override
            public void onUserOffline(int uid, int reason) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserOffline, channel: " + mChannelName + ",uid: " + uid + ",reason: " + reason);

                final String strUid = String.valueOf(uid);
                if (mQosStats != null) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("remoteUid", uid);
                    hashMap.put("offlineReason", reason);
                    mQosStats.notifyStat(QHLCQOSStats.ST_VD_USER_OFFLINE, 0, hashMap);
                }

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null) {
                            engineEventHandler.onUserOffline(strUid, reason);
                        }
                    }
                });
            }

            // This callback and the two after it forward mute and enable changes synchronously on
            // the engine thread. The offline and first-frame events, by contrast, are posted to
            // the UI thread.
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserMuteAudio,uid:" + uid + ",muted:" + muted);
                final String strUid = String.valueOf(uid);
                if (engineEventHandler != null) {
                    engineEventHandler.onUserMuteAudio(strUid, muted);
                }
            }

            @Override
            public void onUserMuteVideo(int uid, boolean muted) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserMuteVideo,uid:" + uid + ",muted:" + muted);
                final String strUid = String.valueOf(uid);
                if (engineEventHandler != null) {
                    engineEventHandler.onUserMuteVideo(strUid, muted);
                }
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onUserEnableVideo,uid:" + uid + ",enabled:" + enabled);
                final String strUid = String.valueOf(uid);
                if (engineEventHandler != null) {
                    engineEventHandler.onUserEnableVideo(strUid, enabled);
                }
            }


            @Override
            public void onRequestChannelKey() {
            }

            // Forwards each report to the app with -1 in the last field. The QoS dot for the same
            // uid is throttled to one per 60 s.
            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                if (stats == null) {
                    return;
                }
                final String remoteUid = String.valueOf(stats.uid);
                final QHVCInteractiveEventHandler.RemoteVideoStats remoteVideoStats = new QHVCInteractiveEventHandler.RemoteVideoStats(
                        remoteUid, stats.delay, stats.width, stats.height,
                        stats.receivedBitrate, stats.receivedFrameRate, stats.rxStreamType, -1);

                if (engineEventHandler != null) {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: " + mChannelName + remoteVideoStats.toString());
                    engineEventHandler.onRemoteVideoStats(remoteVideoStats);
                }

                // A uid not yet in the map gets a time 61 s in the past, so its first report is
                // always dotted. For example, uid 42 is dotted at t, skipped at t+30 s and dotted
                // again at t+61 s.
                long lastTime = System.currentTimeMillis() - 61 * 1000;
                if (lastRemoteStatsMap.containsKey(stats.uid)) {
                    lastTime = lastRemoteStatsMap.get(stats.uid);
                }

                if (System.currentTimeMillis() - lastTime > 60 * 1000) {
                    lastRemoteStatsMap.put(stats.uid, System.currentTimeMillis());
                    mQosStats.dotVDOnRemoteVideoStats(remoteVideoStats);
                }
            }

            // Caches the send bitrate and frame rate that heartbeats, feedback and RtcStats read
            // later, then forwards them with 0 as the third field.
            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
                if (stats == null) {
                    return;
                }
                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;

                if (engineEventHandler != null) {
                    QHVCInteractiveEventHandler.LocalVideoStats localVideoStats = new QHVCInteractiveEventHandler.LocalVideoStats(stats.sentBitrate,
                            stats.sentFrameRate, 0);
                    engineEventHandler.onLocalVideoStats(localVideoStats);
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: " + mChannelName + localVideoStats.toString());
                }
            }

            // Caches the frame size per uid so that setupRemoteVideo can replay this event after
            // removeRemoteVideo. The app callback itself goes through the UI thread.
            @Override
            public void onFirstRemoteVideoFrame(final int uid, final int width, final int height, final int elapsed) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + mChannelName + ",uid:" + uid + ",width:" + width + ",height:" + height + ",elapsed:" + elapsed);
                final String strUid = String.valueOf(uid);
                mQosStats.dotVDOnFirstRemoteVideoFrame(strUid, width, height, elapsed);
                mRemoteVideoRectMap.put(strUid, new Point(width, height));

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null) {
                            engineEventHandler.onFirstRemoteVideoFrame(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            // Both first-frame events below are only logged and posted to the UI thread; no stats
            // are taken here.
            @Override
            public void onFirstLocalVideoFrame(int width, int height, final int elapsed) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstLocalVideoFrame, width: " + width + ",height:" + height + ",elapsed: " + elapsed);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null)
                            engineEventHandler.onFirstLocalVideoFrame(width, height, elapsed);
                    }
                });
            }

            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, final int elapsed) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onFirstRemoteVideoDecoded, uid: " + uid + ",w:" + width + ",h:" + height + ",elapsed:" + elapsed);

                final String strUid = String.valueOf(uid);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (engineEventHandler != null) {
                            engineEventHandler.onFirstRemoteVideoDecoded(strUid, width, height, elapsed);
                        }
                    }
                });
            }

            // The engine's own report counts as the first of the outage and is posted at once.
            // autoCallbackOnConnectionLost then starts the repeat timer, or leaves one that is
            // already running alone.
            @Override
            public void onConnectionLost() {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onConnectionLost()... channel: " + mChannelName);
                mQosStats.notifyStat(QHLCQOSStats.ST_VD_ON_CONNECTION_LOST, 0, null);//312断网数据上报
                doOnConnectionLost(false);
                autoCallbackOnConnectionLost();

            }

            // An interruption is only recorded and forwarded synchronously; unlike a loss, it
            // starts no timer.
            @Override
            public void onConnectionInterrupted() {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onConnectionInterrupted(), channel: " + mChannelName);

                mQosStats.notifyStat(QHLCQOSStats.ST_VD_ON_CONNECTION_INTERRUPTED, 0, null); //sdk上报 网络抖动
                if (engineEventHandler != null) {
                    engineEventHandler.onConnectionInterrupted();
                }
            }

            @Override
            public void onAudioMixingFinished() {
                if (engineEventHandler != null) {
                    engineEventHandler.onAudioMixingFinished();
                }
            }

        };
    }

    /**
     * Periodic feedback for anchors, paced by onRtcStats. For example, with a 10 s interval and
     * the last send at t, a tick at t+9.5 s does nothing, while a tick at t+10.2 s sends with
     * timeDuration ≈ 10200.
     */
    private void feedbackForRtcStats() {
        if (mCurrRoleMode != 1) {
            return;
        }

        long fbTime = (System.currentTimeMillis() - lastFeedBackTime);
        if (fbTime > mFeedBackStatusInterval * 1000) {
            // The timestamp advances even when the session is closed and nothing is sent, so
            // reopening a session starts from a fresh interval.
            lastFeedBackTime = System.currentTimeMillis();
            HashMap<String, Object> hashFeedbackDot = new HashMap<>();
            JSONObject ctx_json = new JSONObject();
            // The pull address goes under "dst". If the put fails, rtc_ctx is sent as an empty
            // JSON object.
            try {
                ctx_json.put("dst", QHLiveCloudConfig.getInstance().getPullAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }

            hashFeedbackDot.put("sendQuality", mCurrTxQuality);
            hashFeedbackDot.put("sendBitrate", mCurrSentBitrate);
            hashFeedbackDot.put("sendFps", mCurrSentFrameRate);

            // Time since the session opened, in onJoinChannelSuccess or in a switch to anchor.
            long tt = System.currentTimeMillis() - startFeedBackTime;

            hashFeedbackDot.put("totalTime", tt);
            hashFeedbackDot.put("timeDuration", fbTime);

            String rtc_ctx = ctx_json.toString();
            hashFeedbackDot.put("rtc_ctx", rtc_ctx);

            if (mFeedBack != null && !mFeedBackOver.get()) {
                mFeedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
            }
        }
    }

    /**
     * Final feedback, flagged as the last record with stop reason 0. It uses the last delivered tx
     * bitrate instead of the cached send bitrate, and omits that field when no stats were seen. It
     * is not gated by mFeedBackOver, and it closes the session afterwards.
     */
    private void feebackForLeaveChannel() {
        HashMap<String, Object> hashFeedbackDot = new HashMap<>();
        long tt = System.currentTimeMillis() - startFeedBackTime;
        long td = System.currentTimeMillis() - lastFeedBackTime;
        hashFeedbackDot.put("totalTime", tt);
        hashFeedbackDot.put("timeDuration", td);
        hashFeedbackDot.put("sendQuality", mCurrTxQuality);

        if (lastRtcStats != null) {
            hashFeedbackDot.put("sendBitrate", lastRtcStats.txKBitRate);
        }
        hashFeedbackDot.put("sendFps", mCurrSentFrameRate);
        int stopReason = 0;
        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), true, stopReason);
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, feebackForLeaveChannel, eof=true");
            mFeedBackOver.set(true);
        }
    }

    /**
     * Only stores the values and returns 0. They take effect at the next joinChannel publisher
     * set-up, room join and layout update.
     */
    @Override
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig mixStreamConfig, QHVCInteractiveConstant.StreamLifeCycle lifeCycle) {
        mMixStreamConfig = mixStreamConfig;
        mStreamLifeCycle = lifeCycle;
        return 0;
    }

    /**
     * Sets up the publisher config and joins. Returns -101 for a non-numeric uid, -2 when a join
     * is already confirmed, -1 without an engine, and otherwise the engine's result.
     */
    @Override
    public int joinChannel(String channelName, String optionalInfo, String uid, int streamMode) {
        String channelKey = QHLiveCloudConfig.getInstance().getToken();
        // These are stored before validation, so even a rejected call replaces the channel name
        // and uid used by later server calls and logs.
        mChannelName = channelName;
        myUid = uid;

        int uidTemp = 0;
        try {
            uidTemp = Integer.parseInt(uid);
        } catch (Exception e) {
            e.printStackTrace();
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, joinChannel failed, uid transform to int failed, use Agora!");
            return -101;
        }

        // The flag turns true only in onJoinChannelSuccess, so this check covers a confirmed join,
        // not one still pending.
        if(mJoinChannelSuc.get()) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, call joinChannel, but mJoinChannelSuc is TRUE, return!!");
            return -2;
        }

        String rtmpAddr = QHLiveCloudConfig.getInstance().getPushAddress();

        PublisherConfiguration.Builder builder = new PublisherConfiguration.Builder();

        // When the engine composes the mix and a config exists, the publisher gets the canvas
        // size, bitrate, fps and mix push URL. Otherwise it only claims ownership. In both cases
        // the raw stream goes to the push address when that is non-empty.
        if (!mUseLiveCloudCombineStream && mMixStreamConfig != null) {
            builder.owner(true).size(mMixStreamConfig.getCanvasWidth(), mMixStreamConfig.getCanvasHeight())
            .biteRate(mMixStreamConfig.getVideoBitrate())
            .frameRate(mMixStreamConfig.getVideoFps())
            .defaultLayout(1)
            .streamLifeCycle(2)
            .publishUrl(mMixStreamConfig.getMixStreamAddr())
            .extraInfo("");
            if (!TextUtils.isEmpty(rtmpAddr)) {
                builder = builder.rawStreamUrl(rtmpAddr);
            }
        } else {
            builder.owner(true);
            if (!TextUtils.isEmpty(rtmpAddr)) {
                builder = builder.rawStreamUrl(rtmpAddr);
            }
        }

        PublisherConfiguration config = null;
        if (builder != null) {
            config = builder.build();
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, configPublisher: " + config.toJsonString());
            if (mRtcEngine != null) {
                mRtcEngine.configPublisher(config);
            }
        }

        int result = -1;
        if (mRtcEngine != null) {
            // The video observer is enabled before joining, so frame hooks are active from the
            // start of the call.
            mRtcEngine.enableVideoObserver();
            result = mRtcEngine.joinChannel(channelKey, channelName, optionalInfo, uidTemp);
        }
        // The join attempt is dotted even when the engine is missing, with the publisher JSON
        // attached.
        if(mQosStats!=null){
            mQosStats.dotVDJoinChannel(RtcEngine.getSdkVersion(), config!=null?config.toJsonString():null);
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + uid + ", channelName: " + channelName +
                "，" + " loginResult: " + result);
        return result;
    }

    /**
     * Uses an empty optional-info string.
     */
    @Override
    public int joinChannel(String channelName, String optionalUid, int streamMode) {
        return joinChannel(channelName, "", optionalUid, streamMode);
    }

    /**
     * Asks the engine to leave, stops the connection-loss timer, then (for anchors) quits the room
     * server and sends the final feedback. mJoinChannelSuc is cleared later by onLeaveChannel, not
     * here.
     */
    @Override
    public int leaveChannel() {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.leaveChannel();
        }
        cancelCallbackOnConnectionLost();
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do leaveChannel(), channel: " + mChannelName);
        if (mCurrRoleMode == 1) {
            roomQuitToServer();
            feebackForLeaveChannel();
        }
        // The QoS leave result is recorded only if at least one stats report reached the app.
        if (lastRtcStats != null) {
            mQosStats.dotVDLeaveChannelResult(result, lastRtcStats);
        }

        return result;
    }

    /**
     * This method and the enable/disable methods below log the channel and return the engine's
     * result, or -1 when the engine has been destroyed.
     */
    @Override
    public int enableAudio() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableAudio(), channel: " + mChannelName);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.enableAudio();
        }
        return result;
    }

    @Override
    public int disableAudio() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do disableAudio(), channel: " + mChannelName);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.disableAudio();
        }
        return result;
    }

    @Override
    public int enableVideo() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableVideo(), channel: " + mChannelName);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.enableVideo();
        }
        return result;
    }

    @Override
    public int disableVideo() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do disableVideo(), channel: " + mChannelName);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.disableVideo();
        }
        return result;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableLocalVideo(), enabled: " + enabled + " , channel: " + mChannelName);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.enableLocalVideo(enabled);
        }
        return result;
    }

    @Override
    public int enableBeautyCapture(boolean enabledBeauty) {
        return 0;
    }

    /**
     * Reaches the engine only while SDK beauty capture is off; otherwise it returns -1 without
     * starting anything.
     */
    @Override
    public int startPreview() {
        int result = -1;
        if (!mEnableSDKBeautyCapture && mRtcEngine != null) {
            result = mRtcEngine.startPreview();
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: startPreview()... EnableSDKBeautyCapture:"
                + mEnableSDKBeautyCapture + ", result: " + result);
        return result;
    }

    @Override
    public int stopPreview() {
        int result = -1;
        if (!mEnableSDKBeautyCapture && mRtcEngine != null) {
            result = mRtcEngine.stopPreview();
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: stopPreview()...");
        return result;
    }

    /**
     * Passes a JSON parameter string straight to the engine. setVideoStartBitrate also uses it.
     */
    @Override
    public int setParameters(String parameters) {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setParameters: var: " + parameters);
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setParameters(parameters);
        }
        return result;
    }

    /**
     * Returns an empty string, not null, when there is no engine.
     */
    @Override
    public String getParameter(String key, String args) {
        if (mRtcEngine != null) {
            return mRtcEngine.getParameter(key, args);
        }
        return "";
    }

    @Override
    public void monitorConnectionEvent(boolean monitor) {
        if (mRtcEngine != null) {
            mRtcEngine.monitorConnectionEvent(monitor);
        }
    }

    @Override
    public int setLogFile(String filePath){
         int result  = -1;
         if(mRtcEngine != null) {
             result = mRtcEngine.setLogFile(filePath);
         }
        return result ;
    }

    @Override
    public int setLogFilter(int filter){
        int result  = -1;
        if(mRtcEngine != null) {
            result = mRtcEngine.setLogFilter(filter);
        }
        return result ;
    }

    /**
     * The uid is parsed before the view type is checked, so a bad uid returns -101 even for an
     * unsupported view. A SurfaceView is wrapped in a VideoCanvas; any other view type throws.
     */
    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setupLocalVideo, renderMode: " + renderMode
                + ", uid: " + uid + ", EnableSDKBeautyCapture: " + mEnableSDKBeautyCapture);
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) view;
            int result = -1;
            if (mRtcEngine != null) {
                result = mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, renderMode, intUid));
            }
            return result;
        }
        throw new RuntimeException("setupLocalVideo must use GLSurfaceView!");
    }

    /**
     * Three paths. A SurfaceView gets a canvas and a stream-type-0 request on every call. A
     * Surface is attached directly and may replay the first-frame event. Anything else, including
     * null, detaches the uid's surface.
     */
    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {

        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn,setupRemoteVideo, uid:" + uid + ",renderMode: " + renderMode + ",streamId:" + streamId);
        int result = -1;
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        if (view instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView)view;
            if (mRtcEngine != null) {
                result = mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, renderMode, intUid));
            }
            setRemoteVideoStreamType(uid, 0);
        } else if (view instanceof Surface){
            // Once Surface mode is used, removeRemoteVideo starts detaching by surface as well.
            mUseSetSurface.set(true);
            result = mRtcEngine.setSurface((Surface)view, renderMode, intUid);

            // The stream-type-0 request is sent only on the first Surface setup for this uid;
            // later re-attachments skip it.
            int hasCall = -1;
            if (mSetupRemoteVideoMap.containsKey(uid)) {
                hasCall = mSetupRemoteVideoMap.get(uid);
            }
            if (hasCall != 1) {
                setRemoteVideoStreamType(uid, 0);
            }

            mSetupRemoteVideoMap.put(uid, 1);
            // The replay check must read the flag before it is reset to 0 below. For example, uid
            // "42" first seen at 640x360, then removed and set up again, gets
            // onFirstRemoteVideoFrame("42", 640, 360, 0).
            autoCallbackFirstRemoteVideoFrame(uid);
            mNeedOnFirstRemoteVideoFrame.put(uid, 0);
        } else {
            result = mRtcEngine.setSurface(null, renderMode, intUid);
        }
        return result;
    }

    /**
     * Replays the first-frame event to the app, synchronously on the caller's thread. It does so
     * only when removeRemoteVideo marked the uid and a positive cached size exists; otherwise it
     * does nothing.
     */
    private void autoCallbackFirstRemoteVideoFrame(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        int needCallBackFirstRemoteVideoFrame = 0;
        if (mNeedOnFirstRemoteVideoFrame.containsKey(uid)) {
            needCallBackFirstRemoteVideoFrame = mNeedOnFirstRemoteVideoFrame.get(uid);
        }
        if (needCallBackFirstRemoteVideoFrame == 1) {
            Point p = null;
            int w = 0;
            int h = 0;
            if (mRemoteVideoRectMap.containsKey(uid)) {
                p = mRemoteVideoRectMap.get(uid);
            }
            if (p != null) {
                w = p.x;
                h = p.y;
            }

            if (w > 0 && h > 0 && mEngineEventHandler != null) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame(SDK auto callback), channel: " + mChannelName + ",uid:" + uid + ",width:" + w+ ",height:" + h + ",elapsed:" + 0);
                mEngineEventHandler.onFirstRemoteVideoFrame(uid, w, h, 0);
            }
        }
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHVCInteractiveRemoteVideoRenderCallback externalRenderCallback) {
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback localVideoRenderCallback) {
        return 0;
    }

    /**
     * Detaches through setSurface only after Surface mode has been used, then always marks the uid
     * so its next setup replays the first-frame event. It returns 1 when the uid parses.
     */
    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: removeRemoteVideo, channel: " + mChannelName
                + ", streamId: " + streamId + ", uid: " + uid);
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        if (mUseSetSurface.get() && mRtcEngine != null) {
            mRtcEngine.setSurface(null, 2, intUid);
        }

        mNeedOnFirstRemoteVideoFrame.put(uid, 1);
        return 1;
    }

    @Override
    public int setLocalRenderMode(int mode) {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setLocalRenderMode(mode);
        }
        return result;
    }

    /**
     * Returns -101 for a non-numeric uid and -1 without an engine; otherwise it returns the
     * engine's result.
     */
    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setRemoteRenderMode(intUid, mode);
        }
        return result;
    }

    @Override
    public int switchCamera() {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.switchCamera();
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do switchCamera()...., result : " + result);
        return result;
    }

    /**
     * Forwards the preset, then looks up GPVideoProfile's encoder bitrate for the same preset and
     * applies it as the start bitrate. The return value is the engine's profile result only.
     */
    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfile, profile: " + profile + ", swapWidthAndHeight: " + swapWidthAndHeight);
        GPVideoProfile videoProfile = GPVideoProfile.getVideoProfile(profile, swapWidthAndHeight);

        int initBitrate = videoProfile.getEncoderBitrate();
        setVideoStartBitrate(initBitrate);
        return result;
    }

    /**
     * Start bitrate has a floor of 300; for example, 200 becomes 300 and 800 stays 800. The value
     * is sent as {"che.video.startVideoBitRate": 300}, and setVideoQualityParameters(true) then
     * follows when an engine exists.
     */
    private void setVideoStartBitrate(int initBitrate) {
        initBitrate = initBitrate < 300 ? 300 : initBitrate;

        String parameters = "{\"che.video.startVideoBitRate\": %d}";
        parameters = String.format(parameters, initBitrate);
        setParameters(parameters);
        if (mRtcEngine != null) {
            mRtcEngine.setVideoQualityParameters(true);
        }
    }

    /**
     * The explicit-size variant is reached through a cast to RtcEngineImpl. The given bitrate also
     * becomes the start bitrate, with the same 300 floor.
     */
    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        int result = -1;
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setVideoProfileEx, width: " + width + ", height: " + height
                + ", frameRate: " + frameRate + ", bitrate: " + bitrate);
        if (mRtcEngine != null) {
            result = ((RtcEngineImpl)mRtcEngine).setVideoProfileEx(width, height, frameRate, bitrate);
        }
        setVideoStartBitrate(bitrate);
        return result;
    }

    /**
     * Logs the channel and uid along with the mute flag, then returns the engine's result, or -1
     * without an engine.
     */
    @Override
    public int muteLocalVideoStream(boolean muted) {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.muteLocalVideoStream(muted);
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalVideoStream, muted: " + muted + ",channel: " + mChannelName + ", uid: " + myUid);
        return result;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.muteAllRemoteVideoStreams(muted);
        }
        return result;
    }

    /**
     * The two headset monitors below are forwarded only while an engine exists; otherwise they do
     * nothing.
     */
    @Override
    public void monitorHeadsetEvent(boolean monitor){
        if(mRtcEngine != null){
            mRtcEngine.monitorHeadsetEvent(monitor);
        }
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor){
        if(mRtcEngine != null){
            mRtcEngine.monitorBluetoothHeadsetEvent(monitor);
        }
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        int result = -1;
        if (mRtcEngine != null) {
            result = mRtcEngine.setEnableSpeakerphone(enabled);
        }
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setEnableSpeakerphone, enabled: " + enabled + ",result: " + result);
        return result;
    }

    /**
     * Unlike the methods above, this method and most of those below call mRtcEngine with no null
     * check, so they expect to run between construction and destroy.
     */
    @Override
    public boolean isSpeakerphoneEnabled(){
         return mRtcEngine.isSpeakerphoneEnabled();
    }

    @Override
    public int setSpeakerphoneVolume(int volume){
        return mRtcEngine.setSpeakerphoneVolume(volume);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth){
        return mRtcEngine.enableAudioVolumeIndication(interval, smooth);
    }

    @Override
    public int startAudioRecording(String filePath){
        return mRtcEngine.startAudioRecording(filePath);
    }

    @Override
    public int stopAudioRecording(){
       return  mRtcEngine.stopAudioRecording();
    }

    @Override
    public int muteLocalAudioStream(boolean muted){
        int result = mRtcEngine.muteLocalAudioStream(muted);
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalAudioStream, muted: " + muted);
        return result;
    }

    @Override
    public int  muteAllRemoteAudioStreams(boolean muted){
        return mRtcEngine.muteAllRemoteAudioStreams(muted);
    }

    /**
     * Both remote mute methods return -101 for a non-numeric uid before reaching the engine, and
     * log the engine's result.
     */
    @Override
    public int  muteRemoteAudioStream(String uid, boolean muted){
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        int result = mRtcEngine.muteRemoteAudioStream(intUid, muted);
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteAudioStream, uid: " + uid
                + ",muted: " + muted + ", result: " + result);
        return result;
    }

    @Override
    public int  muteRemoteVideoStream(String uid, boolean muted){
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }
        int result = mRtcEngine.muteRemoteVideoStream(intUid, muted);
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteVideoStream, uid: " + uid
                + ",muted: " + muted + ", result: " + result);
        return result;
    }

    @Override
    public int  setEncryptionMode(String encryptionMode){
        return mRtcEngine.setEncryptionMode(encryptionMode);
    }

    @Override
    public int  setEncryptionSecret(String secret){
        return mRtcEngine.setEncryptionSecret(secret);
    }

    @Override
    public int  renewChannelKey(String channelKey){
        return mRtcEngine.renewChannelKey(channelKey);
    }

    @Override
    public int setChannelProfile(int profile){
        return mRtcEngine.setChannelProfile(profile);
    }

    /**
     * Changes role, coordinating the change with the room server when a join is confirmed and the
     * role actually changes. Otherwise it applies the role at once and returns the engine's
     * result. When it does coordinate, it returns 0 without waiting for the switch to finish.
     */
    @Override
    public int setClientRole(final int role) {
        if (mJoinChannelSuc.get()) {
            if (mCurrRoleMode != role) {
                switch (role) {
                    case 1:
                        // Switching to anchor while in a channel applies the engine role only
                        // after the room server accepts the join. For example, a joined audience
                        // member calling setClientRole(1) gets 0 at once, but stays role 2 until
                        // success. If the join fails, only roomJoinToServer's onError(3601, ...)
                        // reaches the app.
                        RoomJoinCallback callback = new RoomJoinCallback() {
                            @Override
                            public void onJoinSuccess() {
                                mFeedBackOver.set(false);
                                doSetClientRole(role);
                                if (mEngineEventHandler != null) {
                                    mEngineEventHandler.onChangeClientRoleSuccess(role);
                                }
                                if (mFeedBack != null) {
                                    mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getStreamId(), false, 0);
                                }
                            }

                            @Override
                            public void onJoinFailed(int errCode, String errMsg) {
                            }
                        };

                        roomJoinToServer(getRoomJoinOptionInfo(), callback);
                        break;
                    // Switching to audience quits the room server and closes the feedback session
                    // before the engine role changes. The engine's result is not returned.
                    case 2:
                        roomQuitToServer();
                        feebackForLeaveChannel();
                        doSetClientRole(role);
                        break;
                    default:
                        break;
                }
                return 0;
            } else {
                return doSetClientRole(role);
            }
        } else {
            return doSetClientRole(role);
        }
    }

    /**
     * Role 2 maps to audience; any other value sets engine role 1 with the "anchor" label.
     * mCurrRoleMode keeps the raw value passed in, and the QoS identity follows the label.
     */
    private int doSetClientRole(int role) {
        int result = 0;

        mCurrRoleMode = role;
        switch (role) {
            case 1:
                result = mRtcEngine.setClientRole(1, "");
                mActualRoleMode = "anchor";
                break;
            case 2:
                result = mRtcEngine.setClientRole(2, "");
                mActualRoleMode = "audience";
                break;
            default:
                result = mRtcEngine.setClientRole(1, "");
                mActualRoleMode = "anchor";
                break;
        }
        if (mQosStats != null) {
            mQosStats.setIdentity(mActualRoleMode);
        }
        return result;
    }

    @Override
    public long getNativeHandle() {
        return mRtcEngine.getNativeHandle();
    }

    @Override
    public void setPreferHeadset(boolean enabled) {
        mRtcEngine.setPreferHeadset(enabled);
    }

    /**
     * setupRemoteVideo calls this with type 0. It returns -101 for a non-numeric uid.
     */
    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        int intUid = 0;
        try {
            intUid = Integer.parseInt(uid);
        } catch (Exception e) {
            return -101;
        }

        int result = mRtcEngine.setRemoteVideoStreamType(intUid, streamType);
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:setRemoteVideoStreamType, uid: " + uid +
                ", streamType: " + streamType + ", result: " + result);
        return result;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopBack, boolean replace, int cycle) {
        return mRtcEngine.startAudioMixing(filePath, loopBack, replace, cycle);
    }

    @Override
    public int stopAudioMixing(){
        return mRtcEngine.stopAudioMixing();
    }

    /**
     * Logs the flag and returns the engine's result unchanged.
     */
    @Override
    public int enableDualStreamMode(boolean enabled) {
        int result = mRtcEngine.enableDualStreamMode(enabled);
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:enableDualStreamMode, enabled: " + enabled);
        return result;
    }

    /**
     * Low-stream settings go through the engine's parameter JSON. For example, 320, 180, 15 and
     * 140 give
     * {"che.video.lowBitRateStreamParameter":{"width":320,"height":180,"frameRate":15,"bitRate":140}}.
     */
    @Override
    public int setLowStreamConfig(int width, int height, int fps, int bitrate) {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setLowStreamConfig width: " + width + ", height: " + height + ", fps: " + fps + ", birtate: " + bitrate);
        int result = -1;
        if (mRtcEngine != null) {
            String format = "{\"che.video.lowBitRateStreamParameter\":{\"width\":%d,\"height\":%d,\"frameRate\":%d,\"bitRate\":%d}}";
            String param = String.format(format, width, height, fps, bitrate);
            result = mRtcEngine.setParameters(param);
        }
        return result;
    }

    /**
     * The regions are stored and reported even before a confirmed join, so a later room join can
     * use them; the method then returns -1 while not joined. With room-server composition it sends
     * the layout and returns 0 whatever the server says. Otherwise it returns the engine's result,
     * or -1 when no layout can be built.
     */
    @Override
    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] mixStreamRegions) {
        if (mixStreamRegions != null && mixStreamRegions.length > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            for (QHVCInteractiveMixStreamRegion region : mixStreamRegions) {
                stringBuffer.append(" mixStreamRegions: " + region.toString());
            }
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, updateMixStreamConfig, JoinChannelSuc: " + mJoinChannelSuc + "" + stringBuffer.toString());
        }

        mMixStreamRegions =mixStreamRegions;
        if (mQosStats != null) {
            String optionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("streamLifeCycle", mStreamLifeCycle);
            hashMap.put("userOption", optionInfo);
            mQosStats.notifyStat(QHLCQOSStats.ST_VD_MIX_STREAM_UPDATE, 0, hashMap);
        }

        if (!mJoinChannelSuc.get()) {
            return -1;
        }

        int result = -1;

        if (mUseLiveCloudCombineStream) {
            updateLayoutToServer(0);
            result = 0;
        } else {
            if (mRtcEngine != null) {
                VideoCompositingLayout layout = generateRTMPVideoCompositionLayout(mixStreamRegions);
                if (layout != null) {
                    result = mRtcEngine.setVideoCompositingLayout(layout);
                }
            }
        }
        return result;
    }

    /**
     * Reports the end of the mix first. With room-server composition it sends an empty option to
     * the member or room record, chosen by life cycle; otherwise it clears the engine layout. It
     * always returns 0.
     */
    @Override
    public int clearVideoCompositingLayout() {
        if (mQosStats != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("streamLifeCycle", mStreamLifeCycle);
            hashMap.put("userOption", "");
            mQosStats.notifyStat(QHLCQOSStats.ST_VD_OVER_MIX_STREAM, 0, hashMap);
        }

        if (mUseLiveCloudCombineStream) {
            String optionInfo = "";
            if (mStreamLifeCycle == QHVCInteractiveConstant.StreamLifeCycle.BIND_USER) {
                roomUpdateUserOptionToServer(optionInfo, 0);
            } else {
                roomUpdateRoomOptionToServer(optionInfo, 0);
            }
        } else {
            if (mRtcEngine != null) {
                mRtcEngine.clearVideoCompositingLayout();
            }
        }
        return 0;
    }

    /**
     * Rebuilds the option from the current config and regions. BIND_USER sends it to the member
     * record; every other life cycle sends it to the room record. The retry count is passed on
     * unchanged.
     */
    private void updateLayoutToServer(int currRetryTimes) {
        InteractLogger.i("LiveCloudHostIn", "do updateLayoutToServer, currRetryTimes: " + currRetryTimes);
        if (mFeedBack != null) {
            String optionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
            if (mStreamLifeCycle == QHVCInteractiveConstant.StreamLifeCycle.BIND_USER) {
                roomUpdateUserOptionToServer(optionInfo, currRetryTimes);
            } else {
                roomUpdateRoomOptionToServer(optionInfo, currRetryTimes);
            }
        }
    }

    /**
     * Registers the pre-processing hook on every call, and opens mixed audio only for a non-null
     * callback. The callback, including null, is then handed to the stub client.
     */
    @Override
    public int setAudioFrameCallback(final QHVCInteractiveAudioFrameCallback audioFrameCallback) {
        if (mPreProcessing != null) {
            mPreProcessing.registerPreProcessing();
        }

        if (audioFrameCallback != null && mPreProcessing != null) {
            mPreProcessing.openMixedAudio(true);
        }

        mStreamingClient.setAudioFrameCallback(audioFrameCallback);
        return 0;
    }

    /**
     * Hardware encoding is kept only when the platform reports support. When the result is false,
     * the engine is told to use its software encoder; a true result leaves the engine as it is.
     */
    @Override
    public int useHardwareEncoder(boolean hdEncode) {
        boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + hdEncode + ", supportHwEncode: " + supportHwEncode);
        if (!supportHwEncode) {
            hdEncode = false;
        }

        int result = -1;
        if (mRtcEngine != null && !hdEncode) {
            mRtcEngine.requestSoftwareEncoder();
        }
        return result;
    }

    /**
     * Tears down in order: pre-processing hook, video source, join flag, connection-loss timer,
     * video observer, engine, feedback reporter, then the stats session. Clearing the join flag
     * also stops pending room-option retries from scheduling new attempts.
     */
    @Override
    public void destroy() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy()...");
        if (mPreProcessing != null) {
            mPreProcessing.deregisterPreProcessing();
            mPreProcessing = null;
        }

        if (liveCloudVideoSourceForAgora != null) {
            liveCloudVideoSourceForAgora.detach();
        }
        mJoinChannelSuc.set(false);
        cancelCallbackOnConnectionLost();
        if (mRtcEngine != null) {
            mRtcEngine.disableVideoObserver();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
        mFeedBack = null;

        //结束统计
        if (liveCloudConfig != null) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            // Both calls use the session id read from the global config in the constructor.
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
    }

    /**
     * Only logs; the engine itself is released in destroy.
     */
    @Override
    public void releaseEngine() {
        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, releaseEngine()...");
    }

    /**
     * Converts pixel regions into fractions of the canvas. For example, on a 1280x720 canvas a
     * region at x 640, y 0, size 640x360 becomes x 0.5, y 0, width 0.5, height 0.5. Returns null
     * without a config or with no regions.
     */
    private VideoCompositingLayout generateRTMPVideoCompositionLayout(QHVCInteractiveMixStreamRegion[] mixStreamRegions) {
        if (mMixStreamConfig != null && mixStreamRegions != null && mixStreamRegions.length > 0) {
            VideoCompositingLayout layout = new VideoCompositingLayout();

            double canvasWidth = mMixStreamConfig.getCanvasWidth();
            double canvasHeight = mMixStreamConfig.getCanvasHeight();

            layout.regions = new VideoCompositingLayout.Region[mixStreamRegions.length];
            int i = 0;
            for (QHVCInteractiveMixStreamRegion region : mixStreamRegions) {
                VideoCompositingLayout.Region fR = new VideoCompositingLayout.Region();
                // A non-numeric user id becomes uid 0 through strUid2int.
                fR.uid = strUid2int(region.getUserID());
                fR.width = region.getWidth() / canvasWidth;
                fR.height = region.getHeight() / canvasHeight;
                fR.zOrder = region.getzOrder();
                fR.alpha = region.getAlpha();
                fR.x = region.getX() / canvasWidth;
                fR.y = region.getY() / canvasHeight;
                fR.renderMode = region.getRenderMode();
                layout.regions[i] = fR;
                ++i;
            }

            return layout;
        }

        return null;
    }

    /**
     * Any parse failure, including a null string, is logged and yields 0, so no exception escapes.
     */
    private int strUid2int(String strUid) {
        int userid = 0;
        try {
            userid = Integer.valueOf(strUid);
        } catch (Exception e) {
            InteractLogger.e("LiveCloudHostIn", e.getMessage());
        }
        return userid;
    }

    /**
     * Starts the repeat timer for one outage. The first tick comes 5 s after the loss and then one
     * comes every 20 s. With the engine's own report at 0 s, callbacks fire at 0, 5, 25, 45, 65,
     * 85 and 105 s. After that the count cap silences them, but the timer keeps running until a
     * rejoin, leave or destroy.
     */
    private void autoCallbackOnConnectionLost() {
        // A non-null executor means a timer is already running, so further engine reports in the
        // same outage do not stack extra timers.
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    doOnConnectionLost(true);
                }
            }, 5, 20, TimeUnit.SECONDS);
        }
    }

    /**
     * Resets the counter first, then shuts the timer down and waits without a practical limit for
     * any tick in progress to finish. It does nothing more when no timer is running.
     */
    private void cancelCallbackOnConnectionLost() {
        mAutoOnConnectionLostTimes.set(0);
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, cancelCallbackOnConnectionLost success!! ");
        }
    }

    /**
     * Used only by setClientRole, so that the engine role changes after the room server accepts
     * the join.
     */
    private interface RoomJoinCallback {
        public void onJoinSuccess();
        public void onJoinFailed(int errCode, String errMsg);
    }

    /**
     * The merge option info an anchor joins the room server with, blank when the RTC engine
     * composes the mix itself.
     */
    private String getRoomJoinOptionInfo() {
        // mFeedBack is used here without a check, so this must run before destroy clears it.
        String optionInfo = mFeedBack.getMergeStreamOptionInfo(mMixStreamConfig, mMixStreamRegions);
        if (!mUseLiveCloudCombineStream) {
            optionInfo = "";
        }
        return optionInfo;
    }

    /**
     * Joins the room server with both stream addresses and the mix push address. When composition
     * is on the room server, a successful join is followed by a layout update, which runs before
     * the caller's callback. A failure is recorded, passed to the callback, and reported to the
     * app as error 3601.
     */
    private void roomJoinToServer(final String optionInfo, final RoomJoinCallback roomJoinCallback) {
        String pushAddr = QHLiveCloudConfig.getInstance().getPushAddress();
        String pullAddr = QHLiveCloudConfig.getInstance().getPullAddress();
        // The life cycle decides which slot carries the option. With BIND_ROOM and option "X",
        // userOption is "" and roomOpt is "X"; with BIND_USER it is the other way round.
        String userOption = (mStreamLifeCycle == QHVCInteractiveConstant.StreamLifeCycle.BIND_ROOM) ? "" : optionInfo;
        String roomPush = getMixStreamPushAddress();
        String roomOpt = (mStreamLifeCycle == QHVCInteractiveConstant.StreamLifeCycle.BIND_ROOM) ? optionInfo : "";
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback<String> callback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (mQosStats != null) {
                    mQosStats.dotWBRoomJoin(0, optionInfo, mActualRoleMode, System.currentTimeMillis() - startTime);
                }
                if (mUseLiveCloudCombineStream) {
                    updateLayoutToServer(0);
                }

                if (roomJoinCallback != null) {
                    roomJoinCallback.onJoinSuccess();
                }

                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, roomJoinToServer success, roomId:" + mChannelName + ",uid:" + myUid);
            }

            @Override
            public void onFailed(final int errCode, final String errMsg) {
                if (mQosStats != null) {
                    mQosStats.dotWBRoomJoin(errCode, optionInfo, mActualRoleMode, System.currentTimeMillis() - startTime);
                }

                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, roomJoinToServer failed, errCode : " + errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);
                if (roomJoinCallback != null) {
                    roomJoinCallback.onJoinFailed(errCode, errMsg);
                }
                if (mEngineEventHandler != null) {
                    mEngineEventHandler.onError(3601, errCode);
                }
            }
        };

        ServerApi.roomJoin(mChannelName, myUid, pushAddr, pullAddr, userOption, "agora", roomPush, roomOpt, callback);
    }

    /**
     * On failure it retries after 60 s on a new thread, as long as the join is still confirmed
     * when the failure arrives. Since calls made with a retry count of 5 stop retrying, there are
     * at most six attempts in all. Every outcome is recorded through dotWBMixStreamInfoUpdate.
     */
    private void roomUpdateUserOptionToServer(final String userOption, final int currRetryTimes) {
        ServerApi.roomUpdateMemberOption(mChannelName, myUid, userOption, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, roomUpdateUserOptionToServer success, roomId:" + mChannelName + ",uid:" + myUid);
                dotWBMixStreamInfoUpdate(userOption, 0);
            }

            @Override
            public void onFailed(int errCode, final String errMsg) {
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, roomUpdateUserOptionToServer failed, errCode : " + errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);
                dotWBMixStreamInfoUpdate(userOption, errCode);
                if(mJoinChannelSuc.get() && currRetryTimes < 5) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            roomUpdateUserOptionToServer(userOption, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Same retry rule as the member-option update (60 s apart, up to six attempts, gated on the
     * join flag). Unlike it, this one logs nothing on success.
     */
    private void roomUpdateRoomOptionToServer(final String roomOption, final int currRetryTimes) {
        ServerApi.roomUpdateRoomOption(mChannelName, myUid, roomOption, new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                dotWBMixStreamInfoUpdate(roomOption, 0);
            }

            @Override
            public void onFailed(int errCode, final String errMsg) {
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, roomUpdateRoomOptionToServer failed, errCode : " + errCode + ", errMsg:" + errMsg + "， roomId: " + mChannelName + ", uid: " + myUid);
                dotWBMixStreamInfoUpdate(roomOption, errCode);
                if(mJoinChannelSuc.get() && currRetryTimes < 5) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            roomUpdateRoomOptionToServer(roomOption, currRetryTimes + 1);
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Records the life cycle and the option string with the server's error code, 0 meaning
     * success.
     */
    public void dotWBMixStreamInfoUpdate(String optionInfo, int errCode) {
        if (mQosStats != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("streamLifeCycle", mStreamLifeCycle);
            hashMap.put("userOption", optionInfo);
            mQosStats.notifyStat(QHLCQOSStats.ST_WB_MIX_STREAM_INFO_UPDATE, errCode, hashMap);
        }
    }

    /**
     * The quit result and its latency are only recorded; failures are not retried.
     */
    private void roomQuitToServer() {
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback<String> resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, roomQuitToServer success, roomId:" + mChannelName + ",uid:" + myUid);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomQuit(0, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onFailed(int errCode, final String errMsg) {
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, roomQuitToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomQuit(errCode, System.currentTimeMillis() - startTime);
                }
            }
        };
        ServerApi.roomQuit(mChannelName, myUid, resultCallback);
    }

    /**
     * Triggered from onRtcStats. Results are only recorded, and a failure waits for the next
     * heartbeat interval.
     */
    private void roomUserHeartbeatToServer() {
        final long startTime = System.currentTimeMillis();
        ServerApi.ResultCallback<String> resultCallback = new ServerApi.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, roomUserHeartbeatToServer success, roomId:" + mChannelName + ", uid:" + myUid);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomUserHeartbeat(0, System.currentTimeMillis() - startTime);
                }
            }

            @Override
            public void onFailed(int errCode, final String errMsg) {
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, roomUserHeartbeatToServer failed, errCode : " + errCode + ", errMsg:" + errMsg);
                if (mQosStats != null) {
                    mQosStats.dotWBRoomUserHeartbeat(errCode, System.currentTimeMillis() - startTime);
                }
            }
        };
        ServerApi.roomUserHeartbeat(mChannelName, myUid, resultCallback);
    }

    /**
     * Counts every onConnectionLost report, whether it comes from the engine or from the timer. A
     * callback is posted only while the count is below MAX_CALLBACK_CONNECTIONLOST_TIMES (8), so
     * at most 7 reach the handler per outage. The count is reset only by
     * cancelCallbackOnConnectionLost, on rejoin, leave or destroy. The auto flag does not change
     * the behavior.
     */
    private void doOnConnectionLost(boolean auto) {
        int times = mAutoOnConnectionLostTimes.addAndGet(1);
        if (times < MAX_CALLBACK_CONNECTIONLOST_TIMES) {
            GPThreadTools.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: auto callback onConnectionLost()... channel: " + mChannelName + ", times: " + times);
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onConnectionLost(112);
                    }
                }
            });
        }
    }

    /**
     * Returns an empty string when no mix config is set or its address is null or empty, so the
     * room join never receives null.
     */
    private String getMixStreamPushAddress() {
        String address = "";
        if (mMixStreamConfig != null) {
            address = mMixStreamConfig.getMixStreamAddr();
            address = TextUtils.isEmpty(address) ? "" : address;
        }
        return address;
    }

    /**
     * These public extras are not part of the interface. They forward straight to the engine
     * without a null check and are reachable only through this class type.
     */
    public boolean enableHighPerfWifiMode(boolean enable){
        return mRtcEngine.enableHighPerfWifiMode(enable);
    }

    public int enableLastmileTest(){
        return mRtcEngine.enableLastmileTest();
    }

    public int disableLastmileTest(){
        return mRtcEngine.disableLastmileTest();
    }

    public String getCallId(){
        return mRtcEngine.getCallId();
    }

    public int rate(String callId, int rating, String description){
        return mRtcEngine.rate(callId, rating, description);
    }

    public int complain(String callId, String description){
        return mRtcEngine.complain(callId, description);
    }

    public void switchView(int channel,  int uid) {
        mRtcEngine.switchView(channel, uid);
    }

    /**
     * The one-line forwarders below follow the same pattern: each returns the engine's result
     * unchanged.
     */
    public int enableAudioQualityIndication(boolean enabled){  return  mRtcEngine.enableAudioQualityIndication(enabled);}

    public int startEchoTest(){return  mRtcEngine.startEchoTest();}

    public int stopEchoTest(){return  mRtcEngine.stopEchoTest();}

    public int startRecordingService(String recordingKey){return  mRtcEngine.startRecordingService(recordingKey);}

    public int stopRecordingService(String recordingKey){return  mRtcEngine.stopRecordingService(recordingKey);}

    public int refreshRecordingServiceStatus(){return  mRtcEngine.refreshRecordingServiceStatus();}

    public int createDataStream(boolean reliable, boolean ordered){return  mRtcEngine.createDataStream(reliable, ordered);}

    public int sendStreamMessage(int streamId, byte[] message){return mRtcEngine.sendStreamMessage(streamId, message);}

    public int startPlayingStream(String uri){return mRtcEngine.startPlayingStream(uri);}

    public int stopPlayingStream(){return mRtcEngine.stopPlayingStream();}

}
