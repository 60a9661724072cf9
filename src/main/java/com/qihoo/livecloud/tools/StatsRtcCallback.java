package com.qihoo.livecloud.tools;

/**
 * Result of one stream status report: 0 on success, otherwise the failure code.
 */
public interface StatsRtcCallback {
    /**
     * Called on the stats thread. Codes besides 0 are the server's errno, -2, -1 or an HTTP
     * status.
     */
    void rtcNotifyStatus(int result);
}
