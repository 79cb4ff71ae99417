// Stand-in for the school server: the chat of teachers and parents (WebSocket relay, history, contacts) and the address books.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Contacts come from the seed's people and accounts: the teachers of the school, the students of a teacher's
 * classes (details.group[].detail[].class_id) and the parents bound to them (accounts' relations with
 * child_user_id). Messages are records "chat_messages" (see ChatRelay, and seed-chat.json for a few earlier ones).
 */
final class Chat {
    private static final int HISTORY_PAGE = 20;
    private static final Map<SchoolServer, ChatRelay> RELAYS = new IdentityHashMap<>();

    private Chat() {
    }

    static void register(SchoolServer server) {
        server.route("im/teacher_list", SchoolServer.Auth.SCHOOL, r -> imTeachers(server, r));
        server.route("im/parent_list", SchoolServer.Auth.SCHOOL, r -> imStudents(server, r));
        server.route("3in1/phone_book/class_parent", SchoolServer.Auth.SCHOOL, r -> classParents(server, r));
        server.route("3in1/phone_book/teacher", SchoolServer.Auth.SCHOOL, r -> phoneBookTeachers(server, r));
        server.route("3in1/phone_book/teacher_by_child", SchoolServer.Auth.SCHOOL, r -> childTeachers(server, r));
        // the teacher asks through the gateway, the parent on the file server URL; the token is a param
        server.route("message/gethistory.json", SchoolServer.Auth.NONE, r -> history(server, r));
        server.path("/message/gethistory.json", r -> history(server, r));
        server.path("/im/message/getofflineinfo.json", r -> offline(server, r));
    }

    /** The relay's URL (im_server), started with the first call. */
    static String socketUrl(SchoolServer server, SchoolServer.Request r) {
        ChatRelay relay;
        synchronized (RELAYS) {
            relay = RELAYS.get(server);
            if (relay == null) {
                relay = ChatRelay.start(server);
                RELAYS.put(server, relay);
            }
        }
        String host = r.host.contains(":") ? r.host.substring(0, r.host.lastIndexOf(':')) : r.host;
        return "ws://" + host + ":" + relay.getPort() + "/chat";
    }

    static void stop(SchoolServer server) {
        ChatRelay relay;
        synchronized (RELAYS) {
            relay = RELAYS.remove(server);
        }
        if (relay != null) {
            try {
                relay.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ---- who is who ----

    private static List<JsonObject> people(SchoolServer server, int userType) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.store().list("people")) {
            if (num(e.getAsJsonObject(), "user_type") == userType) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonArray groups(JsonObject teacher) {
        JsonObject details = teacher.getAsJsonObject("details");
        return details != null && details.has("group") ? details.getAsJsonArray("group") : new JsonArray();
    }

    /** The classes a teacher teaches or leads, in order, by class id. */
    private static Map<Integer, JsonObject> classesOf(JsonObject teacher) {
        Map<Integer, JsonObject> classes = new LinkedHashMap<>();
        for (JsonElement g : groups(teacher)) {
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                classes.putIfAbsent(num(d.getAsJsonObject(), "class_id"), d.getAsJsonObject());
            }
        }
        return classes;
    }

    private static List<JsonObject> studentsOf(SchoolServer server, int classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject student : people(server, 0)) {
            if (num(student.getAsJsonObject("details"), "class_id") == classId) {
                list.add(student);
            }
        }
        return list;
    }

    /** The accounts' parent relations bound to this student. */
    private static List<JsonObject[]> parentsOf(SchoolServer server, int studentId) {
        List<JsonObject[]> list = new ArrayList<>();
        for (JsonElement a : server.store().list("accounts")) {
            for (JsonElement rel : a.getAsJsonObject().getAsJsonArray("relations")) {
                if (num(rel.getAsJsonObject(), "child_user_id") == studentId) {
                    list.add(new JsonObject[]{a.getAsJsonObject(), rel.getAsJsonObject(),
                            server.store().person(num(rel.getAsJsonObject(), "user_id"))});
                }
            }
        }
        return list;
    }

    private static String firstLetter(String name) {
        if (name.isEmpty()) {
            return "#";
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0));
        String letter = pinyin != null && pinyin.length > 0 ? pinyin[0].substring(0, 1) : name.substring(0, 1);
        return letter.toUpperCase().matches("[A-Z]") ? letter.toUpperCase() : "#";
    }

    private static int teacherId(JsonObject teacher) {
        JsonObject details = teacher.getAsJsonObject("details");
        return details != null && details.has("teacher_id") ? num(details, "teacher_id") : num(teacher, "user_id");
    }

    // ---- contacts of the teacher's chat ----

    /** im/teacher_list: the other teachers of the school with their groups (the app's TeacherModel). */
    private static SchoolServer.Reply imTeachers(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : people(server, 1)) {
            if (num(t, "user_id") == num(r.session.person, "user_id")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("user_id", num(t, "user_id"));
            item.addProperty("teacher_id", teacherId(t));
            item.addProperty("name", str(t, "name"));
            item.addProperty("sex", num(t, "sex"));
            item.addProperty("avatar", str(t, "avatar"));
            item.addProperty("mobile", str(t.getAsJsonObject("details"), "mobile"));
            item.addProperty("first_letter", firstLetter(str(t, "name")));
            // The school's groups the teacher is in: the grade (type 1) and the subject (type 2) of each class taught.
            JsonArray group = new JsonArray();
            for (JsonElement g : groups(t)) {
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                    for (String[] kind : new String[][] {{"1", "grade_id", "grade_name"}, {"2", "course_id", "course_name"}}) {
                        JsonObject ge = new JsonObject();
                        ge.addProperty("id", str(d.getAsJsonObject(), kind[1]));
                        ge.addProperty("name", str(d.getAsJsonObject(), kind[2]) + "组");
                        ge.addProperty("type", kind[0]);
                        if (d.getAsJsonObject().has(kind[1]) && !group.contains(ge)) {
                            group.add(ge);
                        }
                    }
                }
            }
            item.add("group", group);
            list.add(item);
        }
        return Records.listOr(list, "暂无老师");
    }

    /** im/parent_list: the students of the teacher's classes with their bound parents (the app's StudentModel). */
    private static SchoolServer.Reply imStudents(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> c : classesOf(r.session.person).entrySet()) {
            for (JsonObject student : studentsOf(server, c.getKey())) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", num(student, "user_id"));
                item.addProperty("name", str(student, "name"));
                item.addProperty("sex", str(student, "sex"));
                item.addProperty("avatar", str(student, "avatar"));
                item.addProperty("class_id", str(c.getValue(), "class_id"));
                item.addProperty("class_name", str(c.getValue(), "class_name"));
                JsonArray parents = new JsonArray();
                for (JsonObject[] p : parentsOf(server, num(student, "user_id"))) {
                    JsonObject parent = new JsonObject();
                    parent.addProperty("user_id", num(p[2], "user_id"));
                    parent.addProperty("identity", str(p[1], "identity"));
                    parent.addProperty("mobile", str(p[0], "mobile"));
                    parents.add(parent);
                }
                item.add("parent_list", parents);
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return noData("暂无学生");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("moving_list", new JsonArray());
        return ok(data);
    }

    // ---- address books ----

    /** 3in1/phone_book/class_parent (class_id: the app sends the teacher's teacher_id): that teacher's classes, students and parents. */
    private static SchoolServer.Reply classParents(SchoolServer server, SchoolServer.Request r) {
        JsonObject teacher = null;
        for (JsonObject t : people(server, 1)) {
            if (String.valueOf(teacherId(t)).equals(r.param("class_id"))) {
                teacher = t;
            }
        }
        if (teacher == null) {
            return noData("暂无家长");
        }
        JsonArray classes = new JsonArray();
        for (Map.Entry<Integer, JsonObject> c : classesOf(teacher).entrySet()) {
            JsonArray students = new JsonArray();
            int bound = 0;
            for (JsonObject student : studentsOf(server, c.getKey())) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", num(student, "user_id"));
                item.addProperty("name", str(student, "name"));
                item.addProperty("sex", num(student, "sex"));
                item.addProperty("avatar", str(student, "avatar"));
                JsonArray parents = new JsonArray();
                for (JsonObject[] p : parentsOf(server, num(student, "user_id"))) {
                    JsonObject parent = new JsonObject();
                    parent.addProperty("name", str(p[2], "name") + "(" + str(p[1], "aliases") + ")");
                    parent.addProperty("tel", str(p[0], "mobile"));
                    parents.add(parent);
                }
                bound += parents.size() > 0 ? 1 : 0;
                item.add("parent_list", parents);
                students.add(item);
            }
            JsonObject item = new JsonObject();
            item.addProperty("class_id", c.getKey());
            item.addProperty("class_name", str(c.getValue(), "grade_name") + str(c.getValue(), "class_name"));
            item.addProperty("parent_student", bound);
            item.add("student", students);
            classes.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("class_list", classes);
        return ok(data);
    }

    /** 3in1/phone_book/teacher: the school's teachers by first letter (the app's AllTeacherModel). */
    private static SchoolServer.Reply phoneBookTeachers(SchoolServer server, SchoolServer.Request r) {
        Map<String, JsonArray> byLetter = new TreeMap<>();
        for (JsonObject t : people(server, 1)) {
            JsonObject item = new JsonObject();
            item.addProperty("user_id", str(t, "user_id"));
            item.addProperty("teacher_id", String.valueOf(teacherId(t)));
            item.addProperty("name", str(t, "name"));
            item.addProperty("sex", str(t, "sex"));
            item.addProperty("avatar", str(t, "avatar"));
            item.addProperty("tel", str(t.getAsJsonObject("details"), "mobile"));
            byLetter.computeIfAbsent(firstLetter(str(t, "name")), k -> new JsonArray()).add(item);
        }
        JsonArray teachers = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("first_letter", e.getKey());
            group.add("list", e.getValue());
            teachers.add(group);
        }
        JsonObject data = new JsonObject();
        data.add("teacher", teachers);
        return ok(data);
    }

    /** 3in1/phone_book/teacher_by_child: the teachers of the signed-in parent's child's class, with what they are there. */
    private static SchoolServer.Reply childTeachers(SchoolServer server, SchoolServer.Request r) {
        JsonObject child = r.session.child != null ? r.session.child : r.session.person;
        int classId = num(child.getAsJsonObject("details"), "class_id");
        JsonArray teachers = new JsonArray();
        for (JsonObject t : people(server, 1)) {
            JsonArray roles = new JsonArray();
            for (JsonElement g : groups(t)) {
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                    if (num(d.getAsJsonObject(), "class_id") == classId) {
                        String course = str(d.getAsJsonObject(), "course_name");
                        roles.add(course.isEmpty() ? str(g.getAsJsonObject(), "group_name") : course + "老师");
                    }
                }
            }
            if (roles.size() > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("user_id", num(t, "user_id"));
                item.addProperty("name", str(t, "name"));
                item.addProperty("sex", num(t, "sex"));
                item.addProperty("avatar", str(t, "avatar"));
                item.addProperty("tel", str(t.getAsJsonObject("details"), "mobile"));
                item.add("group", roles);
                teachers.add(item);
            }
        }
        if (teachers.size() == 0) {
            return noData("暂无老师");
        }
        JsonObject data = new JsonObject();
        data.add("teacher", teachers);
        return ok(data);
    }

    // ---- messages ----

    private static Store.Session byToken(SchoolServer server, String token) {
        return server.store().schoolTokens.get(token);
    }

    /**
     * message/gethistory.json (is_group, recid, sendid, offset, token, ...): one conversation, newest first,
     * 20 from offset; the next offset, or "-1" after the last page. A group chat is a teacher with the
     * parents of one student: the teacher asks with sendid = itself and recid = the student, a parent with
     * sendid = the student and recid = the teacher.
     */
    private static SchoolServer.Reply history(SchoolServer server, SchoolServer.Request r) {
        Store.Session s = byToken(server, r.param("token"));
        if (s == null) {
            return fail(403, "登录已失效，请重新登录");
        }
        boolean group = r.intParam("is_group") == 1;
        String send = r.param("sendid");
        String rec = r.param("recid");
        boolean teacherAsks = num(s.person, "user_type") == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.store().records("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "is_group") != (group ? 1 : 0)) {
                continue;
            }
            boolean match = group
                    ? str(m, "tid").equals(teacherAsks ? send : rec) && str(m, "sid").equals(teacherAsks ? rec : send)
                    : str(m, "sendid").equals(send) && str(m, "recid").equals(rec) || str(m, "sendid").equals(rec) && str(m, "recid").equals(send);
            if (match) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(str(b, "created")), Long.parseLong(str(a, "created"))));
        int offset = Math.max(r.intParam("offset"), 0);
        JsonArray list = new JsonArray();
        for (int i = offset; i < found.size() && list.size() < HISTORY_PAGE; i++) {
            list.add(ChatRelay.historyItem(found.get(i)));
        }
        if (list.size() == 0) {
            return noData("暂无历史消息");
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", offset + list.size() < found.size() ? String.valueOf(offset + list.size()) : "-1");
        data.add("list", list);
        return ok(data);
    }

    /**
     * im/message/getofflineinfo.json (recid, token: the user's or a school token): the messages that waited for
     * this teacher, by conversation (a teacher by sendid, the parents of a student by sid), each given once.
     */
    private static SchoolServer.Reply offline(SchoolServer server, SchoolServer.Request r) {
        String token = r.param("token");
        if (!server.store().userTokens.containsKey(token) && byToken(server, token) == null) {
            return fail(403, "登录已失效，请重新登录");
        }
        Map<String, JsonObject> conversations = new LinkedHashMap<>();
        for (JsonElement e : server.store().records("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray pending = m.has("pending") ? m.getAsJsonArray("pending") : new JsonArray();
            for (int i = 0; i < pending.size(); i++) {
                if (pending.get(i).getAsString().equals(r.param("recid"))) {
                    pending.remove(i);
                    String key = num(m, "sendtype") == 1 ? "t" + str(m, "sendid") : "s" + str(m, "sid");
                    JsonObject c = conversations.get(key);
                    if (c == null) {
                        c = new JsonObject();
                        c.addProperty("sendtype", num(m, "sendtype"));
                        c.addProperty("sendid", str(m, "sendid"));
                        c.addProperty("sid", str(m, "sid"));
                        c.addProperty("ptype", num(m, "ptype"));
                        c.add("record", new JsonArray());
                        conversations.put(key, c);
                    }
                    JsonObject record = new JsonObject();
                    for (String field : new String[]{"msgid", "data", "type", "voice_length", "created"}) {
                        record.add(field, m.get(field));
                    }
                    c.getAsJsonArray("record").add(record);
                    break;
                }
            }
        }
        if (conversations.isEmpty()) {
            return noData("暂无离线消息");
        }
        JsonArray list = new JsonArray();
        conversations.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }
}
