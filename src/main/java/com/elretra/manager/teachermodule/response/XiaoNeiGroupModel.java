/*
 * Holds one group's name, int id, a separate string of ids, an int type and a user count. Every
 * setter returns the same object, so a group can be built in one chain such as new
 * XiaoNeiGroupModel().setId(4).setGroupName(name).setUserCount(12).
 */
package com.elretra.manager.teachermodule.response;

public class XiaoNeiGroupModel {


    private String groupName;
    private int id;
    /**
     * Kept as a String apart from the int id; nothing here parses it or checks it against id.
     */
    private String ids;
    private int type;

    private int userCount;

    public String getIds() {
        return ids;
    }

    public XiaoNeiGroupModel setIds(String ids) {
        this.ids = ids;
        return this;
    }

    public int getType() {
        return type;
    }

    public XiaoNeiGroupModel setType(int type) {
        this.type = type;
        return this;
    }

    public String getGroupName() {
        return groupName;
    }

    public XiaoNeiGroupModel setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public int getId() {
        return id;
    }

    public XiaoNeiGroupModel setId(int id) {
        this.id = id;
        return this;
    }

    public int getUserCount() {
        return userCount;
    }

    public XiaoNeiGroupModel setUserCount(int userCount) {
        this.userCount = userCount;
        return this;
    }
}
