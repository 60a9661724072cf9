/*
 * Parses the interactive section of a cloud-control JSON text once, into an interval, a combine
 * flag and a models object. Per-role lookups are then answered from that object. getModel falls
 * back to the "default" role, then to an empty object, so every getter of the returned model
 * yields 0 for a missing key rather than failing.
 */
package com.qihoo.livecloud.interact.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interactive part of the cloud-control JSON: the stream status interval in seconds, whether
 * the live cloud combines the streams (combined_task 1), and the video model of each role.
 */
public class SDKInteractCloudControl {
    /**
     * Key of the fallback model inside "models".
     */
    private static final String DEFAULT_ROLE = "default";

    private int streamStatusInterval;
    private int combinedTask;
    private JSONObject models;

    /**
     * Null for null or unparsable text.
     */
    public static SDKInteractCloudControl fromJsonString(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            SDKInteractCloudControl control = new SDKInteractCloudControl();
            // optInt gives 0 when the key is absent or not numeric, so a missing interval or
            // combined_task reads as 0.
            control.streamStatusInterval = root.optInt("stream_status_interval");
            control.combinedTask = root.optInt("combined_task");
            control.models = root.optJSONObject("models");
            // Replacing a missing models object with an empty one lets getModel call optJSONObject
            // without a null check.
            if (control.models == null) {
                control.models = new JSONObject();
            }
            return control;
        } catch (JSONException e) {
            InteractLogger.e("CloudControl", "cloud control unparsable: " + e.getMessage());
            return null;
        }
    }

    public int getStreamStatusInterval() {
        return streamStatusInterval;
    }

    public int getCombinedTask() {
        return combinedTask;
    }

    /**
     * The role's model; an unknown role gets the default model.
     */
    public InteractCloudModel getModel(String role) {
        // For role "anchor" with no "anchor" entry, the "default" entry is used. If that is also
        // absent, an empty object is wrapped, and getWidth returns 0.
        JSONObject model = role == null ? null : models.optJSONObject(role);
        if (model == null) {
            model = models.optJSONObject(DEFAULT_ROLE);
        }
        return new InteractCloudModel(model == null ? new JSONObject() : model);
    }

    /**
     * A view over one role's JSON: each getter reads its key at call time through optInt, so
     * absent keys give 0; key names such as "high" are read as they stand.
     */
    public static class InteractCloudModel {
        private final JSONObject json;

        InteractCloudModel(JSONObject json) {
            this.json = json;
        }

        public int getWidth() {
            return json.optInt("width");
        }

        public int getHigh() {
            return json.optInt("high");
        }

        public int getVideo_fps() {
            return json.optInt("video_fps");
        }

        public int getVideo_bitrate() {
            return json.optInt("video_bitrate");
        }

        public int getLow_stream_width() {
            return json.optInt("low_stream_width");
        }

        public int getLow_stream_high() {
            return json.optInt("low_stream_high");
        }

        public int getLow_stream_fps() {
            return json.optInt("low_stream_fps");
        }

        public int getLow_stream_bitrate() {
            return json.optInt("low_stream_bitrate");
        }

        public int getEnable_dual_stream_mode() {
            return json.optInt("enable_dual_stream_mode");
        }
    }
}
