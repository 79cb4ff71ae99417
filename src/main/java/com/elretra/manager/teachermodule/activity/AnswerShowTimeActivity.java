/*
 * Lets the user pick when answers become visible: 0 shows them after the exercise ends, 1 as soon
 * as the student finishes. The current choice arrives as show_type. Checking either radio button
 * immediately returns the new value with a label and closes the screen, so there is no separate
 * confirm step.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

public class AnswerShowTimeActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton, rightButton;
    MarqueeTextView titleText;
    RadioGroup radioGroup;
    RadioButton studentDoneRadio, endRadio;
    private int showType;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            this.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_answer_show_time;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        rightButton = findView(R.id.normal_topbar_right2);
        studentDoneRadio = findView(R.id.rb_student_compelet);
        endRadio = findView(R.id.rb_lainxi_end);
        radioGroup = findView(R.id.rg_list);
        backButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleText.setText("答案显示时间");
        setupListeners();
    }

    private void setupListeners() {
        showType = this.getIntent().getIntExtra("show_type", -1);
        // Any other value, including the default -1, leaves both buttons unchecked.
        if (showType == 0) {
            endRadio.setChecked(true);
        } else if (showType == 1) {
            studentDoneRadio.setChecked(true);
        }
        // The listener is attached after the initial check so that preselecting a button does not
        // close the screen at once.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rb_student_compelet) {
                    showType = 1;
                    finishWithResult();

                } else if (id == R.id.rb_lainxi_end) {
                    showType = 0;
                    finishWithResult();
                }
            }
        });
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("show_type", showType);
        // Only 0 and 1 reach this point: 0 maps to the after-exercise label and 1 to the immediate
        // label.
        if (showType == 0) {
            intent.putExtra("show_string", "练习结束后显示");
        } else {
            intent.putExtra("show_string", "学生做完立即出现");
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
