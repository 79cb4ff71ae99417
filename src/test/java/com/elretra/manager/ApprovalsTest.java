/*
 * Robolectric tests of the approvals screens reached from the signed-in index, run against an
 * in-process SchoolServer. Each test calls Harness.school() for fresh seed data, signs in a seeded
 * account, and taps through screens by their visible text. Harness.await polls until a toast,
 * request or view appears, because the server's answers arrive after the tap returns. The tests
 * check two things: the parameters of the last request the server logged for a k12url, and the
 * server's record store. They read that store while holding the server's monitor.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.MeetingInfoActivity;
import com.elretra.manager.parentmodule.activity.OrderClassroomActivity;
import com.elretra.manager.parentmodule.activity.OrderClassroomNextActivity;
import com.elretra.manager.parentmodule.activity.SelectMemberActivity;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Approvals: the teacher's special-classroom bookings, the requests he approves, booking a classroom. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    @Test
    public void teacherSeesHisBookings() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        Harness.find(approvals, "我的");
        // The meeting 七年级数学教研 is teacher01's own booking, listed under 我的 with its status.
        Harness.find(approvals, "会议主题：七年级数学教研");
        Harness.find(approvals, "预约成功");
    }

    /** The school leader (group 103) has the 审批 tab and approves 李老师's booking. */
    @Test
    public void leaderApprovesARequest() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("leader01");
        Activity approvals = Harness.open(index, "审批");
        Harness.find(approvals, "会议主题：英语公开课");
        Harness.find(approvals, "发起人：李老师");
        Harness.tap(approvals, "同意");
        confirm();
        Harness.await(() -> "审核成功".equals(ShadowToast.getTextOfLatestToast()));
        // Approving sends type 0 to the approval endpoint; params waits until that request has
        // been logged.
        assertEquals("0", params(server, "classcard/special/approval").get("type"));
        synchronized (server) {
            // Booking id 2 is the 英语公开课 request; after 同意 the store holds status 2 for it.
            assertEquals(2, booking(server, 2).get("appointment_status").getAsInt());
        }
        // The approved request drops out of the list only after the refreshed answer arrives, so
        // this is awaited rather than found at once.
        Harness.await(() -> Harness.findIn(approvals.getWindow().getDecorView(), "会议主题：英语公开课") == null);
    }

    @Test
    public void teacherCancelsHisBookingThroughItsDialog() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        Harness.tap(approvals, "取消预约");
        confirm();
        Harness.await(() -> "取消预约成功".equals(ShadowToast.getTextOfLatestToast()));
        // Id 1 is teacher01's 七年级数学教研 booking, the only one whose 取消预约 the tap reaches here.
        assertEquals("1", params(server, "classcard/special/del").get("id"));
        synchronized (server) {
            // booking returns null once the record is gone from the approvals store.
            assertNull(booking(server, 1));
        }
    }

    @Test
    public void teacherReadsAMeetingAndCancelsItThere() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        MeetingInfoActivity meeting = Harness.open(approvals, "会议主题：七年级数学教研");
        Harness.find(meeting, "讨论期中复习安排");
        Harness.find(meeting, "李老师");
        Harness.find(meeting, "2024-06-10 14:00");
        Harness.tap(meeting, "取消预约");
        // The meeting screen finishes itself after the cancel succeeds; its toast is then read
        // directly.
        Harness.await(meeting::isFinishing);
        assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            assertNull(booking(server, 1));
        }
    }

    @Test
    public void teacherBooksASpecialClassroomWithColleagues() {
        SchoolServer server = Harness.school();
        Harness.forgetEarlierSubscribers();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        Harness.tap(approvals, "预约");
        // Tapping 预约 only records a started intent; Harness.start builds the order screen from it.
        OrderClassroomActivity order = Harness.start(Harness.nextStarted(approvals));
        Harness.find(order, "音乐教室");
        Harness.find(order, "艺术楼");
        OrderClassroomNextActivity next = Harness.open(order, "立即预约");
        ((EditText) next.findViewById(R.id.et_theme)).setText("合唱排练");
        ((EditText) next.findViewById(R.id.et_content)).setText("元旦演出前排练");
        Harness.tap(next, "选择参与人员");
        SelectMemberActivity members = Harness.start(Harness.nextStarted(next));
        Harness.tap(members, "李老师");
        Harness.find(members, "完成(1)");
        Harness.tap(members, "完成(1)");
        assertTrue(members.isFinishing());
        // Robolectric does not pass results between activities itself. A fresh intent naming
        // SelectMemberActivity matches the one the screen started for a result, so its request
        // code is found, and the member screen's result intent is delivered.
        shadowOf(next).receiveResult(new Intent(next, SelectMemberActivity.class), Activity.RESULT_OK, shadowOf(members).getResultIntent());
        Harness.find(next, "李老师");
        Harness.tap(next, "预约");
        Harness.await(next::isFinishing);
        Map<String, String> sent = params(server, "classcard/special/add");
        assertEquals("合唱排练", sent.get("theme"));
        // 2002 is the user id the member list sends for 李老师, the one colleague chosen.
        assertEquals("2002", sent.get("user_ids"));
        synchronized (server) {
            // The new booking gets id 3, after the two seeded ones (ids 1 and 2).
            JsonObject booked = booking(server, 3);
            // teacher01 signs in as 王老师, so the server records him as originator.
            assertEquals("王老师", booked.get("originator").getAsString());
            // A new booking is stored with status 0, unlike the 2 an approval sets.
            assertEquals(0, booked.get("appointment_status").getAsInt());
        }
        // The approvals list stayed open beneath the booking screens and now shows the new
        // meeting.
        Harness.find(approvals, "会议主题：合唱排练");
    }

    @Test
    public void bookingWithoutThemeOrMembersSendsNothing() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        Harness.tap(approvals, "预约");
        OrderClassroomActivity order = Harness.start(Harness.nextStarted(approvals));
        Harness.find(order, "音乐教室");
        OrderClassroomNextActivity next = Harness.open(order, "立即预约");
        Harness.tap(next, "选择参与人员");
        SelectMemberActivity members = Harness.start(Harness.nextStarted(next));
        Harness.find(members, "李老师");
        Harness.tap(members, "完成");
        // 完成 reads without a count when nobody is chosen, and tapping it only toasts.
        assertEquals("请选择参与人员", ShadowToast.getTextOfLatestToast());
        Harness.tap(next, "预约");
        assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());
        // server.last returns null because no request to the add endpoint was ever logged.
        assertNull(server.last("classcard/special/add"));
    }

    // ---- helpers ----

    /** Taps the confirm button of the dialog just shown. */
    private static void confirm() {
        // The dialog appears after the tap asynchronously, so await polls until ShadowDialog has
        // one.
        AlertDialog dialog = Harness.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        // performClick returns true only when a click listener ran, so the assertion fails on a
        // button that is not wired.
        assertTrue(Harness.await(() -> Harness.findIn(dialog.getWindow().getDecorView(), "确定")).performClick());
    }

    private static JsonObject booking(SchoolServer server, int id) {
        // Looks up the approvals record whose id field equals id, returning null when none
        // matches.
        return server.store().find(server.store().records("approvals"), "id", id);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        // Polls until a request to k12url has been logged, then returns its params map; the cast
        // is unchecked because the log stores untyped values.
        return (Map<String, String>) Harness.await(() -> server.last(k12url)).get("params");
    }
}
