/*
 * Helpers that start the local server, start the kit, load the engine and join as anchor, then
 * wait for events and stats reports. startServer must run before loadEngine, because it sets the
 * sessionId that loadEngine passes. It also sets the room and stats URL properties the kit reads.
 * Waiting is done by polling conditions while idling Robolectric's main looper, so callbacks
 * posted there get delivered. Reports are filtered by sessionId and then split into decoded
 * key/value maps.
 */
package com.qihoo.livecloud.interact;

import static org.junit.Assert.fail;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Stats;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.RoomServer;

/**
 * What the tests share: the stand-in server on a free loopback port, the SDK started as an app
 * starts it, a handler that records the app's events, and waiting while the main looper runs.
 */
public class TestSupport {
    /**
     * The session id of the running test. The stats sender is shared, so a report that an earlier
     * test queued can reach this test's server; only this session's reports are counted.
     */
    public static String sessionId;

    public static RoomServer startServer(String vendor, int heartbeatSeconds) {
        // nanoTime gives each call a new session id, so a test that starts a second server also
        // changes the id its reports are filtered by.
        sessionId = "s" + System.nanoTime();
        // Port 0 lets the server pick a free loopback port, which is then written into both URL
        // properties.
        RoomServer server = new RoomServer(0, vendor, heartbeatSeconds).start();
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty(ServerApi.ROOM_URL_PROPERTY, base);
        System.setProperty(Stats.STATS_URL_PROPERTY, base + "/stat");
        return server;
    }

    public static QHVCInteractiveKit startKit() {
        // The app id b1 and the cid c1 set below appear later in every report's sn.
        QHVCSdk.getInstance().init(RuntimeEnvironment.getApplication(), new QHVCSdkConfig("b1", "1.0", "m1"));
        QHVCInteractiveKit kit = QHVCInteractiveKit.getInstance();
        kit.setPublicServiceInfo("c1", "key1", "sign1");
        return kit;
    }

    /**
     * Loads the engine for room r1 and user 1001 and waits for it.
     */
    public static Events loadEngine(QHVCInteractiveKit kit) {
        Events events = new Events();
        // Passes this test's sessionId, so reports() can separate its reports from ones a shared
        // sender still delivers from earlier tests.
        if (kit.loadEngine("r1", "1001", sessionId, null, events) != 0) {
            fail("loadEngine refused");
        }
        events.await("onLoadEngineSuccess r1 1001");
        return events;
    }

    /**
     * Joins as anchor (role 1) and waits until the room server holds the member.
     */
    public static void joinAsAnchor(QHVCInteractiveKit kit, Events events, final RoomServer server) {
        // The || short-circuits, so joinChannel is only called when the role switch returned 0.
        if (kit.setClientRole(1) != 0 || kit.joinChannel() != 0) {
            fail("join refused");
        }
        events.await("onJoinChannelSuccess r1 1001");
        waitFor("the member in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.members("r1").containsKey("1001");
            }
        });
    }

    /**
     * Waits for that many reports of a QoS id, or of the stream status (statId 0).
     */
    public static List<Map<String, String>> awaitReports(final RoomServer server, final Object statId, final int count) {
        // Returns the whole filtered list, which can hold more than count reports.
        waitFor(count + " reports " + statId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports(server, statId).size() >= count;
            }
        });
        return reports(server, statId);
    }

    /**
     * A report's key/value list, values decoded.
     */
    public static Map<String, String> kv(Map<String, String> report) {
        Map<String, String> kv = new java.util.HashMap<>();
        for (String pair : report.get("kv").split("&")) {
            // Splits on the first = only, so a value that contains = stays whole; a pair without =
            // gets an empty value.
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? keyValue[1] : "";
            try {
                // Stream status reports (/stat/rtc) are URL-encoded; QoS reports hold URL-safe
                // Base64. Example: "eof=1&br=0" on /stat/rtc gives eof 1 and br 0.
                value = "/stat/rtc".equals(report.get("path")) ? java.net.URLDecoder.decode(value, "UTF-8")
                        : new String(android.util.Base64.decode(value, android.util.Base64.URL_SAFE), "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
            kv.put(keyValue[0], value);
        }
        return kv;
    }

    public static void cloudControl(int combinedTask, int streamStatusInterval) throws Exception {
        // The file is deleted when the JVM exits, and tearDown clears the property that points at
        // it.
        File file = File.createTempFile("cloud_control", ".json");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("{\"combined_task\":" + combinedTask + ",\"stream_status_interval\":" + streamStatusInterval + "}");
        writer.close();
        System.setProperty(CloudControlManager.CONFIG_FILE_PROPERTY, file.getPath());
    }

    public static QHVCInteractiveMixStreamRegion[] regions() {
        // Two regions on a 1280x720 canvas: user 1001 fills it, and user 2002 takes a 320x180
        // corner at 960,540.
        return new QHVCInteractiveMixStreamRegion[]{
                new QHVCInteractiveMixStreamRegion("1001", 0, 0, 1280, 720, 0, 1f, 1),
                new QHVCInteractiveMixStreamRegion("2002", 960, 540, 320, 180, 1, 1f, 1)};
    }

    public static QHVCInteractiveMixStreamConfig mixConfig() {
        return new QHVCInteractiveMixStreamConfig("rtmp://127.0.0.1/live/mix", 1280, 720, 1200, 15, 2, 0, 1, 44100, 64, 2);
    }

    /**
     * Draws one frame into the texture, as the app's renderer does.
     */
    public static void drawFrame(SurfaceTexture texture) {
        // Locking and posting a canvas without drawing still counts as one frame on the texture;
        // the surface is then released.
        Surface surface = new Surface(texture);
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        surface.release();
    }

    public static void waitFor(String what, Callable<Boolean> condition) {
        // Polls every 10 ms for up to 10 seconds. Idling the main looper on each pass delivers
        // callbacks posted to it, so a condition can become true.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws AssertionError, which is not an Exception, so it leaves the loop
                    // without the catch below rewrapping it.
                    fail("timed out waiting for " + what);
                }
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This session's stats reports of one QoS id, or of the stream status (statId 0).
     */
    public static List<Map<String, String>> reports(RoomServer server, Object statId) {
        // A copy-on-write list, like lines, so callers can iterate while server threads add
        // reports.
        List<Map<String, String>> found = new CopyOnWriteArrayList<>();
        for (Map<String, String> report : server.statReports()) {
            if (!sessionId.equals(report.get("sid"))) {
                continue;
            }
            // Only an Integer 0 selects reports by the /stat/rtc path; any other id, or the String
            // "0", is compared with the st field as a string.
            boolean streamStatus = Integer.valueOf(0).equals(statId) && "/stat/rtc".equals(report.get("path"));
            if (streamStatus || String.valueOf(statId).equals(report.get("st"))) {
                found.add(report);
            }
        }
        return found;
    }

    /**
     * The app's handler: every event as one line, such as "onError 3603 -701".
     */
    public static class Events extends QHVCInteractiveEventHandler {
        /**
         * Copy-on-write, because events are added from kit threads while waitFor reads the list on
         * the test thread.
         */
        public final List<String> lines = new CopyOnWriteArrayList<>();

        public void await(final String line) {
            waitFor(line, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return lines.contains(line);
                }
            });
        }

        /**
         * Joins the parts with single spaces: "onError", 3603, -701 gives "onError 3603 -701".
         */
        private void add(Object... parts) {
            StringBuilder sb = new StringBuilder();
            for (Object part : parts) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
            lines.add(sb.toString());
        }

        @Override
        public void onLoadEngineSuccess(String roomId, String userId) {
            add("onLoadEngineSuccess", roomId, userId);
        }

        @Override
        public void onError(int errType, int errCode) {
            add("onError", errType, errCode);
        }

        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            // elapsed is left out, so await strings stay the same whatever the timing.
            add("onJoinChannelSuccess", channel, uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
            add("onRejoinChannelSuccess", channel, uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            add("onLeaveChannel");
        }

        @Override
        public void onChangeClientRoleSuccess(int role) {
            add("onChangeClientRoleSuccess", role);
        }

        @Override
        public void onUserJoined(String uid, int elapsed) {
            add("onUserJoined", uid, elapsed);
        }

        @Override
        public void onUserOffline(String uid, int reason) {
            add("onUserOffline", uid, reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
            add("onFirstRemoteVideoFrame", uid, width, height, elapsed);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            // Only the size is kept, so await strings do not depend on the elapsed time.
            add("onFirstLocalVideoFrame", width, height);
        }

        @Override
        public void onConnectionLost(int errCode) {
            add("onConnectionLost", errCode);
        }

        @Override
        public void onConnectionInterrupted() {
            add("onConnectionInterrupted");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            add("onRtcStats");
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            add("onRemoteVideoStats", stats.uid, stats.receivedBitrate, stats.quality);
        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
            add("onNetworkQuality", uid, txQuality, rxQuality);
        }

        @Override
        public void onUserMuteAudio(String uid, boolean muted) {
            add("onUserMuteAudio", uid, muted);
        }

        @Override
        public void onUserMuteVideo(String uid, boolean muted) {
            add("onUserMuteVideo", uid, muted);
        }

        @Override
        public void onUserEnableVideo(String uid, boolean enabled) {
            add("onUserEnableVideo", uid, enabled);
        }
    }
}
