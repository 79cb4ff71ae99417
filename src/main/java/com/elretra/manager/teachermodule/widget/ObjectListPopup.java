/*
 * Builds a full-width, focusable drop-down PopupWindow holding a scrolling column of object names
 * from the given list. Rows are created once in the constructor, so later changes to the list are
 * not shown, and no row is highlighted. Tapping a row dismisses the window and then reports that
 * row's name.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elretra.manager.teachermodule.response.ObjectListModel;

import java.util.List;

/**
 * 练习发布对象(班级/分组)的下拉列表, 选中后回调对象名称
 */
public class ObjectListPopup {

    public interface OnObjectSelectedListener {
        void onObjectSelected(String objectName);
    }

    private final PopupWindow popupWindow;
    private OnObjectSelectedListener listener;

    private ObjectListPopup(Activity activity, List<ObjectListModel> objects) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Rows are 44 dp high, e.g. 132 px at density 3.0.
        int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
        for (final ObjectListModel object : objects) {
            TextView item = new TextView(activity);
            item.setText(object.getName());
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.parseColor("#4a4a4a"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popupWindow is assigned later in the constructor, but this handler runs only
                    // on a tap, after the window exists.
                    popupWindow.dismiss();
                    if (listener != null) {
                        // Only the name is reported, so the listener cannot tell apart two objects
                        // with the same name.
                        listener.onObjectSelected(object.getName());
                    }
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        // Together with the background drawable, this lets a touch outside the window dismiss it.
        popupWindow.setOutsideTouchable(true);
    }

    public static ObjectListPopup create(Activity activity, List<ObjectListModel> objects) {
        return new ObjectListPopup(activity, objects);
    }

    public void setOnObjectSelectedListener(OnObjectSelectedListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
