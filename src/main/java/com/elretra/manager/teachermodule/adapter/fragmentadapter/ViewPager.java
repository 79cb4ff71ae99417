package com.elretra.manager.teachermodule.adapter.fragmentadapter;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager used by the paged screens (leave statistics, marking); layouts name this class.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
