// Stand-in for the vendor camera service's camera and preview events.
package com.ss.android.vendorcamera;

public interface VendorCameraEvents {
    void onCameraOpened(int errorCode, String msg);

    void onCameraError(int errorCode, String msg);

    void onCameraClosed();

    void onConfigureFailed();

    void onCameraInfo(int infoType, int param, String msg);

    void onPreviewSuccess();

    void onPreviewError(int errorCode, String msg);

    void onZoom(float zoomValue);

    void onRecording(int state);

    void onPreviewStopped(int errorCode, String msg);
}
