// Stand-in for the vendor's video canvas: a view bound to a uid.
package io.agora.rtc.video;

import android.view.SurfaceView;

public class VideoCanvas {
    public SurfaceView view;
    public int renderMode;
    public int uid;

    public VideoCanvas(SurfaceView view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
