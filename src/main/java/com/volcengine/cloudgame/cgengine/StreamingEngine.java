package com.volcengine.cloudgame.cgengine;

import android.content.Context;

import cgsdk.engine.impl.core.StreamingEngineImpl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Streaming engine interface class
 * 流化引擎总接口类
 */
public abstract class StreamingEngine {
    public static final String TAG = "StreamingEngine";

    /**
     * Source retention drops this annotation at compile time, so nothing at run time limits a flag
     * to ON or OFF.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchFlag {
        int ON = 1;
        int OFF = 0;
    }

    public static StreamingEngineImpl mInstance = null;

    /**
     * Createing a streaming engine instance
     * 创建引擎实例
     *
     * @param context          Application context
     *                         应用的 Context
     * @param pod              pod information
     *                         pod 基本信息
     * @param eventHandle      Engine processing interface
     *                         引擎回调接口
     * @param engineServerType Engine server type
     *                         引擎服务使用对象
     * @return StreamingEngine instance 返回引擎实例对象
     */
    public synchronized static StreamingEngine create(Context context, PodInfo pod, IEngineEventHandle eventHandle, int engineServerType) {
        // A null context or pod returns null and creates nothing. A null eventHandle is not
        // checked here and is passed on as is.
        if (null == context || null == pod) {
            return null;
        }
        // There is only one instance. Once it exists, later calls return it and ignore their new
        // arguments, even if the pod or server type differs.
        if (null == mInstance) {
            mInstance = new StreamingEngineImpl(context, pod, eventHandle, engineServerType);
        }
        return mInstance;
    }

    /**
     * Destroy the streaming engine instance
     * 销毁引擎实例
     */
    public synchronized static void destroy() {
        if (null != mInstance) {
            // The instance is released before the reference is cleared, so its resources are freed
            // while it is still reachable.
            mInstance.release();
            // Clearing the field lets the next create build a fresh instance with new arguments.
            mInstance = null;
            // This only asks the runtime for a collection and does not wait for one.
            System.gc();
        }
    }

    /**
     * Get streaming engine version information
     * 获取流化引擎版本信息
     *
     * @return sdk version
     * sdk 版本信息
     */
    public static String version() {
        return "1.0.1.80";
    }

    /**
     * Start the streaming service
     * 开始云游戏服务
     *
     * @param jwtToken  jwt token
     *                  游戏服务认证的 token
     * @param userId    user unique identifier
     *                  用户的 ID
     * @param userName  user name
     *                  用户名字
     * @param gameAppId Game ID
     *                  游戏的ID
     * @return event result
     * 开始游戏事件注册
     */
    public abstract IGameNotify startGameStreaming(String jwtToken, String userId, String userName, String gameAppId);

    /**
     * Start the streaming service with two additional parameters
     * 开始云游戏服务（附加两个参数）
     */
    public abstract IGameNotify startGameStreaming(String jwtToken, String userId, String userName, String gameAppId, String extraParam, String extraConfig);


    /**
     * Set frame rate and definition
     * 设置帧率和清晰度
     */
    public abstract boolean setFrameResolution(@SwitchFlag int flag, int width, int height);

    /**
     * Set video encoding parameters
     * 设置视频编码组合参数
     */
    public abstract void setVideoEncodeParams(Map<String, Object> params);


    /**
     * Set local and remote IceCandidate port
     * （设置本地及远端 IceCandidate port）
     *
     * @param localPort  local candidate port
     *                   本地 IceCandidate port
     * @param remotePort Remote candidate port
     *                   远端 IceCandidate port
     */
    public abstract void setIceConnectPort(int localPort, int remotePort);

    /**
     * Set P2SConnect
     * （设置连接中转基站地址及端口）
     *
     * @param ip   中转基站地址
     * @param port 中转基站端口
     * @param type 连接方式
     */
    public abstract void setP2SConnect(String ip, int port, int type);

    /**
     * Set up audio parameters(BR/SAMPLE/CHENALS)
     * 设置音频采样率、采样精度、通道数
     *
     * @param br:       Bitrate(bps)
     *                  BR 音频码率(bps)
     * @param bit:      samples format
     *                  sample 采样精度
     * @param channels: Audio channel
     *                  通道数
     */
    public abstract void setAudioParams(int br, int bit, int channels);
}
