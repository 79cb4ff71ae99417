/*
 * Plain serializable holder for one chat message's fields, written to and read back from the chat
 * store one row at a time.
 */
package com.elretra.manager.parentmodule.greenDao.ormModel;

import java.io.Serializable;

/**
 * One chat message as kept in the local chat store (DBHelper). type: 1 text, 2 image, 3 voice;
 * status: 0 sending/failed, 1 sent; isRead: 0 unread voice, 1 read; date in milliseconds.
 */
public class Message implements Serializable {
    /**
     * The store's own row key: it is set when rows are read but not written back, so a message
     * that has never been read from the store has null here.
     */
    private Long id;
    /**
     * Unique in the store: inserting the same msgid again replaces the old row, and updates find
     * their row by it.
     */
    private String msgid;
    /**
     * Together with fromMe, these decide the conversation: for my own messages the teacher is
     * recid, otherwise sendid.
     */
    private String sendid;
    private String recid;
    /**
     * Holds the text of a text message. For an image or voice message it holds a local path, which
     * is later swapped for the server address.
     */
    private String content;
    private String type;
    /**
     * Kept as text but ordered as a number in the store, so a value that is not numeric sorts as
     * 0, ahead of real times.
     */
    private String date;
    private boolean fromMe;
    private int status;
    private boolean isResend;
    private int isGroup;
    private int sendType;
    private boolean isPlay;
    /**
     * Boxed because its stored column may be null, and a null is read back as null rather than 0.
     */
    private Integer pType;
    private int voice_length;
    private int progress;
    private int isRead;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getMsgid() { return msgid; }
    public void setMsgid(String msgid) { this.msgid = msgid; }
    public String getSendid() { return sendid; }
    public void setSendid(String sendid) { this.sendid = sendid; }
    public String getRecid() { return recid; }
    public void setRecid(String recid) { this.recid = recid; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public boolean getFromMe() { return fromMe; }
    public void setFromMe(boolean fromMe) { this.fromMe = fromMe; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public boolean getIsResend() { return isResend; }
    public void setIsResend(boolean isResend) { this.isResend = isResend; }
    public int getIsGroup() { return isGroup; }
    public void setIsGroup(int isGroup) { this.isGroup = isGroup; }
    public int getSendType() { return sendType; }
    public void setSendType(int sendType) { this.sendType = sendType; }
    public boolean isPlay() { return isPlay; }
    public void setIsPlay(boolean isPlay) { this.isPlay = isPlay; }
    public Integer getPType() { return pType; }
    public void setPType(Integer pType) { this.pType = pType; }
    public int getVoice_length() { return voice_length; }
    public void setVoice_length(int voice_length) { this.voice_length = voice_length; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
}
