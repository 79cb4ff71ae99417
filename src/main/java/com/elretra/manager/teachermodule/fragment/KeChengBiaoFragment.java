/*
 * Shows one tab for each class in the list passed to newInstance. Every page is a
 * KeChengRenkeFragment built with 2 and that class's id as a string, and each tab is titled with
 * the class name. The pager reads the class list, stored from the arguments in afterView, for its
 * page count, its pages and its titles, so the list must be in place before the pager asks for
 * them.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.KeChengClassModel;

import java.util.ArrayList;

/**
 * The class timetables of a teacher: one tab per class, each showing that class's schedule.
 */
public class KeChengBiaoFragment extends BaseFragment {
    /**
     * Read back from the arguments in afterView, then used by the pager adapter for count, pages
     * and titles.
     */
    private ArrayList<KeChengClassModel> classes;

    public static KeChengBiaoFragment newInstance(ArrayList<KeChengClassModel> classes) {
        KeChengBiaoFragment fragment = new KeChengBiaoFragment();
        Bundle args = new Bundle();
        // Keeping the list in the arguments bundle lets afterView read it again when the system
        // recreates the fragment.
        args.putSerializable("CLASSES", classes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_kechengbiao_class;
    }

    @Override
    public void afterView() {
        classes = (ArrayList<KeChengClassModel>) getArguments().getSerializable("CLASSES");
        ViewPager pager = $(getRootView(), R.id.kc_class_pager);
        TabLayout tabs = $(getRootView(), R.id.kc_class_tabs);
        // The child fragment manager keeps the page fragments owned by this fragment rather than
        // by the activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A page is created only when the pager needs it; the class id is turned into a
                // string for the page's argument.
                return KeChengRenkeFragment.newInstance(2, String.valueOf(classes.get(position).getClass_id()));
            }

            @Override
            public int getCount() {
                return classes.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return classes.get(position).getName();
            }
        });
        // Scrollable mode lets any number of class tabs fit without squeezing them to the tab
        // bar's width.
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab labels come from getPageTitle, that is, from each class's name.
        tabs.setupWithViewPager(pager);
    }
}
