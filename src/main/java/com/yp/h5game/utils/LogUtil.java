/*
 * Writes every message to Android's log under the single tag h5game; the Throwable form logs its
 * toString together with the stack trace.
 */
package com.yp.h5game.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "h5game";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }

    /**
     * 带上调用处的文件名和行号
     */
    public static void dwithLine(String msg) {
        // Index 0 of a fresh Throwable's trace is dwithLine itself, so index 1 is its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d(TAG, "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + msg);
    }
}
