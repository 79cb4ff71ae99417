/*
 * Shows one or two swipeable pages under a sliding tab strip: an approval page, which is added
 * only for users whose session info places them in group 103, and a personal page, which is always
 * added. setupPages works out the permission first, then fills the parallel titles and fragments
 * lists. The OrdersPager adapter reads those lists. Page swipes and tab taps both go to selectTab,
 * which restyles the title views and records the highlighted index in currentPosition.
 */
package com.elretra.manager.parentmodule.activity;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.fragment.ApprovalFragment;
import com.elretra.manager.parentmodule.fragment.MyFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/parent/My_ApprovalActivity")
public class My_ApprovalActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parallel to fragments: index i of each list describes the same page. The adapter takes its
     * count from titles but fetches pages from fragments, so both lists must always be appended
     * together.
     */
    private List<String> titles = new ArrayList<String>();
    private ArrayList<BaseFragment> fragments;
    /**
     * Set only in setupPages, before the page lists are built. It decides whether the approval
     * page exists at index 0, and selectTab reads it to choose title and indicator colors.
     */
    public boolean hasApprovalPermission = false;

    private PersonalModel userInfo;


    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_my_approval;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        tabLayout = (SlidingTabLayout) findView(ParentResources.Id.sliding_tab);
        viewPager = (ViewPager) findView(ParentResources.Id.view_pager);
        backButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        setupPages();
    }



    /**
     * The order matters because the permission must be known before the lists are filled. With
     * permission, titles has two entries and index 0 is an ApprovalFragment. Without it, there is
     * a single page at index 0 that holds a MyFragment.
     */
    private void setupPages() {
        userInfo = SessionManager.getInstance().getPersonalInfo(this);
        if (userInfo != null) {
            // The group scan runs only when user info exists and its lead group is non-null;
            // otherwise hasApprovalPermission stays false.
            if (userInfo.getDetails().getLead_group() != null) {
                // Members of group 103 also get the approval tab
                for (PersonalModel.DetailsEntity.GroupEntity entry : userInfo.getDetails().getGroup()) {
                    if (entry.getGroup_id() == 103) {
                        hasApprovalPermission = true;
                        break;
                    }
                }
            }
        }
        fragments = new ArrayList<>();
        if (hasApprovalPermission) {
            titles.add("审批");
            ApprovalFragment fragment1 = new ApprovalFragment();
            fragments.add(fragment1);
        }

        titles.add("我的");
        MyFragment fragment2 = new MyFragment();
        fragments.add(fragment2);

        OrdersPager pager = new OrdersPager(getSupportFragmentManager());

        viewPager.setAdapter(pager);

        // Both the pager and the tab strip report changes through selectTab, so the styled title
        // follows the page however it was changed.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                selectTab(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Bind the tabs to the pager after a short delay, then highlight the first tab
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.setViewPager(viewPager);
                selectTab(0);
            }
        }, 500);

    }

    /**
     * Index of the title currently shown enlarged; -1 means none yet, so the first selectTab call
     * has no earlier title to reset.
     */
    int currentPosition = -1;
    /**
     * Resets the previously highlighted title to size 14 grey, then enlarges the new one to size
     * 18 blue. For example, moving from page 0 to page 1 shrinks title 0 and enlarges title 1.
     * Without approval permission there is only one title, so it is recolored darker and the
     * indicator is painted white.
     */
    public void selectTab(int position) {
        if (tabLayout != null) {
            if (currentPosition >= 0) {
                TextView tv = tabLayout.getTitleView(currentPosition);
                tv.setTextSize(14);
                tv.setTextColor(ContextCompat.getColor(context, ParentResources.Color2._999999));
            }
            TextView tv2 = tabLayout.getTitleView(position);
            tv2.setTextSize(18);
            tv2.setTextColor(ContextCompat.getColor(context, ParentResources.Color2._0367D8));

            if (!hasApprovalPermission) {
                tv2.setTextColor(ContextCompat.getColor(context, ParentResources.Color2._333333));
                tabLayout.setIndicatorColor(ContextCompat.getColor(context, ParentResources.Color2._ffffff));
            }
        }
        // The position is stored even when tabLayout is null, so the next call resets that index.
        currentPosition = position;
    }

    private class OrdersPager extends FragmentPagerAdapter {

        OrdersPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager treat every page as changed on
            // notifyDataSetChanged, so pages are requested from the adapter again.
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter uses this id to tag and look up fragments, so the id here
            // follows each fragment instance's hash code rather than its position.
            return fragments.get(position).hashCode();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * The empty body skips the base implementation, so fragments that scroll out of range are
         * not detached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }
}
