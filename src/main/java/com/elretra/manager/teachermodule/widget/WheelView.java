/*
 * Shows a list of strings as a scrolling wheel with offset blank rows above and below, so the
 * chosen item can rest in the middle row. setItems pads the list and builds one text row per
 * entry, and onMeasure fixes the height to 2·offset+1 rows. Lifting or cancelling a touch snaps
 * the scroll to the nearest row, highlights it and reports it. Indices given to the listener and
 * by getSeletedIndex count only the caller's items, not the padding.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: 上下各显示 offset 个相邻项, 停下时对齐到中间一项并回调
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int position, String item);
    }

    private final LinearLayout container;
    private List<String> items = new ArrayList<>();
    /**
     * Read by setItems when padding, so it has to be set before setItems; a later change shifts
     * the highlight and index math away from the rows that were built.
     */
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>();
        // The padding rows put item 0 in the middle at scroll 0: with offset 1, rows 0 to 2 show a
        // blank, item 0 and item 1.
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView text = new TextView(getContext());
            text.setText(item);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(18);
            container.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        setMinimumHeight(itemHeight * (offset * 2 + 1));
        // Highlights the first item without scrolling or notifying the listener.
        select(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    private void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == index + offset ? Color.parseColor("#4a90e2") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Number of real items; for an empty list it is 0, the clamp below then yields index 0
            // and the listener is skipped.
            int count = items.size() - offset * 2;
            // Nearest row by rounding: with 120px rows, scrollY 250 gives 2.08, so row 2 is
            // scrolled to 240; the result is kept within the real items.
            int index = Math.max(0, Math.min(count - 1, Math.round(getScrollY() / (float) itemHeight)));
            smoothScrollTo(0, index * itemHeight);
            select(index);
            if (listener != null && count > 0) {
                listener.onSelected(index, items.get(index + offset));
            }
        }
        return handled;
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }
}
