/*
 * Runs the interactive kit for the agora vendor against a local room server and checks three
 * things: the requests that reach that server, the events the app's handler receives, and the
 * stats reports that arrive. Every test gets a fresh server and kit from setUp, and waits on
 * results through TestSupport's polling helpers, which idle the main looper. Several tests change
 * the room URL, the debug switch, cloud-control or stats system properties, so tearDown has to
 * undo them before the next test runs.
 */
package com.qihoo.livecloud.interact;

import static com.qihoo.livecloud.interact.TestSupport.awaitReports;
import static com.qihoo.livecloud.interact.TestSupport.joinAsAnchor;
import static com.qihoo.livecloud.interact.TestSupport.kv;
import static com.qihoo.livecloud.interact.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant;
import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.net.ServerApi;
import com.qihoo.livecloud.tools.CloudControlManager;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCompositingLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.RoomServer;

/**
 * Robolectric supplies the Android classes used here (Base64, the main Looper), and its main
 * looper only runs posted work when a test idles it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgoraSessionTest {
    /**
     * Some tests stop this server and start one with another heartbeat; tearDown stops whichever
     * one is current.
     */
    private RoomServer server;
    private QHVCInteractiveKit kit;

    @Before
    public void setUp() {
        // Heartbeat 15 seconds; tests that need to see the heartbeat change restart the server
        // with a different value.
        server = TestSupport.startServer("agora", 15);
        kit = TestSupport.startKit();
    }

    @After
    public void tearDown() {
        // The kit is a singleton shared across tests, so it is destroyed here, and the properties
        // it reads are cleared, so no state carries into the next test.
        kit.destroy();
        QHVCInteractiveKit.setDebugEnv(false);
        System.clearProperty(CloudControlManager.CONFIG_FILE_PROPERTY);
        System.clearProperty("io.agora.stub.statsIntervalMs");
        server.stop();
    }

    /**
     * Builds a condition for waitFor: true once user 1001's membership in room r1 equals the
     * wanted value, so the same helper waits for a join or a leave.
     */
    private Callable<Boolean> member(final boolean present) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.members("r1").containsKey("1001") == present;
            }
        };
    }

    /**
     * Room and user options are stored on the server as URL-safe Base64 of UTF-8 JSON; this turns
     * one back into text for substring checks.
     */
    private static String decode(String option) throws Exception {
        return new String(Base64.decode(option, Base64.URL_SAFE), "UTF-8");
    }

    @Test
    public void loadJoinLeave() {
        TestSupport.Events events = TestSupport.loadEngine(kit);
        joinAsAnchor(kit, events, server);
        assertEquals(0, kit.leaveChannel());
        waitFor("the member gone", member(false));

        // Each of these QoS ids must have arrived at least once with err 0. The sn must be app id
        // b1 (from startKit), cid c1, room r1 and user 1001 joined by underscores, followed by
        // eight digits; the sn is also the failure message.
        for (int statId : new int[]{302, 303, 304, 305}) {
            Map<String, String> report = awaitReports(server, statId, 1).get(0);
            assertEquals("0", report.get("err"));
            assertEquals("1001", report.get("uid"));
            assertEquals("r1", kv(report).get("roomid"));
            assertEquals("agora", kv(report).get("vendor"));
            assertEquals("c1", report.get("cid"));
            assertTrue(report.get("sn"), report.get("sn").matches("b1_c1_r1_1001_\\d{8}"));
        }
        // Stream status reports: the one sent at join has eof 0 and the anchor role; the one sent
        // at leave has eof 1 and bitrate 0.
        List<Map<String, String>> feedback = awaitReports(server, 0, 2);
        assertEquals("0", kv(feedback.get(0)).get("eof"));
        assertEquals("anchor", kv(feedback.get(0)).get("rtc_role"));
        assertEquals("1", kv(feedback.get(1)).get("eof"));
        assertEquals("0", kv(feedback.get(1)).get("br"));
    }

    @Test
    public void loadEngineRefusesWhatItCannotLoad() throws Exception {
        // With no handler there is nowhere to send an error, so only the -1 return is checked.
        assertEquals(-1, kit.loadEngine("r1", "1001", "s1", null, null));
        TestSupport.Events events = new TestSupport.Events();
        // Empty room, user and session ids are each refused synchronously. The errors arrive in
        // order as -701, -702, -703, and none of them sends a request.
        assertEquals(-1, kit.loadEngine("", "1001", "s1", null, events));
        assertEquals(-1, kit.loadEngine("r1", "", "s1", null, events));
        assertEquals(-1, kit.loadEngine("r1", "1001", "", null, events));
        assertEquals(java.util.Arrays.asList("onError 3603 -701", "onError 3603 -702", "onError 3603 -703"), events.lines);
        assertTrue(server.requests().isEmpty());

        // startServer repoints the room URL, so this load asks a server that answers with another
        // vendor. It fails with code 4 before any /stream/pubRtc call.
        RoomServer zegoServer = TestSupport.startServer("zego", 15);
        kit.loadEngine("r1", "1001", "s1", null, events);
        // await looks through every line recorded so far, so each step waits for a code that no
        // earlier step produced.
        events.await("onError 3603 4");
        assertFalse(zegoServer.requests().contains("/stream/pubRtc"));
        zegoServer.stop();

        // Vendor matching is case-sensitive here: "AGORA" is not taken as agora and gives code
        // 1002.
        RoomServer upperCaseServer = TestSupport.startServer("AGORA", 15);
        kit.loadEngine("r1", "1001", "s1", null, events);
        events.await("onError 3603 1002");
        upperCaseServer.stop();

        // The original server is still running; an unknown path gives HTTP 404, which is passed on
        // as the error code.
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty(ServerApi.ROOM_URL_PROPERTY, base + "/missing");
        kit.loadEngine("r1", "1001", "s1", null, events);
        events.await("onError 3603 404");

        // Binding port 0 and closing the socket yields a port with nothing listening, so the
        // connection is refused and the kit reports ERROR_NETWORK.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(ServerApi.ROOM_URL_PROPERTY, "http://127.0.0.1:" + closedPort);
        kit.loadEngine("r1", "1001", "s1", null, events);
        events.await("onError 3603 " + ServerApi.ERROR_NETWORK);
        assertFalse(events.lines.contains("onLoadEngineSuccess r1 1001"));
    }

    @Test
    public void loadEngineTakesHeartbeatAndAddresses() {
        // Restarts with a 7-second heartbeat so the value read from the room server can be told
        // apart from setUp's 15.
        server.stop();
        server = TestSupport.startServer("agora", 7);
        TestSupport.Events events = new TestSupport.Events();
        java.util.HashMap<String, String> options = new java.util.HashMap<>();
        options.put("push_addr", "rtmp://127.0.0.1/live/push");
        options.put("pull_addr", "rtmp://127.0.0.1/live/pull");
        // The push and pull addresses passed as load options show up on the server's member record
        // at join, as pushAddr and pullAddr.
        kit.loadEngine("r1", "1001", "s1", options, events);
        events.await("onLoadEngineSuccess r1 1001");
        assertEquals(7, QHLiveCloudConfig.getInstance().getHeartbeat_duration());
        joinAsAnchor(kit, events, server);
        Map<String, String> member = server.members("r1").get("1001");
        assertEquals("rtmp://127.0.0.1/live/push", member.get("pushAddr"));
        assertEquals("rtmp://127.0.0.1/live/pull", member.get("pullAddr"));
    }

    @Test
    public void debugEnvironmentUsesTheDebugServer() {
        // This server is started directly, not through startServer, so sessionId and the stats URL
        // still point at the setUp server.
        RoomServer debugServer = new RoomServer(0, "agora", 15).start();
        System.setProperty(ServerApi.DEBUG_ROOM_URL_PROPERTY, "http://127.0.0.1:" + debugServer.port());
        QHVCInteractiveKit.setDebugEnv(true);
        TestSupport.loadEngine(kit);
        // With the debug switch on, both room requests go to the debug server, in this order, and
        // the regular server sees no /room/getRtc.
        assertEquals(java.util.Arrays.asList("/room/getRtc", "/stream/pubRtc"), debugServer.requests());
        assertFalse(server.requests().contains("/room/getRtc"));
        debugServer.stop();
    }

    @Test
    public void clientRoleSwitchesThroughTheRoomServer() {
        TestSupport.Events events = TestSupport.loadEngine(kit);
        // Joining as role 2 does not call /room/join. Switching to role 1 adds the member and
        // sends an eof 0 status report; switching back removes the member and sends eof 1.
        assertEquals(0, kit.setClientRole(2));
        assertEquals(0, kit.joinChannel());
        events.await("onJoinChannelSuccess r1 1001");
        assertFalse(server.requests().contains("/room/join"));

        assertEquals(0, kit.setClientRole(1));
        events.await("onChangeClientRoleSuccess 1");
        assertTrue(server.members("r1").containsKey("1001"));
        assertEquals(1, RtcEngine.getInstance().getClientRole());
        assertEquals("0", kv(awaitReports(server, 0, 1).get(0)).get("eof"));

        assertEquals(0, kit.setClientRole(2));
        waitFor("the member gone", member(false));
        assertEquals(2, RtcEngine.getInstance().getClientRole());
        assertEquals("1", kv(awaitReports(server, 0, 2).get(1)).get("eof"));

        // Once the server is down, the switch to role 1 fails with ERROR_NETWORK. The engine keeps
        // role 2, and the earlier success event is still the only one.
        server.stop();
        assertEquals(0, kit.setClientRole(1));
        events.await("onError 3601 " + ServerApi.ERROR_NETWORK);
        assertEquals(2, RtcEngine.getInstance().getClientRole());
        assertEquals(1, Collections.frequency(events.lines, "onChangeClientRoleSuccess 1"));
    }

    @Test
    public void mixLayoutGoesToTheRoomServer() throws Exception {
        TestSupport.Events events = TestSupport.loadEngine(kit);
        // Mix info is accepted before joining, but a layout is refused with -1, and a 324 report
        // is sent.
        assertEquals(0, kit.setMixStreamInfo(TestSupport.mixConfig(), QHVCInteractiveConstant.StreamLifeCycle.BIND_ROOM));
        assertEquals(-1, kit.setVideoCompositingLayout(TestSupport.regions()));
        awaitReports(server, 324, 1);

        joinAsAnchor(kit, events, server);
        waitFor("the room option", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.roomOption("r1") != null;
            }
        });
        String option = decode(server.roomOption("r1"));
        // The JSON writer escapes slashes, so the expected text contains \/; rtc_uid 2002 is the
        // second region's user.
        assertTrue(option, option.contains("\"rtc_mix\":\"rtmp:\\/\\/127.0.0.1\\/live\\/mix\""));
        assertTrue(option, option.contains("\"rtc_uid\":\"2002\""));
        assertEquals("rtmp://127.0.0.1/live/mix", server.roomPushAddr("r1"));

        assertEquals(0, kit.setVideoCompositingLayout(TestSupport.regions()));
        // The second 323 report, sent for this layout after joining, carries err 0.
        assertEquals("0", awaitReports(server, 323, 2).get(1).get("err"));
        assertEquals(0, kit.clearVideoCompositingLayout());
        waitFor("the room option cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clearing sets the room option to an empty string, not null, so the check uses
                // equals on "".
                return "".equals(server.roomOption("r1"));
            }
        });

        // With BIND_USER the option goes to the member's userOption instead of the room, and
        // rtc_uid is the local user 1001.
        assertEquals(0, kit.setMixStreamInfo(TestSupport.mixConfig(), QHVCInteractiveConstant.StreamLifeCycle.BIND_USER));
        assertEquals(0, kit.setVideoCompositingLayout(TestSupport.regions()));
        waitFor("the member option", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String userOption = server.members("r1").get("1001").get("userOption");
                return userOption != null && !userOption.isEmpty();
            }
        });
        assertTrue(decode(server.members("r1").get("1001").get("userOption")).contains("\"rtc_uid\":\"1001\""));
    }

    @Test
    public void engineComposesTheMixWhenTheCloudDoesNot() throws Exception {
        // combined_task 0 in the cloud-control file makes the engine compose the mix, instead of
        // the room server.
        TestSupport.cloudControl(0, 10);
        TestSupport.Events events = TestSupport.loadEngine(kit);
        kit.setMixStreamInfo(TestSupport.mixConfig(), QHVCInteractiveConstant.StreamLifeCycle.BIND_ROOM);
        joinAsAnchor(kit, events, server);
        // The call recorded just before enableVideoObserver() carries the publisher configuration,
        // which includes the mix address and width 1280.
        String publisher = RtcEngine.getInstance().getCalls().get(RtcEngine.getInstance().getCalls().indexOf("enableVideoObserver()") - 1);
        assertTrue(publisher, publisher.contains("\"mosaicStream\":\"rtmp:\\/\\/127.0.0.1\\/live\\/mix\"") && publisher.contains("\"width\":1280"));

        assertEquals(0, kit.setVideoCompositingLayout(TestSupport.regions()));
        // Regions are scaled to fractions of the 1280x720 canvas: 960/1280 = 0.75, 540/720 = 0.75,
        // 320/1280 = 0.25 and 180/720 = 0.25.
        VideoCompositingLayout.Region region = RtcEngine.getInstance().getVideoCompositingLayout().regions[1];
        assertEquals(2002, region.uid);
        assertEquals(0.75, region.x, 1e-9);
        assertEquals(0.75, region.y, 1e-9);
        assertEquals(0.25, region.width, 1e-9);
        assertEquals(0.25, region.height, 1e-9);
        // In this mode nothing is sent to the room server, even after a role switch back to
        // anchor.
        assertNull(server.roomOption("r1"));
        assertFalse(server.requests().contains("/room/updateRoomOption"));

        assertEquals(0, kit.setClientRole(2));
        assertEquals(0, kit.setClientRole(1));
        events.await("onChangeClientRoleSuccess 1");
        assertNull(server.roomOption("r1"));

        kit.clearVideoCompositingLayout();
        assertNull(RtcEngine.getInstance().getVideoCompositingLayout());
    }

    @Test
    public void joinedEngineKeepsTheRoomInformed() throws Exception {
        server.stop();
        // A 1-second heartbeat, a 1-second stream status interval and 200 ms engine stats make
        // periodic work visible within waitFor's 10 seconds.
        server = TestSupport.startServer("agora", 1);
        TestSupport.cloudControl(1, 1);
        System.setProperty("io.agora.stub.statsIntervalMs", "200");
        TestSupport.Events events = TestSupport.loadEngine(kit);
        joinAsAnchor(kit, events, server);
        waitFor("two heartbeats", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.heartbeats("r1", "1001") >= 2;
            }
        });
        List<Map<String, String>> feedback = awaitReports(server, 0, 3);
        // The third status report's td is above 1000, so at least a second has passed since the
        // join.
        assertTrue(Long.parseLong(kv(feedback.get(2)).get("td")) > 1000);
        assertEquals(1, TestSupport.reports(server, 307).size());
        assertEquals("0", awaitReports(server, 308, 1).get(0).get("err"));

        assertEquals(0, kit.setClientRole(2));
        assertEquals(0, kit.setClientRole(1));
        events.await("onChangeClientRoleSuccess 1");
        waitFor("periodic feedback after the switch back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Map<String, String>> status = TestSupport.reports(server, 0);
                int end = 0;
                for (int i = 0; i < status.size(); i++) {
                    // Finds the index of the last eof 1 report, the one written by the switch to
                    // role 2. Example: six reports with the last eof 1 at index 3 give 6 - 3 = 3,
                    // which is more than 2, so periodic reports have resumed.
                    end = "1".equals(kv(status.get(i)).get("eof")) ? i : end;
                }
                return status.size() - end > 2;
            }
        });
    }

    @Test
    public void engineEventsReachTheApp() {
        TestSupport.Events events = TestSupport.loadEngine(kit);
        joinAsAnchor(kit, events, server);
        IRtcEngineEventHandler engine = RtcEngine.getInstance().getEventHandler();
        // Engine callbacks carry int uids, and the app receives them as strings.
        engine.onUserJoined(2002, 30);
        engine.onUserMuteAudio(2002, true);
        engine.onUserMuteVideo(2002, true);
        engine.onUserEnableVideo(2002, false);
        engine.onNetworkQuality(1001, 3, 4);
        engine.onFirstRemoteVideoFrame(2002, 640, 360, 50);
        engine.onUserOffline(2002, 1);
        events.await("onUserOffline 2002 1");
        events.await("onFirstRemoteVideoFrame 2002 640 360 50");
        assertTrue(events.lines.containsAll(java.util.Arrays.asList("onUserJoined 2002 30", "onUserMuteAudio 2002 true",
                "onUserMuteVideo 2002 true", "onUserEnableVideo 2002 false", "onNetworkQuality 1001 3 4")));
        assertEquals("2002", kv(awaitReports(server, 321, 1).get(0)).get("remt_uid"));
        assertEquals("640", kv(awaitReports(server, 318, 1).get(0)).get("vw"));

        // Errors 17, 101, 102, 109 and 110 each reach the app as type 3601, and the second 305
        // report carries 17.
        for (int err : new int[]{17, 101, 102, 109, 110}) {
            engine.onError(err);
            events.await("onError 3601 " + err);
        }
        assertEquals("17", awaitReports(server, 305, 6).get(1).get("err"));
        // Errors 5 and 18 reach the app as type 3602; afterwards onLeaveChannel has been seen and
        // two 301 reports have arrived.
        engine.onError(5);
        events.await("onError 3602 5");
        engine.onError(18);
        events.await("onError 3602 18");
        assertTrue(events.lines.contains("onLeaveChannel"));
        assertEquals(2, awaitReports(server, 301, 2).size());

        engine.onConnectionInterrupted();
        events.await("onConnectionInterrupted");
        awaitReports(server, 313, 1);

        kit.leaveChannel();
        Map<String, String> end = kv(awaitReports(server, 0, 2).get(1));
        // rtc_tq in the final status report equals the txQuality (3) reported for local user 1001
        // above.
        assertEquals("3", end.get("rtc_tq"));
    }

    @Test
    public void connectionLostRepeats() {
        final TestSupport.Events events = TestSupport.loadEngine(kit);
        joinAsAnchor(kit, events, server);
        IRtcEngineEventHandler engine = RtcEngine.getInstance().getEventHandler();
        engine.onConnectionLost();
        events.await("onConnectionLost 112");
        awaitReports(server, 312, 1);
        // While the connection stays lost, the event repeats on its own without another engine
        // call.
        waitFor("the repeated report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Collections.frequency(events.lines, "onConnectionLost 112") == 2;
            }
        });
        // The rejoin stops the repeating; the second loss sends another 312 report.
        engine.onRejoinChannelSuccess("r1", 1001, 10);
        events.await("onRejoinChannelSuccess r1 1001");

        engine.onConnectionLost();
        awaitReports(server, 312, 2);
        kit.leaveChannel();
        // Sleeps past any pending repeat, then idles the looper so a delayed one would run. The
        // total must stay 3 (two from the first loss, one from the second), which shows that
        // leaving stops the repeats.
        try {
            Thread.sleep(5500);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Collections.frequency(events.lines, "onConnectionLost 112"));
    }
}
