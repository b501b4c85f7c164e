// Stand-in for a frame the vendor camera service delivers: its bytes and size.
package com.ss.android.vendorcamera;

public class VendorCameraFrame {
    public final byte[] mData;
    public final int mWidth;
    public final int mHeight;

    public VendorCameraFrame(byte[] data, int width, int height) {
        mData = data;
        mWidth = width;
        mHeight = height;
    }
}
