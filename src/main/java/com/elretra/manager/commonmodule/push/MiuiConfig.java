/*
 * Holds the MIUI push app id and key in static fields shared by all callers. configure must run
 * before the getters, which throw NullPointerException while a value is null or empty.
 * PushClient.register reads both values when it registers MIUI push in the main process.
 */
package com.elretra.manager.commonmodule.push;

import android.text.TextUtils;

/**
 * Description: MIUI 配置
 */
public class MiuiConfig {

    /**
     * App_id
     */
    private static String appId;
    /**
     * App_key
     */
    private static String appKey;

    public MiuiConfig() {
    }

    public static String getAppId() {
        if (TextUtils.isEmpty(appId)) {
            throw new NullPointerException("please config miui_app_id before use it");
        }
        return appId;
    }

    public static String getAppKey() {
        if (TextUtils.isEmpty(appKey)) {
            throw new NullPointerException("please config miui_app_key before use it");
        }
        return appKey;
    }

    /**
     * set app_id and app_key
     *
     * @param appId App_id
     * @param appKey App_key
     */
    public static void configure(String appId, String appKey) {
        // A later call replaces both values; passing empty strings makes the getters throw again.
        setAppId(appId);
        setAppKey(appKey);
    }

    /**
     * set app_id
     */
    private static void setAppId(String mAppId) {
        appId = mAppId;
    }

    /**
     * set app_key
     */
    private static void setAppKey(String mAppKey) {
        appKey = mAppKey;
    }
}
