/*
 * Shows one announcement category chosen by the launching intent as tabs of list fragments in a
 * ViewPager. initData reads the category, the permission flag and the class id, sets the title and
 * the add button, then builds the pager once. The welcome category gets a single list with the tab
 * bar hidden; any other category gets two lists side by side. The add button opens a publishing
 * screen for result, and every result is passed on to all list fragments.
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
import com.elretra.manager.teachermodule.fragment.GongGaoListFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GongGaoListActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MarqueeTextView titleText;
    private IconTextView backButton;
    private IconTextView rightButton;
    /**
     * Both lists are cleared and refilled together by loadFragments, so index i of titles labels
     * fragment i; the adapter is given these same lists.
     */
    private List<Fragment> fragments=new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    private int publishType;//1  校园公告；2 班级公告；3 欢迎词
    private int power=0;//是否具有权限
    private String classId;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.actitivy_gonggao;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        tabLayout = (TabLayout) findView(ResourceIds.IdRes2.tabLayout);
        viewPager = (ViewPager) findView(ResourceIds.IdRes2.viewpager);

        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Missing extras fall back to 0 and null, so an absent publish_type leaves the title unset
        // and builds the two-tab layout. This method uses rightButton and the other views, so
        // initView must have run first.
        publishType = getIntent().getIntExtra("publish_type", 0);
        power=getIntent().getIntExtra("power",0);
        classId=getIntent().getStringExtra("class_id");
        // Only power 1 shows the add button; any other value, including the default 0, hides it.
        if(power==1){
            rightButton.setText(getResources().getString(ResourceIds.StringRes.icon_add));
            rightButton.setVisibility(View.VISIBLE);
        }else{
            rightButton.setVisibility(View.GONE);
        }

        // Values other than 1, 2 and 3 match no case and leave the title text as the layout set
        // it.
        switch (publishType) {
            case 1:
                titleText.setText("校园公告");
                break;
            case 2:
                titleText.setText("班级公告");
                break;
            case 3:
                titleText.setText("欢迎词");
                break;
        }

        setupViewPager();

    }


    private void setupViewPager() {

        // The first call creates and fills the adapter before attaching it; later calls only
        // reattach the existing adapter, keeping the same fragments.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            loadFragments();
            // A limit of 2 keeps the neighbouring tab alive off screen, so switching tabs does not
            // recreate its list.
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }

    }

    private void loadFragments() {

        titles.clear();
        fragments.clear();
        // The third argument to newInstance separates the lists: 0 for the first tab and 1 for the
        // second. The welcome category gets only the 0 list and no visible tabs.
        if (publishType == 3) {
            titles.add("欢迎词");
            GongGaoListFragment announcementFra=GongGaoListFragment.newInstance(classId,publishType,0);
            fragments.add(announcementFra);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
            tabLayout.setVisibility(View.GONE);
        } else {
            titles.add("播放的公告");
            GongGaoListFragment announcementFra=GongGaoListFragment.newInstance(classId,publishType,0);
            fragments.add(announcementFra);

            titles.add("历史的公告");
            GongGaoListFragment ishistoryFra=GongGaoListFragment.newInstance(classId,publishType,1);
            fragments.add(ishistoryFra);
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is forwarded to every GongGaoListFragment the support fragment manager holds,
        // so with two tabs both lists receive it, whichever one is showing.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GongGaoListFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            // Both publishing screens get the current publish_type and request code 102, and their
            // result reaches the fragments through onActivityResult.
            if (publishType == 3) {
                Intent intent=new Intent(GongGaoListActivity.this,WelcomePublishActivity.class);
                intent.putExtra("publish_type",publishType);
                openActivityForResult(intent, 102);
            }else{
                Intent intent=new Intent(GongGaoListActivity.this,ClassAnnouncementActivity.class);
                intent.putExtra("publish_type",publishType);
                openActivityForResult(intent, 102);
            }
        }
    }
}
