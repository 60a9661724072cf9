/*
 * Wraps a single host-in interactive engine behind a process-wide singleton. It turns a room, user
 * and session into a running engine through two chained server requests, then forwards media calls
 * to that engine. Callers first give channel and sign data through setPublicServiceInfo.
 * loadEngine then validates the ids, starts stats, asks the server which RTC vendor to use,
 * requests RTC credentials through publishRtc, and posts engine creation back to the calling
 * thread's Looper before reporting onLoadEngineSuccess. Each failure in that chain reaches the
 * handler as onError(3603, code), and once the engine exists the public wrappers delegate to it,
 * returning -700 while it is null.
 */
package com.qihoo.livecloud.interact.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.interact.interactsdk.QHLCQOSStats;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudInteractEngine;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.interact.utils.SDKInteractCloudControl;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.DateUtil;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;
import java.util.Map;

/**
 * getInstance keeps one instance per process, so all state below is shared by every caller, and a
 * second valid loadEngine overwrites the room, user and session of the first.
 */
public class QHVCInteractiveKit {

    private static String TAG = "QHVCInteractKit";

    /**
     * Taken from Stats once in the constructor; used for network-type lookups and for engine
     * creation.
     */
    private Context mContext;

    // 存储用户配置的参数
    private String mBusinessId;
    private String mChannelId;
    /**
     * deviceId and appVersion are copied from the QHVCSdk config in setPublicServiceInfo, not
     * passed by the caller.
     */
    private String deviceId;
    private String appVersion;
    /**
     * userId, roomId and sessionId are set only by a loadEngine call that passes validation, and
     * cleared by destroy.
     */
    private String userId;
    private String mAppKey;
    private String userSign;
    private String roomId;
    /**
     * Vendors this build can run; loadEngine accepts the server's vendor only if it appears,
     * ignoring case, as a substring of this string.
     */
    private String localVendors = "agora";
    /**
     * Vendor chosen by the room query, falling back to agora when the server names none; it is
     * sent on to streamPubrtc.
     */
    private String serverVendor;
    private String sessionId;

    /**
     * Returned by getVersion and reported as sdk_ver in the session stats.
     */
    private static final String VERSION = "2.0.3.18051401";

    /**
     * Bound to the Looper of the thread that called loadEngine, so the engine is built on that
     * thread rather than on the network callback's thread.
     */
    private Handler interactHandler;
    /**
     * Null until the posted creation task runs, and null again after destroy; checkInteractEngine
     * guards every delegating call on it.
     */
    private QHLiveCloudInteractEngine interactEngine;



    /**
     * These three flags say whether setCloudControlRole may still apply server-controlled values;
     * each is cleared when its matching setter is called directly, and destroy does not reset
     * them.
     */
    private boolean useCloudControl_video_profile    = true;
    private boolean useCloudControl_low_stream_video_profile    = true;
    private boolean useCloudControl_enable_dual_stream_mode    = true;

    /**
     * Read only at the moment the engine is created, so openCollectingData or closeCollectingData
     * must happen before loading completes to have effect.
     */
    private boolean mUserVideoCapture    = false;

    /**
     * Created for each loadEngine with the session id and set to null by destroy; the mute and
     * remote-video wrappers write their records to it after the engine call.
     */
    private QHLCQOSStats mQosStats;
    /**
     * Taken from the streamPubrtc reply and cleared by destroy.
     */
    private String qosAppName;

    /**
     * Built lazily by getConfig and reused; destroy drops it so the next getConfig creates a fresh
     * one.
     */
    private LiveCloudConfig mLiveCloudConfig;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile QHVCInteractiveKit mInstance = null;

    private QHVCInteractiveKit() {
        InteractLogger.i(TAG, "QHVCInteractKit-----QHVCInteractKit()-----");
        // The context is whatever Stats holds at first construction, and it is kept for the life
        // of the singleton.
        mContext = Stats.getContext();
    }

    public static QHVCInteractiveKit getInstance() {
        InteractLogger.i(TAG, "QHVCInteractKit-----getInstance()-----");
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (QHVCInteractiveKit.class) {
                if (mInstance == null) {
                    mInstance = new QHVCInteractiveKit();
                }
            }
        }
        return mInstance;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * 设置QHVCInteractKit运行环境
     *
     * @param debugEnv 是否为debug环境
     */
    public static void setDebugEnv(boolean debugEnv) {
        // Static and independent of any instance, so it can be called before getInstance; the flag
        // goes straight to ServerApi.
        ServerApi.setDebug(debugEnv);
    }

    /**
     * 用户注册服务。
     *
     * @param channelId  频道id
     * @param appKey     分配的appKey
     * @param userSign   分配的key
     */
    public void setPublicServiceInfo(String channelId, String appKey,
                                     String userSign) {
        // An empty or null channel id throws a RuntimeException rather than returning a code; the
        // app key and sign are stored without any check.
        if(TextUtils.isEmpty(channelId)) {
            throw new RuntimeException("NEED TO use your channelId, get your own ChannelID at https://portal.example/");
        }
        // Business id, machine id and app version come from the shared QHVCSdk config rather than
        // from parameters, so that config must be filled before this call.
        QHVCSdkConfig qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        this.mBusinessId = qhvcSdkConfig.getBusinessId();
        this.mChannelId = channelId;
        this.mAppKey = appKey;
        this.deviceId = qhvcSdkConfig.getMachineId();
        this.appVersion = qhvcSdkConfig.getAppVersion();
        this.userSign = userSign;
        InteractLogger.i(TAG, "QHVCInteractKit-----setPublicServiceInfo()-----mBusinessId:" + mBusinessId
                + "----channelId:" + channelId + "----deviceId:" + deviceId + "----appVersion:"
                + appVersion);
    }

    /**
     * @param roomId    房间号
     * @param userId    用户名称,同一房间内保证唯一
     * @param interactCallBack 引擎初始化和异常回调
     * @return 是否加载成功
     */
    public int
    loadEngine(final String roomId, final String userId, String sessionId,
                  Map<String ,String> optionInfo, final QHVCInteractiveEventHandler interactCallBack) {
        // Returns 0 once the request chain has started, not when the engine is ready; readiness
        // arrives later as onLoadEngineSuccess or onError on the handler. Validation failures
        // return -1 and, when a handler exists, also raise onError(3603, -701, -702 or -703).
        InteractLogger.i(TAG, "QHVCInteractKit-----loadEngine()-----, roomId:" + roomId + ", userId: " + userId
                + ",sessionId:" + sessionId);
        // With no handler there is nowhere to report, so this case returns -1 without any
        // callback.
        if (interactCallBack == null) {
            InteractLogger.e(TAG, "loadEngine failed, QHLiveCloudEngineEventHandler is null.");
            return -1;
        }
        if (TextUtils.isEmpty(roomId)) {
            onLoadEngineError(interactCallBack, -701, "Error! roomId is null...");
            return -1;
        }
        if (TextUtils.isEmpty(userId)) {
            onLoadEngineError(interactCallBack, -702, "Error! userId is null...");
            return -1;
        }
        if (TextUtils.isEmpty(sessionId)) {
            onLoadEngineError(interactCallBack, -703, "Error! sessionId is null...");
            return -1;
        }
        // Session fields are stored only after all four checks pass, so a rejected call leaves the
        // previous session's values in place.
        this.userId = userId;
        this.roomId = roomId;
        this.sessionId = sessionId;
        // A new stats object per load; the server callbacks and the later wrappers all write to
        // this one.
        mQosStats = new QHLCQOSStats(sessionId);
        mQosStats.setRoomId(roomId);
        Map<String  ,String> dotConfig = new HashMap<>();
        dotConfig.put("module", "interactive");
        dotConfig.put("sdk_ver", getVersion());

        // Example: business b1, channel c1, room r1 and user u1 give b1_c1_r1_u1_ followed by the
        // current date as eight digits, so the same user in the same room gets the same id for the
        // whole day.
        String streamId = mBusinessId + "_" + mChannelId + "_" + roomId
                + "_" + userId + "_" + DateUtil.getCurrentDate("yyyyMMdd");
        QHLiveCloudConfig.getInstance().setStreamId(streamId);
        // Session stats start before any server call, tagged with the current network type name
        // and the stream id built above.
        Stats.sessionStart(sessionId, userId, mChannelId, NetUtil.getNetworkTypeName(mContext),
                streamId, dotConfig);
        // Looper.myLooper() is read on the calling thread; the creation task posted later in
        // createHostinEngine runs on that Looper.
        interactHandler = new Handler(Looper.myLooper());
        // Optional overrides: only non-empty push_addr and pull_addr entries are applied, other
        // keys are ignored, and a null map skips both.
        if (optionInfo != null){
            String pushAddress = optionInfo.get("push_addr");
            if (!TextUtils.isEmpty(pushAddress)) {
                QHLiveCloudConfig.getInstance().setPushAddress(pushAddress);
            }

            String pullAddress = optionInfo.get("pull_addr");
            if (!TextUtils.isEmpty(pullAddress)){
                QHLiveCloudConfig.getInstance().setPullAddress(pullAddress);
            }
        }
        // Start time for the elapsed value that dotGetRoomRtc records on both success and failure.
        final long roomGetInfoStartTime = System.currentTimeMillis();
            ServerApi.roomGetRtc(this.roomId, this.userId,
                    new ServerApi.ResultCallback<ServerApi.RoomRtcData>() {
                        @Override
                    public void onSuccess(ServerApi.RoomRtcData data) {
                        String vendor = null;
                        if (data != null) {
                            // The server timestamp is in seconds and the stored offset is server
                            // minus local. Example: server 1000, local 990000 ms (990 s) gives
                            // +10. A zero or negative timestamp leaves the previous offset
                            // unchanged.
                            long timeStamp = data.getTimestamp();
                            if (timeStamp > 0) {
                                long time = timeStamp - System.currentTimeMillis() / 1000;
                                QHLiveCloudConfig.getInstance().setServerTimeAdjust(time);
                            }
                            vendor = data.getVendor();
                            String duration = data.getHeartbeat_duration();
                            if (!TextUtils.isEmpty(duration)){
                                // A non-numeric value leaves 0 after the caught exception, and
                                // only positive values are applied, so "30" sets 30 while "abc" or
                                // "0" keep the current setting.
                                int heartbeat_duration = 0;

                                try{
                                    heartbeat_duration = Integer.parseInt(duration);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                if (heartbeat_duration > 0){
                                    QHLiveCloudConfig.getInstance().setHeartbeat_duration(heartbeat_duration);
                                }
                            }
                        }

                        if (TextUtils.isEmpty(vendor)) {
                            // 服务器指定使用的rtc为空的情况下，默认采用agora的rtc
                            serverVendor = "agora";
                        } else {
                            serverVendor = vendor;
                        }
                        // mQosStats is null here if destroy ran while the request was in flight,
                        // so the vendor is then not recorded.
                        if (mQosStats != null){
                            mQosStats.setVendor(serverVendor);
                        }
                        // Recorded with code 0 before the vendor check, so a vendor mismatch still
                        // counts as a successful room query.
                        dotGetRoomRtc(0, roomGetInfoStartTime);
                        // Example: with localVendors agora, a server vendor of Agora matches and
                        // moves on to the credential request; a vendor not contained in
                        // localVendors fails the load with code 4, delivered as onError(3603, 4).
                        if (!TextUtils.isEmpty(serverVendor) && localVendors.toLowerCase().contains(serverVendor.toLowerCase()) ) {
                            publishRtc(interactCallBack);
                        } else {
                            onLoadEngineError(interactCallBack, 4, null);
                        }

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // The server's error code is recorded in stats and also passed through as
                        // the second onError argument.
                        dotGetRoomRtc(errCode, roomGetInfoStartTime);
                        onLoadEngineError(interactCallBack, errCode, errMsg);
                        InteractLogger.i(TAG, "roomGetInfo()" + "---onFailed-----" + "errCode:" + errCode + "---errMsg:" + errMsg);
                    }
                });
        return 0;
    }

    /**
     * Second step of the load chain: requests RTC credentials for the chosen vendor and, on
     * success, copies them into the shared QHLiveCloudConfig before creating the engine.
     */
    private void publishRtc(final QHVCInteractiveEventHandler interactCallBack) {
        // streamPubrtc接口，获取RTC配置信息
        final long streamPubrtcStartTime = System.currentTimeMillis();
        ServerApi
                .streamPubrtc(roomId, userId, serverVendor, new ServerApi.ResultCallback<ServerApi.StreamPubRtcData>() {
                    @Override
                    public void onSuccess(ServerApi.StreamPubRtcData data) {
                        // Vendor, app id, token and AES key from the reply, plus the identity
                        // built by getConfig, are all written to QHLiveCloudConfig before
                        // createHostinEngine is called at the end of this method.
                        QHLiveCloudConfig.getInstance().setVendor(data.getVendor());
                        QHLiveCloudConfig.getInstance().setAppId(data.getAppId());
                        QHLiveCloudConfig.getInstance().setToken(data.getToken());
                        QHLiveCloudConfig.getInstance().setAesKey(data.getAesKey());
                        QHLiveCloudConfig.getInstance().setLiveCloudConfig(getConfig());
                        qosAppName = data.getQosAppName();
                        InteractLogger.i(TAG, "ServerApi.streamPubrtc(), vendor:" + data.getVendor()
                                + "----AppId:" + data.getAppId());
                        if (mQosStats != null){
                            mQosStats.setAppId(data.getAppId());
                        }
                        // The vendorPlat field records localVendors, not the vendor in the reply.
                        dotPublishRtc(0 , streamPubrtcStartTime, localVendors, data.getAppId());
                        createHostinEngine(interactCallBack);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // On failure the app id field is empty and the error goes to the handler
                        // as onError(3603, errCode).
                        dotPublishRtc(errCode, streamPubrtcStartTime, localVendors, "");
                        InteractLogger.i(TAG, "ServerApi.streamPubrtc()---onFailed-----"
                                + "errCode:" + errCode + "---errMsg:" + errMsg);
                        onLoadEngineError(interactCallBack, errCode, errMsg);
                    }
                });
    }

    /**
     * Posts creation to interactHandler so the engine is built on the loadEngine caller's thread;
     * the success callback fires there, right after creation.
     */
    private void createHostinEngine(final QHVCInteractiveEventHandler interactCallBack){
        interactHandler.post(new Runnable() {
            @Override
            public void run() {
                // mUserVideoCapture is read at this moment, so later openCollectingData or
                // closeCollectingData calls do not change this engine.
                interactEngine = QHLiveCloudEngine.getInstance()
                        .createHostInEngine(mContext, mUserVideoCapture, false, interactCallBack, mQosStats);
                if (interactCallBack != null) {
                    InteractLogger.i(TAG, "call onLoadEngineSuccess, roomId:" + roomId + " userId: "
                            + userId);
                    interactCallBack.onLoadEngineSuccess(roomId, userId);
                }
            }
        });
    }

    /**
     * Every load failure reaches the handler as onError with 3603 first and the specific code
     * second; errMsg is only logged.
     */
    private void onLoadEngineError(QHVCInteractiveEventHandler interactCallBack,
                                      int errCode, String errMsg) {
        InteractLogger.e(TAG, TAG + ", onLoadEngineError, errCode: " + errCode
                + ", errMsg: " + errMsg);
        if (interactCallBack != null) {
            interactCallBack.onError(3603, errCode);
        }
    }

    /**
     * Records the milliseconds elapsed since the room query started under ST_WB_GET_ROOM_RTC;
     * nothing is recorded once mQosStats is null.
     */
    private void dotGetRoomRtc(int errorCode, long startTime) {
        HashMap<String, Object> extraInfo = new HashMap<>();
        extraInfo.put("elapsed",  (System.currentTimeMillis() - startTime));
        if (mQosStats != null){
            mQosStats.notifyStat(QHLCQOSStats.ST_WB_GET_ROOM_RTC, errorCode, extraInfo);
        }
    }

    /**
     * Same timing pattern as dotGetRoomRtc, for the credential request, adding the URL-safe
     * encoded vendor and the app id, which is empty on failure.
     */
    private void dotPublishRtc(int  errorCode, long startTime, String vendor, String appId) {
        HashMap<String , Object> extraInfo = new HashMap<>();
        extraInfo.put("elapsed", (System.currentTimeMillis() - startTime));
        extraInfo.put("vendorPlat", UrlSafeEncode.encode(vendor));
        extraInfo.put("vendorAppId", appId);
        if (mQosStats != null){
            mQosStats.notifyStat(QHLCQOSStats.ST_WB_PUB_RTC, errorCode, extraInfo);
        }
    }

    /**
     * 加入房间
     *
     * @return 调用结果
     */
    public int joinChannel() {
        // Joins with the room and user stored by the last loadEngine call that passed validation.
        InteractLogger.i(TAG, "QHVCInteractKit-----joinChannel(), roomId: " + roomId
                + ", uerid:" + userId);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.joinChannel(roomId, userId, 1);
    }

    /**
     * 离开房间
     *
     * @return 调用结果
     */
    public int leaveChannel() {
        InteractLogger.i(TAG, "QHVCInteractKit-----leaveChannel()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        // Leaving is recorded in stats before the engine call, with code 0 whatever the engine
        // returns.
        if (mQosStats != null){
            mQosStats.dotVDLeaveChannel(0);
        }
        return interactEngine.leaveChannel();
    }

    /**
     * 设置频道模式
     *
     * @param profile 频道模式
     * @return 调用结果
     */
    public int setChannelProfile(int profile) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setChannelProfile()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setChannelProfile(profile);
    }

    /**
     * 开启视频功能
     *
     * @return 调用结果
     */
    public int enableVideo() {
        InteractLogger.i(TAG, "QHVCInteractKit-----enableVideo()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.enableVideo();
    }

    /**
     * 禁用视频功能
     *
     * @return 调用结果
     */
    public int disableVideo() {
        InteractLogger.i(TAG, "QHVCInteractKit-----disableVideo()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.disableVideo();
    }

    /**
     * 加载或者不加载本地视频。
     *
     * @param enabled 是否加载本地的视频
     * @return 调用结果
     */
    public int enableLocalVideo(boolean enabled) {

        InteractLogger.i(TAG, "QHVCInteractKit-----enableLocalVideo()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.enableLocalVideo(enabled);
    }

    /**
     * 设置本地预览。
     *
     * @return 调用结果
     */
    public int startPreview() {
        InteractLogger.i(TAG, "QHVCInteractKit-----startPreview()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.startPreview();
    }

    /**
     * 停止本地预览
     *
     * @return 调用结果
     */
    public int stopPreview() {
        InteractLogger.i(TAG, "QHVCInteractKit-----stopPreview()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.stopPreview();
    }

    /**
     * 开启语音功能
     *
     * @return 调用结果
     */
    public int enableAudio() {
        InteractLogger.i(TAG, "QHVCInteractKit-----enableAudio()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.enableAudio();
    }

    /**
     * 关闭语音功能
     *
     * @return 调用结果
     */
    public int disableAudio() {
        InteractLogger.i(TAG, "QHVCInteractKit-----disableAudio()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.disableAudio();

    }

    /**
     * 设置视频属性。
     *
     * @param preferFrameRateOverImageQuality 是否帧率优先
     * @return 调用结果
     */
    public int setVideoQualityParameters(boolean preferFrameRateOverImageQuality) {
        return 0;
    }

    public int setParameters(String options) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setParameters()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setParameters(options);
    }

    /**
     * 设置 Android 的角色。
     *
     * @param role 角色
     */
    public int setClientRole(int role) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setClientRole(), role : " + role);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setClientRole(role);
    }

    /**
     * 选择声音输出至听筒或者扬声器。
     *
     * @param enabled
     *            是否播放至扬声器。
     */
    public int setEnableSpeakerphone(boolean enabled) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setEnableSpeakerphone(), enabled: " + enabled);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setEnableSpeakerphone(enabled);
    }

    public boolean isSpeakerphoneEnabled() {
        InteractLogger.i(TAG, "QHVCInteractKit-----isSpeakerphoneEnabled()");
        // Without an engine this returns false rather than -700, the only boolean result among
        // these wrappers.
        if (!checkInteractEngine()) {
            return false;
        }
        return interactEngine.isSpeakerphoneEnabled();
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        InteractLogger.i(TAG, "QHVCInteractKit-----enableAudioVolumeIndication()-----"
                + " interval:" + interval + ", smooth:" + smooth);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.enableAudioVolumeIndication(interval, smooth);
    }

    /**
     * Mutes/Unmutes the local audio temporarily.
     *
     * @param muted
     * Whether the local audio is muted:
     * true: Local audio is muted.
     * false: Local audio is unmuted.
     */
    public int muteLocalAudioStream(boolean muted){
        InteractLogger.i(TAG, "QHVCInteractKit-----muteLocalAudioStream()-----"
                + " muted:" + muted);
        if (!checkInteractEngine()){
            return -700;
        }
        // The engine's return value doubles as the code of the QoS record; local audio and video
        // mutes share ST_VD_LOCAL_MUTE and are told apart by muteType.
        int ret = interactEngine.muteLocalAudioStream(muted);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("muted", muted);
        map.put("muteType", "audio");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_LOCAL_MUTE, ret, map);
        return ret;
    }

    /**
     *
     * Mutes/Unmutes all the remote audio streams.
     *
     * @param muted
     * Whether to mute/unmute all remote audio streams:
     * true: Mute all remote audio streams.
     * false: Unmutes all remote audio streams.
     *
     *
     */

    public int muteAllRemoteAudioStreams(boolean muted){

        InteractLogger.i(TAG, "QHVCInteractKit-----muteAllRemoteAudioStreams()-----"
                + " muted : " + muted);

        if (!checkInteractEngine()){
            return -700;
        }

        // Same reporting pattern for all remote streams: ret becomes the record's code, and
        // muteType audio separates it from muteAllRemoteVideoStreams, which uses the same stat id.
        int ret = interactEngine.muteAllRemoteAudioStreams(muted);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("muted", muted);
        map.put("muteType", "audio");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_REMOTE_MUTE_ALL, ret, map);
        return ret;
    }

    /**
     *
     * Mutes/Unmutes the remote audio stream.
     *
     *
     * @param uid
     * ID of the specified user.
     *
     * @param muted
     *
     * Whether to mute/unmute the specified audio stream:
     * true: Mute the specified audio stream.
     * false: Unmute the specified audio stream.
     *
     */

    public int muteRemoteAudioStream(String uid, boolean muted){

        InteractLogger.i(TAG, "QHVCInteractKit-----muteRemoteAudioStream()-----");

        if (!checkInteractEngine()){
            return -700;
        }
        // The per-user mute adds remoteUid to the record so the stat identifies which user's
        // stream changed.
        int ret = interactEngine.muteRemoteAudioStream(uid, muted);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("remoteUid", uid);
        map.put("muted", muted);
        map.put("muteType", "audio");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_REMOTE_MUTE, ret, map);


        return ret;
    }

    /**
     * 设置本地视频。
     *
     * @param view 渲染的view
     * @param renderMode 渲染的模式
     * @param uid 渲染的id
     */
    public int setupLocalVideo(View view, int renderMode, String uid) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setupLocalVideo(), renderMode :" +
                renderMode + ", uid: " + uid);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setupLocalVideo(view, renderMode, uid);
    }

    /**
     * 设置远程视频。
     *
     * @param view 渲染的view
     * @param renderMode 渲染的模式
     * @param uid 渲染的uid
     */
    public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
        // Takes the view as an Object plus a stream id, both passed through unchanged; the engine
        // result and render mode are then recorded under ST_VD_SETUP_REMOTE_VIDEO.
        InteractLogger.i(TAG, "QHVCInteractKit-----setupRemoteVideo(), renderMode: " +
                renderMode + ", uid:" + uid);

        if (!checkInteractEngine()) {
            return -700;
        }
        int ret = interactEngine.setupRemoteVideo(view, renderMode, uid, streamId);

        HashMap<String, Object> map = new HashMap<>();
        map.put("remoteUid", uid);
        map.put("renderMode", renderMode);
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_SETUP_REMOTE_VIDEO, ret, map);

        return ret;
    }

    public int removeRemoteVideo(String streamId, String uid) {
        InteractLogger.i(TAG, "QHVCInteractKit-----removeRemoteVideo(), streamId: " + streamId + ", uid:" + uid);

        if (!checkInteractEngine()) {
            return -700;
        }

        // Only the uid, not the stream id, goes into the removal record.
        int ret = interactEngine.removeRemoteVideo(streamId, uid);

        HashMap<String, Object> map = new HashMap<>();
        map.put("remoteUid", uid);
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_REMOVE_REMOTE_VIDEO, ret, map);

        return ret;
    }

    /**
     * 设置本地视频的渲染模式。
     *
     * @param renderMode 渲染的模式
     */
    public int setLocalRenderMode(int renderMode) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setLocalRenderMode(), mode: " +
                renderMode);
        if (!checkInteractEngine()) {

            return -700;
        }
        return interactEngine.setLocalRenderMode(renderMode);
    }

    /**
     * 设置远程视频的渲染模式。
     *
     * @param uid 渲染的id
     * @param mode 渲染的模式
     */
    public int setRemoteRenderMode(String uid, int mode) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setRemoteRenderMode()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setRemoteRenderMode(uid, mode);
    }

    /**
     * 切换摄像头。
     */
    public int switchCamera() {
        InteractLogger.i(TAG, "QHVCInteractKit-----switchCamera()-----");

        if (!checkInteractEngine()) {
            return -700;
        }

        return interactEngine.switchCamera();
    }

    /**
     * Sets the video encoder configuration.
     */
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setVideoProfile()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        // A direct profile call stops later cloud-control updates of the main profile;
        // setCloudControlRole restores the flag only after its own calls.
        useCloudControl_video_profile = false;
        return interactEngine.setVideoProfile(profile, swapWidthAndHeight);
    }

    public int setVideoProfileEx(int width , int height , int frameRate, int bitrate) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setVideoProfileEx()-----" +  "width：" + width + "---height：" + height + "---frameRate：" + frameRate + "----bitrate：" + bitrate);
        if (!checkInteractEngine()) {
            return -700;
        }
        // Clears the same flag as setVideoProfile, so after an app call here setCloudControlRole
        // no longer touches the main profile.
        useCloudControl_video_profile = false;
        return interactEngine.setVideoProfileEx(width, height, frameRate, bitrate);
    }

    /**
     * Applies the server-controlled model for a role, but only for settings the app has not set
     * itself; requires a created engine.
     */
    public int setCloudControlRole(String role) {

        InteractLogger.i(TAG, "QHVCInteractKit-----setCloudControlRole()-----" + role);

        if (!checkInteractEngine()) {
            return -700;
        }

        // The cloud-control JSON is parsed again on each call and the model for the given role is
        // picked from it.
        String jsonConfig = CloudControlManager.getInstance().getConfigJson();
        SDKInteractCloudControl controlPublisher = SDKInteractCloudControl.fromJsonString(jsonConfig);

        SDKInteractCloudControl.InteractCloudModel model = controlPublisher.getModel(role);

        // 用户未手动设置时才采用云控配置；设置方法会清掉标志，这里恢复
        if (useCloudControl_video_profile)
        {
            // Example: if no setter was called by the app, all three flags are still true, so this
            // applies the model's width, height, fps and bitrate and sets the flag back; after an
            // app call to setVideoProfile the flag is false and this block is skipped.
            setVideoProfileEx(model.getWidth(), model.getHigh(),
                    model.getVideo_fps(), model.getVideo_bitrate());
            useCloudControl_video_profile = true;
        }
        if (useCloudControl_low_stream_video_profile){
            setLowStreamVideoProfile(model.getLow_stream_width(), model.getLow_stream_high(), model.getLow_stream_fps(),
                    model.getLow_stream_bitrate());
            useCloudControl_low_stream_video_profile = true;
        }
        if (useCloudControl_enable_dual_stream_mode){
            // Any non-zero value in the model turns dual-stream mode on; 0 turns it off.
            enableDualStreamMode(model.getEnable_dual_stream_mode()  != 0);
            useCloudControl_enable_dual_stream_mode = true;
        }
        // Returns 0 whatever the three setters returned.
        return 0;
    }

    /**
     * Sets dual stream mode
     */
    public int enableDualStreamMode(boolean enabled){
        InteractLogger.i(TAG, "QHVCInteractKit-----enableDualStreamMode(), enabled: " + enabled);
        if (!checkInteractEngine()) {
            return -700;
        }
        // Clears the dual-stream flag; setCloudControlRole sets it back after its own call.
        useCloudControl_enable_dual_stream_mode = false;
        return interactEngine.enableDualStreamMode(enabled);
    }

    /**
     * Sets the low stream video profile
     */
    public int setLowStreamVideoProfile(int width, int height, int fps, int bitrate){
        InteractLogger.i(TAG, "QHVCInteractKit-----setLowStreamVideoProfile(), w: " + width
                + ",h:" + height + ",fps:" + fps + ", bitrate:" + bitrate);
        if (!checkInteractEngine()) {
            return -700;
        }
        // Clears the low-stream flag, which setCloudControlRole restores only around its own call.
        useCloudControl_low_stream_video_profile = false;
        return interactEngine.setLowStreamConfig(width, height, fps, bitrate);
    }

    /**
     * 设置远端视频流类型
     */
    public int setRemoteVideoStream(String uid, int streamType){
        InteractLogger.i(TAG, "QHVCInteractKit-----setRemoteVideoStream(), uid : "
                + uid + ",streamType: " + streamType);
        if (!checkInteractEngine()) {
            return -700;
        }
        // Forwards to the engine's setRemoteVideoStreamType with uid and type unchanged.
        return interactEngine.setRemoteVideoStreamType(uid, streamType);
    }


    /**
     * Whether to enable/disable the local video temporarily.
     */
    public int muteLocalVideoStream(boolean muted){
        InteractLogger.i(TAG, "QHVCInteractKit-----muteLocalVideoStream(), muted: "
                + muted);
        if (!checkInteractEngine()) {
            return -700;
        }
        // Recorded with muteType video under the same stat as muteLocalAudioStream.
        int ret = interactEngine.muteLocalVideoStream(muted);

        HashMap<String,Object> map = new HashMap<>();
        map.put("muted",muted);
        map.put("muteType","video");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_LOCAL_MUTE,ret,map);

        return ret;
    }

    /**
     * Stops/Resumes receiving all remote video stream.
     */
    public int muteAllRemoteVideoStreams(boolean muted){

        InteractLogger.i(TAG, "QHVCInteractKit-----muteAllRemoteVideoStreams(), muted : " +
                muted);

        if (!checkInteractEngine()){
            return -700;
        }

        int ret = interactEngine.muteAllRemoteVideoStreams(muted);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("muted", muted);
        map.put("muteType", "video");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_REMOTE_MUTE_ALL, ret, map);
        return ret;
    }

    /**
     * Stops/Resumes receiving a specified remote video stream.
     */
    public int muteRemoteVideoStream(String uid, boolean muted){

        InteractLogger.i(TAG, "QHVCInteractKit-----muteRemoteVideoStream(), uid: "
                + uid + ", muted:" + muted);

        if (!checkInteractEngine()){
            return -700;
        }

        // The per-user video mute records remoteUid and muteType video under the same stat as
        // muteRemoteAudioStream.
        int ret = interactEngine.muteRemoteVideoStream(uid, muted);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("remoteUid", uid);
        map.put("muted", muted);
        map.put("muteType", "video");
        mQosStats.notifyStat(QHLCQOSStats.ST_VD_REMOTE_MUTE, ret, map);

        return ret;
    }

    /**
     * 设置混流。
     *
     * @param mixStreamConfig 混流配置
     */
    public int setMixStreamInfo(
            QHVCInteractiveMixStreamConfig mixStreamConfig, QHVCInteractiveConstant.StreamLifeCycle lifeCycle) {

        // The config is logged only when non-null, but a null config is still passed to the engine
        // along with the life cycle.
        if (mixStreamConfig != null){
            InteractLogger.i(TAG, "QHVCInteractKit-----setMixStreamInfo(), QHMixStreamConfig: "
                    + mixStreamConfig.toString());

        }

        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setMixStreamInfo(mixStreamConfig, lifeCycle);
    }

    /**
     * Delegates to the engine's updateMixStreamConfig with the region array as given.
     */
    public int setVideoCompositingLayout(QHVCInteractiveMixStreamRegion[] mixStreamInfos) {
        InteractLogger.i(TAG, "QHVCInteractKit-----updateMixStreamConfig()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.updateMixStreamConfig(mixStreamInfos);
    }

    public int clearVideoCompositingLayout() {
        InteractLogger.i(TAG, "QHVCInteractKit-----clearVideoCompositingLayout()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.clearVideoCompositingLayout();
    }

    public int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback audioFrameCallback) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setAudioFrameCallback()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setAudioFrameCallback(audioFrameCallback);
    }

    public int setLocalVideoExternalRender(
            QHVCInteractiveLocalVideoRenderCallback localVideoRenderCallback) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setLocalVideoExternalRender()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setLocalVideoExternalRender(localVideoRenderCallback);
    }

    /**
     * The external render callback is bound to a specific uid and stream id pair.
     */
    public int setRemoteVideoExternalRender(String uid, String streamId,
                                               QHVCInteractiveRemoteVideoRenderCallback externalRenderCallback) {
        InteractLogger.i(TAG, "QHVCInteractKit-----setRemoteVideoExternalRender()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setRemoteVideoExternalRender(uid, streamId, externalRenderCallback);
    }

    /**
     * 设置本地log文件路径
     *
     * @param filePath sdk内部输出的路径
     */
    public int setLogFile(String filePath) {
        // Requires a created engine, so the log path can be set only after loading has succeeded.
        InteractLogger.i(TAG, "QHVCInteractKit-----setLogFile()-----");
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.setLogFile(filePath);
    }

    /**
     * Also requires a created engine, so the encoder choice applies only after loading.
     */
    public int useHardwareEncoder(boolean hdEncode) {
        InteractLogger.i(TAG, "QHVCInteractKit-----useHardwareEncoder(), hdEncode: " + hdEncode);
        if (!checkInteractEngine()) {
            return -700;
        }
        return interactEngine.useHardwareEncoder(hdEncode);
    }

    /**
     * Affects only engines created after this call, because createHostinEngine reads the flag at
     * creation time.
     */
    public void openCollectingData() {
        mUserVideoCapture = true;
    }

    public void closeCollectingData() {
        mUserVideoCapture = false;
    }

    /**
     * Reads the current video source from the QHLiveCloudEngine singleton, not from
     * interactEngine; the engine check only decides whether null is returned.
     */
    public QHVCInteractiveVideoSourceEvent getVideoSourceEvent() {
        if (!checkInteractEngine()) {
            return null;
        }
        return QHLiveCloudEngine
                .getInstance().getCurrVideoSource();
    }


    /**
     * 销毁engine。
     */
    public void destroy() {
        // Releases the engine, the shared config and the host-in engine, then clears session
        // state; channel, app key, sign, business id, device id, app version, capture choice and
        // the cloud-control flags remain for the next loadEngine.
        InteractLogger.i(TAG, "QHVCInteractKit-----destroy()-----");
        if (interactEngine != null){
            interactEngine.destroy();
        }

        // Released whether or not an engine existed.
        QHLiveCloudConfig.getInstance().release();
        QHLiveCloudEngine.getInstance().releaseHostInEngine();
        interactEngine = null;
        userId = null;
        roomId = null;
        sessionId = null;
        serverVendor= null;
        mLiveCloudConfig = null;
        qosAppName = null;
        mQosStats = null;
        interactHandler = null;
    }

    /**
     * The one guard behind every -700 return, and behind the false or null results of
     * isSpeakerphoneEnabled and getVideoSourceEvent.
     */
    private boolean checkInteractEngine() {
        if (interactEngine == null) {
            InteractLogger.e(TAG, "ERROR!  interactEngine is null!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refreshes every field of one reused LiveCloudConfig on each call, so it reflects the current
     * channel, user, session and network type; sn is always set to empty.
     */
    public LiveCloudConfig getConfig() {
        if (mLiveCloudConfig == null) {
            mLiveCloudConfig = new LiveCloudConfig();
        }
        mLiveCloudConfig.setCid(mChannelId);
        mLiveCloudConfig.setUid(userId);
        mLiveCloudConfig.setVer(appVersion);
        mLiveCloudConfig.setBid(mBusinessId);
        mLiveCloudConfig.setSid(sessionId);
        mLiveCloudConfig.setMid(deviceId);
        // The network type is read at call time, so the config handed over in publishRtc carries
        // the type current when the credentials arrived.
        mLiveCloudConfig.setNet(NetUtil.getNetworkTypeName(mContext));
        mLiveCloudConfig.setSn("");
        mLiveCloudConfig.setAppKey(mAppKey);
        mLiveCloudConfig.setSign(userSign);
        return mLiveCloudConfig;
    }


}
