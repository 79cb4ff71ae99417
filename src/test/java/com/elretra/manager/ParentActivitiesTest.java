/*
 * Drives the parent and student screens for exams, tests, class activities and the class card
 * under Robolectric. It checks which pages the web views load, which requests reach the
 * SchoolServer and which screen is started next. Each test builds the server with Harness.school,
 * signs in, and then either taps through the home screen or fakes a tapped push notification with
 * notificationTapped. webViews and pages walk the decor view to collect the URLs the visible web
 * views last loaded, pageContaining matches against them through Harness.await, and params reads
 * the parameters of the last call to a server path. The comment tests also call the page's
 * JavaScript bridge by reflection to open the native comment box.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.elretra.manager.parentmodule.activity.ActiveMainActivity;
import com.elretra.manager.parentmodule.activity.RefreshWebActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ParentActivitiesTest {

    /** The web views of the screen that have loaded a page. */
    private static List<WebView> webViews(View view, List<WebView> out) {
        // A web view counts only when it is visible and its shadow has recorded a loaded URL, so
        // hidden tabs and views that never loaded are skipped.
        if (view instanceof WebView && view.getVisibility() == View.VISIBLE && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            out.add((WebView) view);
        }
        // Recursing into every child covers nested layouts such as tab pages; a WebView is itself
        // a ViewGroup, so its children are walked too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        // Returns the list it was given with matches appended, so each caller passes a fresh
        // ArrayList.
        return out;
    }

    /**
     * Gives one URL per qualifying web view in tree order, starting from this activity window's
     * decor view.
     */
    private static List<String> pages(Activity activity) {
        List<String> urls = new ArrayList<>();
        for (WebView web : webViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            urls.add(shadowOf(web).getLastLoadedUrl());
        }
        return urls;
    }

    /**
     * The lambda returns the first URL containing the fragment, or null while none does, and that
     * null is what Harness.await receives for a miss; matching is a plain substring test, so a
     * fragment such as nav_type=3 matches any URL carrying it.
     */
    private static String pageContaining(Activity activity, String part) {
        return Harness.await(() -> {
            for (String url : pages(activity)) {
                if (url.contains(part)) {
                    return url;
                }
            }
            return null;
        });
    }

    /**
     * Returns null when the server recorded no call to that path instead of failing; otherwise
     * returns the params map of the last recorded call.
     */
    private static Map<?, ?> params(SchoolServer server, String k12url) {
        Map<String, Object> call = server.last(k12url);
        return call == null ? null : (Map<?, ?>) call.get("params");
    }

    /** A tapped push notification, as the push service hands it to the app. */
    private static void notificationTapped(String json) {
        // The broadcast is limited to the app's own package and carries the notification payload
        // as the EXTRA_EXTRA string.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, json));
    }

    @Test
    public void examsShowOneTabPerCourseWithItsPage() {
        // parent01's home tile 考试 opens the exam screen, and both course tabs must appear on it.
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity exams = Harness.open(index, "考试");
        Harness.find(exams, "语文");
        Harness.find(exams, "数学");
        // The exam screen requests the course list with type 0, while the test screen in the next
        // test sends 1; both send the child's id, 4001, as student_id.
        assertEquals("0", params(server, "exam/stu_exam_course_list").get("type"));
        assertEquals("4001", params(server, "exam/stu_exam_course_list").get("student_id"));
        // The first tab loads course 1's list, with the course name in the query; the returned URL
        // is not needed here, and the call is made only as a check.
        pageContaining(exams, "app/exam_high/app_exam_list/index?course_id=1&course_name=语文");
    }

    @Test
    public void testsShowTheirCoursesAndPrimaryPagesOpen() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity tests = Harness.open(index, "测验");
        Harness.find(tests, "英语");
        assertEquals("1", params(server, "exam/stu_exam_course_list").get("type"));
        pageContaining(tests, "app/test/test_app_high/index?course_id=3&course_name=英语");

        // The primary-school tile is checked by its outgoing intent alone, by target class and the
        // ending of its url extra, without starting that screen.
        Harness.tap(index, "小学考试");
        Intent primary = Harness.nextStarted(index);
        assertEquals(WebViewActivity.class.getName(), primary.getComponent().getClassName());
        assertTrue(primary.getStringExtra("url").endsWith("app/exam_primary/app_exam_list/index"));
    }

    @Test
    public void examNotificationOpensTheExamPage() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        // The detail field is a JSON string nested inside the outer JSON, so its quotes are
        // escaped twice; the url inside it is relative.
        notificationTapped("{\"type\":11,\"detail\":\"{\\\"url\\\":\\\"app/exam_high/app_exam_detail?exam_id=5\\\"}\"}");
        Intent next = Harness.nextStarted(index);
        // For this payload the app asks for RefreshWebActivity, and the test starts that intent
        // itself to see the page it loads.
        assertEquals(RefreshWebActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Harness.start(next);
        pageContaining(page, "app/exam_high/app_exam_detail?exam_id=5");
    }

    @Test
    public void classActivitiesPageFiltersByCategory() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity list = Harness.open(index, "班级活动");
        Harness.find(list, "德育活动");
        pageContaining(list, "app/activity/app_activity/index?type=1&subclass_id=0");
        Harness.openFilterDrawer(list);
        Harness.tap(list, "社会实践");
        pageContaining(list, "app/activity/app_activity/index?type=1&subclass_id=2");
    }

    @Test
    public void activityNotificationOpensItsTabsAndTakesAComment() throws Exception {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        // The nested detail carries activity id 51, comment index 9 and a type name; these values
        // appear again in the request and in the detail page URL checked below.
        notificationTapped("{\"type\":6,\"detail\":\"{\\\"id\\\":51,\\\"comment_index_id\\\":9,\\\"type_name\\\":\\\"德育活动\\\"}\"}");
        Intent next = Harness.nextStarted(index);
        assertEquals(ActiveMainActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Harness.start(next);
        Harness.find(activity, "德育活动");
        Harness.find(activity, "活动详情");
        Harness.find(activity, "活动相册");
        // The activity id from the notification is passed on to the function-display request as
        // activity_id.
        assertEquals("51", params(server, "activity/student_function_display").get("activity_id"));
        // The detail URL combines the notification's ids (activity 51, comment index 9) with the
        // signed-in user's class 701 and user and student id 4001, and nav_type=0 selects the
        // first tab.
        pageContaining(activity, "app/activity/app_activity_details?mobile_type=1&activity_id=51&class_id=701&user_id=4001&student_id=4001&type=1&comment_index_id=9&nav_type=0");

        // Tapping the comment tab loads a page with nav_type=3, and its exact URL is then used to
        // pick that web view out of all the loaded ones.
        Harness.tap(activity, "活动评论");
        String url = pageContaining(activity, "nav_type=3");
        WebView comments = null;
        // Several tab web views can be loaded at once, and the last one whose URL equals the
        // comment page is kept.
        for (WebView web : webViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (url.equals(shadowOf(web).getLastLoadedUrl())) {
                comments = web;
            }
        }
        // The page asks the app for a new comment box: show_comment(1 shown, "" no comment yet, 0 new, 0).
        Object bridge = shadowOf(comments).getJavascriptInterface("android");
        // The page's JavaScript interface is registered under the name android, and the native
        // comment box is opened through it.
        assertNotNull(bridge);
        // The bridge is typed as Object, so the method is found by reflection with its exact (int,
        // String, int, int) signature.
        Method show = bridge.getClass().getMethod("show_comment", int.class, String.class, int.class, int.class);
        show.setAccessible(true);
        show.invoke(bridge, 1, "", 0, 0);
        // Waits for the comment view to become visible after the bridge call.
        Harness.await(() -> activity.findViewById(R.id.commentView).getVisibility() == View.VISIBLE);

        // Sending with an empty input shows 评论不能为空, and no comment/add request may be recorded.
        Harness.tap(activity, "发送");
        Harness.find(activity, "评论不能为空");
        assertEquals(null, server.last("comment/add"));

        ((EditText) activity.findViewById(R.id.commentInput)).setText("活动很有意义");
        // With text entered, sending posts comment/add with the text and the comment index id 9
        // from the notification.
        Harness.tap(activity, "发送");
        Harness.await(() -> server.last("comment/add"));
        assertEquals("活动很有意义", params(server, "comment/add").get("content"));
        assertEquals("9", params(server, "comment/add").get("comment_index_id"));
        // The store is read while holding the server's monitor, as every store read in these tests
        // is, and the new comment is expected as the last record.
        synchronized (server) {
            JsonArray stored = server.store().records("comments");
            assertEquals("活动很有意义", stored.get(stored.size() - 1).getAsJsonObject().get("content").getAsString());
        }
    }

    @Test
    public void studentSeesHisExamsByCourse() {
        SchoolServer server = Harness.school();
        // Signed in as a student, the course list request still names student 4001, the same id
        // the parent's child has.
        Activity exams = Harness.open(Harness.signInToIndex("student01"), "考试");
        Harness.find(exams, "数学");
        assertEquals("4001", params(server, "exam/stu_exam_course_list").get("student_id"));
        pageContaining(exams, "app/exam_high/app_exam_list/index?course_id=1&course_name=语文");
    }

    @Test
    public void parentEditsHisActivityComment() throws Exception {
        // This follows the previous test up to posting a first comment, which is then edited.
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        notificationTapped("{\"type\":6,\"detail\":\"{\\\"id\\\":51,\\\"comment_index_id\\\":9,\\\"type_name\\\":\\\"德育活动\\\"}\"}");
        Activity activity = Harness.start(Harness.nextStarted(index));
        Harness.tap(activity, "活动评论");
        String url = pageContaining(activity, "nav_type=3");
        WebView comments = null;
        for (WebView web : webViews(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (url.equals(shadowOf(web).getLastLoadedUrl())) {
                comments = web;
            }
        }
        Object bridge = shadowOf(comments).getJavascriptInterface("android");
        Method show = bridge.getClass().getMethod("show_comment", int.class, String.class, int.class, int.class);
        show.setAccessible(true);
        show.invoke(bridge, 1, "", 0, 0);
        ((EditText) Harness.await(() -> activity.<EditText>findViewById(R.id.commentInput))).setText("活动组织得很好");
        Harness.tap(activity, "发送");
        Harness.await(() -> server.last("comment/add"));
        // The id the server gave the new comment is read back from the store, because the edit
        // request must name it.
        int id;
        synchronized (server) {
            JsonArray stored = server.store().records("comments");
            id = stored.get(stored.size() - 1).getAsJsonObject().get("id").getAsInt();
        }
        // The reloaded page offers the parent's comment for editing: show_comment(1 shown, its text, 1 edit, its id).
        show.invoke(bridge, 1, "活动组织得很好", 1, id);
        // In edit mode the comment box is filled with the comment's text, and find locates that
        // text on screen.
        Harness.find(activity, "活动组织得很好");

        ((EditText) activity.findViewById(R.id.commentInput)).setText("活动组织得很好，孩子很喜欢");
        // Sending in edit mode posts comment/edit with the comment id and the same comment index
        // id.
        Harness.tap(activity, "发送");
        Harness.await(() -> server.last("comment/edit"));
        assertEquals(String.valueOf(id), params(server, "comment/edit").get("comment_id"));
        assertEquals("9", params(server, "comment/edit").get("comment_index_id"));
        // The stored record with that id must now hold the new text.
        synchronized (server) {
            assertEquals("活动组织得很好，孩子很喜欢",
                    server.store().find(server.store().records("comments"), "id", String.valueOf(id)).get("content").getAsString());
        }
    }

    @Test
    public void classCardListsTheChildsDormitoryChats() {
        Harness.school();
        // This account is signed in by display name, and its child has dormitories, unlike
        // parent01's child in the next test.
        Activity card = Harness.open(Harness.signInAs("李小红的妈妈"), "电子班牌");
        Harness.find(card, "电子班牌");
        Harness.find(card, "3号楼 303 宿舍");
        // A dormitory row starts a chat whose userId is d plus the room, so 302 gives d302, under
        // the title 宿舍模式; the class mode row uses s plus the student id, s4002.
        Harness.tap(card, "3号楼 302 宿舍");
        Intent chat = Harness.nextStarted(card);
        assertEquals("d302", chat.getStringExtra("userId"));
        assertEquals("宿舍模式", chat.getStringExtra("name"));
        Harness.tap(card, "班级模式");
        assertEquals("s4002", Harness.nextStarted(card).getStringExtra("userId"));
    }

    @Test
    public void classCardOpensTheChildsChatWhenHeHasNoDormitory() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        // Without a dormitory, the home tile goes straight to ChatActivity for the child: student
        // 4001 becomes userId s4001.
        Harness.tap(index, "电子班牌");
        Intent chat = Harness.nextStarted(index);
        assertEquals(com.hyphenate.chatuidemo.ui.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("s4001", chat.getStringExtra("userId"));
    }
}
