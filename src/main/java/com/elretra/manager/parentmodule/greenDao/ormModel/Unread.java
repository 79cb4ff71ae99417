package com.elretra.manager.parentmodule.greenDao.ormModel;

/** An unread mark for a message from one sender, as kept in the local chat store (DBHelper). */
public class Unread {
    /**
     * sendid holds the teacher's id even when the last message was mine. num counts only the
     * teacher's messages.
     */
    private String sendid;
    private String msgid;
    private int num;

    public Unread() {
    }

    public Unread(String sendid, String msgid, int num) {
        this.sendid = sendid;
        this.msgid = msgid;
        this.num = num;
    }

    public String getSendid() { return sendid; }
    public void setSendid(String sendid) { this.sendid = sendid; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
}
