/*
 * Wraps each room-server endpoint in a static method that builds its form parameters with params
 * and passes them to request. request picks the base URL on the calling thread and queues the POST
 * on one daemon thread, so calls run one at a time in the order they were made, and every callback
 * fires on that thread. roomGetRtc and streamPubrtc turn the data object into typed holders, while
 * the other endpoints hand back the data's JSON text through text.
 */
package com.qihoo.livecloud.interact.net;

import com.qihoo.livecloud.interact.utils.InteractLogger;
import com.qihoo.livecloud.tools.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the room server. Each call is one form POST, sent in order on a background thread;
 * the answer is {"errno":N,"errmsg":"...","data":...}. errno 0 calls onSuccess with the data,
 * anything else, an HTTP status other than 200 or an I/O failure calls onFailed. The server's base
 * URL is the system property "qhvc.room.url", or "qhvc.room.debug.url" after setDebug(true).
 */
public class ServerApi {
    private static final String TAG = "ServerApi";
    public static final String ROOM_URL_PROPERTY = "qhvc.room.url";
    public static final String DEBUG_ROOM_URL_PROPERTY = "qhvc.room.debug.url";
    /**
     * Used when the property is not set; the debug server has its own default port.
     */
    private static final String DEFAULT_ROOM_URL = "http://127.0.0.1:8360";
    private static final String DEFAULT_DEBUG_ROOM_URL = "http://127.0.0.1:8361";

    /**
     * onFailed codes of a request that got no answer, or an answer that is not the server's JSON.
     */
    public static final int ERROR_NETWORK = -1;
    /**
     * Also the errno assumed when an answer has no errno field, so such an answer fails instead of
     * passing as 0.
     */
    public static final int ERROR_ANSWER = -2;

    /**
     * volatile, so a change made on one thread is seen by the next request started on another.
     */
    private static volatile boolean sDebug = false;

    /**
     * One worker, so a later call never overtakes an earlier one; as a daemon thread it does not
     * keep the process alive for pending requests.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ServerApi");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Both methods run on the ServerApi thread, not the caller's; an app that touches views from
     * here has to switch threads first.
     */
    public interface ResultCallback<T> {
        void onSuccess(T data);

        void onFailed(int errCode, String errMsg);
    }

    /**
     * Typed view of the /room/getRtc data; its fields are set only by roomGetRtc.
     */
    public static class RoomRtcData {
        private long timestamp;
        private String vendor;
        private String heartbeat_duration;

        /**
         * Server time in seconds.
         */
        public long getTimestamp() {
            return timestamp;
        }

        public String getVendor() {
            return vendor;
        }

        public String getHeartbeat_duration() {
            return heartbeat_duration;
        }
    }

    public static class StreamPubRtcData {
        private String vendor;
        private String appId;
        private String token;
        private String aesKey;
        private String qosAppName;

        public String getVendor() {
            return vendor;
        }

        public String getAppId() {
            return appId;
        }

        public String getToken() {
            return token;
        }

        public String getAesKey() {
            return aesKey;
        }

        public String getQosAppName() {
            return qosAppName;
        }
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void roomGetRtc(String roomId, String userId, final ResultCallback<RoomRtcData> cb) {
        request("/room/getRtc", params("roomId", roomId, "userId", userId), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                RoomRtcData rtcData = new RoomRtcData();
                // optLong and optString fall back instead of throwing, so a data object without
                // these keys gives timestamp 0 and null strings.
                rtcData.timestamp = data.optLong("timestamp");
                rtcData.vendor = data.optString("vendor", null);
                rtcData.heartbeat_duration = data.optString("heartbeat_duration", null);
                cb.onSuccess(rtcData);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cb.onFailed(errCode, errMsg);
            }
        });
    }

    public static void streamPubrtc(String roomId, String userId, String vendor, final ResultCallback<StreamPubRtcData> cb) {
        request("/stream/pubRtc", params("roomId", roomId, "userId", userId, "vendor", vendor), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                StreamPubRtcData pubData = new StreamPubRtcData();
                pubData.vendor = data.optString("vendor", null);
                // Server keys are snake_case and are mapped onto the camel-case fields here.
                pubData.appId = data.optString("app_id", null);
                pubData.token = data.optString("token", null);
                pubData.aesKey = data.optString("aes_key", null);
                pubData.qosAppName = data.optString("qos_app_name", null);
                cb.onSuccess(pubData);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cb.onFailed(errCode, errMsg);
            }
        });
    }

    public static void roomJoin(String roomId, String userId, String pushAddr, String pullAddr, String userOption,
                                String vendor, String roomPushAddr, String roomOption, ResultCallback<String> cb) {
        request("/room/join", params("roomId", roomId, "userId", userId, "pushAddr", pushAddr, "pullAddr", pullAddr,
                "userOption", userOption, "vendor", vendor, "roomPushAddr", roomPushAddr, "roomOption", roomOption), text(cb));
    }

    public static void roomUpdateMemberOption(String roomId, String userId, String userOption, ResultCallback<String> cb) {
        request("/room/updateMemberOption", params("roomId", roomId, "userId", userId, "userOption", userOption), text(cb));
    }

    public static void roomUpdateRoomOption(String roomId, String userId, String roomOption, ResultCallback<String> cb) {
        request("/room/updateRoomOption", params("roomId", roomId, "userId", userId, "roomOption", roomOption), text(cb));
    }

    public static void roomQuit(String roomId, String userId, ResultCallback<String> cb) {
        request("/room/quit", params("roomId", roomId, "userId", userId), text(cb));
    }

    public static void roomUserHeartbeat(String roomId, String userId, ResultCallback<String> cb) {
        request("/room/userHeartbeat", params("roomId", roomId, "userId", userId), text(cb));
    }

    /**
     * Turns alternating key and value arguments into an ordered map: params("a", "1", "b", "2")
     * gives {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
     * repeated key keeps its first position but takes its last value.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Hands on the raw data text.
     */
    private static ResultCallback<JSONObject> text(final ResultCallback<String> cb) {
        return new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Compact JSON of the data object; an answer without data gives the text {}.
                cb.onSuccess(data.toString());
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                cb.onFailed(errCode, errMsg);
            }
        };
    }

    private static void request(final String path, final Map<String, String> params, final ResultCallback<JSONObject> cb) {
        // Read now, on the caller's thread, so setDebug affects only requests made after it, not
        // ones already queued.
        final String base = sDebug ? System.getProperty(DEBUG_ROOM_URL_PROPERTY, DEFAULT_DEBUG_ROOM_URL)
                : System.getProperty(ROOM_URL_PROPERTY, DEFAULT_ROOM_URL);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = new JSONObject(HttpUtil.post(base + path, params));
                } catch (HttpUtil.HttpException e) {
                    cb.onFailed(e.status, e.getMessage());
                    return;
                } catch (JSONException e) {
                    cb.onFailed(ERROR_ANSWER, e.getMessage());
                    return;
                } catch (Exception e) {
                    InteractLogger.e(TAG, path + " failed: " + e);
                    cb.onFailed(ERROR_NETWORK, String.valueOf(e.getMessage()));
                    return;
                }
                // Tracing: {"errno":0} gives 0 and success; {"errno":4,"errmsg":"x"} gives
                // onFailed(4, "x"); a body with no errno gives -2 and fails.
                int errno = answer.optInt("errno", ERROR_ANSWER);
                if (errno != 0) {
                    cb.onFailed(errno, answer.optString("errmsg"));
                    return;
                }
                // A missing or non-object data field becomes an empty object, so onSuccess never
                // receives null.
                JSONObject data = answer.optJSONObject("data");
                cb.onSuccess(data == null ? new JSONObject() : data);
            }
        });
    }
}
