// Stand-in for the vendor camera service's log output hook.
package com.ss.android.vendorcamera;

public class VendorCameraLog {
    /**
     * Receives the service's log lines. Levels: 16 verbose, 8 debug, 4 info, 2 warn, 1 error.
     */
    public interface ILog {
        void logOutput(byte level, String tag, String log);
    }
}
