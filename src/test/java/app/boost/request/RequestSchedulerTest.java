/*
 * Exercises the boost request scheduler end to end through the registered provider, reading the
 * scene notifications and VIP thread set that the provider's appSdk records. Scene tests submit
 * preset-scene requests and poll those records, because begins and ends arrive asynchronously.
 * Thread tests submit CPU affinity requests and check which thread ids become VIP. Other tests
 * cover disabling, thumbnail fetching, cluster clamping and Request.compareTo ordering.
 */
package app.boost.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;
import app.boost.sdk.core.RequestHandle;
import app.boost.sdk.core.Job;
import app.boost.sdk.core.Level;
import perf.VipPhase;
import perf.provider.ProviderRegistry;
import perf.thumbnail.ThumbnailSource;

import com.huawei.emui.hiexperience.iaware.sdk.appsdk.IAwareAppSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The scheduler and its provider are process-wide and this sandbox is shared, so each test reads
 * only the scene notifications made after it started, uses its own thread ids, and ends what it
 * began before returning.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSchedulerTest {
    /**
     * Upper bound for each polling wait; awaitScene and awaitNoVip fail once it passes, checking
     * every 5 ms until then.
     */
    private static final long WAIT_MS = 10000;
    // Scene types the stand-in gets for the jobs used here.
    private static final int APP_START = 1;
    private static final int CAMERA_START = 2;
    private static final int WINDOW_SWITCH = 7;

    /**
     * The same instance in every test, so registerContext runs on it again before each one.
     */
    private final RequestScheduler scheduler = RequestScheduler.getInstance();
    private IAwareAppSdk sdk;
    private int from;

    @Before
    public void register() {
        scheduler.registerContext(RuntimeEnvironment.getApplication());
        // Only these three jobs are preset scenes; a job outside the set, such as DY_FEED_SCROLL,
        // is refused.
        scheduler.setPresetScenes(new HashSet<>(Arrays.asList(Job.COMMON_APP_START.getId(),
                Job.COMMON_CAMERA_START.getId(), Job.COMMON_WINDOW_SWITCH.getId())));
        sdk = ProviderRegistry.getInstance().provider.appSdk;
        // Baseline index: findScene looks only at notifications appended after it.
        from = sdk.scenes.size();
    }

    private static RequestHandle scene(Job job, long timeout) {
        RequestHandle raw = new RequestHandle();
        raw.type = BoostType.PRESET_SCENE.getValue();
        raw.job = job;
        raw.timeout = timeout;
        return raw;
    }

    private static RequestHandle thread(int tid, int cluster) {
        RequestHandle raw = new RequestHandle();
        raw.type = BoostType.CPU_AFFINITY.getValue();
        raw.tid = tid;
        raw.cluster = cluster;
        return raw;
    }

    /** Index of the first such notification since the test started, or -1. */
    private int findScene(int type, VipPhase phase) {
        List<int[]> scenes = sdk.scenes;
        for (int i = from; i < scenes.size(); i++) {
            // Each record holds the scene type and then the phase value; a match needs both.
            if (scenes.get(i)[0] == type && scenes.get(i)[1] == phase.getValue()) return i;
        }
        return -1;
    }

    private int awaitScene(int type, VipPhase phase) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (findScene(type, phase) < 0) {
            assertTrue("no scene " + type + " " + phase, System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
        // Searched again rather than kept from the loop; records are only appended, so the same
        // first match is found.
        return findScene(type, phase);
    }

    private void awaitNoVip(long tid) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (sdk.vipThreads.contains(tid)) {
            assertTrue("vip thread " + tid + " kept", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
        }
    }

    @Test
    public void presetSceneBeginsEndsOnTimeoutAndTheNextRunsAfter() throws Exception {
        // The camera scene is submitted too but must not begin until the app scene ends on its 200
        // ms timeout, as the index order below checks.
        assertNotNull(scheduler.submitRequest(scene(Job.COMMON_APP_START, 200)));
        assertNotNull(scheduler.submitRequest(scene(Job.COMMON_CAMERA_START, 10000)));
        // DY_FEED_SCROLL is not among the preset scenes, so submission returns null.
        assertNull(scheduler.submitRequest(scene(Job.DY_FEED_SCROLL, 200)));
        int begin = awaitScene(APP_START, VipPhase.BEGIN);
        int end = awaitScene(APP_START, VipPhase.END);
        int next = awaitScene(CAMERA_START, VipPhase.BEGIN);
        assertTrue(begin < end && end < next);
        // Ends the 10-second camera scene so that no scene is left running.
        scheduler.cancelByType(BoostType.PRESET_SCENE);
        awaitScene(CAMERA_START, VipPhase.END);
    }

    @Test
    public void pendingSceneResubmittedActiveEndsAtOnce() throws Exception {
        RequestHandle raw = scene(Job.COMMON_WINDOW_SWITCH, 0);
        scheduler.submitRequest(raw);
        awaitScene(WINDOW_SWITCH, VipPhase.BEGIN);
        // Resubmitting the same handle marked active ends its scene synchronously: the END
        // notification is checked without any wait.
        raw.active = true;
        scheduler.submitRequest(raw);
        assertTrue(findScene(WINDOW_SWITCH, VipPhase.END) >= 0);
    }

    @Test
    public void goldThreadIsBoostedUntilCancelled() throws Exception {
        RequestHandle gold = thread(4201, Cluster.GOLD.getValue());
        // A GOLD-cluster thread is made VIP at once, and submitRequest returns 1.
        assertEquals(1, scheduler.submitRequest(gold));
        assertTrue(sdk.vipThreads.contains(4201L));
        // A SILVER request is accepted with a non-null answer but does not make its thread VIP.
        assertNotNull(scheduler.submitRequest(thread(4202, Cluster.SILVER.getValue())));
        assertFalse(sdk.vipThreads.contains(4202L));
        // Thread id 1 on GOLD is refused with null.
        assertNull(scheduler.submitRequest(thread(1, Cluster.GOLD.getValue())));
        // Cancellation takes effect asynchronously, hence the poll.
        scheduler.cancelCustomRequest(gold);
        awaitNoVip(4201L);
    }

    @Test
    public void thumbFetchGivesASourceOfBitmaps() {
        RequestHandle raw = new RequestHandle();
        raw.type = BoostType.THUMB_FETCH.getValue();
        // THUMB_FETCH answers with a ThumbnailSource instead of a status.
        ThumbnailSource source = (ThumbnailSource) scheduler.submitRequest(raw);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = source.getThumbnail(0, 7L, 64, 0, options);
        // A requested resolution of 64 gives a bitmap 64 pixels wide in the config the options
        // asked for.
        assertEquals(64, bitmap.getWidth());
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
    }

    @Test
    public void cancelByTypeEndsTheRunningSceneAndDropsTheWaiting() throws Exception {
        scheduler.submitRequest(scene(Job.COMMON_APP_START, 10000));
        scheduler.submitRequest(scene(Job.COMMON_CAMERA_START, 10000));
        awaitScene(APP_START, VipPhase.BEGIN);
        // Cancelling by type ends the running app scene and also drops the pending camera scene.
        scheduler.cancelByType(BoostType.PRESET_SCENE);
        awaitScene(APP_START, VipPhase.END);
        // Had the camera scene stayed pending, it would run first (older) and this one wait.
        scheduler.submitRequest(scene(Job.COMMON_WINDOW_SWITCH, 10000));
        awaitScene(WINDOW_SWITCH, VipPhase.BEGIN);
        assertEquals(-1, findScene(CAMERA_START, VipPhase.BEGIN));
        scheduler.cancelByType(BoostType.PRESET_SCENE);
        awaitScene(WINDOW_SWITCH, VipPhase.END);
    }

    @Test
    public void disabledSchedulerReturnsAtOnce() {
        // setEnabled is static, so the finally restores it for later tests in the shared sandbox.
        RequestScheduler.setEnabled(false);
        try {
            assertNull(scheduler.submitRequest(thread(4301, Cluster.GOLD.getValue())));
            assertNull(scheduler.submitRequest(scene(Job.COMMON_APP_START, 10000)));
        } finally {
            RequestScheduler.setEnabled(true);
        }
        // Checked after re-enabling: the disabled submission left thread 4301 without a boost.
        assertFalse(sdk.vipThreads.contains(4301L));
    }

    @Test
    public void threadPoolSizeComesFromTheDevice() {
        assertEquals(Runtime.getRuntime().availableProcessors(),
                ProviderRegistry.getInstance().provider.getThreadPoolSize());
    }

    // Rules the jobs rest on.

    @Test
    public void compareToFollowsTheOtherRequestsStrategy() {
        Request older = new Request(BoostType.PRESET_SCENE);
        Request newer = new Request(BoostType.PRESET_SCENE);
        // Under the default strategy, createTime 1 sorts before 2, and comparing a request with
        // itself gives -1 rather than 0.
        older.createTime = 1;
        newer.createTime = 2;
        assertTrue(older.compareTo(newer) < 0);
        assertEquals(-1, older.compareTo(older));
        // With SMALL on the argument, the older request now sorts after it, so the argument's
        // strategy decides the order.
        newer.setUpdateStrategy(QueuePolicy.SMALL);
        assertTrue(older.compareTo(newer) > 0);

        // Equal timeouts of 100 ms: LEVEL_1 created at 2 sorts before LEVEL_5 created at 1.
        Request low = new Request(BoostType.CPU_FREQ_MIN, Level.LEVEL_1, 100);
        Request high = new Request(BoostType.CPU_FREQ_MIN, Level.LEVEL_5, 100);
        low.createTime = 2;
        high.createTime = 1;
        assertTrue(low.compareTo(high) < 0);
        // Once both are LEVEL_1, createTime 1 sorts before 2.
        high.level = Level.LEVEL_1;
        assertTrue(high.compareTo(low) < 0);
        // Against a LIFO argument, the request with a 500 ms timeout still sorts before the one
        // with 100 ms.
        low.setUpdateStrategy(QueuePolicy.LIFO);
        high.timeout = 500;
        assertTrue(high.compareTo(low) < 0);
        // With both LIFO, LEVEL_1 sorts before LEVEL_0.
        high.setUpdateStrategy(QueuePolicy.LIFO);
        high.level = Level.LEVEL_0;
        assertTrue(low.compareTo(high) < 0);

        Request first = new Request(BoostType.CPU_CORE_MIN);
        Request second = new Request(BoostType.CPU_CORE_MIN);
        first.createTime = 1;
        second.createTime = 2;
        assertTrue(first.compareTo(second) < 0);
        // A later CPU_CORE_MIN request sorts after the TASK_PRIORITY request built here.
        assertTrue(second.compareTo(new Request(BoostType.TASK_PRIORITY, 4501, 3)) > 0);
    }

    @Test
    public void clusterOutOfRangeIsClamped() throws Exception {
        // Cluster 9 is above the range and is clamped to one that makes the thread VIP; -3 is
        // clamped to one that does not.
        RequestHandle over = thread(4401, 9);
        scheduler.submitRequest(over);
        assertTrue(sdk.vipThreads.contains(4401L));
        assertNotNull(scheduler.submitRequest(thread(4402, -3)));
        assertFalse(sdk.vipThreads.contains(4402L));
        scheduler.cancelCustomRequest(over);
        awaitNoVip(4401L);
    }

    @Test
    public void sceneOfAtMostFiftyMillisIsSkippedNotRun() throws Exception {
        // A 40 ms scene falls within the 50 ms cutoff and is skipped: the window switch begins and
        // the camera scene never does.
        scheduler.submitRequest(scene(Job.COMMON_CAMERA_START, 40));
        scheduler.submitRequest(scene(Job.COMMON_WINDOW_SWITCH, 10000));
        awaitScene(WINDOW_SWITCH, VipPhase.BEGIN);
        assertEquals(-1, findScene(CAMERA_START, VipPhase.BEGIN));
        scheduler.cancelByType(BoostType.PRESET_SCENE);
        awaitScene(WINDOW_SWITCH, VipPhase.END);
    }
}
