// Stand-in: the vendor SDK's audio pre-processing callback (gets each local audio frame, returns the frame to send).
package com.zego.zegoavkit2.callback;

import com.zego.zegoavkit2.entity.ZegoAudioFrame;

public interface IZegoAudioPrepCallback2 {
    ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame);
}
