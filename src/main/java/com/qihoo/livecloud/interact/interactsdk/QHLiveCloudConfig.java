/*
 * Holds the service settings shared by the interact SDK in one lazily created, process-wide
 * instance. The values are plain fields written by setters and read elsewhere. For example,
 * QHLiveCloudEngine reads the vendor, app id and token when it builds a host-in engine, so these
 * must be set first. release clears the settings so the instance can be reused.
 */
package com.qihoo.livecloud.interact.interactsdk;

import com.qihoo.livecloud.tools.LiveCloudConfig;

/**
 * 360LiveCloud 服务配置信息
 */
public class QHLiveCloudConfig {

    /**
     * The instance is created when getInstance first touches this holder class. JVM class
     * initialization makes that creation happen exactly once, even across threads.
     */
    private static class QHLiveCloudConfigHold {
        private static QHLiveCloudConfig instance = new QHLiveCloudConfig();
    }

    /**
     * The heartbeat duration starts at 15 and the server time adjustment at zero; no other field
     * has a default.
     */
    private QHLiveCloudConfig() {
        mServerTimeAdjust = 0L;
        heartbeat_duration = 15;
    }

    /**
     * 获取实例
     */
    public static QHLiveCloudConfig getInstance() {
        return QHLiveCloudConfigHold.instance;
    }

    private String mAppId;
    private String mVendor;
    private String mToken;
    private String mAesKey;
    private String streamId;
    private String pushAddress;
    private String pullAddress;
    private LiveCloudConfig mLiveCloudConfig;
    private long mServerTimeAdjust;
    private int heartbeat_duration;

    public void setAppId(String appId) {
        mAppId = appId;
    }

    public String getAppid() {
        return mAppId;
    }

    public void setVendor(String vendor) {
        mVendor = vendor;
    }

    public String getVendor() {
        return mVendor;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setAesKey(String aesKey) {
        mAesKey = aesKey;
    }

    public String getAesKey() {
        return mAesKey;
    }

    public void setStreamId(String sn) {
        streamId = sn;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setPushAddress(String pushAddress) {
        this.pushAddress = pushAddress;
    }

    public String getPushAddress() {
        return pushAddress;
    }

    public void setPullAddress(String pullAddress) {
        this.pullAddress = pullAddress;
    }

    public String getPullAddress() {
        return pullAddress;
    }

    public void setLiveCloudConfig(LiveCloudConfig liveCloudConfig) {
        mLiveCloudConfig = liveCloudConfig;
    }

    public LiveCloudConfig getLiveCloudConfig() {
        return mLiveCloudConfig;
    }

    public void setServerTimeAdjust(long serverTimeAdjust) {
        this.mServerTimeAdjust = serverTimeAdjust;
    }

    public long getServerTimeAdjust() {
        return mServerTimeAdjust;
    }

    public void setHeartbeat_duration(int heartbeat_duration) {
        this.heartbeat_duration = heartbeat_duration;
    }

    public int getHeartbeat_duration() {
        return heartbeat_duration;
    }

    /**
     * 已有业务不使用。新业务请使用 getStreamId() 接口
     *
     * @return StreanId
     */
    @Deprecated
    public String getSN() {
        // Returns the same streamId field as getStreamId.
        return streamId;
    }

    /**
     * Resets every field except heartbeat_duration, which keeps its last value. mServerTimeAdjust
     * goes back to 0, as in the constructor.
     */
    public void release() {
        mAppId = null;
        mVendor = null;
        mToken = null;
        mAesKey = null;
        streamId = null;
        pushAddress = null;
        pullAddress = null;
        mLiveCloudConfig = null;
        mServerTimeAdjust = 0;
    }
}
