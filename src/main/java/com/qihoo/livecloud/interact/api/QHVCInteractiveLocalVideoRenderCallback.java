package com.qihoo.livecloud.interact.api;

import java.nio.ByteBuffer;

/**
 * The app's renderer of the local camera frames: the SDK asks for a buffer, fills it and queues it
 * back.
 */
public interface QHVCInteractiveLocalVideoRenderCallback {

    /**
     * A negative index means no buffer is free, and the frame is skipped. A null from
     * getInputBuffer skips it too.
     */
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int bufferIndex);

    void queueInputBuffer(int bufferIndex, int width, int height, int stride);
}
