// Stand-in: the vendor SDK's audio pre-processing settings.
package com.zego.zegoavkit2.entity;

public class ZegoExtPrepSet {
    public int sampleRate;
    public int channels;
}
