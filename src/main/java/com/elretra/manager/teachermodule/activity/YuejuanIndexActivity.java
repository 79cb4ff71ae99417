/*
 * Shows two fragment pages in a ViewPager that the user switches by swiping or by tapping one of
 * two header layouts, with a back icon that leaves the screen. initViews must run before initData,
 * because initData uses the pager and selectTab restyles the title and indicator views that
 * initViews finds. Taps and swipes both end in selectTab, which keeps the pager and the header
 * styling in step.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.K12ViewPagerAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.YuejuanGuanliFragment;
import com.elretra.manager.teachermodule.fragment.YuejuanRenwuFragment;
import com.elretra.manager.teachermodule.response.KeChengClassModel;

import java.util.ArrayList;
import java.util.List;

public class YuejuanIndexActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backIcon;
    private RelativeLayout renkeLayout;
    private RelativeLayout kechengLayout;
    private TextView renkeTitle;
    private TextView kechengTitle;
    private View renkeView;
    private View kechengView;
    private ViewPager viewPager;
    private LinearLayout rootLayout;
    /**
     * Built once in initData and read by the adapter, so index 0 is the YuejuanRenwuFragment page
     * and index 1 the YuejuanGuanliFragment page, matching the positions used by onClick.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<KeChengClassModel> classModels = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_yuejuanindex;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.kc_back);
        renkeLayout = (RelativeLayout) findView(R.id.kc_layout_renke);
        kechengLayout = (RelativeLayout) findView(R.id.kc_layout_kecheng);
        renkeTitle = (TextView) findView(R.id.kc_title_renke);
        kechengTitle = (TextView) findView(R.id.kc_title_kecheng);
        renkeView = findView(R.id.kc_view_renke);
        kechengView = findView(R.id.kc_view_kecheng);
        backIcon.setOnClickListener(this);
        renkeLayout.setOnClickListener(this);
        kechengLayout.setOnClickListener(this);
        viewPager = (ViewPager) findView(R.id.kc_viewpager);
        rootLayout = (LinearLayout) findView(R.id.kc_layout);
    }

    @Override
    public void initData() {
        fragments.add(YuejuanRenwuFragment.newInstance());
        fragments.add(YuejuanGuanliFragment.newInstance());
        // A limit equal to the page count (2) keeps the off-screen page alive instead of having
        // the pager destroy and recreate it on each switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new mAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach selectTab here. When a tap changes the page, the pager reports that
                // here too, so selectTab runs again with the same position, and that
                // setCurrentItem changes nothing, which ends the chain.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pager already shows item 0, so this call mainly sets the starting header colors and
        // indicators.
        selectTab(0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.kc_layout_renke) {
            selectTab(0);
        } else if (id == R.id.kc_layout_kecheng) {
            selectTab(1);
        } else if (id == R.id.kc_back) {
            onBackPressed();
        }
    }

    /**
     * Moves the pager, then gives the chosen tab's title _ff3b30 and a visible indicator view, and
     * the other tab _9b9b9b with its indicator gone. Any position other than 0 or 1 only moves the
     * pager.
     */
    private void selectTab(int position) {
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                renkeTitle.setTextColor(getResources().getColor(R.color._ff3b30));
                renkeView.setVisibility(View.VISIBLE);
                kechengTitle.setTextColor(getResources().getColor(R.color._9b9b9b));
                kechengView.setVisibility(View.GONE);
                break;
            case 1:
                renkeTitle.setTextColor(getResources().getColor(R.color._9b9b9b));
                renkeView.setVisibility(View.GONE);
                kechengTitle.setTextColor(getResources().getColor(R.color._ff3b30));
                kechengView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Returns the fragment instances already held in fragments instead of creating new ones, so
     * page count and order follow that list.
     */
    private class mAdapter extends K12ViewPagerAdapter {

        public mAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getPageCount() {
            return fragments.size();
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getTitle(int position) {
            // Pages have no titles; the header uses the custom tab layouts instead.
            return null;
        }
    }
}
