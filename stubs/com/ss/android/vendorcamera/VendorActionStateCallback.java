// Stand-in for the vendor camera service's focus, face and scene callbacks.
package com.ss.android.vendorcamera;

import android.hardware.camera2.params.Face;

import java.util.Map;

public interface VendorActionStateCallback {
    void onFocus(int focusState);

    void onActionError(String errorMsg);

    void onFaceDetection(int faceSize, Face[] faces, Map<Integer, Integer> actionParams);

    void onSceneDetection(Map<Integer, Float> sceneParams);
}
