// Stand-in for the vendor's publisher configuration: keeps what was set.
package io.agora.rtc;

import org.json.JSONException;
import org.json.JSONObject;

public class PublisherConfiguration {
    private final JSONObject values;

    private PublisherConfiguration(JSONObject values) {
        this.values = values;
    }

    /**
     * The JSON of what was set.
     */
    public String toJsonString() {
        return values.toString();
    }

    public static class Builder {
        private final JSONObject values = new JSONObject();

        private Builder put(String key, Object value) {
            try {
                values.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder owner(boolean owner) {
            return put("owner", owner);
        }

        public Builder size(int width, int height) {
            return put("width", width).put("height", height);
        }

        public Builder biteRate(int bitrate) {
            return put("bitrate", bitrate);
        }

        public Builder frameRate(int fps) {
            return put("framerate", fps);
        }

        public Builder defaultLayout(int layout) {
            return put("defaultLayout", layout);
        }

        public Builder streamLifeCycle(int lifeCycle) {
            return put("lifecycle", lifeCycle);
        }

        public Builder publishUrl(String url) {
            return put("mosaicStream", url);
        }

        public Builder rawStreamUrl(String url) {
            return put("rawStream", url);
        }

        public Builder extraInfo(String info) {
            return put("extraInfo", info);
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(values);
        }
    }
}
