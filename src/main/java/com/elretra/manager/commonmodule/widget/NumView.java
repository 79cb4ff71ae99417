/*
 * Paints rounded rectangles behind the TextView's centred text: an outer one in outerBg filling
 * the view when needOuter is set, and an inner one in innerBg inset by the ring width. Each setter
 * stores its value and invalidates, so the next onDraw uses it. innerRadius and ringWidth are
 * converted from dp only at draw time.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A number on a filled rounded box, optionally inside a border ring. Radius and ring width are
 * in dp.
 */
public class NumView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int innerBg = 0xffffffff;
    private int outerBg = 0xffbbbbbb;
    private float innerRadius;
    private float ringWidth;
    private boolean needOuter;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(android.view.Gravity.CENTER);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setInnerBg(int color) {
        innerBg = color;
        invalidate();
    }

    public void setOuterBg(int color) {
        outerBg = color;
        invalidate();
    }

    public void setInnerRadius(float radius) {
        innerRadius = radius;
        invalidate();
    }

    public void setRingWidth(float width) {
        ringWidth = width;
        invalidate();
    }

    public void setNeedOuter(boolean needOuter) {
        this.needOuter = needOuter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Without an outer box the ring is 0, so the inner box fills the whole view.
        float ring = needOuter ? dp(ringWidth) : 0;
        float radius = dp(innerRadius);
        if (needOuter) {
            paint.setColor(outerBg);
            // The outer corners are the inner radius plus the ring, which keeps the ring equally
            // thick around the corners. At density 2, a radius of 6 and a ring of 2 give 12 px
            // inner corners, a 4 px ring and 16 px outer corners.
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius + ring, radius + ring, paint);
        }
        paint.setColor(innerBg);
        canvas.drawRoundRect(new RectF(ring, ring, getWidth() - ring, getHeight() - ring), radius, radius, paint);
        // The text is drawn last so that it sits on top of the boxes.
        super.onDraw(canvas);
    }
}
