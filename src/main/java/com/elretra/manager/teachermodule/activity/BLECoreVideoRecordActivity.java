package com.elretra.manager.teachermodule.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import java.io.File;

/**
 * Micro-lesson recording over the question screenshot ("bleCoreVedioRecordBg") with the smart
 * pen. The pen (BLE) and the screen recorder are device features; this screen shows the page
 * the lesson is recorded on.
 */
public class BLECoreVideoRecordActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText(getIntent().getStringExtra("title"));
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView background = new ImageView(this);
        ((FrameLayout) findView(R.id.t_plain_content)).addView(background);
        String path = getIntent().getStringExtra("bleCoreVedioRecordBg");
        // Without the extra the page stays blank. The extra is a path to a file on the device,
        // which Glide loads into the image view.
        if (path != null) {
            Glide.with(this).load(new File(path)).into(background);
        }
    }
}
