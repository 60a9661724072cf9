// Stand-in for the vendor's engine implementation; see RtcEngine.
package io.agora.rtc.internal;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

public class RtcEngineImpl extends RtcEngine {

    public RtcEngineImpl(IRtcEngineEventHandler handler) {
        super(handler);
    }

    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        return call("setVideoProfileEx", width, height, frameRate, bitrate);
    }
}
