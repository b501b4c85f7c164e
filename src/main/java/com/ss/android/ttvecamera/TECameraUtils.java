package com.ss.android.ttvecamera;

import android.content.Context;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class TECameraUtils {
    public static final String TAG = "TECameraUtils";

    public static List<TEFrameSizei> convertSizes(List<Size> sizes) {
        List<TEFrameSizei> frameSizes = new ArrayList<>();
        for (Size size : sizes) {
            frameSizes.add(new TEFrameSizei(size.getWidth(), size.getHeight()));
        }
        return frameSizes;
    }

    /**
     * The size nearest the target, by the sum of width and height differences; null for no sizes.
     */
    public static TEFrameSizei getClosestSupportedSize(List<TEFrameSizei> sizes,
                                                       TEFrameSizei target) {
        TEFrameSizei closest = null;
        int closestDistance = Integer.MAX_VALUE;
        for (TEFrameSizei size : sizes) {
            int distance = Math.abs(size.width - target.width)
                    + Math.abs(size.height - target.height);
            if (distance < closestDistance) {
                closest = size;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The size nearest the target among those of ratioSize's aspect ratio, or among all sizes when
     * none has that ratio.
     */
    public static TEFrameSizei getClosestSupportedSize(List<TEFrameSizei> sizes,
                                                       TEFrameSizei ratioSize,
                                                       TEFrameSizei target) {
        List<TEFrameSizei> sameRatio = new ArrayList<>();
        for (TEFrameSizei size : sizes) {
            if (size.width * ratioSize.height == size.height * ratioSize.width) {
                sameRatio.add(size);
            }
        }
        return getClosestSupportedSize(sameRatio.isEmpty() ? sizes : sameRatio, target);
    }

    public static TEFrameSizei calcPreviewSize(List<TEFrameSizei> sizes, TEFrameSizei target) {
        return getClosestSupportedSize(sizes, target, target);
    }

    /**
     * The largest size whose width / height is within 0.01 of radio, or null when none is.
     */
    public static TEFrameSizei calcPreviewSizeByRadio(List<TEFrameSizei> sizes, float radio) {
        TEFrameSizei largest = null;
        for (TEFrameSizei size : sizes) {
            if (Math.abs((float) size.width / size.height - radio) < 0.01f
                    && (largest == null || size.width * size.height > largest.width * largest.height)) {
                largest = size;
            }
        }
        return largest;
    }

    /**
     * The supported range nearest the wanted one {min, max}, or the wanted one when the camera
     * lists none.
     */
    public static int[] getFpsRange(int strategy, int facing, int[] fpsRange,
                                    List<int[]> supportedRanges) {
        TELogUtils.d(TAG, "getFpsRange, strategy = " + strategy + ", facing = " + facing);
        int[] closest = fpsRange;
        int closestDistance = Integer.MAX_VALUE;
        for (int[] range : supportedRanges) {
            int distance = Math.abs(range[0] - fpsRange[0]) + Math.abs(range[1] - fpsRange[1]);
            if (distance < closestDistance) {
                closest = range;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDeviceOrientation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
