/*
 * Reads the build's channel name, through AppUpdater, and the installed version name from
 * PackageManager.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用渠道与版本
 */
public class AppUtils {

    public static String getChannelName(Context context) {
        return AppUpdater.getChannelName(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
