/*
 * Forwards both constructors to the design-library TabLayout and adds no behaviour of its own.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * 可横向滚动的标签栏
 */
public class MyTabLayout extends TabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
