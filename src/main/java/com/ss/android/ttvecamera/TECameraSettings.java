/*
 * Holds what the caller asks of a camera: type, facing, mode, id, sizes, fps range, exposure info
 * and flags. Defaults are a 1280*720 preview, a 1920*1080 picture and 15 to 30 fps at factor 1.
 * The constructor sets only the type; every other field keeps its default until set directly.
 */
package com.ss.android.ttvecamera;

import android.content.Context;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * What the caller asks of a camera, and what the camera found out while opening it.
 */
public class TECameraSettings {

    /**
     * Marks an int that is a camera type, such as 10 and 11 for the vendor camera.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraType {
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data, int width, int height);
    }

    public interface ZoomCallback {
        void onZoomSupport(int cameraType, boolean supportZoom, boolean supportSmooth,
                           float maxZoom, List<Integer> ratios);

        void onChange(int cameraType, float zoomValue, boolean stopped);
    }

    public interface ShaderZoomCallback {
        void getShaderStep(float step);
    }

    /**
     * An fps range in camera units: fpsUnitFactor camera units make one frame per second.
     */
    public static class FrameRateRange {
        public int min;
        public int max;
        public int fpsUnitFactor;

        public FrameRateRange(int min, int max, int fpsUnitFactor) {
            this.min = min;
            this.max = max;
            this.fpsUnitFactor = fpsUnitFactor;
        }

        /**
         * Integer division, e.g. {15000, 30000} at factor 1000 gives {15, 30}; a factor of 0
         * throws ArithmeticException.
         */
        public int[] getRealFpsRange() {
            return new int[] {min / fpsUnitFactor, max / fpsUnitFactor};
        }
    }

    public static class ExposureCompensationInfo {
        public int min;
        public int max;
        public float step;
        public int exposure;

        public boolean isSupportExposureCompensation() {
            // With the default min and max of 0, compensation reads as unsupported.
            return max > min;
        }

        @Override
        public String toString() {
            return "[" + min + ", " + max + "] step " + step + ", exposure " + exposure;
        }
    }

    @CameraType
    public int mCameraType;
    /**
     * TECamera2 opens the front lens for 1 and the back lens for anything else.
     */
    public int mFacing;
    /**
     * TECamera2 previews for video when this is 1 and for pictures otherwise.
     */
    public int mMode;
    public String mStrCameraID;
    public Bundle mExtParameters = new Bundle();
    public TEFrameSizei mPreviewSize = new TEFrameSizei(1280, 720);
    public TEFrameSizei mPictureSize = new TEFrameSizei(1920, 1080);
    /**
     * Null unless set, unlike the preview and picture sizes.
     */
    public TEFrameSizei mVideoSize;
    public FrameRateRange mFPSRange = new FrameRateRange(15, 30, 1);
    public ExposureCompensationInfo mCameraECInfo = new ExposureCompensationInfo();
    public int mRequiredCameraLevel;
    public int mRotation;
    public int mCameraFrameRateStrategy;
    public boolean mEnableStabilization;
    public boolean mUseSyncModeOnCamera2;

    public TECameraSettings(Context context, @CameraType int cameraType) {
        mCameraType = cameraType;
    }
}
