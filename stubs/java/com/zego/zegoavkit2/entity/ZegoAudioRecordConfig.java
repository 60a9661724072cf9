// Stand-in: the vendor SDK's audio record selection (which audio to deliver, and its format).
package com.zego.zegoavkit2.entity;

public class ZegoAudioRecordConfig {
    public int mask;
    public int sampleRate;
    public int channels;
}
