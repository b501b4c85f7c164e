/*
 * Base for cameras: it holds the context, event sink, handler, picture-size callback and settings,
 * plus a provider manager built for this camera. The base open only stores the settings and
 * returns 0, and subclasses call it first. startCapture, stopCapture and close are abstract. The
 * other operations default to doing nothing or returning false, 0, -1 or null. A Bundle of
 * per-camera-id feature Bundles is filled by fillFeatures and emptied by destroy.
 */
package com.ss.android.ttvecamera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.bytedance.bpea.basics.Cert;
import com.ss.android.ttvecamera.cameracapabilitycollector.TECameraCapabilityCollector;
import com.ss.android.ttvecamera.provider.TECameraProviderManager;

import java.util.List;

/**
 * A camera the caller drives. Methods a kind of camera does not support keep the plain bodies here.
 */
public abstract class TECameraBase {
    /**
     * What the camera reports to its caller. cameraType is the type the camera was created with.
     */
    public interface CameraEvents {
        /**
         * TECamera2 reports errorCode 0 here once its device is open.
         */
        void onCameraOpened(int cameraType, int errorCode, TECameraBase camera, Object device);

        /**
         * TECamera2 passes the camera2 device error code, or -1 for a disconnect.
         */
        void onCameraError(int cameraType, int errorCode, String msg, Object device);

        void onCameraClosed(int cameraType, TECameraBase camera, Object device);

        void onCameraInfo(int infoType, int param, String msg, Object device);

        void onPreviewSuccess(int cameraType, int ret, int param, String msg, Object device);

        /**
         * TECamera2 passes startPreview's nonzero code, or -425 when startPreview threw.
         */
        void onPreviewError(int cameraType, int errorCode, String msg, Object device);

        void onPreviewStopped(int cameraType, int state, int errorCode, String msg, Object device);
    }

    public interface PictureSizeCallBack {
        /**
         * Returns the picture size to use, or null to take the supported size closest to the
         * settings' one.
         */
        TEFrameSizei getPictureSize(List<TEFrameSizei> pictureSizes, List<TEFrameSizei> previewSizes);
    }

    public final Context mContext;
    public final CameraEvents mCameraEvents;
    public final Handler mHandler;
    public final PictureSizeCallBack mPictureSizeCallback;
    /**
     * Null until open or a subclass constructor sets it; getCameraType and fillFeatures
     * dereference it.
     */
    public TECameraSettings mCameraSettings;
    public TECameraProviderManager mProviderMgr;
    public final TECameraCapabilityCollector mCapabilityCollector = new TECameraCapabilityCollector();
    public int mFacing;
    public int mNewFacing;
    /**
     * Only read here, by getFrameOrientation; it stays 0 unless a subclass sets it.
     */
    public int mCameraRotation;
    public float mMaxZoom;
    /**
     * The feature Bundle of each camera id, as fillFeatures left it.
     */
    private final Bundle mFeatures = new Bundle();

    public TECameraBase(Context context, CameraEvents events, Handler handler,
                        PictureSizeCallBack pictureSizeCallBack) {
        mContext = context;
        mCameraEvents = events;
        mHandler = handler;
        mPictureSizeCallback = pictureSizeCallBack;
        // The manager is built with this while the subclass constructor has not yet run, so
        // subclass fields such as TECamera2's camera manager are still unset at that point.
        mProviderMgr = new TECameraProviderManager(this);
    }

    public TECameraProviderManager getProviderManager() {
        return mProviderMgr;
    }

    public int open(TECameraSettings cameraSettings, Cert cert) {
        mCameraSettings = cameraSettings;
        return 0;
    }

    /**
     * A new, empty feature Bundle, kept under the current camera id.
     */
    public Bundle fillFeatures() {
        Bundle bundle = new Bundle();
        // Keyed by mStrCameraID, so a second call for the same id replaces the earlier Bundle in
        // mFeatures.
        mFeatures.putBundle(mCameraSettings.mStrCameraID, bundle);
        return bundle;
    }

    public Bundle getFeatures() {
        // Returns the live Bundle itself, so changes by the caller show up here and destroy
        // empties what the caller holds.
        return mFeatures;
    }

    public void destroy() {
        // Only the feature Bundles are dropped; the camera is neither stopped nor closed.
        mFeatures.clear();
    }

    public int open(int facing, int previewWidth, int previewHeight, int fps,
                    int requiredCameraLevel, boolean useCameraFaceDetect, Cert cert) {
        // The older open form fails with -1 unless a subclass overrides it.
        return -1;
    }

    public abstract void startCapture();

    public abstract void stopCapture();

    public abstract void close(Cert cert);

    public TEFrameSizei getBestPreviewSize(float radio, TEFrameSizei adjustedPreviewSize) {
        return null;
    }

    public List<TEFrameSizei> getSupportedPreviewSizes() {
        return null;
    }

    public List<TEFrameSizei> getSupportedPictureSizes() {
        return null;
    }

    public int getCameraType() {
        // Throws NullPointerException while mCameraSettings is still null.
        return mCameraSettings.mCameraType;
    }

    public int getFrameOrientation() {
        return mCameraRotation;
    }

    public void switchCameraMode(int mode) {
    }

    public void takePicture(int feature, int purpose, TECameraSettings.PictureCallback pictureCallback) {
    }

    public void takePicture(TECameraSettings.PictureCallback pictureCallback) {
    }

    public boolean isSupportWhileBalance() {
        return false;
    }

    public void setWhileBalance(boolean manual, String colorTmp) {
    }

    public void focusAtPoint(TEFocusSettings focusSettings) {
    }

    public void cancelFocus() {
    }

    public void enableCaf() {
    }

    public boolean setExposureCompensation(int value) {
        return false;
    }

    public boolean isTorchSupported() {
        return false;
    }

    public void toggleTorch(boolean on) {
    }

    public void switchFlashMode(int flashMode) {
    }

    public void queryZoomAbility(TECameraSettings.ZoomCallback zoomCallback, boolean isCamera2) {
    }

    public void startZoom(float targetValue, TECameraSettings.ZoomCallback zoomCallback) {
    }

    public void zoomV2(float factor, TECameraSettings.ZoomCallback zoomCallback) {
    }

    public void stopZoom(TECameraSettings.ZoomCallback zoomCallback) {
    }

    public void queryShaderZoomStep(TECameraSettings.ShaderZoomCallback zoomCallback) {
    }

    public void setFeatureParameters(Bundle commandParameter) {
    }

    public float[] getFOV() {
        return null;
    }

    public void useFaceAEStrategy(int type) {
    }

    public void stopCameraFaceDetect() {
    }

    public boolean isAutoExposureLockSupported() {
        return false;
    }

    public void setAutoExposureLock(boolean lock) {
    }

    public int[] getISORange() {
        return null;
    }

    public int getISO() {
        return 0;
    }

    public void setAperture(float aperture) {
    }

    public float[] getApertureRange() {
        return null;
    }

    public void collectCameraCapabilities() {
    }
}
