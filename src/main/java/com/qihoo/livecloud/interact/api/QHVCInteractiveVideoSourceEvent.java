package com.qihoo.livecloud.interact.api;

import android.graphics.SurfaceTexture;

/**
 * Source of video pushed into the engine, either as raw frames or as a texture, chosen by the
 * transfer mode.
 */
public interface QHVCInteractiveVideoSourceEvent {

    /**
     * Values accepted by setVideoTransMode; they select whether deliverFrame or getSurfaceTexture
     * carries the video.
     */
    interface VideoTransMode {
        /**
         * 传递视频数据帧
         */
        int VIDEO_FRAME_DATA = 1;
        /**
         * 传递视频纹理
         */
        int SURFACE_TEXTURE = 2;
    }

    /**
     * 设置视频传输模式
     * @param mode 传输模式
     */
    void setVideoTransMode(int mode);

    /**
     * 获取视频纹理
     * @param width 纹理宽
     * @param height 纹理高
     * @return 返回SurfaceTexture对象。
     */
    SurfaceTexture getSurfaceTexture(int width, int height);

    /**
     * 视频帧数据传递接口
     * @param data 视频数据
     * @param width 视频宽
     * @param height 视频高
     * @param rotateDegree 视频采集渲染方向
     * @param mirror 是否镜像
     * @param pixelFormat 像素格式
     * @param format 视频格式
     * @param numberOfBytes 视频数据size
     * @param timestamp 时间戳
     * @param extra 附加参数
     */
    void deliverFrame(byte[] data, int width, int height, int rotateDegree, int mirror, int pixelFormat, int format, int numberOfBytes, long timestamp, int extra);

    /**
     * 当传递视频采集对外传递时此接口为attach使用，反之detach。
     */
    void attach();

    /**
     * 当传递视频采集对外传递时此接口为detach使用，反之attach。
     */
    void detach();
}
