/*
 * Styles a text view as an outlined label whose text and rounded border share one color, resolved
 * from a color resource on each setData call.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 圆角描边的标签文字, 文字与边框同色
 */
public class RoundBoundTextView extends AppCompatTextView {

    public RoundBoundTextView(Context context) {
        super(context);
    }

    public RoundBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(String text, int colorRes) {
        // The default radius is 4dp in pixels, e.g. 12px at density 3.
        setData(text, colorRes, (int) (4 * getResources().getDisplayMetrics().density));
    }

    /**
     * @param colorRes 颜色资源
     * @param radius   圆角(px)
     */
    public void setData(String text, int colorRes, int radius) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        // The stroke width is the density truncated to whole pixels, never below 1: density 0.75
        // gives 1px, 2.625 gives 2px.
        background.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), color);
        setBackground(background);
        setTextColor(color);
        setGravity(Gravity.CENTER);
        setText(text);
    }
}
