package com.elretra.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class GuidedStudyTest {

    @Test
    public void aTopicOfTheClassShowsItsStudentsProgress() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity center = Harness.open(index, "导学");
        Harness.find(center, "2课");
        Activity topic = Harness.open(center, "有理数");
        Harness.find(topic, "七年级1班数学");
        Activity students = Harness.open(topic, "学生");
        Harness.find(students, "张小明");
        Map<?, ?> params = (Map<?, ?>) server.last("guiding_new/guiding/student_list").get("params");
        assertEquals("801", params.get("special_id"));
        assertEquals("701", params.get("class_id"));
    }
}
