/*
 * Pages the mistake-review fragments in a ViewPager, with one course name per tab. It relies on
 * two parallel lists in which index i of each describes the same course.
 */
package com.elretra.manager.parentmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elretra.manager.parentmodule.response.WrongCourseModel;

import java.util.List;

/****
 * 错题中心课程adapter
 */
public class TabLayoutWrongAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<WrongCourseModel.ListEntity> courses;


    public TabLayoutWrongAdapter(FragmentManager fm, List<Fragment> fragments, List<WrongCourseModel.ListEntity> courses) {
        super(fm);
        this.fragments = fragments;
        this.courses = courses;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The courses list must have at least as many entries as fragments, since getCount is
        // taken from the fragments.
        return courses.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Both overrides only delegate to FragmentPagerAdapter, so pages are kept and reused by
     * position, as the base class does.
     */
    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }
}
