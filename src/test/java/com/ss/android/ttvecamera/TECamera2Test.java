/*
 * Drives TECamera2 and TEOpMediaCamera against a Robolectric camera service holding one
 * back-facing camera "0". Each test checks the callbacks recorded in events and the session log
 * lines. The camera gets a main-looper Handler, and tests idle the main looper after open and
 * startCapture before reading events. Session choice is observed through the last "createSession"
 * message logged under TECameraModeBase.
 */
package com.ss.android.ttvecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.view.Surface;

import com.bytedance.bpea.basics.Cert;
import com.ss.android.ttvecamera.camera2.TEImage2Mode;
import com.ss.android.ttvecamera.op.TEOpVideoMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TECamera2Test {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Records only open, close, preview success, preview error and preview stop, so error and info
     * callbacks never show up in events.
     */
    private final TECameraBase.CameraEvents recorder = new TECameraBase.CameraEvents() {
        public void onCameraOpened(int type, int code, TECameraBase c, Object d) {
            events.add("opened " + code);
        }

        public void onCameraError(int type, int code, String msg, Object d) {
        }

        public void onCameraClosed(int type, TECameraBase c, Object d) {
            events.add("closed");
        }

        public void onCameraInfo(int info, int param, String msg, Object d) {
        }

        public void onPreviewSuccess(int type, int ret, int param, String msg, Object d) {
            events.add("preview");
        }

        public void onPreviewError(int type, int code, String msg, Object d) {
            events.add("previewError " + code);
        }

        public void onPreviewStopped(int type, int state, int code, String msg, Object d) {
            events.add("stopped " + state);
        }
    };
    private CameraCharacteristics characteristics;

    /**
     * Runs before each test; a test may add keys to these shared characteristics before opening,
     * as the fps test does.
     */
    @Before
    public void addBackCamera() {
        characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
    }

    /**
     * Opens with a fresh surface texture and asserts open returns 0. Preview is optional, so a
     * test can change settings between open and startCapture.
     */
    private <T extends TECamera2> T open(T camera, int mode, boolean stabilization, boolean preview) {
        camera.getProviderManager().setSurfaceTexture(new SurfaceTexture(0));
        TECameraSettings settings = new TECameraSettings(ctx, 2);
        settings.mMode = mode;
        settings.mEnableStabilization = stabilization;
        // Values are scaled by the last argument: 15000 and 30000 over 1000 give the 15–30 range
        // later asserted in the capture request.
        settings.mFPSRange = new TECameraSettings.FrameRateRange(15000, 30000, 1000);
        assertEquals(0, camera.open(settings, new Cert()));
        ShadowLooper.idleMainLooper();
        if (preview) {
            camera.startCapture();
            ShadowLooper.idleMainLooper();
        }
        return camera;
    }

    private TECamera2 create() {
        return TEVendorCamera.createCamera(2, ctx, recorder, new Handler(Looper.getMainLooper()), null);
    }

    /**
     * Returns the last message logged under the tag, skipping any that begin with "onConfigured",
     * or null when there are none.
     */
    private static String lastLog(String tag) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            last = item.msg.startsWith("onConfigured") ? last : item.msg;
        }
        return last;
    }

    @Test
    public void videoModeSessionTypeFollowsStabilizationAndSurfaces() {
        TECamera2 camera = open(create(), 1, true, true);
        assertEquals(Arrays.asList("opened 0", "preview"), events);
        assertTrue(camera.mMode instanceof TEOpVideoMode);
        assertNotNull(camera.mMode.mCameraSession);
        // Video mode with stabilization on and a single surface yields session type 57355; adding
        // a second surface or turning stabilization off yields type 0.
        assertEquals("createSession, type = 57355, surfaces = 1", lastLog("TECameraModeBase"));
        // Replacing the provider surfaces and calling startCapture again rebuilds the session,
        // which the new log line shows without idling the looper.
        camera.getProviderManager().setSurfaces(new Surface[] {new Surface(new SurfaceTexture(1)),
                new Surface(new SurfaceTexture(2))});
        camera.startCapture();
        assertEquals("createSession, type = 0, surfaces = 2", lastLog("TECameraModeBase"));
        camera = open(create(), 1, false, true);
        assertEquals("createSession, type = 0, surfaces = 1", lastLog("TECameraModeBase"));
        // Cleared so the final list holds only the events of the image-mode camera opened next.
        events.clear();
        camera = open(create(), 0, true, true);
        assertTrue(camera.mMode instanceof TEImage2Mode);
        // Image mode reports two session surfaces although the provider holds one.
        assertEquals("createSession, type = 0, surfaces = 2", lastLog("TECameraModeBase"));
        assertNotNull(camera.mMode.mCameraSession);
        camera.stopCapture();
        assertNull(camera.mMode.mCameraSession);
        // A second stopCapture adds no further event: "stopped 4" appears once in the final list.
        camera.stopCapture();
        camera.close(new Cert());
        assertNull(camera.mCameraDevice);
        assertEquals(Arrays.asList("opened 0", "preview", "stopped 4", "closed"), events);
    }

    @Test
    public void opMediaImageModeTargetsProviderSurfacesAndAppliesAntiShake() throws Exception {
        TEOpMediaCamera camera = open(new TEOpMediaCamera(2, ctx, recorder, new Handler(Looper.getMainLooper()), null),
                0, true, true);
        TEImage2Mode mode = (TEImage2Mode) camera.mMode;
        assertEquals("createSession, type = 0, surfaces = 2", lastLog("TECameraModeBase"));
        assertEquals(1920, mode.mImageReader.getWidth());
        assertEquals(1080, mode.mImageReader.getHeight());
        CaptureRequest request = mode.mCaptureRequestBuilder.build();
        // The repeating request targets only the provider's preview surface, not both session
        // surfaces.
        assertEquals(Arrays.asList(camera.getProviderManager().getPreviewSurface()),
                new ArrayList<>(request.getTargets()));
        assertEquals(new Range<>(15, 30), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        assertEquals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON,
                (int) request.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
        assertEquals("updateAntiShake, surfaces = 2", lastLog("TEOpMediaCamera"));
        assertNotNull(mode.mCameraSession);

        // Switching the settings to mode 1 and restarting capture rebuilds the session with one
        // surface and reapplies anti-shake for it.
        camera.mCameraSettings.mMode = 1;
        camera.startCapture();
        ShadowLooper.idleMainLooper();
        assertEquals("createSession, type = 0, surfaces = 1", lastLog("TECameraModeBase"));
        assertEquals("updateAntiShake, surfaces = 1", lastLog("TEOpMediaCamera"));
        assertNotNull(camera.mMode.mCameraSession);
    }

    @Test
    public void startPreviewNeedsDeviceAndProviderManager() {
        TECamera2 camera = create();
        camera.getProviderManager().setSurfaceTexture(new SurfaceTexture(0));
        camera.startCapture();
        camera = open(create(), 0, false, false);
        camera.mProviderMgr = null;
        camera.startCapture();
        // Both failures report -100: starting before open, and starting after open with the
        // provider manager removed. The first error is recorded before the open callback.
        assertEquals(Arrays.asList("previewError -100", "opened 0", "previewError -100"), events);
    }

    @Test
    public void openNeedsCertAndCameraOfThatFacing() {
        TECamera2 camera = create();
        TECameraSettings settings = new TECameraSettings(ctx, 2);
        // A null Cert gives -428; with a Cert, asking for front facing gives -1, since the only
        // registered camera faces back.
        assertEquals(-428, camera.open(settings, null));
        settings.mFacing = 1;
        assertEquals(-1, camera.open(settings, new Cert()));
    }

    @Test
    public void fpsSnapsToCameraRangeAndSyncModeWaitsForSession() {
        // The camera offers 10–24 and 30–30; the requested 15–30 is not offered, and the test
        // expects 10–24 in the request.
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[] {new Range<>(10, 24), new Range<>(30, 30)});
        TECamera2 camera = open(create(), 1, false, false);
        // With sync mode on, the session exists as soon as startCapture returns, with no looper
        // idle in between.
        camera.mCameraSettings.mUseSyncModeOnCamera2 = true;
        camera.startCapture();
        assertNotNull(camera.mMode.mCameraSession);
        assertEquals(new Range<>(10, 24),
                camera.mMode.mCaptureRequestBuilder.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        camera.stopCapture();
    }
}
