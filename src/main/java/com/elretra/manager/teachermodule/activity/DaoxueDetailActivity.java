/*
 * Shows a course detail screen with a fixed title and a back button that closes it; the layout
 * supplies the rest, and no intent extras are read here.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

/**
 * Course detail of a guided-study lesson ("courseId", "classId", "is_toa", "listStatus").
 */
public class DaoxueDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_daoxue_detail;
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
        titleView.setText("课程详情");
    }
}
