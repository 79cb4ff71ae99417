/*
 * Process-wide singleton over the push client: each getter asks PushClient.getRegistrationInfo
 * afresh, so the channel and token always reflect the current registration rather than a cached
 * copy.
 */
package com.elretra.manager.commonmodule.push;

import android.content.Context;

import com.elretra.manager.commonmodule.push.model.RegistrationInfo;
import com.elretra.manager.commonmodule.push.utils.Target;

/**
 * 查询当前推送通道与注册id, 登录后上报给服务器
 */
public class PushManager {
    private static PushManager instance;
    private final Context context;

    private PushManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later context arguments are ignored.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public String getPushId() {
        return PushClient.getRegistrationInfo(context).getToken();
    }

    public Target getType() {
        RegistrationInfo info = PushClient.getRegistrationInfo(context);
        return info.getTarget();
    }
}
