// Stand-in for the vendor SDK's ZegoAVKitCommon: the shared enums and the stream quality value.
package com.zego.zegoavkit2;

public class ZegoAVKitCommon {

    /** Remote view slots; code 0 is the local view, so remote slots start at 1. */
    public enum ZegoRemoteViewIndex {
        First(1), Second(2), Third(3), Fourth(4), Fifth(5),
        Sixth(6), Seventh(7), Eighth(8), Ninth(9), Tenth(10),
        Eleventh(11), Twelveth(12), Thirteenth(13), Fourteenth(14), Fifteenth(15),
        Sixteenth(16), Seventeenth(17), Eighteenth(18), Nineteenth(19), Twentieth(20);

        public final int code;

        ZegoRemoteViewIndex(int code) {
            this.code = code;
        }
    }

    public enum ZegoVideoViewMode {
        ScaleAspectFit(0), ScaleAspectFill(1);

        public final int code;

        ZegoVideoViewMode(int code) {
            this.code = code;
        }
    }

    public enum ZegoFilter {
        ;

        public final int code;

        ZegoFilter(int code) {
            this.code = code;
        }
    }

    public enum ZegoCameraCaptureRotation {
        ;

        public final int code;

        ZegoCameraCaptureRotation(int code) {
            this.code = code;
        }
    }

    public enum ZegoLatencyMode {
        ;

        public final int code;

        ZegoLatencyMode(int code) {
            this.code = code;
        }
    }

    /** Quality of one stream as the engine reports it. */
    public static class StreamQuality {
        public int quality;
        public double videoFPS;
        public double videoBitrate;
    }
}
