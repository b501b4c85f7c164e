/*
 * Starts a recording preview on Camera2 and applies anti-shake when stabilization is enabled. The
 * provider is prepared first, then a TEMPLATE_RECORD request targets the provider's preview
 * surfaces and gets the frame-rate range. Then a capture session is created over exactly those
 * surfaces. Unlike the image mode, no image reader is added, so the surface count given to
 * anti-shake equals the number of preview surfaces.
 */
package com.ss.android.ttvecamera.opmedia;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.os.Handler;
import android.util.Range;
import android.view.Surface;

import com.ss.android.ttvecamera.TECamera2;
import com.ss.android.ttvecamera.TELogUtils;
import com.ss.android.ttvecamera.TEOpMediaCamera;
import com.ss.android.ttvecamera.camera2.TEVideo2Mode;
import com.ss.android.ttvecamera.provider.TECameraProviderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TEOpMediaVideoMode extends TEVideo2Mode {
    public static final String TAG = "TEOpMediaVideoMode";

    public TEOpMediaVideoMode(TECamera2 cameraHolder, Context context, CameraManager cameraManager, Handler handler) {
        super(cameraHolder, context, cameraManager, handler);
    }

    /**
     * Returns -100 when the device or provider manager is null, any nonzero prepareProvider code,
     * or 0 once session creation has been requested.
     */
    @Override
    public int startPreview() throws Exception {
        TECameraProviderManager pm = mCameraHolder.getProviderManager();
        if (mCameraDevice == null || pm == null) {
            TELogUtils.d(TAG, "CameraDevice or ProviderManager is null!");
            return -100;
        }

        int ret = super.prepareProvider();
        if (ret != 0) {
            return ret;
        }

        mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

        List<Surface> surfaces = new ArrayList<>();
        // provider type 8 supplies several preview surfaces
        if (pm.getProvider().getType() == 8) {
            surfaces.addAll(Arrays.asList(pm.getPreviewSurfaces()));
        } else {
            surfaces.add(pm.getPreviewSurface());
        }
        for (Surface surface : surfaces) {
            mCaptureRequestBuilder.addTarget(surface);
        }

        // Dividing by the unit factor turns a range such as 15000..30000 with factor 1000 into
        // 15..30.
        Range<Integer> fpsRange = configFps(
                new Range<>(mFpsRange.min / mCameraSettings.mFPSRange.fpsUnitFactor,
                        mFpsRange.max / mCameraSettings.mFPSRange.fpsUnitFactor));
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);

        // With a single provider surface this reports 1. The cast requires the holder to be a
        // TEOpMediaCamera.
        if (mCameraSettings.mEnableStabilization) {
            ((TEOpMediaCamera) mCameraHolder).updateAntiShake(surfaces.size());
        }

        mCreateSessionStartTimestamp = System.currentTimeMillis();
        mIsFirstPreviewFrameArrived = false;

        Handler handler = mCameraSettings.mUseSyncModeOnCamera2
                ? getCameraHandler() : mHandler;
        // Reset so that a still-null session after createSession means the callback has not fired
        // yet, which triggers the wait below.
        mCameraSession = null;
        createSession(surfaces, mSessionStateCallback, handler);

        if (mCameraSession == null) {
            waitCameraTaskDoneOrTimeout();
        }
        return 0;
    }
}
