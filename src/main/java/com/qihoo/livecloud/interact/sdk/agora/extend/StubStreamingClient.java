package com.qihoo.livecloud.interact.sdk.agora.extend;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;

/**
 * Hands the engine's raw audio to the app's audio frame callback.
 */
public class StubStreamingClient {
    /**
     * The callback is set from the app and read on every frame from the engine's observer.
     */
    private volatile QHVCInteractiveAudioFrameCallback mAudioFrameCallback;

    public void setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback) {
        mAudioFrameCallback = callback;
    }

    /**
     * A recorded frame before it is sent; the app's non-empty result replaces it.
     */
    byte[] onRecordFrame(byte[] data, int sampleRate, int channels, int bitsPerSample) {
        QHVCInteractiveAudioFrameCallback callback = mAudioFrameCallback;
        // With no callback this returns null, and the recorded frame is kept unchanged.
        return callback == null ? null : callback.onLocalAudioFrame(data, sampleRate, channels, bitsPerSample);
    }

    void onMixedFrame(byte[] data, int sampleRate, int channels, int bitsPerSample) {
        // The playback buffer is passed through as it is, not copied as on the record path.
        QHVCInteractiveAudioFrameCallback callback = mAudioFrameCallback;
        if (callback != null) {
            callback.onAudioFrame(data, sampleRate, channels, bitsPerSample);
        }
    }
}
