// Stand-in: the vendor SDK's audio frame, as passed to audio pre-processing.
package com.zego.zegoavkit2.entity;

import java.nio.ByteBuffer;

public class ZegoAudioFrame {
    public ByteBuffer buffer;
    public int frameType;
    public int samples;
    public int bytesPerSample;
    public int channels;
    public int sampleRate;
    public int configLen;
    public int bufLen;
    public double timeStamp;
}
