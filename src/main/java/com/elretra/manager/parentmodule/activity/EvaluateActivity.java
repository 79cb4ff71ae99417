/*
 * Shows one task's evaluations as swipeable tabs, with one EvaluateFragment per evaluation kind.
 * initData reads a task id, a string of type letters and a starting tab index from the intent.
 * setupTabs turns the letters into matching lists of fragments and tab labels. setupViewPager then
 * binds both lists to the pager and tab strip and selects the starting tab.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.fragment.EvaluateFragment;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class EvaluateActivity extends BaseActivity {

    MultiStateView multiStateView;

    SlideTripTabLayout tabStrip;

    ViewPager viewPager;

    private TabLayoutAdapter adapter;

    /**
     * Kept in step with moduleList: index i in both lists describes the same tab, so entries must
     * be added in pairs.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private String taskId, type;

    /**
     * Index of the tab to select first; it must be a valid tab index for the tabs built from type.
     */
    private int position;

    private List<ModuleModel.ListEntity> moduleList = new ArrayList<>();

    private IconTextView backButton, rightButton1, rightButton2;

    private MarqueeTextView titleView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate;
    }

    @Override
    public void initViews() {
        multiStateView = findView(R.id.multiStateView);
        tabStrip = findView(R.id.tabStrip);
        viewPager = findView(R.id.viewPager);

        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        rightButton1 = findView(R.id.normal_topbar_right1);
        rightButton2 = findView(R.id.normal_topbar_right2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void initData() {
        taskId = getIntent().getStringExtra("task_id");
        type = getIntent().getStringExtra("type");
        position = getIntent().getExtras().getInt("position");

        setupTabs();
    }


    void setupTabs() {
        titleView.setText("评价详情");
        // A type of exactly "T" gives only the teacher tab, with fragment kind "3". Otherwise P, M
        // and S are checked in that fixed order, so "SP" still yields tabs P then S. A T inside a
        // longer string adds no tab, and a string with none of P, M or S yields no tabs.
        if (type.length() == 1 && type.contains("T")) {

            fragments.add(EvaluateFragment.newInstance(taskId, "3"));
            moduleList.add(new ModuleModel.ListEntity(0, "师评"));

        } else {

            if (type.contains("P")) {
                fragments.add(EvaluateFragment.newInstance(taskId, "0"));
                moduleList.add(new ModuleModel.ListEntity(1, "家评"));
            }

            if (type.contains("M")) {
                fragments.add(EvaluateFragment.newInstance(taskId, "1"));
                moduleList.add(new ModuleModel.ListEntity(2, "自评"));

            }

            if (type.contains("S")) {
                fragments.add(EvaluateFragment.newInstance(taskId, "2"));
                moduleList.add(new ModuleModel.ListEntity(3, "互评"));

            }
        }

        setupViewPager();
    }


    private void setupViewPager() {
        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

        adapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, moduleList);
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so every fragment stays alive while swiping.
        viewPager.setOffscreenPageLimit(moduleList.size());

        tabStrip.setVisibility(View.VISIBLE);
        // The strip is bound at tab 0, then the pager and the strip are both moved to the
        // requested tab so they agree.
        tabStrip.setViewPager(viewPager, 0);
        viewPager.setCurrentItem(position);
        tabStrip.setCurrentItem(position);
    }
}
