/*
 * Holds the eleven settings of a mixed stream, set once through the constructor and read back
 * through getters; there is no setter, so changing one value means building a new object.
 */
package com.qihoo.livecloud.interact.api;

/**
 * The mixed stream: where it is pushed, its canvas, video and audio.
 */
public class QHVCInteractiveMixStreamConfig {
    /**
     * Address the mixed stream is pushed to, kept exactly as given, with no checking.
     */
    private String mixStreamAddr;
    private int canvasWidth;
    private int canvasHeight;
    private int videoBitrate;
    private int videoFps;
    private int iframeInterval;
    private int backgroundColor;
    private int audioFormat;
    private int audioSampleRate;
    private int audioBitrate;
    private int audioNumsChannel;

    /**
     * All parameters but the first are int, so swapped arguments compile unnoticed; keep to the
     * field order.
     */
    public QHVCInteractiveMixStreamConfig(String mixStreamAddr, int canvasWidth, int canvasHeight, int videoBitrate,
                                          int videoFps, int iframeInterval, int backgroundColor, int audioFormat,
                                          int audioSampleRate, int audioBitrate, int audioNumsChannel) {
        this.mixStreamAddr = mixStreamAddr;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.videoBitrate = videoBitrate;
        this.videoFps = videoFps;
        this.iframeInterval = iframeInterval;
        this.backgroundColor = backgroundColor;
        this.audioFormat = audioFormat;
        this.audioSampleRate = audioSampleRate;
        this.audioBitrate = audioBitrate;
        this.audioNumsChannel = audioNumsChannel;
    }

    /**
     * Returned as stored; the constructor does no checking, so it may be null or empty.
     */
    public String getMixStreamAddr() {
        return mixStreamAddr;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public int getIframeInterval() {
        return iframeInterval;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public int getAudioNumsChannel() {
        return audioNumsChannel;
    }

    /**
     * Joins width and height into one canvas entry, so a 640 by 360 canvas prints as
     * canvas=640x360; every other field prints as name=value.
     */
    @Override
    public String toString() {
        return "QHVCInteractiveMixStreamConfig{mixStreamAddr=" + mixStreamAddr + ", canvas=" + canvasWidth + "x"
                + canvasHeight + ", videoBitrate=" + videoBitrate + ", videoFps=" + videoFps
                + ", iframeInterval=" + iframeInterval + ", backgroundColor=" + backgroundColor
                + ", audioFormat=" + audioFormat + ", audioSampleRate=" + audioSampleRate
                + ", audioBitrate=" + audioBitrate + ", audioNumsChannel=" + audioNumsChannel + "}";
    }
}
