/*
 * Builds one equal-width TextView per ProgressItem in a horizontal row on each setData call,
 * discarding the previous steps. Items are read only at that moment, so later changes to an item
 * show only after setData runs again.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of numbered steps; each step is coloured by its state: done, current or still to come.
 */
public class ProgressView extends LinearLayout {

    public static final int STATE_DONE = 142;
    public static final int STATE_CURRENT = 143;
    public static final int STATE_TODO = 144;

    public static class ProgressItem {
        public String text;
        public int state;

        public ProgressItem(String text, int state) {
            this.text = text;
            this.state = state;
        }
    }

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<ProgressItem> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            ProgressItem item = items.get(i);
            TextView step = new TextView(getContext());
            step.setGravity(Gravity.CENTER);
            // The vertical padding is in raw pixels, not dp.
            step.setPadding(0, 16, 0, 16);
            // A done step gets a check mark, and any other step gets its 1-based position. The
            // third item, if not done, reads "3 " followed by its text.
            step.setText((item.state == STATE_DONE ? "✓ " : (i + 1) + " ") + item.text);
            // Only to-do steps are grey. Current and done steps share the blue colour and differ
            // only by their label.
            step.setTextColor(item.state == STATE_TODO ? 0xff9b9b9b : 0xff2d8cf0);
            // A zero width with weight 1 splits the row equally among the steps.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
