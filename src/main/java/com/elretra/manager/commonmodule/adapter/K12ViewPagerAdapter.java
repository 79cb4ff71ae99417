/*
 * FragmentStatePagerAdapter base that delegates pages, count and titles to createFragment,
 * getPageCount and getTitle, and forces a full rebuild on notifyDataSetChanged. That call sets a
 * counter to the page count, removes fragments whose container id equals the ViewPager's id, then
 * calls the superclass. Each later getItemPosition call returns POSITION_NONE until the counter
 * runs out, so the pager drops and recreates its pages. Removal only happens with the two-argument
 * constructor, which stores the ViewPager and FragmentManager.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description:通用的ViewPager的适配器,所有的 viewpager 的 adapter 可以继承它来完成;
 */
public abstract class K12ViewPagerAdapter extends FragmentStatePagerAdapter {
    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    /**
     * How many more getItemPosition calls must report POSITION_NONE.
     */
    private int pendingRefreshCount = 0;

    public K12ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public K12ViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
        this.viewPager = viewPager;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public int getItemPosition(Object object) {
        // With 3 pages the counter starts at 3: the first three calls return POSITION_NONE and the
        // fourth falls back to the superclass result.
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Set before super.notifyDataSetChanged, because the ViewPager asks getItemPosition for
        // each page during that call.
        pendingRefreshCount = getPageCount();
        removeAllFragments();//在viewpager中删除已有的fragment
        super.notifyDataSetChanged();
    }

    /**
     * 动态移除所有子 Fragments
     */
    public void removeAllFragments() {
        // With the one-argument constructor viewPager is null, so nothing is removed.
        if (viewPager != null && viewPager.getAdapter() != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Removes only the fragments hosted in this adapter's ViewPager.
            List<Fragment> allFragments = fragmentManager.getFragments();
            if (allFragments != null && allFragments.size() > 0) {
                for (int i = 0; i < allFragments.size(); i++) {
                    Fragment fragment = allFragments.get(i);
                    // getId is the container view id the fragment was added to, so only pages
                    // hosted in this pager match.
                    if (fragment != null && fragment.getId() == viewPager.getId()) {
                        fragmentTransaction.remove(fragment);
                    }
                }
            }

            // commit schedules the transaction rather than running it at once; it is committed
            // even when no fragment matched.
            fragmentTransaction.commit();
        }

    }


    public abstract Fragment createFragment(int position);

    public abstract int getPageCount();

    public abstract CharSequence getTitle(int position);


}
