/*
 * Stays a plain TextView until setData is called, which replaces its background, text colour and
 * text together.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small tag: text in a colour, framed by a rounded border of the same colour.
 */
public class RoundStrokeTextView extends TextView {

    public RoundStrokeTextView(Context context) {
        super(context);
    }

    public RoundStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String text, int colorRes) {
        // colorRes is a colour resource id, resolved here, not a colour value.
        int color = ContextCompat.getColor(getContext(), colorRes);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * density);
        // The stroke is one dp truncated to whole pixels, with a minimum of 1. Density 2.75 gives
        // 2 px and density 0.75 gives 1 px.
        border.setStroke((int) Math.max(1, density), color);
        // Each call builds a new drawable that replaces any earlier background.
        setBackground(border);
        setTextColor(color);
        setText(text);
    }
}
