// Stand-in for the vendor's compositing layout: regions as fractions of the canvas.
package io.agora.rtc.video;

public class VideoCompositingLayout {
    public Region[] regions;

    public static class Region {
        public int uid;
        public double x;
        public double y;
        public double width;
        public double height;
        public int zOrder;
        public double alpha;
        public int renderMode;
    }
}
