/*
 * Builds the view used to render video, choosing the view type from the vendor held in the shared
 * QHLiveCloudConfig instance, so a vendor must be set there before a view is requested.
 */
package com.qihoo.livecloud.interact.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.interact.interactsdk.QHLiveCloudConfig;

import io.agora.rtc.video.ViEAndroidGLES20;

public class QHVCInteractiveUtils {

    /**
     * 根据不同厂商类型， 创建不同的渲染View。
     * @param context 上下文
     * @return 返回创建的渲染View，创建失败返回空。
     */
    public static View CreateRendererView(Activity context) {

        // A null activity gives null before the vendor is read, whereas a missing vendor below
        // throws instead.
        if (context == null) return null;

        View view = null;
        String vendor = QHLiveCloudConfig.getInstance().getVendor();

        if (TextUtils.isEmpty(vendor))
            throw new NullPointerException("vendor is null, please first to schedule!");

        // These vendor names are matched case-sensitively, unlike the case-insensitive Qlive
        // check.
        if (vendor.equals("agora")) {
            //请根据实际情况选择是否使用GLSurfaceView
            boolean gles2 = ViEAndroidGLES20.IsSupported(context);
            // Devices that pass the GLES 2.0 check get the GL view; the rest fall back to a plain
            // SurfaceView.
            if (gles2) {
                view =  new ViEAndroidGLES20(context);
            } else{
                //不支持GLES2时使用SurfaceView
                view =  new SurfaceView(context);
            }
        } else if (vendor.equals("zego")) {
            view = new TextureView(context);
        } else if (vendor.equalsIgnoreCase("Qlive")) {

        }

        // Only a created view is made visible; a vendor that creates no view gets null back.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }


    /***
     * 请根据实际情况选择是否使用GLSurfaceView
     * @return 设备是否支持OpenGL ES 2.0
     */
    private static boolean IsSupportedGLSurface(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means ES 2.0 and
        // 0x30000 (ES 3.0) also passes.
        return info.reqGlEsVersion >= 0x20000;
    }

}
