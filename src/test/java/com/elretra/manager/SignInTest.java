/*
 * Signs in each role through the login screen and checks the session SessionManager holds
 * afterwards. It also checks which index screen the advert screen leads to. Further cases cover an
 * unknown user, an account with several relations and sign-in with a code sent to a phone. In each
 * case the checks read toasts, the started intents and the requests the server recorded.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.parentmodule.activity.ParentIndexActivity;
import com.elretra.manager.parentmodule.activity.StudentIndexActivity;
import com.elretra.manager.splashmodule.K12AdvertActivity;
import com.elretra.manager.teachermodule.activity.TeachIndexActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Signs in through the login screen and returns the screen the app goes to. */
    private static Intent signIn(String user, String password) {
        LoginActivity login = Harness.launchToLogin();
        Harness.typeAndLogin(login, user, password);
        // Returns the next intent the login screen starts rather than the screen itself, so
        // callers can check its target before starting it.
        return Harness.nextStarted(login);
    }

    /**
     * Every successful sign-in checked here first goes to K12AdvertActivity. The current relation
     * must carry the expected user id and a school token starting with "tk", and personal info
     * must already be stored.
     */
    private static void assertSignedInAs(Intent next, int userType, int userId) {
        assertEquals(K12AdvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userType, SessionManager.getInstance().getUserType());
        RelationModel.ListEntity relation = SessionManager.getInstance().getCurrentRelation(RuntimeEnvironment.getApplication());
        assertEquals(userId, relation.getUser_id());
        assertTrue(relation.getSchool_token().startsWith("tk"));
        assertNotNull(SessionManager.getInstance().getPersonalInfo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void eachRoleSignsInFromTheLauncherAndReachesItsIndex() {
        SchoolServer server = Harness.school();
        Intent advert = signIn("teacher01", "123456");
        // teacher01 must be user type 1 with user id 2001.
        assertSignedInAs(advert, 1, 2001);
        assertEquals(TeachIndexActivity.class.getName(), Harness.nextStarted(Harness.start(advert)).getComponent().getClassName());
        Map<String, Object> myInfo = server.last("school_public/my_info");
        // The my_info request must send the current relation's school token as k12token.
        assertEquals(SessionManager.getInstance().getCurrentRelation(RuntimeEnvironment.getApplication()).getSchool_token(), myInfo.get("k12token"));

        // Harness.school() is called again before each further role, so every sign-in below starts
        // from a fresh call.
        Harness.school();
        advert = signIn("parent01", "123456");
        assertSignedInAs(advert, 2, 3001);
        assertEquals(ParentIndexActivity.class.getName(), Harness.nextStarted(Harness.start(advert)).getComponent().getClassName());

        Harness.school();
        advert = signIn("student01", "123456");
        // student01 must be user type 0 with user id 4001.
        assertSignedInAs(advert, 0, 4001);
        assertEquals(StudentIndexActivity.class.getName(), Harness.nextStarted(Harness.start(advert)).getComponent().getClassName());
        RelationModel.ListEntity student = SessionManager.getInstance().getCurrentRelation(RuntimeEnvironment.getApplication());
        // A student's relation must hold a student token that differs from its school token.
        assertNotEquals(student.getSchool_token(), student.getStudentToken());
    }

    @Test
    public void unknownUserShowsTheServersMessage() {
        Harness.school();
        LoginActivity login = Harness.launchToLogin();
        Harness.typeAndLogin(login, "nobody", "123456");
        // The toast must show the server's own text for an unknown user.
        assertEquals("用户不存在", Harness.await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void withSeveralRelationsTheChosenOneIsSignedInto() {
        SchoolServer server = Harness.school();
        LoginActivity login = Harness.launchToLogin();
        Harness.typeAndLogin(login, "parent02", "123456");
        // parent02 has several relations, so the login screen asks which one to use before going
        // on.
        Harness.choose(login, "李老师");
        assertSignedInAs(Harness.nextStarted(login), 1, 2002);
        // The second login request must name the chosen relation's user id, 2002, which signs in
        // as type 1.
        assertEquals("2002", ((Map<?, ?>) server.last("school/identity/login").get("params")).get("user_id"));
    }

    @Test
    public void codeLoginSendsAndChecksACode() {
        SchoolServer server = Harness.school();
        // Login mode 1 switches the screen to code sign-in, so the password field's hint becomes
        // 验证码.
        server.setLoginMode(1);
        LoginActivity login = Harness.launchToLogin();
        assertEquals("验证码", ((EditText) login.findViewById(R.id.login_password_edit)).getHint().toString());
        ((EditText) login.findViewById(R.id.login_username_edit)).setText("13800000001");
        Harness.tap(login, "获取验证码");
        // The code is read from the server's record for that phone number.
        String code = Harness.await(() -> server.lastCode("13800000001"));
        assertEquals("验证码发送成功！", Harness.await(ShadowToast::getTextOfLatestToast));

        // Clearing the toasts means the next await cannot return the earlier success message.
        ShadowToast.reset();
        // Appending "9" makes a code one digit longer, so it must not match.
        Harness.typeAndLogin(login, "13800000001", code + "9");
        assertEquals("验证码错误", Harness.await(ShadowToast::getTextOfLatestToast));
        Harness.typeAndLogin(login, "13800000001", code);
        // The same phone number with the right code signs in as user 2001, type 1.
        assertSignedInAs(Harness.nextStarted(login), 1, 2001);
    }
}
