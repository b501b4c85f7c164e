// Stand-in for the phone maker's vendor camera service, a device. It serves camera types 10 and
// 11 with one back camera (facing 0) and one front camera (facing 1), delivers its events on the
// main looper until open is given a Handler and on that Handler after, and logs each call that
// changes its state through the ILog given to initLogOutput (android.util.Log before one is given).
package com.ss.android.vendorcamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VendorCamera {
    public static final String TAG = "VendorCamera";

    private static byte sLogLevel;
    private static VendorCameraLog.ILog sLog;

    public final int mCameraType;
    private VendorCameraEvents mEvents;
    private VendorBufferCallback mBufferCallback;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The open camera's setting, null while none is open.
     */
    public VendorCameraSetting mSetting;
    public int mMode;
    public final Bundle mFeatureParameters = new Bundle();
    public final List<Surface> mPreviewSurfaces = new ArrayList<>();
    public Size mCaptureSize;
    public Surface mVideoSurface;
    public boolean mCapturing;
    public float mZoom = 1.0f;
    public int mFocusType;
    public VendorCameraFocusSettings mAESettings;

    /**
     * level is the most verbose level sent: 16 verbose, 8 debug, 4 info, 2 warn, 1 error.
     */
    public static void initLogOutput(byte level, VendorCameraLog.ILog log) {
        sLogLevel = level;
        sLog = log;
    }

    private static void log(String msg) {
        if (sLog == null) {
            Log.i(TAG, msg);
        } else if (sLogLevel >= 4) {
            sLog.logOutput((byte) 4, TAG, msg);
        }
    }

    /**
     * Returns null for a camera type other than 10 and 11.
     */
    public static VendorCamera create(Context context, int cameraType) {
        if (cameraType != 10 && cameraType != 11) {
            log("create, camera type " + cameraType + " not served");
            return null;
        }
        log("create, camera type " + cameraType);
        return new VendorCamera(cameraType);
    }

    private VendorCamera(int cameraType) {
        mCameraType = cameraType;
    }

    public void init(VendorCameraEvents events, VendorBufferCallback bufferCallback,
                     VendorActionStateCallback actionStateCallback) {
        mEvents = events;
        mBufferCallback = bufferCallback;
        log("init");
    }

    /**
     * Returns -1 for a facing other than 0 and 1.
     */
    public int open(Handler handler, VendorCameraSetting setting) {
        if (setting.mFacing != 0 && setting.mFacing != 1) {
            log("open, no camera with facing " + setting.mFacing);
            return -1;
        }
        mHandler = handler;
        mSetting = setting;
        mMode = setting.mMode;
        mZoom = 1.0f;
        log("open, facing " + setting.mFacing + ", mode " + setting.mMode);
        final VendorCameraEvents events = mEvents;
        mHandler.post(() -> events.onCameraOpened(0, "opened"));
        return 0;
    }

    private boolean isBack() {
        return mSetting.mFacing == 0;
    }

    public void switchMode(VendorCameraSetting setting) {
        mMode = setting.mMode;
        log("switchMode, mode " + mMode);
    }

    public void close() {
        mSetting = null;
        mCapturing = false;
        log("close");
        final VendorCameraEvents events = mEvents;
        mHandler.post(() -> events.onCameraClosed());
    }

    public void destroy() {
        mEvents = null;
        mBufferCallback = null;
        log("destroy");
    }

    public List<Size> getSupportedPreviewSizes(Class<?> target) {
        return Arrays.asList(new Size(1920, 1080), new Size(1440, 1080), new Size(1280, 720),
                new Size(640, 480));
    }

    public List<Size> getSupportedCaptureSizes(int format) {
        if (format != ImageFormat.JPEG) {
            return new ArrayList<>();
        }
        return Arrays.asList(new Size(1600, 1200), new Size(1280, 720), new Size(640, 480));
    }

    /**
     * Above 30 fps only 720p is recorded.
     */
    public List<Size> getSupportedVideoSizes(Class<?> target, int fps) {
        if (fps > 30) {
            return Arrays.asList(new Size(1280, 720));
        }
        return Arrays.asList(new Size(1920, 1080), new Size(1280, 720));
    }

    public List<Object> getFeatureParameterRange(Object key, int facing, int mode) {
        boolean back = facing == 0;
        if (VendorCameraKey.FLASH_MODE.equals(key)) {
            return back ? new ArrayList<>(Arrays.asList(0, 1, 2, 3)) : new ArrayList<>();
        } else if (VendorCameraKey.ISO.equals(key)) {
            return new ArrayList<>(Arrays.asList(100L, 200L, 400L, 800L, 1600L));
        } else if (VendorCameraKey.APERTURE.equals(key)) {
            return new ArrayList<>(back ? Arrays.asList(1.8f, 2.8f, 4.0f) : Arrays.asList(2.2f));
        } else if (VendorCameraKey.FACE_DETECT.equals(key)) {
            return new ArrayList<>(Arrays.asList(0, 1));
        } else if (CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES.equals(key)) {
            Range<?>[] ranges = back
                    ? new Range<?>[] {new Range<>(15, 30), new Range<>(30, 30), new Range<>(30, 60)}
                    : new Range<?>[] {new Range<>(15, 30), new Range<>(30, 30)};
            return new ArrayList<>(Arrays.asList((Object) ranges));
        }
        return new ArrayList<>();
    }

    public List<String> getAllSupportedFeature(int facing, int mode) {
        return facing == 0
                ? Arrays.asList("enable_video_stabilization", "device_support_wide_angle_mode")
                : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(CameraCharacteristics.Key<T> key) {
        if (mSetting == null || !CameraCharacteristics.SENSOR_ORIENTATION.equals(key)) {
            return null;
        }
        return (T) Integer.valueOf(isBack() ? 90 : 270);
    }

    /**
     * Null while no camera is open.
     */
    public float[] getSupportedZoom() {
        if (mSetting == null) {
            return null;
        }
        return isBack() ? new float[] {1.0f, 8.0f} : new float[] {1.0f, 1.0f};
    }

    /**
     * Returns -1 with no camera open or for a value outside the open camera's zoom range.
     */
    public int setZoom(float zoom) {
        float[] range = getSupportedZoom();
        if (range == null) {
            log("setZoom, no camera open");
            return -1;
        }
        if (zoom < range[0] || zoom > range[1]) {
            log("setZoom, " + zoom + " out of range");
            return -1;
        }
        mZoom = zoom;
        log("setZoom, " + zoom);
        return 0;
    }

    /**
     * None while no camera is open.
     */
    public int[] getSupportedAutoFocus() {
        if (mSetting == null) {
            return new int[0];
        }
        return isBack() ? new int[] {1, 2, 3, 4} : new int[0];
    }

    /**
     * Returns -1 for a focus type the open camera does not list.
     */
    public int setFocus(int focusType, VendorCameraFocusSettings settings) {
        for (int supported : getSupportedAutoFocus()) {
            if (supported == focusType) {
                mFocusType = focusType;
                log("setFocus, type " + focusType);
                return 0;
            }
        }
        return -1;
    }

    public void setAE(VendorCameraFocusSettings settings) {
        mAESettings = settings;
        log("setAE, at " + settings.mX + ", " + settings.mY);
    }

    public List<Float> getExposureCompensation() {
        return Arrays.asList(-2.0f, -1.0f, 0.0f, 1.0f, 2.0f);
    }

    public void setFeatureParameters(Bundle parameters) {
        mFeatureParameters.putAll(parameters);
        log("setFeatureParameters, " + parameters);
    }

    /**
     * The "iso" parameter when one was set, else the lowest ISO.
     */
    public int getCurrentISOValue() {
        return mFeatureParameters.getInt("iso", 100);
    }

    public void clearSurface() {
        mPreviewSurfaces.clear();
        mCaptureSize = null;
        mVideoSurface = null;
        log("clearSurface");
    }

    public void addPreviewSurface(Surface surface, Size size, int stage, int format) {
        mPreviewSurfaces.add(surface);
        log("addPreviewSurface, " + size + ", stage " + stage);
    }

    public void addCaptureSurface(Surface surface, Size size, int stage, int format) {
        mCaptureSize = size;
        log("addCaptureSurface, " + size + ", stage " + stage + ", format " + format);
    }

    public void addVideoSurface(MediaRecorder recorder, Surface surface, Size size, int stage,
                                int format) {
        mVideoSurface = surface;
        log("addVideoSurface, " + size + ", stage " + stage);
    }

    /**
     * Reports a preview error when no preview surface was added.
     */
    public void startCapture() {
        final VendorCameraEvents events = mEvents;
        if (mPreviewSurfaces.isEmpty()) {
            log("startCapture, no preview surface");
            mHandler.post(() -> events.onPreviewError(-1, "no preview surface"));
            return;
        }
        mCapturing = true;
        log("startCapture, " + mPreviewSurfaces.size() + " preview surface(s)");
        mHandler.post(() -> events.onPreviewSuccess());
    }

    public void stopCapture() {
        mCapturing = false;
        log("stopCapture");
        final VendorCameraEvents events = mEvents;
        mHandler.post(() -> events.onPreviewStopped(0, "stopped"));
    }

    /**
     * Delivers a JPEG frame of the capture size, or an error when no capture surface was added.
     */
    public void takePicture() {
        final Size size = mCaptureSize;
        final VendorBufferCallback callback = mBufferCallback;
        if (size == null) {
            log("takePicture, no capture surface");
            mHandler.post(() -> callback.onTakePictureError("no capture surface"));
            return;
        }
        log("takePicture, " + size);
        // Start of image, a baseline frame header holding the size, end of image.
        ByteBuffer jpeg = ByteBuffer.allocate(23);
        jpeg.putShort((short) 0xFFD8).putShort((short) 0xFFC0).putShort((short) 17).put((byte) 8)
                .putShort((short) size.getHeight()).putShort((short) size.getWidth()).put((byte) 3);
        for (byte id = 1; id <= 3; id++) {
            jpeg.put(id).put((byte) 0x11).put((byte) 0);
        }
        jpeg.putShort((short) 0xFFD9);
        VendorCameraFrame frame = new VendorCameraFrame(jpeg.array(), size.getWidth(), size.getHeight());
        mHandler.post(() -> callback.onImageAvailable(ImageFormat.JPEG, frame));
    }
}
