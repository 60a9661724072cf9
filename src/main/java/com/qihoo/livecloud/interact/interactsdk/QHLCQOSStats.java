/*
 * Builds interactive-session quality reports and hands each one to Stats.notifyCommonStat as a
 * single key=value string. Each public dot method fills a fresh HashMap with event-specific values
 * and calls notifyStat with an ST_ code. notifyStat adds the shared roomId, vendor and native
 * version held in instance fields, plus a ty category that getTyValue derives from the code.
 * getKvList then renames keys through the static keyMaps table built from OPTIONAL_KEY and joins
 * the pairs. The setters must run before the dot methods for those shared values to appear,
 * because null values are dropped from the report.
 */
package com.qihoo.livecloud.interact.interactsdk;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.util.HashMap;

public class QHLCQOSStats {
    private static final String TY_JOIN = "join";
    private static final String TY_QUIT = "quit";
    private static final String TY_MONITOR = "monitor";
    private static final String TY_OPERATE = "operate";
    private static final String TY_ERROR = "error";

    /**
     * Event codes passed as st. getTyValue sorts them into join, quit, monitor, operate and error
     * categories, and this is the only code in the error category.
     */
    public static final int ST_VD_ON_ERROR = 301;

    ///vendor joinchannel
    public static final int ST_WB_GET_ROOM_RTC = 302;
    public static final int ST_WB_PUB_RTC = 303;
    public static final int ST_VD_JOIN_CHANNEL = 304;
    public static final int ST_VD_ON_JOIN_CHANNEL = 305;
    public static final int ST_WB_ROOM_JOIN = 306;
    public static final int ST_VD_HEARTBEAT = 307;
    public static final int ST_WB_HEARTBEAT = 308;
    public static final int ST_VD_LEAVE_CHANNEL = 309;
    public static final int ST_VD_ON_LEAVE_CHANNEL = 310;
    public static final int ST_WB_ROOM_QUIT = 311;
    public static final int ST_VD_ON_CONNECTION_LOST = 312;
    public static final int ST_VD_ON_CONNECTION_INTERRUPTED = 313;

    public static final int ST_VD_LOCAL_MUTE = 314;
    public static final int ST_VD_REMOTE_MUTE = 315;
    public static final int ST_VD_REMOTE_MUTE_ALL = 316;
    public static final int ST_VD_SETUP_REMOTE_VIDEO = 317;
    public static final int ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME = 318;
    public static final int ST_VD_REMOTE_USER_MONITOR = 319;
    public static final int ST_VD_REMOVE_REMOTE_VIDEO = 320;
    public static final int ST_VD_USER_OFFLINE = 321;
    public static final int ST_VD_USER_REJOIN = 322;
    public static final int ST_WB_MIX_STREAM_INFO_UPDATE = 323;
    public static final int ST_VD_MIX_STREAM_UPDATE = 324;
    public static final int ST_VD_OVER_MIX_STREAM = 325;

    /**
     * Error code sent by the dot methods that take no errCode parameter, such as the join attempt,
     * first frame, heartbeat and remote video stats.
     */
    public static final int ERR_OK = 0;

    /**
     * Pairs of long key and short wire key. Keys not listed here, such as identity, ty, so_ver and
     * rxStreamType, are sent under their own names. vendorSdkVersion appears twice, and because
     * the static block puts pairs in order, the later pair wins and it is sent as vendor_ver.
     */
    private static final String[][] OPTIONAL_KEY = {
            {"roomId", "roomid"},
            {"rtmpAddress", "rtmp"},
            {"vendor", "vendor"},
            {"vendorAppId", "vendor_id"},
            {"elapsed", "elap"},
            {"totalDuration", "dur"},
            {"txBytes", "txb"},
            {"rxBytes", "rxb"},
            {"txKBitRate", "txrate"},
            {"rxKBitRate", "rxrate"},
            {"txAudioKBitRate", "txarate"},
            {"rxAudioKBitRate", "rxarate"},
            {"txVideoKBitRate", "txvrate"},
            {"rxVideoKBitRate", "rxvrate"},
            {"cpuTotalUsage", "cutu"},
            {"cpuAppUsage", "cuau"},
            {"sentBitrate", "lcvrate"},
            {"sentFrameRate", "vfps"},
            {"txQuality", "txqt"},
            {"rxQuality", "rxqt"},
            {"muted", "muted"},
            {"muteType", "mut_ty"},
            {"renderMode", "rdmd"},
            {"width", "vw"},
            {"height", "vh"},
            {"remoteUid", "remt_uid"},
            {"vendorSdkVersion", "vender_ver"},
            {"delay", "delay"},
            {"receivedBitrate", "remtvrate"},
            {"videoFPS", "remtvfps"},
            {"muteAll", "mut_all"},
            {"optionInfo", "optinfo"},
            {"spendTime", "sptm"},
            {"bind", "bind"},
            {"userOption", "uopt"},
            {"mergePush", "megrtmp"},
            {"roomOpt", "rmopt"},
            {"errMsg", "errmsg"},
            {"vendorPlat", "vendor_plat"},
            {"vendorSdkVersion", "vendor_ver"},
            {"offlineReason", "reason"},
            {"streamLifeCycle", "stream_life"},
    };

    /**
     * Session id passed unchanged as the first argument of every Stats.notifyCommonStat call from
     * this instance.
     */
    private String sid;

    public QHLCQOSStats(String sid) {
        this.sid = sid;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setAppId(String appid) {
        this.appid = appid;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }


    /**
     * Built once when the class loads, from OPTIONAL_KEY, and shared by all instances; nothing in
     * this class writes to it afterwards.
     */
    private static HashMap<String, String> keyMaps = new HashMap<String, String>();

    static {
        for (String[] anOPTIONAL_KEY : OPTIONAL_KEY) {
            keyMaps.put(anOPTIONAL_KEY[0], anOPTIONAL_KEY[1]);
        }
    }

    /**
     * Returns the short wire name for a known key and the key itself otherwise; for example
     * elapsed gives elap, while identity stays identity.
     */
    private static String getAKey(String key) {
        if (keyMaps.containsKey(key)) {
            return keyMaps.get(key);
        }

        return key;
    }

    /**
     * Joins the non-null entries as key=value pairs separated by &, renaming each key with getAKey
     * and passing each value's toString through UrlSafeEncode.encode. Pair order follows HashMap
     * iteration, so it is not fixed: {roomId=r1, elapsed=120} produces one roomid pair and one
     * elap pair joined by a single &, in either order. A null or empty map gives an empty string.
     */
    private String getKvList(HashMap<String, ?> hashMap) {
        if (hashMap == null || hashMap.size() <= 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        for (String key : hashMap.keySet()) {
            Object object = hashMap.get(key);
            // Null values are skipped entirely, so a field never set through its setter leaves no
            // key at all in the report.
            if (object == null) {
                continue;
            }

            stringBuilder.append(getAKey(key));
            stringBuilder.append("=");
            stringBuilder.append(UrlSafeEncode.encode(object.toString()));
            stringBuilder.append("&");
        }

        // Removes the trailing & left by the last pair. The length check matters when every value
        // was null, because the builder is then empty and there is nothing to delete.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        return stringBuilder.toString();
    }

    /**
     * Maps an ST_ code to its report category. Every ST_ constant declared above falls into
     * exactly one case; any other int yields an empty ty.
     */
    private String getTyValue(int st) {
        String type;
        switch (st) {
            case ST_VD_JOIN_CHANNEL:
            case ST_VD_ON_JOIN_CHANNEL:
            case ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME:
            case ST_VD_SETUP_REMOTE_VIDEO:
            case ST_WB_ROOM_JOIN:
            case ST_WB_GET_ROOM_RTC:
            case ST_WB_PUB_RTC:
            case ST_VD_USER_REJOIN:
                type = TY_JOIN;
                break;

            case ST_VD_LOCAL_MUTE:
            case ST_VD_REMOTE_MUTE:
            case ST_VD_REMOTE_MUTE_ALL:
            case ST_VD_MIX_STREAM_UPDATE:
            case ST_VD_OVER_MIX_STREAM:
            case ST_WB_MIX_STREAM_INFO_UPDATE:
                type = TY_OPERATE;
                break;

            case ST_VD_REMOVE_REMOTE_VIDEO:
            case ST_VD_LEAVE_CHANNEL:
            case ST_VD_ON_LEAVE_CHANNEL:
            case ST_WB_ROOM_QUIT:
            case ST_VD_USER_OFFLINE:
                type = TY_QUIT;
                break;

            case ST_VD_REMOTE_USER_MONITOR:
            case ST_VD_HEARTBEAT:
            case ST_VD_ON_CONNECTION_LOST:
            case ST_VD_ON_CONNECTION_INTERRUPTED:
            case ST_WB_HEARTBEAT:
                type = TY_MONITOR;
                break;
            case ST_VD_ON_ERROR:
                type = TY_ERROR;
                break;
            default:
                type = "";
        }

        return type;
    }

    /**
     * Common exit for all dot methods, and it can also be called directly. A null map is replaced
     * with an empty one. A caller's map is modified in place, and the four shared keys overwrite
     * any entries the caller put under the same names.
     */
    public void notifyStat(int st, int errCode, HashMap<String, Object> hashMap) {
        if (hashMap == null) {
            hashMap = new HashMap<String, Object>();
        }

        // roomId goes through keyMaps and is sent as roomid, and vendor keeps its name; so_ver and
        // ty are not in the table and keep theirs. The values are read at call time, so a setter
        // called later affects only later reports.
        hashMap.put("so_ver", nativeVersion);
        hashMap.put("roomId", roomId);
        hashMap.put("vendor", vendor);
        hashMap.put("ty", getTyValue(st));

        String kv = getKvList(hashMap);

        // The module tag interactive, the raw st and the errCode travel beside the encoded string
        // rather than inside it.
        Stats.notifyCommonStat(sid, "interactive", st, errCode, kv);
    }

    /**
     * Reports the join attempt itself with ERR_OK. The outcome is reported separately through
     * dotVDJoinChannelResult, with its own code and elapsed value. appid and identity come from
     * the setters.
     */
    public void dotVDJoinChannel(String vendor_sdk_version, String optionInfo) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("vendorSdkVersion", vendor_sdk_version);
        stat_params.put("vendorAppId", appid);
        stat_params.put("optionInfo", optionInfo);
        stat_params.put("identity", identity);
        notifyStat(ST_VD_JOIN_CHANNEL, ERR_OK, stat_params);
    }

    /**
     * elapsed is sent as elap, and the caller's errCode is passed through unchanged.
     */
    public void dotVDJoinChannelResult(int errCode, int elapsed) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("identity", identity);
        stat_params.put("elapsed", elapsed);
        notifyStat(ST_VD_ON_JOIN_CHANNEL, errCode, stat_params);
    }

    public void dotVDLeaveChannel(int errCode) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("identity", identity);
        notifyStat(ST_VD_LEAVE_CHANNEL, errCode, stat_params);
    }

    /**
     * A null rtcStats still sends the event, with only the keys notifyStat adds. Otherwise eleven
     * counters are copied and mapped to short names such as dur, txb and cutu. Unlike the leave
     * call, this report carries no identity.
     */
    public void dotVDLeaveChannelResult(int errCode, QHVCInteractiveEventHandler.RtcStats rtcStats) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        if (rtcStats != null) {
            stat_params.put("totalDuration", rtcStats.totalDuration);
            stat_params.put("txBytes", rtcStats.txBytes);
            stat_params.put("rxBytes", rtcStats.rxBytes);
            stat_params.put("txKBitRate", rtcStats.txKBitRate);
            stat_params.put("rxKBitRate", rtcStats.rxKBitRate);
            stat_params.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
            stat_params.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
            stat_params.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
            stat_params.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
            stat_params.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
            stat_params.put("cpuAppUsage", rtcStats.cpuAppUsage);
        }
        notifyStat(ST_VD_ON_LEAVE_CHANNEL, errCode, stat_params);
    }

    /**
     * width and height go out as vw and vh, and remoteUid as remt_uid. getTyValue files this code
     * under join.
     */
    public void dotVDOnFirstRemoteVideoFrame(String remoteUid, int videoWidth, int videoHeight, int elapsed) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("remoteUid", remoteUid);
        stat_params.put("width", videoWidth);
        stat_params.put("height", videoHeight);
        stat_params.put("elapsed", elapsed);
        notifyStat(ST_VD_ON_FIRST_REMOTE_VIDEO_FRAME, ERR_OK, stat_params);
    }

    /**
     * Sends the same eleven rtcStats counters as the leave result, plus identity and four current
     * values that are sent as lcvrate, vfps, txqt and rxqt. rtcStats has to be non-null here,
     * since its fields are read directly.
     */
    public void dotVDHeartbeat(QHVCInteractiveEventHandler.RtcStats rtcStats,
                               int currSentBitrate,
                               int currSentFrameRate,
                               int currTxQuality,
                               int currRxQuality) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("identity", identity);
        stat_params.put("totalDuration", rtcStats.totalDuration);
        stat_params.put("txBytes", rtcStats.txBytes);
        stat_params.put("rxBytes", rtcStats.rxBytes);
        stat_params.put("txKBitRate", rtcStats.txKBitRate);
        stat_params.put("rxKBitRate", rtcStats.rxKBitRate);
        stat_params.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
        stat_params.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
        stat_params.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
        stat_params.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
        stat_params.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
        stat_params.put("cpuAppUsage", rtcStats.cpuAppUsage);
        stat_params.put("sentBitrate", currSentBitrate);
        stat_params.put("sentFrameRate", currSentFrameRate);
        stat_params.put("txQuality", currTxQuality);
        stat_params.put("rxQuality", currRxQuality);

        notifyStat(ST_VD_HEARTBEAT, ERR_OK, stat_params);
    }

    /**
     * Nothing is sent for a null argument. receivedFrameRate goes out under videoFPS, which
     * keyMaps turns into remtvfps. quality reuses the rxQuality key, and rxStreamType has no
     * mapping, so it keeps its name.
     */
    public void dotVDOnRemoteVideoStats(QHVCInteractiveEventHandler.RemoteVideoStats remoteVideoStats) {
        if (remoteVideoStats != null) {
            HashMap<String, Object> stat_params = new HashMap<String, Object>();
            stat_params.put("remoteUid", remoteVideoStats.uid);
            stat_params.put("delay", remoteVideoStats.delay);
            stat_params.put("width", remoteVideoStats.width);
            stat_params.put("height", remoteVideoStats.height);
            stat_params.put("receivedBitrate", remoteVideoStats.receivedBitrate);
            stat_params.put("videoFPS", remoteVideoStats.receivedFrameRate);
            stat_params.put("rxStreamType", remoteVideoStats.rxStreamType);
            stat_params.put("rxQuality", remoteVideoStats.quality);
            notifyStat(ST_VD_REMOTE_USER_MONITOR, ERR_OK, stat_params);
        }
    }

    /**
     * Reports the identity argument, not the field set by setIdentity. elapsed is a long here,
     * unlike the int taken by the vendor join result.
     */
    public void dotWBRoomJoin(int errCode, String optionInfo, String identity, long elapsed) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("optionInfo", optionInfo);
        stat_params.put("identity", identity);
        stat_params.put("elapsed", elapsed);
        notifyStat(ST_WB_ROOM_JOIN, errCode, stat_params);
    }

    /**
     * Quit and heartbeat reports carry the same payload, the stored identity and elapsed. They
     * differ only in the ST_ code and therefore in ty: quit for this one, monitor for the
     * heartbeat.
     */
    public void dotWBRoomQuit(int errCode, long elapsed) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("identity", identity);
        stat_params.put("elapsed", elapsed);
        notifyStat(ST_WB_ROOM_QUIT, errCode, stat_params);
    }

    /**
     * ST_WB_HEARTBEAT makes getTyValue give monitor.
     */
    public void dotWBRoomUserHeartbeat(int errCode, long elapsed) {
        HashMap<String, Object> stat_params = new HashMap<String, Object>();
        stat_params.put("identity", identity);
        stat_params.put("elapsed", elapsed);
        notifyStat(ST_WB_HEARTBEAT, errCode, stat_params);
    }

    /**
     * Shared report values, set through the setters. nativeVersion starts non-null, so so_ver is
     * present even before setNativeVersion is called. The other four start null and are left out
     * of reports until they are set.
     */
    private String nativeVersion = "";
    private String roomId;
    private String vendor;
    private String appid;
    private String identity;
}
