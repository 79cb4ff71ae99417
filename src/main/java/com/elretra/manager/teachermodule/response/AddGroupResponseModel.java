/*
 * Carries a single integer id, readable only through its getter; nothing here assigns it.
 */
package com.elretra.manager.teachermodule.response;

public class AddGroupResponseModel {
    private int id;

    public int getId() { return id; }
}
