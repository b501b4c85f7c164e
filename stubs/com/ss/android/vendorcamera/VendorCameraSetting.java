// Stand-in for the vendor camera service's open settings: mode, facing and extra parameters.
package com.ss.android.vendorcamera;

import android.os.Bundle;

public class VendorCameraSetting {
    public int mMode;
    public int mFacing;
    public Bundle mExtParameters = new Bundle();

    public VendorCameraSetting(int mode, int facing) {
        mMode = mode;
        mFacing = facing;
    }
}
