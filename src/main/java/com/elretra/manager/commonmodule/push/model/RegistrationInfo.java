/*
 * Plain holder pairing the active push channel with its token; PushManager reads both fields from
 * the object PushClient.getRegistrationInfo returns.
 */
package com.elretra.manager.commonmodule.push.model;

import com.elretra.manager.commonmodule.push.utils.Target;

/**
 * 当前推送通道及其注册id(token)
 */
public class RegistrationInfo {
    /**
     * Which push channel produced the token.
     */
    private Target target;
    /**
     * Registration id reported by that channel.
     */
    private String token;

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
