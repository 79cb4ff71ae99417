/*
 * Lets the teacher pick one of three exercise types. Each choice opens LianXiPublishDailyActivity
 * with the type as the String "1", "2" or "3" and forwards group_id with from = 0. The page
 * registers with EventBus in initData, unregisters in onDestroy, and finishes when code 10122
 * arrives, which the publish result page posts from both of its buttons.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述:练习发布选择类型页
 */
public class LianXiPublishTypeActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backIcon;
    MarqueeTextView titleText;
    SimpleDraweeView normalIcon;
    SimpleDraweeView timeIcon;
    SimpleDraweeView voiceIcon;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId() == R.id.tv_nomal) {
            // The branches differ only in the type string. These are the same strings
            // LianXiFaBuFinishActivity compares type against.
            Intent intent = new Intent(this, LianXiPublishDailyActivity.class);
            intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
            intent.putExtra("type", "1");
            intent.putExtra("from", 0);
            // This page stays open after starting the next one; it closes only through the back
            // icon or event 10122.
            startActivity(intent);


        } else if (view.getId() == R.id.tv_time) {
            Intent intent = new Intent(this, LianXiPublishDailyActivity.class);
            intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
            intent.putExtra("type", "2");
            intent.putExtra("from", 0);
            startActivity(intent);


        } else if (view.getId() == R.id.tv_voice) {
            Intent intent = new Intent(this, LianXiPublishDailyActivity.class);
            intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
            intent.putExtra("type", "3");
            intent.putExtra("from", 0);
            startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_publish_type;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        normalIcon = (SimpleDraweeView) findView(R.id.tv_nomal);
        timeIcon = (SimpleDraweeView) findView(R.id.tv_time);
        voiceIcon = (SimpleDraweeView) findView(R.id.tv_voice);

        backIcon.setOnClickListener(this);
        normalIcon.setOnClickListener(this);
        timeIcon.setOnClickListener(this);
        voiceIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // EventBus throws if the same subscriber registers twice, so this must run once per
        // instance; onDestroy undoes it.
        EventBus.getDefault().register(this);
        titleText.setText("选择练习类型");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // 发布流程结束时关闭本页
        if (eventMessage.getCode() == 10122) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus keeps a reference to the destroyed activity and would go on
        // calling receiverEventBus on it.
        EventBus.getDefault().unregister(this);
    }
}
