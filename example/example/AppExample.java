/*
 * Drives one whole session the way an app would, inside a Robolectric test: it sets up the SDK
 * with an Activity, loads the engine, joins as a role-1 client, shows local video, mutes audio,
 * then leaves and destroys the kit. Each step that answers through a callback is followed by
 * await. await pumps the main looper until the handler has recorded that event's name in arrived,
 * and it fails the test as soon as onError has been recorded.
 */
package example;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveEventHandler;
import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;
import com.qihoo.livecloud.interact.api.QHVCInteractiveUtils;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An app's use of the SDK, with Robolectric as the Android host, against the stand-in server
 * started as the README says. Run with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * Names of the events the handler has received, in arrival order; a copy-on-write list, so the
     * polling loop can read it while callbacks add to it.
     */
    private final List<String> arrived = new CopyOnWriteArrayList<>();

    private final QHVCInteractiveEventHandler handler = new QHVCInteractiveEventHandler() {
        @Override
        public void onLoadEngineSuccess(String roomId, String userId) {
            arrived("onLoadEngineSuccess", roomId + " " + userId);
        }

        @Override
        public void onError(int errType, int errCode) {
            arrived("onError", errType + " " + errCode);
        }

        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            arrived("onJoinChannelSuccess", channel + " " + uid + " " + elapsed + " ms");
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            arrived("onRtcStats", stats.toString());
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            arrived("onLeaveChannel", stats.toString());
        }
    };

    private void arrived(String event, String detail) {
        System.out.println("callback " + event + ": " + detail);
        arrived.add(event);
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /**
     * Runs the main looper, where the SDK hands its events to the app, until the event arrives.
     */
    private void await(String event) throws InterruptedException {
        // Polls at most 1000 times with a 10 ms sleep each, so roughly ten seconds plus looper
        // time; if the event never comes, the loop simply ends and the test goes on.
        for (int i = 0; i < 1000 && !arrived.contains(event); i++) {
            if (arrived.contains("onError")) {
                fail("the SDK reported an error; is the stand-in server running?");
            }
            // Runs the tasks waiting on the main looper; callbacks queued there reach the handler
            // only through this call.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QHVCSdk.getInstance().init(activity, new QHVCSdkConfig("demo_business", "1.0", "demo_machine"));
        QHVCInteractiveKit kit = QHVCInteractiveKit.getInstance();
        kit.setPublicServiceInfo("demo_channel", "demo_key", "demo_sign");

        // loadEngine is given the recording handler; the role is set and the channel joined only
        // after onLoadEngineSuccess has been seen.
        print("loadEngine", kit.loadEngine("room1", "1001", "session1", null, handler));
        await("onLoadEngineSuccess");
        print("setClientRole(1)", kit.setClientRole(1));
        print("joinChannel", kit.joinChannel());
        await("onJoinChannelSuccess");

        View view = QHVCInteractiveUtils.CreateRendererView(activity);
        print("CreateRendererView", view.getClass().getSimpleName());
        print("setupLocalVideo", kit.setupLocalVideo(view, 1, "1001"));
        print("muteLocalAudioStream(true)", kit.muteLocalAudioStream(true));
        // onRtcStats is awaited as a sign that the joined session is running before it is left.
        await("onRtcStats");

        // Leaving is awaited through onLeaveChannel before destroy releases the kit.
        print("leaveChannel", kit.leaveChannel());
        await("onLeaveChannel");
        kit.destroy();
        print("destroy", "done");
    }
}
