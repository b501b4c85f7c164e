package com.ss.android.ttvecamera.camera2;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;

import com.ss.android.ttvecamera.TECamera2;

/**
 * Camera2 picture mode: a preview session that also holds an ImageReader for pictures.
 */
public class TEImage2Mode extends TECameraModeBase {
    public ImageReader mImageReader;

    public TEImage2Mode(TECamera2 cameraHolder, Context context, CameraManager cameraManager,
                        Handler handler) {
        super(cameraHolder, context, cameraManager, handler);
    }

    /**
     * A JPEG ImageReader of the given size, in place of any earlier one.
     */
    public void setupImageReader(int width, int height) {
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
    }

    @Override
    public int startPreview() throws Exception {
        closePreviewSession();
        setupImageReader(mCameraSettings.mPictureSize.width, mCameraSettings.mPictureSize.height);
        return startPreview(CameraDevice.TEMPLATE_PREVIEW, mImageReader.getSurface());
    }
}
