package com.qihoo.livecloud.interact;

import static com.qihoo.livecloud.interact.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.qihoo.livecloud.interact.api.QHVCInteractiveKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.RoomServer;

@RunWith(RobolectricTestRunner.class)
public class AgoraSessionTest {
    private RoomServer server;
    private QHVCInteractiveKit kit;

    @Before
    public void setUp() {
        server = TestSupport.startServer("agora", 15);
        kit = TestSupport.startKit();
    }

    @After
    public void tearDown() {
        kit.destroy();
        server.stop();
    }

    @Test
    public void loadJoinLeave() {
        TestSupport.Events events = TestSupport.loadEngine(kit);
        assertEquals(0, kit.setClientRole(1));
        assertEquals(0, kit.joinChannel());
        events.await("onJoinChannelSuccess r1 1001");
        waitFor("the member in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.members("r1").containsKey("1001");
            }
        });
        assertEquals(0, kit.leaveChannel());
        waitFor("the member gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.members("r1").isEmpty();
            }
        });
        assertFalse(server.requests().contains("/room/userHeartbeat"));
    }
}
