/*
 * Carries one Gson-exposed value, error_count, as a string, so a caller needing a number must
 * parse it and handle null.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 作用：处理邀请
 */

public class HandleInviteNoticeModel implements Serializable {
    @Expose
    private String error_count;

    public String getError_count() {
        return error_count;
    }

    public void setError_count(String error_count) {
        this.error_count = error_count;
    }
}
