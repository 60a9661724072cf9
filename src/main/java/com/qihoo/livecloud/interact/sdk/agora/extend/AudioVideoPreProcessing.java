/*
 * Registers one audio observer on the RtcEngine singleton and routes its frames to a
 * StubStreamingClient. Recorded frames are offered to the client as a copy, and any non-empty
 * result is written back over the engine's buffer. Playback frames are passed on only after
 * openMixedAudio(true). Both hooks return true and do nothing while no client is set.
 */
package com.qihoo.livecloud.interact.sdk.agora.extend;

import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.RtcEngine;

/**
 * Hooks the engine's raw audio: recorded frames go through the streaming client and come back
 * changed; mixed playback frames reach it once opened.
 */
public class AudioVideoPreProcessing {
    private StubStreamingClient mStreamingClient;
    private volatile boolean mMixedAudio = false;
    private RtcEngine mRtcEngine;

    private final IAudioFrameObserver mAudioFrameObserver = new IAudioFrameObserver() {
        @Override
        public boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
            // The field is read once, so the null check and the call use the same client even if
            // another is set meanwhile.
            StubStreamingClient client = mStreamingClient;
            if (client != null) {
                // Bits are bytes times eight, so 2-byte samples report 16. A result shorter than
                // the frame replaces only its start: 960 bytes over a 1920-byte frame leave the
                // last 960 as recorded, and longer results are cut to the frame.
                byte[] result = client.onRecordFrame(samples.clone(), samplesPerSec, channels, bytesPerSample * 8);
                if (result != null && result.length > 0) {
                    System.arraycopy(result, 0, samples, 0, Math.min(result.length, samples.length));
                }
            }
            return true;
        }

        @Override
        public boolean onPlaybackFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
            StubStreamingClient client = mStreamingClient;
            if (client != null && mMixedAudio) {
                client.onMixedFrame(samples, samplesPerSec, channels, bytesPerSample * 8);
            }
            return true;
        }
    };

    public void setStreamingClient(StubStreamingClient client) {
        mStreamingClient = client;
    }

    public void registerPreProcessing() {
        mRtcEngine = RtcEngine.getInstance();
        // Nothing is registered when no engine exists yet, and deregisterPreProcessing then does
        // nothing either.
        if (mRtcEngine != null) {
            mRtcEngine.registerAudioFrameObserver(mAudioFrameObserver);
        }
    }

    public void openMixedAudio(boolean open) {
        mMixedAudio = open;
    }

    public void deregisterPreProcessing() {
        if (mRtcEngine != null) {
            mRtcEngine.registerAudioFrameObserver(null);
            mRtcEngine = null;
        }
    }
}
