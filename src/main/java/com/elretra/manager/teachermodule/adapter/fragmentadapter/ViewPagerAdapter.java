package com.elretra.manager.teachermodule.adapter.fragmentadapter;

import android.support.v4.view.PagerAdapter;

/**
 * Plain view pager adapter; the screen supplies the pages.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {
}
