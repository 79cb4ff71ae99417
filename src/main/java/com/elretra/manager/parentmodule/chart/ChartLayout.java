/*
 * Draws a horizontal bar chart from data set once through setChartData, which copies the items and
 * axis ticks and then asks for a new layout and a redraw. onMeasure sizes the height from the row
 * count. onDraw lays out the plot area between the widest label on the left and the unit text on
 * the right, draws the axes and ticks, then draws one bar per row. All positions are scaled
 * against the last tick value.
 */
package com.elretra.manager.parentmodule.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bar chart: one row per item with its label on the left, and an x axis whose ticks
 * are the given values; the bar length is the item's value against the last tick.
 */
public class ChartLayout extends View {
    private final List<ChartItem> items = new ArrayList<>();
    private final List<Integer> axisValues = new ArrayList<>();
    private String unit = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartLayout(Context context) {
        this(context, null);
    }

    public ChartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(sp(12));
        textPaint.setColor(0xff757575);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setChartData(List<ChartItem> items, List<Integer> axisValues, String unit) {
        this.items.clear();
        this.items.addAll(items);
        this.axisValues.clear();
        this.axisValues.addAll(axisValues);
        // A null unit becomes empty text, so measureText and drawText in onDraw always get a
        // string.
        this.unit = unit == null ? "" : unit;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 36dp per row plus 32dp for the axis area, plus padding. For three
        // items that is 36×3+32 = 140dp. resolveSize still lets an exact or at-most parent size
        // override it.
        int wanted = (int) (dp(36) * items.size() + dp(32)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (items.isEmpty()) {
            return;
        }
        float labelWidth = 0;
        for (ChartItem item : items) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(item.getLabel() == null ? "" : item.getLabel()));
        }
        float left = getPaddingLeft() + labelWidth + dp(8);
        // The right edge leaves room for the unit text and an 8dp gap, since the unit is drawn
        // after the last tick.
        float right = getWidth() - getPaddingRight() - textPaint.measureText(unit) - dp(8);
        // The bottom 24dp under the axis holds the tick labels, drawn 18dp below it.
        float axisY = getHeight() - getPaddingBottom() - dp(24);
        float rowHeight = (axisY - getPaddingTop()) / items.size();
        // The last tick, not the largest, sets the full axis width. It is clamped to at least 1,
        // and an empty tick list also gives 1, so the divisions below never divide by zero.
        int max = axisValues.isEmpty() ? 1 : Math.max(1, axisValues.get(axisValues.size() - 1));

        paint.setColor(0xffdddddd);
        canvas.drawLine(left, getPaddingTop(), left, axisY, paint);
        canvas.drawLine(left, axisY, right, axisY, paint);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Integer tick : axisValues) {
            // Ticks are placed proportionally along the axis. With left 100, right 500 and max 50,
            // a tick of 25 lands at 100+400×25/50 = 300.
            float x = left + (right - left) * tick / max;
            canvas.drawLine(x, axisY, x, axisY + dp(4), paint);
            canvas.drawText(String.valueOf(tick), x, axisY + dp(18), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(unit, right + dp(4), axisY + dp(18), textPaint);

        for (int i = 0; i < items.size(); i++) {
            ChartItem item = items.get(i);
            float centerY = getPaddingTop() + rowHeight * i + rowHeight / 2;
            // Moving the baseline by half of ascent plus descent centres the text vertically on
            // the row's middle line.
            float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(item.getLabel() == null ? "" : item.getLabel(), left - dp(8), textY, textPaint);
            int value;
            // A value that is not an integer gives a bar of zero length, yet its raw text is still
            // drawn beside it.
            try {
                value = Integer.parseInt(item.getValue());
            } catch (NumberFormatException e) {
                value = 0;
            }
            float barRight = left + (right - left) * value / max;
            paint.setColor(item.getColor());
            // The half height is capped at 10dp, or at a third of the row so that neighbouring
            // bars keep a gap. For example, with a 36px row and 10dp equal to 20px, the half
            // height is min(20, 12) = 12px.
            float half = Math.min(dp(10), rowHeight / 3);
            canvas.drawRect(left, centerY - half, barRight, centerY + half, paint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(item.getValue(), barRight + dp(4), textY, textPaint);
        }
    }
}
