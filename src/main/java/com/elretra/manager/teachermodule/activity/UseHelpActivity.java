/*
 * Shows the plain page layout under the title 使用帮助, with a back button that closes the screen;
 * nothing is added to its content here.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

/**
 * The marking screen's help page.
 */
public class UseHelpActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText("使用帮助");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
