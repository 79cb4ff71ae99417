// Stand-in for the school server: growth records (both sides), quality reports, exams and activities of the parent and student.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.fail;
import static schoolserver.SchoolServer.noData;
import static schoolserver.SchoolServer.ok;
import static schoolserver.Store.num;
import static schoolserver.Store.str;

/**
 * Records: growth_posts (one post about one student: student_id, class_id, sub_label_id, content, pics,
 * name of the author, class_recommend / teacher_recommend), growth_labels (labels with their child labels),
 * records_grade_options, records_leave, records_activity and records_terms (the growth file by student),
 * exam_courses (type 0 exams, 1 tests, by class), activity_functions (the tabs of an activity),
 * activity_feedback, attachments and comments (target comment_index_id).
 */
final class ParentRecords {
    private ParentRecords() {
    }

    static void register(SchoolServer server) {
        // ---- growth file (成长档案) ----
        server.route("record/grade_option", SchoolServer.Auth.SCHOOL, list(server, "records_grade_options", "student_id"));
        server.route("record/leave", SchoolServer.Auth.SCHOOL, list(server, "records_leave", "student_id", "grade_id"));
        server.route("record/archives_diathesis/term_list", SchoolServer.Auth.SCHOOL, list(server, "records_terms", "student_id"));
        server.route("record/activity", SchoolServer.Auth.SCHOOL, r -> practice(server, r));

        // ---- growth records (成长记录) ----
        server.route("micro_blog_new/label_list", SchoolServer.Auth.SCHOOL, r -> labels(server, r));
        server.route("micro_blog_new/list", SchoolServer.Auth.SCHOOL, r -> posts(server, r));
        server.route("micro_blog_new/publish", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject child = childOf(server, r);
            if (r.param("content").isEmpty() || r.intParam("sub_label_id") <= 0) {
                return fail(400, "内容和标签不能为空");
            }
            JsonObject post = Records.add(server, "growth_posts", r);
            post.addProperty("student_id", num(child, "user_id"));
            post.addProperty("class_id", num(child.getAsJsonObject("details"), "class_id"));
            return ok(post.deepCopy());
        });
        server.route("micro_blog_new/batch_publish", SchoolServer.Auth.SCHOOL, r -> {
            if (r.param("content").isEmpty() || r.param("student_id").isEmpty() || r.intParam("sub_label_id") <= 0) {
                return fail(400, "内容、标签和学生不能为空");
            }
            JsonArray added = new JsonArray();
            for (String id : r.param("student_id").split(",")) {
                JsonObject post = Records.add(server, "growth_posts", r);
                post.addProperty("student_id", Integer.parseInt(id.trim()));
                added.add(post.deepCopy());
            }
            JsonObject data = new JsonObject();
            data.add("list", added);
            return ok(data);
        });
        server.route("micro_blog_new/delete", SchoolServer.Auth.SCHOOL, Records.delete(server, "growth_posts", "id"));
        server.route("attachment/add_batch", SchoolServer.Auth.SCHOOL, Records.add(server, "attachments"));

        // ---- exams and tests ----
        server.route("exam/stu_exam_course_list", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject student = server.store().person(r.intParam("student_id"));
            int classId = num(student == null ? null : student.getAsJsonObject("details"), "class_id");
            JsonArray courses = new JsonArray();
            for (JsonElement e : Records.matching(server, "exam_courses", r, "type")) {
                if (num(e.getAsJsonObject(), "class_id") == classId) {
                    courses.add(e);
                }
            }
            if (courses.size() == 0) {
                return noData("暂无数据");
            }
            JsonObject data = new JsonObject();
            data.add("course", courses);
            return ok(data);
        });

        // ---- activities: tabs, feedback, comments ----
        server.route("activity/student_function_display", SchoolServer.Auth.SCHOOL, list(server, "activity_functions", "activity_id"));
        server.route("activity/feedback_info", SchoolServer.Auth.SCHOOL, r -> {
            for (JsonElement e : Records.matching(server, "activity_feedback", r, "activity_id", "student_id")) {
                return ok(e);
            }
            JsonObject empty = new JsonObject();
            empty.addProperty("student_name", str(server.store().person(r.intParam("student_id")), "name"));
            empty.addProperty("content", "");
            empty.add("album", new JsonArray());
            empty.addProperty("enclosure", "[]");
            empty.addProperty("resource_hash", "");
            return ok(empty);
        });
        server.route("activity/edit_feedback", SchoolServer.Auth.SCHOOL, r -> {
            JsonObject child = childOf(server, r);
            JsonArray list = server.store().records("activity_feedback");
            JsonObject feedback = null;
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (str(o, "activity_id").equals(r.param("activity_id")) && num(o, "student_id") == num(child, "user_id")) {
                    feedback = o;
                }
            }
            if (feedback == null) {
                feedback = new JsonObject();
                feedback.addProperty("activity_id", r.intParam("activity_id"));
                feedback.addProperty("student_id", num(child, "user_id"));
                feedback.addProperty("student_name", str(child, "name"));
                list.add(feedback);
            }
            feedback.addProperty("content", r.param("content"));
            JsonArray album = new JsonArray();
            for (String pic : r.param("album").split(",")) {
                if (!pic.trim().isEmpty()) {
                    album.add(pic.trim());
                }
            }
            feedback.add("album", album);
            feedback.addProperty("resource_hash", r.param("resource_hash"));
            feedback.addProperty("enclosure", r.param("enclosure").isEmpty() ? "[]" : r.param("enclosure"));
            return ok(feedback.deepCopy());
        });
        // comment/edit (comment_id): comment/add is the notices' (Notices.java), which keeps every param.
        server.route("comment/edit", SchoolServer.Auth.SCHOOL, Records.edit(server, "comments", "comment_id"));

    }

    /** {"list": [...]} of the matching records, or 204. */
    private static SchoolServer.Handler list(SchoolServer server, String feature, String... filters) {
        return r -> {
            JsonArray rows = Records.matching(server, feature, r, filters);
            return Records.listOr(rows, "暂无数据");
        };
    }

    /** The student a parent or student session is about. */
    private static JsonObject childOf(SchoolServer server, SchoolServer.Request r) {
        return r.session.child != null ? r.session.child : r.session.person;
    }

    /** record/activity (grade_id, student_id, last_id, limit): practice records after last_id, with the counts; last_id -1 at the end. */
    private static SchoolServer.Reply practice(SchoolServer server, SchoolServer.Request r) {
        JsonArray all = Records.matching(server, "records_activity", r, "grade_id", "student_id");
        int limit = r.intParam("limit") > 0 ? r.intParam("limit") : 10;
        int lastId = r.intParam("last_id");
        JsonArray page = new JsonArray();
        int finish = 0;
        int recommend = 0;
        boolean more = false;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            finish += num(o, "finish");
            recommend += num(o, "is_recommend");
            if (num(o, "id") > lastId) {
                if (page.size() < limit) {
                    page.add(o);
                } else {
                    more = true;
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", all.size());
        data.addProperty("finish", finish);
        data.addProperty("recommend", recommend);
        data.addProperty("last_id", more ? num(page.get(page.size() - 1).getAsJsonObject(), "id") : -1);
        data.add("list", page);
        return ok(data);
    }

    /** micro_blog_new/label_list (student_id): the labels with the student's post counts (none sent: all posts). */
    private static SchoolServer.Reply labels(SchoolServer server, SchoolServer.Request r) {
        JsonArray labels = server.store().records("growth_labels").deepCopy();
        if (labels.size() == 0) {
            return noData("暂无标签");
        }
        for (JsonElement e : labels) {
            JsonObject label = e.getAsJsonObject();
            int total = 0;
            for (JsonElement c : label.getAsJsonArray("child")) {
                JsonObject child = c.getAsJsonObject();
                int count = 0;
                for (JsonElement p : server.store().records("growth_posts")) {
                    JsonObject post = p.getAsJsonObject();
                    if (num(post, "sub_label_id") == num(child, "id")
                            && (r.param("student_id").isEmpty() || str(post, "student_id").equals(r.param("student_id")))) {
                        count++;
                    }
                }
                child.addProperty("count", count);
                total += count;
            }
            label.addProperty("count", total);
        }
        JsonObject data = new JsonObject();
        data.add("list", labels);
        return ok(data);
    }

    /**
     * micro_blog_new/list (type, label_id, class_id): a teacher's call lists the posts of class_id (all classes
     * when none is sent); a parent's or student's lists type 0 the child's posts, 1 the class's recommended
     * posts, 2 the posts the teachers recommend. label_id (0 = all) is a label or a child label.
     */
    private static SchoolServer.Reply posts(SchoolServer server, SchoolServer.Request r) {
        boolean teacher = num(r.session.person, "user_type") == 1;
        JsonObject child = childOf(server, r);
        int classId = num(child.getAsJsonObject("details"), "class_id");
        int labelId = r.intParam("label_id");
        JsonArray out = new JsonArray();
        JsonArray all = server.store().records("growth_posts");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject post = all.get(i).getAsJsonObject();
            boolean shown;
            if (teacher) {
                shown = r.param("class_id").isEmpty() || str(post, "class_id").equals(r.param("class_id"));
            } else if (r.intParam("type") == 1) {
                shown = num(post, "class_id") == classId && num(post, "class_recommend") == 1;
            } else if (r.intParam("type") == 2) {
                shown = num(post, "class_id") == classId && num(post, "teacher_recommend") == 1;
            } else {
                shown = num(post, "student_id") == num(child, "user_id");
            }
            if (shown && labelId != 0 && num(post, "sub_label_id") != labelId
                    && parentLabel(server, num(post, "sub_label_id")) != labelId) {
                shown = false;
            }
            if (shown) {
                JsonObject row = new JsonObject();
                row.addProperty("id", num(post, "id"));
                row.addProperty("name", str(post, "user_name"));
                row.addProperty("avatar", "");
                JsonObject student = server.store().person(num(post, "student_id"));
                row.addProperty("student_name", str(student, "name"));
                row.addProperty("content", str(post, "content"));
                row.addProperty("create_time", str(post, "create_time"));
                row.addProperty("is_myself", num(post, "user_id") == num(r.session.person, "user_id") ? 1 : 0);
                JsonArray pictures = new JsonArray();
                for (String pic : str(post, "pics").split(",")) {
                    if (!pic.trim().isEmpty()) {
                        pictures.add(pic.trim());
                    }
                }
                row.add("pictures", pictures);
                out.add(row);
            }
        }
        return Records.listOr(out, "暂无成长记录");
    }

    private static int parentLabel(SchoolServer server, int subLabelId) {
        for (JsonElement e : server.store().records("growth_labels")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("child")) {
                if (num(c.getAsJsonObject(), "id") == subLabelId) {
                    return num(e.getAsJsonObject(), "id");
                }
            }
        }
        return 0;
    }
}
