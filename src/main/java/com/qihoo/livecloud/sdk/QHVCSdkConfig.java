package com.qihoo.livecloud.sdk;

/**
 * The app's identity for the SDK: business id, app version and machine id.
 */
public class QHVCSdkConfig {
    private String businessId;
    private String appVersion;
    private String machineId;

    /**
     * Values are stored as given, with no check; null stays null.
     */
    public QHVCSdkConfig(String businessId, String appVersion, String machineId) {
        this.businessId = businessId;
        this.appVersion = appVersion;
        this.machineId = machineId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }
}
