/*
 * Lists videos whose relative paths arrive in the "uri" intent extra; each row shows a placeholder
 * image until tapped. A tap marks only that item checked and clears the rest, then rebinds every
 * row. The checked row swaps to the player, prefixes its path with the session user's file base
 * and starts playback. The check flags in videoList are the state shared between the click
 * listener and the bind code. Playback is released when a row with a visible player detaches from
 * the window, and when the activity pauses.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.jzvd.Jzvd;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.KetangFenxiVideoModel;
import com.whj.k12ijkplayer.K12JzvdStd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KetangFenxiVideoListActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    RecyclerView recyclerView;
    /**
     * Starts empty, so a missing or empty extra produces zero rows instead of a split result.
     */
    List<String> uriList = new ArrayList<>();
    List<KetangFenxiVideoModel> videoList = new ArrayList<>();
    private boolean hasSelection = false;
    String videoUri, videoName;
    /**
     * Reassigned on every bind, so after scrolling it points at the most recently bound row, not
     * at any particular item.
     */
    LinearLayout imageLayout;
    K12JzvdStd videoPlayer;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_ketang_video_list;
    }

    @Override
    public void initViews() {
        backButton = findView(ParentResources.Id.normal_topbar_back);
        titleView = findView(ParentResources.Id.normal_topbar_title);
        recyclerView = findView(ParentResources.Id.ketang_video_recycle);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        videoUri = getIntent().getStringExtra("uri");
        videoName = getIntent().getStringExtra("name");
        titleView.setText(videoName);
        // The "uri" extra holds a comma-separated list of video paths
        if (null != videoUri)
            if (0 != videoUri.length())
                uriList = Arrays.asList(videoUri.split(","));

        // Each entry gets its index as id and starts unchecked. For example, "a.mp4,b.mp4" gives
        // items 0 and 1. "a.mp4," gives only one item, because split drops trailing empty strings.
        for (int i = 0; i < uriList.size(); i++) {
            videoList.add(new KetangFenxiVideoModel(i, uriList.get(i), false));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        final NormalAdapter adapter = new NormalAdapter<KetangFenxiVideoModel>(videoList, ParentResources.Layout.activity_video_play) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                imageLayout = holder.getView(ParentResources.Id.jc_ketnagfenxi_img);
                videoPlayer = holder.getView(ParentResources.Id.jc_daoxue_timu_video);
                if (videoList.get(position).isCheck()) {
                    imageLayout.setVisibility(View.GONE);
                    videoPlayer.setVisibility(View.VISIBLE);
                    // The full address is the user's getFile() value plus the item's path. The
                    // title uses a 1-based number, so position 0 is labelled "视频1".
                    videoPlayer.setUp(SessionManager.getInstance().getUser(KetangFenxiVideoListActivity.this).getFile() + videoList.get(position).getUrl(), "视频" + (position + 1), 0);
                    // Captured in a final local because the videoPlayer field changes on later
                    // binds, and the listener must fullscreen this row's player.
                    final K12JzvdStd boundPlayer = videoPlayer;
                    videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boundPlayer.gotoScreenFullscreen();
                        }
                    });
                    // Start playback right away for the selected item
                    videoPlayer.startButton.performClick();
                } else {
                    // Rows are recycled, so both branches set visibility explicitly; otherwise a
                    // reused row could still show an old player.
                    imageLayout.setVisibility(View.VISIBLE);
                    videoPlayer.setVisibility(View.GONE);
                }
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // After the loop exactly the tapped position is checked. The full rebind is what
                // turns the previously playing row back into its image.
                for (int i = 0; i < videoList.size(); i++) {
                    if (i == position) {
                        videoList.get(i).setCheck(true);
                    } else {
                        videoList.get(i).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
                hasSelection = true;
            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // Stop playback when a row holding a player scrolls out of view
                K12JzvdStd jzvd = view.findViewById(ParentResources.Id.jc_daoxue_timu_video);
                // Rows whose player is hidden are ignored. releaseAllVideos stops all players, not just
                // the one in this row.
                if (jzvd != null && jzvd.getVisibility() == View.VISIBLE) {
                    Jzvd.releaseAllVideos();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases every player so audio and video stop while the screen is not in the foreground.
        Jzvd.releaseAllVideos();
    }
}
