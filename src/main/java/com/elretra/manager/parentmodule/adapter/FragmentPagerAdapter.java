/*
 * Declares an empty abstract PagerAdapter subclass that adds no members.
 */
package com.elretra.manager.parentmodule.adapter;

import android.support.v4.view.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
}
