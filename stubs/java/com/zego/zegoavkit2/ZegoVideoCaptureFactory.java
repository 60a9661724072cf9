// Stand-in for the vendor SDK's ZegoVideoCaptureFactory: an external video source the engine hands a client to push frames into.
package com.zego.zegoavkit2;

public interface ZegoVideoCaptureFactory {

    /** The engine's frame sink: set when the source is taken, null when it is removed. */
    void setClient(Client client);

    interface Client {
        void onByteBufferFrameCaptured(byte[] data, int size, int width, int height, int rotation, long timestampMs);

        /** A frame drawn into the source's texture. */
        void onTextureCaptured(int width, int height, long timestampMs);
    }
}
