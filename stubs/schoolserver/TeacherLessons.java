// Stand-in for the school server: the teacher's exercises, micro-lessons, guided study and exam marking.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records: "exercises" (one row per class an exercise went to: exercise_id, class_id, course, title, state
 * 1 not started / 2 running / 3 ended, type 1 daily / 2 time-limited / 3 voice, "questions"), "exercise_answers"
 * (one row per student and exercise: status, scores, "answers" per question, "subject" pictures, "correct"),
 * "weike" (micro-lessons with the question uuid they belong to), "guiding" (guided-study topics of a class and
 * course with their lessons, "curricula"), "marking_tasks" (exam papers to mark with their questions, "items")
 * and "marking_answers" (one row per student and question item, with the score given).
 */
final class TeacherLessons {
    private TeacherLessons() {
    }

    static void register(SchoolServer server) {
        // ---- exercises ----
        server.route("exercise_new/navigation", SchoolServer.Auth.SCHOOL, r -> ok(navigation(r)));
        server.route("exercise_new/list", SchoolServer.Auth.SCHOOL, r -> exerciseList(server, r));
        server.route("exercise_new/info", SchoolServer.Auth.SCHOOL, r -> exerciseInfo(server, r));
        server.route("exercise_new/power", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject row = exerciseRow(server, r.param("exercise_id"));
            if (row == null) {
                return fail(400, "此练习不存在或已被删除");
            }
            JsonObject power = new JsonObject();
            power.addProperty("power", num(row, "teacher_id") == num(r.session.person, "user_id") ? 1 : 0);
            return ok(power);
        });
        server.route("exercise_new/object", SchoolServer.Auth.SCHOOL, r -> ok(publishObjects(server, r)));
        server.route("exercise/object", SchoolServer.Auth.SCHOOL, r -> ok(publishObjects(server, r)));
        server.route("exercise_new/add", SchoolServer.Auth.SCHOOL, r -> addExercise(server, r));
        server.route("exercise_new/del", SchoolServer.Auth.SCHOOL, r -> deleteExercise(server, r));
        server.route("exercise/del_v3_1", SchoolServer.Auth.SCHOOL, r -> deleteExercise(server, r));
        server.route("exercise_new/question_info", SchoolServer.Auth.SCHOOL, r -> questionInfo(server, r));
        server.route("exercise_new/question_statistics", SchoolServer.Auth.SCHOOL, r -> questionStatistics(server, r));
        server.route("question/public/question_details", SchoolServer.Auth.SCHOOL, r -> questionDetails(server, r));
        server.route("exercise_new/class_marking_details", SchoolServer.Auth.SCHOOL, r -> markingDetails(server, r, "list"));
        server.route("exercise_new/class_statistics_pig", SchoolServer.Auth.SCHOOL, r -> markingDetails(server, r, "details"));
        server.route("exercise_new/my_answers", SchoolServer.Auth.SCHOOL, r -> myAnswers(server, r));
        server.route("exercise/student_answer", SchoolServer.Auth.SCHOOL, r -> studentAnswer(server, r));
        server.route("exercise_new/voice_set", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject answer = answerRow(server, r.param("exercise_id"), studentOf(r));
            if (answer == null) {
                return fail(400, "该学生未提交");
            }
            for (JsonElement a : answer.getAsJsonArray("answers")) {
                if (str(a.getAsJsonObject(), "question_item_id").equals(r.param("question_item_id"))) {
                    a.getAsJsonObject().addProperty("if_evaluate", r.param("if_evaluate"));
                }
            }
            answer.addProperty("if_evaluate", r.param("if_evaluate"));
            return ok(new JsonObject());
        });
        server.route("exercise_new/edit_answer", SchoolServer.Auth.SCHOOL, r -> editAnswer(server, r));
        server.route("exercise/answer_pic", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject row = exerciseRow(server, r.param("exercise_id"));
            if (row == null) {
                return fail(400, "此练习不存在或已被删除");
            }
            JsonObject data = new JsonObject();
            data.add("answer", row.getAsJsonArray("answer").deepCopy());
            return ok(data);
        });
        server.route("exercise/class_course_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray courses = new JsonArray();
            for (JsonElement e : teacherDetails(r, "class_id", r.param("class_id"))) {
                if (num(e.getAsJsonObject(), "course_id") == 0) {
                    continue; // the head teacher's class, no course of its own
                }
                JsonObject course = new JsonObject();
                course.addProperty("id", num(e.getAsJsonObject(), "course_id"));
                course.addProperty("name", str(e.getAsJsonObject(), "course_name"));
                courses.add(course);
            }
            return courses.size() == 0 ? noData("暂无学科") : ok(courses);
        });
        server.route("attachment/add", SchoolServer.Auth.SCHOOL, r -> ok(Records.add(server, "attachments", r).deepCopy()));

        // ---- micro-lessons ----
        server.route("weike_new/add", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject weike = Records.add(server, "weike", r);
            weike.addProperty("uuid", "wk" + UUID.randomUUID().toString().substring(0, 8));
            weike.addProperty("teacher_name", str(r.session.person, "name"));
            weike.addProperty("play_count", 0);
            weike.addProperty("created", str(weike, "create_time"));
            weike.addProperty("source", r.intParam("source"));
            JsonObject data = new JsonObject();
            data.addProperty("uuid", str(weike, "uuid"));
            return ok(data);
        });
        server.route("weike_new/add_question_relation", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject weike = server.store().find(server.store().records("weike"), "uuid", r.param("weike_uuid"));
            if (weike == null) {
                return fail(400, "微课不存在");
            }
            weike.addProperty("question_uuid", r.param("question_uuid"));
            weike.addProperty("exercise_id", r.param("exercise_id"));
            weike.addProperty("modules_id", r.param("modules_id"));
            return ok(new JsonObject());
        });
        server.route("weike_new/list_question", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("weike")) {
                JsonObject w = e.getAsJsonObject();
                if (str(w, "question_uuid").equals(r.param("uuid"))) {
                    JsonObject item = w.deepCopy();
                    item.addProperty("power", r.session.person != null && num(w, "user_id") == num(r.session.person, "user_id") ? 1 : 0);
                    list.add(item);
                }
            }
            return Records.listOr(list, "暂无微课");
        });
        server.route("weike_new/details", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject weike = server.store().find(server.store().records("weike"), "uuid", r.param("uuid"));
            if (weike == null) {
                return fail(400, "微课不存在");
            }
            weike.addProperty("play_count", num(weike, "play_count") + 1);
            JsonObject data = new JsonObject();
            data.addProperty("file_url", str(weike, "file_url").isEmpty() ? r.base + "weike/" + str(weike, "uuid") + ".mp4" : str(weike, "file_url"));
            data.addProperty("local_key", str(weike, "local_key"));
            data.addProperty("source", num(weike, "source"));
            return ok(data);
        });
        server.route("weike_new/del", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject weike = server.store().find(server.store().records("weike"), "uuid", r.param("uuid"));
            if (weike == null) {
                return fail(400, "微课不存在");
            }
            server.store().records("weike").remove(weike);
            return ok(new JsonObject());
        });

        // ---- guided study ----
        server.route("guiding_new/public/app_navigation", SchoolServer.Auth.SCHOOL, r -> ok(guidingNavigation(r)));
        server.route("guiding_new/guiding/special_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray specials = new JsonArray();
            for (JsonElement e : Records.matching(server, "guiding", r, "class_id", "course_id")) {
                JsonObject g = e.getAsJsonObject();
                JsonObject special = new JsonObject();
                special.addProperty("id", str(g, "id"));
                special.addProperty("name", str(g, "name"));
                special.addProperty("curricula_count", g.getAsJsonArray("curricula").size());
                special.addProperty("is_toa", num(g, "is_toa"));
                specials.add(special);
            }
            if (specials.size() == 0) {
                return noData("暂无专题");
            }
            JsonObject data = new JsonObject();
            data.add("special", specials);
            return ok(data);
        });
        server.route("guiding_new/guiding/student_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject special = server.store().find(server.store().records("guiding"), "id", r.param("special_id"));
            if (special == null) {
                return noData("暂无数据");
            }
            JsonArray students = new JsonArray();
            for (JsonObject s : classStudents(server, str(special, "class_id"))) {
                int finished = 0;
                for (JsonElement c : special.getAsJsonArray("curricula")) {
                    finished += has(c.getAsJsonObject().getAsJsonArray("finished"), num(s, "user_id")) ? 1 : 0;
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", num(s, "user_id"));
                row.addProperty("sequence_no", str(s.getAsJsonObject("details"), "sequence_no"));
                row.addProperty("name", str(s, "name"));
                row.addProperty("finish_count", finished);
                row.addProperty("curricula_count", special.getAsJsonArray("curricula").size());
                students.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("student", students);
            return ok(data);
        });
        server.route("guiding_new/guiding/statistics/feedback", SchoolServer.Auth.SCHOOL, r -> curriculaList(server, r, "feedback", "暂无反馈"));
        server.route("guiding_new/guiding/statistics/in_the_rough", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject lesson = curricula(server, r.param("curricula_id"));
            if (lesson == null) {
                return noData("暂无数据");
            }
            JsonArray unfinished = new JsonArray();
            for (JsonObject s : lessonStudents(server, lesson, r.param("class_id"), false)) {
                unfinished.add(str(s, "name"));
            }
            JsonObject data = new JsonObject();
            data.add("students", unfinished);
            return ok(data);
        });
        server.route("guiding_new/guiding/statistics/number", SchoolServer.Auth.SCHOOL, r -> curriculaList(server, r, "questions", "暂无数据"));
        server.route("guiding_new/guiding/statistics/name", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject lesson = curricula(server, r.param("curricula_id"));
            if (lesson == null) {
                return noData("暂无数据");
            }
            JsonArray list = new JsonArray();
            for (JsonObject s : lessonStudents(server, lesson, r.param("class_id"), true)) {
                JsonObject row = new JsonObject();
                row.addProperty("student_id", num(s, "user_id"));
                row.addProperty("student_name", str(s, "name"));
                row.addProperty("feedback", feedbackOf(lesson, str(s, "name")));
                list.add(row);
            }
            return Records.listOr(list, "暂无学生完成");
        });
        server.route("guiding_new/student/answer_details", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject lesson = curricula(server, r.param("curricula_id"));
            JsonObject answers = lesson == null ? null : lesson.getAsJsonObject("answers");
            String student = r.param("student_id").isEmpty() ? String.valueOf(studentOf(r)) : r.param("student_id");
            if (answers == null || !answers.has(student)) {
                return noData("该学生暂未作答");
            }
            return ok(answers.get(student).deepCopy());
        });

        // ---- exam marking ----
        server.route("marking_new/manage/task_list_app", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("marking_tasks")) {
                JsonObject paper = e.getAsJsonObject();
                if (isMarker(paper, r)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("marking_paper_id", num(paper, "id"));
                    row.addProperty("marking_name", str(paper, "marking_name") + str(paper, "course_name"));
                    row.addProperty("status", paperStatus(server, paper));
                    row.addProperty("is_suspend", num(paper, "is_suspend"));
                    row.addProperty("date", str(paper, "add_time"));
                    list.add(row);
                }
            }
            if (list.size() == 0) {
                return noData("暂无阅卷任务");
            }
            JsonObject data = new JsonObject();
            data.addProperty("task_count", list.size());
            data.add("list", list);
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("last_id", 0);
            data.add("pagenation", pagenation);
            return ok(data);
        });
        server.route("marking_new/manage/grade_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray grades = new JsonArray();
            for (JsonElement g : server.store().list("grades")) {
                for (JsonElement e : server.store().records("marking_tasks")) {
                    if (num(e.getAsJsonObject(), "grade_id") == num(g.getAsJsonObject(), "grade_id")) {
                        grades.add(g.deepCopy());
                        break;
                    }
                }
            }
            if (grades.size() == 0) {
                return noData("暂无年级");
            }
            JsonObject data = new JsonObject();
            data.add("grade", grades);
            return ok(data);
        });
        server.route("marking_new/manage/marking_list_app", SchoolServer.Auth.SCHOOL, r -> {
            // One row per exam (marking_name), its papers by course.
            Map<String, JsonObject> exams = new LinkedHashMap<>();
            for (JsonElement e : server.store().records("marking_tasks")) {
                JsonObject paper = e.getAsJsonObject();
                if (!r.param("grade_id").isEmpty() && !r.param("grade_id").equals(str(paper, "grade_id"))) {
                    continue;
                }
                JsonObject exam = exams.computeIfAbsent(str(paper, "marking_name"), name -> {
                    JsonObject row = new JsonObject();
                    row.addProperty("marking_name", name);
                    row.addProperty("add_time", str(paper, "add_time"));
                    row.add("course", new JsonArray());
                    return row;
                });
                JsonObject course = new JsonObject();
                course.addProperty("marking_paper_id", num(paper, "id"));
                course.addProperty("course_name", str(paper, "course_name"));
                course.addProperty("count", classStudentsOfGrade(server, num(paper, "grade_id")));
                course.addProperty("is_suspend", num(paper, "is_suspend"));
                course.addProperty("status", paperStatus(server, paper));
                course.addProperty("marking_schedule", schedule(server, paper));
                exam.getAsJsonArray("course").add(course);
            }
            if (exams.isEmpty()) {
                return noData("暂无阅卷");
            }
            JsonArray list = new JsonArray();
            exams.values().forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("list", list);
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("last_id", 0);
            data.add("pagenation", pagenation);
            return ok(data);
        });
        server.route("marking_new/manage/marking_details_app", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject paper = paper(server, r.param("marking_paper_id"));
            if (paper == null) {
                return fail(400, "阅卷不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("course_name", str(paper, "course_name"));
            data.addProperty("marking_name", str(paper, "marking_name"));
            JsonArray list = new JsonArray();
            for (JsonElement e : paper.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("name", str(item, "name"));
                row.addProperty("arbitration", "0");
                row.addProperty("problem", String.valueOf(countAnswers(server, paper, item, "is_problem")));
                row.addProperty("marking_count", String.valueOf(countAnswers(server, paper, item, "score")));
                row.addProperty("marking_mode", num(item, "marking_mode"));
                JsonArray teachers = new JsonArray();
                teachers.add(teacherName(server, num(paper, "teacher_id")));
                row.add("marking_teacher_list", teachers);
                row.add("question_leader_list", teachers.deepCopy());
                JsonArray question = new JsonArray();
                JsonObject q = new JsonObject();
                q.addProperty("question_number", str(item, "name"));
                q.add("item", new JsonArray());
                question.add(q);
                row.add("question", question);
                list.add(row);
            }
            data.add("list", list);
            return ok(data);
        });
        server.route("marking_new/task_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject paper = paper(server, r.param("marking_paper_id"));
            if (paper == null) {
                return fail(400, "阅卷不存在");
            }
            int students = classStudentsOfGrade(server, num(paper, "grade_id"));
            JsonObject data = new JsonObject();
            data.addProperty("marking_name", str(paper, "marking_name"));
            data.addProperty("exam_name", str(paper, "marking_name"));
            data.addProperty("grade_name", str(paper, "grade_name"));
            data.addProperty("course_name", str(paper, "course_name"));
            data.addProperty("student_count", students);
            JsonArray list = new JsonArray();
            for (JsonElement e : paper.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("id", num(item, "id"));
                row.addProperty("name", str(item, "name"));
                row.addProperty("is_addition", 0);
                row.addProperty("is_choose", 0);
                row.addProperty("marking_mode", num(item, "marking_mode"));
                row.addProperty("question_type", num(item, "question_type"));
                row.addProperty("marking_count", countAnswers(server, paper, item, "score"));
                row.addProperty("student_count", students);
                row.addProperty("count", students);
                list.add(row);
            }
            data.add("marking_list", list);
            data.add("list", list.deepCopy());
            data.add("arbitration_list", new JsonArray());
            return ok(data);
        });
        server.route("marking_new/task", SchoolServer.Auth.SCHOOL, r -> markingTask(server, r));
        server.route("marking_new/student_answer", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject answer = markingAnswer(server, r.param("marking_paper_id"), r.param("id"), r.param("student_id"));
            if (answer == null) {
                return noData("暂无答卷");
            }
            JsonObject data = new JsonObject();
            data.addProperty("subject_answer_pic", str(answer, "subject_answer_pic"));
            data.addProperty("postil_pic", str(answer, "postil_pic"));
            data.addProperty("problem_pic", str(answer, "problem_pic"));
            return ok(data);
        });
        server.route("marking_new/marking_answer", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject paper = paper(server, r.param("marking_paper_id"));
            JsonObject answer = markingAnswer(server, r.param("marking_paper_id"), r.param("id"), r.param("student_id"));
            if (paper == null || answer == null) {
                return fail(400, "答卷不存在");
            }
            if (r.param("score").isEmpty()) {
                return fail(400, "请打分");
            }
            answer.addProperty("score", r.param("score"));
            answer.addProperty("teacher_id", num(r.session.person, "user_id"));
            if (r.params.containsKey("postil_pic")) {
                answer.addProperty("postil_pic", r.param("postil_pic"));
            }
            JsonObject item = find(paper.getAsJsonArray("items"), "id", answer.get("item_id").getAsString());
            JsonObject data = new JsonObject();
            data.addProperty("completed_count", countAnswers(server, paper, item, "score"));
            data.addProperty("is_completed", nextUnmarked(server, paper, item) == null ? 2 : 0);
            return ok(data);
        });
        server.route("marking_new/set_problem", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject answer = markingAnswer(server, r.param("marking_paper_id"), r.param("id"), r.param("student_id"));
            if (answer == null) {
                return fail(400, "答卷不存在");
            }
            answer.addProperty("is_problem", 1);
            JsonObject data = new JsonObject();
            data.addProperty("is_problem", 1);
            return ok(data);
        });
    }

    // ---- exercises ----

    /** The caller's teaching groups (from their details): course teacher 102, lesson-prep leader 105, head teacher 106. */
    private static JsonObject navigation(SchoolServer.Request r) {
        JsonObject data = new JsonObject();
        data.add("course_teacher", teacherGroup(r, 102, true, true));
        data.add("beike_teacher", teacherGroup(r, 105, true, false));
        data.add("class_teacher", teacherGroup(r, 106, false, true));
        return data;
    }

    private static JsonObject teacherGroup(SchoolServer.Request r, int groupId, boolean byCourse, boolean withClasses) {
        JsonObject group = new JsonObject();
        group.addProperty("group_id", groupId);
        Map<Integer, JsonObject> grades = new LinkedHashMap<>();
        for (JsonElement e : groupDetails(r, groupId)) {
            JsonObject d = e.getAsJsonObject();
            JsonObject grade = grades.computeIfAbsent(num(d, "grade_id"), id -> {
                JsonObject g = new JsonObject();
                g.addProperty("grade_id", id);
                g.addProperty("grade_name", str(d, "grade_name"));
                g.add("course", new JsonArray());
                g.add("class", new JsonArray());
                return g;
            });
            JsonObject cls = new JsonObject();
            cls.addProperty("class_id", str(d, "class_id"));
            cls.addProperty("class_name", str(d, "class_name"));
            if (byCourse) {
                JsonObject course = find(grade.getAsJsonArray("course"), "course_id", str(d, "course_id"));
                if (course == null) {
                    course = new JsonObject();
                    course.addProperty("course_id", str(d, "course_id"));
                    course.addProperty("course_name", str(d, "course_name"));
                    course.add("class", new JsonArray());
                    grade.getAsJsonArray("course").add(course);
                }
                if (withClasses) {
                    course.getAsJsonArray("class").add(cls);
                }
            } else if (find(grade.getAsJsonArray("class"), "class_id", str(d, "class_id")) == null) {
                grade.getAsJsonArray("class").add(cls);
            }
        }
        if (!grades.isEmpty()) {
            JsonArray list = new JsonArray();
            grades.values().forEach(list::add);
            group.add("grade", list);
        }
        return group;
    }

    private static JsonArray groupDetails(SchoolServer.Request r, int groupId) {
        JsonObject details = r.session.person.getAsJsonObject("details");
        JsonArray out = new JsonArray();
        if (details != null && details.has("group")) {
            for (JsonElement g : details.getAsJsonArray("group")) {
                if (num(g.getAsJsonObject(), "id") == groupId) {
                    out.addAll(g.getAsJsonObject().getAsJsonArray("detail"));
                }
            }
        }
        return out;
    }

    /** The caller's course-teacher classes whose field equals the value. */
    private static JsonArray teacherDetails(SchoolServer.Request r, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : groupDetails(r, 102)) {
            if (value.isEmpty() || str(e.getAsJsonObject(), field).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** exercise_new/list (state 0 all; type 10 one class, 11 a grade; course_id 0 all courses). */
    private static SchoolServer.Reply exerciseList(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        int running = 0, unstarted = 0;
        JsonArray rows = server.store().records("exercises");
        for (int i = rows.size() - 1; i >= 0; i--) {
            JsonObject row = rows.get(i).getAsJsonObject();
            boolean byClass = r.intParam("type") == 10 || !r.param("class_id").isEmpty() && !r.param("class_id").equals("0");
            if (byClass ? !str(row, "class_id").equals(r.param("class_id")) : !r.param("grade_id").isEmpty() && !str(row, "grade_id").equals(r.param("grade_id"))) {
                continue;
            }
            if (!r.param("course_id").isEmpty() && !r.param("course_id").equals("0") && !str(row, "course_id").equals(r.param("course_id"))) {
                continue;
            }
            running += num(row, "state") == 2 ? 1 : 0;
            unstarted += num(row, "state") == 1 ? 1 : 0;
            if (r.intParam("state") != 0 && r.intParam("state") != num(row, "state")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("exercise_id", str(row, "exercise_id"));
            item.addProperty("title", str(row, "title"));
            item.addProperty("class_id", str(row, "class_id"));
            item.addProperty("class_group_id", str(row, "class_group_id"));
            item.addProperty("status", num(row, "state"));
            item.addProperty("need_correct", num(row, "need_correct"));
            item.addProperty("type", num(row, "type"));
            item.addProperty("start_time", time(row.get("start_time").getAsLong()));
            item.addProperty("end_time", time(row.get("end_time").getAsLong()));
            list.add(item);
        }
        if (list.size() == 0) {
            return noData("暂无练习");
        }
        JsonObject data = new JsonObject();
        data.addProperty("running_count", running);
        data.addProperty("unstarted_count", unstarted);
        data.add("list", Records.page(list, r));
        return ok(data);
    }

    /** exercise_new/info: the exercise with the classes it went to. */
    private static SchoolServer.Reply exerciseInfo(SchoolServer server, SchoolServer.Request r) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        if (row == null) {
            return noData("此练习不存在或已被删除");
        }
        JsonObject data = new JsonObject();
        for (String f : new String[]{"answer_show", "course_id", "group_id", "have_stem", "push_type", "score", "type", "need_correct"}) {
            data.addProperty(f, num(row, f));
        }
        for (String f : new String[]{"content", "title", "course_name", "grade_name", "teacher_name", "push_date", "exercise_id"}) {
            data.addProperty(f, str(row, f));
        }
        data.addProperty("status", num(row, "state"));
        data.addProperty("start_time", row.get("start_time").getAsLong());
        data.addProperty("end_time", row.get("end_time").getAsLong());
        data.addProperty("question_num", row.getAsJsonArray("questions").size());
        data.addProperty("allow_edit", num(row, "teacher_id") == num(r.session.person, "user_id") ? 1 : 0);
        data.add("answer", row.getAsJsonArray("answer").deepCopy());
        data.add("resource", row.getAsJsonArray("resource").deepCopy());
        JsonArray classes = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (JsonObject each : exerciseRows(server, str(row, "exercise_id"))) {
            JsonObject cls = new JsonObject();
            cls.addProperty("class_id", num(each, "class_id"));
            cls.addProperty("class_name", str(each, "class_name"));
            cls.add("group_list", new JsonArray());
            classes.add(cls);
            names.append(names.length() > 0 ? "、" : "").append(str(each, "class_name"));
        }
        data.addProperty("object_name", names.toString());
        JsonObject grade = new JsonObject();
        grade.addProperty("grade_id", num(row, "grade_id"));
        grade.addProperty("grade_name", str(row, "grade_name"));
        grade.add("class_list", classes);
        JsonArray grades = new JsonArray();
        grades.add(grade);
        JsonObject object = new JsonObject();
        object.add("list", grades);
        data.add("object", object);
        return ok(data);
    }

    /** exercise_new/object: the grades, courses and classes (with their groups) the caller may publish to (group_id 102 own classes, 105 the grade). */
    private static JsonObject publishObjects(SchoolServer server, SchoolServer.Request r) {
        Map<Integer, JsonObject> grades = new LinkedHashMap<>();
        JsonArray details = groupDetails(r, 102);
        if ("105".equals(r.param("group_id"))) {
            details.addAll(groupDetails(r, 105));
        }
        for (JsonElement e : details) {
            JsonObject d = e.getAsJsonObject();
            JsonObject grade = grades.computeIfAbsent(num(d, "grade_id"), id -> {
                JsonObject g = new JsonObject();
                g.addProperty("grade_id", id);
                g.addProperty("grade_name", str(d, "grade_name"));
                g.add("course", new JsonArray());
                return g;
            });
            JsonObject course = find(grade.getAsJsonArray("course"), "course_id", str(d, "course_id"));
            if (course == null) {
                course = new JsonObject();
                course.addProperty("course_id", num(d, "course_id"));
                course.addProperty("course_name", str(d, "course_name"));
                course.add("class_list", new JsonArray());
                course.add("layeredclass_list", new JsonArray());
                course.add("is_xuanxiu", new JsonArray());
                grade.getAsJsonArray("course").add(course);
            }
            JsonObject cls = new JsonObject();
            cls.addProperty("class_id", num(d, "class_id"));
            cls.addProperty("class_name", str(d, "class_name"));
            JsonArray groups = new JsonArray();
            for (JsonElement g : server.store().records("class_groups")) {
                if (num(g.getAsJsonObject(), "class_id") == num(d, "class_id")) {
                    groups.add(g);
                }
            }
            cls.add("group_list", groups);
            course.getAsJsonArray("class_list").add(cls);
        }
        JsonArray list = new JsonArray();
        grades.values().forEach(list::add);
        JsonObject data = new JsonObject();
        data.add("grade", list);
        return data;
    }

    /** exercise_new/add: one row per class of "object" ({"grade_id", "class": [{"class_id", "group": [...]}]}). */
    private static SchoolServer.Reply addExercise(SchoolServer server, SchoolServer.Request r) {
        JsonObject object;
        try {
            object = new JsonParser().parse(r.param("object")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(400, "请选择发布对象");
        }
        if (!object.has("class") || object.getAsJsonArray("class").size() == 0) {
            return fail(400, "请选择发布对象");
        }
        if (r.param("content").isEmpty()) {
            return fail(400, "请填写练习说明");
        }
        JsonArray rows = server.store().records("exercises");
        int exerciseId = 0;
        for (JsonElement e : rows) {
            exerciseId = Math.max(exerciseId, num(e.getAsJsonObject(), "exercise_id"));
        }
        exerciseId++;
        JsonArray questions = questionsOf(r.param("question_data"), exerciseId);
        long start = millisOrSeconds(r.param("start_time")), end = millisOrSeconds(r.param("end_time"));
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement c : object.getAsJsonArray("class")) {
            JsonObject cls = server.store().find(server.store().list("classes"), "class_id", num(c.getAsJsonObject(), "class_id"));
            if (cls == null) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", server.store().nextId(rows));
            row.addProperty("exercise_id", exerciseId);
            row.addProperty("class_id", num(cls, "class_id"));
            row.addProperty("class_name", str(cls, "class_name"));
            row.addProperty("class_group_id", "");
            row.addProperty("grade_id", num(cls, "grade_id"));
            row.addProperty("grade_name", str(cls, "grade_name"));
            row.addProperty("course_id", r.intParam("course_id"));
            JsonObject course = server.store().find(server.store().list("courses"), "course_id", r.param("course_id"));
            row.addProperty("course_name", str(course, "course_name"));
            row.addProperty("group_id", r.intParam("group_id"));
            row.addProperty("teacher_id", num(r.session.person, "user_id"));
            row.addProperty("teacher_name", str(r.session.person, "name"));
            row.addProperty("title", r.param("content"));
            row.addProperty("content", r.param("content"));
            row.addProperty("type", r.intParam("type"));
            row.addProperty("state", now < start ? 1 : now > end ? 3 : 2);
            row.addProperty("need_correct", 1);
            row.addProperty("score", scored(questions) ? 1 : 0);
            row.addProperty("answer_show", r.intParam("answer_show"));
            row.addProperty("have_stem", 0);
            row.addProperty("push_type", r.intParam("push_type"));
            row.addProperty("push_date", r.param("push_date"));
            row.addProperty("start_time", start);
            row.addProperty("end_time", end);
            JsonArray answer = new JsonArray();
            for (String pic : r.param("answer_pic").split(",")) {
                if (!pic.trim().isEmpty()) {
                    answer.add(pic.trim());
                }
            }
            row.add("answer", answer);
            JsonArray resource;
            try {
                resource = r.param("resource").isEmpty() ? new JsonArray() : new JsonParser().parse(r.param("resource")).getAsJsonArray();
            } catch (RuntimeException e) {
                resource = new JsonArray();
            }
            row.add("resource", resource);
            row.add("questions", questions.deepCopy());
            rows.add(row);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", exerciseId);
        return ok(data);
    }

    /** The app's question_data: [{"type_id", "type_name", "score", "list": [{"title", "answer", "score", "child": [...]}]}]. */
    private static JsonArray questionsOf(String questionData, int exerciseId) {
        JsonArray out = new JsonArray();
        JsonArray types;
        try {
            types = questionData.isEmpty() ? new JsonArray() : new JsonParser().parse(questionData).getAsJsonArray();
        } catch (RuntimeException e) {
            return out;
        }
        int number = 0;
        for (JsonElement t : types) {
            JsonObject type = t.getAsJsonObject();
            for (JsonElement q : type.getAsJsonArray("list")) {
                number++;
                JsonObject question = new JsonObject();
                question.addProperty("uuid", "q" + exerciseId + "-" + number);
                question.addProperty("question_item_id", number);
                question.addProperty("number", String.valueOf(number));
                question.addProperty("type_id", num(type, "type_id"));
                question.addProperty("type_name", str(type, "type_name"));
                question.addProperty("answer", str(q.getAsJsonObject(), "answer"));
                question.addProperty("score", str(q.getAsJsonObject(), "score"));
                out.add(question);
            }
        }
        return out;
    }

    private static boolean scored(JsonArray questions) {
        for (JsonElement q : questions) {
            if (!str(q.getAsJsonObject(), "score").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static SchoolServer.Reply deleteExercise(SchoolServer server, SchoolServer.Request r) {
        JsonArray rows = server.store().records("exercises");
        int before = rows.size();
        for (JsonObject row : exerciseRows(server, r.param("exercise_id"))) {
            if (num(row, "teacher_id") != num(r.session.person, "user_id")) {
                return fail(400, "无权删除此练习");
            }
            rows.remove(row);
        }
        if (rows.size() == before) {
            return fail(400, "此练习不存在或已被删除");
        }
        JsonArray answers = server.store().records("exercise_answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            if (str(answers.get(i).getAsJsonObject(), "exercise_id").equals(r.param("exercise_id"))) {
                answers.remove(i);
            }
        }
        return new SchoolServer.Reply(200, "删除成功", new JsonObject());
    }

    /** exercise_new/question_info: the questions by type, each with its answer options and micro-lesson count. */
    private static SchoolServer.Reply questionInfo(SchoolServer server, SchoolServer.Request r) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        if (row == null || row.getAsJsonArray("questions").size() == 0) {
            return noData("暂无题目");
        }
        Map<Integer, JsonObject> types = new LinkedHashMap<>();
        for (JsonElement e : row.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject type = types.computeIfAbsent(num(q, "type_id"), id -> {
                JsonObject t = new JsonObject();
                t.addProperty("type_id", id);
                t.addProperty("type_name", str(q, "type_name"));
                t.add("list", new JsonArray());
                return t;
            });
            JsonObject item = new JsonObject();
            item.addProperty("number", str(q, "number"));
            item.addProperty("score", str(q, "score"));
            item.addProperty("weike", weikeCount(server, str(q, "uuid")));
            JsonArray answer = new JsonArray();
            for (String option : str(q, "answer").isEmpty() ? new String[0] : str(q, "answer").split(",")) {
                JsonObject a = new JsonObject();
                a.addProperty("is_answer", 1);
                a.addProperty("text", option);
                answer.add(a);
            }
            item.add("answer", answer);
            item.add("child", new JsonArray());
            type.getAsJsonArray("list").add(item);
        }
        int number = 0;
        JsonArray list = new JsonArray();
        for (JsonObject t : types.values()) {
            t.addProperty("number", ++number);
            list.add(t);
        }
        JsonObject data = new JsonObject();
        data.add("question", list);
        return ok(data);
    }

    /** exercise_new/question_statistics: per question, the share of the class (or grade) that answered right. */
    private static SchoolServer.Reply questionStatistics(SchoolServer server, SchoolServer.Request r) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        if (row == null || row.getAsJsonArray("questions").size() == 0) {
            return noData("暂无题目");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : row.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            int answered = 0, right = 0;
            for (JsonElement a : server.store().records("exercise_answers")) {
                JsonObject answer = a.getAsJsonObject();
                if (!str(answer, "exercise_id").equals(str(row, "exercise_id"))
                        || !r.param("class_id").isEmpty() && !str(answer, "class_id").equals(r.param("class_id"))) {
                    continue;
                }
                JsonObject mine = find(answer.getAsJsonArray("answers"), "uuid", str(q, "uuid"));
                if (mine != null) {
                    answered++;
                    right += "1".equals(str(mine, "is_right")) ? 1 : 0;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("number", str(q, "number"));
            item.addProperty("uuid", str(q, "uuid"));
            item.addProperty("accuracy", answered == 0 ? "0" : String.valueOf(right * 100 / answered));
            item.addProperty("weike", String.valueOf(weikeCount(server, str(q, "uuid"))));
            item.addProperty("multiple", num(q, "type_id") == 2 ? 1 : 0);
            item.add("child", new JsonArray());
            list.add(item);
        }
        JsonObject type = new JsonObject();
        type.add("list", list);
        JsonArray question = new JsonArray();
        question.add(type);
        JsonObject data = new JsonObject();
        data.add("question", question);
        return ok(data);
    }

    /** question/public/question_details (uuids, comma-joined): title and parse of each question of any exercise. */
    private static SchoolServer.Reply questionDetails(SchoolServer server, SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (String uuid : r.param("uuids").split(",")) {
            for (JsonElement e : server.store().records("exercises")) {
                JsonObject q = find(e.getAsJsonObject().getAsJsonArray("questions"), "uuid", uuid.trim());
                if (q != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("uuid", str(q, "uuid"));
                    item.addProperty("title", str(q, "title").isEmpty() ? "第" + str(q, "number") + "题" : str(q, "title"));
                    item.addProperty("title_key", str(q, "title_key"));
                    item.addProperty("parse", str(q, "parse").isEmpty() ? "答案：" + str(q, "answer") : str(q, "parse"));
                    item.addProperty("parse_key", str(q, "parse_key"));
                    list.add(item);
                    break;
                }
            }
        }
        return Records.listOr(list, "暂无题目详情");
    }

    /** The students of the class (class_id) or grade (grade_id) with how they did; listName "list" or "details". */
    private static SchoolServer.Reply markingDetails(SchoolServer server, SchoolServer.Request r, String listName) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        if (row == null) {
            return noData("此练习不存在或已被删除");
        }
        String classId = r.param("class_id");
        JsonArray list = new JsonArray();
        int[] counts = new int[6];
        int total = 0, scored = 0;
        for (JsonObject exerciseClass : exerciseRows(server, str(row, "exercise_id"))) {
            if (!classId.isEmpty() && !classId.equals(str(exerciseClass, "class_id"))) {
                continue;
            }
            for (JsonObject student : classStudents(server, str(exerciseClass, "class_id"))) {
                JsonObject answer = answerRow(server, str(row, "exercise_id"), num(student, "user_id"));
                JsonObject item = new JsonObject();
                item.addProperty("student_id", num(student, "user_id"));
                item.addProperty("student_name", str(student, "name"));
                item.addProperty("sequence_no", str(student.getAsJsonObject("details"), "sequence_no"));
                item.addProperty("class_name", str(exerciseClass, "class_name"));
                item.addProperty("grade_name", str(exerciseClass, "grade_name"));
                int status = answer == null ? 3 : num(answer, "status");
                item.addProperty("status", status);
                item.addProperty("if_late", num(answer, "if_late"));
                item.addProperty("if_evaluate", str(answer, "if_evaluate"));
                item.addProperty("score", totalScore(row));
                item.addProperty("right_score", num(answer, "right_score"));
                int count = row.getAsJsonArray("questions").size(), errors = 0;
                if (answer != null) {
                    for (JsonElement a : answer.getAsJsonArray("answers")) {
                        errors += "0".equals(str(a.getAsJsonObject(), "is_right")) ? 1 : 0;
                    }
                    total += num(answer, "right_score");
                    scored++;
                }
                item.addProperty("count", count);
                item.addProperty("error_count", errors);
                counts[status]++;
                list.add(item);
            }
        }
        if (list.size() == 0) {
            return noData("暂无学生");
        }
        String[] names = {"", "待批阅", "已批阅", "未提交", "已订正", "已完成"};
        JsonArray statusAll = new JsonArray();
        for (int s : new int[]{5, 1, 3, 4}) {
            JsonObject st = new JsonObject();
            st.addProperty("status", s);
            st.addProperty("name", names[s]);
            st.addProperty("count", counts[s] + (s == 5 ? counts[2] + counts[4] : 0));
            statusAll.add(st);
        }
        JsonObject statusList = new JsonObject();
        statusList.addProperty("avg", scored == 0 ? "" : String.valueOf(total / scored));
        statusList.addProperty("student_count", list.size());
        statusList.add("status_all", statusAll);
        JsonObject data = new JsonObject();
        data.add(listName, list);
        data.add("status_list", statusList);
        return ok(data);
    }

    /** exercise_new/my_answers (exercise_id, student_id or the caller's child): the answer sheet of one student. */
    private static SchoolServer.Reply myAnswers(SchoolServer server, SchoolServer.Request r) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        if (row == null) {
            return noData("此练习不存在或已被删除");
        }
        int studentId = studentOf(r);
        JsonObject answer = answerRow(server, str(row, "exercise_id"), studentId);
        if (answer == null) {
            return noData("该学生未提交");
        }
        Map<Integer, JsonObject> types = new LinkedHashMap<>();
        int errors = 0;
        for (JsonElement e : row.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject type = types.computeIfAbsent(num(q, "type_id"), id -> {
                JsonObject t = new JsonObject();
                t.addProperty("type_id", id);
                t.addProperty("type_name", str(q, "type_name"));
                t.add("details", new JsonArray());
                return t;
            });
            JsonObject mine = find(answer.getAsJsonArray("answers"), "uuid", str(q, "uuid"));
            JsonObject d = new JsonObject();
            d.addProperty("question_item_id", num(q, "question_item_id"));
            d.addProperty("uuid", str(q, "uuid"));
            d.addProperty("number", str(q, "number"));
            d.addProperty("answer", str(q, "answer"));
            d.addProperty("score", str(q, "score"));
            d.addProperty("my_answer", str(mine, "my_answer"));
            d.addProperty("is_right", str(mine, "is_right"));
            d.addProperty("my_score", str(mine, "my_score"));
            d.addProperty("voice_key", str(mine, "voice_key"));
            d.addProperty("voice_size", str(mine, "voice_size"));
            d.addProperty("if_evaluate", str(mine, "if_evaluate"));
            d.add("child", new JsonArray());
            errors += "0".equals(str(mine, "is_right")) ? 1 : 0;
            type.getAsJsonArray("details").add(d);
        }
        JsonArray question = new JsonArray();
        types.values().forEach(question::add);
        JsonObject data = new JsonObject();
        data.addProperty("type", num(row, "type"));
        data.addProperty("status", num(answer, "status"));
        data.addProperty("is_score", num(row, "score"));
        data.addProperty("score", String.valueOf(totalScore(row)));
        data.addProperty("student_score", str(answer, "right_score"));
        data.addProperty("student_name", str(answer, "student_name"));
        data.addProperty("err_count", errors);
        data.addProperty("question_count", row.getAsJsonArray("questions").size());
        data.addProperty("size", answer.getAsJsonArray("subject").size());
        data.addProperty("next_student_id", 0);
        data.add("question", question);
        JsonObject subject = new JsonObject();
        subject.add("answer", answer.getAsJsonArray("subject").deepCopy());
        data.add("subject", subject);
        data.add("correct", answer.getAsJsonArray("correct").deepCopy());
        return ok(data);
    }

    /** exercise/student_answer: one student's objective answers (wrong ones apart) and subjective pictures. */
    private static SchoolServer.Reply studentAnswer(SchoolServer server, SchoolServer.Request r) {
        JsonObject row = exerciseRow(server, r.param("exercise_id"));
        JsonObject answer = row == null ? null : answerRow(server, str(row, "exercise_id"), studentOf(r));
        if (answer == null) {
            return noData("该学生未提交");
        }
        JsonArray details = new JsonArray(), errors = new JsonArray();
        for (JsonElement e : row.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject mine = find(answer.getAsJsonArray("answers"), "uuid", str(q, "uuid"));
            JsonObject d = new JsonObject();
            d.addProperty("number", str(q, "number"));
            d.addProperty("uuid", str(q, "uuid"));
            d.addProperty("answer", str(mine, "my_answer"));
            d.addProperty("correct", str(mine, "correct"));
            d.addProperty("if_right", "1".equals(str(mine, "is_right")) ? 1 : 0);
            d.addProperty("correct_if_right", 0);
            details.add(d);
            if ("0".equals(str(mine, "is_right"))) {
                JsonObject err = new JsonObject();
                err.addProperty("number", str(q, "number"));
                err.addProperty("uuid", str(q, "uuid"));
                err.addProperty("answer", str(mine, "my_answer"));
                err.addProperty("color", 1);
                errors.add(err);
            }
        }
        JsonObject objective = new JsonObject();
        objective.addProperty("type_id", 1);
        objective.add("details", details);
        objective.add("error", errors);
        JsonArray objectives = new JsonArray();
        objectives.add(objective);
        JsonObject subject = new JsonObject();
        subject.add("answer", answer.getAsJsonArray("subject").deepCopy());
        JsonArray correct = new JsonArray();
        for (JsonElement c : answer.getAsJsonArray("correct")) {
            JsonObject pic = new JsonObject();
            pic.addProperty("original", c.getAsString());
            pic.addProperty("postil", "");
            pic.addProperty("type", 1);
            correct.add(pic);
        }
        subject.add("correct", correct);
        subject.add("error", new JsonArray());
        subject.add("details_uuid", new JsonArray());
        JsonObject data = new JsonObject();
        data.addProperty("if_read", num(answer, "status") == 1 ? 0 : 1);
        data.addProperty("status", num(answer, "status"));
        data.add("objective", objectives);
        data.add("subject", subject);
        return ok(data);
    }

    /**
     * exercise_new/edit_answer (exercise_id, answer_pic comma-joined): with a student_id, the teacher's marked copies
     * of that student's pictures (postil, in order; the answer is then marked, status 2); without, the exercise's
     * own answer pictures.
     */
    private static SchoolServer.Reply editAnswer(SchoolServer server, SchoolServer.Request r) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : exerciseRows(server, r.param("exercise_id"))) {
            rows.add(row);
        }
        if (rows.size() == 0) {
            return fail(400, "此练习不存在或已被删除");
        }
        String[] pics = r.param("answer_pic").isEmpty() ? new String[0] : r.param("answer_pic").split(",");
        if (!r.param("student_id").isEmpty()) {
            JsonObject answer = answerRow(server, r.param("exercise_id"), r.intParam("student_id"));
            if (answer == null) {
                return fail(400, "该学生未提交");
            }
            JsonArray subject = answer.getAsJsonArray("subject");
            for (int i = 0; i < pics.length && i < subject.size(); i++) {
                subject.get(i).getAsJsonObject().addProperty("postil", pics[i].trim());
            }
            answer.addProperty("status", 2);
            return ok(new JsonObject());
        }
        for (JsonElement row : rows) {
            JsonArray answer = new JsonArray();
            for (String pic : pics) {
                answer.add(pic.trim());
            }
            row.getAsJsonObject().add("answer", answer);
            row.getAsJsonObject().addProperty("resource_hash", r.param("resource_hash"));
        }
        return ok(new JsonObject());
    }

    private static JsonObject exerciseRow(SchoolServer server, String exerciseId) {
        return server.store().find(server.store().records("exercises"), "exercise_id", exerciseId);
    }

    private static java.util.List<JsonObject> exerciseRows(SchoolServer server, String exerciseId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : server.store().records("exercises")) {
            if (str(e.getAsJsonObject(), "exercise_id").equals(exerciseId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject answerRow(SchoolServer server, String exerciseId, int studentId) {
        for (JsonElement e : server.store().records("exercise_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "exercise_id").equals(exerciseId) && num(a, "student_id") == studentId) {
                return a;
            }
        }
        return null;
    }

    /** The student_id sent, else the caller's child (a parent) or the caller (a student). */
    private static int studentOf(SchoolServer.Request r) {
        if (!r.param("student_id").isEmpty() && r.intParam("student_id") != 0) {
            return r.intParam("student_id");
        }
        return num(r.session.child != null ? r.session.child : r.session.person, "user_id");
    }

    private static int totalScore(JsonObject exercise) {
        int total = 0;
        for (JsonElement q : exercise.getAsJsonArray("questions")) {
            try {
                total += Integer.parseInt(str(q.getAsJsonObject(), "score"));
            } catch (NumberFormatException e) {
                // an unscored question
            }
        }
        return total;
    }

    private static int weikeCount(SchoolServer server, String questionUuid) {
        int count = 0;
        for (JsonElement e : server.store().records("weike")) {
            count += str(e.getAsJsonObject(), "question_uuid").equals(questionUuid) ? 1 : 0;
        }
        return count;
    }

    /** The students of a class, in the order of people, with a sequence number in their details. */
    private static java.util.List<JsonObject> classStudents(SchoolServer server, String classId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : server.store().list("people")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject details = p.getAsJsonObject("details");
            if (num(p, "user_type") == 0 && details != null && str(details, "class_id").equals(classId)) {
                JsonObject copy = p.deepCopy();
                copy.getAsJsonObject("details").addProperty("sequence_no", String.format("%02d", out.size() + 1));
                out.add(copy);
            }
        }
        return out;
    }

    private static int classStudentsOfGrade(SchoolServer server, int gradeId) {
        int count = 0;
        for (JsonElement e : server.store().list("people")) {
            JsonObject details = e.getAsJsonObject().getAsJsonObject("details");
            count += num(e.getAsJsonObject(), "user_type") == 0 && num(details, "grade_id") == gradeId ? 1 : 0;
        }
        return count;
    }

    // ---- guided study ----

    /** The caller's courses as a course teacher, each with its grades and classes; no lesson-prep group (-1). */
    private static JsonObject guidingNavigation(SchoolServer.Request r) {
        JsonObject courseTeacher = new JsonObject();
        courseTeacher.addProperty("group_id", 102);
        JsonArray courses = new JsonArray();
        for (JsonElement e : groupDetails(r, 102)) {
            JsonObject d = e.getAsJsonObject();
            JsonObject course = find(courses, "course_id", str(d, "course_id"));
            if (course == null) {
                course = new JsonObject();
                course.addProperty("course_id", num(d, "course_id"));
                course.addProperty("course_name", str(d, "course_name"));
                course.add("class", new JsonArray());
                course.add("grade", new JsonArray());
                courses.add(course);
            }
            JsonObject grade = find(course.getAsJsonArray("grade"), "grade_id", str(d, "grade_id"));
            if (grade == null) {
                grade = new JsonObject();
                grade.addProperty("grade_id", num(d, "grade_id"));
                grade.addProperty("grade_name", str(d, "grade_name"));
                grade.add("class", new JsonArray());
                course.getAsJsonArray("grade").add(grade);
            }
            JsonObject cls = new JsonObject();
            cls.addProperty("class_id", num(d, "class_id"));
            cls.addProperty("class_name", str(d, "class_name"));
            cls.addProperty("grade_id", num(d, "grade_id"));
            cls.addProperty("grade_name", str(d, "grade_name"));
            grade.getAsJsonArray("class").add(cls);
            course.getAsJsonArray("class").add(cls.deepCopy());
        }
        courseTeacher.add("course", courses);
        JsonObject beike = new JsonObject();
        beike.addProperty("group_id", -1);
        beike.add("course", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("course_teacher", courseTeacher);
        data.add("beike_teacher", beike);
        return data;
    }

    /** The lesson with this id, of any topic. */
    private static JsonObject curricula(SchoolServer server, String id) {
        for (JsonElement e : server.store().records("guiding")) {
            JsonObject lesson = find(e.getAsJsonObject().getAsJsonArray("curricula"), "id", id);
            if (lesson != null) {
                return lesson;
            }
        }
        return null;
    }

    private static String feedbackOf(JsonObject lesson, String studentName) {
        JsonObject f = find(lesson.getAsJsonArray("feedback"), "student_name", studentName);
        return str(f, "feedback");
    }

    private static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    // ---- exam marking ----

    private static JsonObject paper(SchoolServer server, String id) {
        return server.store().find(server.store().records("marking_tasks"), "id", id);
    }

    private static boolean isMarker(JsonObject paper, SchoolServer.Request r) {
        return has(paper.getAsJsonArray("markers"), num(r.session.person, "user_id"));
    }

    private static JsonObject markingAnswer(SchoolServer server, String paperId, String itemId, String studentId) {
        for (JsonElement e : server.store().records("marking_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "marking_paper_id").equals(paperId) && str(a, "item_id").equals(itemId) && str(a, "student_id").equals(studentId)) {
                return a;
            }
        }
        return null;
    }

    /** The first answer of the question item that has no score yet, or null. */
    private static JsonObject nextUnmarked(SchoolServer server, JsonObject paper, JsonObject item) {
        for (JsonElement e : server.store().records("marking_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "marking_paper_id") == num(paper, "id") && num(a, "item_id") == num(item, "id") && str(a, "score").isEmpty()) {
                return a;
            }
        }
        return null;
    }

    /** How many answers of the item have the field set (score given, problem marked). */
    private static int countAnswers(SchoolServer server, JsonObject paper, JsonObject item, String field) {
        int count = 0;
        for (JsonElement e : server.store().records("marking_answers")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "marking_paper_id") == num(paper, "id") && (item == null || num(a, "item_id") == num(item, "id"))) {
                String v = str(a, field);
                count += !v.isEmpty() && !v.equals("0") ? 1 : 0;
            }
        }
        return count;
    }

    /** 1 marking, 2 done. */
    private static int paperStatus(SchoolServer server, JsonObject paper) {
        for (JsonElement item : paper.getAsJsonArray("items")) {
            if (nextUnmarked(server, paper, item.getAsJsonObject()) != null) {
                return 1;
            }
        }
        return 2;
    }

    private static String schedule(SchoolServer server, JsonObject paper) {
        int all = 0;
        for (JsonElement e : server.store().records("marking_answers")) {
            all += num(e.getAsJsonObject(), "marking_paper_id") == num(paper, "id") ? 1 : 0;
        }
        return all == 0 ? "0" : String.valueOf(countAnswers(server, paper, null, "score") * 100 / all);
    }

    private static String teacherName(SchoolServer server, int userId) {
        return str(server.store().person(userId), "name");
    }

    /**
     * marking_new/task (marking_paper_id, id the question item): the paper to mark now, the next unscored answer of
     * the item; is_completed 2 when all are scored.
     */
    private static SchoolServer.Reply markingTask(SchoolServer server, SchoolServer.Request r) {
        JsonObject paper = paper(server, r.param("marking_paper_id"));
        if (paper == null) {
            return fail(400, "阅卷不存在");
        }
        JsonObject item = find(paper.getAsJsonArray("items"), "id", r.param("id"));
        if (item == null) {
            item = paper.getAsJsonArray("items").get(0).getAsJsonObject();
        }
        JsonObject answer = nextUnmarked(server, paper, item);
        JsonObject data = new JsonObject();
        int marked = countAnswers(server, paper, item, "score");
        data.addProperty("is_read", marked);
        data.addProperty("have_read", answer == null ? 0 : marked + 1);
        data.addProperty("is_completed", answer == null ? 2 : 0);
        data.addProperty("exist_last", marked > 0 ? 1 : 0);
        data.addProperty("exist_next", 0);
        data.addProperty("is_arbitration", 0);
        data.addProperty("is_full", 0);
        data.addProperty("is_problem", num(answer, "is_problem"));
        data.addProperty("problem_teacher", "");
        data.addProperty("marking_position", 1);
        data.addProperty("student_id", num(answer, "student_id"));
        JsonArray list = new JsonArray();
        for (JsonElement e : paper.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("id", num(it, "id"));
            row.addProperty("name", str(it, "name"));
            row.addProperty("select", num(it, "id") == num(item, "id") ? 1 : 0);
            row.addProperty("student_score", "");
            JsonArray child = new JsonArray();
            JsonObject c = new JsonObject();
            c.addProperty("id", num(it, "id"));
            c.addProperty("name", str(it, "name"));
            c.addProperty("score", str(it, "score"));
            c.addProperty("student_score", "");
            child.add(c);
            row.add("child", child);
            row.add("marking_teacher", new JsonArray());
            list.add(row);
        }
        data.add("list", list);
        return ok(data);
    }

    // ---- helpers ----

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            if (e.isJsonObject() && str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String time(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(seconds * 1000));
    }

    /** A time the app sends in milliseconds (or seconds), as seconds. */
    private static long millisOrSeconds(String value) {
        try {
            long v = Long.parseLong(value);
            return v > 100000000000L ? v / 1000 : v;
        } catch (NumberFormatException e) {
            return System.currentTimeMillis() / 1000;
        }
    }

    /** {"list": the lesson's (curricula_id) rows of one field}, or 204 when the lesson has none. */
    /** The students of the class who have (finished) or have not finished the guided-study lesson. */
    private static java.util.List<JsonObject> lessonStudents(SchoolServer server, JsonObject lesson, String classId, boolean finished) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonObject s : classStudents(server, classId)) {
            if (has(lesson.getAsJsonArray("finished"), num(s, "user_id")) == finished) {
                out.add(s);
            }
        }
        return out;
    }

    private static SchoolServer.Reply curriculaList(SchoolServer server, SchoolServer.Request r, String field, String none) {
        JsonObject lesson = curricula(server, r.param("curricula_id"));
        if (lesson == null || lesson.getAsJsonArray(field).size() == 0) {
            return noData(none);
        }
        JsonObject data = new JsonObject();
        data.add("list", lesson.getAsJsonArray(field).deepCopy());
        return ok(data);
    }
}
