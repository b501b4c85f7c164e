package com.ss.android.ttvecamera;

import android.util.Log;

public class TELogUtils {
    /**
     * Level handed to the vendor camera's log output: 8 is its debug level, so debug, info, warn
     * and error lines come through and verbose (16) lines do not.
     */
    public static final byte DEBUG_LEVEL = 8;

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
