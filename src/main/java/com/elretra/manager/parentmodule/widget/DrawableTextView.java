package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Bottom-tab text with its icon drawn above the text.
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Puts the drawable above the text at its own size; returns this view for chaining.
     */
    public DrawableTextView setDrawable(Drawable drawable) {
        // Intrinsic bounds draw the icon at its own size. The left, right and bottom drawables are
        // cleared, and null removes the top icon too.
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        return this;
    }

    /**
     * Forwards to setDrawable.
     */
    public DrawableTextView setIcon(Drawable drawable) {
        return setDrawable(drawable);
    }
}
