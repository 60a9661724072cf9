/*
 * Declares every callback the SDK can raise during an interactive session as an empty method, so a
 * subclass overrides only what it needs, as the example's handler does with five of them. Four
 * plain holder classes carry the figures of the statistics and volume callbacks. Each holder takes
 * all its values through its constructor and keeps them in public fields, and three of the holders
 * print every field through toString.
 */
package com.qihoo.livecloud.interact.api;

/**
 * The app's events of an interactive session. The app extends this class and overrides the
 * events it wants; every one does nothing by default.
 */
public abstract class QHVCInteractiveEventHandler {

    /**
     * Reports the room and user the engine was loaded for; the example waits for it before setting
     * the role and joining.
     */
    public void onLoadEngineSuccess(String roomId, String userId) {
    }

    /**
     * errType 3601: joining failed; 3602: an engine error; 3603: loading the engine failed.
     */
    public void onError(int errType, int errCode) {
    }

    public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, String uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    /**
     * Hands over an RtcStats, the same holder that onRtcStats uses.
     */
    public void onLeaveChannel(RtcStats stats) {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onAudioQuality(String uid, int quality, short delay, short lost) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    /**
     * speakers holds one AudioVolumeInfo per reported user, alongside a single total volume.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
    }

    public void onUserJoined(String uid, int elapsed) {
    }

    public void onUserOffline(String uid, int reason) {
    }

    public void onUserMuteAudio(String uid, boolean muted) {
    }

    public void onUserMuteVideo(String uid, boolean muted) {
    }

    public void onUserEnableVideo(String uid, boolean enabled) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
    }

    public void onConnectionLost(int errCode) {
    }

    public void onConnectionInterrupted() {
    }

    public void onAudioMixingFinished() {
    }

    public void onChangeClientRoleSuccess(int role) {
    }

    /**
     * Statistics of the whole session, as passed to onRtcStats and onLeaveChannel; all figures are
     * int except the two CPU usages, which are double.
     */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int users;
        public double cpuTotalUsage;
        public double cpuAppUsage;
        public int sentFrameRate;
        public int txQuality;

        /**
         * Arguments follow the field order; with a dozen int parameters in a row, two swapped
         * values still compile, so keep to that order when calling it.
         */
        public RtcStats(int totalDuration, int txBytes, int rxBytes, int txKBitRate, int rxKBitRate,
                        int txAudioKBitRate, int rxAudioKBitRate, int txVideoKBitRate, int rxVideoKBitRate,
                        int users, double cpuTotalUsage, double cpuAppUsage, int sentFrameRate, int txQuality) {
            this.totalDuration = totalDuration;
            this.txBytes = txBytes;
            this.rxBytes = rxBytes;
            this.txKBitRate = txKBitRate;
            this.rxKBitRate = rxKBitRate;
            this.txAudioKBitRate = txAudioKBitRate;
            this.rxAudioKBitRate = rxAudioKBitRate;
            this.txVideoKBitRate = txVideoKBitRate;
            this.rxVideoKBitRate = rxVideoKBitRate;
            this.users = users;
            this.cpuTotalUsage = cpuTotalUsage;
            this.cpuAppUsage = cpuAppUsage;
            this.sentFrameRate = sentFrameRate;
            this.txQuality = txQuality;
        }

        @Override
        public String toString() {
            // Lists every field as name=value in declaration order, which is what the example
            // prints for onRtcStats and onLeaveChannel.
            return "RtcStats{totalDuration=" + totalDuration + ", txBytes=" + txBytes + ", rxBytes=" + rxBytes
                    + ", txKBitRate=" + txKBitRate + ", rxKBitRate=" + rxKBitRate
                    + ", txAudioKBitRate=" + txAudioKBitRate + ", rxAudioKBitRate=" + rxAudioKBitRate
                    + ", txVideoKBitRate=" + txVideoKBitRate + ", rxVideoKBitRate=" + rxVideoKBitRate
                    + ", users=" + users + ", cpuTotalUsage=" + cpuTotalUsage + ", cpuAppUsage=" + cpuAppUsage
                    + ", sentFrameRate=" + sentFrameRate + ", txQuality=" + txQuality + "}";
        }
    }

    /**
     * Statistics of one remote user's video, keyed by uid, for onRemoteVideoStats.
     */
    public static class RemoteVideoStats {
        public String uid;
        public int delay;
        public int width;
        public int height;
        public int receivedBitrate;
        public int receivedFrameRate;
        public int rxStreamType;
        public int quality;

        /**
         * Copies the eight values into the fields in parameter order.
         */
        public RemoteVideoStats(String uid, int delay, int width, int height, int receivedBitrate,
                                int receivedFrameRate, int rxStreamType, int quality) {
            this.uid = uid;
            this.delay = delay;
            this.width = width;
            this.height = height;
            this.receivedBitrate = receivedBitrate;
            this.receivedFrameRate = receivedFrameRate;
            this.rxStreamType = rxStreamType;
            this.quality = quality;
        }

        @Override
        public String toString() {
            return "RemoteVideoStats{uid=" + uid + ", delay=" + delay + ", width=" + width + ", height=" + height
                    + ", receivedBitrate=" + receivedBitrate + ", receivedFrameRate=" + receivedFrameRate
                    + ", rxStreamType=" + rxStreamType + ", quality=" + quality + "}";
        }
    }

    /**
     * Statistics of the local video being sent, for onLocalVideoStats.
     */
    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
        public int quality;

        public LocalVideoStats(int sentBitrate, int sentFrameRate, int quality) {
            this.sentBitrate = sentBitrate;
            this.sentFrameRate = sentFrameRate;
            this.quality = quality;
        }

        @Override
        public String toString() {
            return "LocalVideoStats{sentBitrate=" + sentBitrate + ", sentFrameRate=" + sentFrameRate
                    + ", quality=" + quality + "}";
        }
    }

    /**
     * One entry of the speakers array of onAudioVolumeIndication. Unlike the other holders it has
     * no toString, so printing it shows only Object's default class-and-hash text.
     */
    public static class AudioVolumeInfo {
        public String uid;
        public int volume;

        public AudioVolumeInfo(String uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }
}
