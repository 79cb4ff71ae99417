package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elretra.manager.loginmodule.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** Starts the app from its launcher and returns the login screen it opens. */
    static LoginActivity launchToLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(launcherClass(launcher), launcher).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends android.app.Activity> launcherClass(Intent launcher) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(launcher.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherShowsLoginScreenWithItsFields() {
        LoginActivity login = launchToLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_username_edit).getVisibility());
        EditText password = (EditText) login.findViewById(R.id.login_password_edit);
        assertEquals("密码", password.getHint().toString());
        assertTrue(login.findViewById(R.id.login_login).isClickable());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_reset_password).getVisibility());
    }

    @Test
    public void emptyUserNameOrPasswordShowsMessageAndSendsNothing() {
        SchoolServer server = Servers.school();
        int before = server.received().size();
        LoginActivity login = launchToLogin();
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("teacher");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received().size());
    }
}
