package com.elretra.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
