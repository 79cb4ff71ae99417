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
}
