/*
 * Subclasses supply pages through createFragment. FragmentPagerAdapter calls getItem only when its
 * fragment manager has no fragment for that position yet, so each call is for a page not yet made.
 */
package com.elretra.manager.teachermodule.adapter.fragmentadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fragment pager whose pages are made by createFragment.
 */
public abstract class BasePagerAdapter extends FragmentPagerAdapter {

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    public abstract Fragment createFragment(int position);
}
