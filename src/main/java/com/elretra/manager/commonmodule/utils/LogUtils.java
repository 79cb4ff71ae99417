/*
 * Writes debug and info messages to Logcat under one shared tag.
 */
package com.elretra.manager.commonmodule.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtils {
    private static final String TAG = "K12";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
