/*
 * Covers the "我的" area for teachers, parents and students: profile rows and the screens they open,
 * system settings with cache clearing, update checks and signing out, avatar uploads, and the
 * password-checked change of phone and email. Each case resets the SchoolServer through
 * Harness.school(), signs a seeded user in, drives the screens with Harness taps and waits, then
 * checks the requests the server recorded and, while holding the server's monitor, what its store
 * now holds. The helpers at the end turn a recorded request into its params, answer the photo
 * picker, tap a dialog's button and check a started screen's intent and extras.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.parentmodule.activity.AccountSecurityActivity;
import com.elretra.manager.parentmodule.activity.ChangeChildPassActivity;
import com.elretra.manager.parentmodule.activity.ChangePassActivity;
import com.elretra.manager.parentmodule.activity.ChildInfoActivity;
import com.elretra.manager.parentmodule.activity.ParentInfoActivity;
import com.elretra.manager.parentmodule.activity.SystemSetActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivityForEvent;
import com.elretra.manager.teachermodule.activity.AccountSafeActivity;
import com.elretra.manager.teachermodule.activity.ChangeEmailActivity;
import com.elretra.manager.teachermodule.activity.ChangePasswdActivity;
import com.elretra.manager.teachermodule.activity.ChangePhoneActivity;
import com.elretra.manager.teachermodule.activity.PersonInfoActivity;
import com.elretra.manager.teachermodule.activity.SetSystemActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    // ---- teacher ----

    @Test
    public void teachersMineTabShowsTheProfileAndOpensItsRows() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        assertNotNull(Harness.find(index, "KID：k1001"));
        assertNotNull(Harness.find(index, "示范实验中学"));
        // assertOpens only takes the next started intent and never builds that screen, so the
        // index stays current and the next row can be tapped right away.
        assertOpens(index, "个人信息", PersonInfoActivity.class);
        assertOpens(index, "账号与安全", AccountSafeActivity.class);
        assertOpens(index, "系统设置", SetSystemActivity.class);
        // The help row starts the teacher's password-change screen class; the "url" and "name"
        // extras are what tell it which page to show.
        assertOpens(index, "帮助与反馈", ChangePasswdActivity.class, "url", "app/contact", "name", "帮助与反馈");
    }

    @Test
    public void teachersSettingsShowANewVersion() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        synchronized (server) {
            // The update record is changed before the settings screen opens, so the version check
            // that screen makes already sees the new number.
            server.store().data.getAsJsonObject("update").addProperty("number", 2);
        }
        Harness.selectTab(index, "我的");
        Activity settings = Harness.open(index, "系统设置");
        Harness.find(settings, "发现新版本");
        // Awaiting the absence of the up-to-date text checks that the screen does not show both
        // states once the reply is in.
        Harness.await(() -> Harness.findIn(settings.getWindow().getDecorView(), "已是最新版本") == null);
    }

    @Test
    public void teacherUploadsANewAvatar() throws IOException {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        Activity info = Harness.open(index, "个人信息");
        assertNotNull(Harness.find(info, "13800000001"));
        assertNotNull(Harness.find(info, "teacher01@school.example"));
        assertNotNull(Harness.find(info, "数学"));
        Harness.tap(info, "头像");
        // The avatar tap starts a picker; pickPhoto answers it as if one picture were chosen.
        pickPhoto(info);
        Map<String, String> saved = params(Harness.await(() -> server.last("school_public/save_avatar")));
        assertEquals("修改头像成功", Harness.await(ShadowToast::getTextOfLatestToast));
        // The saved avatar value must equal the key of the shard upload, which ties the save
        // request to the file just uploaded.
        assertEquals(saved.get("avatar"), params(server.last("/upload/shard_upload")).get("key"));
        synchronized (server) {
            assertEquals(saved.get("avatar"), server.store().person(2001).get("avatar").getAsString());
        }
    }

    @Test
    public void teacherChangesThePhoneAfterThePassword() {
        SchoolServer server = Harness.school();
        Activity safe = teachersAccountSafe();
        ChangePhoneActivity phone = Harness.open(safe, "修改手机号");
        EditText value = phone.findViewById(R.id.change_phone_value);
        TextView error = phone.findViewById(R.id.change_phone_error);
        Harness.tap(phone, "下一步");
        // The empty-password error is checked at once, without waiting: it is set on the screen
        // itself, and no verify request goes out.
        assertEquals("密码不能为空", error.getText().toString());
        assertNull(server.last("cloud/verify_password"));
        value.setText("654321");
        Harness.tap(phone, "下一步");
        // A wrong password does reach the server, so its error text comes from the reply and must
        // be awaited.
        Harness.await(() -> "密码错误".contentEquals(error.getText()));
        value.setText("123456");
        Harness.tap(phone, "下一步");
        // After the right password the same field is reused for the new number; the changed hint
        // marks that step.
        Harness.await(() -> "请输入新手机号".contentEquals(value.getHint()));
        Harness.tap(phone, "获取验证码");
        assertEquals("手机号不能为空", error.getText().toString());
        // As with the password, an empty number is rejected on the screen and no code request is
        // sent.
        assertNull(server.last("cloud/send_vcode"));
        value.setText("13900000009");
        Harness.tap(phone, "获取验证码");
        assertEquals("验证码已发送到13900000009手机上，请查收", Harness.await(ShadowToast::getTextOfLatestToast));
        assertEquals("3", params(server.last("cloud/send_vcode")).get("type"));
        ((EditText) phone.findViewById(R.id.change_phone_code)).setText(server.lastCode("13900000009"));
        Harness.tap(phone, "下一步");
        // The ok button reading 完成 marks the end of the flow, after which the edit request and the
        // stored mobile are checked.
        Harness.await(() -> "完成".contentEquals(((TextView) phone.findViewById(R.id.change_phone_ok)).getText()));
        assertEquals("13900000009", params(server.last("cloud/edit_tel")).get("tel"));
        synchronized (server) {
            assertEquals("13900000009", server.store().account("teacher01").get("mobile").getAsString());
        }
    }

    @Test
    public void teacherChangesTheEmail() {
        SchoolServer server = Harness.school();
        Activity safe = teachersAccountSafe();
        ChangeEmailActivity email = Harness.open(safe, "修改邮箱");
        EditText value = email.findViewById(R.id.change_email_value);
        value.setText("123456");
        Harness.tap(email, "下一步");
        // Both the verify request and the visible code row are awaited, so the next text typed
        // goes to the email step and not the password.
        Harness.await(() -> server.last("cloud/verify_password") != null && email.findViewById(R.id.change_email_root_code).getVisibility() == View.VISIBLE);
        value.setText("wang@school.example");
        Harness.tap(email, "获取验证码");
        // The code is awaited because the server issues it only once the send request arrives.
        String code = Harness.await(() -> server.lastCode("wang@school.example"));
        ((EditText) email.findViewById(R.id.change_email_code)).setText(code);
        Harness.tap(email, "发送验证邮件");
        Harness.await(() -> server.last("cloud/edit_email") != null);
        synchronized (server) {
            Harness.await(() -> "wang@school.example".equals(server.store().account("teacher01").get("email").getAsString()));
        }
    }

    @Test
    public void teachersHelpPageOpensInTheWebScreen() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        Activity page = Harness.start(assertOpens(index, "帮助与反馈", ChangePasswdActivity.class, "url", "app/contact", "name", "帮助与反馈"));
        assertNotNull(Harness.find(page, "帮助与反馈"));
    }

    @Test
    public void teacherSignsOutToTheLoginScreen() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        Activity settings = Harness.open(index, "系统设置");
        Harness.tap(settings, "退出登录");
        tapInDialog("确定");
        // Signing out starts the login screen from the settings screen, after the dialog's
        // confirm.
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted(settings).getComponent().getClassName());
        assertNotNull(server.last("school_public/logout_app"));
        synchronized (server) {
            // The emptied token set shows that the logout request reached the server's store.
            assertTrue(server.store().schoolTokens.isEmpty());
        }
    }

    @Test
    public void teachersSettingsAnswerEachRowAndOfferANewVersion() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        Activity settings = Harness.open(index, "系统设置");
        // Cache clearing and feedback answer on the screen alone; each expected text is awaited
        // before the next tap.
        Harness.tap(settings, "清除缓存");
        Harness.find(settings, "清除缓存成功");
        Harness.tap(settings, "意见反馈");
        Harness.find(settings, "此功能暂未开放");
        synchronized (server) {
            // Number, version and url of the update record are all set so the dialog can show
            // version 2.0; the expected message ends in a newline exactly as checked, since findIn
            // needs the whole text to match.
            server.store().data.getAsJsonObject("update").addProperty("number", 2);
            server.store().data.getAsJsonObject("update").addProperty("version", "2.0");
            server.store().data.getAsJsonObject("update").addProperty("url", "download/school-manager-2.0.apk");
        }
        Harness.tap(settings, "检查更新");
        Harness.await(() -> ShadowDialog.getLatestDialog() != null
                && Harness.findIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发现新版本,版本号:2.0\n") != null);
    }

    // ---- parent and student ----

    @Test
    public void parentsMineShowsTheChildAndItsPages() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        // The parent's index is switched by tapping the tab's text, because selectTab only looks
        // for the teacher's tab layout.
        Harness.tap(index, "我的");
        assertNotNull(Harness.find(index, "张小明的爸爸"));
        Activity children = Harness.open(index, "子女信息");
        assertEquals(ChildInfoActivity.class, children.getClass());
        assertNotNull(Harness.find(children, "张小明"));
        assertNotNull(Harness.find(children, "k1003"));
        Harness.tap(children, "修改密码");
        Intent reset = Harness.nextStarted(children);
        assertEquals(ChangeChildPassActivity.class.getName(), reset.getComponent().getClassName());
        // The child's kid travels to the password-reset screen as the "child_kid" extra.
        assertEquals("k1003", reset.getStringExtra("child_kid"));
        assertNotNull(Harness.start(reset));
        Harness.tap(children, "邀请家人");
        Intent invite = Harness.nextStarted(children);
        assertEquals(WebViewActivityForEvent.class.getName(), invite.getComponent().getClassName());
        // The invite url joins the server's base URL with the parent's kid and the child's kid as
        // query parameters; k1002 is the kid the parent's child-list request sends below.
        assertEquals(server.baseUrl() + "mobile/mb_add_child/invite_join?kid=k1002&c_kid=k1003", invite.getStringExtra("url"));
        assertNotNull(Harness.start(invite));
    }

    @Test
    public void parentInfoListsTheChildsParents() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "我的");
        Activity parents = Harness.open(index, "家长信息");
        assertEquals(ParentInfoActivity.class, parents.getClass());
        assertNotNull(Harness.find(parents, "张小明的爸爸"));
        assertNotNull(Harness.find(parents, "张小明的妈妈"));
        assertNotNull(Harness.find(parents, "手机号:13800000004"));
        // The child list is requested with the signed-in parent's kid.
        assertEquals("k1002", params(server.last("cloud/child_list")).get("kid"));
    }

    @Test
    public void parentChangesThePhoneFromAccountSecurity() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "我的");
        Activity security = Harness.open(index, "安全与隐私");
        assertEquals(AccountSecurityActivity.class, security.getClass());
        assertNotNull(Harness.find(security, "13800000002"));
        Harness.tap(security, "修改密码");
        Intent pass = Harness.nextStarted(security);
        assertEquals(ChangePassActivity.class.getName(), pass.getComponent().getClassName());
        // The password page is passed as a relative path, unlike the full invite url above.
        assertEquals("mobile/mb_password/mb_password_edit", pass.getStringExtra("url"));
        assertNotNull(Harness.start(pass));

        // The phone change starts from account security as a plain screen start rather than
        // through Harness.open, reusing the started intent.
        Harness.tap(security, "修改手机号");
        Intent request = Harness.nextStarted(security);
        Activity phone = Harness.start(request);
        EditText value = phone.findViewById(R.id.change_phone_value);
        value.setText("123456");
        Harness.tap(phone, "下一步");
        // Here the step change is awaited through the code row's visibility instead of the field's
        // hint.
        Harness.await(() -> phone.findViewById(R.id.change_phone_root_code).getVisibility() == View.VISIBLE);
        value.setText("13900000008");
        Harness.tap(phone, "获取验证码");
        String code = Harness.await(() -> server.lastCode("13900000008"));
        ((EditText) phone.findViewById(R.id.change_phone_code)).setText(code);
        Harness.tap(phone, "下一步");
        Harness.await(() -> "完成".contentEquals(((TextView) phone.findViewById(R.id.change_phone_ok)).getText()));
        assertEquals("13900000008", params(server.last("cloud/edit_tel")).get("tel"));
        synchronized (server) {
            assertEquals("13900000008", server.store().account("parent01").get("mobile").getAsString());
        }
    }

    @Test
    public void parentChangesTheEmailFromAccountSecurity() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "我的");
        Activity security = Harness.open(index, "安全与隐私");
        Activity email = Harness.open(security, "修改邮箱");
        EditText value = email.findViewById(R.id.change_email_value);
        value.setText("123456");
        Harness.tap(email, "下一步");
        Harness.await(() -> email.findViewById(R.id.change_email_root_code).getVisibility() == View.VISIBLE);
        value.setText("zhang@home.example");
        Harness.tap(email, "获取验证码");
        String code = Harness.await(() -> server.lastCode("zhang@home.example"));
        ((EditText) email.findViewById(R.id.change_email_code)).setText(code);
        Harness.tap(email, "发送验证邮件");
        // the loading dialog closes and the one saying the mail was sent shows
        assertTrue(Harness.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog.isShowing() ? Harness.findIn(dialog.getWindow().getDecorView(), "确定") : null;
        }).performClick());
        // Confirming the dialog finishes the email screen; returnResult hands its result back so
        // account security shows the new address.
        Harness.returnResult(security, email);
        Harness.find(security, "zhang@home.example");
        synchronized (server) {
            assertEquals("zhang@home.example", server.store().account("parent01").get("email").getAsString());
        }
    }

    @Test
    public void studentOpensThePasswordPageFromAccountSecurity() {
        Harness.school();
        Activity index = Harness.signInToIndex("student01");
        Harness.tap(index, "我的");
        Activity security = Harness.open(index, "安全与隐私");
        Harness.tap(security, "修改密码");
        Intent pass = Harness.nextStarted(security);
        assertEquals(ChangePassActivity.class.getName(), pass.getComponent().getClassName());
        // The student's account security opens the same password page path as the parent's.
        assertEquals("mobile/mb_password/mb_password_edit", pass.getStringExtra("url"));
    }

    @Test
    public void parentSignsOutToTheLoginScreen() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "我的");
        Activity settings = Harness.open(index, "系统设置");
        assertEquals(SystemSetActivity.class, settings.getClass());
        Harness.tap(settings, "退出登录");
        tapInDialog("确定");
        assertEquals(LoginActivity.class.getName(), Harness.nextStarted(settings).getComponent().getClassName());
        assertNotNull(server.last("school_public/logout_app"));
    }

    @Test
    public void studentUploadsANewAvatar() throws IOException {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("student01");
        Harness.tap(index, "我的");
        // The student's profile opens by tapping the row showing the student's name.
        Activity info = Harness.open(index, "张小明");
        assertNotNull(Harness.find(info, "七年级1班"));
        Harness.tap(info, "头像");
        pickPhoto(info);
        Map<String, String> saved = params(Harness.await(() -> server.last("school_public/save_avatar")));
        // For a student the saved avatar is checked to start with the server's files/ URL, and the
        // same value is then expected on the person record.
        assertTrue(saved.get("avatar").startsWith(server.baseUrl() + "files/"));
        synchronized (server) {
            assertEquals(saved.get("avatar"), server.store().person(4001).get("avatar").getAsString());
        }
    }

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(Map<String, Object> request) {
        // A null request, meaning none was recorded for that path, makes request.get throw
        // NullPointerException, so callers pass requests they awaited or know were sent.
        return (Map<String, String>) request.get("params");
    }

    /**
     * Shared path for the teacher's phone and email cases: sign in, switch to the "我的" tab, open
     * account security.
     */
    private static Activity teachersAccountSafe() {
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "我的");
        return Harness.open(index, "账号与安全");
    }

    /** Answers the photo picker the screen opened with one picture. */
    private static void pickPhoto(Activity screen) throws IOException {
        // The picker intent is taken first so that the result below answers that very request.
        Intent picker = Harness.nextStarted(screen);
        // A small temp .jpg is written so the path handed back points to an existing file.
        File photo = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        // The chosen path goes back with RESULT_OK under "extra_result_selection_path", as a
        // selection of one picture.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_result_selection_path", paths));
    }

    /** Taps the button of the open dialog that shows this text. */
    private static void tapInDialog(String text) {
        // The latest dialog is awaited first, then the button inside its window, since the
        // dialog's content may fill in after it shows.
        Dialog dialog = Harness.await(ShadowDialog::getLatestDialog);
        View button = Harness.await(() -> Harness.findIn(dialog.getWindow().getDecorView(), text));
        assertTrue(button.performClick());
    }



    /** Taps the text and checks the screen it starts and that screen's extras (name, value pairs). */
    private static Intent assertOpens(Activity from, String text, Class<?> screen, Object... extras) {
        Harness.tap(from, text);
        Intent next = Harness.nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Extras are read in pairs: ("url", "app/contact", "name", "帮助与反馈") checks two extras. An
        // odd count throws ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < extras.length; i += 2) {
            // The failure message names the screen and the extra, so a mismatch shows which pair
            // failed.
            assertEquals(screen.getSimpleName() + " " + extras[i], extras[i + 1], next.getExtras().get((String) extras[i]));
        }
        // The intent is returned so a caller can start the screen, as the help-page case does.
        return next;
    }
}
