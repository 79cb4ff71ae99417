package com.elretra.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.ElectronBoardActivity;
import com.elretra.manager.teachermodule.activity.ElectronClassActivity;
import com.elretra.manager.teachermodule.activity.GongGaoListActivity;
import com.elretra.manager.teachermodule.activity.ManagementActivity;
import com.elretra.manager.teachermodule.activity.ScreenShotActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

/** T2 class board and T3 dormitory. */
@RunWith(RobolectricTestRunner.class)
public class ClassBoardTest {

    @Test
    public void teacherOpensAClassBoardAndItsClassAnnouncements() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tap(board, "七年级");
        ElectronClassActivity clazz = Harness.open(board, "1班");
        assertEquals("701", params(server, "school_public/2b_app_classcard_class_menu").get("class_id"));
        GongGaoListActivity list = Harness.open(clazz, "班级公告");
        Harness.find(list, "本周值日安排已更新");
        Harness.find(list, "七年级1班");
    }

    @Test
    public void teacherPushesAScreenshotOfTheBoard() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ElectronBoardActivity board = Harness.open(index, "电子班牌");
        Harness.tap(board, "七年级");
        ElectronClassActivity clazz = Harness.open(board, "1班");
        Harness.tap(clazz, "班牌截屏");
        Intent next = Harness.nextStarted(clazz);
        assertEquals(ScreenShotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("701", params(server, "classcard/screenshot/push").get("class_id"));
        Harness.find(Harness.start(next), "班牌截屏");
    }

    @Test
    public void teacherSeesTheDormitoryBuildingsAndTheirNotices() {
        Harness.school();
        Activity index = Harness.signInToIndex("teacher01");
        ManagementActivity management = Harness.open(index, "宿舍管理");
        Harness.find(management, "1号楼");
        Harness.find(management, "2号楼");
        Harness.find(management, "101");
        management.findViewById(R.id.normal_topbar_right2).performClick();
        Activity notices = Harness.start(Harness.nextStarted(management));
        Harness.find(notices, "今晚熄灯时间调整为22:00");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> params(SchoolServer server, String k12url) {
        return (Map<String, String>) Harness.await(() -> server.last(k12url)).get("params");
    }
}
