/*
 * Checks the login screen that the launcher opens: its fields, the local checks that stop an empty
 * name or password before any request, the links that open the server's pages in the web screen,
 * and that a real touch on the button sends the login request. Each case first resets the
 * SchoolServer and the app's stored state through Harness.school(), then reads what the server
 * received.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherShowsLoginScreenWithItsFields() {
        Harness.school();
        LoginActivity login = Harness.launchToLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_username_edit).getVisibility());
        EditText password = (EditText) login.findViewById(R.id.login_password_edit);
        assertEquals("密码", password.getHint().toString());
        assertTrue(login.findViewById(R.id.login_login).isClickable());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_reset_password).getVisibility());
    }

    @Test
    public void emptyUserNameOrPasswordShowsMessageAndSendsNothing() {
        SchoolServer server = Harness.school();
        LoginActivity login = Harness.launchToLogin();
        // The request count before the taps; the same count afterwards means neither rejected tap
        // reached the server.
        int before = server.received().size();
        Harness.tap(login, "登录");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("teacher");
        Harness.tap(login, "登录");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received().size());
    }

    @Test
    public void accountLinksOpenTheServersPagesInTheWebContainer() {
        Harness.school();
        LoginActivity login = Harness.launchToLogin();
        Harness.tap(login, "忘记密码");
        Intent page = Harness.nextStarted(login);
        assertEquals(WebViewNormalActivity.class.getName(), page.getComponent().getClassName());
        // The link's url is the "baseUrl" host setting plus the page path, so a change of that
        // setting moves the expected url with it.
        assertEquals(Utils.host("baseUrl") + "mobile/mb_password", page.getStringExtra("url"));
        WebViewNormalActivity web = Harness.start(page);
        assertEquals("忘记密码", ((TextView) web.findViewById(com.elretra.manager.parentmodule.R.id.web_normal_title)).getText().toString());
    }

    @Test
    public void theFirstTouchOfTheRunOnLoginSignsIn() {
        SchoolServer server = Harness.school();
        LoginActivity login = Harness.launchToLogin();
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("teacher01");
        ((EditText) login.findViewById(R.id.login_password_edit)).setText("123456");
        // A finger down and up on the button, through the screen as a touch arrives (this class's only touch).
        View button = Harness.reachable(Harness.find(login, "登录"), "登录");
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The touch point is the button's centre in window coordinates: a button at (40, 600) that
        // is 200 wide and 80 high is touched at (140, 640).
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        login.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under Android's long-press timeout, so the pair
        // reads as a plain tap.
        login.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Awaited because the login request leaves on the HTTP client's threads; the username
        // param proves the typed text reached the request.
        assertEquals("teacher01", ((Map<?, ?>) Harness.await(() -> server.last("cloud/member/login_rsa")).get("params")).get("username"));
    }
}
