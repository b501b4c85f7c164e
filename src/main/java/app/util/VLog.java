/*
 * Level-filtered wrapper over android.util.Log that prefixes every tag with "vboost:". A message
 * prints only when its level is at or above the volatile logLevel, which setLogLevel may change
 * from any thread. callerLocation describes the first stack frame that is not native and belongs
 * to neither Thread nor VLog.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

public class VLog {
    public static final boolean ENABLE_TRACE = false;
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 4;
    public static final int LEVEL_WARN = 5;
    public static final int LEVEL_ERROR = 6;
    /**
     * Higher numbers are more severe. A message prints only if its level is at least this value,
     * so the default of LEVEL_ERROR lets only errors through.
     */
    public static volatile int logLevel = LEVEL_ERROR;
    public static final boolean LOG_ENABLED = false;
    public static final String TAG = "vboost";

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static boolean isLevelEnabled(int level) {
        // Example: with logLevel set to LEVEL_INFO (4), debug at 3 is suppressed while warn at 5
        // prints.
        return level >= logLevel;
    }

    @SuppressLint({"LogTagMismatch"})
    public static void verbose(String tag, String msg) {
        if (isLevelEnabled(LEVEL_VERBOSE)) {
            // The tag passed in is prefixed, so "ApplogUtils" is logged as "vboost:ApplogUtils".
            Log.v("vboost:" + tag, msg);
        }
    }

    @SuppressLint({"LogTagMismatch"})
    public static void debug(String tag, String msg) {
        if (isLevelEnabled(LEVEL_DEBUG)) {
            Log.d("vboost:" + tag, msg);
        }
    }

    @SuppressLint({"LogTagMismatch"})
    public static void info(String tag, String msg) {
        if (isLevelEnabled(LEVEL_INFO)) {
            Log.i("vboost:" + tag, msg);
        }
    }

    @SuppressLint({"LogTagMismatch"})
    public static void warn(String tag, String msg) {
        if (isLevelEnabled(LEVEL_WARN)) {
            Log.w("vboost:" + tag, msg);
        }
    }

    @SuppressLint({"LogTagMismatch"})
    public static void error(String tag, String msg) {
        if (isLevelEnabled(LEVEL_ERROR)) {
            Log.e("vboost:" + tag, msg);
        }
    }

    public static String callerLocation() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack != null) {
            for (StackTraceElement e : stack) {
                // Skipping Thread frames drops getStackTrace itself, and skipping VLog frames
                // drops callerLocation and any VLog method that called it, so the first remaining
                // frame is the code outside VLog.
                if (!e.isNativeMethod() && !e.getClassName().equals(Thread.class.getName()) && !e.getClassName().equals(VLog.class.getName())) {
                    return "[ Thread:" + Thread.currentThread().getName() + ", at " + e.getClassName() + "." + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ") ]";
                }
            }
        }
        // Reached only if every frame was filtered out.
        return null;
    }

    public static String passThrough(String inputStr) {
        return inputStr;
    }
}
