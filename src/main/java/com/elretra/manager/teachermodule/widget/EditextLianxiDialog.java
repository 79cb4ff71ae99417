/*
 * A title-less Dialog pinned to the bottom of the screen at full width, showing three equal-height
 * rows. Edit and delete call overridable empty hooks without dismissing, so a subclass decides
 * when to close. Cancel only dismisses.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 练习详情右上角的菜单: 编辑、删除; 页面覆盖 onEditClick / onDeleteClick
 */
public class EditextLianxiDialog extends Dialog {

    public EditextLianxiDialog(Activity activity, int state, int haveStem) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Rows are stacked in the order they are added, each 48 dp high.
        addButton(activity, layout, "编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        addButton(activity, layout, "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick();
            }
        });
        addButton(activity, layout, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        // Gravity and layout are applied to the window so it sits at the bottom, spans the full
        // width and is only as tall as its rows.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static void addButton(Activity activity, LinearLayout layout, String text, View.OnClickListener listener) {
        TextView button = new TextView(activity);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#4a4a4a"));
        button.setOnClickListener(listener);
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * activity.getResources().getDisplayMetrics().density)));
    }

    /**
     * Called on each edit tap while the dialog stays open; call dismiss() here if it should close.
     */
    public void onEditClick() {
    }

    public void onDeleteClick() {
    }
}
