// Stand-in for the vendor camera service's feature keys, as asked of getFeatureParameterRange.
package com.ss.android.vendorcamera;

public class VendorCameraKey {
    public static final String ISO = "iso";
    public static final String APERTURE = "aperture";
    public static final String FLASH_MODE = "flash_mode";
    public static final String FACE_DETECT = "face_detect";
}
