/*
 * Text view for menu entries. Its checked state sets both the selected flag and the text color,
 * and the color is one of two ParentResources entries.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.elretra.manager.parentmodule.ParentResources;

/**
 * Item of the right-hand filter menu; the checked item is drawn selected and in red.
 */
public class RightMenuTextView extends AppCompatTextView {

    public RightMenuTextView(Context context) {
        super(context);
    }

    public RightMenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightMenuTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheck(boolean checked) {
        setSelected(checked);
        // setSelected runs before the color change, so state-based drawables and the text update
        // together in one call; the color is resolved from resources on every call.
        setTextColor(ContextCompat.getColor(getContext(), checked ? ParentResources.Color2._ff3b30 : ParentResources.color._333333));
    }
}
