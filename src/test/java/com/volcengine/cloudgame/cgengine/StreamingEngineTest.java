/*
 * Checks the static factory on StreamingEngine under Robolectric. The factory refuses a null
 * context or pod, hands back one shared engine until destroy is called, and passes each
 * configuration call through to StreamingEngineImpl. The test reads each call's arguments back
 * from that engine's public fields. Because the engine is held statically, every test relies on
 * the @After teardown to start with none.
 */
package com.volcengine.cloudgame.cgengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cgsdk.engine.impl.core.StreamingEngineImpl;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StreamingEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * An empty handler is enough here, because only its identity is checked when the first engine
     * is created.
     */
    private final IEngineEventHandle handle = new IEngineEventHandle() {
    };

    /**
     * Without this teardown, the engine left by one test would be returned by create in the next,
     * with that test's pod, handle and server type.
     */
    @After
    public void destroyEngine() {
        StreamingEngine.destroy();
    }

    @Test
    public void createNeedsContextAndPod() {
        assertNull(StreamingEngine.create(null, new PodInfo(), handle, 1));
        assertNull(StreamingEngine.create(context, null, handle, 1));
        // A refused create must not leave a shared instance behind.
        assertNull(StreamingEngine.mInstance);
    }

    @Test
    public void oneEngineLivesUntilDestroyed() {
        PodInfo pod = new PodInfo();
        StreamingEngineImpl first = (StreamingEngineImpl) StreamingEngine.create(context, pod, handle, 1);
        // While an engine is alive, create ignores its new pod, null handle and type 2 and returns
        // the first engine unchanged.
        assertSame(first, StreamingEngine.create(context, new PodInfo(), null, 2));
        assertSame(pod, first.pod);
        assertSame(handle, first.eventHandle);
        assertEquals(1, first.engineServerType);

        StreamingEngine.destroy();
        // destroy must release the engine it held before dropping it.
        assertTrue(first.released);
        // Only after destroy does create build a fresh engine, so type 2 now takes effect.
        StreamingEngineImpl second = (StreamingEngineImpl) StreamingEngine.create(context, pod, handle, 2);
        assertNotSame(first, second);
        assertEquals(2, second.engineServerType);
        assertEquals("1.0.1.80", StreamingEngine.version());
    }

    @Test
    public void engineCallsReachTheEngine() {
        StreamingEngine engine = StreamingEngine.create(context, new PodInfo(), handle, 0);
        StreamingEngineImpl impl = (StreamingEngineImpl) engine;

        assertNotNull(engine.startGameStreaming("jwt", "u1", "name", "game"));
        assertEquals("jwt", impl.jwtToken);
        assertEquals("game", impl.gameAppId);
        // The four-argument overload passes null for both extraParam and extraConfig.
        assertNull(impl.extraParam);
        assertNotNull(engine.startGameStreaming("jwt2", "u2", "name2", "game2", "extra", "config"));
        assertEquals("u2", impl.userId);
        assertEquals("name2", impl.userName);
        assertEquals("extra", impl.extraParam);
        assertEquals("config", impl.extraConfig);

        assertTrue(engine.setFrameResolution(StreamingEngine.SwitchFlag.ON, 1280, 720));
        // SwitchFlag.ON reaches the engine as the int 1.
        assertEquals(1, impl.frameFlag);
        assertEquals(1280, impl.frameWidth);
        assertEquals(720, impl.frameHeight);
        Map<String, Object> params = Collections.singletonMap("bitrate", 4000);
        engine.setVideoEncodeParams(params);
        // assertSame requires that the caller's map object be passed through rather than copied.
        assertSame(params, impl.videoEncodeParams);
        engine.setIceConnectPort(5000, 6000);
        assertEquals(5000, impl.localPort);
        assertEquals(6000, impl.remotePort);
        engine.setP2SConnect("relay.local", 3478, 2);
        assertEquals("relay.local", impl.p2sIp);
        assertEquals(3478, impl.p2sPort);
        assertEquals(2, impl.p2sType);
        engine.setAudioParams(64000, 16, 2);
        assertEquals(64000, impl.audioBitrate);
        assertEquals(16, impl.audioBit);
        assertEquals(2, impl.audioChannels);
    }
}
