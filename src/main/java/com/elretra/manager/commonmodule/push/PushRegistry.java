/*
 * Static entry point that passes the context, debug flag and listener straight to
 * PushClient.register.
 */
package com.elretra.manager.commonmodule.push;

import android.content.Context;

/**
 * 注册当前ROM对应的推送通道
 */
public class PushRegistry {

    public static void register(Context context, boolean isDebug, PushListener listener) {
        PushClient.register(context, isDebug, listener);
    }
}
