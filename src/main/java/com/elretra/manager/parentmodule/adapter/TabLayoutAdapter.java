/*
 * Feeds a ViewPager with one page per fragment through the support FragmentPagerAdapter, titling
 * each tab with the module name at the same index.
 */
package com.elretra.manager.parentmodule.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.elretra.manager.parentmodule.response.ModuleModel;

import java.util.List;

/**
 * 描述：填充ViewPager的适配器
 */
public class TabLayoutAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Both lists are matched by index. The page count comes from fragments, so moduleList needs at
     * least as many entries or getPageTitle goes out of range.
     */
    private List<Fragment> fragments;
    private List<ModuleModel.ListEntity> moduleList;

    public TabLayoutAdapter(FragmentManager fm, List<Fragment> fragments,List<ModuleModel.ListEntity> moduleList) {
        super(fm);
        this.fragments = fragments;
        this.moduleList = moduleList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return moduleList.get(position).getModule_name();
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
     * Both overrides pass straight through to the superclass.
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
