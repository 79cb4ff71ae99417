/*
 * Checks the home screens of a parent and of a student, asserting which screen and extras each app
 * tile, notice row and banner opens, and which server requests some of these taps send. It also
 * covers the student index: the eye-care countdown kept in the Time preferences, its idle timer
 * driven by LoginEvent, and the two-press back exit. It further covers the parent's leave flow of
 * applying, editing and ending with the time picker, and the paging of temperature records.
 * tapOpens and assertOpens compare the next started intent with a class and extras given as name
 * and value pairs. sent reads one parameter of the last call to a server path, and leave copies a
 * leave record out of the store.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.ActiveListActivity;
import com.elretra.manager.parentmodule.activity.ChengzhangIndexActivity;
import com.elretra.manager.parentmodule.activity.DaoXueActivity;
import com.elretra.manager.parentmodule.activity.EvaluateListActivity;
import com.elretra.manager.parentmodule.activity.ExamIndexActivity;
import com.elretra.manager.parentmodule.activity.GrowthDetailActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentJiaoXiaoListActivity;
import com.elretra.manager.parentmodule.activity.QingjiaIndexActivity;
import com.elretra.manager.parentmodule.activity.TemperatureActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.parentmodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.activity.WrongCourseListActivity;
import com.elretra.manager.teachermodule.activity.SuZhiBaoGaoActivity;
import com.elretra.manager.commonmodule.bundle.LoginEvent;
import com.elretra.manager.parentmodule.service.EyeCareService;
import com.hyphenate.chatuidemo.ui.ChatActivity;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.time.Duration;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ParentShellTest {

    /** The screen started next: its class, and extras given as name, value pairs. */
    private static void assertOpens(Activity from, Class<?> target, Object... extras) {
        // Each call consumes the next started intent, so the checks must follow the order of the
        // taps.
        Intent next = Harness.nextStarted(from);
        assertEquals(target.getName(), next.getComponent().getClassName());
        Bundle bundle = next.getExtras();
        // Arguments are read as name and value pairs, so an even count is expected; values are
        // compared with equals against the boxed extra, so an int extra must be given as an int,
        // and the message names the pair, e.g. ActiveListActivity Active_Type.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(target.getSimpleName() + " " + extras[i], extras[i + 1], bundle.get((String) extras[i]));
        }
    }

    private static void tapOpens(Activity index, String app, Class<?> target, Object... extras) {
        Harness.tap(index, app);
        assertOpens(index, target, extras);
    }

    @SuppressWarnings("unchecked")
    private static String sent(SchoolServer server, String k12url, String param) {
        Map<String, Object> last = server.last(k12url);
        return last == null ? null : ((Map<String, String>) last.get("params")).get(param);
    }

    @Test
    public void parentHomeOpensEachAppNoticeAndBanner() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        String base = server.baseUrl();
        // The greeting names the signed-in parent's child.
        Harness.find(index, "欢迎张小明的爸爸");
        // Active_Type 1 and 2 go with type=1 and type=2 in the activity list URL, for class and
        // school activities.
        tapOpens(index, "班级活动", ActiveListActivity.class, "Active_Type", 1, "url", base + "app/activity/app_activity/index?type=1");
        tapOpens(index, "校级活动", ActiveListActivity.class, "Active_Type", 2, "url", base + "app/activity/app_activity/index?type=2");
        tapOpens(index, "请假", QingjiaIndexActivity.class);
        // For parent01 the class card tile goes straight to the child's chat, userId s4001.
        tapOpens(index, "电子班牌", ChatActivity.class, "userId", "s4001");
        tapOpens(index, "体温", TemperatureActivity.class);
        // No function has been reported to pm/set_all_model yet; the exercise tile is the first
        // tap that sends one, with function_id 10.
        assertNull(server.last("pm/set_all_model"));
        tapOpens(index, "练习", LianxiNewIndexActivity.class, "function_name", "练习");
        assertEquals("10", Harness.await(() -> sent(server, "pm/set_all_model", "function_id")));
        // The function_id extras are ints, 11 for the exam tile and 30 for the test tile, and the
        // primary-school web tiles below carry the same numbers.
        tapOpens(index, "考试", ExamIndexActivity.class, "function_name", "考试", "function_id", 11);
        tapOpens(index, "测验", ExamIndexActivity.class, "function_name", "测验", "function_id", 30);
        tapOpens(index, "导学", DaoXueActivity.class, "function_name", "导学");
        // The timetable URL carries the child's id and name as query parameters.
        tapOpens(index, "课程表", WebViewActivity.class, "title", "课程表",
                "url", base + "app/schedule/app_schedule/index?student_id=4001&student_name=张小明");
        tapOpens(index, "错题本", WrongCourseListActivity.class, "function_name", "错题本");
        tapOpens(index, "评价", EvaluateListActivity.class);
        tapOpens(index, "成长记录", ChengzhangIndexActivity.class);
        tapOpens(index, "学籍卡", WebViewActivity.class, "title", "张小明的学籍卡", "url", base + "app/archives/app_archives/cards?student_id=4001");
        tapOpens(index, "素质报告", SuZhiBaoGaoActivity.class);
        // event 3: web pages by function
        tapOpens(index, "AI错题本", WebViewAiCuotiActivity.class, "title", "AI错题本", "url", base + "app/ai_error_book/app_ai_error_book/index");
        tapOpens(index, "小学测验", WebViewActivity.class, "function_id", 30, "url", base + "app/test/test_app_primary/index");
        tapOpens(index, "小学考试", WebViewActivity.class, "function_id", 11, "url", base + "app/exam_primary/app_exam_list/index");
        tapOpens(index, "校园资讯", WebViewActivity.class, "title", "校园资讯", "url", base + "app/news/app_news/index");
        tapOpens(index, "校园日历", WebViewNormalActivity.class, "title", "校园日历", "url", base + "app/calendar/app_calendar/index");
        // event 6: the app's url answers the page to open; any other event opens the url
        tapOpens(index, "心理咨询", WebViewActivity.class, "url", base + "app/psychology/index");
        // The server must have recorded a call to /entry/psychology, the call whose answer is the
        // page url.
        assertEquals("/entry/psychology", server.last("/entry/psychology").get("path"));
        tapOpens(index, "图书馆", WebViewActivity.class, "title", "图书馆", "url", base + "app/library/app_library/index");

        // notice rows: the unread count goes with the tap
        View notices = index.findViewById(R.id.home_notice_rv);
        // 3 is the unread count shown with the notices, and tapping 家校通知 reports function_id 1 to
        // pm/set_all_model.
        Harness.find(index, "3");
        Harness.tapIn(notices, "家校通知");
        assertOpens(index, ParentJiaoXiaoListActivity.class);
        Harness.await(() -> "1".equals(sent(server, "pm/set_all_model", "function_id")));
        Harness.tapIn(notices, "成长档案");
        assertOpens(index, GrowthDetailActivity.class);
        Harness.tapIn(notices, "课堂分析");
        assertOpens(index, KetangFenxiActivity.class);
        // 学生请假 is a teacher's row: the parent's notice rows have no way to it
        assertNull(Harness.findIn(notices, "学生请假"));

        // the banner opens its page
        RecyclerView banner = (RecyclerView) ((ViewGroup) index.findViewById(R.id.image_group)).getChildAt(0);
        // The banner's RecyclerView is the first child of image_group, and clicking its first item
        // opens the banner's page.
        assertTrue(banner.getChildAt(0).performClick());
        assertOpens(index, WebViewActivity.class, "url", base + "app/news/open_day");
    }

    @Test
    public void studentHomeOpensEachAppAndNotice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("student01");
        String base = server.baseUrl();
        Harness.find(index, "示范实验中学");
        // The switch-user control is hidden for a student account.
        assertEquals(View.GONE, index.findViewById(R.id.switch_user).getVisibility());
        tapOpens(index, "班级活动", ActiveListActivity.class, "Active_Type", 1, "url", base + "app/activity/app_activity/index?type=1");
        tapOpens(index, "校级活动", ActiveListActivity.class, "Active_Type", 2, "url", base + "app/activity/app_activity/index?type=2");
        tapOpens(index, "练习", LianxiNewIndexActivity.class, "function_name", "练习");
        Harness.await(() -> "10".equals(sent(server, "pm/set_all_model", "function_id")));
        tapOpens(index, "考试", ExamIndexActivity.class, "function_name", "考试", "function_id", 11);
        tapOpens(index, "测验", ExamIndexActivity.class, "function_name", "测验", "function_id", 30);
        tapOpens(index, "导学", DaoXueActivity.class, "function_name", "导学");
        tapOpens(index, "错题本", WrongCourseListActivity.class, "function_name", "错题本");
        tapOpens(index, "课堂分析", KetangFenxiActivity.class);
        tapOpens(index, "评价", EvaluateListActivity.class);
        tapOpens(index, "成长记录", ChengzhangIndexActivity.class);
        tapOpens(index, "学籍卡", WebViewActivity.class, "title", "张小明的学籍卡", "url", base + "app/archives/app_archives/cards?student_id=4001");
        tapOpens(index, "素质报告", SuZhiBaoGaoActivity.class);
        tapOpens(index, "行为数据", WebViewActivity.class, "title", "行为数据", "url", base + "app/data_collection/app_data_collection/behavior_info");
        tapOpens(index, "AI错题本", WebViewAiCuotiActivity.class, "title", "AI错题本", "url", base + "app/ai_error_book/app_ai_error_book/index");
        tapOpens(index, "小学测验", WebViewActivity.class, "function_id", 30, "url", base + "app/test/test_app_primary/index");
        tapOpens(index, "小学考试", WebViewActivity.class, "function_id", 11, "url", base + "app/exam_primary/app_exam_list/index");
        tapOpens(index, "校园日历", WebViewNormalActivity.class, "title", "校园日历", "url", base + "app/calendar/app_calendar/index");
        tapOpens(index, "心理咨询", WebViewActivity.class, "url", base + "app/psychology/index");
        tapOpens(index, "图书馆", WebViewActivity.class, "title", "图书馆", "url", base + "app/library/app_library/index");

        View notices = index.findViewById(R.id.home_notice_rv);
        Harness.tapIn(notices, "家校通知");
        assertOpens(index, ParentJiaoXiaoListActivity.class);
        Harness.await(() -> "1".equals(sent(server, "pm/set_all_model", "function_id")));
        Harness.tapIn(notices, "成长档案");
        assertOpens(index, GrowthDetailActivity.class);
    }

    private static int savedCountdown() {
        // The countdown is stored as a string under time in the Time preferences, and 0 is used
        // when it is absent.
        return Integer.parseInt(RuntimeEnvironment.getApplication().getSharedPreferences("Time", Context.MODE_PRIVATE).getString("time", "0"));
    }

    @Test
    public void studentIndexRemindsOfEyeCareKeepsItsIdleTimerAndExitsOnTwoBacks() {
        Harness.school();
        Harness.forgetEarlierSubscribers();
        // commit writes at once, so a countdown of 3 is in place before the index screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Time", Context.MODE_PRIVATE).edit().putString("time", "3").commit();
        Activity index = Harness.signInToIndex("student01");
        // the countdown saved by the last run goes on; at 0 the reminder shows
        Intent service = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        while (!EyeCareService.class.getName().equals(service.getComponent().getClassName())) {
            service = Harness.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
        // The service is run by hand with the captured intent; the saved countdown reaches 0, and
        // the reminder dialog shows the message checked next.
        Robolectric.buildService(EyeCareService.class, service).create().startCommand(0, 1);
        assertEquals("长时间阅读,眼睛需要更温柔的呵护。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // a sign-in event starts the idle timer: after 10 minutes the countdown starts again from 30 minutes
        EventBus.getDefault().post(new LoginEvent(0));
        // 605 seconds of main-looper time passes the 10-minute idle mark with 5 seconds to spare,
        // and the restarted countdown of 1800 seconds must then read above 1790, which allows a
        // few seconds of ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(605));
        assertTrue(String.valueOf(savedCountdown()), savedCountdown() > 1790);
        // any other code stops it
        EventBus.getDefault().post(new LoginEvent(1));
        // After LoginEvent(1) no restart happens, so another 605 seconds leaves the count at about
        // 1800 - 605 = 1195, below 1200.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(605));
        assertTrue(String.valueOf(savedCountdown()), savedCountdown() < 1200);

        // The first back press only shows a toast and keeps the screen, and the second finishes
        // it.
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(index.isFinishing());
        index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }

    /** Taps a button of the dialog on top. */
    private static void tapDialog(String button) {
        Harness.tapIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    /** Sets the wheels of the time picker on top (year, month, day, hour, minute) and confirms. */
    private static void pickTime(int... values) {
        // Collects the latest AlertDialog's NumberPicker wheels in layout order and sets them from
        // the values in the same order; any wheels past the last value keep their setting.
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        java.util.List<NumberPicker> wheels = new java.util.ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        // The picker's confirm button is labelled OK.
        Harness.tapIn(picker.getWindow().getDecorView(), "OK");
    }

    private static void collect(View view, java.util.List<NumberPicker> wheels) {
        // The search is depth-first, so the wheels come out in layout order, and a NumberPicker's
        // own children are not searched.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static JsonObject leave(SchoolServer server, String reason) {
        synchronized (server) {
            // Finds the leave by its reason under the server's monitor and returns a deep copy, or
            // null when no leave has that reason.
            JsonObject found = server.store().find(server.store().records("student_leaves"), "reason", reason);
            return found == null ? null : found.deepCopy();
        }
    }

    @Test
    public void parentAppliesForChangesAndEndsALeave() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity list = Harness.open(index, "请假");
        Harness.find(list, "感冒发烧，去医院看病");

        // apply: the phone comes from the server; the reason is needed
        Activity apply = Harness.open(list, "申请");
        EditText phone = apply.findViewById(R.id.phone_number_edittext);
        // The phone field fills in asynchronously with the number from the server.
        Harness.await(() -> "13800000002".equals(phone.getText().toString()));
        // Submitting before a reason is entered shows 请输入请假事由.
        Harness.tap(apply, "提交");
        Harness.find(apply, "请输入请假事由");
        ((EditText) apply.findViewById(R.id.leave_edit)).setText("家中有事");
        // Using next year keeps the chosen end in the future whatever the current date is.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1;
        Harness.tap(apply, "结束时间");
        // Wheel months are 1-based: month 1 here matches Calendar month 0 in the expected time
        // built below.
        pickTime(year, 1, 10, 18, 0);
        Harness.tap(apply, "提交");
        // Confirming the dialog sends the application, and the apply screen then finishes.
        tapDialog("确定");
        Harness.await(apply::isFinishing);
        JsonObject added = leave(server, "家中有事");
        assertEquals(4001, added.get("student_id").getAsInt());
        assertEquals(0, added.get("status").getAsInt());
        // Times are stored in epoch seconds, hence the * 1000, and the new leave's start must be
        // later than now.
        assertTrue(added.get("start_time").getAsLong() * 1000 > System.currentTimeMillis());
        assertEquals("13800000002", added.get("mobile").getAsString());
        java.util.Calendar until = java.util.Calendar.getInstance();
        until.clear();
        until.set(year, 0, 10, 18, 0);
        // clear() zeroes the seconds and milliseconds, so the picked local time divided by 1000
        // must equal the stored end_time exactly.
        assertEquals(until.getTimeInMillis() / 1000, added.get("end_time").getAsLong());

        // a leave that has not begun opens for editing
        Harness.find(list, "家中有事");
        Activity edit = Harness.open(list, "家中有事");
        ((EditText) edit.findViewById(R.id.leave_edit)).setText("家中有事，回老家");
        Harness.tap(edit, "提交");
        tapDialog("确定");
        Harness.await(edit::isFinishing);
        // The edit sends the record's id as student_leave_id and leaves start_time unchanged.
        assertEquals(added.get("id").getAsString(), sent(server, "student_leave/edit", "student_leave_id"));
        assertEquals(added.get("start_time"), leave(server, "家中有事，回老家").get("start_time"));
        Harness.find(list, "家中有事，回老家");

        // a leave that has begun is ended: the time must be chosen first
        Activity end = Harness.open(list, "感冒发烧，去医院看病");
        // A leave that has already begun opens the ending form; submitting before a time is chosen
        // shows 销假时间必须小于结束时间 and sends no student_leave/del.
        Harness.tap(end, "提交");
        Harness.find(end, "销假时间必须小于结束时间");
        assertNull(server.last("student_leave/del"));
        Harness.tap(end, "结束时间");
        // Wheel month 3 matches Calendar month 2 below, and the picked time becomes the record's
        // end_time in seconds.
        pickTime(2025, 3, 11, 9, 0);
        Harness.tap(end, "提交");
        tapDialog("确定");
        Harness.await(end::isFinishing);
        java.util.Calendar chosen = java.util.Calendar.getInstance();
        chosen.clear();
        chosen.set(2025, 2, 11, 9, 0);
        assertEquals(chosen.getTimeInMillis() / 1000, leave(server, "感冒发烧，去医院看病").get("end_time").getAsLong());
    }

    @Test
    public void parentSeesTheChildsTemperaturePageByPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity temperatures = Harness.open(index, "体温");
        Harness.find(temperatures, "温度检测");
        // The first page shows the newest records and stops before an older one, which stays
        // absent until more is loaded.
        Harness.find(temperatures, "2025-03-17 07:39");
        Harness.find(temperatures, "37.3°");
        Harness.find(temperatures, "2025-03-11 07:38");
        assertNull(Harness.findIn(temperatures.getWindow().getDecorView(), "2025-03-10 07:41"));
        // pulling up loads the page before the last row shown; another child's rows never show
        ((SmartRefreshLayout) temperatures.findViewById(R.id.refreshLayout)).autoLoadMore();
        Harness.find(temperatures, "2025-03-10 07:41");
        Harness.find(temperatures, "36.5°");
        // The load-more request carries id 2.
        assertEquals("2", sent(server, "classcard/temperature/list", "id"));
        assertNull(Harness.findIn(temperatures.getWindow().getDecorView(), "2025-03-11 07:45"));
    }
}
