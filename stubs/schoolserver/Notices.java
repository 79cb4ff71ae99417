// Stand-in for the school server: the notices of both sides (home-school and intra-school), the class board, the dormitory and approvals.
package schoolserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records: "notices" (home-school, noticep/*) and "school_notices" (intra-school, noticet/*; their ids start at
 * 10001 so that noticep/detail, noticep/zan and the comments, which send only the id, find either kind), each with
 * user_id / name of the sender, content, create_time (seconds), targets [{id, type 1 class / 2 grade, name}] or
 * teacher_ids, dz (user ids that liked), reads (user ids that opened it), exist_vote, exist_comment, picture, voice;
 * "comments" (content_id, function_id, user_id, content, is_show, reply), "votes" (content_id, function_id, option,
 * polls {user id: option ids}), "notice_groups" (user_id, group_name, teacher_ids).
 */
final class Notices {
    private Notices() {
    }

    static void register(SchoolServer server) {
        registerNotices(server);
        registerComments(server);
        registerVotes(server);
        registerGroups(server);
        registerClassCard(server);
        registerBoardPosts(server);
        registerAttendance(server);
        registerDormitory(server);
        registerApprovals(server);
    }

    // ---- class board (classcard_classes: class_id, classcard_id, face_entry, lock; classcard_menus; classcard_notices) ----

    private static void registerClassCard(SchoolServer server) {
        // school_public/2b_app_classcard_menu: the board's publish buttons and the classes with a board, by grade.
        server.route("school_public/2b_app_classcard_menu", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray grades = new JsonArray();
            for (JsonElement e : server.store().records("classcard_classes")) {
                JsonObject card = e.getAsJsonObject();
                JsonObject clazz = server.store().find(server.store().list("classes"), "class_id", num(card, "class_id"));
                JsonObject grade = server.store().find(grades, "grade_name", str(clazz, "grade_name"));
                if (grade == null) {
                    grade = new JsonObject();
                    grade.addProperty("grade_name", str(clazz, "grade_name"));
                    grade.addProperty("export", false);
                    grade.add("class", new JsonArray());
                    grades.add(grade);
                }
                JsonObject item = new JsonObject();
                item.addProperty("class_id", num(card, "class_id"));
                item.addProperty("classcard_id", num(card, "classcard_id"));
                item.addProperty("class_name", str(clazz, "class_name"));
                grade.getAsJsonArray("class").add(item);
            }
            JsonArray menu = new JsonArray();
            for (int id = 1; id <= 3; id++) {
                JsonObject m = new JsonObject();
                m.addProperty("function_id", id);
                menu.add(m);
            }
            JsonObject data = new JsonObject();
            data.add("menu", num(r.session.person, "user_type") == 1 ? menu : new JsonArray());
            data.add("class", grades);
            return ok(data);
        });
        // school_public/2b_app_classcard_class_menu (class_id): the rows of one board; face entry (6) and lock (28) carry the board's status.
        server.route("school_public/2b_app_classcard_class_menu", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject card = server.store().find(server.store().records("classcard_classes"), "class_id", r.param("class_id"));
            if (card == null) {
                return noData("该班级没有班牌");
            }
            JsonArray menu = new JsonArray();
            for (JsonElement e : server.store().records("classcard_menus")) {
                JsonObject row = new JsonObject();
                JsonArray list = e.getAsJsonObject().getAsJsonArray("list").deepCopy();
                for (JsonElement item : list) {
                    JsonObject i = item.getAsJsonObject();
                    if (num(i, "function_id") == 6 || num(i, "function_id") == 28) {
                        i.addProperty("status", num(card, num(i, "function_id") == 6 ? "face_entry" : "lock"));
                    }
                }
                row.add("list", list);
                menu.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("menu", menu);
            return ok(data);
        });
        server.route("school_public/face_entry_set", SchoolServer.Auth.SCHOOL, r -> boardStatus(server, r, "face_entry"));
        server.route("classcard/lock/status", SchoolServer.Auth.SCHOOL, r -> boardStatus(server, r, "lock"));
        // classcard/screenshot/push (class_id): asks the board for a screenshot; it is kept in classcard_screenshots.
        server.route("classcard/screenshot/push", SchoolServer.Auth.SCHOOL, r -> {
            if (server.store().find(server.store().records("classcard_classes"), "class_id", r.param("class_id")) == null) {
                return fail(400, "该班级没有班牌");
            }
            JsonObject shot = Records.add(server, "classcard_screenshots", r);
            shot.addProperty("url", r.base + "files/screenshot_" + r.param("class_id") + ".png");
            return ok(new JsonObject());
        });
        // classcard/screenshot/details (class_id): the board's latest screenshot (a placeholder in stubs/schoolserver/files), or 204.
        server.route("classcard/screenshot/details", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray shots = Records.matching(server, "classcard_screenshots", r, "class_id");
            return shots.size() == 0 ? noData("该班牌暂无截屏") : ok(shots.get(shots.size() - 1).getAsJsonObject());
        });
        // classcard/notice/list (class_id, type 1 school / 2 class / 3 welcome, past 0 showing / 1 ended, last_id)
        server.route("classcard/notice/list", SchoolServer.Auth.SCHOOL, r -> {
            long now = System.currentTimeMillis() / 1000;
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("classcard_notices")) {
                JsonObject n = e.getAsJsonObject();
                long end = Long.parseLong(str(n, "end_time").isEmpty() ? "0" : str(n, "end_time"));
                boolean ended = end != 0 && end < now;
                if (num(n, "type") != r.intParam("type") || r.params.containsKey("past") && ended != (r.intParam("past") == 1)
                        || !r.param("class_id").isEmpty() && !str(n, "class_ids").contains(r.param("class_id"))) {
                    continue;
                }
                JsonObject row = n.deepCopy();
                row.addProperty("power", num(n, "user_id") == me(r) ? 1 : 0);
                list.add(row);
            }
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("last_id", -1);
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("pagenation", pagenation);
            return ok(data);
        });
        // classcard/notice/details (notice_id): the notice, with power 1 for its author.
        server.route("classcard/notice/details", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject n = server.store().find(server.store().records("classcard_notices"), "id", r.param("notice_id"));
            if (n == null) {
                return fail(400, "数据不存在");
            }
            JsonObject row = n.deepCopy();
            row.addProperty("power", num(n, "user_id") == me(r) ? 1 : 0);
            return ok(row);
        });
        // classcard/notice/del (notice_id, class_id): with a class of several, only that class leaves the notice.
        server.route("classcard/notice/del", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject n = server.store().find(server.store().records("classcard_notices"), "id", r.param("notice_id"));
            if (n == null || r.param("class_id").isEmpty() || !str(n, "class_ids").contains(",")) {
                return Records.delete(server, "classcard_notices", "notice_id").handle(r);
            }
            List<String> ids = new ArrayList<>(Arrays.asList(str(n, "class_ids").split(",")));
            int at = ids.indexOf(r.param("class_id"));
            if (at < 0) {
                return fail(400, "数据不存在");
            }
            ids.remove(at);
            n.getAsJsonArray("object").remove(at);
            n.addProperty("class_ids", String.join(",", ids));
            return ok(new JsonObject());
        });
        // classcard/notice/object (type): the boards' classes by grade and the background colours of a welcome notice.
        server.route("classcard/notice/object", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray grades = new JsonArray();
            for (JsonElement e : server.store().records("classcard_classes")) {
                JsonObject clazz = server.store().find(server.store().list("classes"), "class_id", num(e.getAsJsonObject(), "class_id"));
                JsonObject grade = server.store().find(grades, "grade_name", str(clazz, "grade_name"));
                if (grade == null) {
                    grade = new JsonObject();
                    grade.addProperty("grade_name", str(clazz, "grade_name"));
                    grade.add("class_list", new JsonArray());
                    grades.add(grade);
                }
                JsonObject item = new JsonObject();
                item.addProperty("class_id", num(clazz, "class_id"));
                item.addProperty("class_name", str(clazz, "class_name"));
                grade.getAsJsonArray("class_list").add(item);
            }
            JsonArray colors = new JsonArray();
            for (String color : new String[] {"#F5A623", "#4A90E2", "#7ED321"}) {
                colors.add(color);
            }
            JsonObject data = new JsonObject();
            data.add("grade", grades);
            data.add("color", colors);
            return ok(data);
        });
        // classcard/notice/add (class_ids, type, title, pic_key, start_time and end_time "yyyy-MM-dd HH:mm" or none)
        server.route("classcard/notice/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("class_ids").isEmpty()) {
                return fail(400, "请选择发布设备");
            }
            JsonObject n = publishedOnBoard(server, "classcard_notices", r, false);
            n.addProperty("type", r.intParam("type"));
            JsonArray object = new JsonArray();
            for (String id : r.param("class_ids").split(",")) {
                JsonObject clazz = server.store().find(server.store().list("classes"), "class_id", id);
                object.add(clazz == null ? id : str(clazz, "grade_name") + str(clazz, "class_name"));
            }
            n.add("object", object);
            return ok(n.deepCopy());
        });
    }

    // ---- class board: conduct and class style (classcard_conduct, classcard_styles: class_id, describes, pic_urls, upload_date) ----

    private static void registerBoardPosts(SchoolServer server) {
        boardPosts(server, "classcard/conduct/", "Add", "classcard_conduct");
        boardPosts(server, "classcard/class_style/", "setting", "classcard_styles");
    }

    /** list (class_id, id: the last id shown, 0 first; newest first), add (class_id, data_json {describes, pic_urls}) and del (id). */
    private static void boardPosts(SchoolServer server, String prefix, String add, String feature) {
        server.route(prefix + "list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray all = server.store().records(feature);
            JsonArray list = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject post = all.get(i).getAsJsonObject();
                if (str(post, "class_id").equals(r.param("class_id")) && (r.intParam("id") <= 0 || num(post, "id") < r.intParam("id"))) {
                    list.add(post.deepCopy());
                }
            }
            return Records.listOr(list, "暂无数据");
        });
        server.route(prefix + add, SchoolServer.Auth.SCHOOL, r -> {
            JsonObject body = new JsonParser().parse(r.param("data_json").isEmpty() ? "{}" : r.param("data_json")).getAsJsonObject();
            if (str(body, "describes").isEmpty() && array(body, "pic_urls").size() == 0) {
                return fail(400, "发布内容不能为空");
            }
            JsonArray all = server.store().records(feature);
            JsonObject post = new JsonObject();
            post.addProperty("id", server.store().nextId(all));
            post.addProperty("class_id", r.param("class_id"));
            post.addProperty("user_id", me(r));
            post.addProperty("describes", str(body, "describes"));
            post.add("pic_urls", array(body, "pic_urls").deepCopy());
            post.addProperty("upload_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            all.add(post);
            return ok(new JsonObject());
        });
        server.route(prefix + "del", SchoolServer.Auth.SCHOOL, Records.delete(server, feature, "id"));
    }

    // ---- class board: attendance (classcard_attendance: class_id, sign_id, start_time, end_time, sign_list of the
    // students [student_id, student_name, sign_in, sign_out]; a day's changes are kept under days.<date>) ----

    private static void registerAttendance(SchoolServer server) {
        // classcard/attendance_sheet/day_details (class_id, date): the day's sign periods with their counts.
        server.route("classcard/attendance_sheet/day_details", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("classcard_attendance")) {
                JsonObject period = e.getAsJsonObject();
                if (!str(period, "class_id").equals(r.param("class_id"))) {
                    continue;
                }
                JsonArray signs = signsOfDay(period, r.param("date"));
                int actual = 0;
                for (JsonElement sign : signs) {
                    actual += num(sign.getAsJsonObject(), "sign_in") == 0 ? 0 : 1;
                }
                JsonObject row = new JsonObject();
                for (String field : new String[] {"sign_id", "start_time", "end_time"}) {
                    row.add(field, period.get(field));
                }
                row.addProperty("total", signs.size());
                row.addProperty("actual", actual);
                row.addProperty("late_num", 0);
                row.addProperty("not_sign_num", signs.size() - actual);
                row.add("sign_list", signs.deepCopy());
                list.add(row);
            }
            return Records.listOr(list, "暂无考勤");
        });
        // classcard/attendance_sheet/one_key_setup (class_id, date, sign_id, status 1 sign in / 2 sign out, student_ids)
        server.route("classcard/attendance_sheet/one_key_setup", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject period = null;
            for (JsonElement e : server.store().records("classcard_attendance")) {
                if (str(e.getAsJsonObject(), "class_id").equals(r.param("class_id")) && str(e.getAsJsonObject(), "sign_id").equals(r.param("sign_id"))) {
                    period = e.getAsJsonObject();
                }
            }
            if (period == null || r.param("student_ids").isEmpty()) {
                return fail(400, "数据不存在");
            }
            JsonArray signs = signsOfDay(period, r.param("date"));
            if (!period.has("days")) {
                period.add("days", new JsonObject());
            }
            period.getAsJsonObject("days").add(r.param("date"), signs);
            List<String> ids = Arrays.asList(r.param("student_ids").split(","));
            for (JsonElement sign : signs) {
                if (ids.contains(str(sign.getAsJsonObject(), "student_id"))) {
                    sign.getAsJsonObject().addProperty(r.intParam("status") == 2 ? "sign_out" : "sign_in", 1);
                }
            }
            return ok(new JsonObject());
        });
    }

    /** The sign list of a period on a date: the day's changes, or the list as seeded. */
    private static JsonArray signsOfDay(JsonObject period, String date) {
        JsonObject days = period.has("days") ? period.getAsJsonObject("days") : new JsonObject();
        return days.has(date) ? days.getAsJsonArray(date) : array(period, "sign_list").deepCopy();
    }

    /**
     * A notice for boards from the params sent: its author's name and avatar, times as epoch seconds ("0" for always),
     * which the class board's screens format, or as sent, which the dormitory's screens print.
     */
    private static JsonObject publishedOnBoard(SchoolServer server, String feature, SchoolServer.Request r, boolean asSent) {
        JsonObject n = Records.add(server, feature, r);
        n.addProperty("teacher_name", str(r.session.person, "name"));
        n.addProperty("avatar", str(r.session.person, "avatar"));
        n.addProperty("pic_key", r.param("pic_key"));
        for (String field : new String[] {"start_time", "end_time"}) {
            String time = "0";
            if (!r.param(field).isEmpty()) {
                try {
                    time = asSent ? r.param(field) : String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.param(field)).getTime() / 1000);
                } catch (ParseException e) {
                    time = r.param(field);
                }
            }
            n.addProperty(field, time);
        }
        return n;
    }

    private static SchoolServer.Reply boardStatus(SchoolServer server, SchoolServer.Request r, String field) {
        JsonObject card = server.store().find(server.store().records("classcard_classes"), "class_id", r.param("class_id"));
        if (card == null) {
            return fail(400, "该班级没有班牌");
        }
        card.addProperty(field, r.intParam("status"));
        return ok(new JsonObject());
    }

    // ---- dormitory (dormitory_buildings: building_name, floor_list of room_list with student_list; dormitory_notices; classcard_devices) ----

    private static void registerDormitory(SchoolServer server) {
        server.route("classcard_new/school_manage/dormitory/sign_list", SchoolServer.Auth.SCHOOL, Records.list(server, "dormitory_buildings"));
        // classcard/dormitory/list (id: the last id shown, 0 first): newest first.
        server.route("classcard/dormitory/list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray all = server.store().records("dormitory_notices");
            JsonArray list = new JsonArray();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject n = all.get(i).getAsJsonObject().deepCopy();
                if (r.intParam("id") > 0 && num(n, "id") >= r.intParam("id")) {
                    continue;
                }
                n.addProperty("is_myself", num(n, "user_id") == me(r) ? 1 : 0);
                list.add(n);
            }
            return Records.listOr(list, "暂无公告");
        });
        server.route("classcard/dormitory/del", SchoolServer.Auth.SCHOOL, Records.delete(server, "dormitory_notices", "id"));
        // classcard_new/school_manage/dormitory/sign_detail (dormitory_id: the room's qrcode): the room's students and who signed in.
        server.route("classcard_new/school_manage/dormitory/sign_detail", SchoolServer.Auth.SCHOOL, r -> {
            for (JsonElement b : server.store().records("dormitory_buildings")) {
                for (JsonElement f : array(b.getAsJsonObject(), "floor_list")) {
                    for (JsonElement room : array(f.getAsJsonObject(), "room_list")) {
                        if (str(room.getAsJsonObject(), "qrcode").equals(r.param("dormitory_id"))) {
                            JsonArray students = array(room.getAsJsonObject(), "student_list");
                            int notSigned = 0;
                            for (JsonElement st : students) {
                                notSigned += num(st.getAsJsonObject(), "sign_in") == 1 ? 0 : 1;
                            }
                            JsonObject data = new JsonObject();
                            data.addProperty("dormitory_number", str(room.getAsJsonObject(), "room_name"));
                            data.addProperty("total", students.size());
                            data.addProperty("not_sign", notSigned);
                            data.addProperty("color_status", notSigned == 0 ? 0 : notSigned == students.size() ? 1 : 2);
                            data.add("student_list", students.deepCopy());
                            return ok(data);
                        }
                    }
                }
            }
            return noData("暂无数据");
        });
        // classcard/dormitory/device_list: the dormitory boards (classcard_devices: classcard_id, name).
        server.route("classcard/dormitory/device_list", SchoolServer.Auth.SCHOOL, Records.list(server, "classcard_devices"));
        // classcard/dormitory/add (classcard_ids, title, pic_key, start_time and end_time "yyyy-MM-dd HH:mm" or none)
        server.route("classcard/dormitory/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("classcard_ids").isEmpty()) {
                return fail(400, "请选择发布设备");
            }
            return ok(publishedOnBoard(server, "dormitory_notices", r, true).deepCopy());
        });
    }

    // ---- approvals: special classroom bookings (approvals: theme, appointment_date, metting_place, user_id, originator, appointment_status) ----

    private static void registerApprovals(SchoolServer server) {
        // classcard/special/list (type 1 to approve / 2 mine)
        server.route("classcard/special/list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("approvals")) {
                JsonObject a = e.getAsJsonObject();
                boolean mine = num(a, "user_id") == me(r);
                if (r.intParam("type") == 2 ? mine : num(a, "appointment_status") == 0 && !mine) {
                    list.add(a.deepCopy());
                }
            }
            return Records.listOr(list, "暂无数据");
        });
        // classcard/special/approval (id, type 0 agree / 1 refuse): status 2 booked, 1 refused.
        server.route("classcard/special/approval", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject a = server.store().find(server.store().records("approvals"), "id", r.param("id"));
            if (a == null) {
                return fail(400, "数据不存在");
            }
            a.addProperty("appointment_status", r.intParam("type") == 0 ? 2 : 1);
            return ok(new JsonObject());
        });
        server.route("classcard/special/del", SchoolServer.Auth.SCHOOL, Records.delete(server, "approvals", "id"));
        server.route("classcard/special/detail", SchoolServer.Auth.SCHOOL, Records.detail(server, "approvals", "id"));
        // classcard/special/special_classroom_list (date): the special classrooms, status 1 when booked that day.
        server.route("classcard/special/special_classroom_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("special_classrooms")) {
                JsonObject room = e.getAsJsonObject().deepCopy();
                boolean booked = false;
                for (JsonElement b : server.store().records("approvals")) {
                    JsonObject a = b.getAsJsonObject();
                    booked |= num(a, "classroom_id") == num(room, "classroom_id") && num(a, "appointment_status") == 2
                            && str(a, "appointment_date").startsWith(r.param("date"));
                }
                room.addProperty("status", booked ? 1 : 0);
                list.add(room);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        // classcard/special/teacher_list (name): the school's teachers to invite, by part of the name.
        server.route("classcard/special/teacher_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().list("people")) {
                JsonObject t = e.getAsJsonObject();
                if (num(t, "user_type") == 1 && num(t, "user_id") != me(r) && str(t, "name").contains(r.param("name"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("user_id", num(t, "user_id"));
                    item.addProperty("user_name", str(t, "name"));
                    item.addProperty("course_name", firstCourse(t));
                    item.addProperty("avatar", str(t, "avatar"));
                    list.add(item);
                }
            }
            return Records.listOr(list, "暂无数据");
        });
        // classcard/special/add (id -1 new / the refused booking to book again, classroom_id, appointment_date, theme,
        // content, user_ids): a booking waiting for approval.
        server.route("classcard/special/add", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject room = server.store().find(server.store().records("special_classrooms"), "classroom_id", r.param("classroom_id"));
            if (room == null) {
                return fail(400, "教室不存在");
            }
            JsonArray approvals = server.store().records("approvals");
            JsonObject a = server.store().find(approvals, "id", r.param("id"));
            if (a == null || num(a, "user_id") != me(r)) {
                a = new JsonObject();
                a.addProperty("id", server.store().nextId(approvals));
                approvals.add(a);
            }
            a.addProperty("user_id", me(r));
            a.addProperty("originator", str(r.session.person, "name"));
            a.addProperty("theme", r.param("theme"));
            a.addProperty("content", r.param("content"));
            a.addProperty("appointment_date", r.param("appointment_date"));
            a.addProperty("classroom_id", num(room, "classroom_id"));
            a.addProperty("metting_place", str(room, "classroom_name"));
            JsonArray users = new JsonArray();
            for (String id : r.param("user_ids").split(",")) {
                JsonObject p = id.isEmpty() ? null : server.store().person(Integer.parseInt(id));
                if (p != null) {
                    users.add(str(p, "name"));
                }
            }
            a.add("attend_users", users);
            a.addProperty("appointment_status", 0);
            return ok(new JsonObject());
        });
    }

    /** The course of a teacher's first class with one, or "". */
    private static String firstCourse(JsonObject teacher) {
        JsonObject details = teacher.has("details") ? teacher.getAsJsonObject("details") : new JsonObject();
        for (JsonElement g : array(details, "group")) {
            for (JsonElement c : array(g.getAsJsonObject(), "detail")) {
                if (c.isJsonObject() && !str(c.getAsJsonObject(), "course_name").isEmpty()) {
                    return str(c.getAsJsonObject(), "course_name");
                }
            }
        }
        return "";
    }

    // ---- home-school and intra-school notices ----

    private static void registerNotices(SchoolServer server) {
        server.route("noticep/list", SchoolServer.Auth.SCHOOL, r -> noticeList(server, "notices", r));
        server.route("noticet/list", SchoolServer.Auth.SCHOOL, r -> noticeList(server, "school_notices", r));
        server.route("noticep/detail", SchoolServer.Auth.SCHOOL, r -> noticeDetail(server, r));
        server.route("noticep/object", SchoolServer.Auth.SCHOOL, r -> noticeObject(server, r));
        server.route("noticep/add", SchoolServer.Auth.SCHOOL, r -> noticeAdd(server, "notices", r));
        server.route("noticet/add", SchoolServer.Auth.SCHOOL, r -> noticeAdd(server, "school_notices", r));
        // noticep/zan (noticep_id, status 1 like / 0 undo)
        server.route("noticep/zan", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject notice = notice(server, r.param("noticep_id"));
            if (notice == null) {
                return fail(400, "通知不存在");
            }
            JsonArray dz = changing(notice, "dz");
            remove(dz, me(r));
            if (r.intParam("status") == 1) {
                dz.add(me(r));
            }
            return ok(new JsonObject());
        });
        // noticep/status (noticep_id, status 1): the sender deletes the notice.
        server.route("noticep/status", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject notice = notice(server, r.param("noticep_id"));
            if (notice == null || num(notice, "user_id") != me(r)) {
                return fail(400, "通知不存在");
            }
            if (r.intParam("status") == 1) {
                server.store().records("notices").remove(notice);
                server.store().records("school_notices").remove(notice);
            }
            return ok(new JsonObject());
        });
    }

    static int me(SchoolServer.Request r) {
        return num(r.session.person, "user_id");
    }

    /** The notice of either kind with this id, or null. */
    static JsonObject notice(SchoolServer server, String id) {
        JsonObject n = server.store().find(server.store().records("notices"), "id", id);
        return n != null ? n : server.store().find(server.store().records("school_notices"), "id", id);
    }

    /** The class a parent's child or a student is in, or 0 for a teacher. */
    static int classOf(SchoolServer.Request r) {
        JsonObject student = r.session.child != null ? r.session.child : num(r.session.person, "user_type") == 0 ? r.session.person : null;
        return student == null ? 0 : num(student.getAsJsonObject("details"), "class_id");
    }

    /** Whether a caller sees a notice: its sender; a teacher named in it (intra-school) or any teacher (home-school); a family of a class or grade it names. */
    private static boolean visible(SchoolServer server, JsonObject notice, SchoolServer.Request r) {
        if (num(notice, "user_id") == me(r)) {
            return true;
        }
        if (notice.has("teacher_ids")) {
            return contains(array(notice, "teacher_ids"), me(r));
        }
        int classId = classOf(r);
        if (classId == 0) {
            return num(r.session.person, "user_type") == 1;
        }
        JsonObject clazz = server.store().find(server.store().list("classes"), "class_id", classId);
        for (JsonElement e : array(notice, "targets")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "type") == 2 ? num(t, "id") == num(clazz, "grade_id") : num(t, "id") == classId) {
                return true;
            }
        }
        return false;
    }

    /** noticep/list, noticet/list (last_id, keyword): newest first, 10 a page after last_id; pagenation.last_id -1 at the end. */
    private static SchoolServer.Reply noticeList(SchoolServer server, String feature, SchoolServer.Request r) {
        JsonArray all = server.store().records(feature);
        String keyword = r.param("keyword");
        int lastId = r.intParam("last_id");
        JsonArray list = new JsonArray();
        boolean more = false;
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject n = all.get(i).getAsJsonObject();
            if (!visible(server, n, r) || lastId > 0 && num(n, "id") >= lastId
                    || !keyword.isEmpty() && !str(n, "content").contains(keyword) && !str(n, "name").contains(keyword)) {
                continue;
            }
            if (list.size() == 10) {
                more = true;
                break;
            }
            JsonObject row = new JsonObject();
            row.addProperty("noticep", num(n, "id"));
            row.addProperty("aid", 0);
            row.addProperty("name", str(n, "name"));
            row.addProperty("sex", num(server.store().person(num(n, "user_id")), "sex"));
            row.addProperty("avatar", "");
            row.addProperty("create_time", n.get("create_time").getAsLong());
            row.addProperty("content", str(n, "content"));
            JsonArray pictures = array(n, "picture");
            row.addProperty("picture", pictures.size() > 0 ? str(pictures.get(0).getAsJsonObject(), "address") : "");
            row.addProperty("exist_voice", array(n, "voice").size() > 0 ? 1 : 0);
            row.addProperty("exist_vote", num(n, "exist_vote"));
            row.addProperty("questionnaire_id", 0);
            row.addProperty("pl_num", comments(server, n).size());
            row.addProperty("dz_num", array(n, "dz").size());
            list.add(row);
        }
        if (list.size() == 0 && lastId <= 0) {
            return noData("暂无通知");
        }
        JsonObject pagenation = new JsonObject();
        pagenation.addProperty("last_id", more ? num(list.get(list.size() - 1).getAsJsonObject(), "noticep") : -1);
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagenation", pagenation);
        return ok(data);
    }

    /** noticep/detail (noticep_id): the notice with its likes, comments and who of its families has read it; a family's opening marks it read. */
    private static SchoolServer.Reply noticeDetail(SchoolServer server, SchoolServer.Request r) {
        JsonObject n = notice(server, r.param("noticep_id"));
        if (n == null || !visible(server, n, r)) {
            return fail(400, "通知不存在");
        }
        int reader = classOf(r) == 0 ? me(r) : r.session.child != null ? num(r.session.child, "user_id") : me(r);
        if (!contains(array(n, "reads"), reader)) {
            changing(n, "reads").add(reader);
        }
        boolean mine = num(n, "user_id") == me(r);
        JsonObject d = new JsonObject();
        d.addProperty("aid", 0);
        d.addProperty("noticep_id", num(n, "id"));
        d.addProperty("teacher_name", str(n, "name"));
        d.addProperty("sex", num(server.store().person(num(n, "user_id")), "sex"));
        d.addProperty("avatar", "");
        d.addProperty("content", str(n, "content"));
        d.addProperty("create_time", n.get("create_time").getAsLong());
        d.addProperty("dz_num", array(n, "dz").size());
        d.addProperty("dz_status", contains(array(n, "dz"), me(r)) ? 1 : 0);
        d.addProperty("dz_permit", 1);
        d.addProperty("pl_num", comments(server, n).size());
        d.addProperty("is_comment", commented(server, n, me(r)) ? 1 : 0);
        d.addProperty("exist_vote", num(n, "exist_vote"));
        d.addProperty("exist_comment", num(n, "exist_comment"));
        d.addProperty("is_remind", 0);
        d.addProperty("is_myself", mine ? 1 : 0);
        d.addProperty("show_unread", mine ? 1 : 0);
        d.addProperty("is_lead_toa", 0);
        d.addProperty("questionnaire_id", 0);
        d.add("picture", array(n, "picture").deepCopy());
        d.add("voice", array(n, "voice").deepCopy());
        d.add("attachment", new JsonArray());
        d.add("external_link", new JsonArray());
        JsonArray object = new JsonArray();
        for (JsonElement t : array(n, "targets")) {
            object.add(str(t.getAsJsonObject(), "name"));
        }
        for (JsonElement t : array(n, "teacher_ids")) {
            object.add(str(server.store().person(t.getAsInt()), "name"));
        }
        d.add("object", object);
        // Read and unread students of the named classes, by class.
        JsonArray readClasses = new JsonArray();
        JsonArray unreadClasses = new JsonArray();
        int all = 0;
        int read = 0;
        for (JsonElement c : server.store().list("classes")) {
            JsonObject clazz = c.getAsJsonObject();
            if (!namesClass(n, clazz)) {
                continue;
            }
            JsonArray readers = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonElement p : server.store().list("people")) {
                JsonObject person = p.getAsJsonObject();
                if (num(person, "user_type") == 0 && num(person.getAsJsonObject("details"), "class_id") == num(clazz, "class_id")) {
                    JsonObject student = new JsonObject();
                    student.addProperty("student_name", str(person, "name"));
                    student.addProperty("avatar", str(person, "avatar"));
                    student.addProperty("sex", num(person, "sex"));
                    student.addProperty("sequence_no", "");
                    (contains(array(n, "reads"), num(person, "user_id")) ? readers : others).add(student);
                }
            }
            all += readers.size() + others.size();
            read += readers.size();
            readClasses.add(classEntry(clazz, readers));
            unreadClasses.add(classEntry(clazz, others));
        }
        JsonObject readEntity = new JsonObject();
        readEntity.addProperty("read_num", read);
        readEntity.add("class_list", readClasses);
        JsonObject unreadEntity = new JsonObject();
        unreadEntity.addProperty("all_num", all);
        unreadEntity.addProperty("unread_num", all - read);
        unreadEntity.add("class_list", unreadClasses);
        d.add("read", readEntity);
        d.add("unread", unreadEntity);
        return ok(d);
    }

    private static boolean namesClass(JsonObject notice, JsonObject clazz) {
        for (JsonElement e : array(notice, "targets")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "type") == 2 ? num(t, "id") == num(clazz, "grade_id") : num(t, "id") == num(clazz, "class_id")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject classEntry(JsonObject clazz, JsonArray students) {
        JsonObject entry = new JsonObject();
        entry.addProperty("class_name", str(clazz, "grade_name") + str(clazz, "class_name"));
        entry.add("list", students);
        return entry;
    }

    /** noticep/object: the classes the teacher teaches and their grades. */
    private static SchoolServer.Reply noticeObject(SchoolServer server, SchoolServer.Request r) {
        JsonArray classes = new JsonArray();
        JsonArray grades = new JsonArray();
        JsonObject details = r.session.person.getAsJsonObject("details");
        if (details != null && details.has("group")) {
            for (JsonElement g : details.getAsJsonArray("group")) {
                for (JsonElement c : g.getAsJsonObject().getAsJsonArray("detail")) {
                    JsonObject clazz = c.getAsJsonObject();
                    if (server.store().find(classes, "class_id", num(clazz, "class_id")) == null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("class_id", num(clazz, "class_id"));
                        item.addProperty("class_name", str(clazz, "grade_name") + str(clazz, "class_name"));
                        classes.add(item);
                    }
                    if (server.store().find(grades, "grade_id", num(clazz, "grade_id")) == null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("grade_id", num(clazz, "grade_id"));
                        item.addProperty("grade_name", str(clazz, "grade_name"));
                        grades.add(item);
                    }
                }
            }
        }
        if (classes.size() == 0) {
            return noData("暂无可发布的对象");
        }
        JsonObject data = new JsonObject();
        data.add("class_info", classes);
        data.add("grade_info", grades);
        data.add("take_class_info", new JsonArray());
        data.add("take_grade_info", new JsonArray());
        data.add("xuanxiu_class_info", new JsonArray());
        return ok(data);
    }

    /**
     * noticep/add, noticet/add (id 0 new / an id to edit, content, visible_type, object: JSON list of targets
     * {id, type, name} for home-school or {teacher_id, name} for intra-school, optional picture / voice JSON lists
     * {address, fname, fsize, time}, optional vote: option JSON list of texts and select_max_num).
     */
    private static SchoolServer.Reply noticeAdd(SchoolServer server, String feature, SchoolServer.Request r) {
        if (r.param("content").isEmpty()) {
            return fail(400, "请输入内容");
        }
        JsonArray object;
        try {
            object = new JsonParser().parse(r.param("object")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(400, "请选择发布对象");
        }
        if (object.size() == 0) {
            return fail(400, "请选择发布对象");
        }
        JsonArray list = server.store().records(feature);
        JsonObject n = r.intParam("id") > 0 ? server.store().find(list, "id", r.intParam("id")) : null;
        if (n == null) {
            n = new JsonObject();
            n.addProperty("id", Math.max(server.store().nextId(list), feature.equals("school_notices") ? 10001 : 1));
            n.addProperty("user_id", me(r));
            n.addProperty("name", str(r.session.person, "name"));
            n.addProperty("create_time", System.currentTimeMillis() / 1000);
            n.addProperty("exist_vote", 0);
            n.addProperty("exist_comment", 1);
            n.add("dz", new JsonArray());
            n.add("reads", new JsonArray());
            list.add(n);
        }
        n.addProperty("content", r.param("content"));
        n.addProperty("visible_type", r.intParam("visible_type"));
        JsonArray targets = new JsonArray();
        JsonArray teachers = new JsonArray();
        for (JsonElement e : object) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("teacher_id")) {
                teachers.add(num(o, "teacher_id"));
            } else {
                JsonObject t = new JsonObject();
                t.addProperty("id", num(o, "id"));
                t.addProperty("type", num(o, "type"));
                t.addProperty("name", str(o, "name"));
                targets.add(t);
            }
        }
        n.add(teachers.size() > 0 ? "teacher_ids" : "targets", teachers.size() > 0 ? teachers : targets);
        for (String media : new String[]{"picture", "voice"}) {
            if (!r.param(media).isEmpty()) {
                n.add(media, new JsonParser().parse(r.param(media)));
            }
        }
        // a vote (option: JSON list of its texts, select_max_num) replaces the notice's vote, polls and all
        if (!r.param("option").isEmpty()) {
            JsonArray votes = server.store().records("votes");
            votes.remove(server.store().find(votes, "content_id", num(n, "id")));
            JsonArray options = new JsonArray();
            for (JsonElement e : new JsonParser().parse(r.param("option")).getAsJsonArray()) {
                JsonObject option = new JsonObject();
                option.addProperty("option_id", options.size() + 1);
                option.addProperty("content", e.getAsString());
                options.add(option);
            }
            n.addProperty("exist_vote", options.size() > 0 ? 1 : 0);
            if (options.size() > 0) {
                JsonObject vote = new JsonObject();
                vote.addProperty("id", server.store().nextId(votes));
                vote.addProperty("content_id", num(n, "id"));
                vote.addProperty("function_id", 1);
                vote.addProperty("vote_type", r.intParam("select_max_num") > 1 ? 1 : 0);
                vote.addProperty("select_max_num", r.intParam("select_max_num"));
                vote.add("option", options);
                vote.add("polls", new JsonObject());
                votes.add(vote);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("noticep_id", num(n, "id"));
        return ok(data);
    }

    // ---- comments (shared: content_id with function_id names what they are on) ----

    private static JsonArray comments(SchoolServer server, JsonObject notice) {
        JsonArray out = new JsonArray();
        for (JsonElement e : server.store().records("comments")) {
            if (num(e.getAsJsonObject(), "content_id") == num(notice, "id")) {
                out.add(e);
            }
        }
        return out;
    }

    private static boolean commented(SchoolServer server, JsonObject notice, int userId) {
        for (JsonElement e : comments(server, notice)) {
            if (num(e.getAsJsonObject(), "user_id") == userId) {
                return true;
            }
        }
        return false;
    }

    /** The owner of what a comment is on: the sender of a notice (function 1 / 2), else nobody. */
    private static int ownerOf(SchoolServer server, SchoolServer.Request r) {
        JsonObject n = r.intParam("function_id") <= 2 ? notice(server, r.param("content_id")) : null;
        return num(n, "user_id");
    }

    private static JsonObject commentView(SchoolServer server, JsonObject c) {
        JsonObject person = server.store().person(num(c, "user_id"));
        JsonObject v = new JsonObject();
        v.addProperty("comment_id", num(c, "id"));
        v.addProperty("user_id", num(c, "user_id"));
        v.addProperty("user_type", num(person, "user_type"));
        v.addProperty("identity", num(person, "user_type") == 1 ? 4 : 0);
        v.addProperty("name", str(person, "name"));
        v.addProperty("avatar", str(person, "avatar"));
        v.addProperty("sex", num(person, "sex"));
        v.addProperty("content", str(c, "content"));
        v.addProperty("is_show", c.has("is_show") ? num(c, "is_show") : 1);
        v.addProperty("create_time", c.get("create_time").getAsLong());
        JsonArray replies = new JsonArray();
        for (JsonElement e : array(c, "reply")) {
            JsonObject reply = commentView(server, e.getAsJsonObject());
            reply.remove("reply");
            replies.add(reply);
        }
        v.add("reply", replies);
        return v;
    }

    private static void registerComments(SchoolServer server) {
        // comment/list_app (content_id, function_id, show_num): the owner sees every comment, others the shown ones and their own.
        server.route("comment/list_app", SchoolServer.Auth.SCHOOL, r -> {
            int owner = ownerOf(server, r);
            JsonArray list = new JsonArray();
            boolean mine = false;
            for (JsonElement e : Records.matching(server, "comments", r, "content_id", "function_id")) {
                JsonObject c = e.getAsJsonObject();
                mine |= num(c, "user_id") == me(r);
                if (owner == me(r) || num(c, "user_id") == me(r) || !c.has("is_show") || num(c, "is_show") == 1) {
                    list.add(commentView(server, c));
                }
            }
            if (list.size() == 0 && r.intParam("show_num") > 0) {
                return noData("没有更多评论");
            }
            JsonObject data = new JsonObject();
            data.addProperty("allow_comment", owner == me(r) || !mine ? 1 : 0);
            data.addProperty("is_myself", owner == me(r) ? 1 : 0);
            data.addProperty("total", list.size());
            data.addProperty("last_id", -1);
            data.add("list", list);
            return ok(data);
        });
        // comment/add (content_id, function_id, content; or comment_index_id for an activity): answers the new comment.
        server.route("comment/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("content").isEmpty()) {
                return fail(400, "评论不能为空");
            }
            JsonObject c = newComment(server, r);
            server.store().records("comments").add(c);
            return ok(commentView(server, c));
        });
        // comment/reply (comment_id, content, content_id, function_id)
        server.route("comment/reply", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject parent = server.store().find(server.store().records("comments"), "id", r.param("comment_id"));
            if (parent == null) {
                return fail(400, "评论不存在");
            }
            JsonObject c = newComment(server, r);
            changing(parent, "reply").add(c);
            return ok(commentView(server, c));
        });
        // comment/status (comment_id, status): the owner shows (1) or hides (0) a comment.
        server.route("comment/status", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject c = server.store().find(server.store().records("comments"), "id", r.param("comment_id"));
            if (c == null) {
                return fail(400, "评论不存在");
            }
            c.addProperty("is_show", r.intParam("status"));
            return ok(new JsonObject());
        });
        // comment/set (content_id, function_id, status): the sender turns comments on (1) or off (0).
        server.route("comment/set", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject n = r.intParam("function_id") <= 2 ? notice(server, r.param("content_id")) : null;
            if (n == null) {
                return fail(400, "数据不存在");
            }
            n.addProperty("exist_comment", r.intParam("status"));
            return ok(new JsonObject());
        });
        server.route("comment/del", SchoolServer.Auth.SCHOOL, Records.delete(server, "comments", "comment_id"));
    }

    private static JsonObject newComment(SchoolServer server, SchoolServer.Request r) {
        JsonObject c = new JsonObject();
        // Every param is kept: a comment on another kind of content names it in its own params (comment_index_id).
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            c.addProperty(p.getKey(), p.getValue());
        }
        int id = server.store().nextId(server.store().records("comments"));
        for (JsonElement e : server.store().records("comments")) {
            for (JsonElement reply : array(e.getAsJsonObject(), "reply")) {
                id = Math.max(id, num(reply.getAsJsonObject(), "id") + 1);
            }
        }
        c.addProperty("id", id);
        c.addProperty("content_id", r.intParam("content_id"));
        c.addProperty("function_id", r.intParam("function_id"));
        c.addProperty("user_id", me(r));
        c.addProperty("content", r.param("content"));
        c.addProperty("is_show", 1);
        c.addProperty("create_time", System.currentTimeMillis() / 1000);
        return c;
    }

    // ---- votes ----

    private static void registerVotes(SchoolServer server) {
        // vote/show (content_id, function_id): the options with their counts and the caller's choice.
        server.route("vote/show", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray found = Records.matching(server, "votes", r, "content_id", "function_id");
            if (found.size() == 0) {
                return noData("暂无投票");
            }
            JsonObject vote = found.get(0).getAsJsonObject();
            JsonObject polls = vote.has("polls") ? vote.getAsJsonObject("polls") : new JsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("vote_type", num(vote, "vote_type"));
            data.addProperty("select_max_num", num(vote, "select_max_num"));
            // 1 has voted (results), 2 may vote, 0 may not (a teacher)
            data.addProperty("status", polls.has(String.valueOf(voter(r))) ? 1 : num(r.session.person, "user_type") == 1 ? 0 : 2);
            data.addProperty("play_num", polls.size());
            data.addProperty("select_option", polls.has(String.valueOf(voter(r))) ? polls.get(String.valueOf(voter(r))).getAsString() : "");
            JsonArray options = new JsonArray();
            for (JsonElement e : vote.getAsJsonArray("option")) {
                JsonObject option = e.getAsJsonObject().deepCopy();
                int count = 0;
                for (java.util.Map.Entry<String, JsonElement> p : polls.entrySet()) {
                    count += java.util.Arrays.asList(p.getValue().getAsString().split(",")).contains(str(option, "option_id")) ? 1 : 0;
                }
                option.addProperty("select_num", count);
                options.add(option);
            }
            data.add("option", options);
            return ok(data);
        });
        // vote/poll (content_id, function_id, option_ids "1,2"): one poll for each family.
        server.route("vote/poll", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject vote = server.store().find(Records.matching(server, "votes", r, "content_id", "function_id"), "content_id", r.param("content_id"));
            if (vote == null) {
                return fail(400, "投票不存在");
            }
            if (r.param("option_ids").isEmpty()) {
                return fail(400, "请选择投票选项");
            }
            vote = server.store().find(server.store().records("votes"), "id", num(vote, "id"));
            if (!vote.has("polls")) {
                vote.add("polls", new JsonObject());
            }
            if (vote.getAsJsonObject("polls").has(String.valueOf(voter(r)))) {
                return fail(400, "您已投过票");
            }
            vote.getAsJsonObject("polls").addProperty(String.valueOf(voter(r)), r.param("option_ids"));
            return ok(new JsonObject());
        });
    }

    /** A family votes once: a parent for the child. */
    private static int voter(SchoolServer.Request r) {
        return r.session.child != null ? num(r.session.child, "user_id") : me(r);
    }

    // ---- intra-school groups and the teachers to choose from ----

    private static void registerGroups(SchoolServer server) {
        // noticet/group/list: the caller's groups with their teachers by first letter.
        server.route("noticet/group/list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("notice_groups")) {
                JsonObject g = e.getAsJsonObject();
                if (num(g, "user_id") != me(r)) {
                    continue;
                }
                JsonArray letters = new JsonArray();
                int count = 0;
                for (String id : str(g, "teacher_ids").split(",")) {
                    JsonObject person = id.trim().isEmpty() ? null : server.store().person(Integer.parseInt(id.trim()));
                    if (person == null) {
                        continue;
                    }
                    String letter = firstLetter(str(person, "name"));
                    JsonObject byLetter = server.store().find(letters, "first_letter", letter);
                    if (byLetter == null) {
                        byLetter = new JsonObject();
                        byLetter.addProperty("first_letter", letter);
                        byLetter.add("detail", new JsonArray());
                        letters.add(byLetter);
                    }
                    JsonObject t = new JsonObject();
                    t.addProperty("teacher_id", num(person, "user_id"));
                    t.addProperty("name", str(person, "name"));
                    t.addProperty("sex", num(person, "sex"));
                    t.addProperty("avatar", str(person, "avatar"));
                    byLetter.getAsJsonArray("detail").add(t);
                    count++;
                }
                JsonObject group = new JsonObject();
                group.addProperty("group_id", num(g, "id"));
                group.addProperty("group_name", str(g, "group_name"));
                group.addProperty("teacher_num", count);
                group.add("list", letters);
                list.add(group);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        // noticet/group/add (group_name, teacher_ids "2001,2002")
        server.route("noticet/group/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("group_name").isEmpty()) {
                return fail(400, "请输入群组名称");
            }
            JsonObject g = Records.add(server, "notice_groups", r);
            JsonObject data = new JsonObject();
            data.addProperty("id", num(g, "id"));
            return ok(data);
        });
        server.route("noticet/group/edit", SchoolServer.Auth.SCHOOL, Records.edit(server, "notice_groups", "group_id"));
        server.route("noticet/group/del", SchoolServer.Auth.SCHOOL, Records.delete(server, "notice_groups", "group_id"));
    }

    // ---- small helpers ----

    /** The index letter of a seeded teacher's name (by surname); "#" for others. */
    static String firstLetter(String name) {
        String surnames = "王W李L张Z刘L陈C赵Z";
        int at = name.isEmpty() ? -1 : surnames.indexOf(name.charAt(0));
        return at >= 0 && at % 2 == 0 ? String.valueOf(surnames.charAt(at + 1)) : "#";
    }

    /** The list in this field, or an empty one (not added). */
    static JsonArray array(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    /** The list in this field, added empty when missing, to change. */
    static JsonArray changing(JsonObject o, String field) {
        if (!o.has(field) || !o.get(field).isJsonArray()) {
            o.add(field, new JsonArray());
        }
        return o.getAsJsonArray(field);
    }

    static boolean contains(JsonArray list, int value) {
        for (JsonElement e : list) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    static void remove(JsonArray list, int value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getAsInt() == value) {
                list.remove(i);
            }
        }
    }
}
