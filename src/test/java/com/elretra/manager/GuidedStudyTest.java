/*
 * Drives the guided-study screens as a signed-in teacher through Harness and checks, from the
 * requests the SchoolServer recorded, which topic and class the app asked about. A second case
 * checks that a teacher with no courses never sends the topic-list request at all.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // server.last gives the latest recorded request for that path as a map, and its "params"
        // entry holds the fields the app sent, so these ids show what the opened topic and class
        // screens chose.
        Map<?, ?> params = (Map<?, ?>) server.last("guiding_new/guiding/student_list").get("params");
        assertEquals("801", params.get("special_id"));
        assertEquals("701", params.get("class_id"));
    }

    @Test
    public void aTeacherWithNoCoursesSeesNoTopics() {
        SchoolServer server = Harness.school();
        Activity center = Harness.open(Harness.signInToIndex("leader01"), "导学");
        // seed leader01 teaches no course (group 102): no subject, no class, so no topic to ask for
        Harness.find(center, "暂无专题");
        assertNull(server.last("guiding_new/guiding/special_list"));
    }
}
