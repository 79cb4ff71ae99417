// Stand-in for the school server: the parent's and student's shell: timetable, letters, profile and children, leave, class card, temperature.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records "student_leaves" (id, student_id, student_name, class_id, start_time, end_time in seconds, reason,
 * status 0 waiting / 1 confirmed, mobile), "class_temperatures" (id, student_id, time, temperature),
 * "class_circle" (the class card's circle posts) and "attachments" (batches of uploaded files by hash).
 */
final class ParentShell {
    /** Rows of one page of the temperature list. */
    static final int TEMPERATURE_PAGE = 5;

    private ParentShell() {
    }

    static void register(SchoolServer server) {
        // ---- leave: the parent asks for, changes and ends the child's leave; the class teacher sees it ----
        server.route("student_leave/my_telephone", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject data = new JsonObject();
            data.addProperty("mobile", str(r.session.account, "mobile"));
            return ok(data);
        });
        // student_leave/list is served with the teacher side's (TeacherRecords.leaveList).
        server.route("student_leave/add", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject child = student(r.session);
            JsonArray leaves = server.store().records("student_leaves");
            JsonObject leave = new JsonObject();
            leave.addProperty("id", server.store().nextId(leaves));
            leave.addProperty("student_id", num(child, "user_id"));
            leave.addProperty("student_name", str(child, "name"));
            leave.addProperty("class_id", num(child.getAsJsonObject("details"), "class_id"));
            leave.addProperty("status", 0);
            leave.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            leaves.add(leave);
            setLeave(leave, r);
            return ok(TeacherRecords.leaveRow(server, leave));
        });
        server.route("student_leave/edit", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject leave = ownLeave(server, r);
            if (leave == null) {
                return fail(400, "请假记录不存在");
            }
            setLeave(leave, r);
            return ok(TeacherRecords.leaveRow(server, leave));
        });
        // student_leave/del (student_leave_id, type, cancel_time): type 1 ends the leave at cancel_time (销假); else it is withdrawn.
        server.route("student_leave/del", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject leave = ownLeave(server, r);
            if (leave == null) {
                return fail(400, "请假记录不存在");
            }
            if (r.intParam("type") == 1) {
                leave.addProperty("end_time", Long.parseLong(r.param("cancel_time")));
                leave.addProperty("cancel_time", Long.parseLong(r.param("cancel_time")));
            } else {
                server.store().records("student_leaves").remove(leave);
            }
            return ok(new JsonObject());
        });

        // ---- body temperature taken by the class card: newest first, a page before the id cursor ----
        server.route("classcard/temperature/list", SchoolServer.Auth.SCHOOL, r -> {
            int before = r.intParam("id");
            JsonArray page = new JsonArray();
            JsonArray rows = server.store().records("class_temperatures");
            for (int i = rows.size() - 1; i >= 0 && page.size() < TEMPERATURE_PAGE; i--) {
                JsonObject row = rows.get(i).getAsJsonObject();
                if (num(row, "student_id") == num(student(r.session), "user_id") && (before == 0 || num(row, "id") < before)) {
                    page.add(row.deepCopy());
                }
            }
            return Records.listOr(page, "暂无数据");
        });

        // ---- the class card's circle: a post of the parent (data = {class_id, content, create_time, pictures}) ----
        server.route("classcard/classcircle/add_dynamic", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject data;
            try {
                data = new JsonParser().parse(r.param("data")).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail(400, "参数错误");
            }
            if (str(data, "content").trim().isEmpty() && (!data.has("pictures") || data.getAsJsonArray("pictures").size() == 0)) {
                return fail(400, "请输入内容或选择图片");
            }
            JsonArray posts = server.store().records("class_circle");
            data.addProperty("id", server.store().nextId(posts));
            data.addProperty("user_id", num(r.session.person, "user_id"));
            data.addProperty("user_name", str(r.session.person, "name"));
            posts.add(data);
            return ok(new JsonObject());
        });
        // classcard/classcircle/dynamic_list (class_id): the class's posts, newest first; is_myself marks the caller's.
        server.route("classcard/classcircle/dynamic_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            JsonArray posts = server.store().records("class_circle");
            for (int i = posts.size() - 1; i >= 0; i--) {
                JsonObject post = posts.get(i).getAsJsonObject();
                if (str(post, "class_id").equals(r.param("class_id"))) {
                    JsonObject row = post.deepCopy();
                    row.addProperty("name", str(post, "user_name"));
                    row.addProperty("is_myself", num(post, "user_id") == num(r.session.person, "user_id") ? 1 : 0);
                    list.add(row);
                }
            }
            return Records.listOr(list, "暂无动态");
        });
        // classcard/classcircle/add_comment (id, content): a comment under the post, kept in its "comments".
        server.route("classcard/classcircle/add_comment", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject post = server.store().find(server.store().records("class_circle"), "id", r.param("id"));
            if (post == null) {
                return fail(400, "动态不存在");
            }
            if (r.param("content").trim().isEmpty()) {
                return fail(400, "请输入评论内容");
            }
            if (!post.has("comments")) {
                post.add("comments", new JsonArray());
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("user_id", num(r.session.person, "user_id"));
            comment.addProperty("name", str(r.session.person, "name"));
            comment.addProperty("content", r.param("content"));
            post.getAsJsonArray("comments").add(comment);
            return ok(new JsonObject());
        });
        server.route("classcard/classcircle/del_dynamic", SchoolServer.Auth.SCHOOL, Records.delete(server, "class_circle", "id"));
    }

    /** The student a session acts for: a parent's child, or the student. */
    private static JsonObject student(Store.Session session) {
        return session.child != null ? session.child : session.person;
    }

    /** The classes a teacher's groups name. */
    private static Set<Integer> classesOf(Store.Session session) {
        Set<Integer> classes = new HashSet<>();
        JsonObject details = session.person.getAsJsonObject("details");
        if (details != null && details.has("group")) {
            for (JsonElement g : details.getAsJsonArray("group")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("detail")) {
                    classes.add(num(c.getAsJsonObject(), "class_id"));
                }
            }
        }
        return classes;
    }

    /** The leave named by student_leave_id, when it is the caller's child's. */
    private static JsonObject ownLeave(SchoolServer server, SchoolServer.Request r) {
        JsonObject leave = server.store().find(server.store().records("student_leaves"), "id", r.param("student_leave_id"));
        return leave != null && num(leave, "student_id") == num(student(r.session), "user_id") ? leave : null;
    }

    private static void setLeave(JsonObject leave, SchoolServer.Request r) {
        leave.addProperty("start_time", Long.parseLong(r.param("begin_time")));
        leave.addProperty("end_time", Long.parseLong(r.param("end_time")));
        leave.addProperty("reason", r.param("remark"));
        leave.addProperty("mobile", r.param("mobile"));
    }
}
