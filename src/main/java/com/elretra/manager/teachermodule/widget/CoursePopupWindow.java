/*
 * A PopupWindow subclass that lays out one fixed-size text row per string and highlights the row
 * at the given index. Each row's click handler reports the row's text and index to whichever of
 * the two listeners are set, and both receive the same values. A click does not dismiss the
 * window, so callers close it themselves.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 文字选项的下拉弹窗, 高亮当前项; 点选后回调选项文字和位置
 */
public class CoursePopupWindow extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelect(String name, int position);
    }

    public interface OnCourseSelectedListener {
        void onCourseSelected(String name, int position);
    }

    private OnItemSelectListener itemSelectListener;
    private OnCourseSelectedListener courseSelectedListener;

    public CoursePopupWindow(Context context, final List<String> items, int selected) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        int height = (int) (44 * context.getResources().getDisplayMetrics().density);
        // Each row is 120 dp wide and 44 dp high, e.g. 240 by 88 px at density 2.0, and the window
        // wraps to that size.
        int width = (int) (120 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items.get(i));
            item.setGravity(Gravity.CENTER);
            // A selected index outside 0..size-1, such as -1, highlights no row.
            item.setTextColor(i == selected ? Color.parseColor("#4a90e2") : Color.parseColor("#4a4a4a"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectListener != null) {
                        // The text is read from the list at click time, so changes to the caller's
                        // list after construction show up here.
                        itemSelectListener.onItemSelect(items.get(position), position);
                    }
                    // When both listeners are set, the item listener runs before the course
                    // listener.
                    if (courseSelectedListener != null) {
                        courseSelectedListener.onCourseSelected(items.get(position), position);
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(width, height));
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void setOnCourseSelectedListener(OnCourseSelectedListener listener) {
        this.courseSelectedListener = listener;
    }
}
