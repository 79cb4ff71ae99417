// Stand-in for the maker's player module (com.whj.k12ijkplayer): opens VideoPlayerActivity to play one video.
package com.whj.k12ijkplayer;

import android.app.Activity;
import android.content.Intent;

public class VideoPlayer {
    private final Activity activity;
    private String title;
    private String url;

    private VideoPlayer(Activity activity) {
        this.activity = activity;
    }

    public static VideoPlayer with(Activity activity) {
        return new VideoPlayer(activity);
    }

    public VideoPlayer setTitle(String title) {
        this.title = title;
        return this;
    }

    public VideoPlayer setUrl(String url) {
        this.url = url;
        return this;
    }

    public void start() {
        activity.startActivity(new Intent(activity, VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_TITLE, title)
                .putExtra(VideoPlayerActivity.EXTRA_URL, url));
    }

    public void play() {
        start();
    }
}
