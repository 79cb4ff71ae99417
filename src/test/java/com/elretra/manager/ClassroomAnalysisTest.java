/*
 * Robolectric tests of the classroom analysis screens for a teacher account and a parent account,
 * driven through Harness against the SchoolServer that Harness.school() returns. Each test signs
 * in, moves through the screens by their visible text, then checks what is shown and which
 * parameters reached the lesson_record and lesson_new endpoints. Tests that change the server's
 * records, or that must hold back its answers, do so inside synchronized (server). The helpers at
 * the end read an endpoint's latest call or search all calls for a parameter value, run steps
 * under a locale that writes decimals with a comma, and switch record 11 to score mode.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elretra.manager.teachermodule.activity.KeTangFenXiTongJiActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/**
 * Robolectric runs the activities, dialogs, popups and main looper on the JVM, so each test can
 * walk the real screens without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomAnalysisTest {

    // ---- teacher ----

    @Test
    public void classroomAnalysisListsTheLessonRecordsOfTheTeachersClass() {
        // Every test starts with Harness.school(). Its server records each call the app makes, and
        // the assertions read those recorded calls.
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "数学");
        Harness.find(fenxi, "2班");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.find(fenxi, "67%");
        Harness.find(fenxi, "几何作图录屏");
        // each class tab asks for its own records
        assertTrue(asked(server, "lesson_record/list", "class_id", "701"));
        assertTrue(asked(server, "lesson_record/list", "course_id", "2"));
    }

    @Test
    public void anExerciseRecordOpensItsStatisticsWithTheSummary() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Activity tongji = Harness.open(fenxi, "一元一次方程课堂练习");
        Harness.find(tongji, "摘要");
        Harness.find(tongji, "题目统计");
        Harness.find(tongji, "学生统计");
        Harness.find(tongji, "平均正确率");
        Harness.find(tongji, "67");
        // The summary request names the exercise by content_id. Record 11 is also the one that
        // scoreMode and the copy in the two-screens test look up.
        assertEquals("11", params(server, "lesson_record/exercise_abstract").get("content_id"));
    }

    /** In score mode a whole pass rate drops its ".0", also where the decimal mark is a comma. */
    @Test
    public void aWholePassRateShowsWithoutItsFractionInACommaLocale() {
        SchoolServer server = Harness.school();
        // The record is switched before any screen opens, so every response the screens receive
        // already carries score_mode.
        scoreMode(server);
        // Under the comma locale a value formatted with the default locale would read "100,0". The
        // expected "100" passes only if the whole rate is shown without a fraction.
        inCommaLocale(() -> {
            Activity fenxi = Harness.open(Harness.signInToIndex("teacher01"), "课堂分析");
            Activity tongji = Harness.open(fenxi, "一元一次方程课堂练习");
            Harness.find(tongji, "及格率");
            Harness.find(tongji, "100");
        });
    }

    /** Each statistics screen lists the submitters of its own exercise, with another one open. */
    @Test
    public void twoStatisticsScreensEachListTheirOwnSubmitters() {
        SchoolServer server = Harness.school();
        // As in every test here, the store is changed only while holding the server's monitor.
        synchronized (server) {
            // deepCopy leaves record 11 unchanged. The copy gets its own id 9, content_id 13, a
            // new title and a one-student attendance list, so the two screens' submitter lists
            // differ.
            JsonObject other = server.store().find(server.store().records("lesson_records"), "content_id", 11).deepCopy();
            other.addProperty("id", 9);
            other.addProperty("content_id", 13);
            other.addProperty("title", "一元一次方程课后练习");
            other.getAsJsonObject("abstract").add("attend_student", new JsonParser().parse("[\"李小红\"]"));
            server.store().records("lesson_records").add(other);
        }
        Activity fenxi = Harness.open(Harness.signInToIndex("teacher01"), "课堂分析");
        Harness.tap(fenxi, "一元一次方程课堂练习");
        // The intent started by the tap is captured instead of letting the screen open, so the
        // same intent can start two screens.
        Intent intent = Harness.nextStarted(fenxi);
        Activity first = Harness.start(intent);
        Harness.find(first, "平均正确率");
        // new Intent(intent) copies the intent, so overriding content_id to 13 for the second
        // screen does not change the intent the first screen was started with.
        Harness.find(Harness.start(new Intent(intent).putExtra("content_id", 13)), "平均正确率");
        Harness.tap(first, "已提交");
        // The first screen's submitter dialog must show a student of record 11. It would not if
        // its list had been filled from the second screen's exercise.
        Harness.await(() -> Harness.findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "张小明"));
    }

    /** Leaving the statistics before the summary arrives leaves the app running. */
    @Test
    public void theSummaryArrivingAfterTheStatisticsWereLeftIsDropped() {
        SchoolServer server = Harness.school();
        Activity fenxi = Harness.open(Harness.signInToIndex("teacher01"), "课堂分析");
        Harness.tap(fenxi, "一元一次方程课堂练习");
        Intent intent = Harness.nextStarted(fenxi);
        synchronized (server) {
            // the server answers no call while its lock is held
            Robolectric.buildActivity(KeTangFenXiTongJiActivity.class, intent).setup().pause().stop().destroy();
        }
        // params waits until the server has recorded the summary request. The list screen still
        // being found afterwards shows that the late answer did not end the app.
        params(server, "lesson_record/exercise_abstract");
        Harness.find(fenxi, "一元一次方程课堂练习");
    }

    @Test
    public void aRecordingOpensTheVideoList() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Activity videos = Harness.open(fenxi, "几何作图录屏");
        Harness.find(videos, "几何作图录屏");
        // each part of the recording is a row showing its placeholder picture; tapped, the row plays it
        ViewGroup rows = Harness.await(() -> videos.findViewById(R.id.ketang_video_recycle));
        // The second row (index 1) is tapped, and the title shown afterwards must be that part's
        // own, 视频2, not the first part's.
        View second = Harness.await(() -> rows.getChildAt(1));
        Harness.reachable(second, "the second part").performClick();
        Harness.find(videos, "视频2");
    }

    /** 王老师's two lessons and time; 李老师 gave three lessons, so 王老师 ranks second. */
    @Test
    public void teachingStatisticsShowTheTeachersLessons() {
        SchoolServer server = Harness.school();
        synchronized (server) {
            // Adds four records for user 2002, 40 minutes each (160 minutes together), so the
            // ranking has a second teacher to compare against.
            for (int i = 0; i < 4; i++) {
                server.store().records("lesson_records").add(new com.google.gson.JsonParser().parse("{user_id: 2002, lesson_minutes: 40}"));
            }
        }
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.tap(fenxi, "▼");
        // The menu opened by ▼ is read from the application's latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView item = Harness.findIn(popup.getContentView(), "授课统计");
        View row = item;
        // The menu's text may not carry the click listener itself. The loop climbs to the first
        // ancestor with a listener, or stops at the row whose parent is the RecyclerView.
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity shouke = Harness.start(Harness.nextStarted(fenxi));
        Harness.find(shouke, "3次");
        Harness.find(shouke, "2小时");
        Harness.find(shouke, "5分钟");
        Harness.find(shouke, "2名");
        // Only checks that the statistics endpoint was called; its parameters are not compared.
        assertNotNull(server.last("lesson_record/statistics"));
    }

    @Test
    public void aStudentOfTheClassOpensTheirLessonRecords() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.tap(fenxi, "学生");
        Activity student = Harness.open(fenxi, "张小明");
        Harness.find(student, "一元一次方程课堂练习");
        // The student's lesson records are requested with the tapped student's id, 4001.
        assertEquals("4001", params(server, "lesson_record/student_list").get("student_id"));
        // Back from the student's screen, the analysis screen resumes and 学生 shows the lessons again.
        student.finish();
        // finish() on the student's screen does not by itself run the analysis screen's pause and
        // resume here, so both are called directly before 学生 is tapped again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fenxi);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(fenxi);
        Harness.tap(fenxi, "学生");
        Harness.find(fenxi, "一元一次方程课堂练习");
    }

    @Test
    public void aStudentsExerciseShowsTheirAnswersAndOneAnswersDetail() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.tap(fenxi, "学生");
        Activity student = Harness.open(fenxi, "张小明");
        Activity answers = Harness.open(student, "一元一次方程课堂练习");
        Harness.find(answers, "张小明");
        Harness.find(answers, "1.【选择】学生答案: A");
        Harness.find(answers, "正确");
        Harness.find(answers, "2.【选择】学生答案: C");
        Harness.find(answers, "错误");
        // The answers request names the lesson with lesson_id and the student with student_id;
        // both are compared below.
        Map<String, String> sent = params(server, "lesson_new/student_answers_v5");
        assertEquals("11", sent.get("lesson_id"));
        assertEquals("4001", sent.get("student_id"));
        Activity detail = Harness.open(answers, "1.【选择】学生答案: A");
        Harness.find(detail, "学生答案: A");
        Harness.tap(detail, "展开");
        Harness.find(detail, "收起");
        // The label changing to 收起 does not prove the explanation is shown, so the tv_parse view's
        // visibility is checked directly.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_parse).getVisibility());
    }

    @Test
    public void theQuestionTabListsTheExercisesQuestionsAndOpensOnesStatistics() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Activity tongji = Harness.open(fenxi, "一元一次方程课堂练习");
        Harness.tap(tongji, "题目统计");
        Harness.find(tongji, "2.");
        Harness.find(tongji, "正确率: 0%");
        // The question tab's request sends the exercise as content_id together with type_id; both
        // are compared.
        Map<String, String> sent = params(server, "lesson_record/exercise_student_detail");
        assertEquals("11", sent.get("content_id"));
        assertEquals("1", sent.get("type_id"));
        Activity detail = Harness.open(tongji, "1.");
        Harness.find(detail, "1.【选择】");
        Harness.find(detail, "正确率:");
        Harness.find(detail, "100%");
        Harness.find(detail, "张小明");
        // a question answered in words: right or wrong for each student, and their pictures asked for
        Activity written = Harness.open(tongji, "3.");
        Harness.find(written, "3.【解答】");
        Harness.find(written, "1/1");
        Harness.find(written, "✓");
    }

    @Test
    public void theStudentTabListsTheClassWithResultsAndOpensAStudentsAnswers() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Activity tongji = Harness.open(fenxi, "一元一次方程课堂练习");
        Harness.tap(tongji, "学生统计");
        // The row gives the student's correct count out of the exercise's three questions.
        Harness.find(tongji, "正确 2 题/共3题");
        Activity answers = Harness.open(tongji, "张小明");
        Harness.find(answers, "1.【选择】学生答案: A");
        assertEquals("4001", params(server, "lesson_new/student_answers_v5").get("student_id"));
    }

    @Test
    public void anAbsentStudentsRecordIsNotSubmittedAndHasNoAnswers() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.tap(fenxi, "2班");
        Harness.find(fenxi, "有理数课堂练习");
        // the 学生 of the page shown (each class's page has one)
        TextView students = Harness.await(() -> {
            // Only a page that both has its user-visible hint set and has a view is searched. The
            // lambda returns null while no page is like that.
            for (Fragment page : ((FragmentActivity) fenxi).getSupportFragmentManager().getFragments()) {
                if (page.getUserVisibleHint() && page.getView() != null) {
                    return Harness.findIn(page.getView(), "学生");
                }
            }
            return null;
        });
        students.performClick();
        Activity student = Harness.open(fenxi, "李小红");
        Harness.find(student, "有理数课堂练习");
        Harness.find(student, "未提交");
        Activity answers = Harness.open(student, "有理数课堂练习");
        Harness.find(answers, "暂无数据");
        // 4002 is the absent student's id. The answers screen still asks the server, and shows
        // 暂无数据 for the empty reply.
        assertEquals("4002", params(server, "lesson_new/student_answers_v5").get("student_id"));
    }

    @Test
    public void theRecordsAreFilteredByKind() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "几何作图录屏");
        Harness.tap(fenxi, "全部");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // performClick returns true only when a click listener ran, so the assert fails if 练习 is
        // plain text with no handler.
        assertTrue(Harness.findIn(popup.getContentView(), "练习").performClick());
        Harness.find(fenxi, "练习");
        // The recording must disappear, not just the exercise remain, to show that the list was
        // reloaded with the filter.
        Harness.await(() -> Harness.findIn(fenxi.getWindow().getDecorView(), "几何作图录屏") == null);
        Harness.find(fenxi, "一元一次方程课堂练习");
        // The kind filter reaches the server as the types parameter.
        assertTrue(asked(server, "lesson_record/list", "types", "1"));
    }

    @Test
    public void theRecordsAreFilteredByDate() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.tap(fenxi, "日期");
        // Children 1 and 3 of the popup are the from and to pickers. DatePicker counts months from
        // 0, so month 4 appears as 05 in the range text.
        ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((DatePicker) picker.getChildAt(1)).updateDate(2024, 4, 14);
        ((DatePicker) picker.getChildAt(3)).updateDate(2024, 4, 14);
        assertTrue(Harness.findIn(picker, "确定").performClick());
        Harness.find(fenxi, "2024-05-14~2024-05-14");
        Harness.await(() -> Harness.findIn(fenxi.getWindow().getDecorView(), "一元一次方程课堂练习") == null);
        Harness.find(fenxi, "几何作图录屏");
        // The start of the chosen range is sent as from.
        assertTrue(asked(server, "lesson_record/list", "from", "2024-05-14"));
    }

    // ---- parent ----

    @Test
    public void theParentSeesTheChildsLessonRecordsAndAnExercisesAnswers() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Harness.find(fenxi, "全部");
        Harness.find(fenxi, "一元一次方程课堂练习");
        Harness.find(fenxi, "几何作图录屏");
        // the tab "全部" and one tab per course ask for their records
        assertTrue(asked(server, "lesson_record/student_list_new", "course_id", "0"));
        Activity answers = Harness.open(fenxi, "一元一次方程课堂练习");
        Harness.find(answers, "一元一次方程课堂练习");
        // For the parent the tap asks student_statistics, not exercise_abstract, for content_id
        // 11.
        assertEquals("11", params(server, "lesson_record/student_statistics").get("content_id"));
    }

    @Test
    public void aLessonTheChildMissedIsNotSubmitted() {
        Harness.school();
        // Signs in by the account's shown name instead of a login id, as the parent of the student
        // who missed the lesson in the teacher tests.
        Activity fenxi = Harness.open(Harness.signInAs("李小红的妈妈"), "课堂分析");
        Harness.find(fenxi, "有理数课堂练习");
        Harness.find(fenxi, "未提交");
    }

    @Test
    public void theParentsSummaryShowsAWholePassRateInACommaLocale() {
        SchoolServer server = Harness.school();
        scoreMode(server);
        inCommaLocale(() -> {
            Activity answers = Harness.open(Harness.open(Harness.signInToIndex("parent01"), "课堂分析"), "一元一次方程课堂练习");
            Harness.tap(answers, "摘要");
            // The rate is looked for in the views of the summary dialog opened by 摘要.
            Harness.await(() -> Harness.findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "100"));
        });
    }

    /** Closing the summary before it arrives leaves the exercise's screen running. */
    @Test
    public void theParentsSummaryArrivingAfterItWasClosedIsDropped() {
        SchoolServer server = Harness.school();
        Activity answers = Harness.open(Harness.open(Harness.signInToIndex("parent01"), "课堂分析"), "一元一次方程课堂练习");
        Harness.find(answers, "一元一次方程课堂练习");
        // Opening the dialog and closing it with tv_ok both happen while the server is held.
        // Idling the main looper after each step runs the posted UI work, so the dialog is closed
        // before the summary can be answered.
        synchronized (server) {
            Harness.tap(answers, "摘要");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Waits until the summary request has been recorded, so the late answer is delivered
        // before the screen is checked.
        params(server, "lesson_record/exercise_abstract");
        Harness.find(answers, "一元一次方程课堂练习");
    }

    @Test
    public void theParentOpensARecordingsVideoList() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity fenxi = Harness.open(index, "课堂分析");
        Activity videos = Harness.open(fenxi, "几何作图录屏");
        Harness.find(videos, "几何作图录屏");
    }

    // ---- helpers ----

    /** Runs the steps where the default locale's decimal mark is a comma. */
    private static void inCommaLocale(Runnable steps) {
        // The previous default locale is restored in finally, so a failing step does not leave the
        // German locale set for later tests in the same JVM.
        Locale locale = Locale.getDefault();
        // Locale.GERMANY uses a comma as its decimal mark, so 100.0 formatted with it reads
        // "100,0".
        Locale.setDefault(Locale.GERMANY);
        try {
            steps.run();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The exercise of lesson record 11 is marked by score, with 张小明's submission passing. */
    private static void scoreMode(SchoolServer server) {
        synchronized (server) {
            // Adds score_mode 1 to the stored record with content_id 11. The record object is
            // changed in place, so nothing needs to be stored again.
            server.store().find(server.store().records("lesson_records"), "content_id", 11).addProperty("score_mode", 1);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        // Returns the parameters of the endpoint's latest call only, so an earlier call with other
        // values is not seen. The cast is unchecked because the call map holds Object values.
        Map<String, Object> call = Harness.await(() -> server.last(k12url));
        return (Map<String, String>) call.get("params");
    }

    /** Whether some call to the endpoint sent the param with this value. */
    private static boolean asked(SchoolServer server, String k12url, String param, String value) {
        // Waits for at least one call to the endpoint, then checks every recorded call. For
        // example, asked(server, "lesson_record/list", "class_id", "701") is true if any call sent
        // 701, and false only if none did.
        Harness.await(() -> server.last(k12url));
        for (Map<String, Object> call : server.received()) {
            if (k12url.equals(call.get("k12url")) && value.equals(((Map<?, ?>) call.get("params")).get(param))) {
                return true;
            }
        }
        return false;
    }

}
