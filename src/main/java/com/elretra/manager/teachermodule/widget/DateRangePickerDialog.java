/*
 * A full-width PopupWindow with a labelled start picker above a labelled end picker and a confirm
 * row. Confirm dismisses the window and then hands both picker values, formatted as zero-padded
 * year-month-day strings, to the listener. The two values are passed in picker order with no
 * comparison between them.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

/**
 * 底部弹出的起止日期选择, 确定后回调 "yyyy-MM-dd" 格式的开始和结束日期
 */
public class DateRangePickerDialog extends PopupWindow {

    public interface OnDateRangeSelectedListener {
        void onDateRangeSelected(String from, String to);
    }

    private OnDateRangeSelectedListener listener;

    public DateRangePickerDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // createPicker appends to layout, so call order fixes the on-screen order: start label and
        // picker, end label and picker, then confirm.
        final DatePicker fromPicker = createPicker(context, layout, "开始日期");
        final DatePicker toPicker = createPicker(context, layout, "结束日期");
        TextView confirm = new TextView(context);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setTextColor(Color.parseColor("#4a90e2"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the listener can show other UI without this
                // window on top.
                dismiss();
                if (listener != null) {
                    listener.onDateRangeSelected(format(fromPicker), format(toPicker));
                }
            }
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static DatePicker createPicker(Context context, LinearLayout layout, String title) {
        TextView label = new TextView(context);
        label.setText(title);
        label.setGravity(Gravity.CENTER);
        layout.addView(label);
        DatePicker picker = new DatePicker(context);
        // Turns off the calendar view so the picker shows only its date fields.
        picker.setCalendarViewShown(false);
        layout.addView(picker);
        return picker;
    }

    private static String format(DatePicker picker) {
        // DatePicker months are zero-based, hence the +1; e.g. month index 2 and day 7 give
        // "-03-07". Locale.CHINA keeps the digits ASCII whatever the device locale.
        return String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    public void setOnDateRangeSelectedListener(OnDateRangeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the same field as the other setter, so whichever is called last wins.
     */
    public void setOnDateSelectedListener(OnDateRangeSelectedListener listener) {
        this.listener = listener;
    }
}
