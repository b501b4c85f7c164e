package com.ss.android.ttvecamera;

import com.bytedance.bpea.basics.Cert;

/**
 * The privacy gate in front of opening and closing a camera. With no privacy service here, a call
 * passes when it carries a Cert and is refused when it carries none.
 */
public class TECamera2PolicyAdapter {
    public static final String TAG = "TECamera2PolicyAdapter";

    public static boolean checkPrivacy(Cert cert, boolean open) {
        if (cert == null) {
            TELogUtils.e(TAG, "checkPrivacy, no cert for " + (open ? "open" : "close"));
            return false;
        }
        return true;
    }
}
