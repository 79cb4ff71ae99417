/*
 * A title-less Dialog with a message line and three stacked buttons whose texts and visibility
 * come from setData. The first button dismisses and calls onConfirm, which forwards to
 * onDeleteThisClass. The second dismisses and calls onCancel, which forwards to
 * onDeleteAllClasses. The third only dismisses. setData must run before the dialog is shown,
 * because the first two buttons get their text only there.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 删除班牌公告的确认框。公告发给多个班而当前在某班时, 可选"仅删除本班"或"删除全部班级";
 * 否则只确认删除。页面覆盖 onConfirm/onDeleteThisClass(删本班) 与 onCancel/onDeleteAllClasses(删全部)。
 */
public class DeletClassCardDialog extends Dialog {
    private final TextView messageView;
    private final TextView thisClassButton;
    private final TextView allClassesButton;

    public DeletClassCardDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#4a4a4a"));
        layout.addView(messageView);
        thisClassButton = createButton(context, layout);
        // Creation order fixes the stacking: message, this-class button, all-classes button, then
        // cancel.
        allClassesButton = createButton(context, layout);
        thisClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action dismisses first, then runs its overridable hook.
                dismiss();
                onConfirm();
            }
        });
        allClassesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Despite the name, this path is the delete-all-classes action, not a cancel.
                onCancel();
            }
        });
        TextView cancel = createButton(context, layout);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
    }

    private static TextView createButton(Context context, LinearLayout layout) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#d63e3e"));
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * context.getResources().getDisplayMetrics().density)));
        return button;
    }

    /**
     * @param classId    当前班级, 为空表示不在某个班级下
     * @param type       公告类型
     * @param classCount 公告发送的班级数
     */
    public void setData(String classId, int type, int classCount) {
        // Two-scope mode needs both a current class and more than one target class. E.g. classId
        // "7" with classCount 3 shows both choices, while classCount 1, or a null or empty
        // classId, shows a single delete button.
        if (!TextUtils.isEmpty(classId) && classCount > 1) {
            messageView.setText("该公告已发送到" + classCount + "个班级，请选择删除范围");
            thisClassButton.setText("仅删除本班");
            allClassesButton.setText("删除全部班级");
            allClassesButton.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("确定删除该公告吗？");
            thisClassButton.setText("删除");
            // With the second button hidden, only the first button, labelled as a plain delete,
            // leads to onDeleteThisClass in this mode.
            allClassesButton.setVisibility(View.GONE);
        }
    }

    public void bindContent(String classId, int type, int classCount) {
        setData(classId, type, classCount);
    }

    /**
     * Pages can override either the outer or the inner method; overriding onConfirm without
     * calling super skips onDeleteThisClass.
     */
    public void onConfirm() {
        onDeleteThisClass();
    }

    public void onDeleteThisClass() {
    }

    public void onCancel() {
        onDeleteAllClasses();
    }

    public void onDeleteAllClasses() {
    }
}
