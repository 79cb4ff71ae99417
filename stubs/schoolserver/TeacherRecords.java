// Stand-in for the school server: the teacher's activities, tests and exams, leave, evaluation, classroom analysis (both sides), repair and web pages.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

final class TeacherRecords {
    private TeacherRecords() {
    }

    static void register(SchoolServer server) {
        // Activities, evaluation: the teacher's grades and classes, with their courses
        server.route("activity/class_course_list", SchoolServer.Auth.SCHOOL, r -> classCourseList(server, r));
        server.route("activity/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("title").isEmpty() || r.param("object_ids").isEmpty()) {
                return fail(400, "请填写完整");
            }
            return ok(Records.add(server, "activities", r).deepCopy());
        });
        server.route("school_public/renke_course_class_linkage", SchoolServer.Auth.SCHOOL, r -> courseClasses(server, r));

        // Tests and exams: the grades and the courses and classes the pages are filtered by
        server.route("exam_new/public/navigation_grade", SchoolServer.Auth.SCHOOL, TeacherRecords::navigationGrade);
        server.route("exam_new/analysis_new/teacher_relation_course", SchoolServer.Auth.SCHOOL, TeacherRecords::relationCourse);

        // Repair: the functions the teacher manages, reviewers, the requests and their handling
        server.route("manage/type", SchoolServer.Auth.SCHOOL, r -> manageTypes(server, r));
        server.route("manage/teacher_list", SchoolServer.Auth.SCHOOL, r -> managers(server, r));
        server.route("manage/repair/list", SchoolServer.Auth.SCHOOL, r -> repairList(server, r));
        server.route("manage/repair/add", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("remark").isEmpty() || r.param("auditor_teacher_id").isEmpty()) {
                return fail(400, "请填写报修描述和审核人");
            }
            JsonObject repair = Records.add(server, "repairs", r);
            repair.addProperty("status", 1);
            repair.addProperty("repair_time", System.currentTimeMillis() / 1000);
            return ok(repair.deepCopy());
        });
        server.route("manage/repair/edit", SchoolServer.Auth.SCHOOL, Records.edit(server, "repairs", "manage_repair_id"));
        server.route("manage/repair/del", SchoolServer.Auth.SCHOOL, r -> {
            // a request is revoked (status 0), as the app shows it afterwards
            JsonObject repair = server.store().find(server.store().records("repairs"), "id", r.param("manage_repair_id"));
            if (repair == null || num(repair, "user_id") != num(r.session.person, "user_id")) {
                return fail(400, "报修不存在");
            }
            repair.addProperty("status", 0);
            return ok(new JsonObject());
        });
        server.route("manage/repair/handle", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject repair = server.store().find(server.store().records("repairs"), "id", r.param("manage_repair_id"));
            if (repair == null) {
                return fail(400, "报修不存在");
            }
            repair.addProperty("status", r.intParam("status"));
            JsonArray replies = repair.has("reply_list") ? repair.getAsJsonArray("reply_list") : new JsonArray();
            JsonObject reply = new JsonObject();
            reply.addProperty("remark", r.param("remark"));
            reply.addProperty("reply_time", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("teacher_name", str(r.session.person, "name"));
            reply.addProperty("teacher_avatar", str(r.session.person, "avatar"));
            reply.addProperty("sex", num(r.session.person, "sex"));
            replies.add(reply);
            repair.add("reply_list", replies);
            return ok(new JsonObject());
        });

        // Classroom analysis: lesson records of a class (teacher) or of the child (parent)
        server.route("lesson_new/record/exercise_list", SchoolServer.Auth.SCHOOL, TeacherRecords::lessonCourses);
        server.route("lesson_record/list", SchoolServer.Auth.SCHOOL, r -> lessonRecords(server, r, r.param("class_id"), 0));
        server.route("lesson_record/student_list_new", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject student = r.session.child != null ? r.session.child : r.session.person;
            return lessonRecords(server, r, String.valueOf(num(student.getAsJsonObject("details"), "class_id")), num(student, "user_id"));
        });
        server.route("lesson_record/student_list_v5", SchoolServer.Auth.SCHOOL, r -> classStudents(server, r));
        server.route("lesson_record/student_list", SchoolServer.Auth.SCHOOL, r -> {
            // one student's records (student_id) in the student's class
            JsonObject student = server.store().person(r.intParam("student_id"));
            return student == null ? fail(400, "学生不存在")
                    : lessonRecords(server, r, String.valueOf(num(student.getAsJsonObject("details"), "class_id")), r.intParam("student_id"));
        });
        server.route("lesson_record/statistics", SchoolServer.Auth.SCHOOL, r -> {
            int count = 0;
            int minutes = 0;
            Map<Integer, Integer> lessons = new LinkedHashMap<>();
            for (JsonElement e : server.store().records("lesson_records")) {
                lessons.merge(num(e.getAsJsonObject(), "user_id"), 1, Integer::sum);
                if (num(e.getAsJsonObject(), "user_id") == num(r.session.person, "user_id")) {
                    count++;
                    minutes += num(e.getAsJsonObject(), "lesson_minutes");
                }
            }
            // the rank among the school's teachers by the number of lessons given: 1 + those who gave more
            int rank = 1;
            for (JsonElement e : server.store().list("people")) {
                rank += num(e.getAsJsonObject(), "user_type") == 1 && lessons.getOrDefault(num(e.getAsJsonObject(), "user_id"), 0) > count ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_num", count);
            data.addProperty("total_time", minutes);
            data.addProperty("rank", rank);
            return ok(data);
        });
        server.route("lesson_record/exercise_abstract", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject record = server.store().find(server.store().records("lesson_records"), "content_id", r.param("content_id"));
            if (record == null || !record.has("abstract")) {
                return noData("摘要为空");
            }
            JsonObject data = record.getAsJsonObject("abstract").deepCopy();
            data.addProperty("title", str(record, "title"));
            data.addProperty("score_mode", num(record, "score_mode"));
            data.addProperty("avg_score", str(record, "avg_score"));
            data.addProperty("avg_question_accuracy", str(record, "question_accuracy"));
            return ok(data);
        });

        server.route("lesson_record/student_statistics", SchoolServer.Auth.SCHOOL, r -> {
            // the child's answers to one exercise of a lesson record
            JsonObject record = server.store().find(server.store().records("lesson_records"), "content_id", r.param("content_id"));
            JsonObject child = r.session.child != null ? r.session.child : r.session.person;
            if (record == null || num(attendance(server, record, num(child, "user_id")), "attend") == 0) {
                return noData("暂无作答");
            }
            JsonObject data = new JsonObject();
            data.addProperty("score_mode", num(record, "score_mode"));
            data.add("pictures", new JsonArray());
            data.add("question_pictures", new JsonArray());
            data.add("questions", answers(server, record, num(child, "user_id")));
            return ok(data);
        });
        server.route("lesson_record/exercise_student_detail", SchoolServer.Auth.SCHOOL, r -> exerciseStudents(server, r));

        // a student's answers to one exercise of a lesson record: flat (lesson_id) or by question type (exercise_id)
        server.route("lesson_new/student_answers_v5", SchoolServer.Auth.SCHOOL, r -> studentAnswers(server, r, r.param("lesson_id"), false));
        server.route("lesson_new/record/exercise_answer_v5", SchoolServer.Auth.SCHOOL, r -> studentAnswers(server, r, r.param("exercise_id"), true));

        // the courses of a class (the parent and student indexes load them; shared with the parent shell)
        server.route("school_public/class_course", SchoolServer.Auth.SCHOOL, r -> classCourses(server, r));

        // Leave, teacher side (the parent sees the same records): the class's requests and their confirmation
        server.route("student_leave/list", SchoolServer.Auth.SCHOOL, r -> leaveList(server, r));
        server.route("student_leave/handle", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject leave = server.store().find(server.store().records("student_leaves"), "id", r.param("student_leave_id"));
            if (leave == null) {
                return fail(400, "请假不存在");
            }
            leave.addProperty("status", 1);
            leave.addProperty("handle_user_id", num(r.session.person, "user_id"));
            return ok(new JsonObject());
        });
    }

    /**
     * lesson_new/student_answers_v5 and lesson_new/record/exercise_answer_v5 (student_id): the "questions" of the
     * lesson record whose content_id is asked, as one list, or grouped by question_type (question_name, list).
     */
    static SchoolServer.Reply studentAnswers(SchoolServer server, SchoolServer.Request r, String contentId, boolean grouped) {
        JsonObject record = server.store().find(server.store().records("lesson_records"), "content_id", contentId);
        if (record == null || num(attendance(server, record, r.intParam("student_id")), "attend") == 0) {
            return noData("暂无作答");
        }
        JsonObject data = new JsonObject();
        data.addProperty("score_mode", num(record, "score_mode"));
        data.add("question_pic", new JsonArray());
        data.add("pic", new JsonArray());
        JsonArray list = new JsonArray();
        for (JsonElement q : answers(server, record, r.intParam("student_id"))) {
            if (!grouped) {
                list.add(q.deepCopy());
                continue;
            }
            int type = num(q.getAsJsonObject(), "question_type");
            JsonObject group = null;
            for (JsonElement g : list) {
                if (num(g.getAsJsonObject(), "question_type") == type) {
                    group = g.getAsJsonObject();
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("question_type", type);
                group.addProperty("question_name", QUESTION_NAMES[Math.min(type, QUESTION_NAMES.length - 1)]);
                group.add("list", new JsonArray());
                list.add(group);
            }
            group.getAsJsonArray("list").add(q.deepCopy());
        }
        data.add("list", list);
        return ok(data);
    }

    /** The student's entry in the record's "students" (attend, score, right_question_count, answers); attend 0 when none. */
    static JsonObject attendance(SchoolServer server, JsonObject record, int studentId) {
        JsonObject entry = record.has("students") ? server.store().find(record.getAsJsonArray("students"), "student_id", studentId) : null;
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("attend", 0);
            entry.add("answers", new JsonArray());
        }
        return entry;
    }

    /** The record's questions, each with the student's answer to it (answer, judge, score, subject_answer_pic); unanswered: judge 2. */
    static JsonArray answers(SchoolServer server, JsonObject record, int studentId) {
        JsonArray answers = attendance(server, record, studentId).getAsJsonArray("answers");
        JsonArray list = new JsonArray();
        for (JsonElement q : record.has("questions") ? record.getAsJsonArray("questions") : new JsonArray()) {
            JsonObject item = q.getAsJsonObject().deepCopy();
            JsonObject answer = server.store().find(answers, "question_item_id", num(item, "question_item_id"));
            item.addProperty("judge", 2);
            item.addProperty("answer", "");
            item.addProperty("score", "");
            item.addProperty("subject_answer_pic", "");
            if (answer != null) {
                answer.entrySet().forEach(e -> item.add(e.getKey(), e.getValue().deepCopy()));
            }
            list.add(item);
        }
        return list;
    }

    /**
     * lesson_record/exercise_student_detail (type_id, content_id): score_mode and list of the record's class's students
     * (student_id, student_name, attend, score, right_question_count, question_count, full_score, pictures, questions:
     * the record's questions with the student's answers).
     */
    static SchoolServer.Reply exerciseStudents(SchoolServer server, SchoolServer.Request r) {
        JsonObject record = server.store().find(server.store().records("lesson_records"), "content_id", r.param("content_id"));
        if (record == null || !record.has("questions")) {
            return noData("暂无作答");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : server.store().list("people")) {
            JsonObject person = e.getAsJsonObject();
            JsonObject details = person.getAsJsonObject("details");
            if (num(person, "user_type") == 0 && details != null && num(details, "class_id") == num(record, "class_id")) {
                JsonObject entry = attendance(server, record, num(person, "user_id"));
                JsonObject item = new JsonObject();
                item.addProperty("student_id", num(person, "user_id"));
                item.addProperty("student_name", str(person, "name"));
                item.addProperty("attend", num(entry, "attend"));
                item.addProperty("score", num(entry, "score"));
                item.addProperty("right_question_count", num(entry, "right_question_count"));
                item.addProperty("question_count", num(record, "question_count"));
                item.addProperty("full_score", num(record, "full_score"));
                item.add("pictures", new JsonArray());
                item.add("questions", answers(server, record, num(person, "user_id")));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return noData("暂无学生");
        }
        JsonObject data = new JsonObject();
        data.addProperty("score_mode", num(record, "score_mode"));
        data.add("list", list);
        return ok(data);
    }

    private static final String[] QUESTION_NAMES = {"其他", "选择题", "判断题", "填空题", "解答题", "作文题", "其他"};

    /** The teaching rows (class, grade, course) of the signed-in teacher: group 102 (subject teacher) or 106 (class teacher). */
    static JsonArray groupRows(SchoolServer.Request r, int groupId) {
        JsonArray out = new JsonArray();
        JsonObject details = r.session.person.getAsJsonObject("details");
        if (details == null || !details.has("group")) {
            return out;
        }
        for (JsonElement g : details.getAsJsonArray("group")) {
            if (num(g.getAsJsonObject(), "id") == groupId) {
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                    out.add(d.deepCopy());
                }
            }
        }
        return out;
    }

    /**
     * activity/class_course_list (type 1 subject, 2 moral): grade_list (grade_id, grade_name, is_leader,
     * course_list, url) and class_list (class_id, class_name, course_id, course_name, url: the evaluation page) of the teacher.
     */
    static SchoolServer.Reply classCourseList(SchoolServer server, SchoolServer.Request r) {
        boolean subject = !r.param("type").equals("2");
        JsonArray rows = groupRows(r, subject ? 102 : 106);
        Map<Integer, JsonObject> grades = new LinkedHashMap<>();
        JsonArray classes = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            JsonObject grade = grades.get(num(row, "grade_id"));
            if (grade == null) {
                grade = new JsonObject();
                grade.addProperty("grade_id", String.valueOf(num(row, "grade_id")));
                grade.addProperty("grade_name", str(row, "grade_name"));
                grade.addProperty("is_leader", "0");
                grade.addProperty("url", "app/evaluation/app_evaluation/index?type=" + r.param("type") + "&grade_id=" + num(row, "grade_id"));
                grade.add("course_list", new JsonArray());
                grades.put(num(row, "grade_id"), grade);
            }
            if (subject && server.store().find(grade.getAsJsonArray("course_list"), "course_id", String.valueOf(num(row, "course_id"))) == null) {
                JsonObject course = new JsonObject();
                course.addProperty("course_id", String.valueOf(num(row, "course_id")));
                course.addProperty("course_name", str(row, "course_name"));
                grade.getAsJsonArray("course_list").add(course);
            }
            JsonObject item = new JsonObject();
            item.addProperty("class_id", String.valueOf(num(row, "class_id")));
            item.addProperty("class_name", str(row, "class_name"));
            item.addProperty("grade_id", String.valueOf(num(row, "grade_id")));
            item.addProperty("grade_name", str(row, "grade_name"));
            item.addProperty("is_xuanxiu", "0");
            item.addProperty("course_id", subject ? num(row, "course_id") : 0);
            item.addProperty("course_name", subject ? str(row, "course_name") : "");
            item.addProperty("url", "app/evaluation/app_evaluation/index?type=" + r.param("type") + "&class_id=" + num(row, "class_id")
                    + "&course_id=" + (subject ? num(row, "course_id") : 0));
            classes.add(item);
        }
        if (classes.size() == 0) {
            return noData("暂无班级");
        }
        JsonArray gradeList = new JsonArray();
        grades.values().forEach(gradeList::add);
        JsonObject data = new JsonObject();
        data.add("grade_list", gradeList);
        data.add("class_list", classes);
        return ok(data);
    }

    /** school_public/renke_course_class_linkage (course_id): the classes the teacher teaches that course in. */
    static SchoolServer.Reply courseClasses(SchoolServer server, SchoolServer.Request r) {
        JsonArray classes = new JsonArray();
        for (JsonElement e : groupRows(r, 102)) {
            JsonObject row = e.getAsJsonObject();
            if (r.param("course_id").isEmpty() || r.param("course_id").equals(String.valueOf(num(row, "course_id")))) {
                JsonObject item = new JsonObject();
                item.addProperty("class_id", String.valueOf(num(row, "class_id")));
                item.addProperty("class_name", str(row, "class_name"));
                item.addProperty("grade_id", String.valueOf(num(row, "grade_id")));
                item.addProperty("grade_name", str(row, "grade_name"));
                classes.add(item);
            }
        }
        if (classes.size() == 0) {
            return noData("暂无任课班级");
        }
        JsonObject data = new JsonObject();
        data.add("class_list", classes);
        data.add("layered_class_list", new JsonArray());
        return ok(data);
    }

    /** exam_new/public/navigation_grade: list of the grades the teacher teaches in (grade_id, grade_name). */
    static SchoolServer.Reply navigationGrade(SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (int group : new int[]{102, 106}) {
            for (JsonElement e : groupRows(r, group)) {
                JsonObject row = e.getAsJsonObject();
                boolean seen = false;
                for (JsonElement g : list) {
                    seen |= num(g.getAsJsonObject(), "grade_id") == num(row, "grade_id");
                }
                if (!seen) {
                    JsonObject grade = new JsonObject();
                    grade.addProperty("grade_id", num(row, "grade_id"));
                    grade.addProperty("grade_name", str(row, "grade_name"));
                    list.add(grade);
                }
            }
        }
        return Records.listOr(list, "暂无年级");
    }

    /**
     * exam_new/analysis_new/teacher_relation_course (course_id, grade_mode): course_list of the teacher's courses
     * (course_id, course_name, grade_mode) and class_list (class_id, grade_id, class_name) of the course sent,
     * or of the first course when the course sent is none of them.
     */
    static SchoolServer.Reply relationCourse(SchoolServer.Request r) {
        JsonArray courses = new JsonArray();
        JsonArray rows = groupRows(r, 102);
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            boolean seen = false;
            for (JsonElement c : courses) {
                seen |= num(c.getAsJsonObject(), "course_id") == num(row, "course_id");
            }
            if (!seen) {
                JsonObject course = new JsonObject();
                course.addProperty("course_id", num(row, "course_id"));
                course.addProperty("course_name", str(row, "course_name"));
                course.addProperty("grade_mode", 1);
                courses.add(course);
            }
        }
        if (courses.size() == 0) {
            return noData("暂无任课科目");
        }
        String courseId = r.param("course_id");
        boolean known = false;
        for (JsonElement c : courses) {
            known |= courseId.equals(String.valueOf(num(c.getAsJsonObject(), "course_id")));
        }
        if (!known) {
            courseId = String.valueOf(num(courses.get(0).getAsJsonObject(), "course_id"));
        }
        JsonArray classes = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (courseId.equals(String.valueOf(num(row, "course_id")))) {
                JsonObject item = new JsonObject();
                item.addProperty("class_id", num(row, "class_id"));
                item.addProperty("grade_id", num(row, "grade_id"));
                item.addProperty("class_name", str(row, "class_name"));
                classes.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("course_list", courses);
        data.add("class_list", classes);
        return ok(data);
    }

    /**
     * student_leave/list: the leave records ("student_leaves": id, student_id, student_name, class_id, start_time,
     * end_time, reason, status) of a parent's child or the student, or of the teacher's classes, in the app's fields
     * (student_leave_id, begin_time and end_time in seconds, remark, class_name).
     */
    static SchoolServer.Reply leaveList(SchoolServer server, SchoolServer.Request r) {
        JsonArray classes = new JsonArray();
        for (int group : new int[]{102, 106}) {
            for (JsonElement e : groupRows(r, group)) {
                classes.add(String.valueOf(num(e.getAsJsonObject(), "class_id")));
            }
        }
        JsonObject student = r.session.child != null ? r.session.child : num(r.session.person, "user_type") == 0 ? r.session.person : null;
        JsonArray list = new JsonArray();
        for (JsonElement e : server.store().records("student_leaves")) {
            JsonObject leave = e.getAsJsonObject();
            boolean mine = student != null ? num(leave, "student_id") == num(student, "user_id")
                    : classes.contains(new com.google.gson.JsonPrimitive(String.valueOf(num(leave, "class_id"))));
            if (mine) {
                list.add(leaveRow(server, leave));
            }
        }
        if (list.size() == 0) {
            return noData("暂无请假记录");
        }
        JsonObject data = new JsonObject();
        data.add("list", Records.page(list, r));
        data.addProperty("total", list.size());
        return ok(data);
    }

    /** A leave in the fields the app's beans read (parent's QingjiaListModel, teacher's StudentQingJiaModel). */
    static JsonObject leaveRow(SchoolServer server, JsonObject leave) {
        JsonObject item = leave.deepCopy();
        item.addProperty("student_leave_id", num(leave, "id"));
        item.addProperty("begin_time", seconds(str(leave, "start_time")));
        item.addProperty("end_time", seconds(str(leave, "end_time")));
        item.addProperty("remark", str(leave, "reason"));
        JsonObject cls = server.store().find(server.store().list("classes"), "class_id", num(leave, "class_id"));
        item.addProperty("class_name", str(cls, "grade_name") + str(cls, "class_name"));
        return item;
    }

    /** A time as seconds: as given when it is a number, else read as "yyyy-MM-dd HH:mm". */
    static long seconds(String time) {
        if (time.matches("\\d+")) {
            return Long.parseLong(time);
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /** manage/type: list of the managed functions ("repair_types": function_id, name, admin_ids) with is_admin for the caller. */
    static SchoolServer.Reply manageTypes(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        String me = String.valueOf(num(r.session.person, "user_id"));
        for (JsonElement e : server.store().records("repair_types")) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            item.addProperty("is_admin", java.util.Arrays.asList(str(item, "admin_ids").split(",")).contains(me) ? 1 : 0);
            list.add(item);
        }
        return Records.listOr(list, "暂无数据");
    }

    /** manage/teacher_list (function_id): the managers of that function (teacher_id, teacher_name). */
    static SchoolServer.Reply managers(SchoolServer server, SchoolServer.Request r) {
        JsonObject type = server.store().find(server.store().records("repair_types"), "function_id", r.param("function_id"));
        JsonArray list = new JsonArray();
        if (type != null) {
            for (String id : str(type, "admin_ids").split(",")) {
                JsonObject person = id.trim().isEmpty() ? null : server.store().person(Integer.parseInt(id.trim()));
                if (person != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("teacher_id", num(person, "user_id"));
                    item.addProperty("teacher_name", str(person, "name"));
                    list.add(item);
                }
            }
        }
        return Records.listOr(list, "暂无审核人");
    }

    /** A page of at most 10 rows, or the no-data reply: pagenation.last_id is the last row's id, -1 on the last page. */
    private static SchoolServer.Reply pageById(JsonArray list, String none) {
        if (list.size() == 0) {
            return noData(none);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject pagenation = new JsonObject();
        pagenation.addProperty("last_id", list.size() < 10 ? -1 : num(list.get(list.size() - 1).getAsJsonObject(), "id"));
        data.add("pagenation", pagenation);
        return ok(data);
    }

    /**
     * manage/repair/list (last_id, paging_type, is_manage): the caller's own requests, or with is_manage=1 those
     * awaiting the caller as reviewer, newest first, 10 a page below last_id; pagenation.last_id is -1 on the last page.
     */
    static SchoolServer.Reply repairList(SchoolServer server, SchoolServer.Request r) {
        int me = num(r.session.person, "user_id");
        boolean manage = r.param("is_manage").equals("1");
        int lastId = r.intParam("last_id");
        JsonArray list = new JsonArray();
        JsonArray all = server.store().records("repairs");
        for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
            JsonObject repair = all.get(i).getAsJsonObject();
            boolean mine = manage ? num(repair, "auditor_teacher_id") == me : num(repair, "user_id") == me;
            if (!mine || lastId > 0 && num(repair, "id") >= lastId) {
                continue;
            }
            JsonObject item = repair.deepCopy();
            item.addProperty("manage_repair_id", num(repair, "id"));
            item.addProperty("auditor_teacher_name", str(server.store().person(num(repair, "auditor_teacher_id")), "name"));
            item.addProperty("user_name", str(server.store().person(num(repair, "user_id")), "name"));
            if (!item.has("reply_list")) {
                item.add("reply_list", new JsonArray());
            }
            list.add(item);
        }
        return pageById(list, "暂无报修");
    }

    /** lesson_new/record/exercise_list: exercise_record, per course of the teacher, its classes (record: class_id, name). */
    static SchoolServer.Reply lessonCourses(SchoolServer.Request r) {
        Map<Integer, JsonObject> courses = new LinkedHashMap<>();
        for (JsonElement e : groupRows(r, 102)) {
            JsonObject row = e.getAsJsonObject();
            JsonObject course = courses.get(num(row, "course_id"));
            if (course == null) {
                course = new JsonObject();
                course.addProperty("course_id", num(row, "course_id"));
                course.addProperty("course_name", str(row, "course_name"));
                course.add("record", new JsonArray());
                courses.put(num(row, "course_id"), course);
            }
            JsonObject cls = new JsonObject();
            cls.addProperty("class_id", num(row, "class_id"));
            cls.addProperty("name", str(row, "class_name"));
            course.getAsJsonArray("record").add(cls);
        }
        if (courses.isEmpty()) {
            return noData("暂无任课班级");
        }
        JsonArray list = new JsonArray();
        courses.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("exercise_record", list);
        return ok(data);
    }

    /**
     * lesson_record/list (class_id, course_id, types 0 all / 1 exercises / 2 recordings, from, to, last_id),
     * lesson_record/student_list_new (the child's class; course_id 0 all) and lesson_record/student_list (a student's
     * class; type_id as types): the "lesson_records" of a class, newest first, each with the student's attend, score
     * and right_question_count, 10 a page below last_id; pagenation.last_id is -1 on the last page.
     */
    static SchoolServer.Reply lessonRecords(SchoolServer server, SchoolServer.Request r, String classId, int studentId) {
        int lastId = r.intParam("last_id");
        int types = r.params.containsKey("types") ? r.intParam("types") : r.intParam("type_id");
        JsonArray list = new JsonArray();
        JsonArray all = server.store().records("lesson_records");
        for (int i = all.size() - 1; i >= 0 && list.size() < 10; i--) {
            JsonObject record = all.get(i).getAsJsonObject();
            String course = r.param("course_id");
            String day = str(record, "day");
            boolean match = classId.equals(String.valueOf(num(record, "class_id")))
                    && (course.isEmpty() || course.equals("0") || course.equals(String.valueOf(num(record, "course_id"))))
                    && (types == 0 || types == 1 && num(record, "type") != 3 || types == 2 && num(record, "type") == 3)
                    && (r.param("from").isEmpty() || day.compareTo(r.param("from")) >= 0)
                    && (r.param("to").isEmpty() || day.compareTo(r.param("to")) <= 0)
                    && (lastId <= 0 || num(record, "id") < lastId);
            if (match) {
                JsonObject item = record.deepCopy();
                item.remove("abstract");
                item.remove("questions");
                item.remove("students");
                JsonObject entry = attendance(server, record, studentId);
                item.addProperty("attend", num(entry, "attend"));
                item.addProperty("score", num(entry, "score"));
                item.addProperty("right_question_count", num(entry, "right_question_count"));
                list.add(item);
            }
        }
        return pageById(list, "暂无课堂记录");
    }

    /** lesson_record/student_list_v5 (class_id): the class's students (student_id, name, sex, picture, sequence_no). */
    static SchoolServer.Reply classStudents(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.store().list("people")) {
            JsonObject person = e.getAsJsonObject();
            JsonObject details = person.getAsJsonObject("details");
            if (num(person, "user_type") == 0 && details != null && r.param("class_id").equals(String.valueOf(num(details, "class_id")))) {
                JsonObject item = new JsonObject();
                item.addProperty("student_id", num(person, "user_id"));
                item.addProperty("name", str(person, "name"));
                item.addProperty("sex", num(person, "sex"));
                item.addProperty("picture", str(person, "avatar"));
                item.addProperty("sequence_no", String.valueOf(list.size() + 1));
                list.add(item);
            }
        }
        return Records.listOr(list, "暂无学生");
    }

    /** school_public/class_course (class_id): list of the courses taught in the class (course_id, course_name). */
    static SchoolServer.Reply classCourses(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement p : server.store().list("people")) {
            JsonObject details = p.getAsJsonObject().getAsJsonObject("details");
            if (details == null || !details.has("group")) {
                continue;
            }
            for (JsonElement g : details.getAsJsonArray("group")) {
                for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                    JsonObject row = d.getAsJsonObject();
                    if (row.has("course_id") && r.param("class_id").equals(String.valueOf(num(row, "class_id")))
                            && server.store().find(list, "course_id", num(row, "course_id")) == null) {
                        JsonObject course = new JsonObject();
                        course.addProperty("course_id", num(row, "course_id"));
                        course.addProperty("course_name", str(row, "course_name"));
                        list.add(course);
                    }
                }
            }
        }
        return Records.listOr(list, "暂无课程");
    }
}
