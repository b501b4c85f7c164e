/*
 * Tests run in name order (boost, camera, then streaming) because of the NAME_ASCENDING sort.
 * boost submits a preset scene, a thread affinity request and a thumbnail fetch, then polls the
 * provider's SDK object to see what reached the device. camera opens a vendor camera and then a
 * camera2 camera. It runs the main looper's queued tasks after each step so that callbacks posted
 * through the handler are delivered. streaming creates, starts and destroys the engine.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.boost.request.RequestScheduler;
import app.boost.sdk.core.BoostType;
import app.boost.sdk.core.Cluster;
import app.boost.sdk.core.RequestHandle;
import app.boost.sdk.core.Job;
import perf.VipPhase;
import perf.provider.ProviderRegistry;
import perf.thumbnail.ThumbnailSource;

import com.bytedance.bpea.basics.Cert;
import com.huawei.emui.hiexperience.iaware.sdk.appsdk.IAwareAppSdk;
import com.ss.android.ttvecamera.TECameraBase;
import com.ss.android.ttvecamera.TECameraSettings;
import com.ss.android.ttvecamera.TEOpMediaCamera;
import com.ss.android.ttvecamera.TEVendorCamera;
import com.volcengine.cloudgame.cgengine.IEngineEventHandle;
import com.volcengine.cloudgame.cgengine.IGameNotify;
import com.volcengine.cloudgame.cgengine.PodInfo;
import com.volcengine.cloudgame.cgengine.StreamingEngine;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The README's example: an app that calls the library's three parts, with Robolectric as its
 * host, and prints what each call gives back. Run it with {@code mvn -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Example {
    /**
     * The Robolectric application is the Context for every scheduler, camera and engine call in
     * these tests.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Camera callbacks posted here run only when a test calls ShadowLooper.idleMainLooper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Prints every camera event with its camera type, so the output shows the order of open,
     * preview and close events.
     */
    private final TECameraBase.CameraEvents events = new TECameraBase.CameraEvents() {
        public void onCameraOpened(int type, int code, TECameraBase camera, Object device) {
            print("camera " + type + " opened, code " + code);
        }

        public void onCameraError(int type, int code, String msg, Object device) {
            print("camera " + type + " error " + code + ": " + msg);
        }

        public void onCameraClosed(int type, TECameraBase camera, Object device) {
            print("camera " + type + " closed");
        }

        public void onCameraInfo(int info, int param, String msg, Object device) {
            print("camera info " + info + ": " + msg);
        }

        public void onPreviewSuccess(int type, int ret, int param, String msg, Object device) {
            print("camera " + type + " preview started");
        }

        public void onPreviewError(int type, int code, String msg, Object device) {
            print("camera " + type + " preview error " + code + ": " + msg);
        }

        public void onPreviewStopped(int type, int state, int code, String msg, Object device) {
            print("camera " + type + " preview stopped");
        }
    };

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void boost() throws Exception {
        RequestScheduler scheduler = RequestScheduler.getInstance();
        scheduler.registerContext(ctx);
        print("supported types: " + scheduler.getSupportedTypes());

        // Registers COMMON_APP_START's id as the only preset scene before the scene request naming
        // that job is submitted.
        scheduler.setPresetScenes(new HashSet<>(Collections.singletonList(Job.COMMON_APP_START.getId())));
        RequestHandle scene = new RequestHandle();
        scene.type = BoostType.PRESET_SCENE.getValue();
        scene.job = Job.COMMON_APP_START;
        scene.timeout = 300;
        print("preset scene submitted: " + scheduler.submitRequest(scene));
        // The tests read this SDK object's scenes and vipThreads collections to see what the
        // device was told.
        IAwareAppSdk sdk = ProviderRegistry.getInstance().provider.appSdk;
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 10 ms until at least two scene entries exist or 10 seconds pass, so the test
        // cannot hang; on timeout it prints whatever arrived.
        while (sdk.scenes.size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        for (int[] notified : sdk.scenes) {
            // Each entry is read as an int pair, a scene id and a VipPhase ordinal, and values()
            // turns the ordinal back into a name.
            print("device told of scene " + notified[0] + ": " + VipPhase.values()[notified[1]]);
        }

        RequestHandle thread = new RequestHandle();
        // CPU_AFFINITY is code 11 and GOLD is cluster code 1, so this asks for the current thread
        // to run on the gold cluster.
        thread.type = BoostType.CPU_AFFINITY.getValue();
        thread.tid = Process.myTid();
        thread.cluster = Cluster.GOLD.getValue();
        print("thread " + thread.tid + " boost: " + scheduler.submitRequest(thread)
                + ", vip threads " + sdk.vipThreads);
        scheduler.cancelCustomRequest(thread);
        // The deadline restarts, giving the cancel up to 10 seconds to empty the vip thread set.
        deadline = System.currentTimeMillis() + 10000;
        while (!sdk.vipThreads.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        print("after cancel, vip threads " + sdk.vipThreads);

        RequestHandle thumb = new RequestHandle();
        thumb.type = BoostType.THUMB_FETCH.getValue();
        // For THUMB_FETCH the scheduler returns the provider's ThumbnailSource; any other result
        // type would make this cast throw ClassCastException.
        ThumbnailSource source = (ThumbnailSource) scheduler.submitRequest(thumb);
        Bitmap bitmap = source.getThumbnail(0, 7L, 96, 0, new BitmapFactory.Options());
        print("thumbnail: " + bitmap.getWidth() + "*" + bitmap.getHeight() + " " + bitmap.getConfig());
    }

    @Test
    public void camera() {
        TEVendorCamera camera = TEVendorCamera.create(11, ctx, events, handler, null);
        camera.getProviderManager().setSurfaceTexture(new SurfaceTexture(0));
        // A Cert is passed because TECamera2's privacy gate refuses open and close without one.
        print("vendor open: " + camera.open(new TECameraSettings(ctx, 11), new Cert()));
        // Runs the queued open callbacks before the preview starts.
        ShadowLooper.idleMainLooper();
        camera.startCapture();
        ShadowLooper.idleMainLooper();
        TECameraSettings.ZoomCallback zoom = new TECameraSettings.ZoomCallback() {
            public void onZoomSupport(int type, boolean support, boolean smooth, float max, List<Integer> ratios) {
                print("zoom supported: " + support + ", max " + max);
            }

            public void onChange(int type, float value, boolean stopped) {
                print("zoom: " + value);
            }
        };
        camera.queryZoomAbility(zoom, false);
        camera.startZoom(2, zoom);
        camera.takePicture(0, 0, (data, width, height) ->
                print("picture: " + width + "*" + height + ", " + data.length + " bytes"));
        // Runs the queued zoom and picture callbacks so their lines print before capture stops.
        ShadowLooper.idleMainLooper();
        camera.stopCapture();
        camera.close(new Cert());
        ShadowLooper.idleMainLooper();

        // Lists a back-facing camera "0" on the shadow CameraManager; TECamera2.open, with facing
        // 0, looks for a LENS_FACING_BACK lens and returns -1 when none is listed.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        TEOpMediaCamera media = new TEOpMediaCamera(2, ctx, events, handler, null);
        media.getProviderManager().setSurfaceTexture(new SurfaceTexture(1));
        print("camera2 open: " + media.open(new TECameraSettings(ctx, 2), new Cert()));
        // Lets onOpened store the opened device before startCapture builds the preview mode.
        ShadowLooper.idleMainLooper();
        media.startCapture();
        ShadowLooper.idleMainLooper();
        // Prints the preview mode's session, which is null when no session is open.
        print("camera2 preview session: " + media.mMode.mCameraSession);
        media.close(new Cert());
    }

    @Test
    public void streaming() {
        // The anonymous handler has an empty body, which compiles only because IEngineEventHandle
        // declares no abstract methods.
        StreamingEngine engine = StreamingEngine.create(ctx, new PodInfo(), new IEngineEventHandle() {
        }, 1);
        print("engine " + StreamingEngine.version() + ": " + engine);
        IGameNotify notify = engine.startGameStreaming("jwt", "user-1", "Player", "game-1");
        print("startGameStreaming: " + notify);
        StreamingEngine.destroy();
        // Reads the static instance after destroy, showing whether destroy cleared it.
        print("after destroy: " + StreamingEngine.mInstance);
    }
}
