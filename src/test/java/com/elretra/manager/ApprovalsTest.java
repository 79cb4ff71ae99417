package com.elretra.manager;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** T16 approvals: the teacher's special-classroom bookings. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    @Test
    public void teacherSeesHisBookings() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        Activity approvals = Harness.open(index, "审批");
        Harness.find(approvals, "我的");
        Harness.find(approvals, "会议主题：七年级数学教研");
        Harness.find(approvals, "预约成功");
    }
}
