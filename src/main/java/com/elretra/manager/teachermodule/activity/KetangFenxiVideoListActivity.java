/*
 * Plays videos whose relative paths arrive as one comma-separated "uri" extra, one list row per
 * path. Rows start as placeholders; tapping a row marks it as the only checked item and rebinds
 * the list, and binding a checked row reveals its player, points it at the base URL plus the path
 * and starts playback. Playback is released when a visible player row leaves the window and, once
 * any row has been tapped, when the screen pauses.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cn.jzvd.Jzvd;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.KetangFenxiVideoModel;
import com.elretra.manager.teachermodule.utils.StringUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.whj.k12ijkplayer.K12JzvdStd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KetangFenxiVideoListActivity extends BaseActivity{
    MarqueeTextView titleText;
    IconTextView backIcon;
    RecyclerView recyclerView;
    /**
     * Stays empty unless a uri is given; the list from Arrays.asList is fixed in size and is only
     * read.
     */
    List<String> urls = new ArrayList<>();
    List<KetangFenxiVideoModel> videos = new ArrayList<>();
    String uri,name;
    /**
     * Holds whichever row was bound last and is overwritten on every bind, so the fullscreen
     * handler uses the per-bind rowPlayer instead.
     */
    K12JzvdStd player;
    LinearLayout imageLayout;
    /**
     * Set on the first tap; onPause releases players only after this is true.
     */
    private boolean hasSelected = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ketang_video_list;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.ketang_video_recycle);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        uri = getIntent().getStringExtra("uri");
        name = getIntent().getStringExtra("name");
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupList();
    }

    private void setupList() {
        titleText.setText(name);
        if (!StringUtils.isEmpty((CharSequence) uri)) {
            // Example: "a.mp4,b.mp4" gives two rows with indexes 0 and 1, titled "视频1" and "视频2"
            // when played.
            urls = Arrays.asList(uri.split(","));
        }
        for (int i = 0; i < urls.size(); i++) {
            videos.add(new KetangFenxiVideoModel(i, urls.get(i), false));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        final NormalAdapter normalAdapter = new NormalAdapter<KetangFenxiVideoModel>(videos, R.layout.activity_video_play) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                imageLayout = (LinearLayout) holder.getView(R.id.jc_ketnagfenxi_img);
                player = (K12JzvdStd) holder.getView(R.id.jc_daoxue_timu_video);
                // Rows are recycled, so both branches set the visibility of the placeholder and
                // the player.
                if (videos.get(position).isCheck()) {
                    imageLayout.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    // The stream address is the app's base URL followed by the stored relative
                    // path; the title uses the 1-based position.
                    player.setUp(TeacherUtils.getBaseUrl(KetangFenxiVideoListActivity.this) + videos.get(position).getUrl()
                            , "视频" + (position + 1), 0);
                    // Clicking the start button in code begins playback as soon as the checked row
                    // is bound.
                    player.startButton.performClick();
                    final K12JzvdStd rowPlayer = player;
                    player.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rowPlayer.gotoScreenFullscreen();
                        }
                    });
                } else {
                    imageLayout.setVisibility(View.VISIBLE);
                    player.setVisibility(View.GONE);
                }
            }
        };
        normalAdapter.setItemClickListener((ItemClickListener) position -> {
            // Leaves exactly the tapped row checked; tapping the same row again keeps it checked
            // and rebinds it.
            for (int i = 0; i < videos.size(); i++) {
                if (i == position) {
                    videos.get(i).setCheck(true);
                } else {
                    videos.get(i).setCheck(false);
                }
            }
            // Rebinding every row hides the player of the row that was checked before.
            normalAdapter.notifyDataSetChanged();
            hasSelected = true;
        });
        recyclerView.setAdapter(normalAdapter);
        // When a row holding a player scrolls out of view, Jzvd.releaseAllVideos() is called for that player.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                K12JzvdStd jzvdStd = (K12JzvdStd) view.findViewById(R.id.jc_daoxue_timu_video);
                // Only a row whose player is showing triggers the release; placeholder rows leave
                // playback alone.
                if (jzvdStd != null && jzvdStd.getVisibility() == View.VISIBLE) {
                    Jzvd.releaseAllVideos();
                }
            }

            @Override
            public void onChildViewAttachedToWindow(View view) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from releasing is caught and printed so onPause still completes.
        try {
            if (hasSelected) {
                K12JzvdStd.releaseAllVideos();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
