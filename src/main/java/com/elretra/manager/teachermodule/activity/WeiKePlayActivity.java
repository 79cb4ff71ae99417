/*
 * Plays a micro-lesson video. initData sends the "weike_id" extra as the uuid of a
 * weike_new/details request. On success it hands the returned file URL to the K12JzvdStd player
 * and starts playback. onPause releases every player, so playback stops whenever the screen is
 * paused.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.WeiKeiDetailResponseModel;
import com.whj.k12ijkplayer.K12JzvdStd;

/**
 * Plays a stored micro-lesson: looks up "weike_id" through weike_new/details and plays its file.
 */
public class WeiKePlayActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    K12JzvdStd videoPlayer;

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.actitivy_weike_play_local;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.id.normal_topbar_title);
        videoPlayer = (K12JzvdStd) findView(ResourceIds.id.iv_video_bg);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("微课播放");
        // The request is tied to this activity through with(this). It needs the school token and
        // the same k12av header as the other school requests.
        HttpRequests.createSchoolTokenRequest(this, "weike_new/details").with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", getIntent().getStringExtra("weike_id"))
                .build()
                .execute(new BaseHttpCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> response) {
                        // The empty string leaves the player's title blank. Playback begins by
                        // clicking the player's own start button in code, just as if the user had
                        // pressed it.
                        videoPlayer.setUp(response.getData().getFile_url(), "", 0);
                        videoPlayer.startButton.performClick();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the server's message is shown and the player is never given a
                        // URL.
                        showMessage(ret.getMsg());
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The release is static, so it stops all players, not only this screen's.
        K12JzvdStd.releaseAllVideos();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.normal_topbar_back) {
            finish();
        }
    }
}
