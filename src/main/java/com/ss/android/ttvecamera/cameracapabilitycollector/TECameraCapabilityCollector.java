package com.ss.android.ttvecamera.cameracapabilitycollector;

import com.ss.android.ttvecamera.TELogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers what a camera can do and reports it, in one log line per upload.
 */
public class TECameraCapabilityCollector {
    public static final String TAG = "TECameraCapabilityCollector";

    public enum Capability {
        PREVIEW_SIZE
    }

    public enum DataType {
        STRING
    }

    public static class CapabilityDescription {
        public final Capability capability;
        public final DataType dataType;
        public final String value;

        public CapabilityDescription(Capability capability, DataType dataType, String value) {
            this.capability = capability;
            this.dataType = dataType;
            this.value = value;
        }

        @Override
        public String toString() {
            return capability + "(" + dataType + "): " + value;
        }
    }

    private final List<CapabilityDescription> mCapabilities = new ArrayList<>();

    public void addCapability(CapabilityDescription description) {
        mCapabilities.add(description);
    }

    /**
     * Reports everything added since the last upload and starts afresh.
     */
    public void upload() {
        TELogUtils.i(TAG, "upload " + mCapabilities);
        mCapabilities.clear();
    }
}
