// Stand-in for the vendor SDK's ZegoAvConfig: video resolution, frame rate and bitrate, with per-level defaults.
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        VeryLow, Low, Generic, High, VeryHigh, SuperHigh
    }

    private int mEncodeWidth;
    private int mEncodeHeight;
    private int mCaptureWidth;
    private int mCaptureHeight;
    private int mFps;
    private int mBitrate;

    public ZegoAvConfig(Level level) {
        int width;
        int height;
        int bitrate;
        switch (level == null ? Level.Generic : level) {
            case VeryLow:
                width = 180;
                height = 320;
                bitrate = 250000;
                break;
            case Low:
                width = 270;
                height = 480;
                bitrate = 400000;
                break;
            case High:
                width = 480;
                height = 640;
                bitrate = 800000;
                break;
            case VeryHigh:
                width = 540;
                height = 960;
                bitrate = 1200000;
                break;
            case SuperHigh:
                width = 720;
                height = 1280;
                bitrate = 1500000;
                break;
            case Generic:
            default:
                width = 360;
                height = 640;
                bitrate = 600000;
                break;
        }
        setVideoEncodeResolution(width, height);
        setVideoCaptureResolution(width, height);
        mFps = 15;
        mBitrate = bitrate;
    }

    public void setVideoEncodeResolution(int width, int height) {
        mEncodeWidth = width;
        mEncodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        mCaptureWidth = width;
        mCaptureHeight = height;
    }

    public void setVideoFPS(int fps) {
        mFps = fps;
    }

    /** @param bitrate bits per second */
    public void setVideoBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    public int getVideoEncodeResolutionWidth() {
        return mEncodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return mEncodeHeight;
    }

    public int getVideoCaptureResolutionWidth() {
        return mCaptureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return mCaptureHeight;
    }

    public int getVideoFPS() {
        return mFps;
    }

    public int getVideoBitrate() {
        return mBitrate;
    }

    @Override
    public String toString() {
        return "ZegoAvConfig{encode=" + mEncodeWidth + "x" + mEncodeHeight + ", capture=" + mCaptureWidth + "x" + mCaptureHeight
                + ", fps=" + mFps + ", bitrate=" + mBitrate + "}";
    }
}
