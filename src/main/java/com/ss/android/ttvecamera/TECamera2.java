/*
 * Drives one camera2 device through open, startCapture, stopCapture and close. open passes the
 * privacy gate and picks the first camera id whose lens faces the settings' way. It then has
 * CameraManager open that id, with mDeviceCallback running on mHandler; the callback stores
 * mCameraDevice and reports to mCameraEvents. startCapture first tears down the old session, then
 * builds a fresh preview mode from the settings' mode, so mMode always belongs to the latest call.
 * close needs a Cert, stops the preview and releases the device.
 */
package com.ss.android.ttvecamera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.bytedance.bpea.basics.Cert;
import com.ss.android.ttvecamera.camera2.TECameraModeBase;
import com.ss.android.ttvecamera.camera2.TEImage2Mode;
import com.ss.android.ttvecamera.op.TEOpVideoMode;

/**
 * A camera on Android's camera2: settings mode 0 previews for pictures, mode 1 for video.
 */
public class TECamera2 extends TECameraBase {
    public static final String TAG = "TECamera2";

    public final CameraManager mCameraManager;
    /**
     * Set by open to the characteristics of the chosen camera id.
     */
    public CameraCharacteristics mCameraCharacteristics;
    /**
     * Set only in onOpened and cleared on error or close, so it stays null between open returning
     * and the callback running.
     */
    public CameraDevice mCameraDevice;
    /**
     * Null until the first startCapture, which replaces it on each call.
     */
    public TECameraModeBase mMode;

    private final CameraDevice.StateCallback mDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            TELogUtils.i(TAG, "onOpened, id = " + camera.getId());
            mCameraDevice = camera;
            mCameraEvents.onCameraOpened(mCameraSettings.mCameraType, 0, TECamera2.this, camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // A disconnect is handled as error -1: the device is closed, cleared and reported
            // through onCameraError.
            onError(camera, -1);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            TELogUtils.e(TAG, "onError, error = " + error);
            camera.close();
            mCameraDevice = null;
            mCameraEvents.onCameraError(mCameraSettings.mCameraType, error, "camera device error", camera);
        }
    };

    public TECamera2(@TECameraSettings.CameraType int cameraType, Context context,
                     CameraEvents events, Handler handler, PictureSizeCallBack pictureSizeCallBack) {
        super(context, events, handler, pictureSizeCallBack);
        // These settings only serve until open, whose super call replaces them with the caller's.
        mCameraSettings = new TECameraSettings(context, cameraType);
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Opens the camera2 device facing the settings' way (0 back, 1 front); onCameraOpened follows
     * on the handler. Returns -428 without a Cert, and -1 when no camera faces that way or it
     * cannot be opened.
     */
    @Override
    public int open(TECameraSettings cameraSettings, Cert cert) {
        // The settings are stored before the privacy check, so even a refused open replaces
        // mCameraSettings.
        super.open(cameraSettings, cert);
        if (!TECamera2PolicyAdapter.checkPrivacy(cert, true)) {
            return -428;
        }
        // Facing 1 maps to the front lens and any other value to the back, e.g. the default 0
        // picks LENS_FACING_BACK.
        int lensFacing = mCameraSettings.mFacing == 1
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Ids without a LENS_FACING value are skipped. The first match wins, and 0 is
                // returned before the device is open; success or failure arrives later through
                // mDeviceCallback.
                if (facing != null && facing == lensFacing) {
                    mCameraCharacteristics = characteristics;
                    mCameraManager.openCamera(id, mDeviceCallback, mHandler);
                    return 0;
                }
            }
            TELogUtils.e(TAG, "open, no camera facing " + mCameraSettings.mFacing);
        } catch (CameraAccessException | SecurityException e) {
            TELogUtils.e(TAG, "open failed", e);
        }
        return -1;
    }

    /**
     * The preview mode for a settings mode: 1 is video, any other is pictures.
     */
    public TECameraModeBase createMode(int mode) {
        // Mode 1 gets TEOpVideoMode; 0 and every other value get TEImage2Mode.
        return mode == 1
                ? new TEOpVideoMode(this, mContext, mCameraManager, mHandler)
                : new TEImage2Mode(this, mContext, mCameraManager, mHandler);
    }

    /**
     * Replaces the previous preview with one of the current mode. A failure reaches the caller as
     * onPreviewError with startPreview's code, or -425 when it threw.
     */
    @Override
    public void startCapture() {
        // Closing the previous mode first means a restart reports onPreviewStopped for the old
        // session before the new mode is built.
        stopCapture();
        mMode = createMode(mCameraSettings.mMode);
        int ret;
        try {
            ret = mMode.startPreview();
        } catch (Exception e) {
            TELogUtils.e(TAG, "startPreview failed", e);
            ret = -425;
        }
        // Only a nonzero code is reported here; success sends no event from this method.
        if (ret != 0) {
            mCameraEvents.onPreviewError(mCameraSettings.mCameraType, ret, "startPreview failed", mCameraDevice);
        }
    }

    /**
     * Closes the preview session; onPreviewStopped follows when one was open.
     */
    @Override
    public void stopCapture() {
        if (mMode != null) {
            // Read before closePreviewSession, so the event reflects whether a session was open
            // when the stop began.
            boolean previewing = mMode.mCameraSession != null;
            mMode.closePreviewSession();
            if (previewing) {
                mCameraEvents.onPreviewStopped(mCameraSettings.mCameraType, 4, 0,
                        "TECamera2 preview stopped", mCameraDevice);
            }
        }
    }

    @Override
    public void close(Cert cert) {
        // Without a Cert, close returns at once, leaving the preview and the device as they were.
        if (!TECamera2PolicyAdapter.checkPrivacy(cert, false)) {
            return;
        }
        stopCapture();
        if (mCameraDevice != null) {
            mCameraDevice.close();
            // The event carries the device before the field is cleared.
            mCameraEvents.onCameraClosed(mCameraSettings.mCameraType, this, mCameraDevice);
            mCameraDevice = null;
        }
    }
}
