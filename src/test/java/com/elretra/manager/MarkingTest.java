package com.elretra.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MarkingTest {

    @Test
    public void aMarkingTaskShowsItsQuestionsAndAnAnswerIsScored() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity marking = Harness.open(index, "阅卷");
        Activity task = Harness.open(marking, "期中考试数学");
        Harness.find(task, "共2份试卷");
        Harness.find(task, "第22题");
        Activity score = Harness.open(task, "第21题");
        Harness.tap(score, "提交");
        Map<?, ?> params = (Map<?, ?>) Harness.await(() -> server.last("marking_new/marking_answer")).get("params");
        assertEquals("9011", params.get("id"));
        assertEquals("4001", params.get("student_id"));
        assertEquals("10", params.get("score"));
        synchronized (server) {
            assertEquals("10", server.store().records("marking_answers").get(0).getAsJsonObject().get("score").getAsString());
        }
    }

    @Test
    public void theMarkingSystemListsExamsByGradeAndOpensAPapersDetails() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity system = Harness.open(index, "阅卷系统");
        Harness.find(system, "期中考试");
        Activity detail = Harness.open(system, "数学");
        Harness.find(detail, "第21题");
        Harness.find(detail, "第22题");
        assertEquals("901", ((Map<?, ?>) server.last("marking_new/manage/marking_details_app").get("params")).get("marking_paper_id"));
    }
}
