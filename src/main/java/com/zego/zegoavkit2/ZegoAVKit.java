/*
 * Wraps a native audio/video engine, reached through the ZegoAVKitJNI singleton, in a Java object
 * that forwards settings and commands down and relays native events back to application listeners.
 * The constructor registers this object as the JNI event receiver and binds a Handler to the main
 * looper. Most event methods copy the current listener into a local and post the call to the UI
 * thread. The ones that must hand back data or buffers call the listener on the calling thread
 * instead. init stores the app id, sign and context so setLiveMode can tear the engine down and
 * rebuild it with the same settings, and unInit clears that state.
 */
package com.zego.zegoavkit2;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAVEngineCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback2;
import com.zego.zegoavkit2.callback.ZegoDeviceEventCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.callback.ZegoMediaSideCallback;
import com.zego.zegoavkit2.entity.MixStreamInfo;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class ZegoAVKit implements ZegoLiveCallback_jni{

    /**
     * Static, so it is shared by every instance; only setSDKContext writes it.
     */
    private static SDKContext mSDKContext = null;

    /**
     * Stores the context, then asks ZegoAVKitJNI to load the native library using the application
     * context and custom path it supplies. The code is returned unchanged. Below zero is logged as
     * a load failure, above zero as a successful reload, and zero logs nothing. A null sdkContext
     * throws NullPointerException at getAppContext, after the static field has already been
     * assigned.
     */
    public static int setSDKContext(SDKContext sdkContext)
    {
        mSDKContext = sdkContext;
        Context appContext = sdkContext.getAppContext();
        String customizeSoPath = sdkContext.getSoFullPath();
        int errorCode = ZegoAVKitJNI.ensureSoLoaded(appContext, customizeSoPath);

        if(errorCode < 0){
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed, errorCode: " + errorCode);
        }

        if(errorCode > 0){
            Log.v("Java_ZegoAVKit", "Reload zegoavkit native library success with code: " + errorCode);
        }
        return errorCode;
    }

    ///////////////////////////////////////////////AVKit日志等级枚举///////////////////////////////////////////////////
    /** 日志等级: GRIEVOUS(同Crash)，SDK中严重错误（可能导致SDK无法正常工作），例如建立推流引擎失败 */
    public static final int LOG_LEVEL_GRIEVOUS = 0;

    /** 日志等级: ERROR，SDK错误，一般是指由于用户操作导致的错误，例如重复推流等，可以忽略 */
    public static final int LOG_LEVEL_ERROR = 1;

    /** 日志等级: WARNING，接口未完整的调用会有警告，不影响正常使用 */
    public static final int LOG_LEVEL_WARNING = 2;

    /** 日志等级: GENERIC，一般信息性的日志 */
    public static final int LOG_LEVEL_GENERIC = 3;

    /** 日志等级: DEBUG，开发测试阶段的日志，请在发布前关闭 */
    public static final int LOG_LEVEL_DEBUG = 4;

    /** 单个日志文件的文件大小 */
    public static final int LOG_FILE_MAX_SIZE = 3145728;

    //////////////////////////////////////////////End///////////////////////////////////////////////////

    //////////////////////////////////////////////直播方式//////////////////////////////////////////////////////
    /** 通过摄像头的方式进行直播间的创建或者加入 */
    public static final int LIVE_MODE_CAMERA = 1;
    /** 通过屏幕共享的方式进行直播间的创建或者加入 */
    public static final int LIVE_MODE_SCREEN_CAPTURE = 2;
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    private ZegoAVKitJNI mZegoAVKitJNI;
    /**
     * Each listener below is a plain reference swapped by its setter. Every event method reads its
     * field once into a local, so a listener replaced or cleared during an event cannot be seen
     * half-way.
     */
    private ZegoLiveCallback mZegoLiveCallback = null;
    private ZegoExternalRenderCallback mZegoExternalRenderCallback = null;
    @Deprecated
    private ZegoAudioRecordCallback mZegoAudioRecordCallback = null;
    private ZegoAudioRecordCallback2 mZegoAudioRecordCallback2 = null;
    private ZegoLiveEventCallback mZegoLiveEventCallback = null;
    private ZegoDeviceEventCallback mZegoDeviceEventCallback = null;
    /**
     * Volatile, like the media-side and audio-prep fields, so a listener set on one thread is
     * visible to the native thread that reads it.
     */
    private volatile ZegoAVEngineCallback mZegoAVEngineCallback = null;
    private Context mContext = null;
    private volatile ZegoMediaSideCallback mZegoMediaSideCallback = null;
    private volatile IZegoAudioPrepCallback2 mZegoAudioPrepCallback2 = null;

    /**
     * Bound to the main looper in the constructor; every posted event runs on the UI thread
     * through it.
     */
    private Handler mUIHandler;

    /**
     * Starts in camera mode and returns to it on unInit; setLiveMode compares against it to skip
     * work when the mode is unchanged.
     */
    private int mLiveMode = LIVE_MODE_CAMERA;

    /**
     * Kept with the sign and context so reInitAvKit can call initAVKit again with the same values;
     * reset to zero and null by unInit.
     */
    private long mAppID = 0;
    private byte[] mAppSign = null;

    /**
     * Last log directory that createLog created or found; reused whenever a later call passes an
     * empty directory.
     */
    private String mLogDir = null;

    /**
     * Last config accepted by setAVConfig, replayed after a rebuild and used to size the screen
     * capture factory.
     */
    private ZegoAvConfig mZegoAvConfig = null;

    /**
     * Screen capture factory instance, created by reflection the first time screen capture mode is
     * entered and dropped when camera mode returns.
     */
    private Object mZegoScreenCaptureFactory = null;
    //测试环境，这个参数请不要调用
    private boolean mUseTestEnv = false;

    /**
     * Remembered so reInitAvKit can apply it again to the freshly initialised engine.
     */
    private  int mBusinessType = 0;

    /**
     * Supplies the application and an optional full path to the native library for setSDKContext.
     */
    public interface SDKContext{
        String getSoFullPath();
        Application getAppContext();
    }

    public void setZegoLiveCallback(ZegoLiveCallback zegoLiveCallback) {
        mZegoLiveCallback = zegoLiveCallback;
    }

    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback zegoExternalRenderCallback){
        mZegoExternalRenderCallback = zegoExternalRenderCallback;
    }

    @Deprecated
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback zegoAudioRecordCallback){
        mZegoAudioRecordCallback = zegoAudioRecordCallback;
    }

    /**
     * Overloads the deprecated setter above; the two listeners are stored separately, and
     * onAudioRecordCallback prefers this one when both are set.
     */
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback2 zegoAudioRecordCallback2){
        mZegoAudioRecordCallback2 = zegoAudioRecordCallback2;
    }

    public void setZegoLiveEventCallback(ZegoLiveEventCallback zegoLiveEventCallback){
        mZegoLiveEventCallback = zegoLiveEventCallback;
    }

    public void setZegoDeviceEventCallback(ZegoDeviceEventCallback zegoDeviceEventCallback){
        mZegoDeviceEventCallback = zegoDeviceEventCallback;
    }

    /**
     * Besides storing the listener, tells the native side to turn media-side delivery on when a
     * listener is given and off when it is null, so clearing the listener also stops those native
     * events.
     */
    public void setZegoMediaSideCallback(ZegoMediaSideCallback callback){
        mZegoMediaSideCallback = callback;

       if(callback != null){
           ZegoAVKitJNI.setMediaSideCallback(true);
       }
       else{
           ZegoAVKitJNI.setMediaSideCallback(false);
       }
    }

    public void setZegoAVEngineCallback(ZegoAVEngineCallback callback){
        mZegoAVEngineCallback = callback;
    }

    public void setZegoAudioPrepCallback2(IZegoAudioPrepCallback2 callback){
        mZegoAudioPrepCallback2 = callback;
    }

    /**
     * Fetches the shared JNI singleton and registers this object as its event receiver, so the
     * onXxx methods below are what the native layer calls.
     */
    public ZegoAVKit() {
        mZegoAVKitJNI = ZegoAVKitJNI.getInstance();
        mZegoAVKitJNI.setZegoLiveCallback_jni(this);

        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Rejects a null context, or any appID above 4294967295 (the largest unsigned 32-bit value),
     * and returns false without touching native state. Otherwise the id, sign and context are
     * stored before native init so a later reInitAvKit can repeat it. Logging is set up first at
     * debug level with the remembered directory. The (int) cast keeps the low 32 bits, so appID
     * 3000000000 reaches native code as -1294967296, the same bit pattern.
     */
    public boolean init(long appID, byte[] appSign, Context context)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init], appID:"+ appID +", appSign:"+ appSign +", context:"+ context);

        if (appID > 4294967295L || context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init] invalid params, context is null or appID overflow");
            return false;
        }

        mContext = context;

        mAppID = appID;
        mAppSign = appSign;
        setLogLevelInner(mContext, ZegoAVKit.LOG_LEVEL_DEBUG, mLogDir);

       return mZegoAVKitJNI.initAVKit((int) appID, appSign, context);
    }

    /**
     * Resets every stored id, setting and listener to its starting value, then asks the native
     * engine to shut down and returns that result. mCamType is not reset here, so a camera facing
     * detected earlier is reused after a later init.
     */
    public boolean unInit()
    {
        try {
            mContext = null;
            mAppID = 0;
            mAppSign = null;
            mZegoScreenCaptureFactory = null;
            mZegoAvConfig = null;
            mLogDir = null;
            mLiveMode = LIVE_MODE_CAMERA;
            mUseTestEnv = false;
            mBusinessType = 0;
            mZegoLiveCallback = null;
            mZegoExternalRenderCallback = null;
            mZegoAudioRecordCallback = null;
            mZegoAudioRecordCallback2 = null;
            mZegoLiveEventCallback = null;
            mZegoDeviceEventCallback = null;

            mZegoMediaSideCallback = null;
            mZegoAVEngineCallback = null;
            mZegoAudioPrepCallback2 = null;
        }
        catch (Exception e){
            e.printStackTrace();
        }
       return mZegoAVKitJNI.unInitAVKit();
    }

    /**
     * 设置SDK工作在摄像头模式还是录屏模式
     * @param liveMode 直播模式，请选择 {@link #LIVE_MODE_CAMERA} 或 {@link #LIVE_MODE_SCREEN_CAPTURE}
     */
    @Deprecated
    public void setLiveMode(int liveMode)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode], liveMode:"+ liveMode + ", currentLiveMode:"+ mLiveMode);

        // Only camera mode, screen capture mode and the extra value 101 are accepted. Any other
        // value returns without a change. So does a request for the mode already in use.
        if (liveMode != LIVE_MODE_CAMERA && liveMode != LIVE_MODE_SCREEN_CAPTURE && liveMode != 101) {
            return;
        }

        if (mLiveMode == liveMode) {
            return;
        }

        // The mode is recorded before the rebuild, so it stays changed even if the screen capture
        // factory cannot be created.
        mLiveMode = liveMode;
        // For camera mode, the engine is shut down first so the capture source can be swapped
        // while nothing runs. It is then rebuilt with echo cancellation on.
        if (LIVE_MODE_CAMERA == liveMode) {
            mZegoAVKitJNI.unInitAVKit();

            // The external capture factory is reset to null and the screen capture instance is
            // dropped, so the next switch to screen capture creates a fresh one.
            setVideoCaptureFactory(null);
            setMediaProjection(null);
            mZegoScreenCaptureFactory = null;

            reInitAvKit(true);
        } else if (LIVE_MODE_SCREEN_CAPTURE == liveMode) {
            // Screen capture mode also shuts the engine down before the capture source is swapped
            // in.
            mZegoAVKitJNI.unInitAVKit();

            // The factory class is looked up by name at run time. If it is absent or cannot be
            // instantiated, the failure is only logged and the field stays null. The engine is
            // still rebuilt, just without a screen capture factory.
            if (null == mZegoScreenCaptureFactory) {
                try {
                    Class<?> screencaptureFactory = Class.forName("com.zego.zegoavkit2.screencapture.ZegoScreenCaptureFactory");
                    mZegoScreenCaptureFactory = screencaptureFactory.newInstance();
                } catch (ClassNotFoundException e) {
                    ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, can't found class ZegoScreenCaptureFactory");
                } catch (Exception e) {
                    ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, new ZegoScreenCaptureFactory instance exception");
                }
            }

            if (null != mZegoScreenCaptureFactory) {
                setVideoCaptureFactory(mZegoScreenCaptureFactory);


                // When a config was set earlier, its encode width and height are passed to the
                // factory's setVideoResolution, found by reflection. A missing method or an invoke
                // failure is logged and skipped.
                if (null != mZegoAvConfig) {
                    try {
                        Method method = mZegoScreenCaptureFactory.getClass().getMethod("setVideoResolution", int.class, int.class);
                        method.invoke(mZegoScreenCaptureFactory, mZegoAvConfig.getVideoEncodeResolutionWidth(), mZegoAvConfig.getVideoEncodeResolutionHeight());
                    } catch (NoSuchMethodException e) {
                        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, no such method setVideoResolution in ZegoScreenCaptureFactory");
                    } catch (Exception e) {
                        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLiveMode] failed, invoke setVideoResolution exception");
                    }
                }
            }

            // Rebuilt with echo cancellation off for screen capture.
            reInitAvKit(false);
        }
        else if(mLiveMode == 101){
            ZegoAVKitJNI.enableAEC(false);
        }
    }

    /**
     * Replays the saved business type, test flag and log setup, then calls initAVKit with the
     * stored id, sign and context. The saved config is applied after init, because setAVConfig
     * talks to the new engine. Echo cancellation is set last from the caller's flag.
     */
    private void reInitAvKit(boolean enableAEC){
        setBusinessType(mBusinessType);
        setTestEnv(mUseTestEnv);
        setLogLevelInner(mContext, LOG_LEVEL_DEBUG, mLogDir);
        mZegoAVKitJNI.initAVKit((int)mAppID, mAppSign, mContext);
        if(null != mZegoAvConfig){
            setAVConfig(mZegoAvConfig);
        }
        ZegoAVKitJNI.enableAEC(enableAEC);
    }

    /**
     * Hands the projection to the screen capture factory through its setMediaProjection method,
     * found by reflection. Returns false when the projection is null, when no factory exists (as
     * in camera mode), or when the method is missing or throws. Returns true only after the invoke
     * completes.
     */
    @TargetApi(21)
    public boolean setMediaProjection(MediaProjection mediaProjection) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection], mediaProjection:"+ mediaProjection + ", mZegoScreenCaptureFactory:" + mZegoScreenCaptureFactory);

        if (mediaProjection == null || mZegoScreenCaptureFactory == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] invalid params, mediaProjection is null or mZegoScreenCaptureFactory is null");
            return false;
        }

        try {
            Class<?> screencaptureFactoryClass = mZegoScreenCaptureFactory.getClass();
            Method method = screencaptureFactoryClass.getMethod("setMediaProjection", MediaProjection.class);
            method.invoke(mZegoScreenCaptureFactory, mediaProjection);
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, no setMediaProjection method");

            return false;
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, invoke setMediaProjection exception");

            return false;
        }

        return true;
    }

    //////////////////////////////////////////////直播模式相关接口//////////////////////////////////////////////////////
    /**
     * 获取SDK当前的工作模式,也就是setLiveMode接口设置的值
     * @return liveMode 请参考 {@link #LIVE_MODE_CAMERA} 或 {@link #LIVE_MODE_SCREEN_CAPTURE}
     */
    public int getLiveMode(){
        return mLiveMode;
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    /**
     * 设置所属的业务类型
     *
     *  @param businessType 业务类型
     */
    public void setBusinessType(int businessType){
        // Stored as well as sent, so a later setLiveMode rebuild can reapply it.
        mBusinessType = businessType;
        mZegoAVKitJNI.setBusinessType(businessType);
    }

    /**
     * 设置拉流view映射的索引位置，(index需要大于0，0为本地view的位置)
     * @param idx 表示是第几路流拉流，索引值取 {@link ZegoAVKitCommon.ZegoRemoteViewIndex}
     * @param view 设置拉流的View，Java层为Object，实际类型为 SurfaceView，Native层实际类型为ANativeWindow*
     * @return 是否设置成功
     */
    public boolean setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex idx, Object view) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView], idx:" + idx + ", view:" + view);
        // A null index is rejected because its code field is read below. The other methods that
        // take an index, mode or rotation enum use the same guard before any native call.
        if (idx == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView] invalid params, viewIndex is null");
            return false;
        }
        return mZegoAVKitJNI.setRemoteView(idx.code, view);
    }

    /**
     * 修改拉流View的显示缩放模式
     * @param idx 播放视频的对应索引值，0为本地View的缩放方式，1-3为远端View的设置方式;设置范围还是 0，1，2，3，和setRemoteView对应
     * @param mode 视频画面填充模式
     * @return 是否设置成功
     */
    public boolean setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex idx, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode], idx:" + idx + ", mode:" + mode);
        if (idx == null || mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode] invalid params, viewIndex or mode is null");
            return false;
        }
        // Both the index and the fill mode must be non-null; only their code values reach native
        // code.
        return mZegoAVKitJNI.setRemoteViewMode(idx.code, mode.code);
    }

    /**
     * 设置预览View
     * @param view 设置预览的View，Java层为Object，实际类型为 SurfaceView，Native层实际类型为ANativeWindow*。设置为null，内部将会销毁绑定的View（这一点很重要，不能省略）
     * @return 是否设置成功
     */
    public boolean setLocalView(Object view) {
        // No null check is made here, since null is a meaningful value for the native side.
        return mZegoAVKitJNI.setLocalView(view);
    }

    /**
     * 修改预览View 的显示缩放模式
     * @param mode 视频画面填充模式
     * @return 是否设置成功
     */
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode], mode:" + mode);
        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode] invalid params, mode is null");
            return false;
        }
        return mZegoAVKitJNI.setLocalViewMode(mode.code);
    }

    /**
     * 设置所有推流拉流的音视频参数
     * @param config 音视频配置参数(分辨率，帧率，码率)
     * @return 是否设置成功
     */
    public boolean setAVConfig(ZegoAvConfig config) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig], config:" + config);
        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig] invalid params, config is null");
            return false;
        }

        // The config is stored before any native call, so it is kept even if a call below fails.
        // The four setters are chained with &&, so they run in order and stop at the first that
        // returns false. If the encode resolution fails, the capture resolution, frame rate and
        // bitrate are not applied, and false is returned.
        mZegoAvConfig = config;
        return mZegoAVKitJNI.setVideoEncodeResolution(config.getVideoEncodeResolutionWidth(),
                config.getVideoEncodeResolutionHeight()) &&
                mZegoAVKitJNI.setVideoCaptureResolution(config.getVideoCaptureResolutionWidth(),
                        config.getVideoCaptureResolutionHeight()) &&
                mZegoAVKitJNI.setVideoFPS(config.getVideoFPS()) &&
                mZegoAVKitJNI.setVideoBitrate(config.getVideoBitrate());
    }

    /**
     * 开始预览摄像头数据
     * @return 是否开启预览
     */
    public boolean startPreview() {
        return mZegoAVKitJNI.startPreview();
    }

    /**
     * 停止预览
     * @return 是否停止预览成功
     */
    public boolean stopPreview() {
        return mZegoAVKitJNI.stopPreview();
    }

    /**
     * 切换前后摄像头
     * @param bFront 是否前置摄像头
     * @return 是否成功
     */

    private int mCamType = -1;
    /**
     * mCamType caches the camera check from the first call. -1 means not yet checked, -2 means the
     * device reports a camera count other than one, and any other value is the facing of the
     * single camera. With -2 the request goes straight to native code. With one camera, a request
     * for that camera's facing is passed on and its result returned. A request for the missing
     * side instead selects the existing camera and returns false. For example, with one back
     * camera, setFrontCam(true) calls native setFrontCam(false) and returns false.
     */
    public boolean setFrontCam(boolean bFront) {

        if(mCamType == -1)
        {
            Camera.CameraInfo mCamInfo = new Camera.CameraInfo();
            int nCnt = Camera.getNumberOfCameras();
            if(nCnt  == 1)
            {
                Camera.getCameraInfo(0, mCamInfo);
                mCamType = mCamInfo.facing;
            }
            else
            {
                // Zero cameras also land here, since camera info is read only when the count is
                // exactly one.
                mCamType = -2; //进行2部分判定
            }

            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFrontCam],camera count: " + nCnt + " type: " + mCamType);


        }

        if (mCamType == -2) {
                return mZegoAVKitJNI.setFrontCam(bFront);
        }
        else {
            boolean bCallApi = false;

            if((bFront && mCamType == Camera.CameraInfo.CAMERA_FACING_FRONT) || (!bFront && mCamType == Camera.CameraInfo.CAMERA_FACING_BACK))
            {
                bCallApi = true;
            }


            if(bCallApi)
            {
                return  mZegoAVKitJNI.setFrontCam(bFront);
            }
            else {
                mZegoAVKitJNI.setFrontCam(!bFront);
                return false;
            }
        }
    }

    /**
     * 开关麦克风
     * @param enable 开关标志
     * @return 是否成功
     */
    public boolean enableMic(boolean enable) {
        return mZegoAVKitJNI.enableMic(enable);
    }

    /**
     * 截取远端View 快照
     * @param idx 播放对应的索引值
     * @return 是否设置成功
     */
    public boolean takeRemoteViewSnapshot(ZegoAVKitCommon.ZegoRemoteViewIndex idx) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot], idx:" + idx);
        if (idx == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot] invalid params, viewIndex is null");
            return false;
        }
        return mZegoAVKitJNI.takeRemoteViewSnapshot(idx.code);
    }

    /**
     * 截取预览View 快照
     */
    public boolean takeLocalViewSnapshot() {
        return mZegoAVKitJNI.takeLocalViewSnapshot();
    }

    /**
     * 启用闪光灯
     * @param enable 开关标志
     * @return 是否首次提交操作
     */
    public boolean enableTorch(boolean enable) {
        return mZegoAVKitJNI.enableTorch(enable);
    }

    /**
     * 启用扬声器
     * @param enable 开关标志
     * @return 是否首次提交操作
     */
    public boolean enableSpeaker(boolean enable) {
        return mZegoAVKitJNI.enableSpeaker(enable);
    }

    /**
     * 使用内置扬声器
     * @param enable 是否启用
     * @return 是否操作成功
     */
    public boolean setBuiltInSpeakerOn(boolean enable) {
        return mZegoAVKitJNI.setBuiltInSpeakerOn(enable);
    }

    /**
     * 使用蓝牙设备
     * @param enable 是否启用
     * @return 是否操作成功
     */
    public boolean setBluetoothOn(boolean enable) {
        return mZegoAVKitJNI.setBluetoothOn(enable);
    }

    /**
     * 登陆直播频道
     * @param zegoUser 直播用户
     * @param liveChannel 登陆指定的直播频道
     * @return 是否登录成功
     */
    public boolean loginChannel(ZegoUser zegoUser, String liveChannel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel], user:" + zegoUser + ", liveChannel:" + liveChannel);
        if (zegoUser == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel] invalid params, user is null");
            return false;
        }

        // User id and name are taken from the ZegoUser. A null user returns false, while a null
        // channel is passed on unchecked. The last argument is a fixed 32.
        return mZegoAVKitJNI.loginChannel(zegoUser.getUserId(), zegoUser.getUserName(), liveChannel, 32);
    }

    /**
     * 注销直播频道
     * @return 是否注销
     */
    public boolean logoutChannel() {
        return mZegoAVKitJNI.logoutChannel();
    }

    /**
     * 发起推流
     * @param streamTitle 推流标题
     * @param streamID 发起推流流id
     * @return 返回是否推流成功
     */
    public boolean startPublish(String streamTitle, String streamID) {
        return mZegoAVKitJNI.startPublishWithTitle(streamTitle, streamID);
    }

    /**
     * 发起混流推流
     * @param streamTitle 推流流标题
     * @param streamID 推流流id
     * @param mixStreamID 混流id
     * @param videoWidth 混流宽
     * @param videoHeight 混流高
     * @param flag 推流标识(1.默认；2.输出给第3方cdn)
     * @return 返回是否成功
     */
    public boolean startPublishMixStream(String streamTitle, String streamID, String mixStreamID, int videoWidth, int videoHeight, int flag){
        return mZegoAVKitJNI.startPublishMixStream(streamTitle, streamID, mixStreamID, videoWidth, videoHeight, flag);
    }

    /**
     * 设置混流模板
     * @param mixStreamInfos 混流模板
     * @return 是否成功
     */
    public boolean updateMixStreamConfig(MixStreamInfo[] mixStreamInfos){
        return mZegoAVKitJNI.updateMixStreamConfig(mixStreamInfos);
    }

    /**
     * 停止推流
     * @return 返回是否停止推流成功
     */
    public boolean stopPublish() {
        // Same as stopPublishWithMsg with error 0 and no extended data.
        return mZegoAVKitJNI.stopPublish(0, null);
    }

    /**
     * 停止推流
     *  @param error 结束推流原因
     *  @param extendedData 扩展信息
     * @return 返回是否停止推流成功
     */
    public boolean stopPublishWithMsg(int error, String extendedData) {
        return mZegoAVKitJNI.stopPublish(error, extendedData);
    }

    /**
     * 播放流
     * @param streamID 待播放的流ID
     * @param index 待播放的流对应的索引值
     * @return 开始播放流成功标识
     */
    public boolean startPlayStream(String streamID, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream], streamID:" + streamID + ", index:" + index);
        if (index == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream] invalid params, viewIndex is null");
            return false;
        }

        return mZegoAVKitJNI.startPlayStream(streamID, index.code);
    }

    /**
     * 停止播放流
     * @param streamID 待播放的流ID
     * @return 是否停止流成功
     */
    public boolean stopPlayStream(String streamID) {
        return mZegoAVKitJNI.stopPlayStream(streamID);
    }


    /**
     * 美颜
     * @param beauty beauty 美颜方式 (1：磨皮，2：美白，4：锐化)
     * @return 是否首次调用
     */
    public boolean enableBeautifying(int beauty)
    {
        return mZegoAVKitJNI.enableBeautifying(beauty);
    }

    /**
     * 设置滤镜
     * @param filterIndex 滤镜索引
     * @return 是否设置成功
     */
    public boolean setFilter(ZegoAVKitCommon.ZegoFilter filterIndex)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter], filter:" + filterIndex);
        if (filterIndex == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter] invalid params, filter is null");
            return false;
        }

        return mZegoAVKitJNI.setFilter(filterIndex.code);
    }

    /**
     * 设置磨皮步长
     * @param polishStep 范围为[1.0, 16.0], 数值越大越模糊
     * @return 是否设置成功
     */
    public boolean setPolishStep(float polishStep)
    {
        return mZegoAVKitJNI.setPolishStep(polishStep);
    }

    /**
     * 设置磨皮因子
     * @param factor 范围为 (0.0, 9.0], 数值越大越模糊，默认值为：5.0
     * @return 是否设置成功
     */
    public boolean setPolishFactor(float factor)
    {
        return mZegoAVKitJNI.setPolishFactor(factor);
    }

    /**
     * 设置美白因子
     * @param factor 范围为 [0.0, 1.0]，默认值为0.3.数值越大，亮度差越大，图片越白
     * @return 是否设置成功
     */
    public boolean setWhitenFactor(float factor)
    {
        return mZegoAVKitJNI.setWhitenFactor(factor);
    }

    /**
     * 设置锐化因子
     * @param factor 范围为[0.0, 2.0], 默认值为: 0.3. 数值越大，边缘越锐化
     * @return 是否设置成功
     */
    public boolean setSharpenFactor(float factor)
    {
        return mZegoAVKitJNI.setSharpenFactor(factor);
    }

    /**
     * 设置SDK日志等级级别
     * @param context 设置上下文，请传递Activity/Service context
     * @param logLevel 日志级别，请选择 {@link #LOG_LEVEL_GRIEVOUS} ， {@link #LOG_LEVEL_ERROR} ，{@link #LOG_LEVEL_WARNING} ，{@link #LOG_LEVEL_GENERIC}，{@link #LOG_LEVEL_DEBUG}
     * @param logDir 日志持久化路径
     * @return 是否设置成功
     */
    @Deprecated
    public boolean setLogLevel(Context context, int logLevel, String logDir)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevel], context:"+ context +", logLevel:"+ logLevel +", logDir:"+ logDir);

        // Delegates to setLogLevelInner; a non-empty logDir is also remembered for later rebuilds.
        return setLogLevelInner(context, logLevel, logDir);
    }

    /**
     * Shared by init, reInitAvKit and setLogLevel. It rejects a null context before createLog
     * handles the directory and the level.
     */
    private  boolean setLogLevelInner(Context context, int logLevel, String logDir)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevelInner], context:"+ context +", logLevel:"+ logLevel +", logDir:"+ logDir);

        if(context == null)
        {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevelInner] invalid params, context is null");
            return false;
        }

        return createLog(context, logLevel, logDir);
    }

    /**
     * 上传日志
     */
    public void uploadLog(){
        mZegoAVKitJNI.uploadLog();
    }

    /**
     * 设置采集画面的旋转角度
     * @param captureRotation 角度,对应ZegoAVKitCommon.ZegoCameraCaptureRotation所有值
     * @return 是否设置成功
     */
    @Deprecated
    public boolean setCaptureRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation captureRotation) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation], rotation:" + captureRotation);
        if (captureRotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureRotation] invalid params, rotation is null");
            return false;
        }
        // The rotation enum is reduced to its code value here; a null rotation returns false.
        return mZegoAVKitJNI.setCaptureRotation(captureRotation.code);
    }

    /**
     * 设置采集画面的显示角度
     * @param displayRotation 角度,对应ZegoAVKitCommon.ZegoCameraCaptureRotation所有值
     * @return 是否设置成功
     * 注意：建议使用setRemoteViewRotation()和setLocalViewRotation()来替代本接口
     */
    @Deprecated
    public boolean setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation displayRotation) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation], rotation:" + displayRotation);
        if (displayRotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDisplayRotation] invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setDisplayRotation(displayRotation.code);
    }

    /**
     * 设置拉流画面的显示角度
     * @param rotation 角度,对应ZegoAVKitCommon.ZegoCameraCaptureRotation所有值
     * @param index 远端流对应的索引值
     * @return 是否设置成功
     */
    public boolean setRemoteViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation, ZegoAVKitCommon.ZegoRemoteViewIndex index){
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation], rotation:" + rotation + ", index:" + index);
        if (rotation == null || index == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation] invalid params, rotation or index is null");
            return false;
        }
        return mZegoAVKitJNI.setRemoteViewRotation(rotation.code, index.code);
    }

    /**
     * 设置本地采集画面的显示角度
     * @param rotation 角度,对应ZegoAVKitCommon.ZegoCameraCaptureRotation所有值
     * @return 是否设置成功
     */
    @Deprecated
    public boolean setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation){
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation], rotation:" + rotation);
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation] invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setLocalViewRotation(rotation.code);
    }

    /**
     * 设置APP的orientation，与SDK内的采集方向进行运算，计算出数据最终的镜像方向
     * @param orientation 取值范围{@link Surface#ROTATION_0}, {@link Surface#ROTATION_90}, {@link Surface#ROTATION_180}, {@link Surface#ROTATION_270}
     * @return 是否设置成功
     */
    public boolean setAppOrientation(int orientation)
    {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation], orientation:" + orientation);
        // Surface rotations run from ROTATION_0 (0) to ROTATION_270 (3), so only 0 to 3 are
        // accepted. For example, 4 or -1 returns false without reaching native code.
        if (orientation < Surface.ROTATION_0
                || orientation > Surface.ROTATION_270) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation] invalid params,  orientation < Surface.ROTATION_0 or orientation > Surface.ROTATION_270");
            return false;
        }
        return mZegoAVKitJNI.setAppOrientation(orientation);
    }

    /**
     * 启用摄像头, 从后台切换到前台时调用
     * @param isEnable 开关标志
     * @return 是否操作成功
     */
    public boolean enableCamera(boolean isEnable) {
        return mZegoAVKitJNI.enableCamera(isEnable);
    }

    /**
     * 启用噪声抑制
     * @param isEnable 开关标志
     * @return 是否操作成功
     */
    public boolean enableNoiseSuppress(boolean isEnable) {
        return mZegoAVKitJNI.enableNoiseSuppress(isEnable);
    }

    /**
     * 获取AV库版本
     * @return 返回AV库版本
     */
    public String version() {
        return mZegoAVKitJNI.version();
    }



    //////////////////////////////////////////////测试环境相关//////////////////////////////////////////////////////
    /**
     * 设置测试环境标识
     * @param useTestEnv 是否启用
     */
    public void setTestEnv(boolean useTestEnv){
        // Remembered so a setLiveMode rebuild reapplies the same environment choice.
        mUseTestEnv = useTestEnv;
        mZegoAVKitJNI.setTestEnv(useTestEnv);
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    /**
     * 启用辅流
     * @param isEnable 是否启用
     * @return 是否成功
     */
    public boolean enableAux(boolean isEnable)
    {
        return mZegoAVKitJNI.enableAux(isEnable);
    }

    //////////////////////////////////Log操作//////////////////////////////////////
    private boolean createLog(Context context, int logLevel, String logDir) {
        if (context == null)
        {
            return false;
        }

        // A non-empty directory is created with its parents when missing. If mkdirs fails, or the
        // directory still does not exist afterwards, false is returned and neither mLogDir nor the
        // native level changes. An empty or null logDir skips this step and leaves mLogDir as it
        // was, which may still be null.
        if (!TextUtils.isEmpty(logDir)) {
            File dir = new File(logDir);

            if (!dir.exists()) {
                boolean blReady = dir.mkdirs();
                if (!blReady || !dir.exists()) {
                    return false;
                }
            }

            mLogDir = dir.toString();
        }

        // The level is clamped into GRIEVOUS to DEBUG, that is 0 to 4. A level of 7 becomes 4 and
        // -2 becomes 0, so out-of-range values never reach native code.
        if (logLevel < LOG_LEVEL_GRIEVOUS) {
            logLevel = LOG_LEVEL_GRIEVOUS;
        }
        if (logLevel > LOG_LEVEL_DEBUG) {
            logLevel = LOG_LEVEL_DEBUG;
        }
        // mLogDir is passed rather than logDir, so a call with an empty directory reuses the last
        // one that was set up.
        return mZegoAVKitJNI.setLogLevel(logLevel, mLogDir, context);
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    //////////////////////////////////////////////调试接口//////////////////////////////////////////////////////
    /**
     * 启用Verbose(打印详细日志)
     * @param onVerbose 是否需要打印详细日志
     */
    public void setVerbose(boolean onVerbose) {
        mZegoAVKitJNI.setVerbose(onVerbose);
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    //////////////////////////////////////////////外部渲染接口//////////////////////////////////////////////////////
    public void setExternalRender(boolean externalRender){
        mZegoAVKitJNI.setExternalRender(externalRender);
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////

    /////////////////////////////////////////////混流推流独有方法///////////////////////////////////////////////////
    public boolean enableAudioRecord(boolean enableAudioRecord){
        return mZegoAVKitJNI.enableAudioRecord(enableAudioRecord);
    }

    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config){
        if(config == null){
            return false;
        }

        // A null config returns false; otherwise its mask, sample rate and channel count are
        // passed through unchanged.
        return ZegoAVKitJNI.enableSelectedAudioRecord(config.mask, config.sampleRate, config.channels);

    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    //////////////////////////////////////////// 美颜 ///////////////////////////////////////////////////
    public boolean enablePreviewMirror(boolean enable){
        return mZegoAVKitJNI.enablePreviewMirror(enable);
    }

    public boolean enableCaptureMirror(boolean enable){
        return mZegoAVKitJNI.enableCaptureMirror(enable);
    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    //////////////////////////////////////////// 音量波形获取 ///////////////////////////////////////////////////
    public  float getCaptureSoundLevel(){
        return mZegoAVKitJNI.getCaptureSoundLevel();
    }

    public  float getRemoteSoundLevel(ZegoAVKitCommon.ZegoRemoteViewIndex index){
        // With no index, 0.0f is returned, which looks the same to the caller as silence.
        if(index == null){
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_getRemoteSoundLevel] invalid params, index is null");
            return  0.0f;
        }

        return  mZegoAVKitJNI.getRemoteSoundLevel(index.code);
    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    //////////////////////////////////////////// 流控 ///////////////////////////////////////////////////
    public  boolean enableRateControl(boolean enable){
        return  mZegoAVKitJNI.enableRateControl(enable);
    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    //////////////////////////////////////////// 外部视频采集 ///////////////////////////////////////////////////
    @Deprecated
    public boolean setVideoCaptureFactory(Object factory) {
        // Both classes are looked up by name at run time. ZegoExternalVideoCapture's static
        // setVideoCaptureFactory is then invoked with the factory and a fixed second argument of
        // 0. Any lookup or invoke failure is logged and ends in false. setLiveMode calls this with
        // null when returning to camera mode.
        try {
            Class<?> videoCapture = Class.forName("com.zego.zegoavkit2.ZegoVideoCaptureFactory");
            Class<?> externalVideoCapture = Class.forName("com.zego.zegoavkit2.ZegoExternalVideoCapture");
            Method method = externalVideoCapture.getMethod("setVideoCaptureFactory",videoCapture, int.class);
            // The result is unboxed from Boolean. A null return would throw NullPointerException
            // here, which the generic handler catches and reports as false.
            return (Boolean) method.invoke(null, factory, 0);
        } catch (ClassNotFoundException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, class not found exception");
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, no such method exception");
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoCaptureFactory] failed, invoke method exception: " + e);
        }
        return false;
    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    //////////////////////////////////////////// 外部滤镜 ///////////////////////////////////////////////////
    @Deprecated
    public boolean setVideoFilterFactory(Object factory) {
        // Same reflective pattern as setVideoCaptureFactory, aimed at the video filter classes.
        try {
            Class<?> videoFilter = Class.forName("com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory");
            Class<?> externalVideoFilter = Class.forName("com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter");
            Method method = externalVideoFilter.getMethod("setVideoFilterFactory", videoFilter, int.class);
            return (Boolean) method.invoke(null, factory, 0);
        } catch (ClassNotFoundException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, class not found exception");
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, no such method exception");
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, invoke method exception: " + e);
        }
        return false;
    }
    //////////////////////////////////////////// End ///////////////////////////////////////////////////

    @Override
    public void onLoginChannel(final String liveChannel, final int retCode) {
        // The listener is copied into a final local before posting. The Runnable then calls the
        // listener present when the event arrived, even if the field is cleared before the main
        // thread runs it. With no listener, nothing is posted.
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onLoginChannel(liveChannel, retCode);
                }
            });
        }
    }

    @Override
    public void onPublishSucc(final String streamID, final String liveChannel, final HashMap<String, Object> info) {
        // Posted to the main thread like the other status notifications; the info map is passed on
        // exactly as received from native code.
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPublishSucc(streamID, liveChannel, info);
                }
            });
        }
    }

    @Override
    public void onPublishStop(final int retCode, final String streamID, final String liveChannel) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPublishStop(retCode, streamID, liveChannel);
                }
            });
        }
    }

    @Override
    public void onMixStreamConfigUpdate(final int retCode, final String mixStreamID,final HashMap<String, Object> info) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onMixStreamConfigUpdate(retCode, mixStreamID, info);
                }
            });
        }
    }

    @Override
    public void onPlaySucc(final String streamID, final String liveChannel) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPlaySucc(streamID, liveChannel);
                }
            });
        }
    }

    @Override
    public void onPlayStop(final int retCode, final String streamID, final String liveChannel) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPlayStop(retCode, streamID, liveChannel);
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(final String streamID, final int width, final int height) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onVideoSizeChanged(streamID, width, height);
                }
            });
        }
    }

    /**
     * The snapshot Bitmap is delivered on the main thread together with the index it was taken
     * for.
     */
    @Override
    public void onTakeRemoteViewSnapshot(final Bitmap img, final ZegoAVKitCommon.ZegoRemoteViewIndex idx) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onTakeRemoteViewSnapshot(img, idx);
                }
            });
        }
    }

    @Override
    public void onTakeLocalViewSnapshot(final Bitmap img) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onTakeLocalViewSnapshot(img);
                }
            });
        }
    }

    /** 采集视频尺寸回调
     *  @param width 采集分辨率的宽
     *  @param height 采集分辨率的高
     */
    @Override
    public void onCaptureVideoSize(final int width, final int height) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onCaptureVideoSize(width, height);
                }
            });
        }
    }

    /** 拉流的质量回调
     *  @param streamID 拉流流ID
     *  @param streamQuality 当前流的质量
     */
    @Override
    public void onPlayQualityUpdate(final String streamID, final ZegoAVKitCommon.StreamQuality streamQuality) {
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPlayQualityUpdate(streamID, streamQuality);
                }
            });
        }
    }

    /** 推流的质量回调
     *  @param streamID 推流流ID
     *  @param streamQuality 当前流的质量
     */
    @Override
    public void onPublishQulityUpdate(final String streamID, final ZegoAVKitCommon.StreamQuality streamQuality) {
        // The override keeps the interface's method name, onPublishQulityUpdate, and forwards to
        // the listener's onPublishQualityUpdate.
        final ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onPublishQualityUpdate(streamID, streamQuality);
                }
            });
        }
    }

    /** 辅流回调
     * @param dataLen 需要的数据长度
     * @return 辅流数据buff对象
     */
    @Override
    public AuxData onAuxCallback(int dataLen) {
        // Runs on the calling native thread, not the main thread, because the listener's aux data
        // must be returned at once. Returns null when no listener is set.
        ZegoLiveCallback cb = mZegoLiveCallback;
        if (cb != null) {
            return cb.onAuxCallback(dataLen);
        }
        return null;
    }

    @Override
    public int dequeueInputBuffer(int width, int height, int len){
        // The external render calls run on the calling thread because they return values the
        // native side uses at once. With no listener, the dequeue returns index 0 and
        // getInputBuffer returns null.
        ZegoExternalRenderCallback cb = mZegoExternalRenderCallback;
        if(cb != null){
            return cb.dequeueInputBuffer(width, height, len);
        }
        return 0;
    }

    @Override
    public ByteBuffer getInputBuffer(int bufferIndex){
        ZegoExternalRenderCallback cb = mZegoExternalRenderCallback;
        if(cb != null){
            return cb.getInputBuffer(bufferIndex);
        }
        return null;
    }

    @Override
    public void queueInputBuffer(int bufferIndex, int type, int width, int height, int rotation){
        // Without a listener, the queued frame is dropped without notice.
        ZegoExternalRenderCallback cb = mZegoExternalRenderCallback;
        if(cb != null){
            cb.queueInputBuffer(bufferIndex, type, width, height, rotation);
        }
    }

    @Override
    public void onAudioRecordCallback(byte data[], int sampleRate, int channelCount, int bitDepth, int type){
        // The newer listener wins. When it is set, it gets the extra type argument and the
        // deprecated listener is not called. Only when it is null does the old listener get the
        // data, without the type.
        ZegoAudioRecordCallback2 cb2 = mZegoAudioRecordCallback2;
        if(cb2 != null){
            cb2.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth, type);
        }
        else {
            ZegoAudioRecordCallback cb = mZegoAudioRecordCallback;
            if(cb != null){
                cb.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth);
            }
        }

    }

    //////////////////////////////////////////// tailor 设置 ///////////////////////////////////////////////////
    //设置中间层的检测时间间隔, timeInMS检测间隔时间，单位为ms , 返回是否成功设置
    public static boolean setPlayQualityMonitorCycle(int timeInMS){
        // Static; the interval in milliseconds is forwarded with no range check.
        return ZegoAVKitJNI.setPlayQualityMonitorCycle(timeInMS);
    }

    public static boolean setWaterMarkImagePath(String imagePath){
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath], imagePath:" + imagePath);
        // TextUtils.isEmpty covers both null and an empty path. Otherwise true is returned once
        // the path is handed over, since the native call reports no result.
        if (TextUtils.isEmpty(imagePath)) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath] invalid params, imagePath is null");
            return false;
        }
        ZegoAVKitJNI.setWaterMarkImagePath(imagePath);
        return  true;
    }

    public static boolean setPreviewWaterMarkRect(Rect rect){
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect], rect:" + rect);
        if (rect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect] invalid params, rect is null");
            return false;
        }
        // The Rect is split into left, top, right and bottom coordinates; a null rect returns
        // false.
        ZegoAVKitJNI.setPreviewWaterMarkRect(rect.left, rect.top, rect.right, rect.bottom);
        return true;
    }

    public static boolean setPublishWaterMarkRect(Rect rect){
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect], rect:" + rect);
        if (rect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect] invalid params, rect is null");
            return false;
        }
        // Same handling as setPreviewWaterMarkRect, applied to the published picture.
        ZegoAVKitJNI.setPublishWaterMarkRect(rect.left, rect.top, rect.right, rect.bottom);
        return true;
    }

    /**硬编优先设置*/
    public static boolean requireHardwareEncoder(boolean bRequire){
        return ZegoAVKitJNI.requireHardwareEncoder(bRequire);
    }

    /**硬解优先设置*/
    public static boolean requireHardwareDecoder(boolean bRequire){
        return ZegoAVKitJNI.requireHardwareDecoder(bRequire);
    }

    public static int getMaxPlayChannelCount(){
        return ZegoAVKitJNI.getMaxPlayChannelCount();
    }
    //////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onLiveEvent(final int event, final HashMap<String, String> info) {
        // Event info is posted to the main thread; with no event listener the event is dropped.
        final ZegoLiveEventCallback cb = mZegoLiveEventCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onLiveEvent(event, info);
                }
            });
        }
    }


    public void setCapturePipelineScaleMode(int mode){
        ZegoAVKitJNI.setCapturePipelineScaleMode(mode);
    }

    //////////////////////////////////////////// 混流推流独有方法 ///////////////////////////////////////////////////
    public boolean enableAGC(boolean enable){
        return  ZegoAVKitJNI.enableAGC(enable);
    }

    /**
     *  设置混流推流音频输出配置
     *
     *  @param audioConfig 混流推流音频输出配置，详见ZegoMixStreamOutputAudioConfig枚举
     */
    public void setMixStreamOutputAudioConfig(int audioConfig) {
        ZegoAVKitJNI.setMixStreamOutputAudioConfig(audioConfig);
    }

    /**
     *  设置音频码率
     */
    public boolean setAudioBitrate(int bitRate) {
        return ZegoAVKitJNI.setAudioBitrate(bitRate);
    }

    /**
     * 开启或关闭音频帧率检测
     *
     * @param bEnabled true为开始，false为关闭
     * 该功能只在推流时生效
     */
    public static void enableCheckPoc(boolean bEnabled) {
        ZegoAVKitJNI.enableCheckPoc(bEnabled);
    }

    /**
     * 设置媒体附属信息标志
     *
     * @param start 是否开启
     * @param onlyAudioPublish 是否纯音频推流
     */
     public void setMediaSideFlags(boolean start, boolean onlyAudioPublish) {
        ZegoAVKitJNI.setMediaSideFlags(start, onlyAudioPublish);
     }

    //////////////////////////////////////////// end ///////////////////////////////////////////////////

    //////////////////////////////////////////// 新增直播模式,包含实时模式,普清,流畅 ///////////////////////////////////////////////////
    /**
     * 设置直播模式，开播前设置才能生效
     * @param liveMode 直播模式，请参考{@link ZegoAVKitCommon.ZegoLatencyMode}
     */
    public void setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode liveMode){
        if (liveMode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyMode] invalid params, mode is null");
            return;
        }
        // Only the mode's code is forwarded, and no result comes back; a null mode is logged and
        // ignored above.
        ZegoAVKitJNI.setLatencyMode(liveMode.code);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////

    //////////////////////////////////////////// SEI ///////////////////////////////////////////////////
    /**
     * 发送媒体附属信息
     *
     * @param dataBuf 媒体附属信息
     * @param dataLen 媒体附属信息长度
     * @param packet 是否打包
     */
    public void sendMediaSideInfo(java.nio.ByteBuffer dataBuf, int dataLen, boolean packet){
        ZegoAVKitJNI.sendMediaSideInfo(dataBuf, dataLen, packet);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////

    //////////////////////////////////////////// 自定地址推流 ////////////////////////////////////////////////////////
    /**
     * 设置自定义推流地址参数
     * @param publishConfig 需要推送的标识。当前Key支持 "publish_custom_target"
     *  PublishTarget的范围可以取1,8，如果想取两个，则为 "1,8"，录制到 "/mnt/sdcard" 目录下，则设置为 "1,8=/mnt/sdcard/abc"
     */
    public void setPublishConfig(Map<String, Object> publishConfig){
        // Only the publish_custom_target entry is read; the rest of the map is ignored. Its value
        // is cast to String, so a non-String value throws ClassCastException. A missing or empty
        // value is logged and nothing is sent.
        if(publishConfig == null){
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishConfig] invalid params, config is null");
            return;
        }
        String key = "publish_custom_target";
        String customTarget = (String)publishConfig.get(key);
        if(TextUtils.isEmpty(customTarget)){
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishConfig] invalid params, "+ key +" is empty");
            return;
        }
        ZegoAVKitJNI.setPublishConfig(customTarget);
    }
    //////////////////////////////////////////// end ///////////////////////////////////////////////////

    //////////////////////////////////////////// 设置音乐播放音量 ///////////////////////////////////////////////////
    /**
     * 设置辅流音量
     *
     * @param volume 音量 [0-100]
     */
    public void setAuxVolume(int volume){
        ZegoAVKitJNI.setAuxVolume(volume);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////

    //////////////////////////////////////////// dtx ///////////////////////////////////////////////////
    public void enableDTX(boolean isOn){
        ZegoAVKitJNI.enableDTX(isOn);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////

    public void enableTrafficControl(int properties, boolean enable){
        ZegoAVKitJNI.enableTrafficControl(properties, enable);
    }

    //////////////////////////////////////////// 设置宽带窄带 ///////////////////////////////////////////////////
    /**
     * 参见ZegoAudioDeviceModeType类型
     */
    public static void setAudioDeviceMode(int mode){
        ZegoAVKitJNI.setAudioDeviceMode(mode);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////

    //////////////////////////////////////////// 设置输出音量 ///////////////////////////////////////////////////
    public void setPlayVolume(int volume){
        ZegoAVKitJNI.setPlayVolume(volume);
    }

    public boolean setPlayVolume(int volume, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex){
        // Unlike the one-argument overload, this one targets a single stream by index. It returns
        // true whenever the index is present, since the native call reports no result.
        if(viewIndex == null){
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPlayVolume] invalid params, viewIndex is null");
            return false;
        }
        ZegoAVKitJNI.setPlayVolume2(volume, viewIndex.code);
        return true;
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////


    //////////////////////////////////////////// 开启aec loop ///////////////////////////////////////////////////
    public boolean enableLoopback(boolean enable){
        return  ZegoAVKitJNI.enableLoopback(enable);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////


    //////////////////////////////////////////// 其他 ///////////////////////////////////////////////////
    public void pauseModule(int module){
        ZegoAVKitJNI.pauseModule(module);
    }

    public void resumeModule(int module){
        ZegoAVKitJNI.resumeModule(module);
    }

    public void setAudioChannelCount(int count){
        ZegoAVKitJNI.setAudioChannelCount(count);
    }
    //////////////////////////////////////////////end//////////////////////////////////////////////////////


    //////////////////////////////////////////////多声道音频接口////////////
    /**
     * 激活/去激活源,不要频繁调用
     */
    public int activateAudioPlayStream(int streamIndex, boolean bActivate){
        // Returns the native int status unchanged; the video variant below works the same way.
        return mZegoAVKitJNI.activateAudioPlayStream(streamIndex, bActivate);
    }

    public int activateVideoPlayStream(int streamIndex, boolean bActivate){
        return mZegoAVKitJNI.activateVideoPlayStream(streamIndex, bActivate);
    }

    public static void enableAudioPrep2(boolean enable, ZegoExtPrepSet prepSet){
        ZegoAVKitJNI.enableAudioPrep2(enable, prepSet);
    }

    @Override
    public void onDeviceError(final String deviceName, final int errorCode) {
       // Device errors are posted to the main thread with the device name and error code.
       final ZegoDeviceEventCallback cb = mZegoDeviceEventCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onDeviceError(deviceName, errorCode);
                }
            });
        }
    }

    @Override
    public void onRecvMediaSideInfo(ByteBuffer dataBuf, int dataLen){
        // Delivered on the calling thread, so the listener sees the buffer during the native call.
        // Native delivery is only switched on when setZegoMediaSideCallback registered a non-null
        // listener.
        ZegoMediaSideCallback cb = mZegoMediaSideCallback;
        if(cb != null){
            cb.onRecvMediaSideInfo(dataBuf, dataLen);
        }
    }

    @Override
    public void onAVEngineStop(){
        // Engine stop is posted to the main thread, like the other status events.
        final ZegoAVEngineCallback cb = mZegoAVEngineCallback;
        if (cb != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onAVEngineStop();
                }
            });
        }
    }

    /**
     *
     * 回调音频数据
     */
    @Override
    public ZegoAudioFrame onAudioPrep2(ZegoAudioFrame frame){
        // Runs on the calling thread because the listener returns the processed frame; with no
        // listener, null is returned.
        IZegoAudioPrepCallback2 cb = mZegoAudioPrepCallback2;
        if (cb != null) {
          return cb.onAudioPrep(frame);
        }
        return null;
    }
    //////////////////////////////////////////////End///////////////////////////////////////////////////
}
