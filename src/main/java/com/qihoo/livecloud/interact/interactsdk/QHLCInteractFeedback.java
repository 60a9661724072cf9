/*
 * Formats and sends RTC stream status reports for one stream id and vendor, and builds the encoded
 * description of a mixed-stream layout. Long field names are turned into short wire keys through a
 * static table, and unknown names pass through unchanged. notifyFeedback fills the caller's map
 * with role, room, version and end-of-stream fields, turns it into a URL-encoded key=value list
 * and hands it to Stats. getMergeStreamOptionInfo writes the canvas and per-user region settings
 * as JSON. For each user id it keeps a count of how many times that region's position or size has
 * changed across calls, and this count lasts as long as the instance.
 */
package com.qihoo.livecloud.interact.interactsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.StatsRtcCallback;
import com.qihoo.livecloud.tools.UrlSafeEncode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QHLCInteractFeedback {
    /**
     * Each row pairs the name callers use with the key that is actually sent; rows with two equal
     * names keep the key unchanged but still list it.
     */
    private static final String[][] OPTIONAL_KEY = {
            {"rtc_role", "rtc_role"},  //用户角色
            {"rtc_roomsn", "rtc_roomsn"},
            {"rtc_rolesn", "rtc_rolesn"},
            {"eof", "eof"},            //结束标记
            {"br", "br"},              //结束原因

            {"rtc_ctx", "rtc_ctx"},
            {"totalTime", "tt"},
            {"timeDuration", "td"},    //每次打点时间间隔

            //发送
            {"sendBitrate", "rtc_sbr"},
            {"sendFps", "rtc_fps"},
            {"sendQuality", "rtc_tq"},

            // 混流选项
            {"mergeStreamAddress", "rtc_mix"},
            {"width", "rtc_w"},
            {"height", "rtc_h"},
            {"bgColor", "rtc_bg"},
            {"iframeInterval", "rtc_gop"},
            {"audioFormat", "rtc_afmt"},
            {"audioSampleRate", "rtc_afps"},
            {"audioBitrate", "rtc_arate"},
            {"audioChannels", "rtc_achl"},

            {"mergeStreamRegin", "rtc_regin"},         // 混流区域选项开始
            {"rtc_x", "rtc_x"},
            {"rtc_y", "rtc_y"},
            {"zOrder", "rtc_z"},
            {"alpha", "rtc_a"},
            {"renderMode", "rtc_mode"},
            {"rtc_ver", "rtc_ver"},
            {"rtc_uid", "rtc_uid"},                  //混流区域选项结束
            {"ty", "ty"},
            {"vendor", "vend"}
    };

    /**
     * Filled once by the static block below; if a name appeared twice, the later row would
     * overwrite the earlier one.
     */
    private static HashMap<String, String> keyMaps = new HashMap<String, String>();

    static {
        for (String[] opt: OPTIONAL_KEY) {
            keyMaps.put(opt[0], opt[1]);
        }
    }

    private String sid;
    private String vendor;
    private String nativeVersion = "0.0.0.0";
    private String cid;

    /**
     * Keyed by user id; entries are added the first time a user is seen and never removed, so a
     * user's change count carries on if that user leaves the mix and comes back.
     */
    private HashMap<String, MixStreamRegion> mMixStreamRegionPosition = new HashMap<String, MixStreamRegion>();

    public QHLCInteractFeedback(String sid, String vendor) {
        this.sid = sid;
        this.vendor = vendor;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    /**
     * For example sendFps becomes rtc_fps, while so_ver and rtc_cid are not in the table and are
     * sent under their own names.
     */
    public static String getAKey(String key) {
        if (keyMaps.containsKey(key))
            return keyMaps.get(key);

        return key;
    }

    /**
     * Keys are mapped but not encoded, values are URL-encoded as UTF-8, and null values are
     * skipped; the order of the pairs follows HashMap iteration and is not fixed.
     */
    private String hashMapToKvList(HashMap<String, ?> map) {
        if (map == null || map.size() <= 0)
            return "";

        StringBuffer sb = new StringBuffer();

        for(String key: map.keySet() ) {
            try {
                Object obj = map.get(key);
                if (obj != null) {
                    sb.append(getAKey(key)).append("=")
                            .append(URLEncoder.encode(obj.toString(), "utf-8")).append("&");
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // reached in practice.
                e.printStackTrace();
            }
        }
        // Removes the trailing ampersand, so eof=0&ty=pub_status& becomes eof=0&ty=pub_status.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() -  1);
        return  sb.toString();
    }

    /**
     * Writes its fields into the caller's map, so the map passed in comes back changed; a null map
     * is replaced by a new empty one.
     */
    public void notifyFeedback(HashMap<String, Object> dots, String sRoleType, String strRoomInnerId, String strRoleCreateSN, boolean eof, int eofReason ) {
        if (dots == null)
            dots = new HashMap<String, Object>();

        dots.put("rtc_role", sRoleType);
        dots.put("rtc_roomsn", strRoomInnerId);
        dots.put("rtc_rolesn", strRoleCreateSN);
        dots.put("so_ver", this.nativeVersion);
        dots.put("ty", "pub_status");

        if (!TextUtils.isEmpty(vendor))
            dots.put("vendor", vendor);

        // The reason code br is sent only at end of stream; a regular report carries only eof=0.
        if (eof) {
            dots.put("eof", 1);
            dots.put("br", eofReason);

        } else {
            dots.put("eof", 0);
        }

        final String kvListString = hashMapToKvList(dots);
        // The callback only logs the result code, so a failed report has no other effect here.
        Stats.notifyRtcStreamStatus(sid, kvListString, new StatsRtcCallback() {
            @Override
            public void rtcNotifyStatus(int result) {
                Logger.i("LiveCloudHostIn", "LiveCloudHostIn,rtcNotifyStatus: "+ result);
            }
        });
    }

    /**
     * 更新当前混流布局的变化的场景
     * @param mixStreamConfig 混流配置
     * @param mixStreamRegions 混流区域
     * @return 编码后的混流选项信息，配置为空时返回空
     */
    public String getMergeStreamOptionInfo(QHVCInteractiveMixStreamConfig mixStreamConfig, QHVCInteractiveMixStreamRegion[] mixStreamRegions) {
        // A null config returns null without touching the per-user change counts.
        if (mixStreamConfig == null)
            return null;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(getAKey("mergeStreamAddress"), mixStreamConfig.getMixStreamAddr());
            jsonObject.put(getAKey("sendFps"), mixStreamConfig.getVideoFps());
            jsonObject.put(getAKey("sendBitrate"), mixStreamConfig.getVideoBitrate());
            jsonObject.put(getAKey("iframeInterval"), mixStreamConfig.getIframeInterval());
            jsonObject.put(getAKey("width"), mixStreamConfig.getCanvasWidth());
            jsonObject.put(getAKey("height"), mixStreamConfig.getCanvasHeight());
            jsonObject.put(getAKey("bgColor"), mixStreamConfig.getBackgroundColor());
            jsonObject.put(getAKey("audioFormat"), mixStreamConfig.getAudioFormat());
            jsonObject.put(getAKey("audioSampleRate"), mixStreamConfig.getAudioSampleRate());
            jsonObject.put(getAKey("audioBitrate"), mixStreamConfig.getAudioBitrate());
            jsonObject.put(getAKey("audioChannels"), mixStreamConfig.getAudioNumsChannel());
            // org.json removes a key whose value is null, so rtc_cid is left out until setCid has
            // been called.
            jsonObject.put(getAKey("rtc_cid"), this.cid);

            if (mixStreamRegions != null && mixStreamRegions.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < mixStreamRegions.length; i++) {
                    QHVCInteractiveMixStreamRegion mixStreamRegion = mixStreamRegions[i];
                    JSONObject jsonRegion = new JSONObject();
                    MixStreamRegion mixStreamRegionPs = mMixStreamRegionPosition.get(mixStreamRegion.getUserID());
                    if (null == mixStreamRegionPs) {
                        mixStreamRegionPs = new MixStreamRegion();
                        mMixStreamRegionPosition.put(mixStreamRegion.getUserID(), mixStreamRegionPs);
                    }

                    // Only changes to x, y, width and height raise the count; zOrder, alpha and
                    // render mode leave it as it is. A new user starts at 0,0,0,0, so a first
                    // placement at (0,0,360,640) gives version 1, the same values next time keep
                    // 1, and a move to (360,0,360,640) gives 2.
                    mixStreamRegionPs.setValue(mixStreamRegion.getX(), mixStreamRegion.getY(), mixStreamRegion.getWidth(), mixStreamRegion.getHeight());

                    jsonRegion.put(getAKey("rtc_uid"), mixStreamRegion.getUserID());
                    jsonRegion.put(getAKey("rtc_x"), mixStreamRegion.getX());
                    jsonRegion.put(getAKey("rtc_y"), mixStreamRegion.getY());
                    jsonRegion.put(getAKey("zOrder"), mixStreamRegion.getzOrder());
                    // Region width and height use the same rtc_w and rtc_h keys as the canvas
                    // size, but they sit inside the nested region object.
                    jsonRegion.put(getAKey("width"), mixStreamRegion.getWidth());
                    jsonRegion.put(getAKey("height"), mixStreamRegion.getHeight());
                    jsonRegion.put(getAKey("alpha"), mixStreamRegion.getAlpha());
                    jsonRegion.put(getAKey("renderMode"), mixStreamRegion.getRenderMode());
                    jsonRegion.put(getAKey("rtc_ver"), mixStreamRegionPs.getLayoutChange());
                    jsonArray.put(jsonRegion);
                }
                jsonObject.put(getAKey("mergeStreamRegin"), jsonArray);

            }else {
                // With no regions the field is an empty string rather than an empty array.
                jsonObject.put(getAKey("mergeStreamRegin"), "");
            }

        } catch (JSONException e) {
            // After a JSON error, the fields already written are still turned into text and
            // returned below.
            e.printStackTrace();
        }

        String info = jsonObject.toString();
        if (Logger.LOG_ENABLE) {
            Logger.i("LiveCloudHostIn", "LiveCloudHostIn, optionInfo: " + info);
        }

        // The JSON text goes through UrlSafeEncode, so callers receive the encoded form rather
        // than plain JSON.
        return UrlSafeEncode.encode(info);
    }

    /**
     * Holds the last known rectangle for one user and a count of how often that rectangle changed.
     */
    private static class MixStreamRegion {
        private int x;
        private int y;
        private int w;
        private int h;

        public int layoutChange = 0;

        public void setValue(int x, int y, int w, int h) {
            if (this.x != x || this.y != y || this.w != w || this.h != h) {
                layoutChange++;
            }

            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
        }

        public int getLayoutChange() {
            return this.layoutChange;
        }

    }
}
