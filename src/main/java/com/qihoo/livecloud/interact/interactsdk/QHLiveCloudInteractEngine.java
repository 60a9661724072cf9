package com.qihoo.livecloud.interact.interactsdk;

import android.view.View;

import com.qihoo.livecloud.interact.api.QHVCInteractiveAudioFrameCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveConstant;
import com.qihoo.livecloud.interact.api.QHVCInteractiveLocalVideoRenderCallback;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamConfig;
import com.qihoo.livecloud.interact.api.QHVCInteractiveMixStreamRegion;
import com.qihoo.livecloud.interact.api.QHVCInteractiveRemoteVideoRenderCallback;

/**
 * 连麦引擎
 */
public interface QHLiveCloudInteractEngine {
    /**
     * 设置混流信息-业务端配置
     *
     * @param config
     * @param streamLifeCycle
     * @return
     */
    int setMixStreamInfo(QHVCInteractiveMixStreamConfig config, QHVCInteractiveConstant.StreamLifeCycle streamLifeCycle);

    /**
     * 加入房间
     *
     * @param roomId 房间号
     * @param info   附加信息
     * @param uid    用户id
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 频道名建议由字母、数字组成且长度3-64
     * 2. uid建议由字母、下划线、减号等安全字符组成，如没有，agora会宣布最大uid
     */
    int joinChannel(String roomId, String info, String uid, int streamType);

    /**
     * 兼容接口
     *
     * @param roomId     房间号
     * @param uid        用户id
     * @param streamType 流类型
     */
    int joinChannel(String roomId, String uid, int streamType);

    /**
     * 离开房间
     *
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. leaveChannel函数是异步函数，所以当该函数返回后，实际的变量释放操作还未完全结束，所以不能在回调函数中销毁当前变量
     */
    int leaveChannel();

    /**
     * 开启语音
     */
    int enableAudio();

    /**
     * 关闭语音
     */
    int disableAudio();

    /**
     * 启用视频
     */
    int enableVideo();

    /**
     * 禁用视频
     */
    int disableVideo();

    /**
     * 是否启用本地视频摄像，接口调用成功后执行其他视频操作才有意义（配置视图后才开启预览）
     *
     * @param enabled true: 启用摄像头 <br/> false: 禁用摄像头
     * @return 0:该方法调用成功 <0:错误码
     */
    int enableLocalVideo(boolean enabled);

    /**
     * 开启美颜
     *
     * @param enabled
     * @return
     */
    int enableBeautyCapture(boolean enabled);

    /**
     * 开启摄像头预览
     */
    int startPreview();

    /**
     * 关闭摄像头预览
     */
    int stopPreview();

    /**
     * 设置SDK参数
     *
     * @param params SDK参数
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法需要在进入频道以前进行调用，接口调用成功后执行其他视频操作才有意义（配置视图后才开启预览）
     * 2. 该接口仅限于测试和调试使用，外部用户不需要使用
     */
    int setParameters(String params);

    /**
     * Reads back a vendor SDK parameter for the given key.
     */
    String getParameter(String key, String params);

    /**
     * true turns on reporting of connection events, false turns it off.
     */
    void monitorConnectionEvent(boolean enabled);

    /**
     * 设置日志文件
     *
     * @param path 日志路径
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法供测试和调试使用
     * 2. 日志文件路径可以在Android文件访问权限范围内自由指定，建议填写格式为/mnt/sdcard/xxx，当文件不存在时，系统会自动创建
     * 3. 该方法需要在channelJoin前进行调用
     * 5. 日志文件默认大小为128KB，当文件达到指定大小时，系统会将原来版本的日志文件重命名成xxx.bak，并重新开始写日志文件
     */
    int setLogFile(String path);

    /**
     * 设置日志过滤器
     *
     * @param filter 指定要输出到日志文件中的log的等级
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法供测试和调试使用
     * 2. Log等级共有如下级别：
     * </br>LOG_FILTER_OFF = 0x0000, 关闭所有日志
     * </br>LOG_FILTER_DEBUG = 0x080f, 开启调试级别以上的所有日志
     * </br>LOG_FILTER_INFO = 0x000f, 开启错误级别以上的所有日志
     * </br>LOG_FILTER_WARNING = 0x000e, 开启警告级别以上的所有日志
     * </br>LOG_FILTER_ERROR = 0x000c, 开启严重错误级别以上的所有日志
     * </br>LOG_FILTER_CRITICAL = 0x0008，开启关键日志
     */
    int setLogFilter(int filter);

    /**
     * 配置本地视图
     *
     * @param view         view
     * @param renderMode   renderMode
     * @param streamAppUId streamAppUid
     * @return 0:该方法调用成功 <0:错误码
     */
    int setupLocalVideo(View view, int renderMode, String streamAppUId);

    /**
     * 配置远端视图
     *
     * @param view         view
     * @param renderMode   renderMode
     * @param streamAppUid streamAppUid
     * @param streamId     流id
     * @return 0:该方法调用成功 <0:错误码
     */
    int setupRemoteVideo(Object view, int renderMode, String streamAppUid, String streamId);

    /**
     * Sends frames for one remote stream in one room to the callback instead of the built-in view.
     */
    int setRemoteVideoExternalRender(String roomId, String streamAppUid, QHVCInteractiveRemoteVideoRenderCallback callback);

    /**
     * Sends local preview frames to the callback instead of the built-in view.
     */
    int setLocalVideoExternalRender(QHVCInteractiveLocalVideoRenderCallback callback);

    /**
     * Stops showing the remote stream identified by roomId and streamAppUid.
     */
    int removeRemoteVideo(String roomId, String streamAppUid);

    /**
     * 本地视图渲染模式
     *
     * @param renderMode renderMode
     * @return 0:该方法调用成功 <0:错误码
     */
    int setLocalRenderMode(int renderMode);

    /**
     * 远端视图渲染模式
     *
     * @param streamAppUid streamAppUid
     * @param renderMode   renderMode
     * @return 0:该方法调用成功 <0:错误码
     */
    int setRemoteRenderMode(String streamAppUid, int renderMode);

    /**
     * 切换前置/后置摄像头
     *
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 该方法需要在进入频道以后进行调用，接口调用成功后执行其他视频操作才有意义（配置视图后才开启预览）
     */
    int switchCamera();

    /**
     * 设置视频编码配置属性
     *
     * @param profile             视频质量等级
     * @param usePortraitVideoMod 是否使用竖屏模式
     * @return 0:该方法调用成功 <0:错误码
     * 1. 视频属性参考（videoProfile=160,attribute:宽160,高120,帧数15,码率65）
     * 2. videoProfile=120,attribute:宽120,高120,帧数15,码率60
     * 3. videoProfile=120_3,attribute:宽240,高120,帧数15,码率65
     * 4. videoProfile=180,attribute:宽180,高180,帧数15,码率100
     * 5. videoProfile=180_3,attribute:宽320,高180,帧数15,码率140
     * 6. videoProfile=240,attribute:宽240,高240,帧数15,码率140
     * 7. videoProfile=240_3,attribute:宽428,高240,帧数15,码率220
     * 8. videoProfile=240_4,attribute:宽424,高240,帧数15,码率220
     * 9. videoProfile=240_6,attribute:宽340,高240,帧数15,码率210
     * 10. videoProfile=360,attribute:宽360,高360,帧数15,码率260
     * 11. videoProfile=360_3,attribute:宽640,高360,帧数15,码率400
     * 12. videoProfile=360_4,attribute:宽640,高360,帧数30,码率600
     * 13. videoProfile=360_6,attribute:宽360,高360,帧数30,码率400
     * 14. videoProfile=360_7,attribute:宽480,高360,帧数15,码率320
     * 15. videoProfile=360_8,attribute:宽480,高360,帧数30,码率490
     * 16. videoProfile=360_9,attribute:宽640,高360,帧数15,码率800
     * 17. videoProfile=360_10,attribute:宽640,高360,帧数24,码率800
     * 18. videoProfile=360_11,attribute:宽640,高360,帧数24,码率1000
     * 19. videoProfile=480,attribute:宽480,高480,帧数15,码率400
     * 20. videoProfile=480_3,attribute:宽640,高480,帧数15,码率500
     * 21. videoProfile=480_4,attribute:宽640,高480,帧数30,码率750
     * 22. videoProfile=480_6,attribute:宽480,高480,帧数30,码率600
     * 23. videoProfile=480_7,attribute:宽640,高480,帧数10,码率400
     * 24. videoProfile=480_8,attribute:宽720,高480,帧数30,码率910
     * 25. videoProfile=480_9,attribute:宽848,高480,帧数15,码率610
     * 26. videoProfile=480_10,attribute:宽848,高480,帧数30,码率930
     * 27. videoProfile=480_11,attribute:宽640,高480,帧数10,码率400
     * 28. videoProfile=720,attribute:宽1280,高720,帧数15,码率1130
     * 29. videoProfile=720_3,attribute:宽1280,高720,帧数30,码率1710
     * 30. videoProfile=1080,attribute:宽1920,高1080,帧数15,码率2080
     * 31. videoProfile=1080_3,attribute:宽1920,高1080,帧数30,码率3150
     * 32. videoProfile=1080_5,attribute:宽1920,高1080,帧数60,码率4780
     * 33. videoProfile=1440,attribute:宽2560,高1440,帧数30,码率4850
     * 34. videoProfile=1440_2,attribute:宽2560,高1440,帧数60,码率7350
     * 35. videoProfile=4k,attribute:宽3840,高2160,帧数30,码率8910
     * 36. videoProfile=4k_3,attribute:宽3840,高2160,帧数60,码率13500
     * <p>
     * 该方法需要在进入频道以前进行调用，接口调用成功后执行其他视频操作才有意义（配置视图后才开启预览）
     */
    int setVideoProfile(int profile, boolean usePortraitVideoMod);

    /**
     * Sets the encoder directly from width, height, frame rate and bitrate, instead of using one
     * of the presets listed for setVideoProfile.
     */
    int setVideoProfileEx(int videoWidth, int videoHeight, int videoFrameRate, int videoBitrate);

    /**
     * 静音/取消静音本地视图
     *
     * @param mute mute
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法不改变本地视图的显示状态
     * 2. 该方法不影响本地视图的录制状态
     */
    int muteLocalVideoStream(boolean mute);

    /**
     * 静音/取消静音所有远端视图
     *
     * @param mute mute
     * @return 0:该方法调用成功 <0:错误码
     */
    int muteAllRemoteVideoStreams(boolean mute);

    /**
     * true turns on wired headset plug and unplug monitoring.
     */
    void monitorHeadsetEvent(boolean enabled);

    /**
     * Same as monitorHeadsetEvent, for Bluetooth headsets.
     */
    void monitorBluetoothHeadsetEvent(boolean enabled);

    /**
     * 切换音频模式,扬声器模式/耳机模式(蓝牙和有线耳机)
     *
     * @param speakerOn speakerOn
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法需要在进入频道以前进行调用
     * 2. 该接口可在 joinChannel 之前或之后随时调用适用于你想控制输出音频走扬声器模式
     */
    int setEnableSpeakerphone(boolean speakerOn);

    /**
     * 是否为扬声器模式
     *
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法需要在进入频道以前进行调用
     * 2. 该接口可在 joinChannel 之前或之后随时调用适用于你想判断输出音频是否为扬声器模式
     */
    boolean isSpeakerphoneEnabled();

    /**
     * 设置扬声器音量
     *
     * @param volume 扬声器音量 0-255
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 该方法需要在进入频道以前进行调用
     * 2. 该接口可在 joinChannel 之前或之后随时调用适用于你想设置扬声器音量大小
     */
    int setSpeakerphoneVolume(int volume);

    /**
     * 启动音量大小回调
     *
     * @param interval {@link QHVCInteractiveAudioIndicationThread} 注释：
     *                 返回音量回调结果的时间间隔:
     *                 1. 设置 ≤ 0: 禁用音量回调;
     *                 2. 设置 > 0: 以 > 0 的最小时间间隔返回。
     * @param smooth   用于设置音量提示的平滑参数。为了避免个别利群值带来的异常音量波动，建议您针对不同类型的语音调整该参数，使音量提示更平滑。smooth取值范围为[0，9]。取值越大，提示音量的平滑效果越明显，但正常音量提示的灵敏性也会受到影响。
     * @return 0:该方法调用成功 <0:错误码
     */
    int enableAudioVolumeIndication(int interval, int smooth);

    /**
     * 音频录制
     *
     * @param filePath 音频录制文件路径 格式：/path/to/file.wav
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 音量大小回调
     * 该方法需要在进入频道以前进行调用
     * 该接口可在 joinChannel 之前或之后随时调用适用于你想录制音频文件
     */
    int startAudioRecording(String filePath);

    /**
     * 停止录制
     *
     * @return 0:该方法调用成功 <0:错误码
     */
    int stopAudioRecording();

    /**
     * 静音本地音频流
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * 静音所有远端音频流
     *
     * @param mute mute
     * @return 0:该方法调用成功 <0:错误码
     */
    int muteAllRemoteAudioStreams(boolean mute);

    /**
     * 静音/取消静音指定远端音频流
     *
     * @param streamAppUid streamAppUid
     * @param mute         mute
     * @return 0:该方法调用成功 <0:错误码
     */
    int muteRemoteAudioStream(String streamAppUid, boolean mute);

    /**
     * 静音指定远端视频流
     *
     * @param streamAppUid streamAppUid
     * @param mute         mute
     * @return 0:该方法调用成功 <0:错误码
     */
    int muteRemoteVideoStream(String streamAppUid, boolean mute);

    /**
     * 设置加密模式
     *
     * @param mode mode
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 方法必须在joinChannel前调用，如果自定义加密算法，请同时注册agora提供的数据加密接口
     * 2. 如果密码为空，则不加密
     */
    int setEncryptionMode(String mode);

    /**
     * 设置密钥
     *
     * @param secret secret
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1. 方法调用前必须确保密码已被设置
     * 2. 设置密码后当前channel全程有效，如果离开频道后再进入，需要重新设置密码
     */
    int setEncryptionSecret(String secret);

    /**
     * 更新密钥，使用在密钥即将过期时
     *
     * @param key key
     * @return 0:该方法调用成功 <0:错误码
     */
    int renewChannelKey(String key);

    /**
     * 设置频道属性 （常用于观众（cdn）低延时连麦业务）
     *
     * @param profile {"CHANNEL_PROFILE_COMMUNICATION(0):通信模式",
     *                "CHANNEL_PROFILE_LIVE_BROADCASTING(1):直播模式"}
     *                注释:注意该方法必须在加入频道前或离开频道后调用，即
     *                joinChannel 之前或 leaveChannel 之后，否则不会生效。
     * @return 0:该方法调用成功 <0:错误码
     */
    int setChannelProfile(int profile);

    /**
     * 用户身份（常用于（cdn）低延时连麦业务）
     *
     * @param role {"CLIENT_ROLE_BROADCASTER(1):主播",
     *             "CLIENT_ROLE_AUDIENCE(2):普通观众"}
     *             注释: 1. setClientRole 适用于直播频道模式.
     *             不适用于 通讯模式.
     *             一个用户进频道前可以随意设置 broadcaster 和 audience 模式, 在第一次调用后, 之后的每次调用都会将前一次的设置覆盖.
     *             比如A调用了两次， 第一次调用时设置为 broadcaster, 第二次调用时设置为 audience, 那么最终生效的状态是 audience.
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 注释:2 如果A 第一次调用时设置为 broadcaster, 成功进入频道后： 如果A调用 setClientRole 时设置不同的身份 broadcaster and audience时，
     * 成功与否的判定有两种情况：
     * 1. join success: after join success, if this switch is successful, then subsequent switch will be successful, and vice versa
     * 2. leave success: after leave success, the subsequent switch action should not be judged. If the previous switch fails, the next switch may succeed.
     */
    int setClientRole(int role);

    /**
     * 获取YUV420裸数据的纹理Id(FBO)
     *
     * @return 纹理Id(FBO)
     */
    long getNativeHandle();

    /**
     * 设置连麦音频偏向耳机设备
     *
     * @param perferHeadset 设置值
     */
    void setPreferHeadset(boolean perferHeadset);

    /**
     * 设置远端视图的分辨率
     *
     * @param streamAppUid streamAppUid
     * @param streamType   streamType
     * @return 0:该方法调用成功 <0:错误码
     */
    int setRemoteVideoStreamType(String streamAppUid, int streamType);

    /**
     * 开启音乐文件混音
     *
     * @param filePath 音乐文件路径
     * @param loopback false 只有远程用户可以听到 <br/> true 本地与远程用户都可以听到
     * @param replace  false 音乐文件在原有麦克风声音基础上混音 <br/> true 音乐文件替换麦克风声音
     * @param cycle    混音次数
     * @return 0:该方法调用成功 <0:错误码
     */
    int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle);

    /**
     * 停止播放音乐文件及混音
     *
     * @return 0:该方法调用成功 <0:错误码
     */
    int stopAudioMixing();

    /**
     * 开启双流模式
     *
     * @param enabled true: 开启   false: 不开启
     * @return 0:该方法调用成功 <0:错误码
     */
    int enableDualStreamMode(boolean enabled);

    /**
     * 设置低流
     *
     * @param videoWidth     videoWidth
     * @param videoHeight    videoHeight
     * @param videoFrameRate videoFrameRate
     * @param videoBitrate   videoBitrate
     */
    int setLowStreamConfig(int videoWidth, int videoHeight, int videoFrameRate, int videoBitrate);

    /**
     * 更新合流配置
     *
     * @param streamLayout streamLayout
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1.需要在setMixStreamInfo后调用
     */
    int updateMixStreamConfig(QHVCInteractiveMixStreamRegion[] streamLayout);

    /**
     * 清空合流region信息
     *
     * @return 0:该方法调用成功 <0:错误码
     * @apiNote 1.需要在setMixStreamInfo后调用
     */
    int clearVideoCompositingLayout();

    /**
     * 设置音频帧回调 <br>
     * <br>1. 不能在回调执行过程中创建同步函数，如自定义采集下的sendCustomVideoFrame，会等到回调执行完成，才会获取返回值
     * <br> 否则会导致loop等待，中断调用。
     *
     * @return 0:该方法调用成功 <0:错误码
     */
    int setAudioFrameCallback(QHVCInteractiveAudioFrameCallback callback);

    /**
     * 是否使用硬件编码（自定义采集有效）
     *
     * @param enabled true: 使用   false:不使用
     * @return 0:该方法调用成功 <0:错误码
     */
    int useHardwareEncoder(boolean enabled);

    /**
     * 销毁引擎---配置域内回调数据，不销毁对象
     */
    void destroy();

    /**
     * 释放，销毁对象
     */
    void releaseEngine();
}
