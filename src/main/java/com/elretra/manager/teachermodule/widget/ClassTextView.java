/*
 * TextView whose text size is set from how many labels share its row.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * 年级/班级名称标签: 同一行的个数越多字越小
 */
public class ClassTextView extends AppCompatTextView {

    public ClassTextView(Context context) {
        super(context);
    }

    public ClassTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextNumber(int count) {
        // More than 4 items gives 12 sp, otherwise 14 sp, e.g. 5 gives 12 and 4 gives 14.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, count > 4 ? 12 : 14);
    }
}
