/*
 * Styles a text view as a label with white text on a solid, rounded background; every public
 * setter ends in fill, which builds a fresh drawable each time.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 圆角实心底色的状态标签, 白字
 */
public class RoundFillTextView extends AppCompatTextView {

    public RoundFillTextView(Context context) {
        super(context);
    }

    public RoundFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int defaultRadius() {
        // 4dp in pixels, truncated: at density 2.625 this is 10px.
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param color  颜色值
     * @param radius 圆角(px)
     */
    private void fill(String text, int color, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        background.setColor(color);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText(text);
    }

    public void setData(String text, int colorRes) {
        fill(text, ContextCompat.getColor(getContext(), colorRes), defaultRadius());
    }

    public void setData(String text, int colorRes, int radius) {
        fill(text, ContextCompat.getColor(getContext(), colorRes), radius);
    }

    /**
     * Same as the three-argument setData with the radius first; the order of the String and int
     * arguments picks the overload.
     */
    public void setData(int radius, int colorRes, String text) {
        fill(text, ContextCompat.getColor(getContext(), colorRes), radius);
    }

    public void setQingJiaQueRenData(String text, int colorRes) {
        setData(text, colorRes);
    }

    /**
     * @param color 颜色值(非资源)
     */
    public void setDataByQingJiaState(String text, int color) {
        // Unlike the setData methods, color goes straight to the background, so a resource id
        // passed here would be drawn as a raw ARGB value.
        fill(text, color, defaultRadius());
    }
}
