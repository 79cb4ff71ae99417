/*
 * Detects which vendor Android ROM the device runs by reading system properties through the
 * getprop shell command, and maps it to a push Target. Results are cached in static fields. The
 * first isRom call fills romName and romVersion, and later calls only compare against the cached
 * name. getRomType caches its Target after the first lookup. It tests EMUI before MIUI and falls
 * back to JPUSH for any other ROM.
 */
package com.elretra.manager.commonmodule.push.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtil {

    /**
     * Null until the first isRom call; from then on every isRom call answers from this cached
     * name.
     */
    private static String romName = null;
    private static String romVersion = null;
    private static Target romType = null;

    public static boolean isEmui() {
        return isRom("EMUI");
    }

    public static boolean isMiui() {
        return isRom("MIUI");
    }

    public static boolean isRom(String rom) {
        if (romName != null)
            return romName.equals(rom);
        // Properties are tried in order and the first non-empty one wins. romVersion is assigned
        // by each test, so it ends up holding the matching property's value.
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            // No known property was found, so Build.DISPLAY is checked for FLYME. Otherwise the
            // name is the upper-cased manufacturer: a manufacturer "samsung" gives "SAMSUNG",
            // which isEmui and isMiui both reject.
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }


    /**
     * 通过 getprop 命令读取系统属性，读取失败时返回 null。
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader in = null;
        try {
            // Starts a separate process and returns only the first line of its output. readLine
            // gives null if the process writes nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            in = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = in.readLine();
            in.close();
        } catch (IOException ex) {
            Log.e("RomUtil", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    public static Target getRomType() {
        if (romType != null) {
            return romType;
        } else {
            // EMUI is tested before MIUI. Because isRom caches a single name, at most one of the
            // two can be true.
            if (isEmui()) {
                romType = Target.EMUI;
                return romType;
            }
            if (isMiui()) {
                romType = Target.MIUI;
                return romType;
            }
            romType = Target.JPUSH;
            return romType;
        }
    }


}
