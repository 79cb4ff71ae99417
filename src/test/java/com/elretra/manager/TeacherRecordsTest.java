/*
 * Drives the teacher module's screens end to end under Robolectric against a SchoolServer set up
 * by the Harness, checking both what the UI shows and which requests the server recorded. Each
 * test starts a server, signs a seed user in to the index screen, opens a grid entry by its label,
 * then walks through taps, text entry and activity results. Request parameters are read back with
 * params, and web pages with lastUrl or pageUrl. Web containers are driven by calling their
 * WebViewClient's shouldOverrideUrlLoading directly with app-scheme links, and resolve turns the
 * intents this starts into launchable ones.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.teachermodule.activity.HudongDetailActivity;
import com.elretra.manager.teachermodule.activity.HuodongFeedbackAcitivty;
import com.elretra.manager.teachermodule.activity.SportChooseTargetDeYuActivity;
import com.elretra.manager.teachermodule.activity.SportPublishActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Tests share no fields. Each one builds its own server through Harness.school(), so the only
 * state that carries across calls is what the server records and what the Robolectric shadows
 * hold: the latest toast, popup and dialog, and the next started activity.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherRecordsTest {

    // ---- activities ----

    @Test
    public void classActivitiesShowTheTeachersClassesAndLoadTheChosenClassPage() {
        // The class list request's type separates this screen from evaluation: "2" here, "4"
        // there.
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity huodong = Harness.open(index, "班级活动");
        Harness.find(huodong, "德育活动");
        Harness.find(huodong, "1班");
        assertEquals("2", params(server, "activity/class_course_list").get("type"));
        // Before any tab is tapped, the page is built from grade 7. Tapping the class tab rebuilds
        // it from class_id 701, so the two URL checks must run in this order.
        assertTrue(lastUrl(huodong).contains("app/activity/app_activity?grade_id=7&type=1&subclass_id=0"));
        tapTab(huodong, "1班");
        assertTrue(lastUrl(huodong).contains("app/activity/app_activity?class_id=701&type=1&subclass_id=0"));
    }

    @Test
    public void theFilterPicksAnActivityCategory() {
        Harness.school();
        Activity huodong = Harness.open(Harness.signInToIndex("teacher01"), "班级活动");
        assertTrue(lastUrl(huodong).contains("subclass_id=0"));
        Harness.tap(huodong, "筛选");
        // The filter's choices sit in a popup window rather than the activity's view tree, so the
        // search starts from the latest popup's content view.
        View row = Harness.await(() -> Harness.findIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "社会实践"));
        // The matched label may be a child of the clickable row. Climbing parents until one has a
        // click listener reaches the view that handles the choice.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Picking that category changes only subclass_id, from 0 to 2; grade_id and type stay as
        // they were.
        assertTrue(lastUrl(huodong).contains("app/activity/app_activity?grade_id=7&type=1&subclass_id=2"));
    }

    @Test
    public void publishingAnActivityToAChosenClassReachesTheServer() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity huodong = Harness.open(index, "校级活动");
        Harness.find(huodong, "学科活动");
        tapTab(huodong, "1班数学");
        SportPublishActivity publish = Harness.open(huodong, "发布");
        setText(publish, R.id.publish_title, "春季运动会");
        setText(publish, R.id.publish_content, "下周一开始");
        // The target field has no text, only a hint, so hinted finds it. performClick returns true
        // only when a click listener ran, which the assert requires.
        assertTrue(hinted(publish.getWindow().getDecorView(), "选择发布对象").performClick());
        // The chooser is started for a result. The test takes its intent from the shadow, runs the
        // chooser itself, then hands the chooser's result intent back to publish through
        // receiveResult.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        SportChooseTargetDeYuActivity chooser = Harness.start(pick);
        Harness.tap(chooser, "1班");
        Harness.tap(chooser, "完成");
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Harness.find(publish, "1班");
        Harness.tap(publish, "提交");
        // Submitting is asynchronous, so the success toast is awaited before the request is read.
        // The null check keeps equals from running before any toast exists.
        Harness.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("发布成功"));
        Map<String, String> sent = params(server, "activity/add");
        assertEquals("2", sent.get("type"));
        // object_ids carries the chosen class's id, 701, the same id the class page URL uses.
        assertEquals("701", sent.get("object_ids"));
        // The store is read while holding the server's monitor, so the read cannot interleave with
        // other code that locks the server.
        synchronized (server) {
            assertNotNull(server.store().find(server.store().records("activities"), "title", "春季运动会"));
        }
    }

    @Test
    public void publishingWithoutTitleOrTargetSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity huodong = Harness.open(index, "校级活动");
        tapTab(huodong, "1班数学");
        SportPublishActivity publish = Harness.open(huodong, "发布");
        // With both fields empty, only the title message shows. The target message appears once a
        // title is set, so title is checked before target.
        Harness.tap(publish, "提交");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        setText(publish, R.id.publish_title, "春季运动会");
        Harness.tap(publish, "提交");
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        // server.last gives null for a path that was never called; both taps stop at validation,
        // so no add request is recorded.
        assertEquals(null, server.last("activity/add"));
    }

    @Test
    public void activityDetailsFromFeedAndPushOpenTheirPageAndItsFeedbackLink() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        // the feed item (MessageCenterFragment) and the push (PushInterfaceImpl) pass the page's path as "url"
        HudongDetailActivity detail = Harness.start(new Intent(index, HudongDetailActivity.class)
                .putExtra("url", "app/activity/app_activity/detail?id=1"));
        // A feed item passes a relative path, and the loaded URL ends with "/" plus that path, so
        // the screen puts a base URL in front of it.
        assertTrue(lastUrl(detail).endsWith("/app/activity/app_activity/detail?id=1"));
        // The route's launch lands on index's shadow as the next started activity. From there it
        // is started like any other intent.
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/teacher/HudongDetailActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withString("url", "app/activity/app_activity/detail?id=2").navigation();
        HudongDetailActivity pushed = Harness.start(Harness.nextStarted(index));
        assertTrue(lastUrl(pushed).endsWith("/app/activity/app_activity/detail?id=2"));
        // the page's feedback link, in the app's scheme
        String page = Harness.school().baseUrl() + "app/activity/app_activity/feedback?id=1";
        // Calling shouldOverrideUrlLoading directly plays the part of the page following the link.
        webView(pushed).getWebViewClient().shouldOverrideUrlLoading(webView(pushed), "k12tob://feedback?" + page);
        // resolve gives the started intent a component from the package manager's match, so the
        // harness can launch it.
        HuodongFeedbackAcitivty feedback = Harness.start(resolve(Harness.nextStarted(pushed)));
        assertEquals(page, lastUrl(feedback));
        // a link that carries a page of another site opens no page in the app
        webView(pushed).getWebViewClient().shouldOverrideUrlLoading(webView(pushed), "k12tob://feedback?http://example.com/feedback");
        HuodongFeedbackAcitivty outside = Harness.start(resolve(Harness.nextStarted(pushed)));
        // getLastLoadedUrl stays null when the web view never loaded anything: the screen opens
        // but shows no page.
        assertNull(shadowOf(webView(outside)).getLastLoadedUrl());
    }

    // ---- tests and exams ----

    @Test
    public void examsShowTheTeachersGradesAndOpenAPageLinkInTheDetailScreen() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity kaoshi = Harness.open(index, "考试");
        Harness.find(kaoshi, "考试分析");
        Harness.find(kaoshi, "七年级");
        assertNotNull(server.last("exam_new/public/navigation_grade"));
        // The grade navigation request has to be made, and the first page is built from grade 7,
        // the grade shown in the tab.
        assertTrue(lastUrl(kaoshi).endsWith("/app/exam/app_exam/index?type=1&grade_id=7"));
        String link = server.baseUrl() + "app/exam/app_exam/detail?exam_id=5";
        // A link under the server's base URL is not loaded in place. It opens a detail screen
        // whose web view loads that same link.
        webView(kaoshi).getWebViewClient().shouldOverrideUrlLoading(webView(kaoshi), link);
        Activity detail = Harness.start(Harness.nextStarted(kaoshi));
        assertEquals(link, lastUrl(detail));
    }

    @Test
    public void testsShowTheTeachersCourseAndClassesAndTheirPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity ceyan = Harness.open(index, "测验");
        Harness.find(ceyan, "测验分析(数学)");
        Harness.find(ceyan, "2班");
        assertEquals("a", params(server, "exam_new/analysis_new/teacher_relation_course").get("course_id"));
        // The wait checks the whole suffix, so it passes only once the page for class 701, course
        // 2, grade 7 and grade_mode 1 is loaded, not just any earlier page.
        Harness.await(() -> shadowOf(webView(ceyan)).getLastLoadedUrl() != null
                && shadowOf(webView(ceyan)).getLastLoadedUrl().endsWith("app/test/app_test/index?type=1&class_id=701&course_id=2&grade_id=7&grade_mode=1"));
        tapTab(ceyan, "2班");
        // Tapping the second class tab moves class_id to 702 while course_id stays 2.
        Harness.await(() -> shadowOf(webView(ceyan)).getLastLoadedUrl().contains("class_id=702&course_id=2"));
    }

    @Test
    public void testsOfATeacherWithNoCoursesOpenAndTheirFilterTakesATap() {
        SchoolServer server = Harness.school();
        Activity ceyan = Harness.open(Harness.signInToIndex("leader01"), "测验");
        // seed leader01 teaches no course: the stand-in answers 204
        Harness.await(() -> server.last("exam_new/analysis_new/teacher_relation_course"));
        // Even with no courses, the filter takes a tap: its label is still found afterwards and
        // the screen is not finishing.
        Harness.tap(ceyan, "筛");
        Harness.find(ceyan, "筛");
        assertFalse(ceyan.isFinishing());
    }

    @Test
    public void examDetailsFromFeedAndPushLoadTheirPage() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity fromFeed = Harness.start(new Intent(index, com.elretra.manager.teachermodule.activity.KaoShiDetailActivity.class)
                .putExtra("url", "app/exam/app_exam/detail?exam_id=5"));
        // Here the whole URL is compared: the base URL followed directly by the relative path,
        // with no extra separator.
        assertEquals(Harness.school().baseUrl() + "app/exam/app_exam/detail?exam_id=5", lastUrl(fromFeed));
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/teacher/KaoShiDetailActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).withString("url", "app/test/app_test/detail?test_id=3").navigation();
        Activity pushed = Harness.start(Harness.nextStarted(index));
        // A push can carry a test page path, and the same detail screen loads it.
        assertTrue(lastUrl(pushed).endsWith("/app/test/app_test/detail?test_id=3"));
    }

    // ---- leave ----

    @Test
    public void leaveListShowsTheClassRequestsAndConfirmsAPendingOne() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity leaves = Harness.open(index, "请假");
        Harness.find(leaves, "学生请假");
        // Each row's text joins class, time range, reason and status with double spaces, so
        // matching the reason and status part picks out the pending row.
        android.widget.TextView row = findContaining(leaves, "发烧看病  待确认");
        assertTrue(row.getText().toString().startsWith("七年级1班  05-20 08:00 - 05-20 17:00"));
        findContaining(leaves, "家里有事  已确认");
        // Tapping the pending row confirms it: its status text changes, a success toast shows, and
        // the handle request sends the leave's id, 1.
        Harness.tap(leaves, row.getText().toString());
        findContaining(leaves, "发烧看病  已确认");
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", params(server, "student_leave/handle").get("student_leave_id"));
        synchronized (server) {
            // After confirmation, leave 1 is stored with status 1.
            assertEquals(1, server.store().find(server.store().records("student_leaves"), "id", 1).get("status").getAsInt());
        }
    }

    @Test
    public void leaveStatisticsShowTheGradeLeadersGradePage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("gradeleader01");
        Activity stats = Harness.open(index, "请假统计");
        Harness.find(stats, "七年级请假学生");
        // A grade leader sees only a tab for their own grade. The whole-grade tab is absent, so
        // findIn returns null for it.
        assertNull(Harness.findIn(stats.getWindow().getDecorView(), "全年级"));
        // Page 0 is the first fragment; its web view loads the grade page for grade_id 7.
        assertEquals(server.baseUrl() + "app/vacation/app_vacation_list/grade?grade_id=7", pageUrl(stats, 0));
    }

    @Test
    public void leaveStatisticsOfASchoolLeaderBeginWithTheWholeSchoolPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("leader01");
        Activity stats = Harness.open(index, "请假统计");
        Harness.find(stats, "全年级请假学生");
        Harness.find(stats, "七年级");
        // For a school leader the first page is the whole-school one, with grade_id 0; grade tabs
        // such as grade 7 come after it.
        assertEquals(server.baseUrl() + "app/vacation/app_vacation_list/grade?grade_id=0", pageUrl(stats, 0));
    }

    @Test
    public void leaveStatisticsShowNoPagesToATeacherWhoLeadsNoGrade() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity stats = Harness.open(index, "请假统计");
        // seed teacher01 is in neither group 103 nor 104: no tabs, no title, no page
        assertEquals("", ((android.widget.TextView) stats.findViewById(R.id.normal_topbar_title)).getText().toString());
        assertNull(webView(stats));
    }

    // ---- evaluation ----

    @Test
    public void evaluationShowsTheTeachersClassesAndLoadsTheChosenPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity pingjia = Harness.open(index, "评价");
        Harness.find(pingjia, "素质评价");
        Harness.find(pingjia, "七年级");
        assertEquals("4", params(server, "activity/class_course_list").get("type"));
        // Before a tab is chosen, the page is built from grade 7. Choosing a class-and-course tab
        // rebuilds it with class_id 702 and course_id 2.
        assertTrue(lastUrl(pingjia).endsWith("/app/evaluation/app_evaluation/index?type=4&grade_id=7"));
        tapTab(pingjia, "2班数学");
        Harness.await(() -> shadowOf(webView(pingjia)).getLastLoadedUrl().endsWith("index?type=4&class_id=702&course_id=2"));
    }

    @Test
    public void theEvaluationPagesListLinkOpensTheListPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity pingjia = Harness.open(index, "评价");
        // The result is unused: the call only waits for the first page load before the link is
        // sent.
        lastUrl(pingjia);
        // the page's link in the app's scheme carries the list page's path as its query
        webView(pingjia).getWebViewClient().shouldOverrideUrlLoading(webView(pingjia),
                "k12tob://pingjia?app/evaluation/app_evaluation/list?class_id=701");
        // The link's query is a relative path, and the list screen loads it under the base URL.
        Activity list = Harness.start(resolve(Harness.nextStarted(pingjia)));
        assertEquals(com.elretra.manager.teachermodule.activity.PingjiaWebListActivity.class, list.getClass());
        assertEquals(server.baseUrl() + "app/evaluation/app_evaluation/list?class_id=701", lastUrl(list));
    }

    // ---- repair ----

    @Test
    public void repairShowsTheManagersListAndMyRequests() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity baoxiu = Harness.open(index, "报修");
        Harness.find(baoxiu, "报修列表");
        Harness.find(baoxiu, "二班门锁坏了");
        Harness.find(baoxiu, "三楼教室投影仪不亮");
        // Requests the user made show their reviewer's name after the reviewer label.
        Harness.find(baoxiu, "审核人 ：李老师");
        // Opening the screen must also have requested the repair types.
        assertNotNull(server.last("manage/type"));
    }

    @Test
    public void publishingARepairWithAReviewerReachesTheServer() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity baoxiu = Harness.open(index, "报修");
        Activity publish = Harness.open(baoxiu, "我要报修");
        setText(publish, R.id.leave_edit, "办公室空调漏水");
        Harness.tap(publish, "审核人");
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        Activity reviewers = Harness.start(pick);
        Harness.tap(reviewers, "李老师");
        // The reviewer list comes from a teacher_list request with function_id 16, checked once a
        // reviewer has been tapped.
        assertEquals("16", params(server, "manage/teacher_list").get("function_id"));
        // The picked reviewer reaches the publish screen only through this result, the same way as
        // in the activity chooser above.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(reviewers).getResultIntent());
        Harness.tap(publish, "提交");
        // A successful submit finishes the screen, so waiting for isFinishing puts the parameter
        // read after the request.
        Harness.await(publish::isFinishing);
        Map<String, String> sent = params(server, "manage/repair/add");
        assertEquals("办公室空调漏水", sent.get("remark"));
        // auditor_teacher_id is the picked reviewer's id, 2002. The request also carries rank 1,
        // although the test sets no rank.
        assertEquals("2002", sent.get("auditor_teacher_id"));
        assertEquals("1", sent.get("rank"));
    }

    @Test
    public void repairWithoutDescriptionOrReviewerSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity baoxiu = Harness.open(index, "报修");
        Activity publish = Harness.open(baoxiu, "我要报修");
        Harness.tap(publish, "提交");
        // Validation messages here are looked up with Harness.find rather than read from the
        // latest toast.
        Harness.find(publish, "请填写报修描述");
        setText(publish, R.id.leave_edit, "办公室空调漏水");
        Harness.tap(publish, "提交");
        Harness.find(publish, "请选择审核人");
        assertEquals(null, server.last("manage/repair/add"));
    }

    @Test
    public void revokingAndEditingMyPendingRepair() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity baoxiu = Harness.open(index, "报修");
        Harness.find(baoxiu, "三楼教室投影仪不亮");
        // The edit screen opens already filled with the pending request's reviewer.
        Activity edit = Harness.open(baoxiu, "编辑");
        Harness.find(edit, "李老师");
        setText(edit, R.id.leave_edit, "三楼教室投影仪不亮，急");
        Harness.tap(edit, "提交");
        Harness.await(edit::isFinishing);
        assertEquals("1", params(server, "manage/repair/edit").get("manage_repair_id"));
        // Once the edit screen finishes, the list shows the new text without further steps from
        // the test.
        Harness.find(baoxiu, "三楼教室投影仪不亮，急");
        // Revoking asks for confirmation in a support AlertDialog. Pressing its positive button
        // sends the del request.
        Harness.tap(baoxiu, "撤销");
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.find(baoxiu, "已撤销");
        assertEquals("1", params(server, "manage/repair/del").get("manage_repair_id"));
        synchronized (server) {
            // Repair 1 is stored with status 0 once revoked.
            assertEquals(0, server.store().find(server.store().records("repairs"), "id", 1).get("status").getAsInt());
        }
    }

    @Test
    public void theManagerHandlesARepairWithAReason() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity baoxiu = Harness.open(index, "报修");
        Harness.tap(baoxiu, "二班门锁坏了");
        // Tapping a repair in the manager's list starts the handling screen for a result. Feeding
        // that result back is what moves the row to its finished status.
        Intent deal = shadowOf(baoxiu).getNextStartedActivityForResult().intent;
        Activity dealing = Harness.start(deal);
        Harness.find(dealing, "处理报修");
        setText(dealing, R.id.baoxiumanager_deal_et, "已换新锁");
        Harness.tap(dealing, "提交");
        shadowOf(baoxiu).receiveResult(deal, Activity.RESULT_OK, shadowOf(dealing).getResultIntent());
        Map<String, String> sent = params(server, "manage/repair/handle");
        // The handled repair is id 2, the tapped row, not the user's own request 1.
        assertEquals("2", sent.get("manage_repair_id"));
        assertEquals("已换新锁", sent.get("remark"));
        Harness.find(baoxiu, "已完成");
    }

    // ---- web containers ----

    @Test
    public void webAppsOfTheGridOpenTheirPagesUnderTheBaseUrl() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity news = Harness.open(index, "校园资讯");
        // Plain web apps get the full page URL in the "url" extra, so the check reads the intent,
        // not the web view.
        assertEquals(server.baseUrl() + "app/news/app_news/index", news.getIntent().getStringExtra("url"));
        Harness.find(news, "校园资讯");
        Activity calendar = Harness.open(index, "校园日历");
        assertEquals(server.baseUrl() + "app/calendar/app_calendar/index", calendar.getIntent().getStringExtra("url"));
        Activity library = Harness.open(index, "图书馆");
        assertEquals(server.baseUrl() + "app/library/app_library/index", library.getIntent().getStringExtra("url"));
        Activity ai = Harness.open(index, "AI错题本");
        // The AI entry uses its own activity class but gets its URL the same way.
        assertEquals(com.elretra.manager.teachermodule.activity.WebViewAiCuotiActivity.class, ai.getClass());
        assertEquals(server.baseUrl() + "app/ai_error_book/app_ai_error_book/index", ai.getIntent().getStringExtra("url"));
        Harness.find(ai, "AI错题本");
    }

    @Test
    public void anEventSixAppAsksTheServerForItsPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity page = Harness.open(index, "心理咨询");
        assertEquals(server.baseUrl() + "app/psychology/index", page.getIntent().getStringExtra("url"));
        // Besides the page URL in the intent, the server must have recorded a request to the
        // psychology entry path.
        assertNotNull(server.last("/entry/psychology"));
    }

    @Test
    public void theTimetablePageLoadsAndItsCancelCallClosesIt() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity timetable = Harness.open(index, "课程表");
        assertEquals(server.baseUrl() + "app/schedule/app_schedule/index", lastUrl(timetable));
        // The cancel_filter link closes the screen instead of loading a page.
        webView(timetable).getWebViewClient().shouldOverrideUrlLoading(webView(timetable), "k12tob://cancel_filter");
        assertTrue(timetable.isFinishing());
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        // Takes the latest recorded call to the path through Harness.await and returns its
        // "params" map. The unchecked cast expects the server to keep string keys and values
        // there.
        Map<String, Object> call = Harness.await(() -> server.last(k12url));
        return (Map<String, String>) call.get("params");
    }

    /** The page loaded by the web view of the screen's page at this index. */
    private static String pageUrl(Activity activity, int index) {
        // Fragments come from the support fragment manager, so the activity must be a
        // FragmentActivity and index must be within the fragment list, or the cast or get throws.
        View page = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments().get(index).getView();
        // The web view is searched under that fragment's view only, so another page's web view is
        // never matched.
        return Harness.await(() -> shadowOf(findWebView(page)).getLastLoadedUrl());
    }

    /** The visible field under this view that shows this hint (its word while it is empty), or null. */
    private static TextView hinted(View view, String hint) {
        // Invisible and gone subtrees are skipped whole, so a hidden field with the hint is never
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // String.valueOf keeps a null hint from throwing in the comparison.
        if (view instanceof TextView && hint.equals(String.valueOf(((TextView) view).getHint()))) {
            return (TextView) view;
        }
        // The search is depth-first in child order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = hinted(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a tab of a TabLayout (its view selects the tab in performClick, with no click listener). */
    private static void tapTab(Activity activity, String text) {
        View view = Harness.find(activity, text);
        // Climbs from the tab's label to the ancestor whose simple class name is TabView. Its
        // performClick selects the tab.
        while (!view.getClass().getSimpleName().equals("TabView")) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits for a visible text view whose text contains the part. */
    private static android.widget.TextView findContaining(Activity activity, String part) {
        // Searches the whole decor view through Harness.await, so rows that appear after a load
        // are still found.
        return Harness.await(() -> findContaining(activity.getWindow().getDecorView(), part));
    }

    private static android.widget.TextView findContaining(View view, String part) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Matching on containment rather than equality lets a test find a row by part of its
        // longer text.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(part)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = findContaining(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The id must name an EditText in the activity. setText fires any text watchers on it, just
     * like typed input.
     */
    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns the first WebView in the window, or null when there is none; the leave statistics
     * test relies on that null.
     */
    private static WebView webView(Activity activity) {
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * A depth-first search in child order that returns the first WebView found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the screen's web view loads last (what it shows). */
    private static String lastUrl(Activity activity) {
        // Takes the last URL loaded by the window's first web view through Harness.await.
        return Harness.await(() -> shadowOf(webView(activity)).getLastLoadedUrl());
    }

    /** A link in the app's scheme, resolved to its screen as the system would. */
    private static Intent resolve(Intent intent) {
        // resolveActivity with flags 0 matches the intent's action, data and categories against
        // the manifest's intent filters.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no screen for " + intent.getData(), info);
        // Sets the matched component on the same intent and returns it.
        return intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }
}
