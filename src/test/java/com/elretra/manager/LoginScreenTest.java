package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elretra.manager.loginmodule.LoginActivity;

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
        int before = server.received().size();
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("teacher");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received().size());
    }
}
