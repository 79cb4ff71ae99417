/*
 * Runs the growth features end to end under Robolectric, signing in as a parent, teacher or
 * student and driving screens through Harness against a SchoolServer. Each test then checks what
 * was shown, which web pages loaded, and the params that server.last returns for an endpoint.
 * Child 4001 of grade 7 runs through every test's expectations. Helpers walk the view tree to find
 * loaded URLs and visible text. Publishing flows chain screens, so each result must be returned to
 * the screen that opened it before that screen acts on it.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    /** The URLs the screen's web views have loaded. */
    private static List<String> pages(Activity activity) {
        List<String> urls = new ArrayList<>();
        // Walks depth first from the decor view, so URLs come in view tree order and get(0) is the
        // first loaded WebView in the layout.
        collect(activity.getWindow().getDecorView(), urls);
        return urls;
    }

    private static void collect(View view, List<String> urls) {
        // A WebView that has loaded nothing adds no entry, so the list size counts only loaded
        // pages.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), urls);
            }
        }
    }

    private static Map<?, ?> params(SchoolServer server, String k12url) {
        Map<String, Object> call = server.last(k12url);
        // Null when the server recorded no call to that URL; otherwise the params map of the
        // latest call.
        return call == null ? null : (Map<?, ?>) call.get("params");
    }

    /**
     * Picks one picture through the photo picker and the system's chooser. On a phone the app's working
     * directory is "/" and the app drops the leading "/" of a picked path; here it is the worktree, so the
     * picture lies below it.
     */
    static void pickPicture(Activity from, String word) throws IOException {
        // A relative path under the working directory; the 8 by 8 picture is all black because a
        // new RGB image starts with zero pixels.
        File picture = new File("target/w13a-pick/photo.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Activity picker = Harness.open(from, word);
        // The picker hands off to the chooser; its intent is answered directly and the picker's
        // own result then goes back to the opening screen.
        Intent chooser = Harness.nextStarted(picker);
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/" + picture.getPath()))));
        Harness.returnResult(from, picker);
    }

    /** The message of the dialog the screen showed last. */
    static String dialogMessage() {
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    /** Whether a visible view of the screen shows this text now. */
    static boolean pageShows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so the check stops here before looking at
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals needs the whole text to match, so a label that only contains the text does
        // not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the parent's publish screen from the growth records' publish menu. */
    private static Activity openPublish(Activity records) {
        // "+" opens a popup menu; choosing 发布记录 starts the publish screen, whose intent is then
        // launched.
        Harness.tap(records, "+");
        Harness.tapIn(Harness.popup(), "发布记录");
        return Harness.start(Harness.nextStarted(records));
    }

    @Test
    public void growthFileShowsGradesLeavePagesAndPractice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity detail = Harness.open(index, "成长档案");
        Harness.find(detail, "2024001张小明的爸爸");
        Harness.find(detail, "七年级");
        Harness.find(detail, "第一学期");
        Harness.find(detail, "2");
        Harness.find(detail, "社区义务植树");
        // Opening the growth file sends the child's id, 4001, with the leave request.
        assertEquals("4001", ((Map<?, ?>) server.last("record/leave").get("params")).get("student_id"));
        // The lambda yields null until at least three pages have loaded, so await has nothing to
        // return before then.
        List<String> urls = Harness.await(() -> pages(detail).size() >= 3 ? pages(detail) : null);
        assertTrue(urls.toString(), urls.get(0).contains("app/archives/app_archives/exams?student_id=4001&grade_id=7"));
        // Another grade from the filter drawer reloads its leave counts; 六年级 has none.
        Harness.openFilterDrawer(detail);
        Harness.tap(detail, "六年级");
        // Tapping 六年级 must resend the leave request with grade_id 6.
        Harness.await(() -> "6".equals(params(server, "record/leave").get("grade_id")));
        Harness.await(() -> !pageShows(detail, "第一学期"));
    }

    @Test
    public void growthRecordsShowTheChildsPostsAndTabs() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity records = Harness.open(index, "成长记录");
        Harness.find(records, "运动会上帮同学搬器材");
        Harness.find(records, "在家练习钢琴一小时");
        Harness.find(records, "班级推荐");
        Harness.find(records, "老师推荐");
    }

    @Test
    public void growthRecordsFilterByALabelGroup() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity records = Harness.open(Harness.signInToIndex("parent01"), "成长记录");
        Harness.find(records, "运动会上帮同学搬器材");
        Harness.tap(records, "筛");
        // The 品德发展 group sends label_id 1, and 全部 below resets it to 0.
        Harness.tapIn(Harness.popup(), "品德发展");
        Harness.await(() -> "1".equals(params(server, "micro_blog_new/list").get("label_id")));
        Harness.tap(records, "筛");
        Harness.tapIn(Harness.popup(), "全部");
        Harness.await(() -> "0".equals(params(server, "micro_blog_new/list").get("label_id")));
    }

    @Test
    public void parentPublishesARecordWithALabelAndAPicture() throws IOException {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity records = Harness.open(index, "成长记录");
        Harness.find(records, "运动会上帮同学搬器材");
        Activity publish = openPublish(records);
        ((EditText) publish.findViewById(R.id.etInput)).setText("今天学会了包饺子");
        Activity labels = Harness.open(publish, "添加标签");
        Harness.tap(labels, "集体活动");
        Harness.returnResult(publish, labels);
        Harness.find(publish, "集体活动");
        pickPicture(publish, "图片");
        Harness.tap(publish, "发布");
        // The publish screen finishes after sending, which marks the end of the upload and publish
        // calls.
        Harness.await(publish::isFinishing);

        Map<?, ?> sent = params(server, "micro_blog_new/publish");
        assertEquals("今天学会了包饺子", sent.get("content"));
        // 集体活动 is sent as sub label 12.
        assertEquals("12", sent.get("sub_label_id"));
        assertTrue(String.valueOf(sent.get("pics")), String.valueOf(sent.get("pics")).matches("http://.*/files/\\w+/\\w+\\.jpg"));
        // The same URL appears in the attachment batch, tying the upload to the post.
        assertTrue(String.valueOf(params(server, "attachment/add_batch").get("attachment")).contains(String.valueOf(sent.get("pics"))));
        // The records screen opened earlier lists the new post without being reopened.
        Harness.find(records, "今天学会了包饺子");
    }

    @Test
    public void publishingWithoutTextOrLabelSaysSoAndSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity publish = openPublish(Harness.open(index, "成长记录"));
        // With empty text the content check fires first; with text but no label the label check
        // fires, and neither sends a publish call.
        Harness.tap(publish, "发布");
        assertEquals("个性发展记录内容不能为空", dialogMessage());
        ((EditText) publish.findViewById(R.id.etInput)).setText("没有标签");
        Harness.tap(publish, "发布");
        assertEquals("请为您的个性发展记录添加标签！", dialogMessage());
        assertEquals(null, server.last("micro_blog_new/publish"));
    }

    @Test
    public void teacherPublishesARecordForAPickedStudent() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity records = Harness.open(index, "成长记录");
        Harness.find(records, "运动会上帮同学搬器材");
        Activity publish = Harness.open(records, "发布");
        ((EditText) publish.findViewById(R.id.etInput)).setText("主动打扫教室");
        Activity labels = Harness.open(publish, "添加标签");
        Harness.tap(labels, "诚信友爱");
        Harness.returnResult(publish, labels);
        Activity classes = Harness.open(publish, "选择学生");
        // Tapping a class starts its student list, which is launched from the intent the class
        // screen started.
        Harness.tap(classes, "1班");
        Activity students = Harness.start(Harness.nextStarted(classes));
        Harness.tap(students, "01 张小明");
        Harness.tap(students, "确认");
        Harness.returnResult(classes, students);
        // The class screen counts the students returned from the student list.
        Harness.find(classes, "已选择1名学生");
        Harness.tap(classes, "提交");
        Harness.returnResult(publish, classes);
        Harness.find(publish, "1人");
        Harness.tap(publish, "发布");
        // Delivering the publish result to the records screen is what shows the new post there.
        Harness.returnResult(records, publish);

        Map<?, ?> sent = params(server, "micro_blog_new/batch_publish");
        assertEquals("4001", sent.get("student_id"));
        assertEquals("11", sent.get("sub_label_id"));
        // 诚信友爱 maps to sub label 11 and the class 1班 to class_id 701.
        assertEquals("701", sent.get("class_id"));
        Harness.find(records, "主动打扫教室");
    }

    @Test
    public void teacherDeletesARecord() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity records = Harness.open(index, "成长记录");
        Harness.find(records, "美术作品参加校展");
        Harness.tap(records, "删除");
        assertTrue(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals("删除成功", Harness.await(ShadowToast::getTextOfLatestToast));
        // Deleting 美术作品参加校展 sends its id, 3.
        assertEquals("3", params(server, "micro_blog_new/delete").get("id"));
        // Waits until the list reloads: the other post is still there and the deleted one is gone.
        Harness.await(() -> Harness.find(records, "运动会上帮同学搬器材") != null && !pageShows(records, "美术作品参加校展"));
    }

    @Test
    public void teacherPublishNeedsTextLabelAndStudents() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity records = Harness.open(index, "成长记录");
        Activity publish = Harness.open(records, "发布");
        Harness.tap(publish, "发布");
        assertEquals("个性发展记录内容不能为空", dialogMessage());
        ((EditText) publish.findViewById(R.id.etInput)).setText("主动打扫教室");
        Activity labels = Harness.open(publish, "添加标签");
        Harness.tap(labels, "诚信友爱");
        Harness.returnResult(publish, labels);
        // With text and a label but no students, the teacher's publish stops at the student check.
        Harness.tap(publish, "发布");
        assertEquals("请选择学生!", dialogMessage());
        assertEquals(null, server.last("micro_blog_new/batch_publish"));
    }

    @Test
    public void qualityReportShowsTheChildsReportPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity report = Harness.open(index, "素质报告");
        assertEquals("4001", params(server, "record/archives_diathesis/term_list").get("student_id"));
        String url = Harness.await(() -> pages(report).isEmpty() ? null : pages(report).get(0));
        // The first web view loads the report for term 12, semester 1 and grade 7.
        assertTrue(url, url.contains("app/archives/app_archives/quality_report?student_id=4001&term_id=12&semester=1&grade_id=7"));
        Harness.find(report, "七年级素质报告单");
        Harness.tap(report, "第二学期");
        // Tapping 第二学期 reloads the page with semester=2.
        Harness.await(() -> pages(report).get(0).contains("semester=2"));
    }

    @Test
    public void recordCardOpensTheChildsCardPage() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "学籍卡");
        // The card is checked only through the started intent; the web page itself is never
        // launched.
        Intent card = Harness.nextStarted(index);
        assertEquals(com.elretra.manager.parentmodule.activity.WebViewActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("张小明的学籍卡", card.getStringExtra("title"));
        assertTrue(card.getStringExtra("url").endsWith("app/archives/app_archives/cards?student_id=4001"));
    }

    @Test
    public void studentOpensHisGrowthFile() {
        SchoolServer server = Harness.school();
        Activity detail = Harness.open(Harness.signInToIndex("student01"), "成长档案");
        Harness.find(detail, "七年级");
        Harness.find(detail, "社区义务植树");
        // A student's own growth file uses the same child id as the parent's view.
        assertEquals("4001", params(server, "record/leave").get("student_id"));
    }
}
