/*
 * Drives TEVendorCamera against the VendorCamera it creates. The tests check callbacks, the
 * feature Bundle, and values passed to the vendor object such as zoom, focus, flash, face
 * detection and sizes. TEVendorCamera keeps that vendor object in the static sVendorCamera, so
 * create clears it first and then keeps a reference for assertions. Every test starts from type 11
 * with a surface texture set; back facing 0 and front facing 1 differ in zoom limits, focus, flash
 * and face detection.
 */
package com.ss.android.ttvecamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.bytedance.bpea.basics.Cert;
import com.ss.android.vendorcamera.VendorCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TEVendorCameraTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each entry encodes the callback and its key numbers, so tests compare whole event sequences
     * as strings.
     */
    private final TECameraBase.CameraEvents recorder = new TECameraBase.CameraEvents() {
        public void onCameraOpened(int type, int code, TECameraBase c, Object d) {
            events.add("opened " + type + " " + code);
        }

        public void onCameraError(int type, int code, String msg, Object d) {
            events.add("error " + code);
        }

        public void onCameraClosed(int type, TECameraBase c, Object d) {
            events.add("closed " + type);
        }

        public void onCameraInfo(int info, int param, String msg, Object d) {
            events.add("info " + info + " " + msg);
        }

        public void onPreviewSuccess(int type, int ret, int param, String msg, Object d) {
            events.add("preview " + type);
        }

        public void onPreviewError(int type, int code, String msg, Object d) {
            events.add("previewError " + type + " " + code);
        }

        public void onPreviewStopped(int type, int state, int code, String msg, Object d) {
            events.add("stopped " + type + " " + state);
        }
    };
    private TEVendorCamera camera;
    private VendorCamera vendor;

    @Before
    public void setUp() {
        create(11);
        camera.getProviderManager().setSurfaceTexture(new SurfaceTexture(0));
    }

    /**
     * Clearing the static first lets the newly created vendor object be read back from
     * sVendorCamera.
     */
    private void create(int type) {
        TEVendorCamera.sVendorCamera = null;
        camera = TEVendorCamera.create(type, ctx, recorder, new Handler(Looper.getMainLooper()), null);
        vendor = TEVendorCamera.sVendorCamera;
    }

    private void open(int facing, boolean preview) {
        TECameraSettings settings = new TECameraSettings(ctx, camera.mVendorCameraType);
        settings.mFacing = facing;
        settings.mEnableStabilization = true;
        assertEquals(0, camera.open(settings, new Cert()));
        if (preview) {
            camera.startCapture();
        }
        ShadowLooper.idleMainLooper();
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void openNeedsCertCloseAndDestroy() {
        camera.close(new Cert());
        ShadowLooper.idleMainLooper();
        // The legacy overload also needs a Cert: null gives -428 and a Cert gives 0. A close
        // before any open still fires the closed callback, and a successful open announces
        // features before the opened event.
        assertEquals(-428, camera.open(0, 1280, 720, 30, 0, false, null));
        assertEquals(0, camera.open(0, 1280, 720, 30, 0, false, new Cert()));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("closed 11", "info 1 TEVendorCamera features is ready.", "opened 11 0"),
                events);
        // Opening at 30 fps stores the pair 15, 30 as the video_fps extra.
        assertArrayEquals(new int[] {15, 30}, camera.mCameraSettings.mExtParameters.getIntArray("video_fps"));
        TECameraSettings settings = new TECameraSettings(ctx, 11);
        settings.mFacing = 1;
        assertEquals(-428, camera.open(settings, null));
        open(1, false);
        // Camera ids join vendor type and facing, here 11 and 1.
        assertEquals("11_1", camera.mCameraSettings.mStrCameraID);
        assertEquals("opened 11 0", last());
        // close without a Cert does nothing: no closed event follows.
        camera.close(null);
        ShadowLooper.idleMainLooper();
        assertEquals("opened 11 0", last());
        camera.close(new Cert());
        camera.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("closed 11", last());
        assertTrue(camera.getFeatures().isEmpty());
        // Once the camera is destroyed, create builds a new VendorCamera rather than returning the
        // one captured in setUp; for type 2, create returns null.
        TEVendorCamera.create(11, ctx, recorder, null, null);
        assertNotSame(vendor, TEVendorCamera.sVendorCamera);
        TEVendorCamera.sVendorCamera = null;
        assertNull(TEVendorCamera.create(2, ctx, recorder, null, null));
    }

    @Test
    public void startCaptureConfiguresAndPreviews() {
        open(0, false);
        // Before startCapture the call fails and reports info -414; after it, -2 is accepted and 3
        // is rejected with info -415.
        assertFalse(camera.setExposureCompensation(1));
        assertEquals("info -414 Current camera doesn't support setting exposure compensation.", last());
        Surface video = new Surface(new SurfaceTexture(1));
        camera.getProviderManager().mVideoSurface = video;
        camera.startCapture();
        ShadowLooper.idleMainLooper();
        // Preview start reports the preview size as info 50 "1280*720", while the capture size
        // given to the vendor is 1600×1200.
        assertTrue(events.contains("info 50 1280*720"));
        assertEquals(Arrays.asList(camera.getProviderManager().getPreviewSurface()), vendor.mPreviewSurfaces);
        assertEquals(new Size(1600, 1200), vendor.mCaptureSize);
        assertEquals(video, vendor.mVideoSurface);
        Bundle ext = camera.mCameraSettings.mExtParameters;
        assertArrayEquals(new int[] {15, 30}, ext.getIntArray("video_fps"));
        // The stabilization flag set by the open helper reaches the settings' extras Bundle.
        assertTrue(ext.getBoolean("enable_video_stabilization"));
        assertEquals("preview 11", last());
        assertTrue(camera.setExposureCompensation(-2));
        assertEquals(-2, vendor.mFeatureParameters.getInt("exposure_compensation"));
        assertFalse(camera.setExposureCompensation(3));
        assertTrue(last().startsWith("info -415"));
        camera.stopCapture();
        ShadowLooper.idleMainLooper();
        assertEquals("stopped 11 4", last());
    }

    @Test
    public void startCaptureErrorsWithoutSurfaceOrManager() {
        // Recreating discards the surface texture from setUp, so preview start fails with -425.
        // Removing the provider manager afterwards yields no further event and no capture.
        create(11);
        open(1, true);
        assertTrue(events.contains("previewError 11 -425"));
        camera.mProviderMgr = null;
        camera.startCapture();
        ShadowLooper.idleMainLooper();
        assertEquals(3, events.size());
        assertFalse(vendor.mCapturing);
    }

    @Test
    public void zoom() {
        List<String> zooms = new ArrayList<>();
        TECameraSettings.ZoomCallback cb = new TECameraSettings.ZoomCallback() {
            public void onZoomSupport(int type, boolean support, boolean smooth, float max, List<Integer> ratios) {
                zooms.add(support + " " + max + " " + ratios);
            }

            public void onChange(int type, float value, boolean stopped) {
                zooms.add("" + value);
            }
        };
        // Before open, zoom queries and requests produce no callbacks, which is why the expected
        // list starts with the back camera's answer.
        camera.queryZoomAbility(cb, false);
        camera.startZoom(2, cb);
        camera.zoomV2(1.5f, cb);
        open(0, false);
        camera.queryZoomAbility(cb, false);
        // Requests are clamped to 1–8 on the back camera: 10 becomes 8.0 and 0.5 becomes 1.0.
        camera.startZoom(10, cb);
        camera.startZoom(0.5f, cb);
        // zoomV2 scales the current value: 1.0 by 2 gives 2.0, then by 1.5 gives 3.0, then by 0.3
        // gives 0.9, which is raised to 1.0.
        camera.zoomV2(2, cb);
        camera.zoomV2(1.5f, cb);
        camera.zoomV2(0.3f, cb);
        camera.queryShaderZoomStep(step -> zooms.add("step " + step));
        open(1, false);
        camera.queryZoomAbility(cb, false);
        // On the front camera the maximum is 5.0. The test expects 1.0 after asking for 3, and a
        // shader zoom step of 0.1 instead of 0.07.
        camera.startZoom(3, cb);
        camera.queryShaderZoomStep(step -> zooms.add("step " + step));
        assertEquals(Arrays.asList("true 8.0 [80]", "8.0", "1.0", "2.0", "3.0", "1.0", "step 0.07",
                "true 5.0 [50]", "1.0", "step 0.1"), zooms);
        assertEquals(1.0f, vendor.mZoom, 0);
    }

    @Test
    public void focus() {
        TEFocusSettings tap = new TEFocusSettings(1080, 1920, 100, 200, 3f);
        open(0, false);
        // Back camera: a tap sets focus type 2, enableCaf sets 4, and no AE settings reach the
        // vendor.
        camera.focusAtPoint(tap);
        assertEquals(2, vendor.mFocusType);
        camera.enableCaf();
        assertEquals(4, vendor.mFocusType);
        assertNull(vendor.mAESettings);
        open(1, false);
        // The front camera has no focus type, so the tap reports info -412 yet still passes AE
        // settings carrying the tap's y of 200.
        camera.focusAtPoint(tap);
        assertEquals("info -412 Focus type is null", last());
        assertEquals(200, vendor.mAESettings.mY);
    }

    @Test
    public void flash() {
        open(0, false);
        assertTrue(camera.isTorchSupported());
        // Torch on maps to flash_mode 3 and off to 1. The front camera has no flash, reports info
        // -419, and switchFlashMode leaves the value at 1.
        camera.toggleTorch(true);
        assertEquals(3, vendor.mFeatureParameters.getInt("flash_mode"));
        camera.toggleTorch(false);
        assertEquals(1, vendor.mFeatureParameters.getInt("flash_mode"));
        open(1, false);
        assertFalse(camera.isTorchSupported());
        assertEquals("info -419 Flash mode is null", last());
        camera.switchFlashMode(2);
        assertEquals(1, vendor.mFeatureParameters.getInt("flash_mode"));
    }

    @Test
    public void faceDetectionByFacing() {
        // Captured before open because the assertions expect later calls to change this same
        // Bundle instance.
        Bundle params = vendor.mFeatureParameters;
        camera.open(1, 1920, 1080, 30, 0, false, new Cert());
        camera.startCapture();
        // On the front camera, strategies 1 and 3 enable face detection and 2 leaves it unset. On
        // the back camera, after stopping, 1 leaves it at 0 and 2 enables it.
        camera.useFaceAEStrategy(2);
        assertFalse(params.containsKey("face_detect"));
        camera.useFaceAEStrategy(1);
        assertEquals(1, params.getInt("face_detect"));
        camera.stopCameraFaceDetect();
        assertEquals(0, params.getInt("face_detect"));
        camera.useFaceAEStrategy(3);
        assertEquals(1, params.getInt("face_detect"));
        open(0, true);
        camera.stopCameraFaceDetect();
        camera.useFaceAEStrategy(1);
        assertEquals(0, params.getInt("face_detect"));
        camera.useFaceAEStrategy(2);
        assertEquals(1, params.getInt("face_detect"));
    }

    @Test
    public void isoAndAperture() {
        open(0, false);
        // The ISO range is expected in descending order, and the current ISO is its smallest
        // entry, 100.
        assertArrayEquals(new int[] {1600, 800, 400, 200, 100}, camera.getISORange());
        assertEquals(100, camera.getISO());
        camera.setAperture(2.8f);
        assertEquals(2.8f, vendor.mFeatureParameters.getFloat("aperture"), 0);
        assertArrayEquals(new float[] {1.8f, 2.8f, 4.0f}, camera.getApertureRange(), 0);
    }

    @Test
    public void takePictureReachesCallback() {
        List<String> pictures = new ArrayList<>();
        open(0, true);
        // The first byte is masked with 0xFF so it is read as unsigned.
        camera.takePicture(0, 0, (data, w, h) -> pictures.add(w + "*" + h + " " + (data[0] & 0xFF) + " " + data.length));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("1600*1200 255 23"), pictures);
    }

    @Test
    public void switchCameraMode() {
        open(0, false);
        camera.switchCameraMode(1);
        // Mode 5 is ignored, leaving both the vendor and the settings at mode 1.
        camera.switchCameraMode(5);
        assertEquals(1, vendor.mMode);
        assertEquals(1, camera.mCameraSettings.mMode);
    }

    @Test
    public void sizesFeaturesAndCapabilities() {
        open(0, true);
        assertEquals(90, camera.getFrameOrientation());
        // getBestPreviewSize also updates the picture size. A target of 1400×1050 yields 1440×1080
        // with picture 1600×1200; ratio 16/9 yields 1920×1080 with picture 1280×720; ratio 2
        // matches no size and returns null.
        assertEquals(new TEFrameSizei(1440, 1080), camera.getBestPreviewSize(0, new TEFrameSizei(1400, 1050)));
        assertEquals(new TEFrameSizei(1600, 1200), camera.mCameraSettings.mPictureSize);
        assertEquals(new TEFrameSizei(1920, 1080), camera.getBestPreviewSize(16 / 9f, null));
        assertEquals(new TEFrameSizei(1280, 720), camera.mCameraSettings.mPictureSize);
        assertNull(camera.getBestPreviewSize(2f, null));
        assertEquals(4, camera.getSupportedPreviewSizes().size());
        assertEquals(3, camera.getSupportedPictureSizes().size());
        Bundle features = camera.fillFeatures();
        // The Bundle from fillFeatures is stored under the camera id "11_0" in getFeatures.
        assertEquals(features, camera.getFeatures().getBundle("11_0"));
        assertTrue(features.getBoolean("camera_torch_supported"));
        assertEquals(1, features.getInt("device_support_antishake_mode"));
        assertEquals(1, features.getInt("device_support_wide_angle_mode"));
        camera.collectCameraCapabilities();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TECameraCapabilityCollector");
        assertEquals("upload [PREVIEW_SIZE(STRING): 11_0=[1920*1080, 1440*1080, 1280*720, 640*480]]",
                logs.get(logs.size() - 1).msg);
    }

    @Test
    public void typeTenForcesFaceDetectAndShaderZoomOnFront() {
        // On the front camera, vendor type 10 differs from 11: face detection is forced on and the
        // feature set asks for shader zoom.
        create(10);
        open(1, false);
        assertEquals(1, camera.mCameraSettings.mExtParameters.getInt("face_detect"));
        assertTrue(camera.getFeatures().getBundle("10_1").getBoolean("device_should_use_shader_zoom"));
    }

    @Test
    public void orientationByFacingAndProviderType() {
        open(0, false);
        assertEquals(90, camera.getFrameOrientation());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Turning the display by 90 degrees lowers the expected orientation by 90: back goes from
        // 90 to 0, front from 270 to 180.
        assertEquals(0, camera.getFrameOrientation());
        open(1, false);
        assertEquals(180, camera.getFrameOrientation());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals(270, camera.getFrameOrientation());
        // The provider manager survives reopening, so after it switches to explicit surfaces the
        // back camera at rotation 0 reports 270 instead of 90.
        camera.getProviderManager().setSurfaces(new Surface[] {new Surface(new SurfaceTexture(2))});
        open(0, false);
        assertEquals(270, camera.getFrameOrientation());
    }

    @Test
    public void selectFocusAndFlashMode() {
        // With the flag true, type 2 is preferred, then 3, else -200; with false, 4 is preferred,
        // then 1, else -200.
        assertEquals(2, camera._selectFocusType(new int[] {1, 2, 3, 4}, true));
        assertEquals(3, camera._selectFocusType(new int[] {1, 3, 4}, true));
        assertEquals(-200, camera._selectFocusType(new int[] {1, 4}, true));
        assertEquals(4, camera._selectFocusType(new int[] {1, 2, 4}, false));
        assertEquals(1, camera._selectFocusType(new int[] {1, 2}, false));
        assertEquals(-200, camera._selectFocusType(new int[] {2, 3}, false));
        int[] modes = new int[5];
        for (int i = 0; i < 5; i++) {
            modes[i] = camera._selectFlashMode(i);
        }
        // Flash modes 0 to 3 map to 1, 2, 3 and 0; 4 has no mapping and gives -200.
        assertArrayEquals(new int[] {1, 2, 3, 0, -200}, modes);
    }

    @Test
    public void sizeChoice() {
        TEVendorCamera other = new TEVendorCamera(ctx, recorder, new Handler(Looper.getMainLooper()), 11,
                (pictures, previews) -> pictures.get(2));
        other.getProviderManager().setSurfaceTexture(new SurfaceTexture(3));
        other.open(0, 700, 500, 60, 0, false, new Cert());
        other.startCapture();
        TECameraSettings settings = other.mCameraSettings;
        assertEquals(new TEFrameSizei(640, 480), settings.mPreviewSize);
        assertEquals(new TEFrameSizei(640, 480), settings.mPictureSize);
        assertEquals(new TEFrameSizei(1280, 720), settings.mVideoSize);
        List<TEFrameSizei> sizes = Arrays.asList(new TEFrameSizei(1920, 1080), new TEFrameSizei(1280, 720),
                new TEFrameSizei(640, 480));
        // 1000×700 is nearest to 1280×720. With a 4:3 target and 1920×1080 as the extra argument,
        // the result is 640×480. A 2000×1000 target for calcPreviewSize gives 1920×1080.
        assertEquals(sizes.get(1), TECameraUtils.getClosestSupportedSize(sizes, new TEFrameSizei(1000, 700)));
        assertEquals(sizes.get(2), TECameraUtils.getClosestSupportedSize(sizes, new TEFrameSizei(4, 3), sizes.get(0)));
        assertEquals(sizes.get(0), TECameraUtils.calcPreviewSize(sizes, new TEFrameSizei(2000, 1000)));
        // The requested 30–50 resolves to the supported 30–60; with no supported ranges, the
        // request 24–24 comes back unchanged.
        assertArrayEquals(new int[] {30, 60}, TECameraUtils.getFpsRange(0, 0, new int[] {30, 50},
                Arrays.asList(new int[] {15, 30}, new int[] {30, 60})));
        assertArrayEquals(new int[] {24, 24}, TECameraUtils.getFpsRange(0, 0, new int[] {24, 24}, new ArrayList<>()));
    }
}
