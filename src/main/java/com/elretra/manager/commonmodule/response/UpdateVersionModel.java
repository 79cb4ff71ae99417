/*
 * Gson data holder for the version-update response: version number and name, download address,
 * description, the mandatory and login_mode flags as ints, and a close notice. Gson fills the
 * fields and only getters are exposed, so absent ints read as 0 and absent strings as null.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateVersionModel implements Serializable {
    @Expose
    private int number;
    @Expose
    private String version;
    @Expose
    private String url;
    @Expose
    private String description;
    @Expose
    private int mandatory;
    @Expose
    private int login_mode;
    @Expose
    private String close_notice;

    public int getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public int getMandatory() {
        return mandatory;
    }

    public int getLogin_mode() {
        return login_mode;
    }

    public String getClose_notice() {
        return close_notice;
    }
}
