// Stand-in for the vendor's external video frame.
package io.agora.rtc.video;

public class AgoraVideoFrame {
    public static final int FORMAT_NV21 = 1;
    public static final int FORMAT_TEXTURE_OES = 2;

    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public int rotation;
    public byte[] buf;
}
