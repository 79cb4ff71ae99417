package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.parentmodule.activity.AnnouncementDetailActivity;
import com.elretra.manager.parentmodule.activity.JiaoXiaoSearchActivity;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.JiaXiaoChooseTargetActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoNeiIndexActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoPublishActivity;
import com.elretra.manager.teachermodule.activity.UnReadActivity;
import com.elretra.manager.teachermodule.activity.XiaoNeiDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** T1 home-school and intra-school notices (teacher) and P1 home-school notices (parent). */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    @Test
    public void teacherOpensAHomeSchoolNoticeAndSeesWhoHasNotRead() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        Harness.find(list, "秋游地点请家长投票选择。");
        JiaXiaoDetailsActivity details = Harness.open(list, "本周五下午三点召开家长会，请各位家长准时参加。");
        Harness.find(details, "七年级1班");
        Harness.find(details, "1/1");
        Harness.find(details, "收到，准时参加。");

        click(details, R.id.item_jiaxiao_details_unread_layout);
        UnReadActivity unread = Harness.start(Harness.nextStarted(details));
        Harness.find(unread, "未读");
        Harness.find(unread, "张小明");
    }

    @Test
    public void teacherCommentsOnANotice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoDetailsActivity details = Harness.open(list, "本周五下午三点召开家长会，请各位家长准时参加。");
        Harness.find(details, "收到，准时参加。");
        ((EditText) details.findViewById(R.id.jiaxiao_details_buttom_et)).setText("谢谢配合");
        click(details, R.id.jiaxiao_details_buttom_commit);
        Harness.await(() -> findText(details, "谢谢配合") instanceof EditText ? null : findText(details, "谢谢配合"));
        Map<String, String> sent = params(server, "comment/add");
        assertEquals("1", sent.get("content_id"));
        assertEquals("1", sent.get("function_id"));
    }

    @Test
    public void teacherSearchesHomeSchoolNotices() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        list.findViewById(R.id.rel_img).performClick();
        Activity search = Harness.start(Harness.nextStarted(list));
        ((EditText) search.findViewById(R.id.search_edit)).setText("秋游");
        search.findViewById(R.id.search_button).performClick();
        Harness.find(search, "秋游地点请家长投票选择。");
        assertEquals("秋游", params(server, "noticep/list").get("keyword"));
        assertNull(findText(search, "本周五下午三点召开家长会，请各位家长准时参加。"));
    }

    @Test
    public void teacherPublishesAHomeSchoolNoticeThatTheClassFamilySees() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoPublishActivity publish = openFromPopup(list, "发布家校公告");
        ((EditText) publish.findViewById(R.id.publish_content)).setText("下周一开始冬季作息时间。");
        publish.findViewById(R.id.publish_target).performClick();
        JiaXiaoChooseTargetActivity choose = Harness.start(Harness.nextStarted(publish));
        Harness.tap(choose, "七年级1班");
        choose.findViewById(R.id.normal_topbar_right2).performClick();
        assertTrue(choose.isFinishing());
        shadowOf(publish).receiveResult(new Intent(publish, JiaXiaoChooseTargetActivity.class), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        Harness.find(publish, "七年级1班");
        publish.findViewById(R.id.publish_commit).performClick();
        Harness.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(params(server, "noticep/add").get("object").contains("701"));

        JsonArray published;
        synchronized (server) {
            published = server.store().records("notices").deepCopy();
        }
        Harness.school();
        synchronized (server) {
            server.store().data.getAsJsonObject("records").add("notices", published);
        }
        Activity parentIndex = Harness.signInToIndex("parent01");
        parentHome(parentIndex);
        Activity parentList = Harness.open(parentIndex, "家校通知");
        Harness.find(parentList, "下周一开始冬季作息时间。");
        Harness.find(parentList, "本周五下午三点召开家长会，请各位家长准时参加。");
        assertNull(findText(parentList, "2班英语单词听写安排在周三。"));
    }

    @Test
    public void publishingWithoutTextOrTargetSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoPublishActivity publish = openFromPopup(list, "发布家校公告");
        publish.findViewById(R.id.publish_commit).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_content)).setText("没有对象");
        publish.findViewById(R.id.publish_commit).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("noticep/add"));
    }

    @Test
    public void teacherOpensAnIntraSchoolNoticeFromItsList() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "家校圈");
        XiaoNeiDetailsActivity details = Harness.open(list, "周一下午教研活动在三楼会议室举行。");
        Harness.find(details, "李老师");
        Harness.find(details, "王老师·李老师");
    }

    @Test
    public void parentVotesCommentsAndLikesANotice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        parentHome(index);
        Activity list = Harness.open(index, "家校通知");
        AnnouncementDetailActivity details = Harness.open(list, "秋游地点请家长投票选择。");
        Harness.tap(details, "1、植物园");
        click(details, com.elretra.manager.parentmodule.R.id.anncomment_tj);
        Harness.await(() -> server.last("vote/poll"));
        Map<String, String> poll = params(server, "vote/poll");
        assertEquals("2", poll.get("content_id"));
        assertEquals("1", poll.get("option_ids"));
        synchronized (server) {
            JsonObject polls = server.store().find(server.store().records("votes"), "id", 1).getAsJsonObject("polls");
            assertEquals("1", polls.get("4001").getAsString());
        }
        Harness.find(details, "2人参与");

        View zan = click(details, com.elretra.manager.parentmodule.R.id.anncomment_zan_icon);
        Harness.await(() -> server.last("noticep/zan"));
        assertEquals("1", params(server, "noticep/zan").get("status"));
        Harness.await(() -> "2".contentEquals(((TextView) ((View) zan.getParent()).findViewById(com.elretra.manager.parentmodule.R.id.anncomment_zan_num)).getText()));
        synchronized (server) {
            assertTrue(server.store().find(server.store().records("notices"), "id", 2).getAsJsonArray("dz").toString().contains("3001"));
        }

        ((EditText) details.findViewById(com.elretra.manager.parentmodule.R.id.anncomment_details_buttom_et)).setText("同意去植物园");
        click(details, com.elretra.manager.parentmodule.R.id.anncomment_details_buttom_commit);
        Harness.find(details, "同意去植物园");
        assertEquals("2", params(server, "comment/add").get("content_id"));
    }

    @Test
    public void parentSearchesNotices() {
        SchoolServer server = Harness.school();
        Harness.signInToIndex("parent01");
        // The list hides its search row (ParentJiaoXiaoListActivity); the search screen is started as that row starts it.
        JiaoXiaoSearchActivity search = Harness.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JiaoXiaoSearchActivity.class));
        ((EditText) search.findViewById(com.elretra.manager.parentmodule.R.id.et_search)).setText("家长会");
        search.findViewById(com.elretra.manager.parentmodule.R.id.tv_search).performClick();
        Harness.find(search, "王老师：本周五下午三点召开家长会，请各位家长准时参加。");
        assertNull(findText(search, "王老师：秋游地点请家长投票选择。"));
        assertTrue(server.last("noticep/list") != null);
    }

    // ---- helpers ----

    /**
     * The parent index's home tab. It shows when my_info's package_user is "1"; the stand-in of this branch answers ""
     * (the parent shell's area), so the tab is tapped by its id.
     */
    private static void parentHome(Activity index) {
        index.findViewById(com.elretra.manager.parentmodule.R.id.home_layout).performClick();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        return (Map<String, String>) server.last(k12url).get("params");
    }

    /** Waits for a view with this id to show with a click listener (rows of a list may repeat an id) and taps it. */
    static View click(Activity activity, int id) {
        View view = Harness.await(() -> shownWithId(activity.getWindow().getDecorView(), id, true));
        assertTrue(view.performClick());
        return view;
    }

    /** The text of the shown view with this id. */
    static String textOf(Activity activity, int id) {
        View view = shownWithId(activity.getWindow().getDecorView(), id, false);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static View shownWithId(View view, int id, boolean clickable) {
        if (view.getId() == id && view.isShown() && (!clickable || view.hasOnClickListeners())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = shownWithId(((android.view.ViewGroup) view).getChildAt(i), id, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text now, without waiting, or null. */
    private static View findText(Activity activity, String text) {
        return findIn(activity.getWindow().getDecorView(), text);
    }

    /** Taps the screen's add button and, in the menu it drops down, the row with this text; returns the screen that opens. */
    private static <A extends Activity> A openFromPopup(Activity activity, String row) {
        activity.findViewById(R.id.normal_topbar_right2).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View view = findIn(popup.getContentView(), row);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return Harness.start(Harness.nextStarted(activity));
    }

    private static View findIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findIn(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
