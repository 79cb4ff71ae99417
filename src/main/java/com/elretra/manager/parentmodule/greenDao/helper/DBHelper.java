package com.elretra.manager.parentmodule.greenDao.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.greenDao.ormModel.Teacher;
import com.elretra.manager.parentmodule.greenDao.ormModel.Unread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The parent chat store on the phone (SQLite): messages, the teachers one can chat with, and one
 * unread row per conversation (the teacher's id, the last message id and the unread count).
 * A conversation is all messages sent by the teacher or sent to the teacher.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "parent_chat.db";
    /**
     * onUpgrade changes nothing, so a column added in onCreate reaches only fresh installs.
     */
    private static final int DB_VERSION = 1;
    /** Messages per page of local history. */
    private static final int PAGE_SIZE = 20;
    private static final String T_MESSAGE = "message";
    private static final String T_TEACHER = "teacher";
    private static final String T_UNREAD = "unread";
    /** Messages of one conversation: sent by the teacher, or sent by me to the teacher. */
    private static final String WHERE_CONVERSATION = "(from_me = 0 AND sendid = ?) OR (from_me = 1 AND recid = ?)";
    /**
     * date is TEXT, so it is cast to compare as a number; as text "9" would sort after "10". _id
     * breaks ties between equal dates in insertion order.
     */
    private static final String ORDER_OLDEST_FIRST = "CAST(date AS INTEGER) ASC, _id ASC";

    private static DBHelper instance;

    /**
     * There is one helper per process, built on the application context so no Activity is held.
     * synchronized stops two threads from creating two helpers.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgid UNIQUE is what makes CONFLICT_REPLACE replace a message with the same msgid.
        // SQLite's replace deletes the old row, so the message gets a new _id.
        db.execSQL("CREATE TABLE " + T_MESSAGE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT UNIQUE, sendid TEXT, recid TEXT,"
                + " content TEXT, type TEXT, date TEXT, from_me INTEGER, status INTEGER, is_resend INTEGER, is_group INTEGER,"
                + " send_type INTEGER, is_play INTEGER, p_type INTEGER, voice_length INTEGER, progress INTEGER, is_read INTEGER)");
        db.execSQL("CREATE TABLE " + T_TEACHER + " (userid TEXT PRIMARY KEY, name TEXT, sex INTEGER, avatar TEXT)");
        // There is one row per teacher; sendid holds the teacher's id whichever way the last
        // message went.
        db.execSQL("CREATE TABLE " + T_UNREAD + " (sendid TEXT PRIMARY KEY, msgid TEXT, num INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---------------- messages ----------------

    /**
     * Stores the message and makes it the last message of its conversation; a message from the
     * teacher adds one to the conversation's unread count.
     */
    public void insertMessage2Table(Message message) {
        insertMsgOnly(message);
        // The conversation key is always the teacher: the recipient for my messages and the sender
        // for the teacher's.
        String teacherId = message.getFromMe() ? message.getRecid() : message.getSendid();
        Unread unread = getUnread(teacherId);
        int num = unread == null ? 0 : unread.getNum();
        // Any message becomes the last one, but only the teacher's raise the count. For example,
        // num 2 becomes 3 after a teacher message and stays 3 after one of mine.
        insertUnread2Table(new Unread(teacherId, message.getMsgid(), message.getFromMe() ? num : num + 1));
    }

    /**
     * Stores the message only (a message with the same msgid is replaced).
     */
    public void insertMsgOnly(Message message) {
        getWritableDatabase().insertWithOnConflict(T_MESSAGE, null, toValues(message), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Saves every field of the message (status, resend flag, read flag, progress ...) by msgid.
     */
    public void updateMsgStatusOrResend(Message message) {
        // Every column is overwritten, content and date included, so the message passed must be
        // complete. An unknown msgid changes nothing.
        getWritableDatabase().update(T_MESSAGE, toValues(message), "msgid = ?", new String[]{message.getMsgid()});
    }

    /**
     * Replaces the local path of an uploaded image or voice message with its server address.
     */
    public void updateImgOrAudioUrl(String msgId, String url) {
        ContentValues values = new ContentValues();
        values.put("content", url);
        // An unknown msgId changes nothing.
        getWritableDatabase().update(T_MESSAGE, values, "msgid = ?", new String[]{msgId});
    }

    public boolean isHaveMsgId(String msgId) {
        return count(T_MESSAGE, "msgid = ?", msgId) > 0;
    }

    public Message getMessageById(String msgId) {
        List<Message> list = queryMessages("msgid = ?", new String[]{msgId}, null, null);
        // msgid is unique, so there is at most one row.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Message> getAllMsgLists() {
        return queryMessages(null, null, ORDER_OLDEST_FIRST, null);
    }

    /**
     * Page page (0 = the newest) of the conversation with the teacher, oldest first.
     */
    public List<Message> getHistoryMessage(String teacherId, int page) {
        // Newest first with offset page*20 picks the page; SQLite reads the limit as
        // "offset,count". Reversing then gives display order. With 45 messages, page 1 holds the
        // 21st to 40th newest.
        List<Message> list = queryMessages(WHERE_CONVERSATION, new String[]{teacherId, teacherId},
                "CAST(date AS INTEGER) DESC, _id DESC", (page * PAGE_SIZE) + "," + PAGE_SIZE);
        Collections.reverse(list);
        return list;
    }

    /**
     * Index of the last local history page of the conversation (0 when it fits on one page).
     */
    public int getMessageCountById(String teacherId) {
        long total = DatabaseUtils.queryNumEntries(getReadableDatabase(), T_MESSAGE, WHERE_CONVERSATION, new String[]{teacherId, teacherId});
        // For example, 20 messages give 0, 21 give 1, and 45 give (45-1)/20 = 2, meaning pages 0
        // to 2.
        return total == 0 ? 0 : (int) ((total - 1) / PAGE_SIZE);
    }

    /**
     * Addresses of the conversation's images (type 2), oldest first.
     */
    public ArrayList<String> getMsgImgs(String teacherId) {
        ArrayList<String> images = new ArrayList<>();
        for (Message message : conversationImages(teacherId)) {
            images.add(message.getContent());
        }
        return images;
    }

    /**
     * Position of the image message among getMsgImgs(teacherId), or 0 when it is not there.
     */
    public int getImgPosition(String msgId, String teacherId) {
        List<Message> images = conversationImages(teacherId);
        for (int i = 0; i < images.size(); i++) {
            // The index matches getMsgImgs because both use conversationImages with the same
            // order.
            if (images.get(i).getMsgid().equals(msgId)) {
                return i;
            }
        }
        return 0;
    }

    private List<Message> conversationImages(String teacherId) {
        // type is TEXT, so it is matched against '2'. The parentheses keep WHERE_CONVERSATION's OR
        // from escaping the type test.
        return queryMessages("type = '2' AND (" + WHERE_CONVERSATION + ")", new String[]{teacherId, teacherId}, ORDER_OLDEST_FIRST, null);
    }

    // ---------------- teachers ----------------

    /**
     * Stores or replaces a teacher (e.g. from the contact list), so chats can show the name and
     * avatar.
     */
    public void insertTeacher2Table(Teacher teacher) {
        ContentValues values = new ContentValues();
        values.put("userid", teacher.getUserid());
        values.put("name", teacher.getName());
        values.put("sex", teacher.getSex());
        values.put("avatar", teacher.getAvatar());
        // userid is the primary key, so a known teacher is overwritten in full.
        getWritableDatabase().insertWithOnConflict(T_TEACHER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isHaveTeaId(String teacherId) {
        return count(T_TEACHER, "userid = ?", teacherId) > 0;
    }

    public Teacher getTeacherById(String teacherId) {
        try (Cursor cursor = getReadableDatabase().query(T_TEACHER, null, "userid = ?", new String[]{teacherId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Teacher(cursor.getString(cursor.getColumnIndexOrThrow("userid")), cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("sex")), cursor.getString(cursor.getColumnIndexOrThrow("avatar")));
        }
    }

    // ---------------- unread ----------------

    /**
     * Stores or replaces the conversation row of unread.getSendid().
     */
    public void insertUnread2Table(Unread unread) {
        ContentValues values = new ContentValues();
        values.put("sendid", unread.getSendid());
        values.put("msgid", unread.getMsgid());
        values.put("num", unread.getNum());
        // msgid and num are overwritten together, so the caller must carry the current count, as
        // insertMessage2Table does.
        getWritableDatabase().insertWithOnConflict(T_UNREAD, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean isHaveSendId(String sendId) {
        return count(T_UNREAD, "sendid = ?", sendId) > 0;
    }

    /**
     * Marks the conversation with sendId as read (unread count 0).
     */
    public void updateUnreadNum(String sendId) {
        ContentValues values = new ContentValues();
        values.put("num", 0);
        // Only an existing row is updated; a teacher without a row still has none afterwards.
        getWritableDatabase().update(T_UNREAD, values, "sendid = ?", new String[]{sendId});
    }

    private Unread getUnread(String sendId) {
        try (Cursor cursor = getReadableDatabase().query(T_UNREAD, null, "sendid = ?", new String[]{sendId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Unread(cursor.getString(cursor.getColumnIndexOrThrow("sendid")), cursor.getString(cursor.getColumnIndexOrThrow("msgid")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("num")));
        }
    }

    // ---------------- rows ----------------

    private long count(String table, String where, String arg) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, new String[]{arg});
    }

    /**
     * Booleans are stored as 0 or 1 and read back by comparing with 1.
     */
    private static ContentValues toValues(Message m) {
        ContentValues values = new ContentValues();
        values.put("msgid", m.getMsgid());
        values.put("sendid", m.getSendid());
        values.put("recid", m.getRecid());
        values.put("content", m.getContent());
        values.put("type", m.getType());
        values.put("date", m.getDate());
        values.put("from_me", m.getFromMe() ? 1 : 0);
        values.put("status", m.getStatus());
        values.put("is_resend", m.getIsResend() ? 1 : 0);
        values.put("is_group", m.getIsGroup());
        values.put("send_type", m.getSendType());
        values.put("is_play", m.isPlay() ? 1 : 0);
        values.put("p_type", m.getPType());
        values.put("voice_length", m.getVoice_length());
        values.put("progress", m.getProgress());
        values.put("is_read", m.getIsRead());
        return values;
    }

    /**
     * The result is never null: no rows gives an empty list, and a null where returns every row.
     * args must match the ? marks in where.
     */
    private List<Message> queryMessages(String where, String[] args, String orderBy, String limit) {
        List<Message> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(T_MESSAGE, null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                Message m = new Message();
                m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                m.setMsgid(c.getString(c.getColumnIndexOrThrow("msgid")));
                m.setSendid(c.getString(c.getColumnIndexOrThrow("sendid")));
                m.setRecid(c.getString(c.getColumnIndexOrThrow("recid")));
                m.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                m.setType(c.getString(c.getColumnIndexOrThrow("type")));
                m.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                m.setFromMe(c.getInt(c.getColumnIndexOrThrow("from_me")) == 1);
                m.setStatus(c.getInt(c.getColumnIndexOrThrow("status")));
                m.setIsResend(c.getInt(c.getColumnIndexOrThrow("is_resend")) == 1);
                m.setIsGroup(c.getInt(c.getColumnIndexOrThrow("is_group")));
                m.setSendType(c.getInt(c.getColumnIndexOrThrow("send_type")));
                m.setIsPlay(c.getInt(c.getColumnIndexOrThrow("is_play")) == 1);
                int pType = c.getColumnIndexOrThrow("p_type");
                // A NULL p_type stays null instead of being read as a number.
                m.setPType(c.isNull(pType) ? null : c.getInt(pType));
                m.setVoice_length(c.getInt(c.getColumnIndexOrThrow("voice_length")));
                m.setProgress(c.getInt(c.getColumnIndexOrThrow("progress")));
                m.setIsRead(c.getInt(c.getColumnIndexOrThrow("is_read")));
                list.add(m);
            }
        }
        return list;
    }
}
