package com.qihoo.livecloud.interact.api;

import java.nio.ByteBuffer;

/**
 * The app's renderer of a remote user's frames: the engine asks for a buffer, fills it and queues
 * it back.
 */
public interface QHVCInteractiveRemoteVideoRenderCallback {

    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int bufferIndex);

    /**
     * Unlike the local callback, each queued frame here carries the uid of the user it belongs to.
     */
    void queueInputBuffer(int bufferIndex, String uid, int width, int height, int stride);
}
