/*
 * Robolectric tests of the teacher's exercise screens: class lists and details, completion and
 * correction, publishing a daily exercise step by step, push and feed entry points, deletion,
 * voice grading, and the analysis tab's web page with its micro-lesson actions. Tests move through
 * the screens with Harness by visible text. They then compare what the app sent, read from the
 * SchoolServer's recorded calls, and, inside synchronized (server), what the server's store now
 * holds. Publishing tests chain the private steps daily, questions, publishScreen and
 * publishToTheGrade, each taking the screen the previous step returned, so they must run in that
 * order. A WebView shadow supplies layout, a content height and a scale for the one test that
 * captures a question's stem.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.teachermodule.activity.AddWeiKeActivity;
import com.elretra.manager.teachermodule.activity.BLERecordWithoutPenActivity;
import com.elretra.manager.teachermodule.activity.WeiKePlayLocalActivity;
import com.elretra.manager.teachermodule.fragment.LianxiFenxiFragment;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.google.gson.JsonObject;
import com.whj.k12ijkplayer.K12JzvdStd;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    @Test
    public void classExercisesOpenTheirDetail() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Activity list = Harness.open(enter, "1班");
        Harness.find(list, "有理数限时测验");
        Activity detail = Harness.open(list, "一元一次方程练习");
        Harness.find(detail, "3题");
        // server.last returns only the latest call to the endpoint, here the info request for the
        // tapped exercise, 501.
        Map<String, Object> info = server.last("exercise_new/info");
        assertEquals("501", ((Map<?, ?>) info.get("params")).get("exercise_id"));
    }

    /** The head teacher's class lists every subject's exercises; the subject picked in its filter lists that subject's. */
    @Test
    public void theHeadTeacherPicksTheSubjectOfTheClassList() {
        SchoolServer server = Harness.school();
        Activity enter = Harness.open(Harness.signInToIndex("teacher01"), "练习");
        Harness.tap(enter, "班主任");
        // The class is looked up inside the fragment of the ViewPager's current page rather than
        // the whole window, so a same-named class on another page is not tapped.
        android.support.v4.view.ViewPager pages = enter.findViewById(R.id.viewpager);
        Harness.tapIn(((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView(), "1班");
        Activity list = Harness.start(Harness.nextStarted(enter));
        Harness.find(list, "七年级1班(全部学科)");
        Harness.tap(list, "▾");
        Harness.tapIn(Harness.popup(), "数学");
        Harness.find(list, "七年级1班(数学)");
        // Waits until the latest list request carries course_id 2, the course picked as 数学,
        // showing the list reloaded with the new subject.
        Harness.await(() -> "2".equals(params(server, "exercise_new/list").get("course_id")));
    }

    /** Opens an exercise of class 1 from the teacher's index. */
    private static Activity openExercise(String title) {
        // Goes through the index, 练习 and the 1班 list, so every detail opened this way belongs to
        // that class.
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Activity list = Harness.open(enter, "1班");
        return Harness.open(list, title);
    }

    @Test
    public void aStudentsDailyAnswersOpenFromTheCompletionTab() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        Harness.tap(detail, "完成情况");
        Activity answers = Harness.open(detail, "张小明");
        Harness.find(answers, "张小明的作答卷");
        Harness.find(answers, "选择题");
        // The my_answers request names the tapped student by student_id.
        assertEquals("4001", ((Map<?, ?>) server.last("exercise_new/my_answers").get("params")).get("student_id"));
    }

    @Test
    public void aTimeLimitedAnswerIsMarkedOnTheCorrectionScreen() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("有理数限时测验");
        Harness.tap(detail, "完成情况");
        Activity answers = Harness.open(detail, "张小明");
        Activity correct = Harness.open(answers, "批阅");
        Activity annotate = Harness.open(correct, "答案图片1");
        // The picture to mark is the first child of t_plain_content. Its drawable is awaited so
        // the touches land on a loaded image.
        ImageView picture = (ImageView) ((ViewGroup) annotate.findViewById(com.elretra.manager.teachermodule.R.id.t_plain_content)).getChildAt(0);
        Harness.await(picture::getDrawable);
        // A down at (10, 10) and a move to (60, 60) draw one stroke, giving 完成 a mark to save.
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 60, 0));
        Harness.tap(annotate, "完成");
        // Hands the marking screen's result back to the correction screen, which then labels the
        // picture as marked.
        Harness.returnResult(correct, annotate);
        Harness.find(correct, "答案图片1（已批注）");
        Harness.tap(correct, "完成");
        // The correction screen must finish and report RESULT_OK to the screen that started it.
        Harness.await(() -> correct.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(correct).getResultCode());
        Map<?, ?> params = (Map<?, ?>) server.last("exercise_new/edit_answer").get("params");
        assertEquals("4001", params.get("student_id"));
        assertEquals("502", params.get("exercise_id"));
        synchronized (server) {
            // Answer row 1 of the store is this submission. Its status must be 2, and the uploaded
            // file's key must equal both the answer_pic sent to edit_answer and the postil of the
            // first subject, which ties the upload, the request and the stored answer together.
            JsonObject answer = server.store().records("exercise_answers").get(1).getAsJsonObject();
            assertEquals(2, answer.get("status").getAsInt());
            assertEquals(params.get("answer_pic"), ((Map<?, ?>) server.last("/upload/shard_upload").get("params")).get("key"));
            assertEquals(params.get("answer_pic"), answer.getAsJsonArray("subject").get(0).getAsJsonObject().get("postil").getAsString());
        }
    }

    @Test
    public void publishingWithoutAnExplanationSaysSoAndSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Harness.find(enter, "1班");
        // tapDescribed finds 发布 by its content description; the dialog that follows picks the
        // course-teacher path.
        Harness.tapDescribed(enter.getWindow().getDecorView(), "发布");
        tapInDialog(ShadowDialog.getLatestDialog(), "任课老师");
        Activity type = Harness.start(Harness.nextStarted(enter));
        Harness.tapDescribed(type.getWindow().getDecorView(), "日常练习");
        Activity daily = Harness.start(Harness.nextStarted(type));
        // 下一步 with an empty explanation shows only the prompt. Neither question_info nor add is
        // recorded, so the check happens before any request.
        Harness.tap(daily, "下一步");
        Harness.find(daily, "请填写练习说明");
        assertNull(server.last("exercise_new/question_info"));
        assertNull(server.last("exercise_new/add"));
    }

    @Test
    public void aDailyExerciseIsPublishedToAClass() {
        SchoolServer server = Harness.school();
        // Each step builds on the screen the previous one returned: explanation, then questions,
        // then the publish screen.
        Activity publish = publishScreen(questions(daily()));
        Map<?, ?> params = publishToTheGrade(server, publish);
        Activity finish = Harness.start(Harness.nextStarted(publish));
        Harness.find(finish, "七年1班、2班");
        Harness.find(finish, "2题");
        assertEquals("课后练习一", params.get("content"));
        // object is a JSON string: grade 7 with classes 701 and 702, each with an empty group list
        // because no group was picked.
        assertEquals("{\"grade_id\":7,\"class\":[{\"class_id\":701,\"group\":[]},{\"class_id\":702,\"group\":[]}]}", params.get("object"));
        synchronized (server) {
            // Counts the stored exercises after the add; 7 includes the one just published.
            assertEquals(7, server.store().records("exercises").size());
        }
    }

    /** From the teacher's index: 练习, publish as the course teacher, a daily exercise; its explanation screen. */
    private static Activity daily() {
        // Returns the explanation screen still empty, so each caller decides what is filled in
        // before questions() runs.
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Harness.find(enter, "1班");
        Harness.tapDescribed(enter.getWindow().getDecorView(), "发布");
        tapInDialog(ShadowDialog.getLatestDialog(), "任课老师");
        Activity type = Harness.start(Harness.nextStarted(enter));
        Harness.tapDescribed(type.getWindow().getDecorView(), "日常练习");
        return Harness.start(Harness.nextStarted(type));
    }

    /** The explanation and times filled, 下一步, two answer questions added: the questions screen. */
    private static Activity questions(Activity daily) {
        ((android.widget.EditText) daily.findViewById(com.elretra.manager.teachermodule.R.id.lianxi_publish_edit_view)).setText("课后练习一");
        // Each time dialog is accepted with its preset value.
        pickTime(daily, "开始时间");
        pickTime(daily, "结束时间");
        Harness.tap(daily, "下一步");
        // 下一步 succeeds here because the explanation was filled in first.
        Activity questions = Harness.start(Harness.nextStarted(daily));
        Harness.tap(questions, "解答题");
        Harness.tap(questions, "＋");
        Harness.tap(questions, "添加题目");
        return questions;
    }

    /** 下一步 from the questions: the publish screen with the teacher's classes. */
    private static Activity publishScreen(Activity questions) {
        // The grade row's text is checked because chooseTheGrade and the range test find the row
        // by that same text.
        Harness.tap(questions, "下一步");
        Activity publish = Harness.start(Harness.nextStarted(questions));
        Harness.find(publish, "七年级 数学 行政班");
        return publish;
    }

    /** Chooses the grade's classes and publishes; what reached exercise_new/add. */
    private static Map<?, ?> publishToTheGrade(SchoolServer server, Activity publish) {
        chooseTheGrade(publish);
        Harness.tap(publish, "发布");
        // Harness.await is used, unlike the params helper, because the add call may not be
        // recorded yet when the 发布 tap returns.
        return (Map<?, ?>) Harness.await(() -> server.last("exercise_new/add")).get("params");
    }

    @Test
    public void editedQuestionsAndTheirScoresArePublished() {
        SchoolServer server = Harness.school();
        Activity questions = questions(daily());
        Harness.tap(questions, "题目赋分");
        Harness.tap(questions, "开始赋分");
        Activity edit = Harness.open(questions, "编辑题目");
        Harness.tap(edit, "添加题目");
        Harness.tap(edit, "完成");
        // a device hands the result back as a copy, not as the Intent itself
        Harness.await(edit::isFinishing);
        // Writing the result intent into a Parcel and reading it back with Intent.CREATOR gives a
        // new intent whose extras went through serialization, so the questions screen cannot
        // depend on sharing objects with the edit screen.
        android.os.Parcel copy = android.os.Parcel.obtain();
        shadowOf(edit).getResultIntent().writeToParcel(copy, 0);
        copy.setDataPosition(0);
        shadowOf(questions).receiveResult(edit.getIntent(), Activity.RESULT_OK, Intent.CREATOR.createFromParcel(copy));
        Harness.find(questions, "一、解答题(共3题)");
        Harness.find(questions, "目前总分：15.0分");
        // question_data is a JSON array of question groups. Group 0 must carry score 15.0 and all
        // three questions in its list.
        JsonObject group = new com.google.gson.JsonParser().parse((String) publishToTheGrade(server, publishScreen(questions))
                .get("question_data")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("15.0", group.get("score").getAsString());
        assertEquals(3, group.getAsJsonArray("list").size());
    }

    @Test
    public void aGroupOfAClassIsChosenAsTheRange() {
        SchoolServer server = Harness.school();
        Activity publish = publishScreen(questions(daily()));
        // Tapping the grade row opens its classes; 全班 opens the range screen of the first class.
        Harness.tap(publish, "七年级 数学 行政班");
        Activity range = Harness.open(publish, "全班");
        Harness.find(range, "七年级1班");
        Harness.tap(range, "第一组");
        // Back closes the range screen with 第一组 ticked, and returnResult passes its result to the
        // publish screen.
        range.onBackPressed();
        Harness.returnResult(publish, range);
        Harness.find(publish, "第一组");
        // Only class 701 gains group 71; class 702 keeps an empty group list.
        assertEquals("{\"grade_id\":7,\"class\":[{\"class_id\":701,\"group\":[{\"group_id\":71}]},{\"class_id\":702,\"group\":[]}]}",
                publishToTheGrade(server, publish).get("object"));
    }

    @Test
    public void theNoticeChosenIsSentWithTheExercise() {
        SchoolServer server = Harness.school();
        Activity publish = publishScreen(questions(daily()));
        Activity notice = Harness.open(publish, "立即通知");
        Harness.tap(notice, "定时通知");
        // a year after the exercise starts
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The year picker is the first child of the first child of the dialog's custom view.
        // Raising it by one puts the notice after the exercise's start.
        android.widget.NumberPicker year = (android.widget.NumberPicker) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        year.setValue(year.getValue() + 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.returnResult(publish, notice);
        chooseTheGrade(publish);
        // Publishing with that notice only shows the error text and records no add call.
        Harness.tap(publish, "发布");
        Harness.find(publish, "设置的推送时间必须在开始时间之前");
        assertNull(server.last("exercise_new/add"));
        // The notice row now shows 通知设置. Choosing 稍后自行通知 lets the publish go through with
        // push_type "0".
        notice = Harness.open(publish, "通知设置");
        Harness.tap(notice, "稍后自行通知");
        Harness.returnResult(publish, notice);
        Harness.find(publish, "稍后自行通知");
        Harness.tap(publish, "发布");
        assertEquals("0", ((Map<?, ?>) Harness.await(() -> server.last("exercise_new/add")).get("params")).get("push_type"));
    }

    @Test
    public void answersShownAfterTheEndArePublishedSo() {
        SchoolServer server = Harness.school();
        Activity daily = daily();
        // The answer-display choice is made on the explanation screen before questions() fills it
        // in, and it must reach the add call as answer_show "0".
        Activity show = Harness.open(daily, "学生做完立即出现");
        Harness.find(show, "练习结束后显示").performClick();
        Harness.returnResult(daily, show);
        Harness.find(daily, "练习结束后显示");
        assertEquals("0", publishToTheGrade(server, publishScreen(questions(daily))).get("answer_show"));
    }

    @Test
    public void aPickedPictureIsCroppedAndScanned() throws Exception {
        Harness.school();
        Activity daily = daily();
        Harness.tapDescribed(daily.getWindow().getDecorView(), "+");
        // The picked image is a blank 300-wide, 400-high PNG written to a temporary file with the
        // JVM's ImageIO.
        java.io.File photo = java.io.File.createTempFile("question", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
        // The picker's answer is given to the intent that the + tap started, with the file path in
        // extra_result_selection_path.
        shadowOf(daily).receiveResult(Harness.nextStarted(daily), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", new java.util.ArrayList<>(java.util.Arrays.asList(photo.getPath()))));
        Activity crop = Harness.start(Harness.nextStarted(daily));
        // Tapping the first cell of the crop screen's grid opens the scan screen for that picture.
        Harness.<ViewGroup>await(() -> crop.findViewById(com.elretra.manager.teachermodule.R.id.recycler)).getChildAt(0).performClick();
        Activity scan = Harness.start(Harness.nextStarted(crop));
        // turned a quarter, the whole picture is cropped: 400 wide, 300 high
        Harness.tapDescribed(scan.getWindow().getDecorView(), "右转");
        Harness.tap(scan, "确定");
        Activity result = Harness.start(Harness.nextStarted(scan));
        java.awt.image.BufferedImage scanned = javax.imageio.ImageIO.read(new java.io.File(result.getIntent().getStringExtra("scannedResult")));
        // Width and height are compared as one string such as "400x300", so a failure shows both
        // values.
        assertEquals(400 + "x" + 300, scanned.getWidth() + "x" + scanned.getHeight());
        Harness.tap(result, "黑白");
        Harness.tap(result, "确定");
        // Results are handed back in reverse order: result to scan, scan to crop, crop to the
        // explanation screen, each screen receiving the result of the one it started.
        Harness.returnResult(scan, result);
        Harness.returnResult(crop, scan);
        Harness.tap(crop, "完成");
        Harness.returnResult(daily, crop);
        // The scan screen's result must name a cropedImagePath that exists as a file.
        assertTrue(new java.io.File(shadowOf(scan).getResultIntent().getStringExtra("cropedImagePath")).isFile());
        // the cropped picture and the add cell; publishing uploads only pictures under the phone's storage/emulated,
        // which the host's external storage is not, so the test ends here
        ViewGroup grid = daily.findViewById(com.elretra.manager.teachermodule.R.id.lianxi_publish_question_imgs_recyclerview);
        Harness.await(() -> grid.getChildCount() == 2);
    }

    @Test
    public void theFeedItemAndThePushOfAnExerciseOpenItsClassDetail() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "消息中心");
        // The feed item opens the class detail of the exercise with three questions.
        Activity fromFeed = Harness.open(index, "第三章 一元一次方程");
        Harness.find(fromFeed, "3题");
        // a tapped push of an exercise, as the push service hands it to PushInterfaceImpl
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA,
                        "{\"type\":10,\"detail\":\"{\\\"id\\\":502,\\\"class_id\\\":701,\\\"status\\\":2,\\\"type\\\":2,\\\"course_id\\\":2,\\\"grade_id\\\":7,\\\"group_id\\\":102}\"}"));
        // The broadcast's extra is JSON whose detail field is itself a JSON string with id 502 and
        // class 701. The screen it starts must request exercise_new/info for 502 and show 2题.
        Activity pushed = Harness.start(Harness.nextStarted(index));
        Harness.find(pushed, "2题");
        assertEquals("502", params(server, "exercise_new/info").get("exercise_id"));
    }

    @Test
    public void theClassDetailDeletesItsExercise() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        Harness.find(detail, "3题");
        // ☰ opens a menu dialog. The first 删除 picks the action; the second confirms it in the
        // dialog that follows.
        Harness.tap(detail, "☰");
        tapInDialog(ShadowDialog.getLatestDialog(), "删除");
        tapInDialog(ShadowDialog.getLatestDialog(), "删除");
        Harness.await(() -> detail.isFinishing());
        // The delete call must carry 501, and no stored exercise may still have exercise_id 501.
        assertEquals("501", ((Map<?, ?>) server.last("exercise/del_v3_1").get("params")).get("exercise_id"));
        synchronized (server) {
            for (com.google.gson.JsonElement row : server.store().records("exercises")) {
                org.junit.Assert.assertNotEquals(501, row.getAsJsonObject().get("exercise_id").getAsInt());
            }
        }
    }

    private static void pickTime(Activity activity, String row) {
        // Opens the row's time dialog, accepts its preset with the positive button, then idles the
        // main looper so the choice is applied before the next step.
        Harness.tap(activity, row);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theOverviewGroupsTheClassByAnswerStatus() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("有理数限时测验");
        Harness.tap(detail, "完成情况");
        Activity overview = Harness.open(detail, "综合浏览");
        // Waits for the statistics request, then moves the main looper two seconds ahead so any
        // work posted with a delay up to that long runs before the name is looked for.
        Harness.await(() -> server.last("exercise_new/class_statistics_pig"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Harness.find(overview, "张小明");
        assertEquals("502", ((Map<?, ?>) server.last("exercise_new/class_statistics_pig").get("params")).get("exercise_id"));
    }

    @Test
    public void aVoiceAnswerIsGraded() {
        SchoolServer server = Harness.school();
        // The host has no audio: every recording plays as one second of sound.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity detail = openExercise("课文朗读");
        Harness.tap(detail, "完成情况");
        Activity answers = Harness.open(detail, "张小明");
        Harness.find(answers, "张小明的语音作业");
        // 完成 with no grade chosen shows the toast and sends nothing to voice_set.
        Harness.tap(answers, "完成");
        assertEquals("请对学生进行评价", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(server.last("exercise_new/voice_set"));
        // After A is picked, voice_set must carry if_evaluate A for exercise 504, and stored
        // answer row 3 must hold the same grade.
        Harness.tap(answers, "A");
        Harness.tap(answers, "完成");
        Map<?, ?> params = (Map<?, ?>) Harness.await(() -> server.last("exercise_new/voice_set")).get("params");
        assertEquals("A", params.get("if_evaluate"));
        assertEquals("504", params.get("exercise_id"));
        synchronized (server) {
            assertEquals("A", server.store().records("exercise_answers").get(3).getAsJsonObject().get("if_evaluate").getAsString());
        }
    }

    /** Taps the analysis tab and waits until its page is filled with the questions' statistics and details. */
    private static WebView analysis(Activity detail) {
        Harness.tap(detail, "分析");
        WebView page = detail.findViewById(R.id.web_view);
        // String.valueOf turns a null URL into "null", so the check stays false until a load has
        // happened. The fill call is then the page's data, which tests read back from the same
        // URL.
        Harness.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:fill("));
        return page;
    }

    /** The url of the page a web screen of the app loaded. */
    private static String pageOf(Activity screen) {
        // The app's web view gives the platform WebView through getView, and that view's shadow
        // holds the last loaded URL.
        return shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webView)).getView()).getLastLoadedUrl();
    }

    private static Map<?, ?> params(SchoolServer server, String k12url) {
        // Does not wait: it reads the latest recorded call at once, so callers use it only after
        // the call is known to have happened.
        return (Map<?, ?>) server.last(k12url).get("params");
    }

    @Test
    public void theAnalysisPageIsFilledWithTheClasssQuestionStatistics() {
        SchoolServer server = Harness.school();
        WebView page = analysis(openExercise("一元一次方程练习"));
        String fill = shadowOf(page).getLastLoadedUrl();
        // The fill URL must contain question q501-2's uuid as JSON. Statistics are requested for
        // class 701, and details for all three uuids, in order and comma-joined.
        assertTrue(fill.contains("\"uuid\":\"q501-2\""));
        assertEquals("701", params(server, "exercise_new/question_statistics").get("class_id"));
        assertEquals("q501-1,q501-2,q501-3", params(server, "question/public/question_details").get("uuids"));
    }

    @Test
    public void questionStatisticsAndWrongStudentsOpenTheirPages() {
        Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        analysis(detail);
        Harness.tap(detail, "查看");
        Activity chart = Harness.start(Harness.nextStarted(detail));
        // The chart page's URL must end with exercise 501, class 701 and is_score=1.
        assertTrue(pageOf(chart)
                .endsWith("app/exercise/App_exercise_linechar/detail?exercise_id=501&class_id=701&is_score=1"));
        Harness.tap(detail, "错误学生");
        Intent wrong = Harness.nextStarted(detail);
        assertEquals("701", wrong.getStringExtra("class_id"));
        // The -1 default means a missing score_type fails the assert instead of reading as 0.
        assertEquals(1, wrong.getIntExtra("score_type", -1));
        Activity students = Harness.start(wrong);
        Harness.find(students, "错题统计");
        assertTrue(pageOf(students)
                .contains("app/exercise/app_exercise/wrong_students?exercise_id=501&class_id=701"));
    }

    @Test
    public void thePagePlaysAQuestionsMicroLesson() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        // lessonsOf calls the page's bridge for q501-2 directly, in place of the page's own
        // script.
        Dialog lessons = lessonsOf(detail, "q501-2");
        assertNotNull(Harness.findIn(lessons.getWindow().getDecorView(), "王老师 2025-01-02 3次播放"));
        tapInDialog(lessons, "播放");
        Intent play = Harness.nextStarted(detail);
        // 播放 first asks weike_new/details for wk501a. The web screen it then starts must load the
        // lesson's mp4.
        assertEquals("wk501a", params(server, "weike_new/details").get("uuid"));
        Activity video = Harness.start(play);
        assertTrue(pageOf(video).endsWith("/weike/wk501a.mp4"));
    }

    /** The page's call to play a question's micro-lessons; returns the dialog it shows. */
    private static Dialog lessonsOf(Activity detail, String question) {
        ((LianxiFenxiFragment) shadowOf(analysis(detail)).getJavascriptInterface("AndroidWebView")).weikePlay(question);
        // after the waiting dialog, the question's lessons
        return Harness.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_weike_play) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** The file the player of a micro-lesson screen was set up with. */
    private static String playing(Activity player) {
        K12JzvdStd video = player.findViewById(R.id.iv_video_bg);
        // Waits until the player's jzDataSource is set, then returns its current URL as text so
        // the caller can match its end.
        return String.valueOf(Harness.await(() -> video.jzDataSource).getCurrentUrl());
    }

    @Test
    public void aStoredLessonPlaysInTheAppsPlayer() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        tapInDialog(lessonsOf(detail, "q501-3"), "播放");
        Intent play = Harness.nextStarted(detail);
        // The play intent names the lesson in weike_id, and the player must load the same lesson's
        // file.
        assertEquals("wk501b", play.getStringExtra("weike_id"));
        assertTrue(playing(Harness.start(play)).endsWith("/weike/wk501b.mp4"));
        assertEquals("wk501b", params(server, "weike_new/details").get("uuid"));
    }

    @Test
    public void aLessonKeptOnThePhonePlaysFromTheListOfTheQuestionsLessons() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        Dialog lessons = lessonsOf(detail, "q501-1");
        assertNotNull(Harness.findIn(lessons.getWindow().getDecorView(), "选择微课程"));
        assertNotNull(Harness.findIn(lessons.getWindow().getDecorView(), "王老师 2025-01-05 5次播放"));
        // Tapping a lesson's row in the list, rather than a 播放 button, must request wk501c and
        // start WeiKePlayLocalActivity with that lesson's file.
        Harness.findIn(lessons.getWindow().getDecorView(), "王老师 2025-01-04 2次播放").performClick();
        Intent play = Harness.nextStarted(detail);
        assertEquals("wk501c", params(server, "weike_new/details").get("uuid"));
        assertEquals(WeiKePlayLocalActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(playing(Harness.start(play)).endsWith("/weike/wk501c.mp4"));
    }

    /** The host has no page engine: a WebView takes its place in the layout and its page is 480 high at scale 1, for the stem screen's capture. */
    @org.robolectric.annotation.Implements(WebView.class)
    public static class ShadowDrawnWebView extends org.robolectric.shadows.ShadowWebView {
        /**
         * Robolectric injects the WebView object here so that setFrame can reach View's own code
         * for it.
         */
        @org.robolectric.annotation.RealObject
        private WebView real;

        @org.robolectric.util.reflector.ForType(View.class)
        interface Frame {
            @org.robolectric.util.reflector.Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @org.robolectric.annotation.Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Passes layout straight to View.setFrame, so the WebView's bounds follow the layout
            // and the stem can be captured at that size.
            return org.robolectric.util.reflector.Reflector.reflector(Frame.class, real).setFrame(left, top, right, bottom);
        }

        @org.robolectric.annotation.Implementation
        protected int getContentHeight() {
            return 480;
        }

        @org.robolectric.annotation.Implementation
        protected float getScale() {
            return 1f;
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowDrawnWebView.class)
    public void aScreenRecordingStartsOverTheQuestionsStem() {
        Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        ((LianxiFenxiFragment) shadowOf(analysis(detail)).getJavascriptInterface("AndroidWebView")).addWeike();
        // addWeike opens the add dialog; addType accepts the first question and picks 录屏.
        Activity stem = addType(detail, "录屏");
        WebView page = stem.findViewById(R.id.mStemWebView);
        assertEquals("file:///android_asset/WeiKeHtml.html", shadowOf(page).getLastLoadedUrl());
        // No page engine loads the asset, so onPageFinished is called by hand. It must answer with
        // a fillContent call carrying the question's escaped text.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("javascript:fillContent('\\u7b2c1\\u9898')", shadowOf(page).getLastLoadedUrl());
        Harness.tap(stem, "下一步");
        Intent record = Harness.nextStarted(stem);
        assertEquals(BLERecordWithoutPenActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("q501-1", record.getStringExtra("uuid"));
        assertEquals("501", record.getStringExtra("exercise_id"));
        // The recording background must be an existing, non-empty file, meaning the stem page was
        // captured.
        assertTrue(new java.io.File(record.getStringExtra("bleCoreVedioRecordBg")).length() > 0);
        Harness.find(Harness.start(record), "第1题");
    }

    @Test
    public void thePageAddsALinkedMicroLessonToAQuestion() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        LianxiFenxiFragment bridge = (LianxiFenxiFragment) shadowOf(analysis(detail)).getJavascriptInterface("AndroidWebView");
        bridge.addWeike();
        Activity add = addType(detail, "链接");
        Harness.find(add, "第1题");
        // 发布 with no URL shows the prompt and sends nothing to weike_new/add.
        Harness.tap(add, "发布");
        Harness.find(add, "请添加链接地址");
        assertNull(server.last("weike_new/add"));
        ((android.widget.EditText) add.findViewById(R.id.et_url)).setText("http://video.example/lesson1");
        Harness.tap(add, "发布");
        Harness.await(add::isFinishing);
        // Stored weike row 4 is the new lesson. It is linked to q501-1, and its uuid is the
        // weike_uuid sent to add_question_relation.
        assertEquals("http://video.example/lesson1", params(server, "weike_new/add").get("file_url"));
        synchronized (server) {
            JsonObject weike = server.store().records("weike").get(4).getAsJsonObject();
            assertEquals("q501-1", weike.get("question_uuid").getAsString());
            assertEquals(params(server, "weike_new/add_question_relation").get("weike_uuid"), weike.get("uuid").getAsString());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAddButtonTakesAPickedVideoToTheMicroLessonScreen() throws Exception {
        Harness.school();
        Activity detail = openExercise("有理数限时测验");
        analysis(detail);
        Harness.tap(detail, "添加微课");
        Activity picker = addType(detail, "图片");
        // the system picker hands back a video of the phone's files through the app's file provider; the host's
        // file descriptors can't be closed by Android's code, so the content comes as a stream
        java.io.File video = new java.io.File(picker.getFilesDir(), "lesson.mp4");
        // 2048 zero bytes give a file whose attachment size must read "2048".
        java.nio.file.Files.write(video.toPath(), new byte[2048]);
        android.net.Uri picked = android.support.v4.content.FileProvider.getUriForFile(picker, "com.elretra.manager.fileProvider", video);
        shadowOf(picker.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(new byte[2048]));
        shadowOf(picker).receiveResult(Harness.nextStarted(picker), Activity.RESULT_OK, new Intent().setData(picked));
        Harness.await(picker::isFinishing);
        // The picker screen's result code and intent are passed to the detail screen, which then
        // starts the micro-lesson screen.
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The host can't draw the video's first frame that the micro-lesson screen shows: the test ends at its start.
        Intent add = Harness.nextStarted(detail);
        assertEquals(AddWeiKeActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(4, add.getIntExtra("from_type", -1));
        // The add screen receives the first question of exercise 502 and the picked file as its
        // first attachment.
        assertEquals("q502-1", add.getStringExtra("uuid"));
        assertEquals("502", add.getStringExtra("mExerciseID"));
        assertEquals("2048", ((List<JiaXiaoPublishModel.AttachmentEntity>) add.getSerializableExtra("entity")).get(0).getSize());
    }

    /** In the add dialog of the analysis tab: the first question, then the way of adding; returns the screen it opens. */
    private static Activity addType(Activity detail, String way) {
        // Taps 下一步 to accept the first question and idles the main looper so the way choices
        // appear. Then taps the given way in the same dialog and starts the screen it opens.
        Dialog dialog = Harness.await(ShadowDialog::getLatestDialog);
        tapInDialog(dialog, "下一步");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tapInDialog(dialog, way);
        return Harness.start(Harness.nextStarted(detail));
    }

    /** Ticks the grade's box in its row (a picture of a box, beside the grade's name). */
    private static void chooseTheGrade(Activity publish) {
        ((View) Harness.find(publish, "七年级 数学 行政班").getParent()).findViewById(com.elretra.manager.teachermodule.R.id.img).performClick();
    }

    private static void tapInDialog(Dialog dialog, String text) {
        // The text must be in the dialog, because find returns null when it is not.
        View view = find(dialog.getWindow().getDecorView(), text);
        // Climbs from the matched text to the nearest ancestor with a click listener, since the
        // label itself may not carry one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares only the characters of the view's CharSequence, so styled text
        // still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first in child order and returns the first match, so of two views
            // with the same text the earlier one wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView under the view has exactly this text.
        return null;
    }
}
