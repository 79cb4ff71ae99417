/*
 * Robolectric tests that drive the teacher's and the parent's notice screens against the
 * SchoolServer harness, step by step, as a user would. Each test calls Harness.school() first and
 * signs in, then moves between screens by the text they show, taps and types, and checks the
 * result in two places. One is the screen. The other is the server: the parameters of the last
 * request to an endpoint, read through params, and the records in server.store(), always read
 * inside synchronized (server). The helpers at the end cover the multi-screen steps, such as
 * choosing a target, confirming a dialog or opening a row of the add menu, and the view lookups
 * that must not wait.
 */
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
import com.elretra.manager.teachermodule.activity.XiaoNeiGroupActivity;
import com.elretra.manager.teachermodule.activity.XiaoNeiUserActivity;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Home-school and intra-school notices (teacher) and home-school notices (parent). */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Opens the parent-meeting notice from the teacher's list and checks its class, its count text
     * 1/1 and an existing comment. Tapping that same 1/1 text leads to the unread screen, which
     * lists 张小明.
     */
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

        UnReadActivity unread = Harness.open(details, "1/1");
        Harness.find(unread, "未读");
        Harness.find(unread, "张小明");
    }

    /**
     * Sends a comment from the details screen's input field and checks that it is shown and that
     * comment/add carried the ids of the opened notice.
     */
    @Test
    public void teacherCommentsOnANotice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoDetailsActivity details = Harness.open(list, "本周五下午三点召开家长会，请各位家长准时参加。");
        Harness.find(details, "收到，准时参加。");
        ((EditText) details.findViewById(R.id.jiaxiao_details_buttom_et)).setText("谢谢配合");
        Harness.tap(details, "发送");
        // The text is also inside the EditText until sending clears it, so the supplier yields
        // null while the field is the only view found with it. The await is satisfied once the
        // text is found in some other view, such as the posted comment.
        Harness.await(() -> findText(details, "谢谢配合") instanceof EditText ? null : findText(details, "谢谢配合"));
        Map<String, String> sent = params(server, "comment/add");
        // Both ids are "1" here: this notice is the one the store keeps under id 1, as the
        // comment-closing test also shows.
        assertEquals("1", sent.get("content_id"));
        assertEquals("1", sent.get("function_id"));
    }

    /**
     * The search screen is opened from the list's 搜索 text, and the typed keyword must reach the
     * server and filter the shown results.
     */
    @Test
    public void teacherSearchesHomeSchoolNotices() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        Activity search = Harness.open(list, "搜索");
        ((EditText) search.findViewById(R.id.search_edit)).setText("秋游");
        Harness.tap(search, "搜索");
        Harness.find(search, "秋游地点请家长投票选择。");
        assertEquals("秋游", params(server, "noticep/list").get("keyword"));
        // findText does not wait, so this checks the result list as it stands once the matching
        // notice has been found.
        assertNull(findText(search, "本周五下午三点召开家长会，请各位家长准时参加。"));
    }

    /**
     * Publishes to 七年级1班 as the teacher, then signs in as a parent of that class to see the new
     * notice in the parent's list.
     */
    @Test
    public void teacherPublishesAHomeSchoolNoticeThatTheClassFamilySees() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoPublishActivity publish = openFromPopup(list, "发布家校公告");
        ((EditText) publish.findViewById(R.id.publish_content)).setText("下周一开始冬季作息时间。");
        chooseClass(publish);
        Harness.tap(publish, "提交");
        Harness.await(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The object parameter must carry the class picked in chooseClass.
        assertTrue(params(server, "noticep/add").get("object").contains("701"));
        // The list screen stays open underneath the publish screen and must show the new notice
        // once publishing finishes.
        Harness.find(list, "下周一开始冬季作息时间。");

        // The notices array, which now holds the teacher's new notice, is copied while the
        // server's lock is held. deepCopy detaches it from the store before school() runs again.
        JsonArray published;
        synchronized (server) {
            published = server.store().records("notices").deepCopy();
        }
        // Once school() has run again, the copied array is written back under records/notices, so
        // the parent's sign-in sees the notice the teacher published.
        Harness.school();
        synchronized (server) {
            server.store().data.getAsJsonObject("records").add("notices", published);
        }
        Activity parentIndex = Harness.signInToIndex("parent01");
        parentHome(parentIndex);
        Activity parentList = Harness.open(parentIndex, "家校通知");
        Harness.find(parentList, "下周一开始冬季作息时间。");
        Harness.find(parentList, "本周五下午三点召开家长会，请各位家长准时参加。");
        // The parent sees both notices for the class, but not the one meant for 2班.
        assertNull(findText(parentList, "2班英语单词听写安排在周三。"));
    }

    /**
     * Attaches one picture, one recording and a two-option vote, then reopens the published notice
     * to see all three on its details screen.
     */
    @Test
    public void teacherPublishesANoticeWithAPictureARecordingAndAVote() throws Exception {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoPublishActivity publish = openFromPopup(list, "发布家校公告");
        ((EditText) publish.findViewById(R.id.publish_content)).setText("运动会报名开始。");
        chooseClass(publish);
        Harness.tap(publish, "图片 0");
        File photo = File.createTempFile("notice", ".png");
        // The image picker's result is handed to the publish screen directly: a list with one
        // temp-file path under extra_result_selection_path. After it, the picture label reads 图片
        // 1.
        shadowOf(publish).receiveResult(Harness.nextStarted(publish), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("extra_result_selection_path", new ArrayList<>(Arrays.asList(photo.getPath()))));
        Harness.tap(publish, "音频 0");
        Intent recording = Harness.nextStarted(publish);
        // The recorder screen is started only to check its limit text. Its result is built by the
        // test and passed back under the "entity" extra.
        Harness.find(Harness.start(recording), "还可以发布5条音频");
        // recording needs a microphone: the recorder's result is handed back as its 完成 returns it
        ArrayList<JiaXiaoPublishModel.AudioEntity> audios = new ArrayList<>(Arrays.asList(new JiaXiaoPublishModel.AudioEntity(8, 0, File.createTempFile("notice", ".amr").getPath())));
        shadowOf(publish).receiveResult(recording, Activity.RESULT_OK, new Intent().putExtra("entity", audios));
        Harness.find(publish, "图片 1");
        Harness.find(publish, "音频 1");
        ((EditText) publish.findViewById(R.id.publish_vote)).setText("跳绳\n接力跑");
        ((EditText) publish.findViewById(R.id.publish_vote_max)).setText("2");
        Harness.tap(publish, "提交");
        Harness.await(publish::isFinishing);
        synchronized (server) {
            // The stored picture value must hold a path under /files/.
            assertTrue(server.store().find(server.store().records("notices"), "content", "运动会报名开始。").get("picture").toString().contains("/files/"));
        }

        // A fresh list and details screen are opened from the index, so what is checked comes from
        // the server and not from the publish screen's state.
        JiaXiaoDetailsActivity details = Harness.open(Harness.open(index, "发家校通知"), "运动会报名开始。");
        Harness.find(details, "音频1");
        Harness.find(details, "1. 跳绳");
        Harness.find(details, "最多选2项");
        // The image list is found by id among shown views, and its adapter must hold exactly the
        // one attached picture.
        assertEquals(1, ((android.support.v7.widget.RecyclerView) shownWithId(details.getWindow().getDecorView(), R.id.item_jiaxiao_details_imgs, false)).getAdapter().getItemCount());
    }

    /**
     * Edits notice 2 and its vote through the publish screen, which opens filled with the current
     * text and options.
     */
    @Test
    public void teacherEditsANoticeAndItsVote() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoDetailsActivity details = Harness.open(list, "秋游地点请家长投票选择。");
        Harness.find(details, "1. 植物园");
        Harness.tap(details, "…");
        // the menu hides its edit row (pop_two); the row is taken as the screen's onClick takes it
        details.onClick(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_two));
        confirm();
        JiaXiaoPublishActivity publish = Harness.start(Harness.nextStarted(details));
        Harness.find(publish, "秋游地点请家长投票选择。");
        Harness.find(publish, "植物园\n科技馆");
        ((EditText) publish.findViewById(R.id.publish_content)).setText("秋游改到周六，请家长投票选择。");
        ((EditText) publish.findViewById(R.id.publish_vote)).setText("植物园\n海洋馆");
        chooseClass(publish);
        Harness.tap(publish, "提交");
        Harness.await(publish::isFinishing);
        // An edit goes through the same noticep/add request as a new notice; the id parameter "2"
        // names the notice to change.
        assertEquals("2", params(server, "noticep/add").get("id"));
        synchronized (server) {
            assertEquals("秋游改到周六，请家长投票选择。", server.store().find(server.store().records("notices"), "id", 2).get("content").getAsString());
            // The vote record of notice 2 must now list 海洋馆 among its options.
            assertTrue(server.store().find(server.store().records("votes"), "content_id", 2).get("option").toString().contains("海洋馆"));
        }
    }

    /**
     * Deletes notice 2 through the details menu and the confirm dialog. The list underneath must
     * drop it and keep the other notice.
     */
    @Test
    public void teacherDeletesHisNoticeAndTheListDropsIt() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoDetailsActivity details = Harness.open(list, "秋游地点请家长投票选择。");
        Harness.tap(details, "…");
        Harness.tapIn(Harness.popup(), "删除");
        confirm();
        Harness.await(details::isFinishing);
        // The delete is sent to noticep/status, with the notice's id under noticep_id.
        assertEquals("2", params(server, "noticep/status").get("noticep_id"));
        Harness.await(() -> findText(list, "秋游地点请家长投票选择。") == null);
        Harness.find(list, "本周五下午三点召开家长会，请各位家长准时参加。");
    }

    /**
     * Checks in order: with no text, submit warns about the content; with text but no target, it
     * warns about the target. Neither attempt may send noticep/add.
     */
    @Test
    public void publishingWithoutTextOrTargetSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoPublishActivity publish = openFromPopup(list, "发布家校公告");
        Harness.tap(publish, "提交");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_content)).setText("没有对象");
        Harness.tap(publish, "提交");
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("noticep/add"));
    }

    /**
     * The 家校圈 entry opens the list that also holds intra-school notices, and the details screen
     * shows the type label, the sender and the joined recipient names.
     */
    @Test
    public void teacherOpensAnIntraSchoolNoticeFromItsList() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "家校圈");
        XiaoNeiDetailsActivity details = Harness.open(list, "周一下午教研活动在三楼会议室举行。");
        Harness.find(details, "校内通知");
        Harness.find(details, "李老师");
        Harness.find(details, "王老师·李老师");
    }

    /**
     * Checks two ways into a details screen: a tap on a message-center item, which opens a
     * home-school notice, and an opened push of an intra-school notice.
     */
    @Test
    public void feedItemAndPushOpenTheirNoticeDetails() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Harness.selectTab(index, "消息中心");
        JiaXiaoDetailsActivity fromFeed = Harness.open(index, "本周五下午三点召开家长会");
        Harness.find(fromFeed, "七年级1班");
        // The feed item asks for the notice under id 11, not the id 1 the list uses.
        assertEquals("11", params(server, "noticep/detail").get("noticep_id"));
        // a tapped push of an intra-school notice, as the push service hands it to PushInterfaceImpl
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA, "{\"type\":2,\"detail\":\"{\\\"id\\\":21}\"}"));
        XiaoNeiDetailsActivity pushed = Harness.start(Harness.nextStarted(index));
        Harness.find(pushed, "下周一下午教研活动安排");
        Harness.find(pushed, "李老师");
    }

    /**
     * Replies to the existing comment, hides it, and then turns comments off for the whole notice.
     */
    @Test
    public void teacherRepliesToACommentHidesItAndClosesComments() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        JiaXiaoNeiIndexActivity list = Harness.open(index, "发家校通知");
        JiaXiaoDetailsActivity details = Harness.open(list, "本周五下午三点召开家长会，请各位家长准时参加。");
        // performClick returns true only if the comment row has a click listener. The tap makes
        // the comment the reply target, so the following send goes to comment/reply with
        // comment_id 1 instead of comment/add.
        assertTrue(Harness.find(details, "收到，准时参加。").performClick());
        ((EditText) details.findViewById(R.id.jiaxiao_details_buttom_et)).setText("好的，周五见");
        Harness.tap(details, "发送");
        Harness.await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", params(server, "comment/reply").get("comment_id"));
        synchronized (server) {
            assertTrue(server.store().find(server.store().records("comments"), "id", 1).get("reply").toString().contains("好的，周五见"));
        }

        // After the confirm dialog, the toggle label turns to 未公开 and the request sends status
        // "0".
        Harness.tap(details, "公开");
        confirm();
        Harness.find(details, "未公开");
        assertEquals("0", params(server, "comment/status").get("status"));

        // a switch has no click listener: its tap toggles it
        Harness.find(details, "开启评论").performClick();
        confirm();
        // The switch's change asks for confirmation. Once confirmed, the notice's exist_comment
        // field in the store becomes 0.
        Harness.await(() -> "更改状态成功".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(0, server.store().find(server.store().records("notices"), "id", 1).get("exist_comment").getAsInt());
        }
    }

    /**
     * As the parent, votes for option 1 of notice 2, likes the notice and comments on it.
     */
    @Test
    public void parentVotesCommentsAndLikesANotice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        parentHome(index);
        Activity list = Harness.open(index, "家校通知");
        AnnouncementDetailActivity details = Harness.open(list, "秋游地点请家长投票选择。");
        Harness.tap(details, "1、植物园");
        Harness.tap(details, "提交");
        // The details screen sends the vote in the background, so the test waits for the request
        // before reading its parameters.
        Harness.await(() -> server.last("vote/poll"));
        Map<String, String> poll = params(server, "vote/poll");
        assertEquals("2", poll.get("content_id"));
        assertEquals("1", poll.get("option_ids"));
        synchronized (server) {
            JsonObject polls = server.store().find(server.store().records("votes"), "id", 1).getAsJsonObject("polls");
            assertEquals("1", polls.get("4001").getAsString());
        }
        // After the vote, the participant count shown reads 2.
        Harness.find(details, "2人参与");

        // The like view is kept from before the tap, so that its row's count view can be found
        // through its parent once the count changes.
        View zan = Harness.find(details, "赞");
        Harness.tap(details, "赞");
        Harness.await(() -> server.last("noticep/zan"));
        assertEquals("1", params(server, "noticep/zan").get("status"));
        // getText returns a CharSequence, so contentEquals is used instead of equals. The count
        // goes to 2 after this like.
        Harness.await(() -> "2".contentEquals(((TextView) ((View) zan.getParent()).findViewById(com.elretra.manager.parentmodule.R.id.anncomment_zan_num)).getText()));
        synchronized (server) {
            assertTrue(server.store().find(server.store().records("notices"), "id", 2).getAsJsonArray("dz").toString().contains("3001"));
        }

        ((EditText) details.findViewById(com.elretra.manager.parentmodule.R.id.anncomment_details_buttom_et)).setText("同意去植物园");
        Harness.tap(details, "发送");
        Harness.find(details, "同意去植物园");
        assertEquals("2", params(server, "comment/add").get("content_id"));
    }

    /**
     * Searches as the parent and expects only the parent-meeting notice, shown with its sender's
     * name in front.
     */
    @Test
    public void parentSearchesNotices() {
        SchoolServer server = Harness.school();
        Harness.signInToIndex("parent01");
        // The list hides its search row (ParentJiaoXiaoListActivity); the search screen is started as that row starts it.
        JiaoXiaoSearchActivity search = Harness.start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), JiaoXiaoSearchActivity.class));
        ((EditText) search.findViewById(com.elretra.manager.parentmodule.R.id.et_search)).setText("家长会");
        // the title reads 搜索 too: the button is the one beside the field
        Harness.findIn((View) search.findViewById(com.elretra.manager.parentmodule.R.id.et_search).getParent(), "搜索").performClick();
        Harness.find(search, "王老师：本周五下午三点召开家长会，请各位家长准时参加。");
        assertNull(findText(search, "王老师：秋游地点请家长投票选择。"));
        // Only checks that a list request was sent; its parameters are not compared here.
        assertTrue(server.last("noticep/list") != null);
    }

    /**
     * Picks one teacher in the teacher picker and publishes an intra-school notice to that teacher
     * alone.
     */
    @Test
    public void teacherPublishesAnIntraSchoolNoticeToTeachers() {
        SchoolServer server = Harness.school();
        JiaXiaoPublishActivity publish = schoolNoticePublish();
        Harness.tap(publish, "选择对象");
        XiaoNeiUserActivity users = Harness.start(Harness.nextStarted(publish));
        Harness.tap(users, "李老师");
        Harness.find(users, "已选1人");
        Harness.tap(users, "确认");
        // The picker's result is handed back to the publish screen, which then shows the chosen
        // name.
        Harness.returnResult(publish, users);
        Harness.find(publish, "李老师");
        ((EditText) publish.findViewById(R.id.publish_content)).setText("周三下午全体教师开会。");
        Harness.tap(publish, "提交");
        Harness.await(publish::isFinishing);
        // The target goes as a JSON array of teacher_id and name; 李老师 appears here as 2002, the
        // same id the group-creation test sends.
        assertEquals("[{\"teacher_id\":2002,\"name\":\"李老师\"}]", params(server, "noticet/add").get("object"));
    }

    /**
     * Choosing a group selects all of its teachers. The label 七年级组(2) ends in its member count,
     * and both teachers reach the publish screen joined by 、.
     */
    @Test
    public void teacherPicksTheTeachersOfAGroup() {
        Harness.school();
        JiaXiaoPublishActivity publish = schoolNoticePublish();
        Harness.tap(publish, "选择对象");
        XiaoNeiUserActivity users = Harness.start(Harness.nextStarted(publish));
        XiaoNeiGroupActivity groups = Harness.open(users, "选择群组");
        Harness.find(groups, "英语组");
        Harness.tap(groups, "七年级组(2)");
        Harness.find(groups, "已选2名");
        Harness.tap(groups, "确认");
        // Results go up one screen at a time: from the group screen to the teacher picker, then
        // from the picker to the publish screen.
        Harness.returnResult(users, groups);
        Harness.find(users, "已选2人");
        Harness.tap(users, "确认");
        Harness.returnResult(publish, users);
        Harness.find(publish, "李老师、王老师");
    }

    /**
     * Confirming without a group name shows a prompt dialog and sends nothing. With a name and one
     * teacher, the group is created and listed with its count.
     */
    @Test
    public void teacherCreatesAGroup() {
        SchoolServer server = Harness.school();
        XiaoNeiGroupActivity groups = groupScreen();
        XiaoNeiUserActivity create = Harness.open(groups, "新建群组");
        Harness.find(create, "创建群组");
        Harness.tap(create, "确认");
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(Harness.findIn(dialog.getWindow().getDecorView(), "请输入群组名称") != null);
        assertNull(server.last("noticet/group/add"));
        ((EditText) create.findViewById(R.id.xiaonei_user_et)).setText("班主任组");
        Harness.tap(create, "李老师");
        Harness.tap(create, "确认");
        Harness.await(create::isFinishing);
        // teacher_ids carries the id of the one teacher tapped.
        assertEquals("2002", params(server, "noticet/group/add").get("teacher_ids"));
        Harness.returnResult(groups, create);
        Harness.find(groups, "班主任组(1)");
    }

    /**
     * Renames group 1. The list label keeps the member count in brackets, and the store record
     * changes too.
     */
    @Test
    public void teacherRenamesAGroup() {
        SchoolServer server = Harness.school();
        XiaoNeiGroupActivity groups = groupScreen();
        XiaoNeiUserActivity edit = Harness.open(groups, "编辑");
        Harness.find(edit, "编辑群组");
        ((EditText) edit.findViewById(R.id.xiaonei_user_et)).setText("七年级教师");
        Harness.tap(edit, "确认");
        Harness.returnResult(groups, edit);
        Harness.find(groups, "七年级教师(2)");
        synchronized (server) {
            assertEquals("七年级教师", server.store().find(server.store().records("notice_groups"), "id", 1).get("group_name").getAsString());
        }
    }

    /**
     * Deletes the only stored group, id 1, and expects the notice_groups records to be left empty.
     */
    @Test
    public void teacherDeletesAGroup() {
        SchoolServer server = Harness.school();
        XiaoNeiGroupActivity groups = groupScreen();
        Harness.tap(groups, "删除");
        confirm();
        Harness.await(() -> findText(groups, "七年级组(2)") == null);
        assertEquals("1", params(server, "noticet/group/del").get("group_id"));
        synchronized (server) {
            assertEquals(0, server.store().records("notice_groups").size());
        }
    }

    // ---- helpers ----

    /** Chooses 七年级1班 as the publish screen's target. */
    private static void chooseClass(JiaXiaoPublishActivity publish) {
        // The publish screen's target button starts the chooser, which must finish on 完成 before
        // its result is handed back to the publish screen.
        Harness.tap(publish, "选择对象");
        JiaXiaoChooseTargetActivity choose = Harness.start(Harness.nextStarted(publish));
        Harness.tap(choose, "七年级1班");
        Harness.tap(choose, "完成");
        assertTrue(choose.isFinishing());
        Harness.returnResult(publish, choose);
        Harness.find(publish, "七年级1班");
    }

    /** Taps the confirm button of the dialog just shown. */
    private static void confirm() {
        // Waits for the latest dialog and treats it as a support AlertDialog, whose positive
        // button is its confirm action.
        android.support.v7.app.AlertDialog dialog = Harness.await(() -> (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The parent index's home tab (shown as my_info's package_user is "1"). */
    private static void parentHome(Activity index) {
        // The tab must be chosen before a parent test looks for its 家校通知 entry.
        Harness.tap(index, "首页");
    }

    /**
     * server.last returns null when no request was sent to that endpoint, so calling this before
     * the request exists fails with a NullPointerException. The unchecked cast assumes the params
     * entry is a map from names to strings.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        return (Map<String, String>) server.last(k12url).get("params");
    }

    /** The text of the shown view with this id. */
    static String textOf(Activity activity, int id) {
        // Returns null when no shown view has the id; a shown view with that id must be a
        // TextView.
        View view = shownWithId(activity.getWindow().getDecorView(), id, false);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * Walks the tree depth-first and returns the first match in child order. isShown requires the
     * view and all of its ancestors to be visible. With clickable set, a match must also have a
     * click listener, which skips views that only share the id.
     */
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
        // Checks the current tree once, so a null result means the text is absent at that moment.
        // The tests rely on this to prove something is missing.
        return Harness.findIn(activity.getWindow().getDecorView(), text);
    }

    /** The intra-school notice's publish screen, from the teacher's index. */
    private static JiaXiaoPublishActivity schoolNoticePublish() {
        // The picker keeps the teachers and groups it loaded for the app's process; earlier tests ran in this one.
        com.elretra.manager.teachermodule.response.XiaoNeiModelDeal.getInstance().clear();
        Activity index = Harness.signInToIndex("teacher01");
        // The intra-school publish screen is the 发布校内通知 row of the 家校圈 list's add menu.
        return openFromPopup(Harness.open(index, "家校圈"), "发布校内通知");
    }

    /** The group screen, from the teacher picker of an intra-school notice. */
    private static XiaoNeiGroupActivity groupScreen() {
        JiaXiaoPublishActivity publish = schoolNoticePublish();
        Harness.tap(publish, "选择对象");
        // The teacher picker opened from the publish screen is started, and its 选择群组 entry opens
        // the group screen.
        return Harness.open(Harness.start(Harness.nextStarted(publish)), "选择群组");
    }

    /** Taps the screen's add button and, in the menu it drops down, the row with this text; returns the screen that opens. */
    private static <A extends Activity> A openFromPopup(Activity activity, String row) {
        // The add button drops down a popup menu. The row's tap starts the next screen, which is
        // then started through Harness.
        Harness.tap(activity, "+");
        Harness.tapIn(Harness.popup(), row);
        return Harness.start(Harness.nextStarted(activity));
    }

}
