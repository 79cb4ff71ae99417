/*
 * Robolectric tests of the teacher module's class board (电子班牌), class circle, announcements,
 * attendance and dormitory screens, run against an in-process SchoolServer. Most tests sign in
 * teacher01 and walk from the index through 电子班牌, grade 七年级 and class 1班 (class id 701), or
 * through 宿舍管理. Screens started for a result are built with Harness.start from the recorded
 * intent. Their result intents are then handed back with receiveResult, because Robolectric does
 * not deliver them. Each action is checked through the parameters of the last request logged for
 * its k12url, and through the server's store, read while holding the server's monitor.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.AnnouncementTimeActivity;
import com.elretra.manager.teachermodule.activity.ClassAnnouncementActivity;
import com.elretra.manager.teachermodule.activity.ElectronBoardActivity;
import com.elretra.manager.teachermodule.activity.ElectronClassActivity;
import com.elretra.manager.teachermodule.activity.GongGaoListActivity;
import com.elretra.manager.teachermodule.activity.ManagementActivity;
import com.elretra.manager.teachermodule.activity.ScreenShotActivity;
import com.elretra.manager.teachermodule.activity.SelectDeviceActivity;
import com.elretra.manager.teachermodule.activity.SendHostelGongGaoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Class board and dormitory. */
@RunWith(RobolectricTestRunner.class)
public class ClassBoardTest {

    @Test
    public void teacherOpensAClassBoardAndItsClassAnnouncements() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tap(board, "七年级");
        ElectronClassActivity clazz = Harness.open(board, "1班");
        // Opening 1班 under 七年级 loads its menu with class id 701, the id every later class request
        // carries.
        assertEquals("701", params(server, "school_public/2b_app_classcard_class_menu").get("class_id"));
        GongGaoListActivity list = Harness.open(clazz, "班级公告");
        Harness.find(list, "本周值日安排已更新");
        // The class announcement is shown with the name of the class it belongs to.
        Harness.find(list, "七年级1班");
    }

    @Test
    public void teacherOpensTheBoardsNoticeInformationAndThePrincipalsNotices() {
        Harness.school();
        Activity notices = Harness.open(classBoard(), "公告信息");
        Harness.find(notices, "七年级1班");
        GongGaoListActivity list = Harness.open(notices, "校长公告");
        Harness.find(list, "全校周一升旗仪式");
        // The principal's list shows school notices but not the class notice seen in the class
        // announcement list.
        assertNull(Harness.findIn(list.getWindow().getDecorView(), "本周值日安排已更新"));
    }

    @Test
    public void teacherPushesAScreenshotOfTheBoard() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tap(board, "七年级");
        ElectronClassActivity clazz = Harness.open(board, "1班");
        Harness.tap(clazz, "班牌截屏");
        // Tapping 班牌截屏 both sends the push request and starts ScreenShotActivity; the push is
        // checked before that screen is built.
        Intent next = Harness.nextStarted(clazz);
        assertEquals(ScreenShotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("701", params(server, "classcard/screenshot/push").get("class_id"));
        Activity shot = Harness.start(next);
        Harness.find(shot, "班牌截屏");
        // The screenshot screen asks for the details of class 701 when it starts.
        assertEquals("701", params(server, "classcard/screenshot/details").get("class_id"));
        // the picture that the stand-in recorded for the push is the one the screen asks its image pipeline for
        SimpleDraweeView picture = shot.findViewById(R.id.iv_screenshot);
        // A null controller keeps the await polling; once set, its string form is searched for the
        // picture's address.
        String request = Harness.await(() -> picture.getController() == null ? null : String.valueOf(picture.getController()));
        assertTrue(request, request.contains(server.baseUrl() + "files/screenshot_701.png"));
    }

    @Test
    public void teacherPostsAPictureOnTheClassCircle() throws Exception {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity circle = Harness.open(classBoard(), "朋友圈");
        assertEquals("701", params(server, "classcard/classcircle/dynamic_list").get("class_id"));
        Harness.find(circle, "春游的照片");
        Harness.tap(circle, "发布");
        // 发布 starts a picker; the test supplies the picker's result instead of running it.
        Intent picking = Harness.nextStarted(circle);
        // On a phone the app's working directory is "/" and the send screen drops the leading "/" of the path.
        File photo = new File("target/h19a-pick/circle.png");
        photo.getParentFile().mkdirs();
        // Writes a few PNG header bytes so the picked file exists and is not empty.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(circle).receiveResult(picking, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList("/" + photo.getPath()))));
        Activity send = Harness.start(Harness.nextStarted(circle));
        ((EditText) send.findViewById(R.id.etInput)).setText("合唱比赛");
        Harness.tap(send, "发布");
        Map<String, String> sent = params(server, "classcard/classcircle/add_dynamic");
        // The post's data is sent as one JSON string, so the class id is matched as the number 701
        // inside it.
        assertTrue(sent.get("data"), sent.get("data").contains("\"class_id\":701"));
        // The picture was uploaded first and its address under /files/ is what the post carries.
        assertTrue(sent.get("data"), sent.get("data").contains("/files/"));
        // The circle list, still open behind the send screen, shows the new post.
        Harness.find(circle, "合唱比赛");
    }

    @Test
    public void teacherCommentsOnAPostOfTheClassCircle() {
        SchoolServer server = Harness.school();
        Activity circle = Harness.open(classBoard(), "朋友圈");
        View row = Harness.find(circle, "春游的照片");
        // Climbs from the text to the RecyclerView's direct child, the post's row, so the 评论
        // tapped belongs to this post.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        Harness.tapDescribed(row, "评论");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Harness.await(() -> editIn(dialog.getWindow().getDecorView()))).setText("很精彩");
        Harness.tapIn(dialog.getWindow().getDecorView(), "发送");
        Map<String, String> sent = params(server, "classcard/classcircle/add_comment");
        // Post id 1 is 春游的照片, the one whose row was used.
        assertEquals("1", sent.get("id"));
        assertEquals("很精彩", sent.get("content"));
        assertEquals("评论成功", Harness.await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void teacherDeletesHisPostOfTheClassCircle() {
        SchoolServer server = Harness.school();
        Activity circle = Harness.open(classBoard(), "朋友圈");
        Harness.find(circle, "下周一升旗请穿校服");
        Harness.tap(circle, "删除");
        // The 删除 tapped belongs to post id 2, 下周一升旗请穿校服.
        assertEquals("2", params(server, "classcard/classcircle/del_dynamic").get("id"));
        // The row leaves the list only after the delete returns, so its absence is awaited; the
        // other post stays.
        Harness.await(() -> Harness.findIn(circle.getWindow().getDecorView(), "下周一升旗请穿校服") == null);
        Harness.find(circle, "春游的照片");
    }

    @Test
    public void teacherSeesTheDormitoryBuildingsAndTheirNotices() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ManagementActivity management = Harness.open(index, "宿舍管理");
        Harness.find(management, "1号楼");
        Harness.find(management, "2号楼");
        Harness.find(management, "101");
        Harness.tap(management, "公告");
        // 公告 starts the dormitory notice list rather than opening it in place.
        Activity notices = Harness.start(Harness.nextStarted(management));
        Harness.find(notices, "今晚熄灯时间调整为22:00");
    }

    @Test
    public void teacherPublishesAnAnnouncementOnTheChosenBoards() {
        SchoolServer server = Harness.school();
        GongGaoListActivity list = classAnnouncements();
        Harness.tap(list, "+");
        // The publishing intent is kept so that the list can later be given the publish screen's
        // result.
        Intent publishing = Harness.nextStarted(list);
        ClassAnnouncementActivity publish = Harness.start(publishing);
        ((EditText) publish.findViewById(R.id.et_content)).setText("明天穿校服");
        // Waits for the request for the notice's target boards, so 班级 is tapped after the targets
        // have been fetched.
        Harness.await(() -> server.last("classcard/notice/object"));
        Harness.tap(publish, "班级");
        Intent picking = Harness.nextStarted(publish);
        SelectDeviceActivity devices = Harness.start(picking);
        // Tapping the grade chooses both of its classes, 701 and 702.
        Harness.tap(devices, "七年级");
        Harness.tap(devices, "确定");
        shadowOf(publish).receiveResult(picking, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        // The chosen class names are joined with · on the publish screen.
        Harness.find(publish, "七年级1班·七年级2班");
        Harness.tap(publish, "时间");
        Intent timing = Harness.nextStarted(publish);
        AnnouncementTimeActivity time = Harness.start(timing);
        Harness.tap(time, "永久");
        Harness.tap(time, "确定");
        shadowOf(publish).receiveResult(timing, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        Harness.tap(publish, "发布");
        Map<String, String> sent = params(server, "classcard/notice/add");
        // The chosen boards are sent as comma-separated class ids.
        assertEquals("701,702", sent.get("class_ids"));
        assertEquals("明天穿校服", sent.get("title"));
        assertEquals("1", sent.get("type"));
        Harness.await(publish::isFinishing);
        // The list reloads on RESULT_OK from the publish screen, which shows the new announcement.
        shadowOf(list).receiveResult(publishing, Activity.RESULT_OK, new Intent());
        Harness.find(list, "明天穿校服");
    }

    @Test
    public void theBoardsClassNoticesListTheNoticesOfEveryClass() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        // The board's 班级公告 entry is found by content description, not by text.
        Harness.tapDescribed(board.getWindow().getDecorView(), "班级公告");
        GongGaoListActivity list = Harness.start(Harness.nextStarted(board));
        Harness.find(list, "全校周一升旗仪式");
        // Without a class_id the list request covers the notices of every class.
        assertFalse(params(server, "classcard/notice/list").containsKey("class_id"));
    }

    @Test
    public void teacherPublishesAWelcomeOnABoard() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tapDescribed(board.getWindow().getDecorView(), "欢迎词");
        // 欢迎词 opens the same GongGaoListActivity as the announcements, and its + the same publish
        // flow.
        GongGaoListActivity list = Harness.start(Harness.nextStarted(board));
        Harness.tap(list, "+");
        Activity publish = Harness.start(Harness.nextStarted(list));
        ((EditText) publish.findViewById(R.id.et_content)).setText("欢迎家长来校参观");
        Harness.await(() -> server.last("classcard/notice/object"));
        Harness.tap(publish, "班级");
        Intent picking = Harness.nextStarted(publish);
        Activity devices = Harness.start(picking);
        Harness.tap(devices, "七年级1班");
        Harness.tap(devices, "确定");
        shadowOf(publish).receiveResult(picking, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        Harness.tap(publish, "发布");
        Map<String, String> sent = params(server, "classcard/notice/add");
        assertEquals("701", sent.get("class_ids"));
        // A welcome is sent as type 3 with a background colour the test never chose.
        assertEquals("3", sent.get("type"));
        assertEquals("#F5A623", sent.get("background"));
        assertEquals("欢迎家长来校参观", sent.get("title"));
    }

    @Test
    public void announcementWithoutContentIsNotSent() {
        SchoolServer server = Harness.school();
        GongGaoListActivity list = classAnnouncements();
        Harness.tap(list, "+");
        ClassAnnouncementActivity publish = Harness.start(Harness.nextStarted(list));
        Harness.await(() -> server.last("classcard/notice/object"));
        Harness.tap(publish, "发布");
        // The empty-content hint is found on the screen itself, and no add request follows.
        Harness.find(publish, "发布内容不能为空");
        assertNull(server.last("classcard/notice/add"));
    }

    @Test
    public void teacherOpensAnAnnouncementAndDeletesIt() {
        SchoolServer server = Harness.school();
        GongGaoListActivity list = classAnnouncements();
        Harness.tap(list, "本周值日安排已更新");
        Activity detail = Harness.start(Harness.nextStarted(list));
        Harness.find(detail, "本周值日安排已更新");
        // 一直显示 is how the detail shows this notice's display time.
        Harness.find(detail, "一直显示");
        Harness.tap(detail, "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog also holds a 删除 button; waiting for its message first makes sure the tapIn
        // below hits the dialog's button, not the screen's.
        Harness.await(() -> Harness.findIn(confirm.getWindow().getDecorView(), "确定删除该公告吗？"));
        Harness.tapIn(confirm.getWindow().getDecorView(), "删除");
        Map<String, String> sent = params(server, "classcard/notice/del");
        assertEquals("1", sent.get("notice_id"));
        // Deleting sends the class id along with the notice id.
        assertEquals("701", sent.get("class_id"));
        Harness.await(detail::isFinishing);
        synchronized (server) {
            // The notice with id 1 is gone from the store once the delete succeeds.
            assertNull(server.store().find(server.store().records("classcard_notices"), "id", 1));
        }
    }

    @Test
    public void teacherOpensARoomOfADormitory() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ManagementActivity management = Harness.open(index, "宿舍管理");
        Activity room = Harness.open(management, "101");
        // Room 101 is dormitory id 1; its sign-in detail is fetched with that id.
        assertEquals("1", params(server, "classcard_new/school_manage/dormitory/sign_detail").get("dormitory_id"));
        // The title joins floor and room number before 人员考勤.
        Harness.find(room, "1层101 人员考勤");
        Harness.find(room, "张小明");
        Harness.find(room, "李小红");
    }

    @Test
    public void teacherPublishesADormitoryNotice() {
        SchoolServer server = Harness.school();
        Activity notices = dormitoryNotices();
        Harness.tap(notices, "+");
        SendHostelGongGaoActivity publish = Harness.start(Harness.nextStarted(notices));
        ((EditText) publish.findViewById(R.id.et_content)).setText("周六宿舍大扫除");
        // Waits for the device list so 设备 is tapped after the devices have been fetched.
        Harness.await(() -> server.last("classcard/dormitory/device_list"));
        Harness.tap(publish, "设备");
        Intent picking = Harness.nextStarted(publish);
        Activity devices = Harness.start(picking);
        Harness.tap(devices, "1号楼大厅");
        Harness.tap(devices, "确定");
        shadowOf(publish).receiveResult(picking, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        Harness.find(publish, "1号楼大厅");
        Harness.tap(publish, "时间");
        Intent timing = Harness.nextStarted(publish);
        Activity time = Harness.start(timing);
        // the time screen's own range: from now to midnight
        Harness.tap(time, "确定");
        shadowOf(publish).receiveResult(timing, Activity.RESULT_OK, shadowOf(time).getResultIntent());
        Harness.tap(publish, "发布");
        Map<String, String> sent = params(server, "classcard/dormitory/add");
        // The hall device 1号楼大厅 is sent by its class card id 9101.
        assertEquals("9101", sent.get("classcard_ids"));
        assertEquals("周六宿舍大扫除", sent.get("title"));
        assertEquals("发布成功", Harness.await(ShadowToast::getTextOfLatestToast));
        Harness.find(notices, "周六宿舍大扫除");
        // start_time is sent as year-month-day hour:minute.
        assertTrue(sent.get("start_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // The list shows the notice's time as start and end joined by a hyphen.
        Harness.find(notices, sent.get("start_time") + "-" + sent.get("end_time"));
    }

    @Test
    public void teacherDeletesHisDormitoryNotice() {
        SchoolServer server = Harness.school();
        Activity notices = dormitoryNotices();
        Harness.tap(notices, "删除");
        // The first 删除 belongs to notice id 1, the seeded 今晚熄灯时间调整为22:00.
        assertEquals("1", params(server, "classcard/dormitory/del").get("id"));
        synchronized (server) {
            // No dormitory notice is left in the store after the delete.
            assertEquals(0, server.store().records("dormitory_notices").size());
        }
    }

    @Test
    public void teacherOpensHisDormitoryNoticeAndDeletesIt() {
        SchoolServer server = Harness.school();
        Activity notices = dormitoryNotices();
        Harness.tap(notices, "今晚熄灯时间调整为22:00");
        Activity detail = Harness.start(Harness.nextStarted(notices));
        Harness.find(detail, "公告详情");
        Harness.find(detail, "一直显示");
        Harness.tap(detail, "删除");
        // Here 删除 sends the request at once, with no confirm dialog, unlike the class announcement
        // detail.
        assertEquals("1", params(server, "classcard/dormitory/del").get("id"));
        Harness.await(detail::isFinishing);
    }

    @Test
    public void dormitoryNoticeWithoutDeviceIsNotSent() {
        SchoolServer server = Harness.school();
        Activity notices = dormitoryNotices();
        Harness.tap(notices, "+");
        SendHostelGongGaoActivity publish = Harness.start(Harness.nextStarted(notices));
        ((EditText) publish.findViewById(R.id.et_content)).setText("周六宿舍大扫除");
        Harness.tap(publish, "发布");
        // Content alone is not enough: with no device chosen the screen toasts and sends nothing.
        assertEquals("请选择发布设备", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("classcard/dormitory/add"));
    }

    @Test
    public void teacherDeletesAConductPostOfTheBoard() {
        SchoolServer server = Harness.school();
        Activity conduct = Harness.open(classBoard(), "行为规范生");
        // The conduct list is fetched for class 701 when the screen opens.
        assertEquals("701", params(server, "classcard/conduct/list").get("class_id"));
        Harness.find(conduct, "张小明本周坚持值日");
        Harness.tap(conduct, "删除");
        assertEquals("1", params(server, "classcard/conduct/del").get("id"));
        synchronized (server) {
            assertEquals(0, server.store().records("classcard_conduct").size());
        }
    }

    @Test
    public void teacherPostsAClassStylePicture() throws Exception {
        SchoolServer server = Harness.school();
        Activity styles = Harness.open(classBoard(), "班级风采");
        Harness.find(styles, "七年级1班班级风采");
        Harness.find(styles, "运动会入场式");
        Harness.tap(styles, "+");
        // + first shows a dialog to choose where the picture comes from.
        Dialog choice = ShadowDialog.getLatestDialog();
        Harness.tapIn(choice.getWindow().getDecorView(), "选择相册");
        Intent picking = Harness.nextStarted(styles);
        File photo = File.createTempFile("style", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The temp file's path is absolute and is passed as it is, unlike the circle test's
        // relative path.
        Intent picked = new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(photo.getPath())));
        shadowOf(styles).receiveResult(picking, Activity.RESULT_OK, picked);
        // Once it gets the picker's result, the styles screen starts the send screen.
        Intent sending = Harness.nextStarted(styles);
        // A phone copies the extras when the screen starts; the caller then clears the list it handed over.
        sending.putStringArrayListExtra("imgLists", new ArrayList<>(Arrays.asList("file://" + photo.getPath())));
        Activity send = Harness.start(sending);
        ((EditText) send.findViewById(R.id.etInput)).setText("合唱比赛");
        Harness.tap(send, "完成");
        Map<String, String> sent = params(server, "classcard/class_style/setting");
        assertEquals("701", sent.get("class_id"));
        // The new style and its uploaded picture are sent together inside data_json.
        assertTrue(sent.get("data_json").contains("合唱比赛"));
        assertTrue(sent.get("data_json"), sent.get("data_json").contains("/files/"));
        Harness.find(styles, "合唱比赛");
    }

    @Test
    @Config(shadows = ShadowDayPickerView.class)
    public void teacherOpensTheDayDetailsOfASignPeriod() {
        SchoolServer server = Harness.school();
        Activity stats = Harness.open(classBoard(), "考勤管理");
        Activity detail = Harness.open(stats, "07:00 - 07:30");
        assertEquals("701", params(server, "classcard/attendance_sheet/day_details").get("class_id"));
        // The detail title joins the period and 考勤详情 with a tab.
        Harness.find(detail, "07:00 - 07:30\t考勤详情");
        // The absent count follows 未到 after a tab; 张小明 is listed with his 07:10 time.
        Harness.find(detail, "未到\t1");
        Harness.find(detail, "张小明");
        Harness.find(detail, "07:10");
    }

    @Test
    @Config(shadows = ShadowDayPickerView.class)
    public void teacherSignsInAStudentWithOneKey() {
        SchoolServer server = Harness.school();
        // The host's framework clock starts in 1970, before the calendar's first day (2018), so today was not today
        // and the period's 一键签到 stayed hidden; a phone's calendar starts on today.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity stats = Harness.open(classBoard(), "考勤管理");
        assertEquals("701", params(server, "classcard/attendance_sheet/day_details").get("class_id"));
        Harness.find(stats, "07:00 - 07:30");
        // The period shows 1 present and 1 absent, and 一键签到 appears only because today is now
        // today.
        Harness.find(stats, "实到1");
        Harness.find(stats, "未到1");
        Harness.tap(stats, "一键签到");
        Activity signIn = Harness.start(Harness.nextStarted(stats));
        Harness.tap(signIn, "李小红");
        // 一键签到 also shows in the sign-in screen's title, so Harness.tap could hit the wrong view.
        tapButton(signIn, "一键签到");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        Harness.tapIn(confirm.getWindow().getDecorView(), "确定");
        Map<String, String> sent = params(server, "classcard/attendance_sheet/one_key_setup");
        // Only the chosen 李小红 is sent, by her student id 4002, with status 1.
        assertEquals("4002", sent.get("student_ids"));
        assertEquals("1", sent.get("status"));
        Harness.await(signIn::isFinishing);
    }

    @Test
    public void onlyFaceEntryAndTheLockOfTheBoardShowASwitch() {
        Harness.school();
        ElectronClassActivity clazz = classBoard();
        // The 班牌锁定 row's switch is visible.
        assertEquals(View.VISIBLE, switchOf(clazz, "班牌锁定").getVisibility());
        // The 考勤管理 row's switch is not shown, as isShown is false while it or any parent is
        // hidden.
        assertFalse(switchOf(clazz, "考勤管理").isShown());
    }

    @Test
    public void teacherSwitchesFaceEntryAndTheLockOfTheBoard() {
        SchoolServer server = Harness.school();
        ElectronClassActivity clazz = classBoard();
        switchOf(clazz, "人脸录入").performClick();
        // The first click turns face entry on, sending status 1.
        assertEquals("1", params(server, "school_public/face_entry_set").get("status"));
        switchOf(clazz, "班牌锁定").performClick();
        assertEquals("1", params(server, "classcard/lock/status").get("status"));
        synchronized (server) {
            // The class card record of class 701 keeps both switches at 1 after the two requests.
            JsonObject card = server.store().find(server.store().records("classcard_classes"), "class_id", 701);
            assertEquals(1, card.get("face_entry").getAsInt());
            assertEquals(1, card.get("lock").getAsInt());
        }
    }

    /**
     * The shared path from sign-in to class 1班 of 七年级, as most tests here begin.
     */
    private static ElectronClassActivity classBoard() {
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tap(board, "七年级");
        return Harness.open(board, "1班");
    }

    private static GongGaoListActivity classAnnouncements() {
        GongGaoListActivity list = Harness.open(classBoard(), "班级公告");
        // Waits until the seeded announcement is listed, so callers start from a loaded list.
        Harness.find(list, "本周值日安排已更新");
        return list;
    }

    private static Activity dormitoryNotices() {
        Activity index = Harness.signInToIndex("teacher01");
        ManagementActivity management = Harness.open(index, "宿舍管理");
        Harness.tap(management, "公告");
        Activity notices = Harness.start(Harness.nextStarted(management));
        // Waits until the seeded notice is listed, so callers start from a loaded list.
        Harness.find(notices, "今晚熄灯时间调整为22:00");
        return notices;
    }

    private static View switchOf(Activity activity, String name) {
        View row = Harness.find(activity, name);
        // Every row has its own switch_btn, so the search starts from the named row, not the
        // activity, which would return the first row's switch.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.switch_btn);
    }

    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first over the children; a view that is not a ViewGroup ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Returns null when the tree holds no EditText, which lets callers poll.
        return null;
    }
    /** Taps the button showing this word where the screen's title shows it too. */
    private static void tapButton(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text containing the word, ignoring case, and with this flag
        // returns only TextViews, so the cast below holds.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The clickable check skips the title, and contentEquals rejects text that merely
            // contains the word.
            if (view.isClickable() && word.contentEquals(((TextView) view).getText())) {
                assertTrue(view.performClick());
                return;
            }
        }
        // No clickable view shows exactly this word.
        throw new AssertionError("no button " + word);
    }


    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        // Polls until a request to k12url has been logged, then returns its params map, cast
        // unchecked.
        return (Map<String, String>) Harness.await(() -> server.last(k12url)).get("params");
    }
}
