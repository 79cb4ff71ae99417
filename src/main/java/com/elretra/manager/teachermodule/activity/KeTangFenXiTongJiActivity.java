/*
 * Shows three tabs, one fragment each, in a ViewPager labelled from the titles list. initView
 * binds the views; initData reads the intent extras, sets the top bar title, fills titles and
 * fragments, then builds the pager. The extras must be read before initFragments, because typeId,
 * contentId, classId and title are passed into each fragment's newInstance. Both lists must be
 * filled before setupViewPager hands them to the adapter. Tab i shows fragment i, so the two lists
 * must keep the same length and order.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.KeTangFenXiQuestionTongjiFragment;
import com.elretra.manager.teachermodule.fragment.KeTangFenXiStuTongjiFragment;
import com.elretra.manager.teachermodule.fragment.KeTangFenXiZhaiYaoFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：课堂分析统计
 */

public class KeTangFenXiTongJiActivity extends BaseActivity implements View.OnClickListener {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String title;
    /**
     * Defaults to 0 when the intent has no "type_id"; contentId likewise defaults to 0 without
     * "content_id", while title and classId stay null when their extras are absent.
     */
    private int typeId;
    private int contentId;
    private String classId;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketangfenxi_tongji_layout;
    }

    @Override
    public void initView() {
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        tabLayout = findView(ResourceIds.IdRes2.tabLayout);
        viewPager = findView(ResourceIds.IdRes2.viewpager);
        backButton.setOnClickListener(this);
    }
    @Override
    public void initData() {
        readIntentExtras();
        titleView.setText(title);
        // initView already set this listener, so this call only sets the same listener again.
        backButton.setOnClickListener(this);

        initTabTitles();
        initFragments();
        setupViewPager();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        typeId = intent.getIntExtra("type_id", 0);
        contentId = intent.getIntExtra("content_id", 0);
        classId = intent.getStringExtra("class_id");
    }

    private void setupViewPager() {
        // Only the first call builds the adapter. A later call just re-attaches the existing one
        // and does not hand the lists over again.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            // The limit equals the fragment count (3 here), so switching between tabs never
            // destroys a fragment's view.
            viewPager.setOffscreenPageLimit(fragments.size());
            // A height of 0 hides the underline beneath the selected tab.
            tabLayout.setSelectedTabIndicatorHeight(0);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

    //初始化标题并放入list中
    private void initTabTitles() {
        // Clearing first means a repeated call still leaves exactly three titles, matching the
        // three fragments built in initFragments.
        titles.clear();
        titles.add("摘要");
        titles.add("题目统计");
        titles.add("学生统计");
    }

    //初始化fragment并放入list中
    private void initFragments() {
        fragments.clear();
        fragments.add(KeTangFenXiZhaiYaoFragment.newInstance(typeId, contentId));
        fragments.add(KeTangFenXiQuestionTongjiFragment.newInstance(typeId, contentId, classId,title));
        fragments.add(KeTangFenXiStuTongjiFragment.newInstance(typeId, contentId));
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        }
    }
}
