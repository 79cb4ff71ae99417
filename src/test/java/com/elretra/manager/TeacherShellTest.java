/*
 * Robolectric tests that sign a teacher (once a parent) in against a SchoolServer, tap home grid
 * apps, notice rows, the banner, feed items, the drawer and tabs, and check which activity each
 * tap starts and with what extras. Every test calls Harness.school() before Harness.signInToIndex,
 * so the server and its store exist before the home screen loads. Server effects are checked
 * through server.last(path), and store records are read or edited inside synchronized (server).
 * assertOpens is the common check: it taps through tapView, which climbs to the nearest view with
 * a click listener, then compares Harness.nextStarted's component and extras pair by pair.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.parentmodule.activity.My_ApprovalActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.teachermodule.activity.BaoxiuIndexActivity;
import com.elretra.manager.teachermodule.activity.CeYanActivity;
import com.elretra.manager.teachermodule.activity.ChengZhangJiLuActivity;
import com.elretra.manager.teachermodule.activity.DaoXueCenterActivity;
import com.elretra.manager.teachermodule.activity.ElectronBoardActivity;
import com.elretra.manager.teachermodule.activity.HudongDetailActivity;
import com.elretra.manager.teachermodule.activity.HuodongIndexActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoNeiIndexActivity;
import com.elretra.manager.teachermodule.activity.KaoShiActivity;
import com.elretra.manager.teachermodule.activity.KaoShiDetailActivity;
import com.elretra.manager.teachermodule.activity.KeChengBiaoActivity;
import com.elretra.manager.teachermodule.activity.KetangFenxiActivity;
import com.elretra.manager.teachermodule.activity.LianXiEnterActivity;
import com.elretra.manager.teachermodule.activity.LianxiClassDetailActivity;
import com.elretra.manager.teachermodule.activity.ManagementActivity;
import com.elretra.manager.teachermodule.activity.PersonInfoActivity;
import com.elretra.manager.teachermodule.activity.PingJiaIndexActivity;
import com.elretra.manager.teachermodule.activity.QingJiaTongJiActivity;
import com.elretra.manager.teachermodule.activity.SetSystemActivity;
import com.elretra.manager.teachermodule.activity.StuQingJiaIndexActivity;
import com.elretra.manager.teachermodule.activity.StudentFileActivity;
import com.elretra.manager.teachermodule.activity.AccountSafeActivity;
import com.elretra.manager.teachermodule.activity.WebViewAiCuotiActivity;
import com.elretra.manager.teachermodule.activity.XiaoNeiDetailsActivity;
import com.elretra.manager.teachermodule.activity.YueJuanXiTongActivity;
import com.elretra.manager.teachermodule.activity.YuejuanIndexActivity;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherShellTest {

    // ---- home ----

    @Test
    public void eachAppOfTheGridOpensItsScreen() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        String base = server.baseUrl();
        // Extras are compared with equals against Bundle.get, so the Integer 1 here only matches
        // an int extra; "成长记录" below expects the String "1" instead.
        assertOpens(index, grid(index, "发家校通知"), JiaXiaoNeiIndexActivity.class, "function", 1);
        assertOpens(index, grid(index, "家校圈"), JiaXiaoNeiIndexActivity.class, "function", 2);
        assertOpens(index, grid(index, "班级活动"), HuodongIndexActivity.class, "type", 1);
        assertOpens(index, grid(index, "校级活动"), HuodongIndexActivity.class, "type", 2);
        assertOpens(index, grid(index, "练习"), LianXiEnterActivity.class);
        // Native exam and quiz screens get a path relative to the server, while the
        // WebViewActivity cases below expect base prepended.
        assertOpens(index, grid(index, "考试"), KaoShiActivity.class, "URL", "app/exam/app_exam/index?type=1");
        assertOpens(index, grid(index, "测验"), CeYanActivity.class, "URL", "app/test/app_test/index?type=1");
        assertOpens(index, grid(index, "导学"), DaoXueCenterActivity.class);
        assertOpens(index, grid(index, "报修"), BaoxiuIndexActivity.class);
        assertOpens(index, grid(index, "阅卷"), YuejuanIndexActivity.class);
        assertOpens(index, grid(index, "请假"), StuQingJiaIndexActivity.class);
        assertOpens(index, grid(index, "评价"), PingJiaIndexActivity.class);
        assertOpens(index, grid(index, "成长记录"), ChengZhangJiLuActivity.class, "from_type", "1");
        assertOpens(index, grid(index, "请假统计"), QingJiaTongJiActivity.class);
        assertOpens(index, grid(index, "电子班牌"), ElectronBoardActivity.class);
        assertOpens(index, grid(index, "课堂分析"), KetangFenxiActivity.class);
        assertOpens(index, grid(index, "审批"), My_ApprovalActivity.class);
        assertOpens(index, grid(index, "宿舍管理"), ManagementActivity.class);
        // event 3, by function_id: 27, 69, 34 and another
        assertOpens(index, grid(index, "校园资讯"), WebViewActivity.class, "url", base + "app/news/app_news/index", "title", "校园资讯");
        assertOpens(index, grid(index, "AI错题本"), WebViewAiCuotiActivity.class, "url", base + "app/ai_error_book/app_ai_error_book/index");
        assertOpens(index, grid(index, "课程表"), KeChengBiaoActivity.class, "url", "app/schedule/app_schedule/index");
        assertOpens(index, grid(index, "校园日历"), WebViewActivity.class, "url", base + "app/calendar/app_calendar/index", "title", "校园日历");
        // event 6: the app's url answers with the page to open
        assertOpens(index, grid(index, "心理咨询"), WebViewActivity.class, "url", base + "app/psychology/index");
        // The psychology app's URL is first requested at this entry path, and its answer names the
        // page that was opened above.
        assertEquals("/entry/psychology", server.last("/entry/psychology").get("path"));
        // any other event: the app's url in the web container
        assertOpens(index, grid(index, "图书馆"), WebViewActivity.class, "url", base + "app/library/app_library/index", "title", "图书馆");
    }

    @Test
    public void tappingAnAppWithUnreadMarksItReadAndClearsItsBadge() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        // Before the tap, the grid item, found by climbing from its label to the RecyclerView
        // child, shows its unread marker.
        View practice = Harness.await(() -> itemOf(grid(index, "练习")));
        assertEquals(View.VISIBLE, practice.findViewById(R.id.icon_new_info).getVisibility());
        tapView(grid(index, "练习"));
        assertEquals(LianXiEnterActivity.class.getName(), Harness.nextStarted(index).getComponent().getClassName());
        // params pulls the request's form fields, so "10" is the function_id the app reported as
        // read.
        assertEquals("10", params(Harness.await(() -> server.last("pm/set_all_model"))).get("function_id"));
        assertEquals(View.GONE, Harness.await(() -> itemOf(grid(index, "练习"))).findViewById(R.id.icon_new_info).getVisibility());
        // The server's monitor is held while reading the store, as every store access in this file
        // does.
        synchronized (server) {
            // The record must now show unread 0, not just the hidden badge on screen.
            JsonObject app = server.store().find(server.store().records("home_apps"), "name", "练习");
            assertEquals(0, app.get("unread").getAsInt());
        }
    }

    @Test
    public void noticeRowsOpenTheirScreens() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        View notices = index.findViewById(R.id.home_notice_rv);
        TextView circle = Harness.await(() -> Harness.findIn(notices, "家校圈"));
        // The count badge is a sibling of the row's label, so it is looked up from the label's
        // parent.
        View badge = ((View) circle.getParent()).findViewById(R.id.message_count_tv);
        assertEquals("2", ((TextView) badge).getText().toString());
        tapView(circle);
        // The tap was already made through tapView, so a null tap makes assertOpens only check the
        // started intent.
        assertOpens(index, null, JiaXiaoNeiIndexActivity.class, "function", 2);
        assertEquals("2", params(Harness.await(() -> server.last("pm/set_all_model"))).get("function_id"));
        // back on the home tab, the row has lost its count
        Harness.selectTab(index, "消息中心");
        Harness.selectTab(index, "首页");
        // Leaving the home tab and returning is how the row is refreshed; the wait ends once the
        // badge of "家校圈" is GONE.
        Harness.await(() -> ((View) Harness.findIn(notices, "家校圈").getParent()).findViewById(R.id.message_count_tv).getVisibility() == View.GONE);
        assertOpens(index, Harness.findIn(notices, "阅卷系统"), YueJuanXiTongActivity.class);
        assertOpens(index, Harness.findIn(notices, "学生请假"), StuQingJiaIndexActivity.class);
        assertOpens(index, Harness.findIn(notices, "练习"), LianXiEnterActivity.class);
        assertOpens(index, Harness.findIn(notices, "审批"), My_ApprovalActivity.class);
    }

    @Test
    public void bannerOpensItsPage() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        View banner = index.findViewById(R.id.image_group);
        // The banner's pages sit in a RecyclerView somewhere under image_group, found depth-first
        // once it exists.
        RecyclerView pages = Harness.await(() -> firstOf(banner, RecyclerView.class));
        View page = Harness.await(() -> pages.getChildCount() > 0 ? pages.getChildAt(0) : null);
        // The page is clicked directly, not through tapView, so the page itself must carry the
        // listener; performClick is true only when one ran.
        assertTrue(page.performClick());
        assertOpens(index, null, WebViewActivity.class, "url", server.baseUrl() + "app/news/open_day");
    }

    /** A banner of an installed app whose extras are an empty object ("{}") opens that app. */
    @Test
    public void bannerOfAnInstalledAppWithNoExtrasOpensIt() {
        SchoolServer server = Harness.school();
        // The app under test's own package is installed, so it can serve as the ad's target app.
        String app = org.robolectric.RuntimeEnvironment.getApplication().getPackageName();
        synchronized (server) {
            // The first ad record is rewritten before sign-in, because the home screen fetches the
            // ads when it loads.
            JsonObject ad = server.store().records("home_ads").get(0).getAsJsonObject();
            ad.addProperty("event", 2);
            ad.addProperty("android_package", app);
            ad.addProperty("package_parameter", "{}");
        }
        Activity index = Harness.signInToIndex("teacher01");
        View banner = index.findViewById(R.id.image_group);
        RecyclerView pages = Harness.await(() -> firstOf(banner, RecyclerView.class));
        View page = Harness.await(() -> pages.getChildCount() > 0 ? pages.getChildAt(0) : null);
        assertTrue(page.performClick());
        // The expected component comes from the package manager's launch intent for the same
        // package.
        Intent launcher = index.getPackageManager().getLaunchIntentForPackage(app);
        assertEquals(launcher.getComponent(), Harness.nextStarted(index).getComponent());
    }

    // ---- message feed ----

    @Test
    public void feedItemsOpenTheirDetailScreens() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "消息中心");
        // Opening the message tab fetches the feed from its start, last_id "0".
        assertEquals("0", params(Harness.await(() -> server.last("pm_new/list_app_v5_1"))).get("last_id"));
        // Detail screens get the message id as an int extra, 11 and 21 here.
        assertOpens(index, Harness.find(index, "本周五下午三点召开家长会"), JiaXiaoDetailsActivity.class, "id", 11);
        assertOpens(index, Harness.find(index, "下周一下午教研活动安排"), XiaoNeiDetailsActivity.class, "id", 21);
        assertOpens(index, Harness.find(index, "春季运动会报名"), HudongDetailActivity.class, "url", "app/activity/app_activity/detail?id=5");
        // A practice item carries exercise, class, grade, group and title as String extras, all
        // checked.
        assertOpens(index, Harness.find(index, "第三章 一元一次方程"), LianxiClassDetailActivity.class,
                "exercise_id", "501", "class_id", "701", "grade_id", "7", "group_id", "102", "title", "第三章 一元一次方程");
        assertOpens(index, Harness.find(index, "期中考试"), KaoShiDetailActivity.class, "url", "app/exam/app_exam/detail?id=8");
    }

    @Test
    public void aLeaveIsConfirmedInTheFeed() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "消息中心");
        assertNotNull(Harness.find(index, "请假事由：发烧看病"));
        Harness.tap(index, "确认");
        // Tapping 确认 sends the leave's id, 1, to student_leave/handle.
        assertEquals("1", params(Harness.await(() -> server.last("student_leave/handle"))).get("student_leave_id"));
        assertEquals("确认成功", Harness.await(ShadowToast::getTextOfLatestToast));
        assertNotNull(Harness.find(index, "已确认"));
        synchronized (server) {
            // The leave record with id 1 must now have status 1.
            assertEquals(1, server.store().find(server.store().records("student_leaves"), "id", 1).get("status").getAsInt());
        }
    }

    @Test
    public void drawerOpensProfileAccountAndSettings() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "消息中心");
        // The explicit <View> type lets performClick be called on the awaited result.
        assertTrue(Harness.<View>await(() -> index.findViewById(R.id.user_icon)).performClick());
        // the drawer slides in over the frames the screen draws
        drawFrames(index);
        // Each drawer entry is found by its text and must start its screen.
        assertOpens(index, Harness.find(index, "个人信息"), PersonInfoActivity.class);
        assertOpens(index, Harness.find(index, "账号与安全"), AccountSafeActivity.class);
        assertOpens(index, Harness.find(index, "系统设置"), SetSystemActivity.class);
    }

    // ---- timetable (and the parent's tab) ----

    @Test
    public void timetableTabShowsTheTeachersAndTheClassesWeeks() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "课表");
        // The timetable tab asks for the signed-in teacher's week, teacher_id "2001".
        assertEquals("2001", params(Harness.await(() -> server.last("3in1/schedule/teacher"))).get("teacher_id"));
        assertNotNull(Harness.find(index, "我的课表"));
        assertNotNull(Harness.find(index, "第1节"));
        assertNotNull(Harness.find(index, "周五"));
        // the class tabs: one per class of the teacher, each with its week
        assertNotNull(Harness.find(index, "七年级1班"));
        assertNotNull(Harness.find(index, "体育"));
        assertNotNull(Harness.find(index, "音乐"));
        // The class timetable sub-tab asks for class 701.
        Harness.tap(index, "班级课表");
        assertEquals("701", params(Harness.await(() -> server.last("3in1/schedule/class"))).get("class_id"));
    }

    @Test
    public void parentsTimetableTabShowsTheChildsClass() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        // The parent's timetable tab is reached with a plain tap by its text, not selectTab.
        Harness.tap(index, "课表");
        assertEquals("701", params(Harness.await(() -> server.last("3in1/schedule/class"))).get("class_id"));
        assertNotNull(Harness.find(index, "第2节"));
        assertNotNull(Harness.find(index, "体育"));
        // The child's class week shows 体育 but not 音乐, which only the teacher's week holds.
        assertNull(Harness.findIn(index.getWindow().getDecorView(), "音乐"));
    }

    // ---- student files ----

    @Test
    public void studentFilesTabLeadsToAStudentsFile() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "学生档案");
        assertNotNull(Harness.find(index, "七年级2班"));
        // The student-file tab loads the students of class 701.
        assertEquals("701", params(Harness.await(() -> server.last("school/setting/get_class_students"))).get("class_id"));
        // Student rows read as sequence number then name.
        Harness.tap(index, "01 张小明");
        Intent file = Harness.nextStarted(index);
        assertEquals(StudentFileActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("4001", file.getStringExtra("student_id"));
        // The captured intent is started so the file screen itself can be checked.
        Activity screen = Harness.start(file);
        assertNotNull(Harness.find(screen, "社区义务植树"));
        assertNotNull(Harness.find(screen, "科技馆参观"));
        // Only the student's own activity records show; 校园植树 must be absent.
        assertNull(Harness.findIn(screen.getWindow().getDecorView(), "校园植树"));
        // No wait is needed here, since the screen already showed the records fetched by this
        // request.
        assertEquals("4001", params(server.last("record/activity")).get("student_id"));
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(Map<String, Object> request) {
        // The recorded request keeps its form fields under "params"; they are read as strings
        // without a check.
        return (Map<String, String>) request.get("params");
    }

    /** The app of the home grid that shows this name. */
    private static TextView grid(Activity index, String name) {
        // The home grid is the view list_view, and the label is awaited until the apps have
        // loaded.
        View grid = index.findViewById(R.id.list_view);
        return Harness.await(() -> Harness.findIn(grid, name));
    }

    private static View itemOf(TextView name) {
        View v = name;
        // Climbs from the label to the direct child of a RecyclerView, its whole item. A label
        // outside any RecyclerView ends at the window root, where the cast to View fails.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }


    /**
     * A depth-first, pre-order search that includes the view itself and returns the first match,
     * or null while none is attached yet, which keeps Harness.await waiting.
     */
    private static <V extends View> V firstOf(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view as a user would: its nearest clickable view. */
    private static void tapView(View view) {
        // Stops at the first ancestor with a click listener, or at the top view. With no listener
        // found, performClick returns false and the assert fails.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }

    /** Draws the screen frame by frame for a second, as a phone does while something slides. */
    private static void drawFrames(Activity activity) {
        // Twenty frames of 50 ms on the virtual clock make one second. Pending main-looper work
        // runs before each advance, and drawing the decor view into the bitmap steps the slide-in
        // animation.
        Bitmap frame = Bitmap.createBitmap(360, 800, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }


    /** Taps the view (when given) and checks the screen it starts and that screen's extras (name, value pairs). */
    private static void assertOpens(Activity from, View tap, Class<?> screen, Object... extras) {
        // A null tap only inspects the next started intent, used when the tap was made elsewhere.
        if (tap != null) {
            tapView(tap);
        }
        Intent next = Harness.nextStarted(from);
        // The component class must match by its full name.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Extras come as name, value pairs, so an odd count overruns the array at extras[i + 1].
        // The failure message names the screen and the extra key.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(screen.getSimpleName() + " " + extras[i], extras[i + 1], next.getExtras().get((String) extras[i]));
        }
    }
}
