/*
 * Builds and runs a camera2 preview session for a mode. startPreview has the provider manager pick
 * the preview size, builds a request for the given template aimed at the provider's surfaces, sets
 * its AE fps range, and opens a session on those surfaces plus an optional extra one. The session
 * callback stores the session, starts the repeating request, reports success or error through the
 * holder's camera events, then opens a condition that startPreview waits on for up to 3000 ms. In
 * sync mode, callbacks run on a lazily started camera thread that closePreviewSession later quits.
 */
package com.ss.android.ttvecamera.camera2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.ss.android.ttvecamera.TECamera2;
import com.ss.android.ttvecamera.TECameraSettings;
import com.ss.android.ttvecamera.TECameraUtils;
import com.ss.android.ttvecamera.TEFrameSizei;
import com.ss.android.ttvecamera.TELogUtils;
import com.ss.android.ttvecamera.provider.TECameraProviderManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the camera2 preview modes share: a session on the holder's camera device that runs a
 * repeating preview request on the provider's surfaces.
 */
public abstract class TECameraModeBase {
    public static final String TAG = "TECameraModeBase";
    /**
     * How long startPreview waits for the session to be configured, in milliseconds.
     */
    public static final long CAMERA_TASK_TIMEOUT_MS = 3000;

    public final TECamera2 mCameraHolder;
    public final TECameraSettings mCameraSettings;
    /**
     * The settings' fps range, in camera units.
     */
    public final TECameraSettings.FrameRateRange mFpsRange;
    public final Handler mHandler;
    public CameraDevice mCameraDevice;
    public CaptureRequest.Builder mCaptureRequestBuilder;
    public volatile CameraCaptureSession mCameraSession;
    public long mCreateSessionStartTimestamp;
    public boolean mIsFirstPreviewFrameArrived;
    /**
     * createSession closes this before asking for a session, and either callback opens it, so a
     * wait ends once configuration succeeds or fails.
     */
    private final ConditionVariable mSessionDone = new ConditionVariable();
    /**
     * The handler of the current session's callbacks. It also carries the repeating request's
     * callbacks and tells waitCameraTaskDoneOrTimeout whether the caller is on that thread.
     */
    private Handler mSessionHandler;
    /**
     * Started by getCameraHandler on first use and quit and cleared by closePreviewSession.
     */
    private HandlerThread mCameraThread;

    public final CameraCaptureSession.StateCallback mSessionStateCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    TELogUtils.i(TAG, "onConfigured, after "
                            + (System.currentTimeMillis() - mCreateSessionStartTimestamp) + " ms");
                    mCameraSession = session;
                    try {
                        // Built from the builder as it stands when configuration completes, so
                        // anything set on it before then, such as stabilization, goes into the
                        // repeating request.
                        session.setRepeatingRequest(mCaptureRequestBuilder.build(), null, mSessionHandler);
                        mCameraHolder.mCameraEvents.onPreviewSuccess(mCameraSettings.mCameraType, 0, 0,
                                "TECamera2 onPreviewSuccess", session);
                    } catch (CameraAccessException e) {
                        TELogUtils.e(TAG, "setRepeatingRequest failed", e);
                        // The same -425 code is reported for a failed repeating request and for a
                        // failed configuration.
                        mCameraHolder.mCameraEvents.onPreviewError(mCameraSettings.mCameraType,
                                -425, e.getMessage(), session);
                    }
                    // Opened whatever the outcome, so a waiting startPreview does not sit out the
                    // full timeout for a session that has already answered.
                    mSessionDone.open();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    TELogUtils.e(TAG, "onConfigureFailed");
                    mCameraHolder.mCameraEvents.onPreviewError(mCameraSettings.mCameraType,
                            -425, "session configure failed", session);
                    mSessionDone.open();
                }
            };

    public TECameraModeBase(TECamera2 cameraHolder, Context context, CameraManager cameraManager,
                            Handler handler) {
        mCameraHolder = cameraHolder;
        mCameraSettings = cameraHolder.mCameraSettings;
        mFpsRange = mCameraSettings.mFPSRange;
        // The device is read once, at construction; a mode made before the holder has a device
        // keeps null until the field is assigned, and startPreview returns -100.
        mCameraDevice = cameraHolder.mCameraDevice;
        mHandler = handler;
    }

    public abstract int startPreview() throws Exception;

    /**
     * Runs template's repeating request on the provider's surfaces, in a session that also holds
     * extraSurface when there is one. Returns -100 without a camera device or provider manager.
     */
    public int startPreview(int template, Surface extraSurface) throws CameraAccessException {
        TECameraProviderManager pm = mCameraHolder.getProviderManager();
        if (mCameraDevice == null || pm == null) {
            TELogUtils.d(TAG, "CameraDevice or ProviderManager is null!");
            return -100;
        }
        // prepareProvider's -100, when no surface was given, is returned before any request is
        // built.
        int ret = prepareProvider();
        if (ret != 0) {
            return ret;
        }
        // Each call makes a new builder that replaces the previous one, so settings put on the old
        // builder do not carry over.
        mCaptureRequestBuilder = mCameraDevice.createCaptureRequest(template);
        // Copied into an ArrayList because Arrays.asList is fixed-size and the extra surface is
        // appended below.
        List<Surface> surfaces = new ArrayList<>(Arrays.asList(pm.getPreviewSurfaces()));
        for (Surface surface : surfaces) {
            mCaptureRequestBuilder.addTarget(surface);
        }
        // The extra surface joins the session but is not a target of the preview request, so it
        // gets frames only from requests that add it.
        if (extraSurface != null) {
            surfaces.add(extraSurface);
        }
        int[] fps = mFpsRange.getRealFpsRange();
        mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                configFps(new Range<>(fps[0], fps[1])));
        // Start time for the elapsed milliseconds that onConfigured logs.
        mCreateSessionStartTimestamp = System.currentTimeMillis();
        mIsFirstPreviewFrameArrived = false;
        // Cleared before the session is requested, so a non-null value after createSession means
        // onConfigured has already run on the handler's thread, and the wait is skipped.
        mCameraSession = null;
        // In sync mode the callbacks go to this mode's own camera thread, so this thread can block
        // in the wait below; otherwise they go to mHandler.
        createSession(surfaces, mSessionStateCallback,
                mCameraSettings.mUseSyncModeOnCamera2 ? getCameraHandler() : mHandler);
        if (mCameraSession == null) {
            // 0 is returned even when the wait times out or configuration fails; those outcomes
            // reach the caller only through the camera events.
            waitCameraTaskDoneOrTimeout();
        }
        return 0;
    }

    /**
     * Picks the preview size from the camera's SurfaceTexture sizes. Returns -100 while the caller
     * has given no surface.
     */
    public int prepareProvider() {
        TECameraProviderManager pm = mCameraHolder.getProviderManager();
        // Precondition: the provider manager exists; startPreview checks that before calling here.
        if (pm.getProvider() == null) {
            TELogUtils.e(TAG, "prepareProvider, no surface given");
            return -100;
        }
        StreamConfigurationMap map = mCameraHolder.mCameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // With no stream configuration map the list is empty, and initProvider then keeps the
        // requested size unchanged.
        List<TEFrameSizei> sizes = map == null ? new ArrayList<>()
                : TECameraUtils.convertSizes(Arrays.asList(map.getOutputSizes(SurfaceTexture.class)));
        // A null requested size makes initProvider aim at the settings' current preview size; the
        // size it picks is then written back into the settings.
        pm.initProvider(sizes, null);
        mCameraSettings.mPreviewSize = pm.getPreviewSize();
        return 0;
    }

    /**
     * The camera's AE fps range nearest fpsRange, or fpsRange when the camera lists none.
     */
    public Range<Integer> configFps(Range<Integer> fpsRange) {
        List<int[]> supported = new ArrayList<>();
        Range<Integer>[] ranges = mCameraHolder.mCameraCharacteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (ranges != null) {
            for (Range<Integer> range : ranges) {
                supported.add(new int[] {range.getLower(), range.getUpper()});
            }
        }
        // The requested bounds are copied into the int pair that getFpsRange expects, and its
        // two-element result becomes the returned Range.
        int[] fps = TECameraUtils.getFpsRange(mCameraSettings.mCameraFrameRateStrategy,
                mCameraSettings.mFacing, new int[] {fpsRange.getLower(), fpsRange.getUpper()}, supported);
        return new Range<>(fps[0], fps[1]);
    }

    /**
     * A handler on this mode's camera thread, started on first use, on which session callbacks
     * arrive while startPreview waits for them.
     */
    public Handler getCameraHandler() {
        // The thread is created once and reused across calls until closePreviewSession quits it,
        // but each call wraps its looper in a new Handler.
        if (mCameraThread == null) {
            mCameraThread = new HandlerThread("TECameraThread");
            mCameraThread.start();
        }
        return new Handler(mCameraThread.getLooper());
    }

    /**
     * Opens a session of getSessionType(surfaces) on the surfaces; callback runs on handler.
     */
    public void createSession(List<Surface> surfaces, CameraCaptureSession.StateCallback callback,
                              Handler handler) throws CameraAccessException {
        int sessionType = getSessionType(surfaces);
        TELogUtils.i(TAG, "createSession, type = " + sessionType + ", surfaces = " + surfaces.size());
        List<OutputConfiguration> outputs = new ArrayList<>();
        for (Surface surface : surfaces) {
            outputs.add(new OutputConfiguration(surface));
        }
        // Stored before the request so that waitCameraTaskDoneOrTimeout checks this session's
        // handler.
        mSessionHandler = handler;
        // Closed first so a condition left open by an earlier session cannot let the next wait
        // return at once.
        mSessionDone.close();
        // handler::post serves as the Executor, so both callbacks run on the handler's looper
        // thread.
        mCameraDevice.createCaptureSession(
                new SessionConfiguration(sessionType, outputs, handler::post, callback));
    }

    /**
     * Waits for the session callback, unless it is due on this very thread, which waiting would
     * block.
     */
    public void waitCameraTaskDoneOrTimeout() {
        // If the callbacks are queued on this thread's looper, blocking would hold them back until
        // the timeout. Returning lets them run once this call unwinds, so startPreview returns
        // before the session is configured.
        if (mSessionHandler.getLooper().isCurrentThread()) {
            return;
        }
        // On timeout only a warning is logged; the session may still be configured later and
        // report through the callbacks.
        if (!mSessionDone.block(CAMERA_TASK_TIMEOUT_MS)) {
            TELogUtils.w(TAG, "waitCameraTaskDoneOrTimeout, timed out");
        }
    }

    /**
     * Closes the preview session and this mode's camera thread, if any.
     */
    public void closePreviewSession() {
        // Both fields are nulled, so a second call does nothing and the next getCameraHandler
        // starts a fresh thread.
        if (mCameraSession != null) {
            mCameraSession.close();
            mCameraSession = null;
        }
        if (mCameraThread != null) {
            mCameraThread.quitSafely();
            mCameraThread = null;
        }
    }

    public int getSessionType(List<Surface> surfaces) {
        // The surfaces are not examined here; every list gets a regular session.
        return SessionConfiguration.SESSION_REGULAR;
    }
}
