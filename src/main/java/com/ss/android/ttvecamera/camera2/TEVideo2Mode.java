/*
 * Runs camera2 video preview: startPreview gives the base class the record template and no extra
 * surface, so the session holds only the provider's surfaces and the request targets every one of
 * them.
 */
package com.ss.android.ttvecamera.camera2;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import com.ss.android.ttvecamera.TECamera2;

/**
 * Camera2 video mode: a record-template preview on the provider's surfaces.
 */
public class TEVideo2Mode extends TECameraModeBase {

    public TEVideo2Mode(TECamera2 cameraHolder, Context context, CameraManager cameraManager,
                        Handler handler) {
        super(cameraHolder, context, cameraManager, handler);
    }

    @Override
    public int startPreview() throws Exception {
        return startPreview(CameraDevice.TEMPLATE_RECORD, null);
    }
}
