/*
 * Supplies the parent module's tab host with its fragments, and with a title for each tab taken
 * from the matching fragment's TAG. The fragment list decides the tab count, while titles are
 * fixed to five positions in a set order.
 */
package com.elretra.manager.parentmodule.adapter;

import android.support.v4.app.Fragment;

import com.elretra.manager.commonmodule.adapter.TabProvider;
import com.elretra.manager.parentmodule.fragment.AddressFragment;
import com.elretra.manager.parentmodule.fragment.HomeSchoolLetterFragment;
import com.elretra.manager.parentmodule.fragment.KeChengBiaoFragment;
import com.elretra.manager.parentmodule.fragment.MineFragment;
import com.elretra.manager.parentmodule.fragment.ParentHomePageFragment;

import java.util.List;

public class TabFragmentProvider implements TabProvider {

    private List<Fragment> fragments;

    public TabFragmentProvider(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public String getTitle(int position) {
        // Titles assume the fragments are given in this order: home, timetable, letters, address
        // book, mine. A position without a case falls back to the home title.
        switch (position) {
            case 0:
                return ParentHomePageFragment.TAG;
            case 1:
                return KeChengBiaoFragment.TAG;
            case 2:
                return HomeSchoolLetterFragment.TAG;
            case 3:
                return AddressFragment.TAG;
            case 4:
                return MineFragment.TAG;
        }
        return ParentHomePageFragment.TAG;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
