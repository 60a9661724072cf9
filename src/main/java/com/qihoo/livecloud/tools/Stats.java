/*
 * Keeps each session's common fields in a map keyed by session id and merges them into every
 * report sent under that id. A report's parameters are gathered on the caller's thread and posted
 * in order by one daemon thread. The outcome goes to an optional callback: the server's errno, the
 * HTTP status or -1. After sessionDestroy, reports for that id carry only sid and their own
 * parameters.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Reports to the stats server. Each report is one POST, sent in order on a background thread,
 * carrying the common fields of its session. The server's URL is the system property
 * "qhvc.stats.url".
 */
public class Stats {
    private static final String TAG = "LiveCloudStats";
    public static final String STATS_URL_PROPERTY = "qhvc.stats.url";
    /**
     * Used when the property is unset; the report path is appended, giving for example the base
     * URL followed by "/common".
     */
    private static final String DEFAULT_STATS_URL = "http://127.0.0.1:8360/stat";

    /**
     * Application context given by setContext; nothing in this class reads it.
     */
    private static Context sContext;
    private static final Map<String, Map<String, String>> sSessions = new HashMap<>();
    /**
     * A single thread keeps reports in submission order; as a daemon it does not keep the process
     * alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LiveCloudStats");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Remembers the session's common fields and reports its start.
     */
    public static void sessionStart(String sid, String uid, String cid, String netType, String streamId,
                                    Map<String, String> dotConfig) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("sid", sid);
        fields.put("uid", uid);
        fields.put("cid", cid);
        fields.put("net", netType);
        fields.put("sn", streamId);
        // dotConfig entries go in after the fixed fields and overwrite any same key, so a "net"
        // entry replaces netType.
        if (dotConfig != null) {
            fields.putAll(dotConfig);
        }
        synchronized (sSessions) {
            // A second start with the same sid replaces the earlier fields.
            sSessions.put(sid, fields);
        }
        report("/common", sid, "st", "session_start", null);
    }

    public static void sessionStop(String sid) {
        report("/common", sid, "st", "session_stop", null);
    }

    public static void sessionDestroy(String sid) {
        synchronized (sSessions) {
            sSessions.remove(sid);
        }
    }

    public static void notifyCommonStat(String sid, String module, int statId, int errCode, String kvList) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("module", module);
        params.put("st", String.valueOf(statId));
        params.put("err", String.valueOf(errCode));
        params.put("kv", kvList);
        report("/common", sid, params, null);
    }

    /**
     * The callback gets 0 when the server took the report, else the failure code.
     */
    public static void notifyRtcStreamStatus(String sid, String kvList, StatsRtcCallback cb) {
        report("/rtc", sid, "kv", kvList, cb);
    }

    private static void report(String path, String sid, String key, String value, StatsRtcCallback cb) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key, value);
        report(path, sid, params, cb);
    }

    private static void report(final String path, String sid, Map<String, String> params, final StatsRtcCallback cb) {
        // The fields are copied under the lock when the report is made, so a later sessionDestroy
        // does not change a queued report.
        final Map<String, String> all = new LinkedHashMap<>();
        synchronized (sSessions) {
            Map<String, String> fields = sSessions.get(sid);
            if (fields != null) {
                all.putAll(fields);
            }
        }
        // Order decides precedence: session fields, then sid, then params. A "sid" inside params
        // would win over the argument.
        all.put("sid", sid);
        all.putAll(params);
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    // The property is read when the report is sent, not when it was queued.
                    String url = System.getProperty(STATS_URL_PROPERTY, DEFAULT_STATS_URL) + path;
                    // {"errno":0} gives 0, and a body without errno gives -2. A body that is not
                    // JSON falls to the generic catch and gives -1. A 404 status is caught first
                    // as HttpException and gives 404.
                    result = new JSONObject(HttpUtil.post(url, all)).optInt("errno", -2);
                } catch (HttpUtil.HttpException e) {
                    result = e.status;
                } catch (Exception e) {
                    Logger.w(TAG, "report " + path + " failed: " + e);
                    result = -1;
                }
                // The callback runs on the stats thread, not the caller's.
                if (cb != null) {
                    cb.rtcNotifyStatus(result);
                }
            }
        });
    }
}
