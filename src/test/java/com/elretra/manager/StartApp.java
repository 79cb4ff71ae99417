/*
 * main passes its arguments to the nested Run class through a system property, runs Run under
 * JUnitCore, prints any failure traces and exits with 0 only on success. Run follows the launcher
 * intent from screen to screen, for at most six screens. It prints each screen's visible text
 * views, and on a login screen it types the account and taps 登录 when given exactly two arguments.
 */
package com.elretra.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app from its launcher under Robolectric against the running school server stand-in
 * and prints each screen it reaches. With a user name and password as arguments it signs in
 * through the login screen.
 */
public class StartApp {
    public static void main(String[] arguments) {
        // The test runner loads its own copy of this class: the account goes through a property.
        System.setProperty("startapp.account", String.join(" ", arguments));
        // This makes Robolectric instrument the Android jars at run time instead of using its
        // prebuilt instrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // With no arguments, the empty property splits into one empty string. So args.length
            // is 1 and no sign-in is tried. The same holds for three or more words.
            String[] args = System.getProperty("startapp.account", "").trim().split(" ");
            // The cap of six screens ends the run even when screens keep starting one another.
            for (int screens = 0; intent != null && screens < 6; screens++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("== " + type.getName());
                print(activity.getWindow().getDecorView());
                // Signing in happens only on a screen that has the login button.
                if (args.length == 2 && activity.findViewById(R.id.login_login) != null) {
                    ((EditText) activity.findViewById(R.id.login_username_edit)).setText(args[0]);
                    ((EditText) activity.findViewById(R.id.login_password_edit)).setText(args[1]);
                    Harness.tap(activity, "登录");
                }
                try {
                    // When nextStarted throws AssertionError, the current screen is reported as
                    // the last one. The latest toast, if any, shows why the app stayed there.
                    intent = Harness.nextStarted(activity);
                } catch (AssertionError timedOut) {
                    intent = null;
                    System.out.println("  (stays here) " + (ShadowToast.getTextOfLatestToast() != null ? "message: " + ShadowToast.getTextOfLatestToast() : ""));
                }
            }
        }

        private static void print(View view) {
            // An invisible or gone view is skipped together with its whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Buttons and edit fields are TextViews too, so they are printed here. The hint is
                // added in brackets only when one is set.
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
