package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

/**
 * Opened after a screenshot push to the class card of "class_id" has succeeded.
 */
public class ScreenShotActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_shot;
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
        titleView.setText("班牌截屏");
    }
}
