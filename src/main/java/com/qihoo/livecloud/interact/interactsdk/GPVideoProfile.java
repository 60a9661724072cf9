/*
 * Maps a numeric profile level to a capture width, height, frame rate, encoder bitrate and
 * per-frame delay, optionally turned for landscape. One shared instance is reconfigured by every
 * getVideoProfile call and then returned, so all callers see the values of the most recent call.
 * It starts at the 720P_3 portrait setting of 720x1280 at 30 fps.
 */
package com.qihoo.livecloud.interact.interactsdk;

public class GPVideoProfile {
    public static final int VIDEO_PROFILE_240P_3 = 22;
    public static final int VIDEO_PROFILE_240P_4 = 23; // 分辨率 424x240 fps 15 编码码率 220
    public static final int VIDEO_PROFILE_360P_3 = 32; // 分辨率 360x360 fps 15 编码码率 260
    public static final int VIDEO_PROFILE_360P_4 = 33; // 分辨率 640x360 fps 15 编码码率 600
    public static final int VIDEO_PROFILE_360P_6 = 35; // 分辨率 360x360 fps 30 编码码率 400
    public static final int VIDEO_PROFILE_360P_9 = 38; // 分辨率 640x360 fps 15 编码码率 800
    public static final int VIDEO_PROFILE_480P_3 = 42; // 分辨率 480x480 fps 15 编码码率 400
    public static final int VIDEO_PROFILE_480P_6 = 45; // 分辨率 480x480 fps 30 编码码率 600
    public static final int VIDEO_PROFILE_480P_8 = 47; // 分辨率 848x480 fps 15 编码码率 610
    public static final int VIDEO_PROFILE_480P_9 = 48; // 分辨率 848x480 fps 30 编码码率 930
    public static final int VIDEO_PROFILE_720P = 50; // 分辨率 1280x720 fps 15 编码码率 1130
    public static final int VIDEO_PROFILE_720P_3 = 52; // 分辨率 1280x720 fps 30 编码码率 1710
    public static final int VIDEO_PROFILE_360P = 30; // 分辨率 360x640 fps 15 编码码率 400

    /**
     * Created when the class loads; this is the one instance every caller receives.
     */
    private static GPVideoProfile profile = new GPVideoProfile();

    private int width;
    private int height;
    private int fps;
    private long delay;
    private int encoderBitrate;

    /**
     * Seeding with a known level means fps is never zero, so the division in setLevel cannot
     * divide by zero even when the first requested level matches no case.
     */
    private GPVideoProfile(){
        setLevel(VIDEO_PROFILE_720P_3, false);
    }

    /**
     * Changes the shared instance before returning it, so a caller holding an earlier result sees
     * its fields change; read the values right away if later calls may follow.
     */
    public static GPVideoProfile getVideoProfile(int level, boolean landscape) {
        profile.setLevel(level, landscape);
        return profile;
    }

    /**
     * A level with no matching case keeps the width, height, fps and bitrate from the previous
     * call, and the landscape swap then applies to those kept values.
     */
    private void setLevel(int level, boolean landscape) {
        switch (level) {
            case VIDEO_PROFILE_240P_3:
                width = 240;
                height = 240;
                fps = 15;
                encoderBitrate = 140;
                break;
            case VIDEO_PROFILE_240P_4:
                width = 240;
                height = 424;
                fps = 15;
                encoderBitrate = 220;
                break;
            case VIDEO_PROFILE_360P:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_3:
                width = 360;
                height = 360;
                fps = 15;
                encoderBitrate = 260;
                break;
            case VIDEO_PROFILE_360P_4:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_360P_6:
                width = 360;
                height = 360;
                fps = 30;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_9:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 800;
                break;
            case VIDEO_PROFILE_480P_3:
                width = 480;
                height = 480;
                fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_480P_6:
                width = 480;
                height = 480;
                fps = 30;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_480P_8:
                width = 480;
                height = 848;
                fps = 15;
                encoderBitrate = 610;
                break;
            case VIDEO_PROFILE_480P_9:
                width = 480;
                height = 848;
                fps = 30;
                encoderBitrate = 930;
                break;
            case VIDEO_PROFILE_720P:
                width = 720;
                height = 1280;
                fps = 15;
                encoderBitrate = 1130;
                break;
            case VIDEO_PROFILE_720P_3:
                width = 720;
                height = 1280;
                fps = 30;
                encoderBitrate = 1710;
                break;
        }

        // Whole milliseconds per frame by integer division: 15 fps gives 66 and 30 fps gives 33.
        // This uses fps before the swap, which does not touch it anyway.
        delay = 1000/fps;

        // The table stores short side as width; landscape swaps them, so 720P_3 becomes 1280x720
        // and square profiles are unaffected.
        if (landscape) {
            int temp = width;
            width = height;
            height = temp;
        }
    }

    /**
     * Width after any landscape swap, for example 1280 for 720P_3 in landscape and 720 in
     * portrait.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Frame rate and bitrate ignore the landscape flag; only width and height trade places.
     */
    public int getFps() {
        return fps;
    }

    public int getEncoderBitrate() {
        return encoderBitrate;
    }

    public long getFrameDelay() {
        return delay;
    }
}
