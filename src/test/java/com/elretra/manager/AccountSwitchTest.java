package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;
import com.elretra.manager.parentmodule.activity.ParentIndexActivity;
import com.elretra.manager.teachermodule.activity.TeachIndexActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    /** Picks the row showing this text in the account chooser that the screen shows. */
    private static void choose(FragmentActivity screen, String account) {
        LoginSwitchUsersFragment chooser = Harness.await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof LoginSwitchUsersFragment && f.getView() != null) {
                    return (LoginSwitchUsersFragment) f;
                }
            }
            return null;
        });
        RecyclerView users = chooser.getView().findViewById(R.id.rlvUsers);
        View row = Harness.await(() -> {
            users.measure(0, 0);
            users.layout(0, 0, 1000, 2000);
            for (int i = 0; i < users.getChildCount(); i++) {
                if (account.contentEquals(((TextView) users.getChildAt(i).findViewById(R.id.tvUserName)).getText())) {
                    return users.getChildAt(i);
                }
            }
            return null;
        });
        assertTrue(row.findViewById(R.id.rlv_select_account).performClick());
    }

    /** Signs parent02 in from the launcher as the relation chosen at login, and returns its index. */
    private static <A extends Activity> A signInAs(String account) {
        LoginActivity login = Harness.launchToLogin();
        Harness.typeAndLogin(login, "parent02", "123456");
        choose(login, account);
        return Harness.start(Harness.nextStarted(Harness.start(Harness.nextStarted(login))));
    }

    /** Taps the home's switch icon, picks the account and follows the app to the index it opens. */
    private static <A extends Activity> A switchTo(FragmentActivity index, String account) {
        assertTrue(index.findViewById(R.id.switch_user).performClick());
        choose(index, account);
        Intent splash = Harness.nextStarted(index);
        assertEquals("com.elretra.manager.splashmodule.K12SplashActivity", splash.getComponent().getClassName());
        return Harness.start(Harness.nextStarted(Harness.start(Harness.nextStarted(Harness.start(splash)))));
    }

    @SuppressWarnings("unchecked")
    private static String sent(SchoolServer server, String k12url, String param) {
        return ((Map<String, String>) server.last(k12url).get("params")).get(param);
    }

    @Test
    public void parentSwitchesToAnotherChildAndToTheTeacherAndBack() {
        SchoolServer server = Harness.school();
        ParentIndexActivity first = signInAs("张小明的妈妈");
        Harness.find(first, "欢迎张小明的妈妈");

        ParentIndexActivity second = switchTo(first, "李小红的妈妈");
        Harness.find(second, "欢迎李小红的妈妈");
        assertEquals("4002", sent(server, "school/identity/login", "child_user_id"));
        assertTrue(first.isFinishing());

        TeachIndexActivity teacher = switchTo(second, "李老师");
        Harness.find(teacher, "欢迎李老师老师");
        assertEquals("2002", sent(server, "school/identity/login", "user_id"));

        ParentIndexActivity back = switchTo(teacher, "张小明的妈妈");
        Harness.find(back, "欢迎张小明的妈妈");
        assertEquals("4001", sent(server, "school/identity/login", "child_user_id"));
    }
}
