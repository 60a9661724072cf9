// Stand-in for the vendor's GL renderer view: a plain GLSurfaceView.
package io.agora.rtc.video;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;

public class ViEAndroidGLES20 extends GLSurfaceView {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }

    /**
     * Whether the device offers OpenGL ES 2.0.
     */
    public static boolean IsSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }
}
