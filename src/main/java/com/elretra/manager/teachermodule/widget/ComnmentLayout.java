/*
 * LinearLayout that turns the enabled state of itself and every descendant on or off in one call.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 底部评论栏; 不允许评论时输入框和按钮不可用
 */
public class ComnmentLayout extends LinearLayout {

    public ComnmentLayout(Context context) {
        super(context);
    }

    public ComnmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanComment(boolean canComment) {
        setEnabled(this, canComment);
    }

    /**
     * Recurses depth first through nested ViewGroups, so controls inside inner layouts change too;
     * views added later keep their own state until this runs again.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
