// Stand-in: the vendor SDK's media side info callback.
package com.zego.zegoavkit2.callback;

import java.nio.ByteBuffer;

public interface ZegoMediaSideCallback {
    void onRecvMediaSideInfo(ByteBuffer dataBuf, int dataLen);
}
