package com.ss.android.ttvecamera;

/**
 * A tap to focus: the view's size, the tapped point in it and the display density.
 */
public class TEFocusSettings {
    private final int mWidth;
    private final int mHeight;
    private final int mX;
    private final int mY;
    private final float mDisplayDensity;

    public TEFocusSettings(int width, int height, int x, int y, float displayDensity) {
        mWidth = width;
        mHeight = height;
        mX = x;
        mY = y;
        mDisplayDensity = displayDensity;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public float getDisplayDensity() {
        return mDisplayDensity;
    }
}
