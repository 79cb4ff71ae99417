/*
 * A plain mutable record of an id, an unread count kept as a String, and an int role. Callers must
 * parse unReadCount before doing arithmetic on it.
 */
package com.elretra.manager.teachermodule.response;

public class ImRecentModel {
    private String id;
    private String unReadCount;
    private int role;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUnReadCount() { return unReadCount; }
    public void setUnReadCount(String unReadCount) { this.unReadCount = unReadCount; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
}
