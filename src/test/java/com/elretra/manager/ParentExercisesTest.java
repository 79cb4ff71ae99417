package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ParentExercisesTest {

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static TextView see(Activity a, String text) {
        try {
            return Harness.find(a, text);
        } catch (AssertionError e) {
            throw new AssertionError(a.getClass().getSimpleName() + " shows " + texts(a.getWindow().getDecorView()), e);
        }
    }

    /** Taps the positive button of the dialog the screen shows last. */
    static void confirm() {
        android.app.Dialog d = Harness.await(org.robolectric.shadows.ShadowDialog::getLatestDialog);
        ((android.support.v7.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out; android.jiang.com.library.OkHttpTask.debug(true);
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity list = Harness.open(index, "练习");
        see(list, "一元一次方程练习");
        System.out.println("LIST " + texts(list.getWindow().getDecorView()));
        Activity detail = Harness.open(list, "一元一次方程练习");
        see(detail, "开始作答");
        System.out.println("DETAIL " + texts(detail.getWindow().getDecorView()));
        Activity answer = Harness.open(detail, "开始作答");
        see(answer, "提交答案");
        System.out.println("ANSWER " + texts(answer.getWindow().getDecorView()));
        Harness.tap(answer, "B");
        Harness.tap(answer, "✓");
        Harness.tap(answer, "提交答案");
        confirm();
        Activity result = Harness.start(Harness.nextStarted(answer));
        see(result, "查看我的作答卷");
        System.out.println("RESULT " + texts(result.getWindow().getDecorView()) + server.last("exercise_new/set_answer"));
    }
}
