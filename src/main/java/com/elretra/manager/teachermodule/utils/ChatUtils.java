/*
 * Keeps the teacher client's private-message data in one SQLite database: contact lists saved from
 * server models, the recent-conversation list, and the message history. Contact and message rows
 * keep the whole model as Gson JSON next to a few key columns used in WHERE clauses. Readers parse
 * that JSON back, either into the model class or into a JsonObject read field by field through
 * text(). Every method reaches the database through db(), which lazily builds one shared helper,
 * and no method opens a transaction, so each insert, update or delete commits on its own. Recent
 * rows become display rows through getTeacherMessage, getParentMessage or getClassParentMessage,
 * which join the latest stored message with the contact's name, sex and avatar.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.response.ClassModel;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.response.ImRecentModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.response.StudentModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 教师端私信的本地库: 通讯录(老师、群组、学生、走班学生、家长)、最近会话和消息
 * <p>
 * 会话角色: 1 老师, 2 行政班学生的家长, 3 分层走班学生的家长; 家长会话以学生id为对方id
 */
public class ChatUtils {

    /**
     * Number of messages returned per history page by queryMessages; it is appended to the SQL as
     * a LIMIT.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * One Gson instance, used both to store models as JSON and to parse them back.
     */
    private static final Gson GSON = new Gson();
    /**
     * Created on the first db() call and then kept for the life of the process; db() is
     * synchronized, so only one helper is ever built.
     */
    private static DbHelper helper;

    /**
     * Six tables at schema version 1. teacher, chat_group, recent and message have a primary key,
     * so CONFLICT_REPLACE works as an upsert by id. student and parent have no key, so duplicates
     * are avoided only by the clear methods or by deleting a row before inserting it.
     */
    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "teacher_chat.db", null, 1);
        }

        /**
         * Runs only when the database file is first created. Ids are stored as TEXT, so callers
         * turn numeric ids into strings with String.valueOf before they query.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE teacher (user_id TEXT PRIMARY KEY, json TEXT)");
            db.execSQL("CREATE TABLE chat_group (id TEXT PRIMARY KEY, json TEXT)");
            // moving is 0 for administrative-class students and 1 for tiered moving-class
            // students. class_id is copied out of the JSON so that rows can be filtered by class
            // without parsing them.
            db.execSQL("CREATE TABLE student (user_id TEXT, moving INTEGER, class_id TEXT, json TEXT)");
            db.execSQL("CREATE TABLE parent (user_id TEXT, student_id TEXT, json TEXT)");
            // unread and time are TEXT. getRecentContacts casts time to INTEGER to sort, and
            // hasNoUnread compares unread as a string.
            db.execSQL("CREATE TABLE recent (id TEXT PRIMARY KEY, role INTEGER, unread TEXT, time TEXT)");
            // Parent conversations are marked with is_group = 1 and tagged with student_id.
            // Teacher chats have is_group = 0 and are found by their sender and receiver pair.
            db.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, send_id TEXT, receive_id TEXT,"
                    + " student_id TEXT, is_group INTEGER, msg_created TEXT, json TEXT)");
        }

        /**
         * Does nothing; the helper is created with version 1.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so that two first calls at the same time still build only one helper. The
     * application context is stored, so the static field holds no Activity. SQLiteOpenHelper
     * caches the open database after the first getWritableDatabase call.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new DbHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * True when the query returns at least one row. The cursor is closed in finally even if
     * moveToFirst throws.
     */
    private static boolean exists(Context context, String sql, String... args) {
        Cursor cursor = db(context).rawQuery(sql, args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Collects the first column of every result row, in the order the query returns them. Gives an
     * empty list when nothing matches.
     */
    private static List<String> strings(Context context, String sql, String... args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = db(context).rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Reads a JSON field as a string and gives "" when the key is missing or JSON null, so callers
     * never get null. Numbers come back as text, for example 12 becomes "12".
     */
    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // ---------------- 通讯录 ----------------

    public static void saveTeachers(Context context, List<TeacherModel.TeacherEntity> teachers) {
        // Upserts each teacher keyed by user id. The table is not cleared first, so teachers
        // missing from this list stay until clearTeachers runs.
        for (TeacherModel.TeacherEntity teacher : teachers) {
            ContentValues values = new ContentValues();
            values.put("user_id", String.valueOf(teacher.getUser_id()));
            values.put("json", GSON.toJson(teacher));
            db(context).insertWithOnConflict("teacher", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void clearTeachers(Context context) {
        db(context).delete("teacher", null, null);
    }

    public static List<TeacherModel.TeacherEntity> getTeachers(Context context) {
        List<TeacherModel.TeacherEntity> teachers = new ArrayList<>();
        // There is no ORDER BY, so the list comes back unsorted.
        for (String json : strings(context, "SELECT json FROM teacher")) {
            teachers.add(GSON.fromJson(json, TeacherModel.TeacherEntity.class));
        }
        return teachers;
    }

    public static String getTeacherName(Context context, String userId) {
        List<String> list = strings(context, "SELECT json FROM teacher WHERE user_id = ?", userId);
        // Gives "" both when the teacher is unknown and when the stored JSON has no name.
        return list.isEmpty() ? "" : text(GSON.fromJson(list.get(0), JsonObject.class), "name");
    }

    public static void saveGroups(Context context, List<TeacherModel.TeacherEntity.GroupEntity> groups) {
        // Upserts each group keyed by group id, in the same way as saveTeachers.
        for (TeacherModel.TeacherEntity.GroupEntity group : groups) {
            ContentValues values = new ContentValues();
            values.put("id", String.valueOf(group.getId()));
            values.put("json", GSON.toJson(group));
            db(context).insertWithOnConflict("chat_group", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public static void clearGroups(Context context) {
        db(context).delete("chat_group", null, null);
    }

    private static void saveStudents(Context context, List<StudentModel.StudentEntity> students, int moving) {
        for (StudentModel.StudentEntity student : students) {
            // The parent list is taken out before storing, so a student row holds only the
            // student; parents live separately in the parent table.
            JsonObject json = GSON.toJsonTree(student).getAsJsonObject();
            json.remove("parent_list");
            ContentValues values = new ContentValues();
            values.put("user_id", String.valueOf(student.getUser_id()));
            values.put("moving", moving);
            values.put("class_id", text(json, "class_id"));
            values.put("json", json.toString());
            // A plain insert with no key, so saving the same student twice leaves two rows.
            // clearStudents or clearMovingStudents removes the rows for one moving value before a
            // fresh save.
            db(context).insert("student", null, values);
        }
    }

    public static void saveStudents(Context context, List<StudentModel.StudentEntity> students) {
        saveStudents(context, students, 0);
    }

    public static void saveMovingStudents(Context context, List<StudentModel.StudentEntity> students) {
        saveStudents(context, students, 1);
    }

    public static void clearStudents(Context context) {
        // Deletes only administrative-class rows and leaves moving-class students in place.
        db(context).delete("student", "moving = 0", null);
    }

    public static void clearMovingStudents(Context context) {
        db(context).delete("student", "moving = 1", null);
    }

    public static void saveParents(Context context, List<StudentModel.StudentEntity.ParentListEntity> parents) {
        for (StudentModel.StudentEntity.ParentListEntity parent : parents) {
            JsonObject json = GSON.toJsonTree(parent).getAsJsonObject();
            String userId = String.valueOf(parent.getUser_id());
            String studentId = text(json, "student_id");
            // Deleting the same user-and-student pair before inserting keeps one row per pair. A
            // parent bound to two students therefore keeps one row for each student.
            db(context).delete("parent", "user_id = ? AND student_id = ?", new String[]{userId, studentId});
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("student_id", studentId);
            values.put("json", json.toString());
            db(context).insert("parent", null, values);
        }
    }

    public static void clearParents(Context context) {
        db(context).delete("parent", null, null);
    }

    public static boolean hasParent(Context context, String userId) {
        return exists(context, "SELECT 1 FROM parent WHERE user_id = ?", userId);
    }

    /**
     * 学生绑定的家长账号(家长用户id)
     */
    public static List<String> getContactAccounts(Context context, String studentId, int offset) {
        // Gives one parent user id per parent row bound to the student, in row order.
        return strings(context, "SELECT user_id FROM parent WHERE student_id = ?", studentId);
    }

    /**
     * 学生的家长称呼, 如 "爸爸"
     */
    public static List<String> getParentNames(Context context, String studentId, int type) {
        List<String> names = new ArrayList<>();
        for (String json : strings(context, "SELECT json FROM parent WHERE student_id = ?", studentId)) {
            String identity = text(GSON.fromJson(json, JsonObject.class), "identity");
            // A missing identity maps to 0 before the label lookup in Utils.getIdentityName.
            names.add(Utils.getIdentityName(TextUtils.isEmpty(identity) ? 0 : Integer.parseInt(identity)));
        }
        return names;
    }

    public static List<String> getParentPhones(Context context, String studentId) {
        List<String> phones = new ArrayList<>();
        for (String json : strings(context, "SELECT json FROM parent WHERE student_id = ?", studentId)) {
            // A missing mobile number adds "", so the list always has one entry per parent row.
            phones.add(text(GSON.fromJson(json, JsonObject.class), "mobile"));
        }
        return phones;
    }

    private static JsonObject getStudent(Context context, String studentId) {
        // Only the first matching row is parsed. Gives null when there is no student row.
        List<String> list = strings(context, "SELECT json FROM student WHERE user_id = ?", studentId);
        return list.isEmpty() ? null : GSON.fromJson(list.get(0), JsonObject.class);
    }

    /**
     * 家长消息通知用的称呼: 学生姓名 + 的家长
     */
    public static String getParentName(Context context, String studentId) {
        JsonObject student = getStudent(context, studentId);
        // An unknown student gives "" rather than the suffix alone; a known student gives the
        // stored name followed by 的家长.
        return student == null ? "" : text(student, "name") + "的家长";
    }

    private static List<ClassModel> getClasses(Context context, int moving) {
        List<ClassModel> classes = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        // Builds one ClassModel per distinct class_id, in the order each id is first seen, and
        // takes the class name from the first student row of that class. The type passed is "1"
        // for moving 0 and "2" for moving 1, the same codes getParents accepts.
        for (String json : strings(context, "SELECT json FROM student WHERE moving = ?", String.valueOf(moving))) {
            JsonObject student = GSON.fromJson(json, JsonObject.class);
            String classId = text(student, "class_id");
            if (!ids.contains(classId)) {
                ids.add(classId);
                classes.add(new ClassModel(classId, text(student, "class_name"), moving == 0 ? "1" : "2"));
            }
        }
        return classes;
    }

    public static List<ClassModel> getAdminClasses(Context context) {
        return getClasses(context, 0);
    }

    public static List<ClassModel> getLevelClasses(Context context) {
        return getClasses(context, 1);
    }

    /**
     * 班级里的学生(以学生代表其家长), classType "1" 行政班, "2" 分层走班
     */
    public static List<ImParentModel.ParentModel> getParents(Context context, String classId, String classType) {
        List<ImParentModel.ParentModel> models = new ArrayList<>();
        // classType "2" maps to moving 1 and every other value to moving 0, which reverses the
        // mapping done in getClasses.
        String moving = "2".equals(classType) ? "1" : "0";
        for (String json : strings(context, "SELECT json FROM student WHERE class_id = ? AND moving = ?", classId, moving)) {
            JsonObject student = GSON.fromJson(json, JsonObject.class);
            ImParentModel.ParentModel model = new ImParentModel.ParentModel();
            // Each model stands for a student, and its id is the student's user id, the same id
            // used as the other party in parent conversations.
            model.setId(text(student, "user_id"));
            model.setName(text(student, "name"));
            model.setSex(text(student, "sex"));
            model.setAvartar(text(student, "avatar"));
            model.setIsChecked(false);
            models.add(model);
        }
        return models;
    }

    /**
     * 对方是否在通讯录中: role 1 老师或群组, 2 行政班学生, 3 走班学生
     */
    public static boolean hasContact(Context context, String id, String role) {
        // Role "1" matches either a teacher id or a group id. Role "3" checks moving-class
        // students, and every other role, "2" included, checks administrative-class students.
        if ("1".equals(role)) {
            return exists(context, "SELECT 1 FROM teacher WHERE user_id = ?", id)
                    || exists(context, "SELECT 1 FROM chat_group WHERE id = ?", id);
        }
        return exists(context, "SELECT 1 FROM student WHERE user_id = ? AND moving = ?", id, "3".equals(role) ? "1" : "0");
    }

    public static boolean isContactRole(Context context, String id, String role) {
        // Same check as hasContact(context, id, role).
        return hasContact(context, id, role);
    }

    public static boolean hasMessageOfType(Context context, String id, String role) {
        // Same check as hasContact(context, id, role).
        return hasContact(context, id, role);
    }

    // ---------------- 最近会话 ----------------

    public static void addRecentContact(Context context, String id, int role, int unread, String time) {
        // Replaces any row with the same id, so role, unread and time are all overwritten. unread
        // is stored as text, for example 3 becomes "3".
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("role", role);
        values.put("unread", String.valueOf(unread));
        values.put("time", time);
        db(context).insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void addConversation(Context context, String id, int role, int unread, String time) {
        // Alias of addRecentContact.
        addRecentContact(context, id, role, unread, time);
    }

    public static void addContact(Context context, String id, int role, int unread, String time) {
        // Alias of addRecentContact.
        addRecentContact(context, id, role, unread, time);
    }

    public static void insertRecent(Context context, String id, int role, int unread, String time) {
        // Alias of addRecentContact.
        addRecentContact(context, id, role, unread, time);
    }

    public static void updateRecentContact(Context context, String id, String unread, String time) {
        // Changes only unread and time and keeps the role. If no row has this id, nothing is
        // inserted, so a new conversation needs addRecentContact.
        ContentValues values = new ContentValues();
        values.put("unread", unread);
        values.put("time", time);
        db(context).update("recent", values, "id = ?", new String[]{id});
    }

    public static void updateConversation(Context context, String id, String unread, String time) {
        // Alias of updateRecentContact.
        updateRecentContact(context, id, unread, time);
    }

    public static void updateUnreadCount(Context context, String id, String unread, String time) {
        // Alias of updateRecentContact.
        updateRecentContact(context, id, unread, time);
    }

    public static void updateContactTime(Context context, String id, String unread, String time) {
        // Alias of updateRecentContact.
        updateRecentContact(context, id, unread, time);
    }

    public static boolean isRecentContact(Context context, String id) {
        return exists(context, "SELECT 1 FROM recent WHERE id = ?", id);
    }

    public static boolean hasRecent(Context context, String id) {
        // Alias of isRecentContact.
        return isRecentContact(context, id);
    }

    public static boolean hasConversation(Context context, String id) {
        // Alias of isRecentContact.
        return isRecentContact(context, id);
    }

    public static boolean hasContact(Context context, String id) {
        // This overload takes no role and checks the recent table, not the contact tables checked
        // by hasContact(context, id, role).
        return isRecentContact(context, id);
    }

    public static void deleteRecentContact(Context context, String id) {
        db(context).delete("recent", "id = ?", new String[]{id});
    }

    public static void deleteRecent(Context context, String id) {
        // Alias of deleteRecentContact.
        deleteRecentContact(context, id);
    }

    public static int getUnreadCount(Context context, String id) {
        List<String> list = strings(context, "SELECT unread FROM recent WHERE id = ?", id);
        // Gives 0 when there is no row or when unread is empty.
        return list.isEmpty() || TextUtils.isEmpty(list.get(0)) ? 0 : Integer.parseInt(list.get(0));
    }

    public static boolean hasNoUnread(Context context) {
        // True when every row has unread "0" or "", and also when the table is empty. The
        // comparison is on text, not on numbers.
        return !exists(context, "SELECT 1 FROM recent WHERE unread != '0' AND unread != ''");
    }

    /**
     * 最近会话, 新的在前
     */
    public static List<ImRecentModel> getRecentContacts(Context context) {
        List<ImRecentModel> list = new ArrayList<>();
        // time is cast to INTEGER so that "1000" comes before "999" in descending order; sorting
        // as text would put them the other way round.
        Cursor cursor = db(context).rawQuery("SELECT id, role, unread FROM recent ORDER BY CAST(time AS INTEGER) DESC", null);
        try {
            while (cursor.moveToNext()) {
                ImRecentModel model = new ImRecentModel();
                model.setId(cursor.getString(0));
                model.setRole(cursor.getInt(1));
                model.setUnReadCount(cursor.getString(2));
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static List<ImRecentModel> getRecentList(Context context) {
        return getRecentContacts(context);
    }

    // ---------------- 消息 ----------------

    public static void insertMessage(Context context, SocketMsgModel model) {
        // Upserts by msg_id, so saving a message again replaces the whole row. The update methods
        // below write their changes back this way.
        ContentValues values = new ContentValues();
        values.put("msg_id", model.getMsg_id());
        values.put("send_id", model.getSend_id());
        values.put("receive_id", model.getReceive_id());
        values.put("student_id", model.getStudent_id());
        values.put("is_group", model.getIs_group());
        values.put("msg_created", model.getMsg_created());
        values.put("json", GSON.toJson(model));
        db(context).insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void saveMessage(Context context, SocketMsgModel model) {
        insertMessage(context, model);
    }

    /**
     * Gives null when the id is unknown, and the update methods below then do nothing.
     */
    private static SocketMsgModel getMessage(Context context, String msgId) {
        List<String> list = strings(context, "SELECT json FROM message WHERE msg_id = ?", msgId);
        return list.isEmpty() ? null : GSON.fromJson(list.get(0), SocketMsgModel.class);
    }

    public static void updateSendSuccess(Context context, String msgId, int success) {
        // A read-modify-write: the flag exists only inside the json column, so the whole model is
        // parsed, changed and saved again through insertMessage.
        SocketMsgModel model = getMessage(context, msgId);
        if (model != null) {
            model.setMsg_send_success(success);
            insertMessage(context, model);
        }
    }

    public static void setMsgSendSuccess(Context context, String msgId, int success) {
        updateSendSuccess(context, msgId, success);
    }

    public static void updateResend(Context context, String msgId, int resend) {
        // Same read-modify-write as updateSendSuccess, applied to the resend flag.
        SocketMsgModel model = getMessage(context, msgId);
        if (model != null) {
            model.setIs_resend(resend);
            insertMessage(context, model);
        }
    }

    public static void setMsgResend(Context context, String msgId, int resend) {
        updateResend(context, msgId, resend);
    }

    public static void updateMessageContent(Context context, String content, String msgId) {
        // Same read-modify-write, replacing the message content.
        SocketMsgModel model = getMessage(context, msgId);
        if (model != null) {
            model.setContent(content);
            insertMessage(context, model);
        }
    }

    private static List<SocketMsgModel> queryMessages(Context context, String where, String before, String... args) {
        // where must contain one ? for each value in args. Rows come back newest first under LIMIT
        // PAGE_SIZE, and inserting each one at index 0 reverses them, so the page is oldest first.
        // For example, before "500" with 30 older messages gives the 20 newest messages below 500,
        // from oldest to newest.
        List<String> params = new ArrayList<>();
        Collections.addAll(params, args);
        // An empty before or "0" means the newest page, with no time bound.
        if (!TextUtils.isEmpty(before) && !"0".equals(before)) {
            where += " AND CAST(msg_created AS INTEGER) < CAST(? AS INTEGER)";
            params.add(before);
        }
        List<SocketMsgModel> messages = new ArrayList<>();
        for (String json : strings(context, "SELECT json FROM message WHERE " + where
                + " ORDER BY CAST(msg_created AS INTEGER) DESC LIMIT " + PAGE_SIZE, params.toArray(new String[0]))) {
            messages.add(0, GSON.fromJson(json, SocketMsgModel.class));
        }
        return messages;
    }

    /**
     * 与某位老师的消息, before 之前的一页(before 为 "0" 时最新一页), 按时间先后
     */
    public static List<SocketMsgModel> queryTeacherMessages(Context context, String userId, String otherId, String before) {
        // Matches both directions of the one-to-one chat, so the two ids are passed again swapped.
        // Group messages are left out.
        return queryMessages(context, "is_group = 0 AND ((send_id = ? AND receive_id = ?) OR (send_id = ? AND receive_id = ?))",
                before, userId, otherId, otherId, userId);
    }

    /**
     * 与某个学生家长们的消息
     */
    public static List<SocketMsgModel> queryParentMessages(Context context, String userId, String studentId, String before) {
        // Gives every group message tagged with this student, whoever sent it.
        return queryMessages(context, "is_group = 1 AND student_id = ?", before, studentId);
    }

    public static List<SocketMsgModel> queryClassMessages(Context context, String userId, String studentId, String before) {
        // Gives the same result as queryParentMessages.
        return queryParentMessages(context, userId, studentId, before);
    }

    private static SocketMsgModel lastMessage(List<SocketMsgModel> messages) {
        // Gives the latest message of an oldest-first page, or an empty model when there is none,
        // so callers can still fill in the contact's details.
        return messages.isEmpty() ? new SocketMsgModel() : messages.get(messages.size() - 1);
    }

    /**
     * 最近会话一行: 对方老师的姓名头像和最后一条消息
     */
    public static SocketMsgModel getTeacherMessage(Context context, String userId, String otherId) {
        // Passing "0" asks for the newest page, so the last element is the most recent message.
        SocketMsgModel model = lastMessage(queryTeacherMessages(context, userId, otherId, "0"));
        List<String> list = strings(context, "SELECT json FROM teacher WHERE user_id = ?", otherId);
        if (!list.isEmpty()) {
            JsonObject teacher = GSON.fromJson(list.get(0), JsonObject.class);
            model.setName(text(teacher, "name"));
            model.setSex(text(teacher, "sex"));
            model.setAvatar(text(teacher, "avatar"));
        }
        // Person type 1 marks a teacher row. otherId must be numeric, or parseInt throws.
        model.setPersonType(1);
        model.setOther_id(Integer.parseInt(otherId));
        return model;
    }

    private static SocketMsgModel getStudentMessage(Context context, String userId, String studentId, int role) {
        // Passing "0" asks for the newest page of this student's parent messages.
        SocketMsgModel model = lastMessage(queryParentMessages(context, userId, studentId, "0"));
        JsonObject student = getStudent(context, studentId);
        if (student != null) {
            model.setName(text(student, "name"));
            model.setSex(text(student, "sex"));
            model.setAvatar(text(student, "avatar"));
        }
        // role is 2 for administrative-class parents or 3 for moving-class parents, as set by the
        // two public wrappers below. The student id also serves as the other party's id.
        model.setPersonType(role);
        model.setStudent_id(studentId);
        model.setOther_id(Integer.parseInt(studentId));
        return model;
    }

    public static SocketMsgModel getParentMessage(Context context, String userId, String studentId) {
        return getStudentMessage(context, userId, studentId, 2);
    }

    public static SocketMsgModel getClassParentMessage(Context context, String userId, String studentId) {
        return getStudentMessage(context, userId, studentId, 3);
    }
}
