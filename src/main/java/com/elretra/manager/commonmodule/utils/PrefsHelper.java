/*
 * Static wrappers around one SharedPreferences file; each method opens the file on first use and
 * then reuses that handle. Writers call commit, so the value is on disk when they return.
 * putObject and getObject store any Serializable value as the Base64 text of its Java-serialized
 * bytes, which is how SessionManager persists its models.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

public class PrefsHelper {

    private static String TAG = "o";
    private static String PREFS_NAME = "k12cloud_sl_teacher_config";

    /**
     * Cached from whichever context first reaches a method; later calls ignore their context for
     * opening the file.
     */
    private static SharedPreferences prefs;

    public static void putBoolean(Context context, String key, boolean value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, unlike apply.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }

    public static void clearAll(Context context) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        // Removes every key in this file, including the objects stored by SessionManager.
        prefs.edit().clear().commit();
    }

    public static void remove(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();
    }

    public static void putInt(Context context, String key, int value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        prefs.edit().putFloat(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putObject(Context context, String key, Object obj) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // A non-serializable obj throws NotSerializableException, which is an IOException, so
            // it is only printed; nothing is written and any earlier value under key stays.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            String userBase64 = new String(Base64.encodeBase64(byteArrayOutputStream.toByteArray()));
            prefs.edit().putString(key, userBase64).commit();
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context context, String key) {
        if (prefs == null)
            prefs = context.getSharedPreferences(PREFS_NAME, context.MODE_PRIVATE);
        Object o = null;
        String sbase64 = prefs.getString(key, null);

        // Missing or empty text gives null without touching ObjectInputStream.
        if (TextUtils.isEmpty(sbase64)) {
            return null;
        }

        byte[] base64bytes = Base64.decodeBase64(sbase64.getBytes());
        ByteArrayInputStream bais = new ByteArrayInputStream(base64bytes);
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(bais);
            // Failures such as corrupt text or a class that no longer matches are printed and
            // leave o null, so callers cannot tell them apart from a missing key.
            o = objectInputStream.readObject();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
