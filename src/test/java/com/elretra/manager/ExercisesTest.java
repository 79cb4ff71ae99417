package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
        Map<String, Object> info = server.last("exercise_new/info");
        assertEquals("501", ((Map<?, ?>) info.get("params")).get("exercise_id"));
    }

    /** Opens an exercise of class 1 from the teacher's index. */
    private static Activity openExercise(String title) {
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
        assertEquals("4001", ((Map<?, ?>) server.last("exercise_new/my_answers").get("params")).get("student_id"));
    }

    @Test
    public void aTimeLimitedAnswerIsMarkedOnTheCorrectionScreen() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("有理数限时测验");
        Harness.tap(detail, "完成情况");
        Activity answers = Harness.open(detail, "张小明");
        Activity correct = Harness.open(answers, "批阅");
        Harness.find(correct, "答案图片1");
        Harness.tap(correct, "完成");
        Harness.await(() -> correct.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(correct).getResultCode());
        Map<?, ?> params = (Map<?, ?>) server.last("exercise_new/edit_answer").get("params");
        assertEquals("4001", params.get("student_id"));
        assertEquals("502", params.get("exercise_id"));
        synchronized (server) {
            JsonObject answer = server.store().records("exercise_answers").get(1).getAsJsonObject();
            assertEquals(2, answer.get("status").getAsInt());
            assertEquals(params.get("answer_pic"), answer.getAsJsonArray("subject").get(0).getAsJsonObject().get("postil").getAsString());
        }
    }

    @Test
    public void publishingWithoutAnExplanationSaysSoAndSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Harness.find(enter, "1班");
        enter.findViewById(com.elretra.manager.teachermodule.R.id.fb_publish).performClick();
        tapInDialog(ShadowDialog.getLatestDialog(), "任课老师");
        Activity type = Harness.start(Harness.nextStarted(enter));
        type.findViewById(com.elretra.manager.teachermodule.R.id.tv_nomal).performClick();
        Activity daily = Harness.start(Harness.nextStarted(type));
        Harness.tap(daily, "下一步");
        Harness.find(daily, "请填写练习说明");
        assertNull(server.last("exercise_new/question_info"));
        assertNull(server.last("exercise_new/add"));
    }

    @Test
    public void aDailyExerciseIsPublishedToAClass() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity enter = Harness.open(index, "练习");
        Harness.find(enter, "1班");
        enter.findViewById(com.elretra.manager.teachermodule.R.id.fb_publish).performClick();
        tapInDialog(ShadowDialog.getLatestDialog(), "任课老师");
        Activity type = Harness.start(Harness.nextStarted(enter));
        type.findViewById(com.elretra.manager.teachermodule.R.id.tv_nomal).performClick();
        Activity daily = Harness.start(Harness.nextStarted(type));
        ((android.widget.EditText) daily.findViewById(com.elretra.manager.teachermodule.R.id.lianxi_publish_edit_view)).setText("课后练习一");
        pickTime(daily, com.elretra.manager.teachermodule.R.id.lianxi_start_time_lt);
        pickTime(daily, com.elretra.manager.teachermodule.R.id.lianxi_end_time_lt);
        Harness.tap(daily, "下一步");
        Activity questions = Harness.start(Harness.nextStarted(daily));
        Harness.tap(questions, "解答题");
        Harness.tap(questions, "＋");
        Harness.tap(questions, "添加题目");
        Harness.tap(questions, "下一步");
        Activity publish = Harness.start(Harness.nextStarted(questions));
        Harness.find(publish, "七年级 数学 行政班");
        publish.findViewById(com.elretra.manager.teachermodule.R.id.img).performClick();
        Harness.tap(publish, "发布");
        Activity finish = Harness.start(Harness.nextStarted(publish));
        Harness.find(finish, "七年1班、2班");
        Harness.find(finish, "2题");
        Map<?, ?> params = (Map<?, ?>) server.last("exercise_new/add").get("params");
        assertEquals("课后练习一", params.get("content"));
        assertEquals("{\"grade_id\":7,\"class\":[{\"class_id\":701,\"group\":[]},{\"class_id\":702,\"group\":[]}]}", params.get("object"));
        synchronized (server) {
            assertEquals(7, server.store().records("exercises").size());
        }
    }

    @Test
    public void theClassDetailDeletesItsExercise() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("一元一次方程练习");
        Harness.find(detail, "3题");
        detail.findViewById(com.elretra.manager.teachermodule.R.id.normal_topbar_right2).performClick();
        tapInDialog(ShadowDialog.getLatestDialog(), "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(android.R.id.button1).performClick();
        Harness.await(() -> detail.isFinishing());
        assertEquals("501", ((Map<?, ?>) server.last("exercise/del_v3_1").get("params")).get("exercise_id"));
        synchronized (server) {
            for (com.google.gson.JsonElement row : server.store().records("exercises")) {
                org.junit.Assert.assertNotEquals(501, row.getAsJsonObject().get("exercise_id").getAsInt());
            }
        }
    }

    private static void pickTime(Activity activity, int layout) {
        activity.findViewById(layout).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theOverviewGroupsTheClassByAnswerStatus() {
        SchoolServer server = Harness.school();
        Activity detail = openExercise("有理数限时测验");
        Harness.tap(detail, "完成情况");
        Activity overview = Harness.open(detail, "综合浏览");
        Harness.await(() -> server.last("exercise_new/class_statistics_pig"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        android.support.v7.widget.RecyclerView rv = overview.findViewById(com.elretra.manager.teachermodule.R.id.rv_list);
        System.out.println("DUMP rv " + rv.getAdapter() + " " + (rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount()) + " h=" + rv.getHeight() + " vis=" + rv.getVisibility() + " children=" + rv.getChildCount() + " extras=" + overview.getIntent().getExtras());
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
        answers.findViewById(com.elretra.manager.teachermodule.R.id.bnt_finish).performClick();
        assertEquals("请对学生进行评价", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(server.last("exercise_new/voice_set"));
        answers.findViewById(com.elretra.manager.teachermodule.R.id.tv_A).performClick();
        answers.findViewById(com.elretra.manager.teachermodule.R.id.bnt_finish).performClick();
        Map<?, ?> params = (Map<?, ?>) Harness.await(() -> server.last("exercise_new/voice_set")).get("params");
        assertEquals("A", params.get("if_evaluate"));
        assertEquals("504", params.get("exercise_id"));
        synchronized (server) {
            assertEquals("A", server.store().records("exercise_answers").get(3).getAsJsonObject().get("if_evaluate").getAsString());
        }
    }

    private static void tapInDialog(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
