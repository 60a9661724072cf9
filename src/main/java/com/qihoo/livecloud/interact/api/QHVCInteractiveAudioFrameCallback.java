package com.qihoo.livecloud.interact.api;

/**
 * Raw audio of the session, for the app to read or change.
 */
public interface QHVCInteractiveAudioFrameCallback {

    /**
     * Mixed or remote audio; read only.
     */
    void onAudioFrame(byte[] data, int sampleRate, int channels, int bitDepth);

    /**
     * Local audio before it is sent. A non-empty result replaces the frame's audio; null or empty
     * keeps it.
     */
    byte[] onLocalAudioFrame(byte[] data, int sampleRate, int channels, int bitsPerSample);
}
