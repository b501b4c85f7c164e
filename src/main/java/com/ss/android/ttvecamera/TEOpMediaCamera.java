/*
 * Supplies camera2 modes for this camera type and turns on stabilization for them: createMode
 * gives a video mode for mode 1 and an image mode for any other value. updateAntiShake writes the
 * stabilization setting into the current mode's capture request builder.
 */
package com.ss.android.ttvecamera;

import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import com.ss.android.ttvecamera.camera2.TECameraModeBase;
import com.ss.android.ttvecamera.opmedia.TEOpMediaImageMode;
import com.ss.android.ttvecamera.opmedia.TEOpMediaVideoMode;

/**
 * A camera2 camera whose modes apply anti-shake while stabilization is enabled.
 */
public class TEOpMediaCamera extends TECamera2 {
    public static final String TAG = "TEOpMediaCamera";

    public TEOpMediaCamera(@TECameraSettings.CameraType int cameraType, Context context,
                           CameraEvents events, Handler handler,
                           PictureSizeCallBack pictureSizeCallBack) {
        super(cameraType, context, events, handler, pictureSizeCallBack);
    }

    @Override
    public TECameraModeBase createMode(int mode) {
        // Any value other than 1, including 0 or an unknown mode, falls through to the image mode.
        return mode == 1
                ? new TEOpMediaVideoMode(this, mContext, mCameraManager, mHandler)
                : new TEOpMediaImageMode(this, mContext, mCameraManager, mHandler);
    }

    /**
     * Turns video stabilization on in the preview request being built, for a session of
     * surfaceCount surfaces.
     */
    public void updateAntiShake(int surfaceCount) {
        TELogUtils.i(TAG, "updateAntiShake, surfaces = " + surfaceCount);
        // Precondition: mMode and its builder must exist, so startPreview must have run first. The
        // setting takes effect only when that builder is next built, as onConfigured does.
        // surfaceCount is used only in the log line above.
        mMode.mCaptureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
    }
}
