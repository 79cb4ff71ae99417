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
