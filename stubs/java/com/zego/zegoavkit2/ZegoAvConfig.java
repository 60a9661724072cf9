// Stand-in for the vendor SDK's ZegoAvConfig: the video resolution, frame rate and bitrate that the caller sets.
package com.zego.zegoavkit2;

public class ZegoAvConfig {

    public enum Level {
        High
    }

    /**
     * The Level argument is ignored; the vendor SDK presets these fields from it.
     */
    private int mEncodeWidth;
    private int mEncodeHeight;
    private int mCaptureWidth;
    private int mCaptureHeight;
    private int mFps;
    private int mBitrate;

    /** Every value starts at 0 until the caller sets it. */
    public ZegoAvConfig(Level level) {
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
}
