/*
 * Shows a contacts screen ("通讯录") with two tabs, parents and teachers, each a child fragment in a
 * NoScrollViewPager. afterView titles the top bar, creates both child fragments and builds the
 * pager adapter over them, then selects the first tab. Tapping a tab row calls selectTab, which
 * switches the pager page and recolours the tab titles and indicators.
 */
package com.elretra.manager.teachermodule.fragment;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.util.ArrayList;

/**
 * Handles clicks on its own two tab rows by view id.
 */
public class LetterFragment extends BaseFragment implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView rightButton;

    private RelativeLayout parentTabLayout;
    private RelativeLayout teacherTabLayout;

    private TextView parentTabTitle;
    private TextView teacherTabTitle;
    private View parentTabIndicator;
    private View teacherTabIndicator;

    private NoScrollViewPager pager;
    private PageFragmentAdapter pagerAdapter;

    /**
     * Indexed by position in getPageModel, so its order must match the order of tabFragments.
     */
    private String[] tabTitles = {"家长", "老师"};

    /**
     * The parent list is added first and the teacher list second, matching positions 0 and 1.
     */
    private ArrayList<Fragment> tabFragments = new ArrayList<>();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The parent tab uses the kc_layout_renke id and the teacher tab uses kc_layout_kecheng.
        if (id == ResourceIds.IdRes2.kc_layout_renke) {
            selectTab(0);
        } else if (id == ResourceIds.IdRes2.kc_layout_kecheng) {
            selectTab(1);
        }
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_letter;
    }

    @Override
    public void bindView(View view) {
        backButton = (IconTextView) $(view, ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) $(view, ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) $(view, ResourceIds.IdRes2.normal_topbar_right2);

        parentTabLayout = (RelativeLayout) $(view, ResourceIds.IdRes2.kc_layout_renke);
        teacherTabLayout = (RelativeLayout) $(view, ResourceIds.IdRes2.kc_layout_kecheng);
        parentTabTitle = (TextView) $(view, ResourceIds.IdRes2.kc_title_renke);
        teacherTabTitle = (TextView) $(view, ResourceIds.IdRes2.kc_title_kecheng);
        parentTabIndicator = $(view, ResourceIds.IdRes2.kc_view_renke);
        teacherTabIndicator = $(view, ResourceIds.IdRes2.kc_view_kecheng);
        pager = (NoScrollViewPager) $(view, ResourceIds.IdRes2.viewpager);
        // The back and right buttons of the shared top bar are hidden on this screen.
        backButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void afterView() {
        titleView.setText("通讯录");
        titleView.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a4a4a));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        parentTabLayout.setOnClickListener(this);
        teacherTabLayout.setOnClickListener(this);
        tabFragments.add(LetterParentFragment.newInstance());
        tabFragments.add(LetterTeacherFragment.newInstance());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new PageFragmentAdapter(getChildFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return new PageModel(tabTitles[position], 0);
            }

            @Override
            public Fragment getFragment(int position) {
                return tabFragments.get(position);
            }

            @Override
            public int getFragmentCount() {
                return tabFragments.size();
            }
        };
        // The limit equals the page count, so both tab fragments stay alive when switching.
        pager.setOffscreenPageLimit(tabFragments.size());
        pager.setAdapter(pagerAdapter);
        // Sets the first page and the tab styling together, so the parent tab starts highlighted.
        selectTab(0);
    }

    private void selectTab(int position) {
        pager.setCurrentItem(position);
        // Only positions 0 and 1 are handled; any other value moves the pager but leaves the tab
        // styling unchanged.
        switch (position) {
            case 0:
                parentTabTitle.setTextColor(getResources().getColor(ResourceIds.ColorRes._ff3b30));
                parentTabIndicator.setVisibility(View.VISIBLE);
                teacherTabTitle.setTextColor(getResources().getColor(ResourceIds.ColorRes._444444));
                teacherTabIndicator.setVisibility(View.GONE);
                break;
            case 1:
                parentTabTitle.setTextColor(getResources().getColor(ResourceIds.ColorRes._444444));
                parentTabIndicator.setVisibility(View.GONE);
                teacherTabTitle.setTextColor(getResources().getColor(ResourceIds.ColorRes._ff3b30));
                teacherTabIndicator.setVisibility(View.VISIBLE);
                break;

        }
    }

}
