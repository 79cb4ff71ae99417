/*
 * Shows one student's file by placing StuFileShijianFragment, built from the "grade_id" and
 * "student_id" extras, into the id_content container under the title 学生档案. The back button closes
 * the screen.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.StuFileShijianFragment;

/**
 * A student's file: the records of "student_id" shown by StuFileShijianFragment.
 */
public class StudentFileActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_student_file;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("学生档案");
        // Uses replace rather than add, so the container ends up holding only this fragment. A
        // missing extra reaches newInstance as null.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.id_content, StuFileShijianFragment.newInstance(getIntent().getStringExtra("grade_id"), getIntent().getStringExtra("student_id")))
                .commit();
    }
}
