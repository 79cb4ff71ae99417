// Stand-in for the LogUtils library (com.apkfuns.logutils): the calls the app makes, written to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogUtils {
    private static final String TAG = "LogUtils";

    /** Nothing is logged while this is false. */
    public static boolean configAllowLog = true;

    private LogUtils() {
    }

    public static void d(Object object) {
        if (configAllowLog) {
            Log.d(TAG, String.valueOf(object));
        }
    }

    public static void d(String message) {
        if (configAllowLog) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (configAllowLog) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    /** Logs a JSON object or array indented; any other text is logged as it is. */
    public static void json(String json) {
        if (!configAllowLog) {
            return;
        }
        String text = String.valueOf(json);
        try {
            String trimmed = text.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(4);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(4);
            }
        } catch (JSONException e) {
            // not JSON: logged unchanged
        }
        Log.d(TAG, text);
    }
}
