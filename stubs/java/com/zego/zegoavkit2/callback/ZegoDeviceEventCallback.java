// Stand-in: the vendor SDK's device error callback.
package com.zego.zegoavkit2.callback;

public interface ZegoDeviceEventCallback {
    void onDeviceError(String deviceName, int errorCode);
}
