/*
 * Drives the exercise screens end to end as a parent and as a student: listing, answering,
 * self-marking, correcting with a picture and opening a question's micro-lesson. Tests move
 * between screens with Harness.open and Harness.start, answer dialogs through confirm and
 * tapInDialog, and supply pictures with pickPicture, which writes a small JPEG and feeds its path
 * back as the picker's result. Afterwards params reads what the last request to a server path
 * sent, and answer copies the child's answer record out of the server's store so that statuses and
 * picture URLs can be compared. Tests that submit incomplete input check that no request was
 * recorded at all.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;
import schoolserver.Store;

/** Exercises and micro-lessons, as parent01 (child 张小明) and student01. */
@RunWith(RobolectricTestRunner.class)
public class ParentExercisesTest {

    /** Taps the confirm button (确定) of the dialog the screen showed last. */
    private static void confirm() {
        tapInDialog("确定");
    }

    /** Taps the view showing this text in the dialog the screen showed last, as Harness.tap does on a screen. */
    private static void tapInDialog(String text) {
        // The lambda yields null until a dialog exists and holds a view with this text, so
        // Harness.await gets no result before the dialog shows.
        android.view.View view = Harness.await(() -> ShadowDialog.getLatestDialog() == null ? null
                : Harness.findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // The matched view is often a label inside a clickable row or button, so walking up the
        // parents reaches the view that carries the click handler.
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        // performClick returns true only when a click listener ran, so a tap that does nothing
        // fails the test.
        assertTrue(view.performClick());
    }

    /**
     * Taps the add tile of the screen's picture grid and answers the photo picker with one picture. The app drops
     * "file:///" from a picked path (on a phone its working directory is "/"), so the picture lies below the worktree.
     */
    private static void pickPicture(Activity screen) throws java.io.IOException {
        // The path is relative, so the picture is written under target/ of the working directory;
        // an 8 by 8 RGB image is enough for a valid JPEG.
        java.io.File picture = new java.io.File("target/answer-pick/answer.jpg");
        picture.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        assertTrue(Harness.await(() -> screen.<android.view.View>findViewById(R.id.active_img_add)).performClick());
        android.content.Intent picker = Harness.nextStarted(screen);
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        // A leading slash gives /target/answer-pick/answer.jpg, the absolute form a picker
        // returns, which the app turns back into the relative path described above.
        paths.add("/" + picture.getPath());
        // The result is delivered to the screen as if the picker had finished with RESULT_OK, with
        // the paths under extra_result_selection_path.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        // A recorded call is required: server.last gives null when there is none and calling get
        // on it would throw, so the nothing-sent tests use assertNull(server.last(...)) instead.
        return (Map<String, String>) server.last(k12url).get("params");
    }

    /** The child's answer to one exercise in the stand-in's store. */
    private static JsonObject answer(SchoolServer server, int exerciseId) {
        // The scan runs under the server's monitor and returns a deep copy, so the test can read
        // the record after the lock is released without seeing later changes.
        synchronized (server) {
            for (com.google.gson.JsonElement e : server.store().records("student_exercise_answers")) {
                JsonObject a = e.getAsJsonObject();
                // Student 4001 is both parent01's child and the student01 account, so one lookup
                // serves both kinds of test.
                if (Store.num(a, "exercise_id") == exerciseId && Store.num(a, "student_id") == 4001) {
                    return a.deepCopy();
                }
            }
        }
        // Returns null when the child has no answer to that exercise yet.
        return null;
    }

    @Test
    public void exercisesListShowsTheChildsExercisesWithTheirStateAndCount() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Harness.find(list, "一元一次方程练习");
        Harness.find(list, "未作答");
        Harness.find(list, "未自批");
        Harness.find(list, "未订正");
        // The pending tab's label carries its count, 4 for this account.
        Harness.find(list, "待完成4");
        // The list first loads all courses, with course_id 0.
        assertEquals("0", params(server, "exercise_new/list_app_toc").get("course_id"));

        // Switching to the done tab requests the list again with status 2, and the wait holds
        // until that request is seen before the label check.
        Harness.tap(list, "已完成");
        Harness.await(() -> "2".equals(params(server, "exercise_new/list_app_toc").get("status")));
        Harness.find(list, "练习(全科)");
    }

    @Test
    public void childAnswersAnExerciseAndSeesTheResult() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity detail = Harness.open(list, "一元一次方程练习");
        Harness.find(detail, "练习详情");
        Activity answer = Harness.open(detail, "开始作答");
        Harness.tap(answer, "B");
        Harness.tap(answer, "\u2713");
        Harness.tap(answer, "提交答案");
        confirm();
        // Submitting starts the result screen, which shows 100% for these answers.
        Activity result = Harness.start(Harness.nextStarted(answer));
        Harness.find(result, "查看我的作答卷");
        Harness.find(result, "100%");

        Map<String, String> sent = params(server, "exercise_new/set_answer");
        assertEquals("1", sent.get("exercise_id"));
        // answer_data is JSON text, and the check looks for the chosen B inside it.
        assertTrue(sent.get("answer_data").contains("\"answer\":\"B\""));
        // After submission the stored answer's status is 5.
        assertEquals(5, Store.num(answer(server, 1), "status"));
    }

    @Test
    public void submittingWithAnUnansweredQuestionSendsNothing() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity answer = Harness.open(Harness.open(list, "一元一次方程练习"), "开始作答");
        Harness.tap(answer, "B");
        Harness.tap(answer, "提交答案");
        confirm();
        // With one objective question left blank, submitting stops at 还有客观题未答完 and no set_answer
        // request is sent.
        Harness.find(answer, "还有客观题未答完");
        assertNull(server.last("exercise_new/set_answer"));
    }

    @Test
    public void childMarksTheSubjectiveQuestionHimself() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity result = Harness.open(Harness.open(list, "古诗默写与赏析"), "查看结果");
        Activity self = Harness.open(result, "开始自批");
        // Marking the subjective answer 半对 sends error_data containing "color":2 and sets the
        // stored status to 4, as checked below.
        Harness.tap(self, "半对");
        Harness.tap(self, "完成自批");
        confirm();
        Activity after = Harness.start(Harness.nextStarted(self));
        Harness.find(after, "作答结果");

        assertTrue(params(server, "exercise_new/marking_myself").get("error_data").contains("\"color\":2"));
        assertEquals(4, Store.num(answer(server, 2), "status"));
        // Back on the exercise's result page, the marked answer opens for correction.
        Activity marked = Harness.open(Harness.open(list, "古诗默写与赏析"), "查看结果");
        // The marked exercise now offers 立即订正, which opens the correction sheet titled 订正练习.
        Harness.find(Harness.open(marked, "立即订正"), "订正练习");
    }

    @Test
    public void selfMarkingWithNothingMarkedSendsNothing() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity self = Harness.open(Harness.open(Harness.open(list, "古诗默写与赏析"), "查看结果"), "开始自批");
        Harness.tap(self, "完成自批");
        // Finishing without marking anything stops at 主观题尚未批完, and no marking request is sent.
        Harness.find(self, "主观题尚未批完");
        assertNull(server.last("exercise_new/marking_myself"));
    }

    @Test
    public void correctionWithoutPicturesSendsNothing() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity sheet = Harness.open(Harness.open(Harness.open(list, "Unit 1 限时练习"), "查看结果"), "立即订正");
        Harness.find(sheet, "订正练习");
        Harness.tap(sheet, "提交订正");
        // Submitting a correction with no picture stops at 请上传订正图片.
        Harness.find(sheet, "请上传订正图片");
        assertNull(server.last("exercise_new/correct"));
    }

    @Test
    public void questionStemOffersTheQuestionsMicroLesson() throws Exception {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity answer = Harness.open(Harness.open(list, "一元一次方程练习"), "开始作答");
        // A down and up pair at (1,1) taps the stem through the view's touch handling, not
        // performClick, and that tap asks for the question screen.
        android.view.View stem = Harness.find(answer, "题目");
        stem.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        stem.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Activity tigan = Harness.start(Harness.nextStarted(answer));
        Harness.find(tigan, "练习题目");
        // The question page's bridge is registered as android, and the test plays the page's side
        // by calling its methods.
        android.webkit.WebView page = tigan.findViewById(R.id.timu_webview);
        Object bridge = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("android");
        // the page reports it has loaded, then the micro-lesson button of question 1
        bridge.getClass().getMethod("jsLoadComplete").invoke(bridge);
        // After jsLoadComplete the app requests details for the exercise's question uuids, joined
        // with commas as q-1-1,q-1-2.
        Harness.await(() -> server.last("question/public/question_details"));
        assertEquals("q-1-1,q-1-2", params(server, "question/public/question_details").get("uuids"));
        // getUuid with q-1-1 acts as the page's micro-lesson button for that question; the
        // dialog's 播放 button then starts the player with weike_id wk-1.
        bridge.getClass().getMethod("getUuid", String.class).invoke(bridge, "q-1-1");
        tapInDialog("播放");
        android.content.Intent play = Harness.nextStarted(tigan);
        assertEquals("wk-1", play.getStringExtra("weike_id"));
        Harness.start(play);
        // Once started, the player requests weike_new/details for that uuid.
        Harness.await(() -> server.last("weike_new/details"));
        assertEquals("wk-1", params(server, "weike_new/details").get("uuid"));
    }

    @Test
    public void studentAnswersAnExerciseFromHisOwnGrid() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("student01"), "练习");
        // The student account sees the same pending count, 4, as the parent's child.
        Harness.find(list, "待完成4");
        Activity answer = Harness.open(Harness.open(list, "一元一次方程练习"), "开始作答");
        Harness.tap(answer, "B");
        Harness.tap(answer, "\u2713");
        Harness.tap(answer, "提交答案");
        confirm();
        Activity result = Harness.start(Harness.nextStarted(answer));
        Harness.find(result, "100%");
        assertEquals("1", params(server, "exercise_new/set_answer").get("exercise_id"));
        assertEquals(5, Store.num(answer(server, 1), "status"));
    }

    @Test
    public void childAnswersTheWrittenPartWithAPicture() throws Exception {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity answer = Harness.open(Harness.open(list, "几何作图练习"), "开始作答");
        // C answers the objective part, and the picked picture answers the written part.
        Harness.tap(answer, "C");
        pickPicture(answer);
        Harness.tap(answer, "提交答案");
        confirm();
        Activity result = Harness.start(Harness.nextStarted(answer));
        Harness.find(result, "查看我的作答卷");

        Map<String, String> sent = params(server, "exercise_new/set_answer");
        assertEquals("5", sent.get("exercise_id"));
        assertTrue(sent.get("answer_pic"), sent.get("answer_pic").matches("http://.*/files/\\w+/.*\\.jpg"));
        // The stored answer must hold the same URL that was sent.
        assertEquals(sent.get("answer_pic"), answer(server, 5).get("answer_pic").getAsString());
    }

    @Test
    public void answeringTheWrittenPartWithoutAPictureSendsNothing() {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity answer = Harness.open(Harness.open(list, "几何作图练习"), "开始作答");
        Harness.tap(answer, "C");
        Harness.tap(answer, "提交答案");
        confirm();
        // Without a picture for the written part, submitting stops at 请上传主观题答案 and nothing is
        // sent.
        Harness.find(answer, "请上传主观题答案");
        assertNull(server.last("exercise_new/set_answer"));
    }

    @Test
    public void childSendsACorrectionWithAPicture() throws Exception {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity sheet = Harness.open(Harness.open(Harness.open(list, "Unit 1 限时练习"), "查看结果"), "立即订正");
        pickPicture(sheet);
        Harness.tap(sheet, "提交订正");
        Harness.find(sheet, "提交成功！");

        // The correction's answer_pic URL must also appear as an attach entry in the attachment
        // batch and as the first element of the stored answer's correct array.
        String url = params(server, "exercise_new/correct").get("answer_pic");
        assertTrue(params(server, "attachment/add_batch").get("attachment").contains("\"attach\":\"" + url + "\""));
        assertEquals(url, answer(server, 3).getAsJsonArray("correct").get(0).getAsString());
    }

    @Test
    public void aMicroLessonKeptOnThePhonePlaysFromTheCache() throws Exception {
        SchoolServer server = Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "练习");
        Activity answer = Harness.open(Harness.open(list, "一元一次方程练习"), "开始作答");
        android.view.View stem = Harness.find(answer, "题目");
        stem.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        stem.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Activity tigan = Harness.start(Harness.nextStarted(answer));
        Object bridge = org.robolectric.Shadows.shadowOf((android.webkit.WebView) tigan.findViewById(R.id.timu_webview)).getJavascriptInterface("android");
        // q-1-2 leads to wk-3, which is already kept on the phone, so the details request is still
        // sent but the player gets a local url ending in /weike/wk-3.mp4.
        bridge.getClass().getMethod("getUuid", String.class).invoke(bridge, "q-1-2");
        tapInDialog("播放");
        android.content.Intent local = Harness.nextStarted(tigan);
        assertEquals("wk-3", params(server, "weike_new/details").get("uuid"));
        assertTrue(local.getStringExtra("url"), local.getStringExtra("url").endsWith("/weike/wk-3.mp4"));
        // The started player screen shows 微课播放.
        Harness.find(Harness.start(local), "微课播放");
    }
}
