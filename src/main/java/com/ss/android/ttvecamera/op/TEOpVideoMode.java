package com.ss.android.ttvecamera.op;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.RequiresApi;

import com.ss.android.ttvecamera.TECamera2;
import com.ss.android.ttvecamera.TELogUtils;
import com.ss.android.ttvecamera.camera2.TEVideo2Mode;

import java.util.List;

/**
 * Camera2 video mode that can request a video EIS session type.
 */

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TEOpVideoMode extends TEVideo2Mode {
    public static final String TAG = "TEOpVideoMode";

    /**
     * Session type returned by getSessionType in place of SESSION_REGULAR when video EIS applies.
     */
    public static final int OPERATING_MODE_VIDEO_EIS = 0xE00B;

    public TEOpVideoMode(TECamera2 cameraHolder, Context context, CameraManager cameraManager, Handler handler) {
        super(cameraHolder, context, cameraManager, handler);
    }

    @Override
    public int getSessionType(List<Surface> surface) {
        // Below API 28 the custom type is never requested, whatever the surfaces or settings.
        if (Build.VERSION.SDK_INT >= 28) {
            if (surface.size() == 1 && mCameraSettings.mEnableStabilization) {
                //Use custom session type only when there is only one surface
                //and the EIS is enable
                TELogUtils.i(TAG, "getSessionType, create session for video eis");
                return OPERATING_MODE_VIDEO_EIS;
            }
        }

        TELogUtils.i(TAG, "getSessionType, create normal session, surface size = "
                + surface.size() +" video stable = "+mCameraSettings.mEnableStabilization);

        // The normal session type is also the result for two or more surfaces or an empty list.
        return SessionConfiguration.SESSION_REGULAR;
    }
}
