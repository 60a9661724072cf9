/*
 * Scans the device's regular codec list for a hardware-accelerated encoder advertising "video/avc"
 * (H.264); the shared instance holds no state.
 */
package com.qihoo.livecloud.tools;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public class CodecConfig {
    private static final CodecConfig sInstance = new CodecConfig();

    public static CodecConfig getInstance() {
        return sInstance;
    }

    /**
     * Whether the device lists a hardware H.264 encoder.
     */
    public boolean supportRtcHardwareEncode() {
        // The codec list is rebuilt on every call; isHardwareAccelerated needs API level 29 or
        // later.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() || !info.isHardwareAccelerated()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/avc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
