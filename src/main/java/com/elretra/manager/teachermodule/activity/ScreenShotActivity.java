/*
 * Shows the class card's latest screenshot for the "class_id" extra, fetched from
 * classcard/screenshot/details. On success the returned file's url is loaded into the drawee view;
 * when there is no data or the request fails, the server's message goes into the text view
 * instead. Each outcome fills only one of the two views, and the page offers no retry beyond
 * reopening it.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Opened after a screenshot push to the class card of "class_id" has succeeded: the board's
 * latest screenshot (a file's url), or the server's message when it has none.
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
        final SimpleDraweeView pictureView = findView(R.id.iv_screenshot);
        final TextView messageView = findView(R.id.tv_content);
        HttpRequests.createSchoolTokenRequest(this, "classcard/screenshot/details").addHeader("k12av", "1.1").with(this)
                .addParams("class_id", getIntent().getStringExtra("class_id")).build()
                .execute(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UploadFileModel> response) {
                        // The file model's url is turned into a Uri by Utils.parseUri and handed
                        // to the drawee view, which loads it.
                        pictureView.setImageURI(Utils.parseUri(response.getData().getUrl()));
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // No data and failure are handled alike: the server's message is shown in
                        // place of a picture.
                        messageView.setText(ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        messageView.setText(ret.getMsg());
                    }
                });
    }
}
