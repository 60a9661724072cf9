/*
 * Connects the interactive engine interface to the Zego AV kit. joinChannel stores the channel and
 * user, registers four Zego callbacks and logs in. The login callback then starts publishing, and
 * the publish and play callbacks turn Zego events into app event-handler calls, QoS stat reports
 * and feedback reports. The callbacks share this state: mJoinChannelSuc gates mix-stream updates,
 * userStreamIdMap turns stream IDs back into uids, and viewIndexMap gives each remote uid one of
 * twenty Zego view slots. Time checks limit the remote stats and heartbeat reports to one per 60 s
 * and the feedback report to one per mFeedBackStatusInterval seconds.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.qihoo.livecloud.interact.sdk.recorder.general.QHVideoRecorder;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Methods that reach the kit return -601 when mZegoAVKit is null, 0 when the kit call succeeds and
 * -1 when it reports failure. Many interface methods have no Zego counterpart here and return 0
 * (or null, or nothing) without acting.
 */
public class QHLiveCloudUseZego implements QHLiveCloudInteractEngine {
    /**
     * Taken from the manager singleton in the full constructor and handed to the recorder in
     * external-render mode; destroy() sets it to null.
     */
    private QHLiveCloudVideoSourceForZego mVideoSource;
    /**
     * Fetched from the manager singleton. releaseEngine() sets it to null, and startPublish()
     * fetches it again if it is null at that point.
     */
    private ZegoAVKit mZegoAVKit = null;
    /**
     * A single ZegoUser that is reused across joins; joinChannel and setupLocalVideo overwrite its
     * id and name rather than creating a new one.
     */
    private ZegoUser zegoUser;
    /**
     * Rebuilt from scratch on every setVideoProfile call, so settings from an earlier profile
     * never carry over.
     */
    private ZegoAvConfig mZegoAvConfig;
    private String userID;
    private int mCurrRoleMode;
    private String mChannelName;
    private QHVCInteractiveEventHandler eventCallBack;
    /**
     * Set again by joinChannel; onPublishSucc measures join latency from it, so that latency
     * covers both the login and the start of publishing.
     */
    private long startLoginTime = System.currentTimeMillis();
    /**
     * The no-arg constructor sets this back by 60 s, so the first publish quality update sends a
     * heartbeat as soon as at least one millisecond has passed.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    private long startPublishTime = System.currentTimeMillis();
    /**
     * Flipped by switchCamera and applied to the kit each time startPublish runs.
     */
    private boolean frontCamera = true;
    private boolean enableSpeakerphone = true;
    /**
     * Set from the full constructor. When true, setupLocalVideo returns -1 straight away.
     */
    private boolean mUseVideoCapture = false;
    /**
     * When true, preview, camera switching and the local view go through mSDKVideoRecorder instead
     * of the Zego kit, and remote frames can be delivered through setRemoteVideoExternalRender.
     */
    private boolean mUseExternalRender = false;
    /**
     * True from onPublishSucc until onPublishStop or leaveChannel; while it is false,
     * updateMixStreamConfig stores the regions but returns -1.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    private QHVideoRecorder mSDKVideoRecorder;
    /**
     * Set by joinChannel: "anchor" when the channel name equals the configured SN, "guest"
     * otherwise. It is passed as the role to every feedback report.
     */
    private String mActualRoleMode = "anchor";
    private LiveCloudConfig liveCloudConfig;
    private QHLCQOSStats notifyHostinStat;
    /**
     * Seconds between periodic feedback reports; comes from cloud control and falls back to 10
     * when the value is below 1.
     */
    private int mFeedBackStatusInterval = 0;
    /**
     * When true, Zego publishes a plain stream and updateMixStreamConfig never forwards regions to
     * Zego. It stays true when no cloud-control config can be parsed.
     */
    private boolean mUseLiveCloudCombineStream = true;
    /**
     * Reset at publish success; the totalTime of each feedback report is measured from it.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    /**
     * Moved forward each time a periodic feedback report is sent; timeDuration in the reports is
     * measured from it.
     */
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * The last publish quality figures, cached by onPublishQualityUpdate and reused for the leave
     * stats and the feedback reports.
     */
    private int lastPublishQuality;
    private double lastPublishFPS;
    private double lastPublishBitrate;
    /**
     * Created in the no-arg constructor and set to null by destroy(), after which every feedback
     * send is skipped.
     */
    QHLCInteractFeedback mFeedBack;
    /**
     * Starts true; set false at publish success and true again after the stop report. Periodic
     * feedback is sent only while it is false.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);

    /**
     * Read by startPublish to choose Zego-side mixing and by the periodic feedback report to fill
     * the mix fields of rtc_ctx.
     */
    private QHVCInteractiveMixStreamConfig mMixStreamConfig;
    /**
     * Kept by updateMixStreamConfig even when that call returns -1 because publishing has not yet
     * succeeded.
     */
    private QHVCInteractiveMixStreamRegion[] mMixStreamRegions;
    private QHVCInteractiveAudioFrameCallback mAudioFrameCallback;
    /**
     * Stream ID to the time of its last remote-monitor stat, used to limit those stats to one per
     * minute per stream.
     */
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();

    /**
     * Stream ID to uid, filled when remote video is set up, so Zego callbacks that carry only a
     * stream ID can report the uid.
     */
    private HashMap<String, String> userStreamIdMap = new HashMap<>();
    /**
     * Uid to its reserved Zego remote view slot; removeRemoteVideo frees a slot by removing its
     * entry.
     */
    private HashMap<String, ZegoAVKitCommon.ZegoRemoteViewIndex> viewIndexMap = new HashMap<>();
    /**
     * The twenty slots in the order caluViewIndex tries them when it looks for a free one.
     */
    private ZegoAVKitCommon.ZegoRemoteViewIndex[] allViewIndex = {ZegoAVKitCommon.ZegoRemoteViewIndex.First,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Second,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Third,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Fourth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Fifth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Sixth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Seventh,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Eighth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Ninth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Tenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Eleventh,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Twelveth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Thirteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Fourteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Fifteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Sixteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Seventeenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Eighteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Nineteenth,
        ZegoAVKitCommon.ZegoRemoteViewIndex.Twentieth,
    };
    /**
     * Registered on the kit by joinChannel. It turns Zego login, publish and play events into
     * event-handler calls and stat and feedback reports.
     */
    private ZegoLiveCallback mZegoLiveCallback = new ZegoLiveCallback() {
        @Override
        public void onLoginChannel(String liveChannel, int retCode) {
            if (retCode == 0) {
                if (Logger.LOG_ENABLE) {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, login success! liveChannel: " + liveChannel);
                }
                startPublish();
            } else {
                // A failed login is reported as a join-channel stat with elapsed -1, and Zego's
                // return code becomes the stat code.
                HashMap<String, Object> hashMapDot = new HashMap<String, Object>();
                hashMapDot.put("channel", mChannelName);
                hashMapDot.put("uid", userID);
                hashMapDot.put("elapsed", -1);
                hashMapDot.put("rejoin", false);
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_JOIN_CHANNEL, retCode, hashMapDot);
                if (Logger.LOG_ENABLE) {
                    InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn,login failed! errCode: " + retCode + ",channel:" + liveChannel);
                }
                if (eventCallBack != null) {
                    if (Logger.LOG_ENABLE) {
                        InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn,onError,  Join error, errorType: 3601, retCode: " + retCode + ",channel:" + liveChannel);
                    }
                    // The app receives error type 3601 together with the unmapped Zego return
                    // code.
                    eventCallBack.onError(3601, retCode);
                }
            }
        }

        @Override
        public void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> hashMap) {
            mJoinChannelSuc.set(true);
            startFeedBackTime = System.currentTimeMillis();
            startPublishTime = System.currentTimeMillis();
            int elapsed = (int)(System.currentTimeMillis() - startLoginTime);
            if (eventCallBack != null) {
                eventCallBack.onJoinChannelSuccess(liveChannel, userID, elapsed);
            }
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + userID
                    + ", streamID: " + streamID +",channel:" + liveChannel);
            }
            HashMap<String, Object> hashMapDot = new HashMap<String, Object>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", elapsed);
            hashMapDot.put("rejoin", false);
            notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_JOIN_CHANNEL, 0, hashMapDot);

            //  notifyStart
            mFeedBackOver.set(false);
            if (mFeedBack != null) {
                // The start report carries no data, the end flag false and reason 0.
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(),false, 0);
            }
            // Builds a log line from Zego's extra info. The else branch casts the value to
            // String[], so every value is expected to be a String or a String[]. Example: {"urls":
            // ["a","b"]} becomes "urls:[a,b,],".
            StringBuffer sb = new StringBuffer();
            if (hashMap != null) {
                Set<String> set = hashMap.keySet();
                for (String key : set) {
                    Object value = hashMap.get(key);
                    sb.append(key + ":");
                    if (value instanceof String) {
                        sb.append(value);
                    } else {
                        sb.append("[");
                        String[] s = (String[])value;
                        for (String v : s) {
                            sb.append(v + ",");
                        }
                        sb.append("]");
                    }
                    sb.append(",");
                }
            }
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPublishSucc, streamID: " + streamID +",channel:" + liveChannel + ", map: " + sb.toString());
            }
        }

        @Override
        public void onPublishStop(int retCode, String streamID, String liveChannel) {
            mJoinChannelSuc.set(false);
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPublishStop,  callback onConnectionLost().... retCode:" + retCode + ",streamID:" + streamID + ",channel:" + liveChannel);
            }
            // Whole seconds since publish success; integer division drops the remainder, so 125400
            // ms gives 125.
            long totalDuration = (System.currentTimeMillis() - startPublishTime) / 1000;
            int errCode = getErrorCode(retCode);

            //feedbackinfo
            HashMap<String, Object> hashFeedbackDot = new HashMap<String, Object>();
            // tt covers the whole session since publish success, and td covers the time since the
            // last periodic report.
            long tt = (System.currentTimeMillis() - startFeedBackTime);
            long td = (System.currentTimeMillis() - lastFeedBackTime);
            hashFeedbackDot.put("totalTime", tt);
            hashFeedbackDot.put("timeDuration", td);
            hashFeedbackDot.put("sendQuality", lastPublishQuality);
            hashFeedbackDot.put("sendBitrate", lastPublishBitrate);
            hashFeedbackDot.put("sendFps", lastPublishFPS);

            // getErrorCode leaves 1 unchanged, so a normal stop sends reason 0; other codes send
            // their mapped value, for example retCode 3 sends -201.
            int stopReason = errCode == 1 ? 0 : errCode;
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(),true, stopReason);
                // The end flag is set only when a feedback object exists; with none, the flag
                // keeps its value.
                mFeedBackOver.set(true);
            }

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("channel", liveChannel);
            // Fields this adapter has no measurement for are sent as -1, and totalDuration is in
            // seconds.
            if (retCode == 1) {
                hashMap.put("totalDuration", totalDuration);
                hashMap.put("txBytes", -1);
                hashMap.put("rxBytes", -1);
                hashMap.put("txKBitRate", -1);
                hashMap.put("rxKBitRate", -1);
                hashMap.put("txAudioKBitRate", -1);
                hashMap.put("rxAudioKBitRate", -1);
                hashMap.put("txVideoKBitRate", -1);
                hashMap.put("rxVideoKBitRate", -1);
                hashMap.put("cpuTotalUsage", -1);
                hashMap.put("cpuAppUsage", -1);
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_LEAVE_CHANNEL, 0, hashMap);
            } else {
                hashMap.put("playError", 0); //  0 推流，1拉流
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_ERROR, retCode, hashMap);
                // An abnormal stop also sends a connection-lost stat that names the stream.
                HashMap<String, Object> connectionLostMap = new HashMap<String, Object>();
                connectionLostMap.put("channel", liveChannel);
                connectionLostMap.put("streamId", streamID);
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_CONNECTION_LOST, retCode, connectionLostMap);
            }
            if (eventCallBack != null) {
                if (retCode == 1) {
                    // Only bitrate, frame rate and quality come from the cached publish stats; the
                    // other fields are -1.
                    eventCallBack.onLeaveChannel(new QHVCInteractiveEventHandler.RtcStats((int)totalDuration, -1, -1, (int)lastPublishBitrate, -1, -1,
                        -1, -1, -1, -1,-1.0,-1.0, (int)lastPublishFPS, lastPublishQuality));
                } else {
                    // Codes that getErrorCode leaves unchanged become -208; mapped codes pass
                    // through. Examples: retCode 4 gives -202, retCode 50 gives -208, retCode 7
                    // gives 112.
                    int returnErrCode = (errCode == retCode ? -208 : errCode);
                    eventCallBack.onConnectionLost(returnErrCode);
                }

            }
        }

        @Override
        public void onMixStreamConfigUpdate(int errCode, String mixStreamID, HashMap<String, Object> streamInfo) {
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onMixStreamConfigUpdate, errCode : " + errCode + ", mixStreamID:" + mixStreamID + ",streamInfo:" + streamInfo.toString());
            }
        }

        @Override
        public void onPlaySucc(String streamID, String liveChannel) {
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPlaySucc" + ", steamID:" + streamID + ",channel:" + liveChannel);
            }
        }

        @Override
        public void onPlayStop(int retCode, String streamID, String liveChannel) {
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPlayStop"  + ", reCode:" + retCode + ",steamID:" + streamID + ",channel:" + liveChannel);
            }
            if (retCode != 1) {
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("channel", liveChannel);
                hashMap.put("playError", 1); // 0 推流，1拉流
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_ERROR, retCode, hashMap);
            }
            if (eventCallBack != null) {
                // A stream that was never mapped to a uid is reported with an empty uid.
                String strUid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    strUid = userStreamIdMap.get(streamID);
                }
                int returnErrCode = (retCode == 1) ? 0 : 1;
                if (Logger.LOG_ENABLE) {
                    InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline, uid:" + strUid + ",steamID:" +
                        streamID + ", errCode:" + returnErrCode);
                }
                eventCallBack.onUserOffline(strUid, returnErrCode);
            }
        }

        @Override
        public void onVideoSizeChanged(String streamID, int width, int height) {
            String strUid = userStreamIdMap.get(streamID);
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onVideoSizeChanged" + ", steamID" + streamID + "uid: "
                    + strUid + ",w:" + width + ",h:" + height);
            }

            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("channel", mChannelName);
            hashMap.put("uid", strUid);
            hashMap.put("width", width);
            hashMap.put("height", height);
            hashMap.put("elapsed", -1);
            hashMap.put("streamId", streamID);
            notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME, 0, hashMap);
            if (eventCallBack != null) {
                int elapsed = 0;
                eventCallBack.onFirstRemoteVideoFrame(strUid, width, height, elapsed);
            }
        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex zegoRemoteViewIndex) {
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap) {
        }

        @Override
        public void onCaptureVideoSize(int w, int h) {

        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoAVKitCommon.StreamQuality streamQuality) {
            // Without a quality object, quality is -1 and frame rate and bitrate are 0.
            int quality = -1;
            double videoFPS = 0.0;
            double videoBitrate = 0.0;
            if (streamQuality != null) {
                quality = streamQuality.quality;
                videoFPS = streamQuality.videoFPS;
                videoBitrate = streamQuality.videoBitrate;
            }
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPlayQualityUpdate, streamID:" + streamID + ",quality:" + quality +
                    ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate);
            }
            String strUid = userStreamIdMap.get(streamID);
            if (eventCallBack != null) {
                // The casts drop the fraction, so 512.7 kbps is reported as 512.
                eventCallBack.onRemoteVideoStats(new QHVCInteractiveEventHandler.RemoteVideoStats(strUid, -1, -1, -1,
                        (int)videoBitrate, (int)videoFPS, -1, quality));
            }

            // A stream with no entry is treated as last reported 61 s ago, so it reports at once.
            // Example: first update sent; an update 5 s later is skipped; one 61 s later is sent.
            long lastTime = System.currentTimeMillis() - 61 * 1000;
            if (lastRemoteStatsMap.containsKey(streamID)) {
                lastTime = lastRemoteStatsMap.get(streamID);
            }
            if (System.currentTimeMillis() - lastTime > 60 * 1000) {  //    1分钟上报一次
                lastRemoteStatsMap.put(streamID, System.currentTimeMillis());
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("channel", mChannelName);
                hashMap.put("uid", strUid);
                hashMap.put("delay", -1);
                hashMap.put("width", -1);
                hashMap.put("height", -1);
                hashMap.put("receivedBitrate", videoBitrate);
                hashMap.put("videoFPS", videoFPS);
                hashMap.put("rxStreamType", -1);
                hashMap.put("streamId", streamID);
                hashMap.put("rxQuality", quality);
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_REMOTE_USER_MONITOR, 0, hashMap);
            }
        }

        @Override
        public void onPublishQualityUpdate(String streamID, ZegoAVKitCommon.StreamQuality streamQuality) {
            // With a null quality object, the previous cached values are reported again.
            if (streamQuality != null) {
                lastPublishQuality = streamQuality.quality;
                lastPublishFPS = streamQuality.videoFPS;
                lastPublishBitrate = streamQuality.videoBitrate;
            }
            // Seconds since publish success; the cast applies to the millisecond difference before
            // the division, so 125400 ms gives 125.
            int totalDuration = (int)(System.currentTimeMillis() - startPublishTime) / 1000;
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onPublishQulityUpdate,streamID:" + streamID + ",quality:" + lastPublishQuality +
                    ",videoFPS:" + lastPublishFPS + ",videoBitrate:" + lastPublishBitrate);
            }
            if (eventCallBack != null) {
                eventCallBack.onRtcStats(new QHVCInteractiveEventHandler.RtcStats(totalDuration, -1, -1, (int)lastPublishBitrate, -1, -1,
                    -1, -1, -1, -1,-1.0,-1.0, (int)lastPublishFPS, lastPublishQuality));
            }
            // Limits heartbeats to one every 60 s or more, measured from the last one sent.
            long time = System.currentTimeMillis() - mLastHeartBeatTime;
            if (time > 60 * 1000) {
                mLastHeartBeatTime = System.currentTimeMillis();
                HashMap<String, Object> hashMapDot = new HashMap<String, Object>();
                hashMapDot.put("channel", mChannelName);
                hashMapDot.put("totalDuration", totalDuration);
                hashMapDot.put("txBytes", -1);
                hashMapDot.put("rxBytes", -1);
                hashMapDot.put("txKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("rxKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("txAudioKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("rxAudioKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("txVideoKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("rxVideoKBitRate", -1); // Kilo-bit per second
                hashMapDot.put("cpuTotalUsage", -1); // (%)
                hashMapDot.put("cpuAppUsage", -1); // (%)
                hashMapDot.put("sentBitrate", lastPublishBitrate);
                hashMapDot.put("sentFrameRate", lastPublishFPS);
                hashMapDot.put("txQuality", lastPublishQuality);
                hashMapDot.put("rxQuality", -1);
                hashMapDot.put("streamId", streamID);
                notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_HEARTBEAT, 0, hashMapDot);
            }

            // feed back
            long fbTime = System.currentTimeMillis() - lastFeedBackTime;
            // The interval is in seconds and fbTime in milliseconds. Example: an interval of 10
            // sends a report once more than 10000 ms have passed since the last one.
            if (fbTime > mFeedBackStatusInterval * 1000) {
                lastFeedBackTime = System.currentTimeMillis();
                HashMap<String, Object> hashFeedbackDot = new HashMap<String, Object>();
                // rtc_ctx uses mode 3 with the mix address and canvas size when a mix address is
                // set, and mode 1 otherwise. A JSON exception is caught, and whatever was added
                // before it is still sent.
                JSONObject json = new JSONObject();
                try {
                    json.put("dst", QHLiveCloudConfig.getInstance().getPushAddress());
                    String mixStreamAddr = null;
                    int mixStreamVideoWidth = 0;
                    int mixStreamVideoHeight = 0;
                    if (mMixStreamConfig != null) {
                        mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                        mixStreamVideoWidth = mMixStreamConfig.getCanvasWidth();
                        mixStreamVideoHeight = mMixStreamConfig.getCanvasHeight();
                    }
                    if (!TextUtils.isEmpty(mixStreamAddr)) {
                        json.put("mode", 3);
                        json.put("mix_dst", mixStreamAddr);
                        json.put("out_width", mixStreamVideoWidth);
                        json.put("out_height", mixStreamVideoHeight);
                    } else {
                        json.put("mode", 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hashFeedbackDot.put("sendQuality", lastPublishQuality);
                hashFeedbackDot.put("sendBitrate", lastPublishBitrate);
                hashFeedbackDot.put("sendFps", lastPublishFPS);
                long tt = (System.currentTimeMillis() - startFeedBackTime);
                hashFeedbackDot.put("totalTime", tt);
                hashFeedbackDot.put("timeDuration", fbTime);

                String rtc_ctx = json.toString();
                hashFeedbackDot.put("rtc_ctx", rtc_ctx);
                // Sent only between the start and stop reports, and never after destroy() has
                // cleared mFeedBack.
                if (mFeedBack != null && !mFeedBackOver.get()) {
                    mFeedBack.notifyFeedback(hashFeedbackDot, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0);
                }
            }
        }

        @Override
        public AuxData onAuxCallback(int length) {
            return null;
        }
    };
    /**
     * Passes each captured audio block to the app's callback; setAudioFrameCallback switches
     * Zego's recording on or off to match.
     */
    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {
        @Override
        public void onAudioRecordCallback(byte[] audioData, int sampleRate, int numOfChannels, int bitDepth) {
            if (mAudioFrameCallback != null) {
                mAudioFrameCallback.onAudioFrame(audioData, sampleRate, numOfChannels, bitDepth);
            }
        }
    };

    private IZegoAudioPrepCallback2 zegoAudioPrepCallback2 = new IZegoAudioPrepCallback2() {
        // Gives the app a copy of each local audio frame and sends on a new frame whose bytes the
        // app may replace.
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame zegoAudioFrame) {
            byte[] preResult = null;
            if (mAudioFrameCallback != null) {
                // get(b) reads limit() bytes from the buffer's current position and advances that
                // position; the duplicate below has its own position, which clear() or rewind()
                // resets.
                byte[] b = new byte[zegoAudioFrame.buffer.limit()];
                zegoAudioFrame.buffer.get(b);
                // The bit depth is derived from the sample width: 2 bytes per sample gives 16.
                preResult = mAudioFrameCallback.onLocalAudioFrame(b, zegoAudioFrame.sampleRate, zegoAudioFrame.channels, zegoAudioFrame.bytesPerSample * 8);
            }

            // The metadata is copied field by field. duplicate() shares the same bytes as Zego's
            // buffer, so replacing the audio writes into that memory.
            ZegoAudioFrame outFrame = new ZegoAudioFrame();
            outFrame.frameType = zegoAudioFrame.frameType;
            outFrame.samples = zegoAudioFrame.samples;
            outFrame.bytesPerSample = zegoAudioFrame.bytesPerSample;
            outFrame.channels = zegoAudioFrame.channels;
            outFrame.sampleRate = zegoAudioFrame.sampleRate;
            outFrame.timeStamp = zegoAudioFrame.timeStamp;
            outFrame.configLen = zegoAudioFrame.configLen;
            outFrame.bufLen = zegoAudioFrame.bufLen;
            outFrame.buffer = zegoAudioFrame.buffer.duplicate();

            // A non-empty result replaces the audio. clear() resets the position to 0, put()
            // writes the new bytes from the start, and flip() sets the limit to their end: if 1024
            // bytes were replaced by 512, the limit becomes 512. preResult must fit in the
            // buffer's capacity, or put() throws BufferOverflowException. A null or empty result,
            // or no app callback, keeps the original bytes, and rewind() leaves the whole frame
            // readable.
            if (preResult != null && preResult.length > 0) {
                outFrame.buffer.clear();
                outFrame.buffer.put(preResult);
                outFrame.buffer.flip();
            } else {
                outFrame.buffer.rewind();
            }
            return outFrame;
        }
    };

    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {
        // Every live event is reported as a rejoin join-channel stat with the event code; Zego's
        // extra map is not used.
        @Override
        public void onLiveEvent(int event, HashMap<String, String> hashMap) {
            //rejoin
            HashMap<String, Object> hashMapDot = new HashMap<String, Object>();
            hashMapDot.put("channel", mChannelName);
            hashMapDot.put("uid", userID);
            hashMapDot.put("elapsed", -1);
            hashMapDot.put("rejoin", true);
            hashMapDot.put("event", event);
            notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_ON_JOIN_CHANNEL, 0, hashMapDot);
        }
    };

    /**
     * this() runs first to set up the stats, feedback and cloud-control values. The Zego SDK is
     * then initialised through the manager singleton, and the kit and video source come from
     * there. The recorder exists only in external-render mode. After this() both reporters are
     * set, so the version checks below pass.
     */
    public QHLiveCloudUseZego(Context context, String appID, String appKey, boolean useVideoCapture,  boolean useExternalRender, QHVCInteractiveEventHandler handler) {
        this();
        eventCallBack = handler;
        QHLiveCloudZegoMananger.getInstance().initSDK(context, appID, appKey, useVideoCapture, useExternalRender);
        mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();

        mUseVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        if (mUseExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(context);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }
        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(mZegoAVKit.version());
        }
        if (notifyHostinStat != null) {
            notifyHostinStat.setNativeVersion(mZegoAVKit.version());
        }
    }

    public QHLiveCloudUseZego() {
        // Stats and feedback are keyed by the configured sid, and the feedback also carries the
        // cid.
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCQOSStats(liveCloudConfig.getSid());
        mFeedBack = new QHLCInteractFeedback(liveCloudConfig.getSid(), "zego");
        mFeedBack.setCid(liveCloudConfig.getCid());

        frontCamera = true;
        mLastHeartBeatTime = System.currentTimeMillis() - (60 * 1000);

        // If the cloud-control JSON cannot be parsed (null), the defaults stay: combined stream on
        // and an interval of 0, which the check below turns into 10.
        SDKInteractCloudControl controlPublisher = SDKInteractCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (controlPublisher != null) {
            mFeedBackStatusInterval = controlPublisher.getStreamStatusInterval();
            int combinedTask = controlPublisher.getCombinedTask();
            if (combinedTask == 1) {
                mUseLiveCloudCombineStream = true;
            } else {
                mUseLiveCloudCombineStream = false;
            }
        }
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10; //默认值
        }
    }

    /**
     * Returns null after destroy().
     */
    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * Runs from onLoginChannel. The stream ID is the configured SN. With
     * mUseLiveCloudCombineStream off and a mix address set, Zego publishes a mixed stream at the
     * canvas size; otherwise it publishes a plain stream. Torch, mic, camera side and hardware
     * decoding are then set.
     */
    private void startPublish() {
        if (mZegoAVKit == null) {
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            if (Logger.LOG_ENABLE) {
                InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, startPublish warning!! mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
            }
        }
        if (mZegoAVKit != null) {
            mZegoAVKit.enableRateControl(true);
            String publishStreamID = QHLiveCloudConfig.getInstance().getSN();
            String mixStreamAddr = null;
            int mixStreamVideoWidth = 0;
            int mixStreamVideoHeight = 0;
            if (mMixStreamConfig != null) {
                mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                mixStreamVideoWidth = mMixStreamConfig.getCanvasWidth();
                mixStreamVideoHeight = mMixStreamConfig.getCanvasHeight();
            }
            if (mUseLiveCloudCombineStream) {
                mZegoAVKit.startPublish(mChannelName, publishStreamID);
            } else {
                if (!TextUtils.isEmpty(mixStreamAddr)) {
                    mZegoAVKit.setMixStreamOutputAudioConfig(1);
                    mZegoAVKit.startPublishMixStream(mChannelName, publishStreamID, mixStreamAddr, mixStreamVideoWidth, mixStreamVideoHeight, 2);
                } else {
                    mZegoAVKit.startPublish(mChannelName, publishStreamID);
                }
            }
            mZegoAVKit.enableTorch(false);
            mZegoAVKit.enableMic(true);
            mZegoAVKit.setFrontCam(frontCamera);
            ZegoAVKit.requireHardwareDecoder(true); //  默认硬解
        } else {
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, startPublish failed!, ZegoAVKit is null!");
        }
    }

    /**
     * Example: uid "42" gives "zego42"; a null uid gives "zeganull" by string concatenation.
     */
    private String createUserName(String uid) {
        return "zego" + uid;
    }

    @Override
    public int setMixStreamInfo(QHVCInteractiveMixStreamConfig config, QHVCInteractiveConstant.StreamLifeCycle lifeCycle) {
        mMixStreamConfig = config;
        return 0;
    }

    @Override
    public int joinChannel(String channelName, String optionalInfo, String optionalUid, int streamMode) {
        mChannelName = channelName;
        userID = optionalUid;
        String userName = createUserName(userID);
        if (zegoUser == null) {
            zegoUser = new ZegoUser(userID, userName);
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }

        startLoginTime = System.currentTimeMillis();
        if (mZegoAVKit == null) {
            return -601;
        }
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);
        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);
        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);
        mZegoAVKit.setZegoAudioPrepCallback2(zegoAudioPrepCallback2);
        boolean loginResult = mZegoAVKit.loginChannel(zegoUser, channelName);
        // An empty or null channel name leaves the previous role in place.
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.equals(QHLiveCloudConfig.getInstance().getSN())) {
                mActualRoleMode = "anchor";
            } else {
                mActualRoleMode = "guest";
            }
        }

        if (Logger.LOG_ENABLE) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + userID + ", channelName: " + channelName + "，" +
                " loginResult: " + loginResult);
        }
        return loginResult ? 0 : -1;
    }

    @Override
    public int joinChannel(String channelName, String optionalUid, int streamMode) {
        return joinChannel(channelName, null, optionalUid, streamMode);
    }

    @Override
    public int leaveChannel() {
        mJoinChannelSuc.set(false);
        if (mZegoAVKit == null) {
            return -601;
        }
        mZegoAVKit.updateMixStreamConfig(null);

        boolean publishStopped = mZegoAVKit.stopPublish();
        boolean loggedOut = mZegoAVKit.logoutChannel();

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("channel", mChannelName);
        notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_LEAVE_CHANNEL, (loggedOut ? 0 : -1), hashMap);

        if (Logger.LOG_ENABLE) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do leaveChannel()...");
        }
        return ((publishStopped & loggedOut) ? 0 : -1);
    }

    @Override
    public int enableAudio() {
        return 0;
    }

    @Override
    public int disableAudio() {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        return 0;
    }

    @Override
    public int enableBeautyCapture(boolean enabledBeauty) {
        return 0;
    }

    @Override
    public int startPreview() {

        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.preview();
            }
            return 0;
        }

        if (mZegoAVKit == null) {
            return -601;
        }
        boolean result = mZegoAVKit.startPreview();
        return (result ? 0 : -1);
    }

    @Override
    public int stopPreview() {

        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
            }
            return 0;
        }

        if (mZegoAVKit == null) {
            return -601;
        }
        boolean result = mZegoAVKit.stopPreview();
        mZegoAVKit.setLocalView(null);
        return (result ? 0 : -1);
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {
        return;
    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int setupLocalVideo(View view, int renderMode, String uid) {
        if(mUseVideoCapture) {
            return -1;
        }

        if (mUseExternalRender) {
            // external render draws the local preview through the recorder's GL view
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.initGLSurfaceView(view);
            }
            return -1;
        }

        if (mZegoAVKit == null) {
            return -601;
        }
        if (Logger.LOG_ENABLE) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: " + uid);
        }
        userID = uid;
        if (zegoUser == null) {
            zegoUser = new ZegoUser(userID, createUserName(userID));
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }
        mZegoAVKit.setLocalView(view);
        ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(renderMode);
        boolean success = mZegoAVKit.setLocalViewMode(viewMode);
        if (success) {
            return 0;
        } else {
            Logger.w("LiveCloudHostIn", "LiveCloudHostIn,setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
            return -1;
        }
    }

    @Override
    public int setRemoteVideoExternalRender(final String uid, final String streamId, final QHVCInteractiveRemoteVideoRenderCallback externalRenderCallback) {
        if (!mUseExternalRender) {
            return -101;  //SDK未配置需要外部绘制
        }
        if (externalRenderCallback == null) {
            return -102;
        }
        if (mZegoAVKit == null) {
            return -601;
        }
        ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
        // queueInputBuffer reports the uid given to this call and ignores Zego's channelIndex.
        mZegoAVKit.setZegoExternalRenderCallback(new ZegoExternalRenderCallback() {
            @Override
            public int dequeueInputBuffer(int width, int height, int stride) {
                return externalRenderCallback.dequeueInputBuffer(width, height, stride);
            }

            @Override
            public ByteBuffer getInputBuffer(int bufferIndex) {
                return externalRenderCallback.getInputBuffer(bufferIndex);
            }

            @Override
            public void queueInputBuffer(int bufferIndex, int channelIndex, int width, int height, int stride) {
                externalRenderCallback.queueInputBuffer(bufferIndex, uid, width, height, stride);
            }
        });
        // Reserves the slot for this uid so that caluViewIndex returns it again and does not hand
        // it to another uid.
        if (!viewIndexMap.containsKey(uid)) {
            viewIndexMap.put(uid, index);
        }

        boolean result = mZegoAVKit.startPlayStream(streamId, index);
        userStreamIdMap.put(streamId, uid);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("channel", mChannelName);
        hashMap.put("uid", uid);
        hashMap.put("renderMode", "ExternalRender");
        hashMap.put("streamId", streamId);
        notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_SETUP_REMOTE_VIDEO, (result ? 0 : -1), hashMap);
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback localVideoRenderCallback) {
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.setLocalVideoCallback(localVideoRenderCallback);
        }
        return 0;
    }

    @Override
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
        if (mZegoAVKit == null) {
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo failed, ZegoAVKit is null!  uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(renderMode);

        mZegoAVKit.setRemoteViewMode(index, viewMode);
        boolean result = mZegoAVKit.setRemoteView(index, view);
        if (Logger.LOG_ENABLE) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamId + ", result : " + result);
        }

        if (!viewIndexMap.containsKey(uid)) {
            viewIndexMap.put(uid, index);
        }

        // Recorded before playback starts, so Zego callbacks for this stream can resolve the uid.
        userStreamIdMap.put(streamId, uid);

        boolean playResult = mZegoAVKit.startPlayStream(streamId, index);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("channel", mChannelName);
        hashMap.put("uid", uid);
        hashMap.put("renderMode", renderMode);
        hashMap.put("streamId", streamId);
        notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_SETUP_REMOTE_VIDEO, ((result && playResult) ? 0 : -1), hashMap);
        return ((result && playResult) ? 0 : -1);
    }

    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        if (mZegoAVKit == null) {
            InteractLogger.e("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        boolean result = true;
        try {
            if (userStreamIdMap.containsKey(streamId)) {
                result = mZegoAVKit.stopPlayStream(streamId);
            }
            if (viewIndexMap.containsKey(uid)) {
                ZegoAVKitCommon.ZegoRemoteViewIndex index = viewIndexMap.get(uid);
                mZegoAVKit.setRemoteView(index, null);
                viewIndexMap.remove(uid);
            }
            if (Logger.LOG_ENABLE) {
                InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo, uid: " + uid +
                    ", streamId: " + streamId + ",result: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("channel", mChannelName);
        hashMap.put("uid", uid);
        hashMap.put("streamId", streamId);
        notifyHostinStat.notifyStat(QHLCQOSStats.ST_VD_USER_OFFLINE, (result ? 0 : -1), hashMap);
        return (result ? 0 : -1);
    }

    @Override
    public int setLocalRenderMode(int mode) {
        if (mZegoAVKit == null) {
            return -601;
        }
        ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(mode);
        boolean success = mZegoAVKit.setLocalViewMode(viewMode);
        if (success) {
            return 0;
        } else {
            return -1;
        }

    }

    @Override
    public int setRemoteRenderMode(String uid, int mode) {
        if (mZegoAVKit == null) {
            return -601;
        }
        ZegoAVKitCommon.ZegoRemoteViewIndex index = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode viewMode = getRenderMode(mode);
        boolean success = mZegoAVKit.setRemoteViewMode(index, viewMode);
        if (!viewIndexMap.containsKey(uid)) {
            viewIndexMap.put(uid, index);
        }

        return (success ? 0 : -1);
    }

    @Override
    public int switchCamera() {

        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.switchCamera();
            }
            return 0;
        }

        if (mZegoAVKit == null) {
            return -601;
        }
        frontCamera = !frontCamera;
        boolean result = mZegoAVKit.setFrontCam(frontCamera);
        return (result ? 0 : -1);
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);   //default set Hight config
        // each profile id maps to a fixed resolution, frame rate and bitrate
        switch (profile) {
            case GPVideoProfile.VIDEO_PROFILE_240P_3:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_240P_4:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_360P:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_360P_6:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_360P_3:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_360P_4:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_360P_9:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_480P_3:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_480P_6:
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_480P_8:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_480P_9:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_720P:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130 * 1000);
                break;
            case GPVideoProfile.VIDEO_PROFILE_720P_3:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710 * 1000);
                break;

            default:
                // Unknown profiles get 640x360 (360x640 when swapped) at 15 fps and 400 kbps, the
                // same as the 360P case.
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
        }

        if (mZegoAVKit == null) {
            return -601;
        }

        // The orientation follows the swap flag for every profile, including the square ones.
        if (swapWidthAndHeight) {
            mZegoAVKit.setAppOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mZegoAVKit.setAppOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return (result ? 0 : -1);
    }

    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        if (mZegoAVKit == null) {
            return -601;
        }
        int result = mZegoAVKit.enableCamera(!mute) ? 0 : -1;
        return result;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {
        return;
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {
        return;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        if (mZegoAVKit == null) {
            return -601;
        }
        enableSpeakerphone = enabled;
        if (enableSpeakerphone) {     // reset the speaker before switching it on
            mZegoAVKit.setBuiltInSpeakerOn(false);
        }
        boolean result = mZegoAVKit.setBuiltInSpeakerOn(enabled);
        return (result ? 0 : -1);
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return enableSpeakerphone;
    }

    @Override
    public int setSpeakerphoneVolume(int volume) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        if (mZegoAVKit == null) {
            return -601;
        }
        int result = mZegoAVKit.enableMic(!mute) ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            Logger.i("LiveCloudHostIn", "LiveCloudHostIn, muteLocalAudioStream: " + mute + ", result : " + result);
        }
        return result;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        return 0;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        mCurrRoleMode = role;
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean enabled) {
        return;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int fps, int bitRate) {
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] regions) {
        this.mMixStreamRegions = regions;
        if (!mJoinChannelSuc.get()) { //还未loginSuccess
            return -1;
        }
        if (regions != null) {
            MixStreamInfo[] jgMixStreamInfo = new MixStreamInfo[regions.length];
            for (int i = 0; i < jgMixStreamInfo.length; i++) {
                QHVCInteractiveMixStreamRegion qhMixStreamRegion = regions[i];
                if (qhMixStreamRegion != null) {
                    MixStreamInfo info = new MixStreamInfo();
                    info.left = qhMixStreamRegion.getX();
                    info.top = qhMixStreamRegion.getY();
                    info.right = qhMixStreamRegion.getX() + qhMixStreamRegion.getWidth();
                    info.bottom = qhMixStreamRegion.getY() + qhMixStreamRegion.getHeight();
                    jgMixStreamInfo[i] = info;
                }
            }
            if (!mUseLiveCloudCombineStream) {  // zego mixes the streams itself
                if (mZegoAVKit == null) {
                    return -601;
                }
                this.mZegoAVKit.updateMixStreamConfig(jgMixStreamInfo);
            }
        }

        return 0;
    }

    @Override
    public int clearVideoCompositingLayout() {

        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback) {
        if (callback != null) {
            if (mZegoAVKit != null) {
                mZegoAVKit.enableAudioRecord(true);
            }
        } else {
            if (mZegoAVKit != null) {
                mZegoAVKit.enableAudioRecord(false);  //不需要获得数据，关闭此开关
            }
        }
        mAudioFrameCallback = callback;
        return 0;
    }

    @Override
    public int useHardwareEncoder(boolean isHardwareEncoder) {
        boolean result = true;
        if (this.mZegoAVKit != null) {
            boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
            if (!supportHwEncode) {
                isHardwareEncoder = false;
            }
            result = ZegoAVKit.requireHardwareEncoder(isHardwareEncoder);
        }
        return result ? 0 : -1;
    }

    @Override
    public void destroy() {
        if (liveCloudConfig != null) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }

        InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUseZego.destroy()..");
        mZegoAvConfig = null;

        mVideoSource=null;
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.destroy();
            mSDKVideoRecorder=null;
        }
        if (userStreamIdMap != null) {
            userStreamIdMap.clear();
        }
        mMixStreamConfig=null;
        mMixStreamRegions=null;
        mFeedBack=null;
    }

    @Override
    public void releaseEngine() {
        if (Logger.LOG_ENABLE) {
            InteractLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUseZego.releaseEngine()..");
        }
        QHLiveCloudZegoMananger.getInstance().uninit();
        if (mZegoAVKit != null) {
            mZegoAVKit.setZegoLiveCallback(null);
            mZegoAVKit = null;
        }
    }

    /**
     * Returns First when no slot is reserved, the uid's own slot when it has one, and otherwise
     * the first slot in allViewIndex not yet taken. Example: {a: First, b: Second} gives a new uid
     * Third. When all twenty slots are taken, it returns Ninth. This method reserves nothing;
     * callers add the entry to viewIndexMap.
     */
    private ZegoAVKitCommon.ZegoRemoteViewIndex caluViewIndex(String uid) {
        ZegoAVKitCommon.ZegoRemoteViewIndex index;
        if (viewIndexMap.size() <= 0) {
            index = ZegoAVKitCommon.ZegoRemoteViewIndex.First;
        } else {
            if (viewIndexMap.containsKey(uid)) {
                index = viewIndexMap.get(uid);
            } else {
                index = ZegoAVKitCommon.ZegoRemoteViewIndex.Ninth;
                for (ZegoAVKitCommon.ZegoRemoteViewIndex in : allViewIndex) {
                    if (!viewIndexMap.containsValue(in)) {
                        index = in;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Mode 1 gives aspect fill and modes 2 and 3 give aspect fit; any other value, such as 0,
     * gives aspect fill and logs a warning.
     */
    private ZegoAVKitCommon.ZegoVideoViewMode getRenderMode(int mode) {
        ZegoAVKitCommon.ZegoVideoViewMode viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
        switch (mode) {
            case 1:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                break;
            case 2:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
                break;
            case 3:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
                break;
            default:
                viewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                Logger.w("LiveCloudHostIn", "LiveCloudHostIninput renderMode error! use default!");
                break;
        }
        return viewMode;
    }

    /**
     * Maps Zego stop codes 2-10, 105 and 106 to this API's codes (for example 5 gives -203 and 7
     * gives 112); any other code, including 1, is returned unchanged.
     */
    private int getErrorCode(int retCode) {
        int errCode = retCode;
        switch (retCode) {
            case 2:
                errCode = -200;
                break;
            case 3:
                errCode = -201;
                break;
            case 4:
                errCode = -202;
                break;
            case 5:
                errCode = -203;
                break;
            case 6:
                errCode = -204;
                break;
            case 7:
                errCode = 112;
                break;
            case 8:
                errCode = -206;
                break;
            case 9:
                errCode = -207;
                break;
            case 10:
                errCode = -205;
                break;
            case 105:
                errCode = -209;
                break;
            case 106:
                errCode = -210;
                break;
            default:
                break;
        }
        return errCode;
    }
}
