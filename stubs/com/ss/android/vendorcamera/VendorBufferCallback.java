// Stand-in for the vendor camera service's frame and picture callbacks.
package com.ss.android.vendorcamera;

public interface VendorBufferCallback {
    void onPreviewFrameAvailable(VendorCameraFrame frame);

    void onImageAvailable(int imageFormat, VendorCameraFrame frame);

    void onRawImageAvailable(int imageFormat, VendorCameraFrame frame);

    void onVideoFrameAvailable(VendorCameraFrame frame);

    void onThumbnailAvailable(int imageFormat, VendorCameraFrame frame);

    void onBurst(int captureSeq);

    void onTakePictureError(String errorMsg);

    void onBurstError(String errorMsg);

    void onTakePictureState(int state, int errorCode);
}
