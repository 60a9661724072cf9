// Stand-in for the vendor SDK's ZegoExternalVideoCapture: hands an external video source to the (stand-in) engine.
package com.zego.zegoavkit2;

public final class ZegoExternalVideoCapture {

    private ZegoExternalVideoCapture() {
    }

    /** Called by name from ZegoAVKit.setVideoCaptureFactory; null removes the current source. */
    public static boolean setVideoCaptureFactory(ZegoVideoCaptureFactory factory, int channelIndex) {
        ZegoAVKitJNI.getInstance().takeVideoCaptureFactory(factory);
        return true;
    }
}
