/*
 * Drives the interactive kit with the Agora vendor against a local RoomServer, through an
 * RtcEngine that records each call it gets as text in getCalls. setUp starts the server and the
 * kit. Each test calls load when it wants the engine set up. tearDown destroys the kit before
 * stopping the server. Tests check two things: the recorded call strings, and the stat reports the
 * server received, found by stat id or name through awaitReports. Events from the kit are checked
 * as text lines in the recorder that load returns.
 */
package com.qihoo.livecloud.interact;

import static com.qihoo.livecloud.interact.TestSupport.awaitReports;
import static com.qihoo.livecloud.interact.TestSupport.kv;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.api.QHVCInteractiveUtils;
import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.qihoo.livecloud.interact.interactsdk.GPVideoProfile;
import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.interact.sdk.agora.QHLiveCloudVideoSourceForAgora;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class AgoraMediaTest {
    private RoomServer server;
    private QHVCInteractiveKit kit;
    private TestSupport.Events events;

    @Before
    public void setUp() {
        // The server is told the vendor "agora"; the engine itself is not created until a test
        // calls load.
        server = TestSupport.startServer("agora", 15);
        kit = TestSupport.startKit();
    }

    @After
    public void tearDown() {
        // The kit is closed and destroyed before the server stops.
        kit.closeCollectingData();
        kit.destroy();
        server.stop();
    }

    private void load() {
        events = TestSupport.loadEngine(kit);
    }

    private static List<String> calls() {
        return RtcEngine.getInstance().getCalls();
    }

    /**
     * containsAll ignores order and repeats; on failure the message shows the whole call list.
     */
    private void assertCalled(String... expected) {
        assertTrue(calls().toString(), calls().containsAll(Arrays.asList(expected)));
    }

    @Test
    public void rendererViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            // Before load no vendor is set, and the test expects a NullPointerException here.
            QHVCInteractiveUtils.CreateRendererView(activity);
            fail("no vendor yet");
        } catch (NullPointerException expected) {
        }
        load();
        // Once loaded, a null context yields no view.
        assertNull(QHVCInteractiveUtils.CreateRendererView(null));
        View view = QHVCInteractiveUtils.CreateRendererView(activity);
        assertTrue(view instanceof SurfaceView);
        // The uid is numeric, so it is accepted and reaches the engine with the view's class name
        // in the call text.
        assertEquals(0, kit.setupLocalVideo(view, 1, "1001"));
        assertCalled("setupLocalVideo(" + view.getClass().getSimpleName() + ", 1, 1001)");
        // A non-numeric uid such as "me" is refused with -101.
        assertEquals(-101, kit.setupLocalVideo(view, 1, "me"));
        try {
            // A TextureView is refused with a RuntimeException under Agora.
            kit.setupLocalVideo(new TextureView(activity), 1, "1001");
            fail("a TextureView can't show Agora's video");
        } catch (RuntimeException expected) {
        }

        assertEquals(0, kit.setupRemoteVideo(new SurfaceView(activity), 2, "2002", "stream2"));
        // Remote setup also requests stream type 0 for that uid, and report 317 names the remote
        // uid.
        assertCalled("setupRemoteVideo(SurfaceView, 2, 2002)", "setRemoteVideoStreamType(2002, 0)");
        assertEquals("2002", kv(awaitReports(server, 317, 1).get(0)).get("remt_uid"));

        // Changing the vendor changes the view type: "zego" gives a TextureView and "Qlive" gives
        // null.
        QHLiveCloudConfig.getInstance().setVendor("zego");
        assertTrue(QHVCInteractiveUtils.CreateRendererView(activity) instanceof TextureView);
        QHLiveCloudConfig.getInstance().setVendor("Qlive");
        assertNull(QHVCInteractiveUtils.CreateRendererView(activity));
    }

    @Test
    public void remoteSurfaceReplaysTheFirstFrame() {
        load();
        Surface surface = new Surface(new SurfaceTexture(false));
        assertEquals(0, kit.setupRemoteVideo(surface, 1, "2002", "stream2"));
        assertCalled("setSurface(true, 1, 2002)", "setRemoteVideoStreamType(2002, 0)");
        // Simulates the engine's first-frame event with an elapsed time of 80.
        RtcEngine.getInstance().getEventHandler().onFirstRemoteVideoFrame(2002, 640, 360, 80);
        events.await("onFirstRemoteVideoFrame 2002 640 360 80");

        // Removal returns 1, detaches the surface and sends report 320.
        assertEquals(1, kit.removeRemoteVideo("stream2", "2002"));
        assertCalled("setSurface(false, 2, 2002)");
        awaitReports(server, 320, 1);
        kit.setRemoteVideoStream("2002", 1);
        kit.setupRemoteVideo(surface, 1, "2002", "stream2");
        // Setting up the same uid again replays the remembered first frame at 640x360, with
        // elapsed time 0.
        assertTrue(events.lines.contains("onFirstRemoteVideoFrame 2002 640 360 0"));
        // The second-to-last engine call must carry stream type 1 from setRemoteVideoStream, not
        // the default 0.
        assertEquals("setRemoteVideoStreamType(2002, 1)", calls().get(calls().size() - 2));
        surface.release();
    }

    @Test
    public void audioAndVideoControlsReachTheEngine() {
        load();
        assertEquals(0, kit.enableAudio());
        assertEquals(0, kit.disableAudio());
        assertEquals(0, kit.enableVideo());
        assertEquals(0, kit.disableVideo());
        assertEquals(0, kit.enableLocalVideo(false));
        assertEquals(0, kit.startPreview());
        assertEquals(0, kit.stopPreview());
        assertEquals(0, kit.switchCamera());
        assertEquals(0, kit.setEnableSpeakerphone(true));
        assertTrue(kit.isSpeakerphoneEnabled());
        assertEquals(0, kit.setEnableSpeakerphone(false));
        assertFalse(kit.isSpeakerphoneEnabled());
        assertEquals(0, kit.enableAudioVolumeIndication(500, 3));
        assertEquals(0, kit.setLocalRenderMode(2));
        assertEquals(0, kit.setRemoteRenderMode("2002", 1));
        // A non-numeric uid fails with -101 here as well.
        assertEquals(-101, kit.setRemoteRenderMode("two", 1));
        assertEquals(0, kit.setChannelProfile(1));
        assertEquals(0, kit.setLogFile("/tmp/agora.log"));
        assertCalled("enableAudio()", "disableAudio()", "enableVideo()", "disableVideo()", "enableLocalVideo(false)",
                "startPreview()", "stopPreview()", "switchCamera()", "enableAudioVolumeIndication(500, 3)",
                "setLocalRenderMode(2)", "setRemoteRenderMode(2002, 1)", "setChannelProfile(1)", "setLogFile(/tmp/agora.log)");

        assertEquals(0, kit.muteLocalAudioStream(true));
        assertEquals(0, kit.muteLocalVideoStream(true));
        assertEquals(0, kit.muteRemoteAudioStream("2002", true));
        assertEquals(0, kit.muteRemoteVideoStream("2002", false));
        assertEquals(0, kit.muteAllRemoteAudioStreams(true));
        assertEquals(0, kit.muteAllRemoteVideoStreams(true));
        assertCalled("muteLocalAudioStream(true)", "muteLocalVideoStream(true)", "muteRemoteAudioStream(2002, true)",
                "muteRemoteVideoStream(2002, false)", "muteAllRemoteAudioStreams(true)", "muteAllRemoteVideoStreams(true)");
        // Report 314 comes once per local mute, audio first and then video with muted "true".
        List<Map<String, String>> local = awaitReports(server, 314, 2);
        assertEquals("audio", kv(local.get(0)).get("mut_ty"));
        assertEquals("video", kv(local.get(1)).get("mut_ty"));
        assertEquals("true", kv(local.get(1)).get("muted"));
        // Report 315 covers remote mutes; the second entry is the video unmute of 2002.
        Map<String, String> remote = kv(awaitReports(server, 315, 2).get(1));
        assertEquals("2002", remote.get("remt_uid"));
        assertEquals("false", remote.get("muted"));
        // Report 316 comes once for each of the two mute-all calls.
        assertEquals(2, awaitReports(server, 316, 2).size());
    }

    @Test
    public void videoQuality() {
        load();
        // The "anchor" role's cloud model sets the main profile, turns on dual streams, and writes
        // the low stream as a JSON engine parameter.
        assertEquals(0, kit.setCloudControlRole("anchor"));
        assertCalled("setVideoProfileEx(368, 640, 15, 800)", "enableDualStreamMode(true)");
        String lowStream = RtcEngine.getInstance().getParameter("che.video.lowBitRateStreamParameter", null);
        assertTrue(lowStream, lowStream.contains("\"width\":180") && lowStream.contains("\"height\":320")
                && lowStream.contains("\"bitRate\":180"));
        // With the flag false, this profile gives 720 wide and 1280 high.
        GPVideoProfile portrait = GPVideoProfile.getVideoProfile(GPVideoProfile.VIDEO_PROFILE_720P_3, false);
        assertEquals(720, portrait.getWidth());
        assertEquals(1280, portrait.getHeight());

        // Profile 50 sets the start bitrate parameter to 1130, and profile 22 with true sets it to
        // 300.
        assertEquals(0, kit.setVideoProfile(50, false));
        assertEquals("1130", RtcEngine.getInstance().getParameter("che.video.startVideoBitRate", null));
        kit.setVideoProfile(22, true);
        assertEquals("300", RtcEngine.getInstance().getParameter("che.video.startVideoBitRate", null));
        assertEquals(0, kit.setLowStreamVideoProfile(320, 180, 15, 140));
        assertEquals(0, kit.enableDualStreamMode(false));
        assertEquals(0, kit.setRemoteVideoStream("2002", 1));
        // Once the app has set its own low stream and turned dual mode off, switching to
        // "audience" must not override them. No setVideoProfileEx(240, 424, 15, 200) call appears,
        // the low-stream parameter keeps 320x180 at 140, and dual mode is turned off exactly once.
        kit.setCloudControlRole("audience");
        assertFalse(calls().contains("setVideoProfileEx(240, 424, 15, 200)"));
        assertEquals("{\"width\":320,\"height\":180,\"frameRate\":15,\"bitRate\":140}",
                RtcEngine.getInstance().getParameter("che.video.lowBitRateStreamParameter", null));
        assertEquals(1, Collections.frequency(calls(), "enableDualStreamMode(false)"));
        assertCalled("setVideoProfile(50, false)", "setRemoteVideoStreamType(2002, 1)");

        kit.useHardwareEncoder(true);
        // The engine must receive requestSoftwareEncoder after this call.
        assertCalled("requestSoftwareEncoder()");
    }

    @Test
    public void audioFramesPassThroughTheApp() {
        load();
        // A one-slot array lets the anonymous callback hand the mixed frame back to the test.
        final byte[][] mixed = new byte[1][];
        kit.setAudioFrameCallback(new QHVCInteractiveAudioFrameCallback() {
            @Override
            public void onAudioFrame(byte[] data, int sampleRate, int channels, int bitDepth) {
                mixed[0] = data;
                assertEquals(48000, sampleRate);
                assertEquals(16, bitDepth);
            }

            @Override
            public byte[] onLocalAudioFrame(byte[] data, int sampleRate, int channels, int bitsPerSample) {
                assertArrayEquals(new byte[]{1, 2, 3, 4}, data);
                return new byte[]{9, 8, 7, 6};
            }
        });
        // The kit registers this observer with the engine; calling it directly runs the app
        // callback on the test thread, so its assertions fail the test.
        IAudioFrameObserver hook = RtcEngine.getInstance().getAudioFrameObserver();
        byte[] recorded = {1, 2, 3, 4};
        hook.onRecordFrame(recorded, 2, 2, 1, 48000);
        // The bytes the app returns are written into the engine's buffer in place.
        assertArrayEquals(new byte[]{9, 8, 7, 6}, recorded);
        byte[] playback = {5, 5};
        hook.onPlaybackFrame(playback, 1, 2, 1, 48000);
        // Playback frames reach the app with their content unchanged.
        assertArrayEquals(playback, mixed[0]);
    }

    @Test
    public void externalVideoCapture() {
        kit.openCollectingData();
        load();
        QHVCInteractiveVideoSourceEvent source = kit.getVideoSourceEvent();
        assertTrue(source instanceof QHLiveCloudVideoSourceForAgora);
        // Without texture mode the source hands out no texture.
        assertNull(source.getSurfaceTexture(640, 360));
        source.attach();
        // In byte mode, attach turns on the external source with a second flag of false; texture
        // mode uses true.
        assertCalled("setExternalVideoSource(true, false, true)");
        // An NV21 frame holds 12 bits per pixel, so 640*360*3/2 = 345,600 bytes.
        source.deliverFrame(new byte[640 * 360 * 3 / 2], 640, 360, 0, 0, AgoraVideoFrame.FORMAT_NV21,
                0, 640 * 360 * 3 / 2, 1L, 0);
        events.await("onFirstLocalVideoFrame 640 360");
        source.detach();
        assertCalled("setExternalVideoSource(false, false, true)");
    }

    @Test
    public void externalTextureCapture() {
        kit.openCollectingData();
        load();
        QHVCInteractiveVideoSourceEvent source = kit.getVideoSourceEvent();
        source.setVideoTransMode(QHVCInteractiveVideoSourceEvent.VideoTransMode.SURFACE_TEXTURE);
        source.getSurfaceTexture(640, 360);
        // The second request resizes the same texture, so the first local frame reports 320x180.
        SurfaceTexture texture = source.getSurfaceTexture(320, 180);
        source.attach();
        assertCalled("setExternalVideoSource(true, true, true)");
        // Drawing into the texture fires its frame-available listener, which sends the frame to
        // the engine.
        TestSupport.drawFrame(texture);
        events.await("onFirstLocalVideoFrame 320 180");
    }

    @Test
    public void destroyReleasesTheEngine() {
        load();
        kit.setAudioFrameCallback(null);
        RtcEngine engine = RtcEngine.getInstance();
        // Destroy clears the engine instance and its audio observer and sends session_stop.
        kit.destroy();
        assertNull(RtcEngine.getInstance());
        assertNull(engine.getAudioFrameObserver());
        awaitReports(server, "session_stop", 1);
        // After destroy, engine calls return -700, the speakerphone reads false, and no video
        // source remains.
        assertEquals(-700, kit.joinChannel());
        assertEquals(-700, kit.enableAudio());
        assertEquals(-700, kit.muteLocalAudioStream(true));
        assertFalse(kit.isSpeakerphoneEnabled());
        assertNull(kit.getVideoSourceEvent());
    }
}
