/*
 * Starts a still-image preview on Camera2 and adds anti-shake when stabilization is enabled. The
 * order is fixed: close any earlier preview session, prepare the provider, size the image reader,
 * build a preview request aimed at the provider's surfaces, then open a capture session over those
 * surfaces plus the image reader. When stabilization is on, the camera holder is told how many
 * surfaces the session will carry. If the session is not set by the time createSession returns,
 * the method blocks until the camera task finishes or times out.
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

import androidx.annotation.NonNull;

import com.ss.android.ttvecamera.TECamera2;
import com.ss.android.ttvecamera.TELogUtils;
import com.ss.android.ttvecamera.TEOpMediaCamera;
import com.ss.android.ttvecamera.camera2.TEImage2Mode;
import com.ss.android.ttvecamera.provider.TECameraProviderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Camera2 image mode that also applies anti-shake when stabilization is enabled.
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TEOpMediaImageMode extends TEImage2Mode {

    public boolean mNeedAntiShake = false;

    public TEOpMediaImageMode(@NonNull TECamera2 cameraSessionHolder,
                              @NonNull Context context, @NonNull CameraManager cameraManager, Handler handler) {
        super(cameraSessionHolder, context, cameraManager, handler);
    }

    /**
     * Returns -100 when the camera device or provider manager is missing, passes on any nonzero
     * code from prepareProvider, and otherwise returns 0 once session creation has been requested.
     */
    @Override
    public int startPreview() throws Exception {
        this.closePreviewSession();
        TECameraProviderManager pm = mCameraHolder.getProviderManager();
        if (mCameraDevice == null || pm == null) {
            TELogUtils.d("TEImage2Mode", "CameraDevice or ProviderManager is null!");
            return -100;
        }

        // This runs before any surface is read from the provider manager, so a failure stops the
        // method before a request is built.
        int ret = super.prepareProvider();
        if (ret != 0) {
            return ret;
        }
        // The reader takes the picture size, not the preview size, because it serves captures
        // rather than preview frames.
        setupImageReader(mCameraSettings.mPictureSize.width, mCameraSettings.mPictureSize.height);

        mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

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
        // The reader surface is added only after the target loop, so the session includes it but
        // the preview request never sends frames to it.
        surfaces.add(mImageReader.getSurface());
        // Both bounds are divided by the unit factor before configFps. For example, 7000..30000
        // with a factor of 1000 becomes 7..30.
        Range<Integer> fpsRange = configFps(new Range<>(mFpsRange.min / mCameraSettings.mFPSRange.fpsUnitFactor,
                                                        mFpsRange.max / mCameraSettings.mFPSRange.fpsUnitFactor));
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);

        // The count includes the image reader, so one preview surface reports 2. The cast requires
        // the holder to be a TEOpMediaCamera.
        if (mCameraSettings.mEnableStabilization) {
            ((TEOpMediaCamera) mCameraHolder).updateAntiShake(surfaces.size());
        }

        mCreateSessionStartTimestamp = System.currentTimeMillis();
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        mIsFirstPreviewFrameArrived = false;

        mCreateSessionStartTimestamp = System.currentTimeMillis();
        Handler handler = mCameraSettings.mUseSyncModeOnCamera2
                ? getCameraHandler() : mHandler;
        // Clearing the session first lets the null check below tell whether the session arrived
        // during createSession.
        mCameraSession = null;
        createSession(surfaces, mSessionStateCallback, handler);

        if (mCameraSession == null) {
            waitCameraTaskDoneOrTimeout();
        }

        return 0;
    }
}
