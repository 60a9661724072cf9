/*
 * Feeds the app's own video into the Zego kit as its capture source. The kit hands over a client
 * through setClient, and attach and detach decide whether frames reach it. Byte frames from
 * deliverFrame go straight to that client. In texture mode, frames drawn into the texture from
 * getSurfaceTexture go there as well. The client, the attach flag and the texture size are
 * volatile, and frame callbacks read them without locks.
 */
package com.qihoo.livecloud.interact.sdk.zego;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.interact.api.QHVCInteractiveVideoSourceEvent;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

/**
 * The app's own video as the Zego kit's capture source: while attached, each delivered frame goes
 * to the client the kit handed over.
 */
public class QHLiveCloudVideoSourceForZego implements QHVCInteractiveVideoSourceEvent, ZegoVideoCaptureFactory {
    private volatile Client mClient;
    private volatile boolean mAttached = false;
    /**
     * Defaults to byte frames, so getSurfaceTexture returns null until setVideoTransMode picks
     * SURFACE_TEXTURE.
     */
    private int mTransMode = VideoTransMode.VIDEO_FRAME_DATA;
    private SurfaceTexture mSurfaceTexture;
    private volatile int mTextureWidth;
    private volatile int mTextureHeight;

    @Override
    public void setClient(Client client) {
        mClient = client;
    }

    @Override
    public void setVideoTransMode(int mode) {
        mTransMode = mode;
    }

    /**
     * Only in texture mode: the texture the app draws into; while attached, each frame drawn goes
     * to the kit's client.
     */
    @Override
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        if (mTransMode != VideoTransMode.SURFACE_TEXTURE) {
            return null;
        }
        if (mSurfaceTexture == null) {
            // The texture is created once and reused. Its listener reads the size fields at each
            // frame, so a later call with a new size changes the reported size without making a
            // new texture.
            mSurfaceTexture = new SurfaceTexture(false);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Copied to a local so the null check and the call see the same client even if
                    // setClient runs in between.
                    Client client = mClient;
                    if (mAttached && client != null) {
                        // SurfaceTexture timestamps are in nanoseconds; dividing by 1,000,000
                        // gives milliseconds, so 33,000,000 ns becomes 33.
                        client.onTextureCaptured(mTextureWidth, mTextureHeight, surfaceTexture.getTimestamp() / 1000000);
                    }
                }
            });
        }
        mTextureWidth = width;
        mTextureHeight = height;
        mSurfaceTexture.setDefaultBufferSize(width, height);
        return mSurfaceTexture;
    }

    @Override
    public void deliverFrame(byte[] data, int width, int height, int rotateDegree, int mirror, int pixelFormat,
                             int format, int numberOfBytes, long timestamp, int extra) {
        Client client = mClient;
        if (mAttached && client != null) {
            // numberOfBytes is passed as the data length; mirror, pixelFormat, format and extra
            // are not forwarded.
            client.onByteBufferFrameCaptured(data, numberOfBytes, width, height, rotateDegree, timestamp);
        }
    }

    @Override
    public void attach() {
        mAttached = true;
    }

    @Override
    public void detach() {
        mAttached = false;
        // Releasing here means the next getSurfaceTexture after detach builds a new texture, so
        // the app must fetch it again.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
