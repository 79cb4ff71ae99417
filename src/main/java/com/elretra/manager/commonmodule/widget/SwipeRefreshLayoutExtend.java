/*
 * Adds nothing to SwipeRefreshLayout: both constructors pass straight through, so it behaves like
 * the support library's layout under its own name.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh container of the student list.
 */
public class SwipeRefreshLayoutExtend extends SwipeRefreshLayout {

    public SwipeRefreshLayoutExtend(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutExtend(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
