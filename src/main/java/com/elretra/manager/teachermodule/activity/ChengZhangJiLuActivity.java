package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import java.util.ArrayList;

/**
 * Growth records, opened from the home screen (app 22, "from_type" "1"); the top-right button
 * opens ChengZhangJiLuFaBuActivity to publish one.
 */
public class ChengZhangJiLuActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_chengzhang_jilu;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        IconTextView publishButton = findView(R.id.normal_topbar_right2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("成长记录");
        publishButton.setText("发布");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChengZhangJiLuActivity.this, ChengZhangJiLuFaBuActivity.class);
                // ChengZhangJiLuFaBuActivity reads its tag list from the extras bundle
                intent.putExtra("mList", new ArrayList<>());
                openActivity(intent);
            }
        });
    }
}
