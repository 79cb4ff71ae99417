/*
 * Shows one topic of a class: the title and the item name come from the intent extras, and tapping
 * the students entry opens DaoxueStuActivity. The four values DaoxueStuActivity needs are copied
 * one by one from this screen's own intent, so an extra missing here arrives there missing too.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

/**
 * One guided-study topic of a class and course, opened from DaoXueCenterActivity; its students
 * are shown by DaoxueStuActivity, which takes the same extras.
 */
public class DaoxueListClassActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_daoxue_list_class;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        TextView nameView = findView(R.id.tv_class_name);
        TextView studentsView = findView(R.id.tv_students);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra("guiding_special_name"));
        nameView.setText(getIntent().getStringExtra("item_name"));
        studentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras must have been put as Strings, because getStringExtra returns null
                // for a value stored under another type.
                Intent intent = new Intent(DaoxueListClassActivity.this, DaoxueStuActivity.class);
                intent.putExtra("guiding_special_id", getIntent().getStringExtra("guiding_special_id"));
                intent.putExtra("class_id", getIntent().getStringExtra("class_id"));
                intent.putExtra("course_id", getIntent().getStringExtra("course_id"));
                intent.putExtra("is_toa", getIntent().getStringExtra("is_toa"));
                openActivity(intent);
            }
        });
    }
}
