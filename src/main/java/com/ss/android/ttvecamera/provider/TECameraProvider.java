package com.ss.android.ttvecamera.provider;

import android.view.Surface;

/**
 * The caller's preview target: type 1 is one Surface made from its SurfaceTexture, type 8 is
 * several Surfaces.
 */
public class TECameraProvider {
    private final int mType;
    final Surface[] mSurfaces;

    TECameraProvider(int type, Surface[] surfaces) {
        mType = type;
        mSurfaces = surfaces;
    }

    public int getType() {
        return mType;
    }

    /**
     * A provider with no surface to draw on takes no preview.
     */
    public boolean isPreview() {
        return mSurfaces.length > 0;
    }
}
