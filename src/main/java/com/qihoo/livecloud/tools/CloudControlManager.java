package com.qihoo.livecloud.tools;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cloud-control settings: the JSON shipped with the SDK, or the file named by the system
 * property "qhvc.cloudcontrol.file".
 */
public class CloudControlManager {
    public static final String CONFIG_FILE_PROPERTY = "qhvc.cloudcontrol.file";
    private static final String CONFIG_RESOURCE = "/livecloud_cloud_control.json";
    private static final CloudControlManager sInstance = new CloudControlManager();

    public static CloudControlManager getInstance() {
        return sInstance;
    }

    /**
     * Read anew on every call; null when it can't be read.
     */
    public String getConfigJson() {
        // The property is read on every call, so setting it later takes effect on the next read.
        String file = System.getProperty(CONFIG_FILE_PROPERTY);
        try {
            // A set property always wins over the shipped resource. A missing file throws
            // FileNotFoundException, an IOException, and so gives null.
            InputStream in = file != null ? new FileInputStream(file)
                    : CloudControlManager.class.getResourceAsStream(CONFIG_RESOURCE);
            if (in == null) {
                return null;
            }
            // readAll closes the stream, on success or failure.
            return HttpUtil.readAll(in);
        } catch (IOException e) {
            Logger.w("CloudControl", "read cloud control failed: " + e);
            return null;
        }
    }
}
