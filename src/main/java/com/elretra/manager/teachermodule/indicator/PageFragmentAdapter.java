/*
 * A tab pager adapter with three chains of methods that hand off to each other: createFragment to
 * getFragment to getPageFragment, getCount to getPageCount to getFragmentCount, and getPageTitle
 * to getTitle to getTabTitle. A subclass overrides whichever level of a chain it likes, and calls
 * fall through to the next level until they reach the defaults. The defaults are a null fragment,
 * a count of 0 and the PageModel's name as title, so a subclass that overrides no count method
 * gets an empty pager.
 */
package com.elretra.manager.teachermodule.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elretra.manager.teachermodule.adapter.fragmentadapter.BasePagerAdapter;

/**
 * 标签页的 Fragment 适配器。页面按各自的写法覆盖其中一组方法(页数、页面、标题),
 * 未覆盖的依次落到同义的方法上, 标题默认取 PageModel 的名称。
 */
public abstract class PageFragmentAdapter extends BasePagerAdapter {

    public PageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Must be implemented; only the default title chain calls it, and a null result there throws a
     * NullPointerException at getName.
     */
    public abstract PageModel getPageModel(int position);

    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    public Fragment getFragment(int position) {
        return getPageFragment(position);
    }

    public Fragment getPageFragment(int position) {
        // Last step of the fragment chain; without an override at some level every page is null.
        return null;
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    public int getPageCount() {
        return getFragmentCount();
    }

    public int getFragmentCount() {
        // Last step of the count chain; 0 unless a subclass overrides a count method.
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public CharSequence getTitle(int position) {
        return getTabTitle(position);
    }

    public CharSequence getTabTitle(int position) {
        // The tab title defaults to the name of the page's PageModel.
        return getPageModel(position).getName();
    }
}
