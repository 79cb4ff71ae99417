/*
 * Robolectric tests that drive the app end to end against a SchoolServer from Harness.school().
 * They cover switching accounts from the home screen, signing out after a second refused token,
 * opening the screen a push notification names, offering an app update, and updating the launcher
 * badge. Each test signs in or launches the app and acts through Harness or broadcasts. It then
 * runs the main looper and checks the intents the app started, the requests the server recorded,
 * or the broadcasts it sent. Private helpers hold the shared steps: tapping by text, counting
 * refusals, faking push intents and matching started intents against expected extras.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.loginmodule.LoginOutActivity;
import com.elretra.manager.parentmodule.activity.LianxiNewIndexActivity;
import com.elretra.manager.parentmodule.activity.ParentIndexActivity;
import com.elretra.manager.teachermodule.activity.TeachIndexActivity;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    /** Taps the home's switch icon, picks the account and follows the app to the index it opens. */
    private static <A extends Activity> A switchTo(FragmentActivity index, String account) {
        // performClick returns false when no click listener is attached, so the assertion also
        // checks that the switch icon is wired.
        assertTrue(index.findViewById(R.id.switch_user).performClick());
        Harness.choose(index, account);
        Intent splash = Harness.nextStarted(index);
        assertEquals("com.elretra.manager.splashmodule.K12SplashActivity", splash.getComponent().getClassName());
        // Starts the splash, then the screen the splash opens, then the screen that one opens, and
        // returns that last activity cast to whatever A the caller expects.
        return Harness.start(Harness.nextStarted(Harness.start(Harness.nextStarted(Harness.start(splash)))));
    }

    @SuppressWarnings("unchecked")
    private static String sent(SchoolServer server, String k12url, String param) {
        // Takes the param value from the "params" map of the latest request the server recorded
        // for this k12url.
        return ((Map<String, String>) server.last(k12url).get("params")).get(param);
    }

    @Test
    public void parentSwitchesToAnotherChildAndToTheTeacherAndBack() {
        SchoolServer server = Harness.school();
        ParentIndexActivity first = Harness.signInAs("张小明的妈妈");
        Harness.find(first, "欢迎张小明的妈妈");

        ParentIndexActivity second = switchTo(first, "李小红的妈妈");
        Harness.find(second, "欢迎李小红的妈妈");
        // The second parent account is sent to the server as child_user_id 4002, and the screen it
        // replaced has been finished.
        assertEquals("4002", sent(server, "school/identity/login", "child_user_id"));
        assertTrue(first.isFinishing());

        TeachIndexActivity teacher = switchTo(second, "李老师");
        Harness.find(teacher, "欢迎李老师老师");
        // A teacher account is sent as user_id, not child_user_id.
        assertEquals("2002", sent(server, "school/identity/login", "user_id"));

        ParentIndexActivity back = switchTo(teacher, "张小明的妈妈");
        Harness.find(back, "欢迎张小明的妈妈");
        assertEquals("4001", sent(server, "school/identity/login", "child_user_id"));
    }

    /** The reply to the latest request with this k12url has come back refused, and the app has had time to react. */
    private static void refused(SchoolServer server, String k12url, int count) {
        // Counts every 403 reply for this k12url and waits for exactly count of them, so a call
        // with 2 waits for the second refusal.
        Harness.await(() -> {
            int refusals = 0;
            for (Map<String, Object> r : server.received()) {
                refusals += k12url.equals(r.get("k12url")) && Integer.valueOf(403).equals(r.get("status")) ? 1 : 0;
            }
            return refusals == count;
        });
        // Advances the main looper by half a second so the app's handling of the refusal runs
        // before the test checks for started screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The logout screen: its button leads to the login screen. */
    private static void logsOut(Activity index) {
        // the screen the tap opens and the logout screen, in either order
        Intent first = Harness.nextStarted(index);
        // If the first started intent is not the logout screen, the logout screen is taken to be
        // the next one.
        Intent out = LoginOutActivity.class.getName().equals(first.getComponent().getClassName()) ? first : Harness.nextStarted(index);
        logsOut(out);
    }

    private static void logsOut(Intent logout) {
        Activity out = Harness.start(logout);
        assertEquals(LoginOutActivity.class, out.getClass());
        // Taps the button by its text; the next started screen must be the login screen.
        Harness.tap(out, "重新登录");
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted(out).getComponent().getClassName());
    }

    @Test
    public void parentLogsOutOnASecondRefusedToken() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity parent = Harness.signInToIndex("parent01");
        Harness.find(parent, "体温");
        // After expireTokens the test expects the temperature list request to be answered with
        // 403.
        server.expireTokens();
        Activity temperatures = Harness.open(parent, "体温");
        refused(server, "classcard/temperature/list", 1);
        // A single refusal must not start any screen, the logout screen included.
        assertNull(shadowOf(parent).peekNextStartedActivity());
        ((SmartRefreshLayout) temperatures.findViewById(R.id.refreshLayout)).autoRefresh();
        // The pull-to-refresh sends the same request again; this second refusal is the one that
        // signs out.
        refused(server, "classcard/temperature/list", 2);
        logsOut(Harness.nextStarted(parent));
    }

    @Test
    public void studentLogsOutOnASecondRefusedToken() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity student = Harness.signInToIndex("student01");
        Harness.find(student, "练习");
        server.expireTokens();
        Harness.tap(student, "练习");
        refused(server, "pm/set_all_model", 1);
        // The first tap still opens the exercise screen; only the refusal of pm/set_all_model is
        // counted here.
        assertEquals(LianxiNewIndexActivity.class.getName(), Harness.nextStarted(student).getComponent().getClassName());
        assertNull(shadowOf(student).peekNextStartedActivity());
        // A tap on another entry brings the second refusal of the same request.
        Harness.tap(student, "家校通知");
        refused(server, "pm/set_all_model", 2);
        logsOut(student);
    }

    @Test
    public void teacherLogsOutOnASecondRefusedToken() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity teacher = Harness.signInToIndex("teacher01");
        Harness.find(teacher, "家校圈");
        server.expireTokens();
        Harness.tap(teacher, "家校圈");
        refused(server, "pm/set_all_model", 1);
        // Consumes the screen the first tap opened, so the assertion below sees only what the
        // refusal started.
        Harness.nextStarted(teacher);
        assertNull(shadowOf(teacher).peekNextStartedActivity());
        Harness.tap(teacher, "阅卷系统");
        refused(server, "pm/set_all_model", 2);
        logsOut(teacher);
    }

    /** The phone's push service reports that the user opened a notification of this type and detail. */
    private static void notificationOpened(int type, JsonObject detail) {
        // The extra holds type as a number and detail as a JSON string nested inside it, not as an
        // object.
        JsonObject extra = new JsonObject();
        extra.addProperty("type", type);
        extra.addProperty("detail", detail.toString());
        Context app = RuntimeEnvironment.getApplication();
        // Restricted to the app's package; the main looper is then idled so the receiver runs
        // before the caller checks started intents.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonObject detail(Object... pairs) {
        JsonObject detail = new JsonObject();
        // Arguments come as key, value pairs; numbers stay JSON numbers and anything else must be
        // a String, e.g. detail("id", 3, "type_name", "X") gives {"id":3,"type_name":"X"}.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                detail.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                detail.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        return detail;
    }

    private static void opens(Activity index, String target, Object... extras) {
        Intent next = Harness.nextStarted(index);
        assertEquals(target, next.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2) {
            // Extras are compared with equals, so the type counts: the Integer 12 does not match
            // the String "12". Only the listed keys are checked.
            assertEquals(target + " " + extras[i], extras[i + 1], next.getExtras().get((String) extras[i]));
        }
    }

    @Test
    public void parentPushOpensItsScreenAndALogoutPushSignsOut() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        String base = server.baseUrl();
        notificationOpened(1, detail("id", 12));
        opens(index, "com.elretra.manager.parentmodule.activity.AnnouncementDetailActivity", "noticep_id", 12, "function_id", 1);
        notificationOpened(6, detail("id", 3, "comment_index_id", 8, "type_name", "班级活动"));
        // class_id 701 is expected even though the pushed detail has none.
        opens(index, "com.elretra.manager.parentmodule.activity.ActiveMainActivity", "activity_id", 3, "comment_index_id", 8,
                "type_name", "班级活动", "class_id", 701);
        notificationOpened(10, detail("id", 21));
        // The exercise id is pushed as the number 21 but expected as the String "21" in the
        // started intent.
        opens(index, "com.elretra.manager.parentmodule.activity.LianxiNewDetailActivity", "exercise_id", "21", "from_type", 1);
        notificationOpened(11, detail("url", "app/exam/app_exam/detail?id=4"));
        // A relative url in the push is expected prefixed with the server's base url.
        opens(index, "com.elretra.manager.parentmodule.activity.RefreshWebActivity", "url", base + "app/exam/app_exam/detail?id=4");
        notificationOpened(13, detail("course_id", 2, "special_id", 5, "is_toa", 1, "course_name", "数学", "name", "一元一次方程"));
        opens(index, "com.elretra.manager.parentmodule.activity.DaoXueListActivity", "course_id", "2", "special_id", "5",
                "is_toa", "1", "course_name", "数学", "name", "一元一次方程");
        // 48: signed out elsewhere
        notificationOpened(48, detail("id", 0));
        // Expects the login screen, with no extras checked.
        opens(index, LoginActivity.class.getName());
        assertTrue(index.isFinishing());
    }

    @Test
    public void studentPushOpensItsScreen() {
        Harness.school();
        Activity index = Harness.signInToIndex("student01");
        notificationOpened(10, detail("id", 22));
        opens(index, "com.elretra.manager.parentmodule.activity.LianxiNewDetailActivity", "exercise_id", "22", "from_type", 1);
        notificationOpened(7, detail("id", 4, "comment_index_id", 0, "type_name", "校级活动"));
        // Only the activity id and class id are checked; comment_index_id 0 and the type name are
        // left unchecked.
        opens(index, "com.elretra.manager.parentmodule.activity.ActiveMainActivity", "activity_id", 4, "class_id", 701);
    }

    @Test
    public void teacherPushOpensItsScreen() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        notificationOpened(1, detail("id", 31));
        // The same type numbers lead teacher accounts to other screens than parent ones, e.g. type
        // 1 opens JiaXiaoDetailsActivity here and AnnouncementDetailActivity for a parent.
        opens(index, "com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity", "id", 31);
        notificationOpened(2, detail("id", 32));
        opens(index, "com.elretra.manager.teachermodule.activity.XiaoNeiDetailsActivity", "id", 32);
        notificationOpened(30, detail("url", "http://exam.example/test/9"));
        opens(index, "com.elretra.manager.teachermodule.activity.KaoShiDetailActivity", "url", "http://exam.example/test/9");
        notificationOpened(6, detail("url", "http://school.example/activity/3"));
        opens(index, "com.elretra.manager.teachermodule.activity.HudongDetailActivity", "url", "http://school.example/activity/3");
        notificationOpened(10, detail("id", 41, "class_id", 701, "status", 1, "type", 2, "course_id", 2, "grade_id", 7, "group_id", 102));
        // status arrives as the extra state and stays an int, as does type, while the ids become
        // Strings.
        opens(index, "com.elretra.manager.teachermodule.activity.LianxiClassDetailActivity", "exercise_id", "41", "class_id", "701",
                "state", 1, "type", 2, "course_id", "2", "grade_id", "7", "group_id", "102");
    }

    /** Taps a button of the dialog on top that shows this text. */
    private static void tapInDialog(String message, String button) {
        // Waits until the newest dialog is showing and contains the message text, and takes its
        // decor view.
        View window = Harness.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && Harness.findIn(dialog.getWindow().getDecorView(), message) != null
                    ? dialog.getWindow().getDecorView() : null;
        });
        View view = Harness.findIn(window, button);
        // The button text may sit inside a clickable container, so the search climbs parents until
        // one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.performClick());
    }


    private static void offerVersion(SchoolServer server, int mandatory) {
        // Edits the server's stored update entry while holding the server's monitor.
        synchronized (server) {
            JsonObject update = server.store().data.getAsJsonObject("update");
            update.addProperty("number", 2);
            update.addProperty("version", "2.0");
            update.addProperty("description", "修复已知问题");
            update.addProperty("url", "download/school-manager-2.0.apk");
            // mandatory 1 is used by the test of a required update, 0 by the one whose update can
            // be put off.
            update.addProperty("mandatory", mandatory);
        }
    }

    private static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Starts the app the way the home screen would, through its launch intent.
        return Harness.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void aRequiredNewVersionIsDownloadedAndInstalled() throws Exception {
        SchoolServer server = Harness.school();
        offerVersion(server, 1);
        Activity splash = launch();
        tapInDialog("发现新版本,版本号:2.0\n修复已知问题", "更新");
        Intent install = Harness.nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The server recorded a request for the package path, so the download went to it.
        assertEquals("/download/school-manager-2.0.apk", server.last("/download/school-manager-2.0.apk").get("path"));
        assertEquals("com.elretra.manager.fileProvider", install.getData().getAuthority());
        String name = install.getData().getLastPathSegment();
        // The file is looked up by the URI's last segment in the app's base storage directory, and
        // its bytes must be what the server served.
        try (java.io.InputStream in = new java.io.FileInputStream(new java.io.File(StorageDirs.getInstance().getBaseDir(), name))) {
            assertEquals("installable package of version 2.0", new String(readAll(in), "UTF-8"));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void aNewVersionCanBePutOffAndTheAppGoesOn() {
        SchoolServer server = Harness.school();
        offerVersion(server, 0);
        Activity splash = launch();
        tapInDialog("发现新版本,版本号:2.0\n修复已知问题", "取消");
        // Putting off the update brings a second dialog that has to be acknowledged before the app
        // goes on.
        tapInDialog("我知道了", "我知道了");
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted(splash).getComponent().getClassName());
        // No download request reached the server.
        assertNull(server.last("/download/school-manager-2.0.apk"));
    }

    @Test
    public void theLauncherBadgeFollowsTheUnreadCountAPushBrings() {
        Harness.school();
        Harness.signInToIndex("parent01");
        Context app = RuntimeEnvironment.getApplication();
        // the phone's launcher, which shows badge counts
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher3";
        home.activityInfo.name = "com.android.launcher3.Launcher";
        // Registers a home activity and a receiver for the badge action, so queries for a home
        // screen and for that action resolve to them.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo badges = new ResolveInfo();
        badges.activityInfo = new ActivityInfo();
        badges.activityInfo.packageName = "com.android.launcher3";
        badges.activityInfo.name = "com.android.launcher3.BadgeReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), badges);
        // A received push with total_num 5; the test expects that number as the badge count.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"total_num\":5}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent badge = null;
        // Keeps the last badge broadcast sent; if none was sent, badge stays null and the
        // assertion fails.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) ? sent : badge;
        }
        assertEquals(5, badge.getIntExtra("badge_count", 0));
        assertEquals("com.elretra.manager", badge.getStringExtra("badge_count_package_name"));
    }
}
