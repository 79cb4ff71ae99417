/*
 * Hides the soft keyboard whenever a touch starts on the list, then lets the list handle the touch
 * as usual.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 校内群组成员列表; 触摸列表时收起所在页面的软键盘
 */
public class XiaoNeiGroupRecyclerView extends RecyclerView {
    /**
     * Separate from getContext(): only what setContext was given is used for hiding the keyboard,
     * and unless it is an Activity nothing is hidden.
     */
    private Context context;

    public XiaoNeiGroupRecyclerView(Context context) {
        super(context);
    }

    public XiaoNeiGroupRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only the down event acts, so one gesture hides the keyboard once.
        if (e.getAction() == MotionEvent.ACTION_DOWN && context instanceof Activity) {
            View focus = ((Activity) context).getCurrentFocus();
            if (focus != null) {
                InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
