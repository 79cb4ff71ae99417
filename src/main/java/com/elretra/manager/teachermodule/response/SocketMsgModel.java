/*
 * Holds one socket message record as plain fields: message identity, sender and receiver ids,
 * types, content, creation text and delivery flags, plus per-item values from is_frome_me onward
 * such as unreadCount, isPlay, voice_length, is_read and progress. None of its fields carries
 * @Expose, unlike the sibling models, so a Gson built to skip unannotated fields would read and
 * write nothing here. It is Serializable for Java serialization and Comparable, so
 * Collections.sort orders a list of messages by msg_created. toString prints all 23 fields.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape and any field
 * change makes earlier serialized copies fail to read back.
 */
public class SocketMsgModel implements Serializable, Comparable<SocketMsgModel> {
    private String avatar;
    private String name;
    private String sex;
    private String content;
    private int is_group;
    private String msg_id;
    private int parent_type;
    private String send_id;
    private int send_type;
    private int msg_type;
    private String msg_created;
    private String receive_id;
    private int msg_send_success; // 发送失败标识
    private int is_resend;  // 是否重发

    private boolean is_frome_me;
    /**
     * unreadCount is kept as a String rather than a number, so any arithmetic on it needs parsing
     * first.
     */
    private String unreadCount;
    private boolean isPlay; // 是否播放中
    private int personType; //人员类型
    private String student_id;
    private int other_id;  //对方id
    private int voice_length;  //语音时长

    private boolean is_read; //是否已读
    private int progress; // 上传进度

    /**
     * is_read and is_frome_me are read through methods named is_read() and is_frome_me(), not
     * isXxx(), so callers must use those exact names.
     */
    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read) {
        this.is_read = is_read;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public int getOther_id() {
        return other_id;
    }

    public void setOther_id(int other_id) {
        this.other_id = other_id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public int getPersonType() {
        return personType;
    }

    public void setPersonType(int personType) {
        this.personType = personType;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setIsPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean is_frome_me() {
        return is_frome_me;
    }

    public void setIs_frome_me(boolean is_frome_me) {
        this.is_frome_me = is_frome_me;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public int getIs_resend() {
        return is_resend;
    }

    public void setIs_resend(int is_resend) {
        this.is_resend = is_resend;
    }

    public String getMsg_created() {
        return msg_created;
    }

    public void setMsg_created(String msg_created) {
        this.msg_created = msg_created;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public int getMsg_send_success() {
        return msg_send_success;
    }

    public void setMsg_send_success(int msg_send_success) {
        this.msg_send_success = msg_send_success;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getParent_type() {
        return parent_type;
    }

    public void setParent_type(int parent_type) {
        this.parent_type = parent_type;
    }

    public String getReceive_id() {
        return receive_id;
    }

    public void setReceive_id(String receive_id) {
        this.receive_id = receive_id;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public int getSend_type() {
        return send_type;
    }

    public void setSend_type(int send_type) {
        this.send_type = send_type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Builds a one-line dump of all 23 fields; String fields are wrapped in single quotes and
     * print as 'null' when unset, while numbers and booleans print bare.
     */
    @Override
    public String toString() {
        return "SocketMsgModel{" +
                "avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", content='" + content + '\'' +
                ", is_group=" + is_group +
                ", msg_id='" + msg_id + '\'' +
                ", parent_type=" + parent_type +
                ", send_id='" + send_id + '\'' +
                ", send_type=" + send_type +
                ", msg_type=" + msg_type +
                ", msg_created='" + msg_created + '\'' +
                ", receive_id='" + receive_id + '\'' +
                ", msg_send_success=" + msg_send_success +
                ", is_resend=" + is_resend +
                ", is_frome_me=" + is_frome_me +
                ", unreadCount='" + unreadCount + '\'' +
                ", isPlay=" + isPlay +
                ", personType=" + personType +
                ", student_id='" + student_id + '\'' +
                ", other_id=" + other_id +
                ", voice_length=" + voice_length +
                ", is_read=" + is_read +
                ", progress=" + progress +
                '}';
    }

    @Override
    public int compareTo(SocketMsgModel another) {

        return this.getMsg_created().compareTo(another.getMsg_created());
    }

}
