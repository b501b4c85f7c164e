/*
 * A simple stopwatch: start stores System.nanoTime in shared static state, and logElapsed logs the
 * nanoseconds since the last start at debug level.
 */
package app.util;

public class ElapsedTimer {
    public static final String TAG = "e";
    public static long startNanos;

    public static void start() {
        startNanos = System.nanoTime();
        VLog.debug(TAG, String.valueOf(startNanos));
    }

    public static void logElapsed() {
        VLog.debug(TAG, String.valueOf(System.nanoTime() - startNanos));
    }
}
