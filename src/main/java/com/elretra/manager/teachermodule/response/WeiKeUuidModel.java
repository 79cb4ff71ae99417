/*
 * Carries a single uuid string, exposed only through a getter.
 */
package com.elretra.manager.teachermodule.response;

public class WeiKeUuidModel {
    private String uuid;

    public String getUuid() { return uuid; }
}
