package com.elretra.manager.parentmodule.response;

/** The parent's own phone number for a leave request. */
public class QingjiaMyphoneModel {
    /**
     * Kept as a string, so leading zeros and symbols survive. It is null when missing.
     */
    private String mobile;

    public String getMobile() { return mobile; }
}
