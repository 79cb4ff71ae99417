/*
 * Thin wrappers over LogUtils for debug, object, JSON and error output, each passing its message
 * on only while the static debugEnabled flag is true.
 */
package com.elretra.manager.commonmodule.utils;

import com.apkfuns.logutils.LogUtils;

public class Logger {
    private static boolean debugEnabled = false;

    static {
        // LogUtils' own switch is set once, from the same flag, when the class loads.
        LogUtils.configAllowLog = debugEnabled;
    }

    public static void logMessage(String message) {
        if (debugEnabled) {
            LogUtils.d(message);
        }
    }

    public static void logObject(String message) {
        if (debugEnabled) {
            LogUtils.d((Object) message);
        }
    }

    public static void logJson(String message) {
        if (debugEnabled) {
            LogUtils.json(message);
        }
    }

    public static void logError(String message) {
        if (debugEnabled) {
            LogUtils.e(message);
        }
    }
}
