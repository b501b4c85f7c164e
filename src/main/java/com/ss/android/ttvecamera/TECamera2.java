package com.ss.android.ttvecamera;

import android.content.Context;
import android.os.Handler;

/**
 * A camera on Android's camera2.
 */
public class TECamera2 extends TECameraBase {
    public static final String TAG = "TECamera2";

    public TECamera2(@TECameraSettings.CameraType int cameraType, Context context,
                     CameraEvents events, Handler handler, PictureSizeCallBack pictureSizeCallBack) {
        super(context, events, handler, pictureSizeCallBack);
        mCameraSettings = new TECameraSettings(context, cameraType);
    }
}
