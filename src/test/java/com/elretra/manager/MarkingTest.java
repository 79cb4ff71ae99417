/*
 * Walks a teacher through the marking screens (a task's questions, the scoring screen, the
 * problem-paper flag, the scoring settings and the marking system's exam list and detail dialog)
 * and checks both the request params the app sent and the records the SchoolServer stored.
 * openScoring holds the shared path from sign-in to the scoring screen of question 21. Every case
 * starts with Harness.school(), so each one sees freshly reset seed data.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MarkingTest {

    @Test
    public void aMarkingTaskShowsItsQuestionsAndAnAnswerIsScored() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity marking = Harness.open(index, "阅卷");
        Activity task = Harness.open(marking, "期中考试数学");
        // Waiting for the paper count and for question 22 makes sure the task's list has loaded
        // before question 21 is tapped.
        Harness.find(task, "共2份试卷");
        Harness.find(task, "第22题");
        Activity score = Harness.open(task, "第21题");
        Harness.tap(score, "提交");
        // No score is entered before the submit tap, so the "10" expected below is what the
        // scoring screen sends as it stands.
        Map<?, ?> params = (Map<?, ?>) Harness.await(() -> server.last("marking_new/marking_answer")).get("params");
        assertEquals("9011", params.get("id"));
        assertEquals("4001", params.get("student_id"));
        assertEquals("10", params.get("score"));
        // The store is read while holding the server's monitor, as every store read in these tests
        // is.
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
        // The detail request is checked only after its questions are shown, so it is the one that
        // filled this screen.
        assertEquals("901", ((Map<?, ?>) server.last("marking_new/manage/marking_details_app").get("params")).get("marking_paper_id"));
        Harness.tap(detail, "第21题");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog fills its content after the tap, so its text is awaited instead of read at
        // once.
        Harness.await(() -> Harness.findIn(dialog.getWindow().getDecorView(), "评卷模式：双评"));
        assertEquals("第21题", ((TextView) dialog.findViewById(com.elretra.manager.teachermodule.R.id.num_title)).getText().toString());
    }

    /** Opens the scoring screen of question 21 of the mid-term task. */
    private static Activity openScoring() {
        Activity index = Harness.signInToIndex("teacher01");
        Activity marking = Harness.open(index, "阅卷");
        Activity task = Harness.open(marking, "期中考试数学");
        return Harness.open(task, "第21题");
    }

    @Test
    public void anAnswerIsMarkedAsAProblemPaper() {
        SchoolServer server = Harness.school();
        Activity score = openScoring();
        Harness.find(score, "满分10分");
        Harness.tap(score, "标问题卷");
        // The confirm button is clicked straight on the latest dialog's window, because
        // Harness.tap only searches the activity's own window.
        assertTrue(Harness.findIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick());
        Map<?, ?> params = (Map<?, ?>) Harness.await(() -> server.last("marking_new/set_problem")).get("params");
        assertEquals("901", params.get("marking_paper_id"));
        assertEquals("4001", params.get("student_id"));
        synchronized (server) {
            assertEquals(1, server.store().records("marking_answers").get(0).getAsJsonObject().get("is_problem").getAsInt());
        }
    }

    @Test
    public void theSettingsPanelOpensTheHelp() {
        Harness.school();
        Activity score = openScoring();
        Harness.find(score, "满分10分");
        Harness.tap(score, "设置");
        // After the first tap the test waits until the help row is not shown; only the panel
        // opened by the second tap is then used to reach the help row.
        Harness.await(() -> Harness.findIn(score.getWindow().getDecorView(), "使用帮助") == null);
        Harness.tap(score, "设置");
        Harness.tap(score, "使用帮助");
        assertEquals(com.elretra.manager.teachermodule.activity.UseHelpActivity.class.getName(), Harness.nextStarted(score).getComponent().getClassName());
    }

    @Test
    public void theScoringStepIsSetForTheQuickButtons() {
        Harness.school();
        Activity score = openScoring();
        Harness.find(score, "满分10分");
        Harness.tap(score, "评分设置");
        Activity settings = Harness.start(Harness.nextStarted(score));
        Harness.tap(settings, "快捷打分");
        Harness.tap(settings, "5");
        Harness.tap(settings, "完成");
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(score);
        // The settings screen was started for a result, so its result code and intent are handed
        // to the scoring screen by hand, matched to the intent the scoring screen started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, org.robolectric.Shadows.shadowOf(settings).getResultCode(), org.robolectric.Shadows.shadowOf(settings).getResultIntent());
        android.view.ViewGroup steps = score.findViewById(com.elretra.manager.teachermodule.R.id.right_recycler);
        // With a step of 5 and full marks of 10 the quick buttons are 0, 5 and 10, hence three
        // rows and the string checked below.
        Harness.await(() -> steps.getChildCount() == 3);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < steps.getChildCount(); i++) {
            shown.append(((android.widget.TextView) steps.getChildAt(i).findViewById(com.elretra.manager.teachermodule.R.id.mark)).getText()).append(' ');
        }
        assertEquals("0 5 10 ", shown.toString());
    }
}
