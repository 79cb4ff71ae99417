// Stand-in for the school server: the parent's and student's exercises, micro-lessons, wrong-question book, guided study, evaluation and web pages.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records: "student_exercises" (one per exercise, its questions under "question" as the app's QuestionBean list, times in
 * Unix seconds), "student_exercise_answers" (one per student and exercise: status 8 to self-mark, 1 to be marked by the
 * teacher, 4 to correct, 5 done), "student_weike" (micro-lessons by "uuid", on a question's "question_uuid"),
 * "wrong_questions" (kind lesson / exercise / exam rows of the error book, per course and student),
 * "school_modules" (function_id → status), "guiding_student" (guided-study lessons, by course and special).
 * The student is the signed-in student, or the parent's child.
 */
final class ParentStudy {
    private ParentStudy() {
    }

    private static final int PAGE = 10;

    static void register(SchoolServer server) {
        // ---- exercises (student side) ----
        server.route("exercise_new/student_count", SchoolServer.Auth.SCHOOL, r -> {
            int count = 0;
            for (JsonObject e : exercisesOf(server, r)) {
                count += pending(studentStatus(server, r, e)) ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            return ok(data);
        });
        server.route("exercise_new/list_app_toc", SchoolServer.Auth.SCHOOL, r -> {
            // status 0 all, 1 to do, 2 done; last_id is the id the previous page ended with.
            JsonArray rows = new JsonArray();
            int lastId = r.intParam("last_id");
            boolean more = false;
            for (JsonObject e : exercisesOf(server, r)) {
                int status = studentStatus(server, r, e);
                int filter = r.intParam("status");
                if (filter == 1 && !pending(status) || filter == 2 && pending(status) || lastId > 0 && num(e, "id") >= lastId) {
                    continue;
                }
                if (rows.size() == PAGE) {
                    more = true;
                    break;
                }
                JsonObject row = new JsonObject();
                row.addProperty("exercise_id", num(e, "id"));
                for (String f : new String[]{"content", "course_name", "teacher_name", "type", "question_num", "start_time",
                        "end_time", "is_score", "question_score"}) {
                    row.add(f, e.get(f));
                }
                JsonObject answer = answerOf(server, r, e);
                row.addProperty("status", status);
                row.addProperty("right", num(answer, "right_count"));
                row.addProperty("score", str(answer, "score"));
                row.addProperty("if_evaluate", str(answer, "if_evaluate"));
                rows.add(row);
            }
            if (rows.size() == 0) {
                return noData("暂无练习");
            }
            JsonObject data = new JsonObject();
            data.add("list", rows);
            data.addProperty("last_id", more ? num(rows.get(rows.size() - 1).getAsJsonObject(), "exercise_id") : -1);
            return ok(data);
        });
        routeForStudents(server, "exercise_new/info", r -> {
            JsonObject e = exercise(server, r);
            if (e == null) {
                return fail(400, "练习不存在");
            }
            JsonObject data = new JsonObject();
            for (String f : new String[]{"type", "status", "answer_show", "end_time", "exist_objective", "exist_subject", "score", "answer"}) {
                data.add(f, e.get(f));
            }
            data.addProperty("status_student", studentStatus(server, r, e));
            return ok(data);
        });
        routeForStudents(server, "exercise_new/my_answers", r -> {
            JsonObject e = exercise(server, r);
            if (e == null) {
                return fail(400, "练习不存在");
            }
            return ok(myAnswers(server, r, e));
        });
        server.route("exercise_new/set_answer", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject e = exercise(server, r);
            if (e == null) {
                return fail(400, "练习不存在");
            }
            if (answerOf(server, r, e) != null) {
                return fail(400, "已提交过答案");
            }
            JsonObject answer = new JsonObject();
            JsonArray list = server.store().records("student_exercise_answers");
            answer.addProperty("id", server.store().nextId(list));
            answer.addProperty("exercise_id", num(e, "id"));
            answer.addProperty("student_id", num(student(r), "user_id"));
            answer.addProperty("student_name", str(student(r), "name"));
            answer.addProperty("answer_data", r.param("answer_data"));
            answer.addProperty("answer_pic", r.param("answer_pic"));
            answer.addProperty("size", r.intParam("size"));
            Map<String, String> given = new LinkedHashMap<>();
            if (!r.param("answer_data").isEmpty()) {
                for (JsonElement a : new JsonParser().parse(r.param("answer_data")).getAsJsonArray()) {
                    given.put(str(a.getAsJsonObject(), "number"), str(a.getAsJsonObject(), "answer"));
                }
            }
            JsonObject marks = new JsonObject();
            for (JsonObject q : leaves(e)) {
                if (q.has("type_id") && num(q, "type_id") <= 2) {
                    marks.addProperty(str(q, "number"), str(q, "answer").equals(given.get(str(q, "number"))) ? 3 : 1);
                }
            }
            answer.add("given", toJson(given));
            answer.add("marks", marks);
            answer.addProperty("status", num(e, "exist_subject") == 1 ? num(e, "type") == 1 ? 8 : 1 : wrongCount(marks) > 0 ? 4 : 5);
            list.add(answer);
            return ok(answer.deepCopy());
        });
        server.route("exercise_new/marking_myself", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject answer = answerOf(server, r, exercise(server, r));
            if (answer == null || num(answer, "status") != 8) {
                return fail(400, "没有待自批的作答");
            }
            if (r.param("error_data").isEmpty()) {
                return fail(400, "请批阅主观题");
            }
            JsonObject marks = answer.getAsJsonObject("marks");
            for (JsonElement m : new JsonParser().parse(r.param("error_data")).getAsJsonArray()) {
                marks.addProperty(str(m.getAsJsonObject(), "number"), num(m.getAsJsonObject(), "color"));
            }
            answer.addProperty("error_data", r.param("error_data"));
            answer.addProperty("status", wrongCount(marks) > 0 ? 4 : 5);
            return ok(answer.deepCopy());
        });
        server.route("exercise_new/correct", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject answer = answerOf(server, r, exercise(server, r));
            if (answer == null) {
                return fail(400, "尚未作答");
            }
            if (r.param("answer_pic").isEmpty()) {
                return fail(400, "请上传订正图片");
            }
            JsonArray correct = new JsonArray();
            for (String url : r.param("answer_pic").split(",")) {
                correct.add(url);
            }
            answer.add("correct", correct);
            answer.addProperty("status", 5);
            return ok(answer.deepCopy());
        });
        // The questions' stems for the stem page, by uuid.
        routeForStudents(server, "question/public/question_details", r -> {
            JsonArray list = new JsonArray();
            for (String uuid : r.param("uuids").split(",")) {
                for (JsonElement e : server.store().records("student_exercises")) {
                    for (JsonObject q : leaves(e.getAsJsonObject())) {
                        if (str(q, "uuid").equals(uuid)) {
                            JsonObject item = new JsonObject();
                            item.addProperty("uuid", uuid);
                            item.addProperty("stem", str(q, "stem"));
                            item.addProperty("answer", str(q, "answer"));
                            list.add(item);
                        }
                    }
                }
            }
            return Records.listOr(list, "暂无题目");
        });

        // ---- micro-lessons ----
        // uuid: the question's; its micro-lessons.
        routeForStudents(server, "weike_new/list_question", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : server.store().records("student_weike")) {
                if (str(e.getAsJsonObject(), "question_uuid").equals(r.param("uuid"))) {
                    list.add(e.deepCopy());
                }
            }
            return Records.listOr(list, "暂无微课程");
        });
        routeForStudents(server, "weike_new/details", r -> {
            JsonObject weike = server.store().find(server.store().records("student_weike"), "uuid", r.param("uuid"));
            if (weike == null) {
                return fail(400, "微课不存在");
            }
            weike.addProperty("play_count", num(weike, "play_count") + 1);
            return ok(weike.deepCopy());
        });
        routeForStudents(server, "weike_new/del", r -> {
            JsonObject weike = server.store().find(server.store().records("student_weike"), "uuid", r.param("uuid"));
            if (weike == null) {
                return fail(400, "微课不存在");
            }
            server.store().records("student_weike").remove(weike);
            return ok(new JsonObject());
        });

        // ---- wrong-question book ----
        server.route("teaching/navigation", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement c : server.store().list("courses")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", num(c.getAsJsonObject(), "course_id"));
                item.addProperty("name", str(c.getAsJsonObject(), "course_name"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        // ids: "<app>-<function_id>,..."; each function's status of this school.
        server.route("school/modules/status", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray list = new JsonArray();
            for (String id : r.param("ids").split(",")) {
                String functionId = id.substring(id.indexOf('-') + 1);
                JsonObject module = server.store().find(server.store().records("school_modules"), "function_id", functionId);
                JsonObject item = new JsonObject();
                item.addProperty("function_id", Integer.parseInt(functionId));
                item.addProperty("status", num(module, "status"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        server.route("error_book/lesson_list", SchoolServer.Auth.SCHOOL, r -> wrongList(server, r, "lesson"));
        server.route("error_book/exercise_list", SchoolServer.Auth.SCHOOL, r -> wrongList(server, r, "exercise"));
        server.route("error_book/exam_list", SchoolServer.Auth.SCHOOL, r -> wrongList(server, r, "exam"));
        server.route("teaching/lesson_details_uuke_basic", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject row = server.store().find(server.store().records("wrong_questions"), "source_uuid", r.param("uuid"));
            return row == null ? fail(400, "课堂记录不存在") : ok(row.getAsJsonObject("lesson").deepCopy());
        });

        // ---- guided study ----
        server.route("guiding_new/student/course_list", SchoolServer.Auth.SCHOOL, r -> {
            Map<Integer, JsonObject> courses = new LinkedHashMap<>();
            for (JsonElement e : server.store().records("guiding_student")) {
                JsonObject row = e.getAsJsonObject();
                if (num(row, "class_id") != num(details(student(r)), "class_id")) {
                    continue;
                }
                JsonObject course = courses.computeIfAbsent(num(row, "course_id"), id -> {
                    JsonObject c = new JsonObject();
                    c.addProperty("course_id", id);
                    c.addProperty("course_name", str(row, "course_name"));
                    c.add("special", new JsonArray());
                    return c;
                });
                JsonObject special = server.store().find(course.getAsJsonArray("special"), "id", num(row, "special_id"));
                if (special == null) {
                    special = new JsonObject();
                    special.addProperty("id", num(row, "special_id"));
                    special.addProperty("name", str(row, "special_name"));
                    special.addProperty("is_toa", num(row, "is_toa"));
                    special.addProperty("count", 0);
                    special.addProperty("curricula_count", 0);
                    course.getAsJsonArray("special").add(special);
                }
                special.addProperty("curricula_count", num(special, "curricula_count") + 1);
                special.addProperty("count", num(special, "count") + (num(row, "finish") == 1 ? 0 : 1));
            }
            if (courses.isEmpty()) {
                return noData("暂无导学");
            }
            JsonArray list = new JsonArray();
            courses.values().forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        server.route("guiding_new/student/curricula_list_app", SchoolServer.Auth.SCHOOL, r -> {
            JsonArray rows = new JsonArray();
            int lastId = r.intParam("last_id");
            boolean more = false;
            for (JsonElement e : Records.matching(server, "guiding_student", r, "course_id", "special_id", "is_toa")) {
                JsonObject row = e.getAsJsonObject();
                if (num(row, "class_id") != num(details(student(r)), "class_id") || lastId > 0 && num(row, "id") <= lastId) {
                    continue;
                }
                if (rows.size() == PAGE) {
                    more = true;
                    break;
                }
                rows.add(row);
            }
            if (rows.size() == 0) {
                return noData("暂无课程");
            }
            JsonObject data = new JsonObject();
            data.add("curricula", rows);
            data.addProperty("last_id", more ? num(rows.get(rows.size() - 1).getAsJsonObject(), "id") : -1);
            return ok(data);
        });
    }

    // ---- helpers ----

    /** The student the caller acts for: the signed-in student, or the parent's child. */
    static JsonObject student(SchoolServer.Request r) {
        return r.session.child != null ? r.session.child : r.session.person;
    }

    private static JsonObject details(JsonObject person) {
        return person.has("details") ? person.getAsJsonObject("details") : new JsonObject();
    }

    /** The exercises of the student's class, newest first, of the course sent (0 or none: all). */
    private static java.util.List<JsonObject> exercisesOf(SchoolServer server, SchoolServer.Request r) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        JsonArray all = server.store().records("student_exercises");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject e = all.get(i).getAsJsonObject();
            if (num(e, "class_id") == num(details(student(r)), "class_id")
                    && (r.intParam("course_id") == 0 || r.intParam("course_id") == num(e, "course_id"))) {
                out.add(e);
            }
        }
        out.sort((a, b) -> num(b, "id") - num(a, "id"));
        return out;
    }

    private static JsonObject exercise(SchoolServer server, SchoolServer.Request r) {
        return server.store().find(server.store().records("student_exercises"), "id", r.param("exercise_id"));
    }

    private static JsonObject answerOf(SchoolServer server, SchoolServer.Request r, JsonObject exercise) {
        if (exercise == null) {
            return null;
        }
        for (JsonElement a : server.store().records("student_exercise_answers")) {
            JsonObject answer = a.getAsJsonObject();
            if (num(answer, "exercise_id") == num(exercise, "id") && num(answer, "student_id") == num(student(r), "user_id")) {
                return answer;
            }
        }
        return null;
    }

    /** 3 to answer, 6 not started, 5 over; once answered, the answer's status. */
    private static int studentStatus(SchoolServer server, SchoolServer.Request r, JsonObject exercise) {
        JsonObject answer = answerOf(server, r, exercise);
        if (answer != null) {
            return num(answer, "status");
        }
        long now = System.currentTimeMillis() / 1000;
        return now < exercise.get("start_time").getAsLong() ? 6 : now > exercise.get("end_time").getAsLong() ? 5 : 3;
    }

    private static boolean pending(int status) {
        return status == 3 || status == 4 || status == 6 || status == 8;
    }

    /** The questions that take an answer: each detail without children, and each child (with its parent's type_id). */
    private static java.util.List<JsonObject> leaves(JsonObject exercise) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (exercise == null || !exercise.has("question")) {
            return out;
        }
        for (JsonElement q : exercise.getAsJsonArray("question")) {
            for (JsonElement d : q.getAsJsonObject().getAsJsonArray("details")) {
                JsonObject detail = d.getAsJsonObject();
                JsonArray children = detail.has("child") ? detail.getAsJsonArray("child") : new JsonArray();
                for (JsonElement c : children.size() > 0 ? children : wrap(detail)) {
                    JsonObject leaf = c.getAsJsonObject();
                    if (!leaf.has("type_id")) {
                        leaf.add("type_id", q.getAsJsonObject().get("type_id"));
                    }
                    out.add(leaf);
                }
            }
        }
        return out;
    }

    private static JsonArray wrap(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static int wrongCount(JsonObject marks) {
        int wrong = 0;
        for (Map.Entry<String, JsonElement> m : marks.entrySet()) {
            wrong += m.getValue().getAsInt() == 3 ? 0 : 1;
        }
        return wrong;
    }

    private static JsonObject toJson(Map<String, String> map) {
        JsonObject o = new JsonObject();
        map.forEach(o::addProperty);
        return o;
    }

    /** The app's LianxiMyAnswerModel: the exercise's questions with the student's answers and marks. */
    private static JsonObject myAnswers(SchoolServer server, SchoolServer.Request r, JsonObject e) {
        JsonObject answer = answerOf(server, r, e);
        JsonObject given = answer != null ? answer.getAsJsonObject("given") : new JsonObject();
        JsonObject marks = answer != null ? answer.getAsJsonObject("marks") : new JsonObject();
        JsonArray questions = e.getAsJsonArray("question").deepCopy();
        for (JsonElement q : questions) {
            for (JsonElement d : q.getAsJsonObject().getAsJsonArray("details")) {
                JsonObject detail = d.getAsJsonObject();
                if (!detail.has("child")) {
                    detail.add("child", new JsonArray());
                }
                JsonArray children = detail.getAsJsonArray("child");
                for (JsonElement c : children.size() > 0 ? children : wrap(detail)) {
                    JsonObject leaf = c.getAsJsonObject();
                    leaf.addProperty("my_answer", str(given, str(leaf, "number")));
                    leaf.addProperty("is_right", str(marks, str(leaf, "number")));
                }
            }
        }
        int right = marks.size() - wrongCount(marks);
        JsonObject data = new JsonObject();
        data.addProperty("status", studentStatus(server, r, e));
        data.addProperty("size", num(answer, "size"));
        data.addProperty("is_score", num(e, "is_score"));
        data.addProperty("score", str(e, "score"));
        data.addProperty("student_score", str(answer, "score"));
        data.addProperty("question_count", leaves(e).size());
        data.addProperty("right_count", right);
        data.addProperty("err_count", wrongCount(marks));
        data.addProperty("percentage", leaves(e).isEmpty() ? "0" : String.valueOf(right * 100 / leaves(e).size()));
        data.add("correct", answer != null && answer.has("correct") ? answer.get("correct").deepCopy() : new JsonArray());
        data.add("question", questions);
        JsonArray pics = new JsonArray();
        if (answer != null && !str(answer, "answer_pic").isEmpty()) {
            for (String url : str(answer, "answer_pic").split(",")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("original", url);
                pic.addProperty("postil", "");
                pics.add(pic);
            }
        }
        JsonObject subject = new JsonObject();
        subject.add("answer", pics);
        data.add("subject", subject);
        return data;
    }

    private static JsonObject findLeaf(JsonObject e, String number) {
        for (JsonObject leaf : leaves(e)) {
            if (str(leaf, "number").equals(number)) {
                return leaf;
            }
        }
        return null;
    }

    /** The caller's student's rows of the error book of one kind, for the course (and exam type) sent. */
    private static SchoolServer.Reply wrongList(SchoolServer server, SchoolServer.Request r, String kind) {
        JsonArray list = new JsonArray();
        for (JsonElement e : Records.matching(server, "wrong_questions", r, "course_id", "type")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "kind").equals(kind) && num(row, "student_id") == num(student(r), "user_id")) {
                list.add(row);
            }
        }
        return Records.listOr(list, "暂无错题");
    }

    /**
     * A route that the teacher's exercises (TeacherLessons) serve too, over their own records: the teacher keeps that
     * side's answer, a parent or student gets this one.
     */
    private static void routeForStudents(SchoolServer server, String k12url, SchoolServer.Handler handler) {
        SchoolServer.Handler teacher = server.handler(k12url);
        server.route(k12url, SchoolServer.Auth.SCHOOL, r -> teacher != null && Home.role(r).equals("t") ? teacher.handle(r) : handler.handle(r));
    }
}
