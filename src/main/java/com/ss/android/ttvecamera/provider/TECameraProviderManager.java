package com.ss.android.ttvecamera.provider;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.ss.android.ttvecamera.TECameraBase;
import com.ss.android.ttvecamera.TECameraUtils;
import com.ss.android.ttvecamera.TEFrameSizei;
import com.ss.android.ttvecamera.TELogUtils;

import java.util.List;

/**
 * Holds the caller's preview target for a camera and the preview size chosen for it.
 */
public class TECameraProviderManager {
    public static final String TAG = "TECameraProviderManager";

    private final TECameraBase mCamera;
    private TECameraProvider mProvider;
    private TEFrameSizei mPreviewSize;
    /**
     * The caller's recording surface, if it gives one.
     */
    public Surface mVideoSurface;

    public TECameraProviderManager(TECameraBase camera) {
        mCamera = camera;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mProvider = new TECameraProvider(1, new Surface[] {new Surface(surfaceTexture)});
    }

    public void setSurfaces(Surface[] surfaces) {
        mProvider = new TECameraProvider(8, surfaces);
    }

    /**
     * Picks the preview size from the camera's supported sizes: the one closest to requestedSize,
     * or to the camera's requested preview size when requestedSize is null. When the camera lists
     * no sizes, the requested one stands.
     */
    public void initProvider(List<TEFrameSizei> sizes, TEFrameSizei requestedSize) {
        TEFrameSizei target = requestedSize != null
                ? requestedSize : mCamera.mCameraSettings.mPreviewSize;
        mPreviewSize = sizes.isEmpty() ? target : TECameraUtils.getClosestSupportedSize(sizes, target);
        TELogUtils.i(TAG, "initProvider, target = " + target + ", previewSize = " + mPreviewSize);
    }

    public TECameraProvider getProvider() {
        return mProvider;
    }

    /**
     * 0 while the caller has given no surface.
     */
    public int getProviderType() {
        return mProvider == null ? 0 : mProvider.getType();
    }

    public TEFrameSizei getPreviewSize() {
        return mPreviewSize;
    }

    public Surface getPreviewSurface() {
        return mProvider.mSurfaces[0];
    }

    public Surface[] getPreviewSurfaces() {
        return mProvider.mSurfaces;
    }

    public Surface getVideoSurface() {
        return mVideoSurface;
    }
}
