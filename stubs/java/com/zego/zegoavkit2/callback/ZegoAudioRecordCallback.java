// Stand-in: the vendor SDK's (older) recorded audio callback.
package com.zego.zegoavkit2.callback;

public interface ZegoAudioRecordCallback {
    void onAudioRecordCallback(byte[] data, int sampleRate, int numOfChannels, int bitDepth);
}
