// Stand-in for the school server: the teacher's shell: message feed, student files, timetable, profile and account, push and update.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records: "teacher_feed" (the teacher's message feed: function_id, function_name, teacher_name, create in
 * seconds, url, parameter and detail as the app's beans read them), "student_leaves" (shared with the leave
 * screens; pending ones show in the feed of the class's teachers), "schedules" (one period of one class:
 * class_id, period, courses of the week days with their teacher_id), "student_activity_records" (a student's
 * file). The cloud/* account endpoints (user token) serve both sides.
 */
final class TeacherShell {
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五"};
    private static final int FEED_PAGE = 10;
    private static final Random RANDOM = new Random();

    private TeacherShell() {
    }

    static void register(SchoolServer server) {
        server.route("pm_new/list_app_v5_1", SchoolServer.Auth.SCHOOL, r -> feed(server, r));
        server.route("3in1/schedule/teacher", SchoolServer.Auth.SCHOOL, r -> schedule(server, "teacher_id", r.param("teacher_id")));
        server.route("3in1/schedule/class", SchoolServer.Auth.SCHOOL, r -> schedule(server, "class_id", r.param("class_id")));
        server.route("school_public/grade_class_power_merge", SchoolServer.Auth.SCHOOL, r -> gradeClasses(server, r));
        server.route("school/setting/get_class_students", SchoolServer.Auth.SCHOOL, r -> classStudents(server, r));
        server.route("school_public/save_avatar", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("avatar").isEmpty()) {
                return fail(400, "头像不能为空");
            }
            JsonObject person = r.session.person;
            person.addProperty("avatar", r.param("avatar"));
            if (person.has("details")) {
                person.getAsJsonObject("details").addProperty("avatar", r.param("avatar"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("avatar", r.param("avatar"));
            return ok(data);
        });

        // ---- the cloud account (user token) ----
        server.route("cloud/verify_password", SchoolServer.Auth.USER, r -> {
            if (!r.param("password").equals(str(r.account, "password"))) {
                return fail(400, "密码错误");
            }
            return ok(new JsonObject());
        });
        // type 3 asks for a code to a new mobile (not yet bound); the other types to a registered one.
        server.route("cloud/send_vcode", SchoolServer.Auth.NONE, r -> {
            String mobile = r.param("mobile");
            boolean bound = server.store().find(server.store().list("accounts"), "mobile", mobile) != null;
            if (r.param("type").equals("3") ? bound : !bound) {
                return fail(400, bound ? "该手机号已被绑定" : "该手机号未注册");
            }
            server.store().codes.put(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            JsonObject data = new JsonObject();
            data.addProperty("mobile", mobile);
            return ok(data);
        });
        server.route("cloud/send_vcode_mail_new", SchoolServer.Auth.USER, r -> {
            String email = r.param("email");
            if (!email.contains("@")) {
                return fail(400, "邮箱格式不正确");
            }
            if (server.store().find(server.store().list("accounts"), "email", email) != null) {
                return fail(400, "该邮箱已被绑定");
            }
            server.store().codes.put(email, String.format("%06d", RANDOM.nextInt(1000000)));
            JsonObject data = new JsonObject();
            data.addProperty("email", email);
            return ok(data);
        });
        server.route("cloud/edit_tel", SchoolServer.Auth.USER, r -> changeAccount(server, r, "mobile", r.param("tel")));
        server.route("cloud/edit_email", SchoolServer.Auth.USER, r -> changeAccount(server, r, "email", r.param("email")));
        // cloud/child_list (kid): each child of the account with the parents bound to it.
        server.route("cloud/child_list", SchoolServer.Auth.USER, r -> {
            JsonArray list = new JsonArray();
            Set<Integer> children = new LinkedHashSet<>();
            for (JsonElement e : r.account.getAsJsonArray("relations")) {
                if (e.getAsJsonObject().has("child_user_id")) {
                    children.add(num(e.getAsJsonObject(), "child_user_id"));
                }
            }
            for (int childId : children) {
                JsonObject child = server.store().person(childId);
                JsonArray parents = new JsonArray();
                for (JsonElement a : server.store().list("accounts")) {
                    for (JsonElement rel : a.getAsJsonObject().getAsJsonArray("relations")) {
                        if (num(rel.getAsJsonObject(), "child_user_id") == childId) {
                            JsonObject parent = new JsonObject();
                            parent.addProperty("kid", str(a.getAsJsonObject(), "kid"));
                            parent.addProperty("identity", num(rel.getAsJsonObject(), "identity"));
                            parent.addProperty("mobile", str(a.getAsJsonObject(), "mobile"));
                            parents.add(parent);
                        }
                    }
                }
                JsonObject info = new JsonObject();
                info.addProperty("kid", server.store().kidOf(childId));
                info.addProperty("name", str(child, "name"));
                info.add("detail", parents);
                list.add(info);
            }
            return Records.listOr(list, "暂无孩子");
        });
    }

    /** cloud/edit_tel, cloud/edit_email: the code sent to the new value, then the account takes it. */
    private static SchoolServer.Reply changeAccount(SchoolServer server, SchoolServer.Request r, String field, String value) {
        if (value.isEmpty() || !r.param("vcode").equals(server.store().codes.get(value))) {
            return fail(400, "验证码错误");
        }
        server.store().codes.remove(value);
        r.account.addProperty(field, value);
        for (JsonElement e : r.account.getAsJsonArray("relations")) {
            JsonObject person = server.store().person(num(e.getAsJsonObject(), "user_id"));
            if (field.equals("mobile") && person != null && person.has("details")) {
                person.getAsJsonObject("details").addProperty("mobile", value);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty(field, value);
        return ok(data);
    }

    /** The class ids of the teacher's groups (任课 and 班主任). */
    private static Set<Integer> teacherClasses(JsonObject person) {
        Set<Integer> ids = new LinkedHashSet<>();
        JsonObject details = person.has("details") ? person.getAsJsonObject("details") : new JsonObject();
        if (details.has("group")) {
            for (JsonElement g : details.getAsJsonArray("group")) {
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                    if (d.getAsJsonObject().has("class_id")) {
                        ids.add(num(d.getAsJsonObject(), "class_id"));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * pm_new/list_app_v5_1 (last_id): the feed rows of the teacher and the leaves of the teacher's classes, newest
     * first, FEED_PAGE at a time; last_id is where the next page starts, -1 after the last.
     */
    private static SchoolServer.Reply feed(SchoolServer server, SchoolServer.Request r) {
        List<JsonObject> items = new ArrayList<>();
        int me = num(r.session.person, "user_id");
        for (JsonElement e : server.store().records("teacher_feed")) {
            JsonObject row = e.getAsJsonObject();
            if (num(row, "to_user_id") == 0 || num(row, "to_user_id") == me) {
                JsonObject item = row.deepCopy();
                item.addProperty("detail", row.get("detail").isJsonObject() ? row.get("detail").toString() : str(row, "detail"));
                item.addProperty("parameter", row.has("parameter") && row.get("parameter").isJsonObject() ? row.get("parameter").toString() : str(row, "parameter"));
                items.add(item);
            }
        }
        Set<Integer> classes = teacherClasses(r.session.person);
        for (JsonElement e : server.store().records("student_leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (!classes.contains(num(leave, "class_id"))) {
                continue;
            }
            JsonObject clazz = server.store().find(server.store().list("classes"), "class_id", num(leave, "class_id"));
            JsonObject detail = new JsonObject();
            detail.addProperty("student_leave_id", num(leave, "id"));
            detail.addProperty("begin_time", TeacherRecords.seconds(str(leave, "start_time")));
            detail.addProperty("end_time", TeacherRecords.seconds(str(leave, "end_time")));
            detail.addProperty("class_name", str(clazz, "grade_name") + str(clazz, "class_name"));
            detail.addProperty("remark", str(leave, "reason"));
            detail.addProperty("status", num(leave, "status"));
            JsonObject item = new JsonObject();
            item.addProperty("function_id", 19);
            item.addProperty("function_name", "学生请假");
            item.addProperty("teacher_name", str(leave, "student_name"));
            item.addProperty("sex", 0);
            item.addProperty("avatar", "");
            item.addProperty("create", leave.has("create") ? leave.get("create").getAsLong() : TeacherRecords.seconds(str(leave, "start_time")));
            item.addProperty("url", "");
            item.addProperty("parameter", "{}");
            item.addProperty("detail", detail.toString());
            items.add(item);
        }
        items.sort((a, b) -> Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong()));
        int from = Math.max(r.intParam("last_id"), 0);
        if (from >= items.size()) {
            return noData("暂无数据");
        }
        JsonArray list = new JsonArray();
        for (int i = from; i < items.size() && list.size() < FEED_PAGE; i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("task", new JsonArray());
        data.addProperty("last_id", from + list.size() < items.size() ? from + list.size() : -1);
        return ok(data);
    }

    /**
     * The week of a class (by class_id) or of a teacher (by teacher_id, each lesson with its class): the app's
     * KeChengBiaoModel, week_day and one row per period with a course per week day.
     */
    private static SchoolServer.Reply schedule(SchoolServer server, String by, String id) {
        Map<String, JsonArray> periods = new LinkedHashMap<>();
        boolean any = false;
        for (JsonElement e : server.store().records("schedules")) {
            JsonObject row = e.getAsJsonObject();
            JsonArray days = periods.computeIfAbsent(str(row, "period"), p -> {
                JsonArray empty = new JsonArray();
                for (String ignored : WEEK) {
                    JsonObject course = new JsonObject();
                    course.addProperty("name", "");
                    course.addProperty("class_name", "");
                    empty.add(course);
                }
                return empty;
            });
            JsonArray courses = row.getAsJsonArray("courses");
            for (int d = 0; d < courses.size() && d < WEEK.length; d++) {
                JsonObject lesson = courses.get(d).getAsJsonObject();
                boolean mine = by.equals("class_id") ? str(row, "class_id").equals(id) : str(lesson, "teacher_id").equals(id);
                if (mine && !str(lesson, "name").isEmpty()) {
                    JsonObject cell = days.get(d).getAsJsonObject();
                    cell.addProperty("name", str(lesson, "name"));
                    cell.addProperty("class_name", str(row, "class_name"));
                    any = true;
                }
            }
        }
        if (!any) {
            return noData("暂无课程表");
        }
        JsonArray week = new JsonArray();
        for (String day : WEEK) {
            week.add(day);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> p : periods.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("name", p.getKey());
            row.add("course", p.getValue());
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("week_day", week);
        data.add("list", list);
        return ok(data);
    }

    /** school_public/grade_class_power_merge: the grades of the teacher's classes, each with those classes. */
    private static SchoolServer.Reply gradeClasses(SchoolServer server, SchoolServer.Request r) {
        Set<Integer> mine = teacherClasses(r.session.person);
        Map<String, JsonArray> grades = new LinkedHashMap<>();
        for (JsonElement e : server.store().list("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (mine.contains(num(c, "class_id"))) {
                JsonObject item = new JsonObject();
                item.addProperty("class_id", num(c, "class_id"));
                item.addProperty("class_name", str(c, "class_name"));
                grades.computeIfAbsent(str(c, "grade_name"), g -> new JsonArray()).add(item);
            }
        }
        if (grades.isEmpty()) {
            return noData("暂无班级");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> g : grades.entrySet()) {
            JsonObject grade = new JsonObject();
            grade.addProperty("grade_name", g.getKey());
            grade.add("class", g.getValue());
            list.add(grade);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok(data);
    }

    /** school/setting/get_class_students (class_id): the students of the class, numbered in their order. */
    private static SchoolServer.Reply classStudents(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.store().list("people")) {
            JsonObject p = e.getAsJsonObject();
            if (num(p, "user_type") == 0 && p.has("details") && str(p.getAsJsonObject("details"), "class_id").equals(r.param("class_id"))) {
                JsonObject student = new JsonObject();
                student.addProperty("student_id", num(p, "user_id"));
                student.addProperty("student_name", str(p, "name"));
                student.addProperty("sex", num(p, "sex"));
                student.addProperty("avatar", str(p, "avatar"));
                student.addProperty("sequence_no", String.format("%02d", list.size() + 1));
                list.add(student);
            }
        }
        return Records.listOr(list, "暂无学生");
    }
}
