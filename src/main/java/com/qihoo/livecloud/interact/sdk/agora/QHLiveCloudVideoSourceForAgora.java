/*
 * Feeds externally produced video to the Agora engine in one of two modes. In frame mode the
 * caller passes each frame's bytes to deliverFrame; in texture mode getSurfaceTexture returns a
 * texture, and each new frame in it is pushed as an OES texture frame. attach tells the engine
 * which mode is in use, so setVideoTransMode has to come before it. detach switches the external
 * source off and drops the texture.
 */
package com.qihoo.livecloud.interact.sdk.agora;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.AgoraVideoFrame;

/**
 * The app's own video pushed into the Agora engine, as frames or through a texture the app draws
 * into.
 */
public class QHLiveCloudVideoSourceForAgora implements QHVCInteractiveVideoSourceEvent {
    private final RtcEngine mRtcEngine;
    /**
     * Frame mode until setVideoTransMode says otherwise.
     */
    private int mTransMode = VideoTransMode.VIDEO_FRAME_DATA;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Written by getSurfaceTexture and read by the frame listener; volatile so the listener sees
     * the latest size.
     */
    private volatile int mTextureWidth;
    private volatile int mTextureHeight;

    public QHLiveCloudVideoSourceForAgora(RtcEngine rtcEngine) {
        mRtcEngine = rtcEngine;
    }

    @Override
    public void setVideoTransMode(int mode) {
        mTransMode = mode;
    }

    /**
     * Only in texture mode; each frame drawn into the texture is pushed to the engine.
     */
    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        if (mTransMode != VideoTransMode.SURFACE_TEXTURE) {
            return null;
        }
        // The texture is created once; later calls only update the size and return the same
        // object.
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(false);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    AgoraVideoFrame frame = new AgoraVideoFrame();
                    frame.format = AgoraVideoFrame.FORMAT_TEXTURE_OES;
                    frame.stride = mTextureWidth;
                    frame.height = mTextureHeight;
                    // getTimestamp is in nanoseconds; dividing by one million gives milliseconds,
                    // so 2,500,000,000 becomes 2500.
                    frame.timeStamp = surfaceTexture.getTimestamp() / 1000000;
                    mRtcEngine.pushExternalVideoFrame(frame);
                }
            });
        }
        mTextureWidth = width;
        mTextureHeight = height;
        mSurfaceTexture.setDefaultBufferSize(width, height);
        return mSurfaceTexture;
    }

    /**
     * pixelFormat is the frame's layout as the engine names it, such as AgoraVideoFrame.FORMAT_NV21.
     */
    @Override
    public void deliverFrame(byte[] data, int width, int height, int rotateDegree, int mirror, int pixelFormat,
                             int format, int numberOfBytes, long timestamp, int extra) {
        AgoraVideoFrame frame = new AgoraVideoFrame();
        // pixelFormat, not format, becomes the engine's frame format, and the width is used as
        // stride.
        frame.format = pixelFormat;
        frame.buf = data;
        frame.stride = width;
        frame.height = height;
        frame.rotation = rotateDegree;
        frame.timeStamp = timestamp;
        mRtcEngine.pushExternalVideoFrame(frame);
    }

    @Override
    public void attach() {
        // The second argument follows the mode at this moment; a later mode change does not reach
        // the engine until attach runs again.
        mRtcEngine.setExternalVideoSource(true, mTransMode == VideoTransMode.SURFACE_TEXTURE, true);
    }

    @Override
    public void detach() {
        mRtcEngine.setExternalVideoSource(false, false, true);
        // Once the texture is released, the next getSurfaceTexture in texture mode builds a fresh
        // one.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
