package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

/**
 * Correction of one student's exercise ("student_id", "exercise_id", "class_id"; "lainxi_type" 0
 * first marking, 1 re-marking, 2 viewing corrections). "完成" hands RESULT_OK back so the caller
 * reloads the answers.
 */
public class LianxiCorrectActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText(getIntent().getStringExtra("student_name"));
        IconTextView doneButton = findView(R.id.normal_topbar_right2);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        findView(R.id.normal_topbar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_right2) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
