/*
 * Plays a video whose address arrives as the "url" intent extra, starting it as soon as the
 * screen's data is set up and releasing the player when the screen pauses. initView binds the top
 * bar and the player, and initData relies on those views when it sets the title, reads the address
 * and calls startPlayback. startPlayback sets playerStarted, so onPause only releases players once
 * setUp has run.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.whj.k12ijkplayer.K12JzvdStd;

public class WeiKePlayLocalActivity extends BaseActivity implements View.OnClickListener{

    /* ===============  ui ================ */
    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;

    K12JzvdStd videoPlayer;
    /* ===============  ui ================ */

    private String videoUrl;
    /**
     * Stays false until startPlayback completes, so a pause before playback was set up skips the
     * release call.
     */
    private boolean playerStarted = false;

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.actitivy_weike_play_local;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.id.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.id.normal_topbar_right2);
        videoPlayer = (K12JzvdStd) findView(ResourceIds.id.iv_video_bg);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("微课播放");
        videoUrl = getIntent().getStringExtra("url");
        startPlayback();
    }

    private void startPlayback() {
        videoPlayer.setUp(videoUrl, "",
                0);
        // Simulating a tap on the start button begins playback without user input; setUp must come
        // first so the player already has the address.
        videoPlayer.startButton.performClick();
        // The button is hidden, so the listener below only matters if something makes it visible
        // again.
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.gotoScreenFullscreen();
            }
        });
        playerStarted = true;
    }

    /**
     * Any exception from the pause call is caught and handed to printStackTrace, so pausing can never crash
     * the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (playerStarted) {
                // releaseAllVideos is called on the class rather than on videoPlayer, so it is not
                // limited to this screen's player.
                K12JzvdStd.releaseAllVideos();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any other id is ignored.
        if(v.getId() == ResourceIds.id.normal_topbar_back) {
            finish();
        }
    }
}
