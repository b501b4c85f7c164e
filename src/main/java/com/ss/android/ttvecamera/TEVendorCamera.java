package com.ss.android.ttvecamera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.Face;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.util.Size;

import androidx.annotation.NonNull;

import com.bytedance.bpea.basics.Cert;
import com.ss.android.ttvecamera.cameracapabilitycollector.TECameraCapabilityCollector;
import com.ss.android.vendorcamera.VendorActionStateCallback;
import com.ss.android.vendorcamera.VendorBufferCallback;
import com.ss.android.vendorcamera.VendorCamera;
import com.ss.android.vendorcamera.VendorCameraEvents;
import com.ss.android.vendorcamera.VendorCameraFocusSettings;
import com.ss.android.vendorcamera.VendorCameraFrame;
import com.ss.android.vendorcamera.VendorCameraKey;
import com.ss.android.vendorcamera.VendorCameraLog;
import com.ss.android.vendorcamera.VendorCameraSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@TargetApi(26)
public class TEVendorCamera extends TECameraBase {

    public static final String TAG = "TEVendorCamera";
    /**
     * This is one vendor camera per process, created by create() and reused by every later
     * instance until destroy() clears it. The constructor dereferences it, so instances must only
     * be built after create() has set it.
     */
    public static VendorCamera sVendorCamera;
    public static final float ZOOM_STEP_META = 0.1f;
    /**
     * Float tolerance for deciding whether a reported maximum zoom equals 1.0.
     */
    public static final float ZOOM_TOLERANCE = 0.01f;
    /**
     * Maximum advertised to zoom callbacks for a front camera that reports a 1.00 - 1.00 range.
     */
    public static final float SHADER_ZOOM_MAX_VALUE = 5.0f;

    public final int mVendorCameraType;
    /**
     * Running ratio for zoomV2. It is reset to 1.0 on every open.
     */
    public float mNowZoom = 1.0f;
    public VendorCameraSetting mVendorCameraSetting;
    public int mSensorOrientation;
    public TECameraSettings.PictureCallback mTakePictureCallback;

    /**
     * Builds a TECamera2 with the same arguments and never touches sVendorCamera.
     */
    public static TECamera2 createCamera(int cameraType, Context context,
                                         CameraEvents events,
                                         Handler handler,
                                         PictureSizeCallBack pictureSizeCallBack) {
        return new TECamera2(cameraType, context, events, handler, pictureSizeCallBack);
    }

    /**
     * Returns null when the vendor camera cannot be created. Once the static instance exists,
     * later calls reuse it and cameraType is not passed to VendorCamera again.
     */
    public static TEVendorCamera create(@TECameraSettings.CameraType int cameraType, Context context,
                                        CameraEvents events, Handler handler,
                                        PictureSizeCallBack pictureSizeCallBack) {
        TELogUtils.i(TAG, "create... cameraType = " + cameraType);

        // Forward vendor camera logs to TELogUtils
        VendorCamera.initLogOutput(TELogUtils.DEBUG_LEVEL, new VendorCameraLog.ILog() {
            @Override
            public void logOutput(byte level, String tag, String log) {
                // Vendor byte levels map as 16 verbose, 8 debug, 4 info, 2 warn and 1 error. Any
                // other level is logged as debug.
                switch (level) {
                    case 16:
                        TELogUtils.v(tag, log);
                        break;
                    case 8:
                        TELogUtils.d(tag, log);
                        break;
                    case 4:
                        TELogUtils.i(tag, log);
                        break;
                    case 2:
                        TELogUtils.w(tag, log);
                        break;
                    case 1:
                        TELogUtils.e(tag, log);
                        break;
                    default:
                        TELogUtils.d(tag, log);
                        break;
                }
            }
        });

        if (sVendorCamera == null) {
            try {
                sVendorCamera = VendorCamera.create(context, cameraType);
                TELogUtils.i(TAG, "create, sVendorCamera = " + sVendorCamera);
            } catch (Exception e) {
                TELogUtils.e(TAG, "Create TEVendorCamera Failed.", e);
                // Clearing the field lets a later create call retry the vendor camera creation.
                sVendorCamera = null;
                return null;
            }
            if (sVendorCamera == null) {
                return null;
            }
        }
        return new TEVendorCamera(context, events, handler, cameraType, pictureSizeCallBack);
    }

    public TEVendorCamera(Context context, CameraEvents events, Handler handler,
                          int cameraType, PictureSizeCallBack pictureSizeCallBack) {
        super(context, events, handler, pictureSizeCallBack);
        mVendorCameraType = cameraType;

        // The callback fields below are instance initialisers, so they are already assigned when
        // this line runs after super(). Every new instance re-registers its own callbacks on the
        // single shared vendor camera.
        sVendorCamera.init(mVendorCameraEvents, mVendorPictureCallback, mVendorActionStateCallback);

        mCameraSettings = new TECameraSettings(context, cameraType);
    }

    /**
     * 设置默认功能参数后打开 Vendor Camera。
     */
    private int setDefaultFeatureParamAndOpen(@NonNull TECameraSettings cameraSettings,
                                              Cert cert) {
        // 初始化当前倍数
        mNowZoom = 1.0f;
        // Both open paths pass the same object that mCameraSettings holds, so checking one and
        // writing the other hits one Bundle. Type 10 always forces face_detect on and drops
        // useCameraFaceDetect.
        if (mCameraSettings.mCameraType == 10) {
            cameraSettings.mExtParameters.putInt("face_detect", 1);
            cameraSettings.mExtParameters.remove("useCameraFaceDetect");
        }

        // The id is "<type>_<facing>", for example "11_0". isTorchSupported looks up the features
        // bundle by this id, and the capability upload prefixes it.
        mCameraSettings.mStrCameraID = mCameraSettings.mCameraType
                + "_" + mCameraSettings.mFacing;
        if (TECamera2PolicyAdapter.checkPrivacy(cert, true)) {
            mVendorCameraSetting = new VendorCameraSetting(cameraSettings.mMode,
                    cameraSettings.mFacing);
            // This assigns the same Bundle object, not a copy. Later writes to
            // mCameraSettings.mExtParameters, such as video_fps and enable_video_stabilization in
            // startCapture, are seen through mVendorCameraSetting.
            mVendorCameraSetting.mExtParameters = mCameraSettings.mExtParameters;
            final int errorCode = sVendorCamera.open(mHandler, mVendorCameraSetting);
            // Features are filled, and info type 1 is sent, only when open returns 0. Any other
            // code is returned unchanged.
            if (errorCode == 0) {
                fillFeatures();
                if (mCameraEvents != null) {
                    mCameraEvents.onCameraInfo(1,
                            0, "TEVendorCamera features is ready.", sVendorCamera);
                }
            }
            return errorCode;
        } else {
            // A failed privacy check returns -428 without calling the vendor camera.
            return -428;
        }
    }

    /**
     * The picture size comes from the callback when it gives one, otherwise from the closest
     * supported JPEG size. It is left untouched when the camera lists no JPEG sizes. The video
     * size is matched to the preview size, so this must run after the preview size is chosen.
     */
    private void configVideoAndPictureSize(List<TEFrameSizei> previewSizes) {
        List<TEFrameSizei> pictureSizes = TECameraUtils.convertSizes(
                sVendorCamera.getSupportedCaptureSizes(ImageFormat.JPEG));
        TEFrameSizei recommendPictureSize = null;
        if (!pictureSizes.isEmpty()) {
            if (mPictureSizeCallback != null) {
                recommendPictureSize = mPictureSizeCallback.getPictureSize(
                        pictureSizes, previewSizes);
            }
            if (recommendPictureSize == null) {
                mCameraSettings.mPictureSize = TECameraUtils.getClosestSupportedSize(pictureSizes,
                        mCameraSettings.mPictureSize);
            } else {
                mCameraSettings.mPictureSize = recommendPictureSize;
            }
        }

        // 更新录制支持的分辨率
        List<TEFrameSizei> videoSizes = TECameraUtils.convertSizes(
                sVendorCamera.getSupportedVideoSizes(MediaRecorder.class,
                    mCameraSettings.mFPSRange.max));
        if (!videoSizes.isEmpty()) {
            mCameraSettings.mVideoSize = TECameraUtils
                    .getClosestSupportedSize(videoSizes, mCameraSettings.mPreviewSize);
        }
        TELogUtils.i(TAG, "configSize, previewSizes: " + previewSizes
                + ", pictureSizes: " + pictureSizes + ", videoSizes: " + videoSizes);
        TELogUtils.i(TAG, "configSize, videoSize: " + mCameraSettings.mVideoSize
                + ", previewSize: " + mCameraSettings.mPreviewSize
                + ", pictureSize: " + mCameraSettings.mPictureSize);
    }

    /**
     * Returns -100 when there is no provider manager and 0 otherwise. The preview size is fixed
     * here before video and picture sizes are derived from it.
     */
    private int _prepareProvider() {
        if (mProviderMgr == null) {
            TELogUtils.e(TAG, "_prepareProvider, ProviderManager is null.");
            return -100;
        }
        final List<Size> sizes =
                sVendorCamera.getSupportedPreviewSizes(SurfaceTexture.class);
        List<TEFrameSizei> previewSizes = TECameraUtils.convertSizes(sizes);
        mProviderMgr.initProvider(previewSizes, null);
        // 预览尺寸这个事情是mProviderManager管理的，由它查一下provider是不是想接收预览。如果是的话，它会直接给你
        if (mProviderMgr.getProvider().isPreview()) {
            mCameraSettings.mPreviewSize = mProviderMgr.getPreviewSize();
        } else {
            // 如果这个provider不是来预览的，就需要TE这边计算一下预览尺寸。
            TELogUtils.w(TAG, "_prepareProvider, This provider is not used for preview, "
                    + "calculate preview size separately.");
            mCameraSettings.mPreviewSize = TECameraUtils.calcPreviewSize(previewSizes,
                    mCameraSettings.mPreviewSize);
        }
        configVideoAndPictureSize(previewSizes);
        TELogUtils.d(TAG, "_prepareProvider, previewSize: " + mCameraSettings.mPreviewSize);
        if (mCameraSettings.mPreviewSize != null) {
            // Info type 50 carries the chosen preview size as text.
            mCameraEvents.onCameraInfo(50,
                    0, mCameraSettings.mPreviewSize.toString(), sVendorCamera);
        }

        return 0;
    }

    @Override
    public int open(int facing, int previewWidth,
                    int previewHeight, int fps,
                    int requiredCameraLevel, boolean useCameraFaceDetect,
                    Cert cert) {
        TELogUtils.d(TAG, "Open camera facing = " + facing);
        mCameraSettings.mFacing = facing;
        mNewFacing = facing;
        mCameraSettings.mPreviewSize.width = previewWidth;
        mCameraSettings.mPreviewSize.height = previewHeight;
        // Only the maximum changes, so video_fps becomes the existing min paired with the
        // requested fps.
        mCameraSettings.mFPSRange.max = fps;
        mCameraSettings.mRequiredCameraLevel = requiredCameraLevel;
        mCameraSettings.mExtParameters.putIntArray("video_fps",
                new int[] {mCameraSettings.mFPSRange.min, mCameraSettings.mFPSRange.max});
        return setDefaultFeatureParamAndOpen(mCameraSettings, cert);
    }

    @Override
    public int open(TECameraSettings cameraSettings, Cert cert) {
        super.open(cameraSettings, cert);

        TELogUtils.i(TAG, "Open camera mode = " + cameraSettings.mMode
                + " type = " + cameraSettings.mCameraType);
        // Adopts the caller's settings object itself. mNewFacing is picked up by
        // getFrameOrientation on the next capture.
        mCameraSettings = cameraSettings;
        mNewFacing = mCameraSettings.mFacing;
        mCameraSettings.mExtParameters.putIntArray("video_fps",
                new int[] {mCameraSettings.mFPSRange.min, mCameraSettings.mFPSRange.max});
        return setDefaultFeatureParamAndOpen(mCameraSettings, cert);
    }

    @Override
    public void startCapture() {
        TELogUtils.i(TAG, "Camera startCapture...");
        if (mProviderMgr == null) {
            TELogUtils.e(TAG, "ProviderManager is null.");
            return;
        }

        mCameraSettings.mRotation = getFrameOrientation();
        try {
            //这步里面已经选择了一个provider
            if ( _prepareProvider() != 0 ) {
                TELogUtils.i(TAG, "Camera _prepareProvider failed...");
                return;
            }
            TELogUtils.d(TAG, "current provider type = " + mProviderMgr.getProviderType());

            // 配置分段
            sVendorCamera.clearSurface();
            // Provider types 1 and 8 use stage 2 and type 2 uses stage 3. Every other type also
            // falls back to stage 2.
            int stage = 2;
            if ((mProviderMgr.getProviderType() == 1)
                    || (mProviderMgr.getProviderType() == 8)) {
                stage = 2;
            } else if (mProviderMgr.getProviderType() == 2) {
                stage = 3;
            }
            sVendorCamera.addPreviewSurface(mProviderMgr.getPreviewSurface(),
                    mCameraSettings.mPreviewSize.toSize(), stage, -1);
            TELogUtils.d(TAG, "sVendorCamera.addPreviewSurface, mProviderMgr.getPreviewSurface() = " + mProviderMgr.getPreviewSurface());

            if (mCameraSettings.mPictureSize != null) {
                // A capture surface is added only when a picture size was chosen.
                sVendorCamera.addCaptureSurface(null,
                        mCameraSettings.mPictureSize.toSize(), 3,
                        ImageFormat.JPEG);
            }
            // A video surface is added only when the provider supplies one. It uses the video size
            // from configVideoAndPictureSize.
            if (mProviderMgr.getVideoSurface() != null) {
                sVendorCamera.addVideoSurface(null,
                        mProviderMgr.getVideoSurface(),
                        mCameraSettings.mVideoSize.toSize(),
                        4,
                        -1);
            }

            // 根据厂商支持的帧率范围选择帧率，并配置防抖
            if (11 == mCameraSettings.mCameraType) {
                List<int[]> hdrSettings = new ArrayList<>();
                List<Object> fpsRangeList = sVendorCamera.getFeatureParameterRange(
                        CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                        mCameraSettings.mFacing, mCameraSettings.mMode);
                Range<Integer>[] ranges;

                // Only the first list entry is read, and it is cast to a Range array. A range that
                // cannot be read leaves hdrSettings empty for getFpsRange.
                if (fpsRangeList != null && fpsRangeList.size() > 0
                        &&  (ranges = (Range<Integer>[]) fpsRangeList.get(0)) != null
                        && ranges.length > 0) {
                    for (Range<Integer> range : ranges) {
                        hdrSettings.add(new int[]{range.getLower(), range.getUpper()});
                    }
                }

                int[] fpsRange = TECameraUtils.getFpsRange(
                        mCameraSettings.mCameraFrameRateStrategy, mCameraSettings.mFacing,
                        mCameraSettings.mFPSRange.getRealFpsRange(), hdrSettings);
                TELogUtils.i(TAG, "startCapture, fpsRange = " + Arrays.toString(fpsRange));
                mCameraSettings.mExtParameters.putIntArray(
                        "video_fps", fpsRange);

                TELogUtils.i(TAG, "startCapture, mCameraSetting.mEnableStabilization = "
                        + mCameraSettings.mEnableStabilization
                        + ", mCameraSetting.mFacing = " + mCameraSettings.mFacing);
                // Stabilization is requested only for facing 0 and only when it is enabled in the
                // settings.
                mCameraSettings.mExtParameters.putBoolean(
                        "enable_video_stabilization",
                        mCameraSettings.mFacing == 0
                                && mCameraSettings.mEnableStabilization);
            }

            TELogUtils.i(TAG, "Configure...");

            sVendorCamera.startCapture();
        } catch (Throwable t) {
            TELogUtils.e(TAG, "startCapture failed, " + t.getMessage(), t);
            if (mCameraEvents != null) {
                mCameraEvents.onPreviewError(mCameraSettings.mCameraType,
                        -425, null, sVendorCamera);
            }
        }
    }

    @Override
    public void stopCapture() {
        TELogUtils.i(TAG, "stopCapture");
        // onPreviewStopped is reported with state 4 whether or not the vendor stop succeeded.
        sVendorCamera.stopCapture();
        if (mCameraEvents != null) {
            mCameraEvents.onPreviewStopped(mVendorCameraType, 4, 0,
                    "TEVendorCamera preview stopped", sVendorCamera);
        }
    }

    @Override
    public void close(Cert cert) {
        // When the privacy check fails, close does nothing.
        if (TECamera2PolicyAdapter.checkPrivacy(cert, false)) {
            sVendorCamera.close();
        }
    }

    @Override
    public TEFrameSizei getBestPreviewSize(float radio, TEFrameSizei adjustedPreviewSize) {
        final List<Size> sizesPre = sVendorCamera.getSupportedPreviewSizes(SurfaceTexture.class);
        final List<Size> sizesPic = sVendorCamera.getSupportedCaptureSizes(ImageFormat.JPEG);
        List<TEFrameSizei> previewSizes = new ArrayList<>();
        for (Size size : sizesPre) {
            previewSizes.add(new TEFrameSizei(size.getWidth(), size.getHeight()));
        }
        TEFrameSizei previewSize;
        if (adjustedPreviewSize != null) {
            previewSize = TECameraUtils.calcPreviewSize(previewSizes,
                    adjustedPreviewSize);
        } else {
            previewSize = TECameraUtils.calcPreviewSizeByRadio(previewSizes, radio);
        }
        if (previewSize == null) {
            return null;
        }
        // An unchanged preview size returns early, so the picture size is only recomputed when the
        // preview size actually changes.
        if (previewSize.equals(mCameraSettings.mPreviewSize)) {
            return previewSize;
        }
        mCameraSettings.mPreviewSize = previewSize;
        // The list is reused to hold picture sizes, which are then matched against the new preview
        // size.
        previewSizes.clear();
        for (Size size : sizesPic) {
            previewSizes.add(new TEFrameSizei(size.getWidth(), size.getHeight()));
        }
        mCameraSettings.mPictureSize = TECameraUtils.getClosestSupportedSize(
                previewSizes, mCameraSettings.mPreviewSize,
                mCameraSettings.mPictureSize);
        return previewSize;
    }

    @Override
    public List<TEFrameSizei> getSupportedPreviewSizes() {
        if (sVendorCamera == null) {
            return null;
        }
        final List<Size> sizes =
                sVendorCamera.getSupportedPreviewSizes(SurfaceTexture.class);
        return TECameraUtils.convertSizes(sizes);
    }

    @Override
    public List<TEFrameSizei> getSupportedPictureSizes() {
        if (sVendorCamera == null) {
            return null;
        }
        final List<Size> sizes =
                sVendorCamera.getSupportedCaptureSizes(ImageFormat.JPEG);
        return TECameraUtils.convertSizes(sizes);
    }

    @Override
    public int getCameraType() {
        return mCameraSettings.mCameraType;
    }


    /**
     * Worked example for a front camera (mFacing 1) with sensor 270 and device 90: (270 + 90) %
     * 360 = 0, and the mirror compensation gives (360 - 0 + 180) % 360 = 180. For a back camera
     * with sensor 90 and device 90: (90 - 90 + 360) % 360 = 0. The result is also stored in
     * mCameraRotation.
     */
    @Override
    public int getFrameOrientation() {
        int degrees = TECameraUtils.getDeviceOrientation(mContext);
        // The pending facing from either open form takes effect here, so the facing used for
        // rotation is the one most recently opened.
        if (mNewFacing != mFacing) {
            mFacing = mNewFacing;
        }
        if (sVendorCamera != null) {
            // If the characteristic is unavailable, the last known sensor orientation is kept
            // rather than reset.
            Integer integer = sVendorCamera.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (integer != null) {
                mSensorOrientation = integer;
            }
        }
        TELogUtils.d(TAG, "getFrameOrientation, degrees = "
                + degrees + ", mSensorOrientation = " + mSensorOrientation);

        // The front branch adds the device angle and then mirrors the result. The back branch
        // subtracts the device angle.
        if (mFacing == 1) {
            mCameraRotation = (mSensorOrientation + degrees) % 360;
            // compensate the mirror
            mCameraRotation = (360 - mCameraRotation + 180) % 360;
        } else {  // back-facing
            mCameraRotation = (mSensorOrientation - degrees + 360) % 360;
        }
        // Any provider type other than 1 reverses the rotation direction. For example, 90 becomes
        // 270 and 0 stays 0. With no provider manager the value is left as computed.
        if ((mProviderMgr != null)
                && (mProviderMgr.getProviderType() != 1)) {
            mCameraRotation = (360 - mCameraRotation) % 360;
        }
        return mCameraRotation;
    }

    @Override
    public void switchCameraMode(int mode) {
        // Only modes 0 and 1 are accepted. Any other value is logged and ignored.
        if (mode != 1 && mode != 0) {
            TELogUtils.e(TAG, "switchCameraMode mode = " + mode + " not supported");
            return;
        }
        TELogUtils.i(TAG, "switchCameraMode mode = " + mode);
        mCameraSettings.mMode = mode;
        mVendorCameraSetting.mMode = mode;
        sVendorCamera.switchMode(mVendorCameraSetting);
    }

    /**
     * feature and purpose are not used. Each call replaces the stored picture callback.
     */
    @Override
    public void takePicture(int feature, int purpose,
                            TECameraSettings.PictureCallback pictureCallback) {
        mTakePictureCallback = pictureCallback;
        sVendorCamera.takePicture();
    }

    @Override
    public void takePicture(TECameraSettings.PictureCallback pictureCallback) {
        mTakePictureCallback = pictureCallback;
        sVendorCamera.takePicture();
    }

    @Override
    public boolean isSupportWhileBalance() {
        return false;
    }

    @Override
    public void setWhileBalance(boolean manual, String colorTmp) {

    }

    @Override
    public void focusAtPoint(TEFocusSettings focusSettings) {
        TELogUtils.d(TAG, "focusAtPoint...");
        if (focusSettings == null) {
            TELogUtils.w(TAG, "focusAtPoint, focus settings are null.");
            return;
        }
        VendorCameraFocusSettings vendorSettings = new VendorCameraFocusSettings(
                focusSettings.getWidth(), focusSettings.getHeight(),
                focusSettings.getX(), focusSettings.getY(),
                focusSettings.getDisplayDensity());

        int[] focusTypeList = sVendorCamera.getSupportedAutoFocus();

        // With no focus types, the caller gets info -412 and exposure is metered at the tapped
        // point instead.
        if (focusTypeList.length <= 0) {
            TELogUtils.w(TAG, "Do not support focus! Go to set AE.");
            // 不支持focus时的异常返回
            mCameraEvents.onCameraInfo(-412,
                    -412, "Focus type is null", sVendorCamera);
            sVendorCamera.setAE(vendorSettings);
            return;
        }

        // With needAuto set, only types 2 and 3 qualify. A camera offering only 1 or 4 therefore
        // falls through to AE.
        int focusType = _selectFocusType(focusTypeList, true);
        if (focusType <= 0) {
            TELogUtils.w(TAG, "No proper focus type, go to set AE.");
            sVendorCamera.setAE(vendorSettings);
            return;
        }

        final int retCode = sVendorCamera.setFocus(focusType, vendorSettings);
        if (retCode != 0) {
            TELogUtils.e(TAG, "focusAtPoint failed, code = " + retCode);
        }
    }

    @Override
    public void cancelFocus() {

    }

    @Override
    public void enableCaf() {
        // Type 4 is the one _selectFocusType prefers when auto focus is not needed.
        final int retCode = sVendorCamera.setFocus(4, null);
        TELogUtils.d(TAG, "enableCaf ret = " + retCode);
    }

    /**
     * The bounds checked here are the ones filled in by onPreviewSuccess. Unsupported compensation
     * reports -414, and values outside the inclusive [min, max] report -415. The stored exposure
     * is updated right after the parameter is sent, without a result from the vendor.
     */
    @Override
    public boolean setExposureCompensation(int value) {
        if (!mCameraSettings.mCameraECInfo.isSupportExposureCompensation()) {
            TELogUtils.w(TAG, "Current camera doesn't support "
                    + "setting exposure compensation.");
            mCameraEvents.onCameraInfo(-414,
                    -414,
                    "Current camera doesn't support setting exposure compensation.",
                    sVendorCamera);
            return false;
        }

        if (value > mCameraSettings.mCameraECInfo.max
                || value < mCameraSettings.mCameraECInfo.min) {
            String errorMsg = "Invalid exposure compensation value: " + value + ", "
                    + "it must between [" + mCameraSettings.mCameraECInfo.min + ", "
                    + mCameraSettings.mCameraECInfo.max + "].";
            TELogUtils.w(TAG, errorMsg);
            mCameraEvents.onCameraInfo(-415,
                    -415,
                    errorMsg,
                    sVendorCamera);
            return false;
        }

        Bundle commandParameter = new Bundle();
        commandParameter.putInt("exposure_compensation", value);
        setFeatureParameters(commandParameter);
        mCameraSettings.mCameraECInfo.exposure = value;
        return true;
    }

    @Override
    public boolean isTorchSupported() {
        List<Object> flashModeRange = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.FLASH_MODE,
                mCameraSettings.mFacing, mCameraSettings.mMode);
        // An empty flash range reports -419. Otherwise the answer is the torch flag written by
        // fillFeatures.
        if (flashModeRange.size() <= 0) {
            mCameraEvents.onCameraInfo(-419,
                    -419, "Flash mode is null", sVendorCamera);
            return false;
        }

        // 真正的判断还是看能否支持闪光灯常亮（TORCH）。
        Bundle features = (Bundle) getFeatures().get(mCameraSettings.mStrCameraID);
        if (features == null) {
            return false;
        }
        return features.getBoolean("camera_torch_supported", false);
    }

    @Override
    public void toggleTorch(boolean on) {
        // The mode goes through _selectFlashMode, so on sends vendor mode 3 and off sends vendor
        // mode 1.
        int mode = on ? 2 : 0;
        switchFlashMode(mode);
    }

    @Override
    public void switchFlashMode(int flashMode) {
        TELogUtils.d(TAG, "switchFlashMode: " + flashMode);
        List<Object> flashModeRange = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.FLASH_MODE,
                mCameraSettings.mFacing, mCameraSettings.mMode);
        if (flashModeRange.size() <= 0) {
            mCameraEvents.onCameraInfo(-419,
                    -419, "Flash mode is null", sVendorCamera);
            return;
        }

        final int targetMode = _selectFlashMode(flashMode);
        if (targetMode < 0) {
            TELogUtils.e(TAG, "Find flash mode: " + flashMode + " failed.");
            return;
        }

        Bundle featureBundle = new Bundle();
        featureBundle.putInt("flash_mode", targetMode);
        setFeatureParameters(featureBundle);
    }

    /**
     * mMaxZoom takes the real vendor maximum before any faking below. A front camera that reports
     * 1.00 - 1.00 therefore advertises 5.0 to the callback, while startZoom still clamps to 1.0,
     * leaving zoom to the shader.
     */
    @Override
    public void queryZoomAbility(TECameraSettings.ZoomCallback zoomCallback, boolean isCamera2) {
        float[] zoomRange = sVendorCamera.getSupportedZoom();
        if (zoomRange == null || zoomRange.length < 2) {
            TELogUtils.e(TAG, "queryZoomAbility, zoomRange is invalid");
            return;
        }
        TELogUtils.i(TAG, "queryZoomAbility, Zoom range: " + Arrays.toString(zoomRange));
        mMaxZoom = zoomRange[1];

        // 厂商在低倍下的情况特殊返回 1.00 - 1.00, 需要使用shader 模拟
        if (Math.abs(mMaxZoom - 1.0F) < ZOOM_TOLERANCE
                && mCameraSettings.mFacing == 1) {
            zoomRange[1] = SHADER_ZOOM_MAX_VALUE;
            TELogUtils.i(TAG, "queryZoomAbility, fake maxzoom to : " + zoomRange[1]);
        }

        if (zoomCallback != null) {
            List<Integer> zoomRatio = new ArrayList<>(1);
            // The step count is the advertised maximum divided by 0.1 and truncated to int. For
            // example, a maximum of 5.0 gives 50.
            zoomRatio.add((int) (zoomRange[1] / ZOOM_STEP_META));
            // Zoom is reported as supported whenever the advertised maximum is above zero.
            zoomCallback.onZoomSupport(mCameraSettings.mCameraType, zoomRange[1] > 0,
                    false, zoomRange[1], zoomRatio);
        }
    }

    @Override
    public void startZoom(float targetValue, TECameraSettings.ZoomCallback zoomCallback) {
        // Clamps the target to [1.0, mMaxZoom]. With a maximum of 8, a target of 10 becomes 8 and
        // a target of 0.5 becomes 1.0. mMaxZoom is only meaningful after queryZoomAbility has run.
        final float zoomValue = targetValue > mMaxZoom ? mMaxZoom : targetValue < 1.0f ? 1.0f : targetValue;
        TELogUtils.i(TAG, "startZoom: " + zoomValue);
        final int ret = sVendorCamera.setZoom(zoomValue);
        if (ret != 0) {
            TELogUtils.e(TAG, "startZoom failed, code = " + ret);
        } else {
            if (zoomCallback != null) {
                zoomCallback.onChange(mCameraSettings.mCameraType, zoomValue, true);
            }
        }
    }

    /**
     * Zoom here is multiplicative on the running mNowZoom. Starting at 2.0, a factor of 1.5 gives
     * 3.0, capped at mMaxZoom. Starting at 1.2, a factor of 0.8 gives 0.96, which is snapped to
     * 1.0. mNowZoom keeps the new value even when setZoom returns an error.
     */
    @Override
    public void zoomV2(float factor, TECameraSettings.ZoomCallback zoomCallback) {
        //计算功能的参数
        if (mNowZoom >= mMaxZoom && factor > 1) {
            TELogUtils.d(TAG, "mNowZoom = " + mNowZoom
                    + ";mMaxZoom = " + mMaxZoom
                    + ";factor = " + factor);
            mNowZoom = mMaxZoom;
        } else if (mNowZoom * factor <= 1) {
            TELogUtils.d(TAG, "set mNowZoom to 1 factor = " + factor);
            mNowZoom = 1f;
        } else {
            TELogUtils.d(TAG, "mNowZoom = " + mNowZoom);
            mNowZoom = Math.min(mNowZoom * factor, mMaxZoom);
        }
        TELogUtils.i(TAG, "zoomV2: " + mNowZoom);
        final int ret = sVendorCamera.setZoom(mNowZoom);
        if (ret != 0) {
            TELogUtils.e(TAG, "zoomV2 failed, code = " + ret);
        } else {
            if (zoomCallback != null) {
                zoomCallback.onChange(mCameraSettings.mCameraType, mNowZoom, true);
            }
        }
    }

    @Override
    public void setFeatureParameters(Bundle commandParameter) {
        if (sVendorCamera != null) {
            sVendorCamera.setFeatureParameters(commandParameter);
        }
    }

    @Override
    public void queryShaderZoomStep(TECameraSettings.ShaderZoomCallback zoomCallback) {
        float[] zoomRange = sVendorCamera.getSupportedZoom();
        if (zoomRange == null || zoomRange.length < 2) {
            TELogUtils.e(TAG, "queryShaderZoomStep, zoomRange is invalid");
            return;
        }
        // The shader step is one hundredth of the zoom span. For example, [1.0, 6.0] gives 0.05. A
        // zero or negative span falls back to 0.1.
        float stepV = (zoomRange[1] - zoomRange[0]) / 100.0f;
        if (zoomCallback != null) {
            if (stepV > 0) {
                zoomCallback.getShaderStep(stepV);
            } else {
                zoomCallback.getShaderStep(ZOOM_STEP_META);
            }
        }
    }

    @Override
    public void stopZoom(TECameraSettings.ZoomCallback zoomCallback) {

    }

    @Override
    public float[] getFOV() {
        return new float[0];
    }

    /**
     * Type 1 enables face detection for the front camera only, 2 for the rear only, and 3 for
     * both. Other types do nothing, and the result of enableFaceDetection is discarded.
     */
    @Override
    public void useFaceAEStrategy(int type) {
        if (type == 1) {
            if (mFacing == 1) {
                enableFaceDetection(true);
                TELogUtils.i(TAG, "use faceae for front");
            }
        } else if (type == 2) {
            if (mFacing == 0) {
                enableFaceDetection(true);
                TELogUtils.i(TAG, "use faceae for rear");
            }
        } else if (type == 3) {
            enableFaceDetection(true);
            TELogUtils.i(TAG, "use faceae for all");
        }
    }

    @Override
    public void stopCameraFaceDetect() {
        enableFaceDetection(false);
    }

    public int enableFaceDetection(boolean enable) {
        List<Object> modeList = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.FACE_DETECT,
                mCameraSettings.mFacing, mCameraSettings.mMode);
        if (modeList.size() <= 0) {
            TELogUtils.e(TAG, "Face detection mode is null");
            return -200;
        }

        // contains compares by equals, so the range must hold Integer 1. A Long 1 would not match.
        if (!modeList.contains(1)) {
            TELogUtils.e(TAG, "Do not supported face detection");
            return -200;
        }

        Bundle featureBundle = new Bundle();
        featureBundle.putInt("face_detect", enable ? 1 : 0);
        setFeatureParameters(featureBundle);
        return 0;
    }

    @Override
    public Bundle fillFeatures() {
        Bundle bundle = super.fillFeatures();
        List<Object> flashModeRange = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.FLASH_MODE, mCameraSettings.mFacing, mCameraSettings.mMode);
        // Torch support means the flash range holds Integer 3, matching what _selectFlashMode
        // sends for mode 2.
        bundle.putBoolean("camera_torch_supported",
                flashModeRange.contains(3));
        if (mCameraSettings.mCameraType == 11) {
            List<String> supportedFeatures = sVendorCamera.getAllSupportedFeature(
                    mCameraSettings.mFacing, mCameraSettings.mMode);
            if (supportedFeatures != null && supportedFeatures.size() > 0) {
                for (String strFeature : supportedFeatures) {
                    switch (strFeature) {
                        case "device_support_wide_angle_mode":
                            bundle.putInt("device_support_wide_angle_mode", 1);
                            break;
                        case "enable_video_stabilization":
                            // The vendor name enable_video_stabilization is published under the
                            // key device_support_antishake_mode.
                            bundle.putInt("device_support_antishake_mode", 1);
                            break;
                        case "enable_ai_night_video":
                            bundle.putInt("device_support_ai_night_video", 1);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (mCameraSettings.mCameraType == 10) {
            float[] zoomRange = sVendorCamera.getSupportedZoom();
            if (zoomRange != null && zoomRange.length >= 2) {
                boolean radioTooLow = Math.abs(zoomRange[1] - 1.0F) < ZOOM_TOLERANCE;
                // Mirrors queryZoomAbility: a front camera whose maximum zoom is within 0.01 of
                // 1.0 is flagged for shader zoom.
                if (radioTooLow && mCameraSettings.mFacing == 1) {
                    bundle.putBoolean("device_should_use_shader_zoom", true);
                }
            }
        }
        TELogUtils.i(TAG, "fillFeatures, feature bundle = " + bundle);
        return bundle;
    }

    /**
     * Find proper focus type from Vendor Camera
     *
     * @param focusArray focus types.
     * @param needAuto   auto focus or continue focus
     * @return focus mode
     */
    public int _selectFocusType(int[] focusArray, boolean needAuto) {
        boolean autoFind = false;
        boolean caf = false;
        boolean cafLocked = false;
        boolean file = false;
        for (int focusType : focusArray) {
            if (focusType == 2) {
                autoFind = true;
            } else if (focusType == 1) {
                caf = true;
            } else if (focusType == 3) {
                cafLocked = true;
            } else if (focusType == 4) {
                file = true;
            }
        }

        // 优先级：needAuto 时 autoFind > cafLocked，否则 file > caf
        if (needAuto) {
            if (autoFind) {
                return 2;
            }
            if (cafLocked) {
                return 3;
            }
        } else {
            if (file) {
                return 4;
            }
            if (caf) {
                return 1;
            }
        }
        return -200;
    }


    /**
     * Maps mode 0 to 1, 1 to 2, 2 to 3 and 3 to 0, and anything else to -200. Vendor mode 3 is
     * also the value fillFeatures treats as torch support.
     */
    public int _selectFlashMode(int mode) {
        if (mode == 0) {
            return 1;
        } else if (mode == 1) {
            return 2;
        } else if (mode == 2) {
            return 3;
        } else if (mode == 3) {
            return 0;
        }
        return -200;
    }


    public final VendorActionStateCallback mVendorActionStateCallback =
            new VendorActionStateCallback() {
                @Override
                public void onFocus(int focusState) {
                    switch (focusState) {
                        case 2:
                            TELogUtils.d(TAG, "onFocus moving");
                            break;
                        case 3:
                            TELogUtils.d(TAG, "onFocus locked");
                            break;
                        case 4:
                            TELogUtils.d(TAG, "onFocus success");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onActionError(String errorMsg) {
                    TELogUtils.e(TAG, "on Action error :" + errorMsg);
                }

                @Override
                public void onFaceDetection(int faceSize,
                                            Face[] faces,
                                            Map<Integer, Integer> actionParams) {
                }

                @Override
                public void onSceneDetection(Map<Integer, Float> sceneParams) {

                }
            };


    public final VendorBufferCallback mVendorPictureCallback = new VendorBufferCallback() {
        @Override
        public void onPreviewFrameAvailable(VendorCameraFrame frame) {
        }

        @Override
        public void onImageAvailable(int imageFormat, VendorCameraFrame frame) {
            if (frame == null) {
                return;
            }
            if (mTakePictureCallback != null) {
                mTakePictureCallback.onPictureTaken(frame.mData, frame.mWidth, frame.mHeight);
            }
        }

        @Override
        public void onRawImageAvailable(int imageFormat, VendorCameraFrame frame) {

        }

        @Override
        public void onVideoFrameAvailable(VendorCameraFrame frame) {
        }

        @Override
        public void onThumbnailAvailable(int imageFormat, VendorCameraFrame frame) {

        }

        @Override
        public void onBurst(int captureSeq) {
        }

        @Override
        public void onTakePictureError(String errorMsg) {

        }

        @Override
        public void onBurstError(String errorMsg) {
        }

        @Override
        public void onTakePictureState(int state, int errorCode) {
            switch (state) {
                case 2:
                    TELogUtils.d(TAG, "onTakePictureState begin");
                    break;
                case 3:
                    TELogUtils.d(TAG, "onTakePictureState end");
                    break;
                case 4:
                    TELogUtils.d(TAG, "onTakePictureState shutter");
                    break;
                case 5:
                    TELogUtils.d(TAG, "onTakePictureState completed");
                    break;
                case 1:
                    TELogUtils.d(TAG, "onTakePictureState started");
                    break;
                default:
                    break;
            }
        }
    };

    public final VendorCameraEvents mVendorCameraEvents =
            new VendorCameraEvents() {
                @Override
                public void onCameraOpened(int errorCode, String msg) {
                    TELogUtils.d(TAG, "VendorCameraEvents onCameraOpened");
                    if (mCameraEvents != null) {
                        // Events are forwarded with the type fixed at construction, not with
                        // mCameraSettings.mCameraType.
                        mCameraEvents.onCameraOpened(mVendorCameraType,
                                errorCode, TEVendorCamera.this, sVendorCamera);
                    }

                    // The sensor orientation is cached only on a successful open.
                    // getFrameOrientation refreshes it later.
                    if (errorCode == 0) {
                        Integer sensorOrientation =
                                sVendorCamera.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        if (sensorOrientation != null) {
                            mSensorOrientation = sensorOrientation;
                        }
                    }
                }

                @Override
                public void onCameraError(int errorCode, String msg) {
                    TELogUtils.d(TAG, "VendorCameraEvents onCameraError");
                    if (mCameraEvents != null) {
                        mCameraEvents.onCameraError(mVendorCameraType,
                                errorCode, msg, sVendorCamera);
                    }
                }

                @Override
                public void onCameraClosed() {
                    TELogUtils.d(TAG, "VendorCameraEvents onCameraClosed");
                    if (mCameraEvents != null) {
                        mCameraEvents.onCameraClosed(mVendorCameraType, TEVendorCamera.this,
                                sVendorCamera);
                    }
                }

                @Override
                public void onConfigureFailed() {
                    TELogUtils.d(TAG, "VendorCameraEvents onConfigureFailed");
                }

                @Override
                public void onCameraInfo(int infoType, int param, String msg) {
                    TELogUtils.d(TAG, "VendorCameraEvents onCameraInfo");
                    if (mCameraEvents != null) {
                        mCameraEvents.onCameraInfo(infoType, param, msg, sVendorCamera);
                    }
                }

                // The EV list is read as ascending: max is the last entry, min the first, and step
                // is the span divided by the gaps. For example, [-2, -1, 0, 1, 2] gives max 2, min
                // -2 and step 1.0. intValue truncates, so 1.5 becomes 1. A single entry makes the
                // step 0f / 0, which is NaN.
                @Override
                public void onPreviewSuccess() {
                    TELogUtils.d(TAG, "VendorCameraEvents onPreviewSuccess");
                    List<Float> evInfo = sVendorCamera.getExposureCompensation();
                    if (evInfo != null && !evInfo.isEmpty()) {
                        mCameraSettings.mCameraECInfo.max = evInfo.get(evInfo.size() - 1).intValue();
                        mCameraSettings.mCameraECInfo.min = evInfo.get(0).intValue();
                        mCameraSettings.mCameraECInfo.step = (evInfo.get(evInfo.size() - 1)
                                - evInfo.get(0)) / (evInfo.size() - 1);
                    } else {
                        TELogUtils.d(TAG, "onPreviewSuccess, evInfo = " + evInfo);
                    }
                    TELogUtils.d(TAG, "onPreviewSuccess, mCameraECInfo = " + mCameraSettings.mCameraECInfo);
                    if (mCameraEvents != null) {
                        mCameraEvents.onPreviewSuccess(mVendorCameraType,  0, 0,
                                "TEVendorCamera onPreviewSuccess", sVendorCamera);
                    }
                }

                @Override
                public void onPreviewError(int errorCode, String msg) {
                    TELogUtils.i(TAG, "VendorCameraEvents onPreviewError");
                    if (mCameraEvents != null) {
                        mCameraEvents.onPreviewError(mVendorCameraType,
                                errorCode, msg, sVendorCamera);
                    }
                }

                @Override
                public void onZoom(float zoomValue) {
                    TELogUtils.d(TAG, "VendorCameraEvents onZoom");
                }

                @Override
                public void onRecording(int state) {
                    switch (state) {
                        case 2:
                            TELogUtils.d(TAG, "onRecording state started");
                            break;
                        case 3:
                            TELogUtils.d(TAG, "onRecording state stopped");
                            break;
                        case 5:
                            TELogUtils.d(TAG, "onRecording state file saved");
                            break;
                        case -2:
                            TELogUtils.e(TAG, "onRecording state file io error");
                            break;
                        case -3:
                            TELogUtils.d(TAG, "onRecording state not ready");
                            break;
                        case 1:
                            TELogUtils.d(TAG, "onRecording state ready");
                            break;
                        case 4:
                            TELogUtils.d(TAG, "onRecording state record completed");
                            break;
                        case -1:
                            TELogUtils.d(TAG, "onRecording state unknown");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPreviewStopped(int errorCode, String msg) {
                    TELogUtils.d(TAG, "VendorCameraEvents onPreviewStopped");
                }
            };

    @Override
    public boolean isAutoExposureLockSupported() {
        return false;
    }

    @Override
    public void setAutoExposureLock(boolean lock) {

    }


    //region ISO接口

    @Override
    public int[] getISORange() {
        final List isoRange = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.ISO, mCameraSettings.mFacing, mCameraSettings.mMode);
        // Fewer than two entries returns {-1, -1}.
        if (isoRange == null || isoRange.size() < 2) {
            return new int[] {-1, -1};
        }

        // 按降序排序
        Collections.sort(isoRange, new Comparator<Long>() {
            @Override
            public int compare(Long o1, Long o2) {
                return (int) (o2 - o1);
            }
        });
        TELogUtils.i(TAG, "getISORange after sort isoRange = " + isoRange);

        final int[] isos = new int[isoRange.size()];
        for (int i = 0; i < isoRange.size(); i++) {
            isos[i] = ((Long) isoRange.get(i)).intValue();
        }

        return isos;
    }

    @Override
    public int getISO() {
        return sVendorCamera.getCurrentISOValue();
    }
    //endregion

    //region 大光圈接口

    @Override
    public void setAperture(float aperture) {
        Bundle bundle = new Bundle();
        bundle.putFloat("aperture", aperture);
        setFeatureParameters(bundle);
    }

    @Override
    public float[] getApertureRange() {
        List<Object> apertures = sVendorCamera.getFeatureParameterRange(
                VendorCameraKey.APERTURE, mCameraSettings.mFacing, mCameraSettings.mMode);
        final float[] res = new float[apertures.size()];
        for (int i = 0; i < res.length; i++) {
            // Each entry must unbox as a Float. The order is the one the vendor returns, and an
            // empty range gives an empty array.
            res[i] = (float) apertures.get(i);
        }
        return res;
    }
    //endregion 大光圈接口

    @Override
    public void destroy() {
        // The base class is torn down first, then the shared vendor camera that every instance
        // uses. Clearing it makes the next create build a new one.
        super.destroy();
        TELogUtils.d(TAG, "destroy");
        sVendorCamera.destroy();
        sVendorCamera = null;
    }

    @Override
    public void collectCameraCapabilities() {
        final List<Size> sizes = sVendorCamera.getSupportedPreviewSizes(SurfaceTexture.class);
        List<TEFrameSizei> previewSizes = TECameraUtils.convertSizes(sizes);

        mCapabilityCollector.addCapability(new TECameraCapabilityCollector.CapabilityDescription(
                TECameraCapabilityCollector.Capability.PREVIEW_SIZE,
                TECameraCapabilityCollector.DataType.STRING,
                mCameraSettings.mStrCameraID + "=" + previewSizes.toString()));
        mCapabilityCollector.upload();
    }
}
