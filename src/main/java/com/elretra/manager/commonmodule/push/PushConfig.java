/*
 * Forwards the app id and key unchanged to MiuiConfig.configure.
 */
package com.elretra.manager.commonmodule.push;

/**
 * 推送通道的应用配置
 */
public class PushConfig {

    public static void init(String appId, String appKey) {
        MiuiConfig.configure(appId, appKey);
    }
}
