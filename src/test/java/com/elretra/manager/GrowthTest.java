package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    /** The URLs the screen's web views have loaded. */
    private static List<String> pages(Activity activity) {
        List<String> urls = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), urls);
        return urls;
    }

    private static void collect(View view, List<String> urls) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), urls);
            }
        }
    }

    @Test
    public void growthFileShowsGradesLeavePagesAndPractice() {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity detail = Harness.open(index, "成长档案");
        Harness.find(detail, "七年级");
        Harness.find(detail, "第一学期");
        Harness.find(detail, "2");
        Harness.find(detail, "社区义务植树");
        assertEquals("4001", ((Map<?, ?>) server.last("record/leave").get("params")).get("student_id"));
        List<String> urls = Harness.await(() -> pages(detail).size() >= 3 ? pages(detail) : null);
        assertTrue(urls.toString(), urls.get(0).contains("app/archives/app_archives/exams?student_id=4001&grade_id=7"));
    }

    @Test
    public void growthRecordsShowTheChildsPostsAndTabs() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Activity records = Harness.open(index, "成长记录");
        Harness.find(records, "运动会上帮同学搬器材");
        Harness.find(records, "在家练习钢琴一小时");
        Harness.find(records, "班级推荐");
        Harness.find(records, "老师推荐");
    }
}
