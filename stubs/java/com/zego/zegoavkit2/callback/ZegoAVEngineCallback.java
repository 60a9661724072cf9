// Stand-in: the vendor SDK's engine lifecycle callback.
package com.zego.zegoavkit2.callback;

public interface ZegoAVEngineCallback {
    void onAVEngineStop();
}
