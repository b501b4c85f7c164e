// Stand-in for the vendor camera service's tap point: view size, point and display density.
package com.ss.android.vendorcamera;

public class VendorCameraFocusSettings {
    public final int mWidth;
    public final int mHeight;
    public final int mX;
    public final int mY;
    public final float mDisplayDensity;

    public VendorCameraFocusSettings(int width, int height, int x, int y, float displayDensity) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
        mDisplayDensity = displayDensity;
    }
}
