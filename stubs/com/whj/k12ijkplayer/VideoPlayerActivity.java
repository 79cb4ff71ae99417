// Stand-in for the maker's player module (com.whj.k12ijkplayer): a screen that plays one video (extras "url", "title") in a K12JzvdStd.
package com.whj.k12ijkplayer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import cn.jzvd.Jzvd;

public class VideoPlayerActivity extends Activity {
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        K12JzvdStd player = new K12JzvdStd(this);
        player.setBackgroundColor(Color.BLACK);
        setContentView(player);
        player.setUp(getIntent().getStringExtra(EXTRA_URL), getIntent().getStringExtra(EXTRA_TITLE), Jzvd.SCREEN_NORMAL);
        player.startVideo();
    }

    @Override
    public void onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Jzvd.releaseAllVideos();
    }
}
