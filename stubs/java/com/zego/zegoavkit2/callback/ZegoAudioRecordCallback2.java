// Stand-in: the vendor SDK's recorded audio callback, with the record type.
package com.zego.zegoavkit2.callback;

public interface ZegoAudioRecordCallback2 {
    void onAudioRecordCallback(byte[] data, int sampleRate, int numOfChannels, int bitDepth, int type);
}
