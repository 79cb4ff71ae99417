/*
 * Draws a vertical picker whose rows come from a NumericWheelAdapter, and turns vertical drags
 * into steps of the current item. Touch moves add to dragOffset, which shifts every drawn row.
 * Each time the offset passes half a row, one row's height is taken back out of it and
 * setCurrentItem moves one step, wrapping or clamping the index and telling the registered
 * listeners. onDraw reads currentItem and dragOffset together, so the rows slide with the finger
 * and snap back when the touch ends. An adapter must be set before the wheel draws anything or
 * reacts to drags.
 */
package com.elretra.manager.parentmodule.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elretra.manager.parentmodule.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows visibleItems rows around the current item, which is drawn in the
 * middle; dragging up or down moves the current item one row at a time.
 */
public class WheelView extends View {
    private NumericWheelAdapter adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private int currentItem;
    /**
     * Number of rows the measured height makes room for; onDraw also uses half of it to decide how
     * many rows to draw on each side.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * Row height in pixels, fixed at 36dp for the display's density; row spacing and the drag
     * thresholds are all measured in it.
     */
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastY;
    /**
     * Pixels by which every row is shifted for drag distance not yet turned into item steps; set
     * back to zero when the touch ends.
     */
    private float dragOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // With an empty adapter this asks for index -1, which setCurrentItem ignores because the
        // count is zero; otherwise it pulls an out-of-range current item back to the last row.
        if (currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        this.visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to index (wrapped round when cyclic, kept inside otherwise) and tells the listeners
     * when it changed.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        if (cyclic) {
            // Also wraps negative indices: with 12 items, -1 becomes (-1 % 12 + 12) % 12 = 11, and
            // 13 becomes 1.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear only real changes; a clamp that lands on the current item notifies no one
        // but still redraws.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int count = adapter.getItemsCount();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Draws one row more than half on each side, so rows sliding in during a drag already
        // show: 5 visible items give half = 3 and rows -3..3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            textPaint.setColor(i == 0 ? 0xff333333 : 0xff9b9b9b);
            // Subtracting half of ascent plus descent puts the text's vertical middle on y instead
            // of its baseline.
            canvas.drawText(adapter.getItemText(index), centerX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down past half a row moves to the previous item and takes a row back
                // out of the offset: with 72px rows, a 100px drag leaves 28px after one step. At
                // the first item of a non-cyclic wheel the offset is left as it is.
                while (dragOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                    dragOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                while (dragOffset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
                    dragOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Drops the unfinished part of the drag, so the current item snaps back to the
                // middle.
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
