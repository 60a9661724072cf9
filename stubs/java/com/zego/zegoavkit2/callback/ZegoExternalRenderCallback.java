// Stand-in: the vendor SDK's external render callback (the app supplies buffers the engine fills with decoded frames).
package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

public interface ZegoExternalRenderCallback {
    int dequeueInputBuffer(int width, int height, int stride);

    ByteBuffer getInputBuffer(int bufferIndex);

    void queueInputBuffer(int bufferIndex, int channelIndex, int width, int height, int stride);
}
