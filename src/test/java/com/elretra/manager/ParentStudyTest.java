/*
 * Drives the parent's and student's study screens under Robolectric by signing in, opening screens
 * by their visible labels and checking what each screen shows. For web-based screens, the checks
 * run through the shadow of the screen's WebView. They read the last URL it loaded, or pass a link
 * straight to its WebViewClient as if the page had followed it. Each test calls Harness.school()
 * first. Where request parameters are checked, server.last(path).get("params") is read only after
 * the screen that sends that request has been opened.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elretra.manager.parentmodule.activity.EvaluateActivity;
import com.elretra.manager.parentmodule.activity.ReviewTiMuActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/** Wrong-question book, guided study, evaluation and the web container, as parent01. */
@RunWith(RobolectricTestRunner.class)
public class ParentStudyTest {

    /** The system web view of a screen (the X5 view wraps one). */
    private static WebView webView(Activity activity, int id) {
        // A null view fails the instanceof test, so a missing id ends in a NullPointerException on
        // getView(). A view of any other type fails the X5 cast with a ClassCastException. Either
        // way the calling test fails.
        Object view = activity.findViewById(id);
        return view instanceof WebView ? (WebView) view
                : (WebView) ((com.tencent.smtt.sdk.WebView) view).getView();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        return (Map<String, String>) server.last(k12url).get("params");
    }

    @Test
    public void wrongQuestionBookShowsTheCourseTabsLessonsAndReview() {
        SchoolServer server = Harness.school();
        // From the index, the wrong-question entry opens a course list, and tapping 数学 opens that
        // course's wrong-question screen.
        Activity courses = Harness.open(Harness.signInToIndex("parent01"), "错题本");
        Activity wrong = Harness.open(courses, "数学");
        // The practice and exam tab labels and one item from each list must all be visible on the
        // same screen.
        Harness.find(wrong, "练习错题本");
        Harness.find(wrong, "考试错题本");
        Harness.find(wrong, "一元一次方程练习");
        Harness.find(wrong, "期中考试 数学");
        // This reads the exam_list request made while the course screen opened, so it must come
        // after the opens above.
        assertEquals("1", params(server, "error_book/exam_list").get("type"));

        Activity book = Harness.open(wrong, "第3课时 解方程");
        Harness.find(book, "只看错题");
        Harness.find(book, "课堂记录");
        // The lesson details request must carry uuid ls-301 for the lesson just opened.
        assertEquals("ls-301", params(server, "teaching/lesson_details_uuke_basic").get("uuid"));

        // The tap happens on the course screen, not on the lesson screen opened above, so 复习 is
        // then opened from the 课堂错题本 tab.
        Harness.tap(wrong, "课堂错题本");
        Activity revise = Harness.open(wrong, "复习");
        Harness.find(revise, "复习选题 数学");
        // Confirming the chooser must start ReviewTiMuActivity. nextStarted gives its intent and
        // start builds the screen from it.
        Harness.tap(revise, "确定");
        Intent review = Harness.nextStarted(revise);
        assertEquals(ReviewTiMuActivity.class.getName(), review.getComponent().getClassName());
        Activity page = Harness.start(review);
        // contains() fixes only the path and the course_id parameter, so the host, the port and
        // any later parameters may differ.
        assertTrue(shadowOf(webView(page, R.id.webView)).getLastLoadedUrl().contains("app/error_book/review?course_id=2"));
    }

    @Test
    public void guidedStudyListsTheSpecialsLessonsAndOpensALesson() {
        // The server is kept because the chapter's list request is checked below.
        SchoolServer server = Harness.school();
        Activity guide = Harness.open(Harness.signInToIndex("parent01"), "导学");
        Harness.find(guide, "数学");
        Activity lessons = Harness.open(guide, "第一章 有理数");
        // The double space after 第2课 is part of the expected label.
        Harness.find(lessons, "第2课  1.2 有理数");
        // Opening the chapter must have sent special_id 11 in its lesson-list request.
        assertEquals("11", params(server, "guiding_new/student/curricula_list_app").get("special_id"));
        Activity lesson = Harness.open(lessons, "第1课  1.1 正数和负数");
        Harness.find(lesson, "数学 第一章 有理数");
    }

    @Test
    public void evaluationPageOpensTheTaskWithItsTabs() {
        // The return value is dropped because this test checks no request parameters.
        Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("parent01"), "评价");
        WebView page = webView(list, R.id.evaluate_list);
        // 4001 is the user id that student01 signs in with in SignInTest, so the parent's
        // evaluation page is addressed to that student.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("app/evaluate/evaluate/index?student_id=4001"));
        // the page's link to a task, as the list page sends it
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                com.elretra.manager.commonmodule.utils.Utils.getUrlPrefix() + "app/evaluate/evaluate/get_task_id=7&task_type=SMP&method=open=M");
        // Calling shouldOverrideUrlLoading directly plays the part of the page following its task
        // link. The client's handling of that URL must start EvaluateActivity, which nextStarted
        // picks up here.
        Intent next = Harness.nextStarted(list);
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        Activity task = Harness.start(next);
        // The task screen must show the home, self and peer evaluation tabs.
        Harness.find(task, "家评");
        Harness.find(task, "自评");
        Harness.find(task, "互评");
    }

    @Test
    public void webAppOpensItsPageAndABackLinkClosesIt() {
        Harness.school();
        Activity calendar = Harness.open(Harness.signInToIndex("parent01"), "校园资讯");
        // 校园资讯 opens the general WebViewActivity rather than a screen of its own.
        assertEquals(WebViewActivity.class, calendar.getClass());
        Harness.find(calendar, "校园资讯");
        WebView page = webView(calendar, R.id.webView);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("app/news/app_news/index"));
        // A link ending in back, under getWebBaseUrl() rather than getUrlPrefix(), must make the
        // activity finish itself. isFinishing() is true once finish() has been called.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                com.elretra.manager.commonmodule.utils.Utils.getWebBaseUrl() + "app/news/app_news/back");
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void studentOpensHisWrongQuestionBook() {
        SchoolServer server = Harness.school();
        // These are the same steps as the parent's wrong-question test, signed in as student01.
        // The exam list must still be requested with type "1".
        Activity wrong = Harness.open(Harness.open(Harness.signInToIndex("student01"), "错题本"), "数学");
        Harness.find(wrong, "一元一次方程练习");
        Harness.find(wrong, "期中考试 数学");
        assertEquals("1", params(server, "error_book/exam_list").get("type"));
    }

    @Test
    public void studentOpensAGuidedStudyLesson() {
        Harness.school();
        Activity lessons = Harness.open(Harness.open(Harness.signInToIndex("student01"), "导学"), "第一章 有理数");
        Activity lesson = Harness.open(lessons, "第1课  1.1 正数和负数");
        Harness.find(lesson, "数学 第一章 有理数");
    }

    @Test
    public void studentSeesHisEvaluationPage() {
        Harness.school();
        Activity list = Harness.open(Harness.signInToIndex("student01"), "评价");
        // The student's own page must use the same student_id as the parent's page.
        assertTrue(shadowOf(webView(list, R.id.evaluate_list)).getLastLoadedUrl().contains("app/evaluate/evaluate/index?student_id=4001"));
    }

    @Test
    public void aiErrorBookOpensItsPageForTheParent() {
        Harness.school();
        Activity book = Harness.open(Harness.signInToIndex("parent01"), "AI错题本");
        Harness.find(book, "AI错题本");
        String url = shadowOf(webView(book, R.id.web_normal_web)).getLastLoadedUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/app/ai_error_book/app_ai_error_book/index"));
    }

    @Test
    public void aiErrorBookOpensItsPageForTheStudent() {
        Harness.school();
        Activity book = Harness.open(Harness.signInToIndex("student01"), "AI错题本");
        Harness.find(book, "AI错题本");
        String url = shadowOf(webView(book, R.id.web_normal_web)).getLastLoadedUrl();
        // This is the same check signed in as student01.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/app/ai_error_book/app_ai_error_book/index"));
    }

    @Test
    public void wrongQuestionPageLinkPlaysTheQuestionsMicroLessonKeptOnThePhone() {
        SchoolServer server = Harness.school();
        Activity wrong = Harness.open(Harness.open(Harness.signInToIndex("student01"), "错题本"), "数学");
        Activity revise = Harness.open(wrong, "一元一次方程练习");
        WebView page = webView(revise, R.id.lianxi_webview);
        // Opening the practice item loads the exercise page into lianxi_webview.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("app/exercise/app_exercise/exercise?exercise_id=1"));
        // the page's micro-lesson link of question 2
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                com.elretra.manager.commonmodule.utils.Utils.getUrlPrefix() + "app/exercise/weike?uuid=q-1-2");
        // The lambda yields null while no dialog is shown. Once one is, it yields the dialog's
        // view labelled 播放.
        android.view.View play = Harness.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() == null ? null
                : Harness.findIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "播放"));
        // The dialog's list must have been requested with the question's uuid taken from the link.
        assertEquals("q-1-2", params(server, "weike_new/list_question").get("uuid"));
        // The click goes to the label's parent. View.performClick() returns true only when a click
        // listener was set and called, so the parent must be the clickable row.
        assertTrue(((android.view.View) play.getParent()).performClick());
        Intent local = Harness.nextStarted(revise);
        // After the click, the entry wk-3 must have been fetched through weike_new/details.
        assertEquals("wk-3", params(server, "weike_new/details").get("uuid"));
        // The started intent's url extra must end in the local file name /weike/wk-3.mp4. The url
        // itself is the failure message.
        assertTrue(local.getStringExtra("url"), local.getStringExtra("url").endsWith("/weike/wk-3.mp4"));
        // Starting that intent must show the 微课播放 screen.
        Harness.find(Harness.start(local), "微课播放");
    }
}
