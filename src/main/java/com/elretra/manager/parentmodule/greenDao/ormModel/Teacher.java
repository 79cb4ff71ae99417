/*
 * Plain holder for one teacher's row in the chat store, keyed by userid; storing a teacher whose
 * userid is already there replaces the earlier row.
 */
package com.elretra.manager.parentmodule.greenDao.ormModel;

/** A teacher the child can chat with, as kept in the local chat store (DBHelper). */
public class Teacher {
    private String userid;
    private String name;
    private int sex;
    private String avatar;

    /**
     * Leaves every field null or 0; the store builds teachers with the four-argument constructor
     * instead.
     */
    public Teacher() {
    }

    public Teacher(String userid, String name, int sex, String avatar) {
        this.userid = userid;
        this.name = name;
        this.sex = sex;
        this.avatar = avatar;
    }

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
