/*
 * Shows a pager of per-course tabs, each backed by a KetangFenxiFragment. initData sets the title,
 * reads the course list from the session and builds the tabs, so it relies on the views bound in
 * initViews. The first tab is a fixed entry with id 0, followed by one tab per course. Each tab
 * gets a fragment created with that course id. The fragments and their labels are built in
 * parallel lists and handed together to TabLayoutAdapter.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.fragment.KetangFenxiFragment;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class KetangFenxiActivity extends BaseActivity implements View.OnClickListener {

    SlideTripTabLayout tabLayout;
    ViewPager viewPager;
    IconTextView backButton;
    MarqueeTextView titleView;
    /**
     * Kept parallel with moduleList: index i of both lists describes the same tab, so they must
     * always be appended together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<CourseModel.ListEntity> courseList;
    private TabLayoutAdapter pagerAdapter;
    private List<ModuleModel.ListEntity> moduleList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_ketang;
    }

    @Override
    public void initViews() {
        tabLayout = findView(ParentResources.Id.tabStrip);
        viewPager = findView(ParentResources.Id.viewPager);
        backButton = findView(ParentResources.Id.normal_topbar_back);
        titleView = findView(ParentResources.Id.normal_topbar_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(ParentResources.StringRes.ketang_title));
        courseList = SessionManager.getInstance().getCourseInfo(this).getList();
        loadCourseTabs();
    }

    @Override
    public void onClick(View view) {
        // Only the top-bar back button is handled; it closes this screen.
        if (view.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }
    }

    public void loadCourseTabs() {
        // Index 0 of both lists is the fixed entry with id 0, whose fragment is created with the
        // same id. For example, courses A (id 3), "全科" (id 9) and B (id 5) give tabs with ids 0, 3
        // and 5.
        moduleList.add(new ModuleModel.ListEntity(0, "全部"));
        fragments.add(KetangFenxiFragment.newInstance(0));
        // One tab per course, skipping the combined "all subjects" entry
        for (int i = 0; i < courseList.size(); i++) {
            if (!courseList.get(i).getCourse_name().equals("全科")) {
                moduleList.add(new ModuleModel.ListEntity(courseList.get(i).getCourse_id(), courseList.get(i).getCourse_name()));
                fragments.add(KetangFenxiFragment.newInstance(courseList.get(i).getCourse_id()));
            }
        }
        setupViewPager();
    }

    private void setupViewPager() {
        // The limit equals the tab count, so every page stays retained once created instead of
        // being destroyed when the user swipes far away.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, moduleList);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setViewPager(viewPager);
    }
}
