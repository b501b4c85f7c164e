/*
 * Stand-in for the cloud-game streaming engine (the video/audio client and renderer that talks to
 * the game's server), which is not rebuilt here. It keeps what StreamingEngine's callers give it
 * and logs each call, so that a run shows what reached the engine.
 */
package cgsdk.engine.impl.core;

import android.content.Context;
import android.util.Log;

import com.volcengine.cloudgame.cgengine.IEngineEventHandle;
import com.volcengine.cloudgame.cgengine.IGameNotify;
import com.volcengine.cloudgame.cgengine.PodInfo;
import com.volcengine.cloudgame.cgengine.StreamingEngine;

import java.util.Map;

public class StreamingEngineImpl extends StreamingEngine {
    public static final String TAG = "StreamingEngineImpl";

    public final Context context;
    public final PodInfo pod;
    public final IEngineEventHandle eventHandle;
    public final int engineServerType;
    public boolean released;
    public String jwtToken;
    public String userId;
    public String userName;
    public String gameAppId;
    public String extraParam;
    public String extraConfig;
    public int frameFlag;
    public int frameWidth;
    public int frameHeight;
    public Map<String, Object> videoEncodeParams;
    public int localPort;
    public int remotePort;
    public String p2sIp;
    public int p2sPort;
    public int p2sType;
    public int audioBitrate;
    public int audioBit;
    public int audioChannels;

    public StreamingEngineImpl(Context context, PodInfo pod, IEngineEventHandle eventHandle, int engineServerType) {
        this.context = context;
        this.pod = pod;
        this.eventHandle = eventHandle;
        this.engineServerType = engineServerType;
        Log.i(TAG, "created, server type " + engineServerType);
    }

    public void release() {
        released = true;
        Log.i(TAG, "release");
    }

    @Override
    public IGameNotify startGameStreaming(String jwtToken, String userId, String userName, String gameAppId) {
        return startGameStreaming(jwtToken, userId, userName, gameAppId, null, null);
    }

    @Override
    public IGameNotify startGameStreaming(String jwtToken, String userId, String userName, String gameAppId, String extraParam, String extraConfig) {
        this.jwtToken = jwtToken;
        this.userId = userId;
        this.userName = userName;
        this.gameAppId = gameAppId;
        this.extraParam = extraParam;
        this.extraConfig = extraConfig;
        Log.i(TAG, "startGameStreaming user " + userId + ", game " + gameAppId);
        return new IGameNotify() {
        };
    }

    @Override
    public boolean setFrameResolution(int flag, int width, int height) {
        frameFlag = flag;
        frameWidth = width;
        frameHeight = height;
        Log.i(TAG, "setFrameResolution " + flag + " " + width + "x" + height);
        return true;
    }

    @Override
    public void setVideoEncodeParams(Map<String, Object> params) {
        videoEncodeParams = params;
        Log.i(TAG, "setVideoEncodeParams " + params);
    }

    @Override
    public void setIceConnectPort(int localPort, int remotePort) {
        this.localPort = localPort;
        this.remotePort = remotePort;
        Log.i(TAG, "setIceConnectPort " + localPort + " " + remotePort);
    }

    @Override
    public void setP2SConnect(String ip, int port, int type) {
        p2sIp = ip;
        p2sPort = port;
        p2sType = type;
        Log.i(TAG, "setP2SConnect " + ip + ":" + port + " type " + type);
    }

    @Override
    public void setAudioParams(int br, int bit, int channels) {
        audioBitrate = br;
        audioBit = bit;
        audioChannels = channels;
        Log.i(TAG, "setAudioParams " + br + " " + bit + " " + channels);
    }
}
