/*
 * Shows a three-column grid of answer images whose identifiers arrive in the "list" string-array
 * extra, and opens a full-screen pager when one is tapped. initViews binds the views, then
 * initData copies the extra, reads the screen width and builds the grid, in that order, because
 * each cell's size is computed from screenWidth when it is bound.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources.Id;
import com.elretra.manager.parentmodule.ParentResources.Layout;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

public class LianXiDaAnActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    RecyclerView recyclerView;
    /**
     * Display width in pixels, read once in initData and used to size every grid cell.
     */
    private int screenWidth;
    private NormalAdapter adapter;

    /**
     * Backing list shared by the grid adapter and the pager launch, so adapter positions index it
     * directly.
     */
    private ArrayList<String> answerList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return Layout.lianxi_daan;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initViews() {
        recyclerView = findView(Id.lianxi_daan);
        backButton = findView(Id.normal_topbar_back);
        titleView = findView(Id.normal_topbar_title);
        rightButton = findView(Id.normal_topbar_right2);

        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("练习答案");
        // addAll throws if the starting intent carries no "list" extra, so callers must always
        // supply one.
        answerList.addAll(getIntent().getStringArrayListExtra("list"));
        screenWidth = getScreenWidth();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // Three columns with vertical scrolling, matching the divide-by-3 used when each cell is
        // sized.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new NormalAdapter<String>(answerList, Layout.item_lianxi_daan) {
            @Override
            protected void onBindItem(BaseViewHolder helper, int position) {
                SimpleDraweeView img = (SimpleDraweeView) helper.getView(Id.img);
                // Image identifiers are turned into a sized URL by Utils.getImageUrl, using the
                // view's current width and height, before being handed to Fresco.
                img.setImageURI(Utils.toUri(Utils.getImageUrl(img.getContext(), answerList.get(position), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
                // Each cell is a square of (screenWidth - 120) / 3; on a 1080-pixel-wide display
                // that is 960 / 3 = 320 pixels per side.
                img.setLayoutParams(new LinearLayout.LayoutParams((screenWidth - 120) / 3, (screenWidth - 120) / 3));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The whole list is converted to URLs and the pager opens at the tapped index, so
                // the user can swipe to the neighbouring answers.
                PhotoPagerActivity.start(LianXiDaAnActivity.this, ParentUtils.toImageUrls(LianXiDaAnActivity.this, answerList), position);
            }
        });
    }

    private int getScreenWidth() {
        WindowManager wm = this.getWindowManager();
        // Display.getWidth is used here, so the value is the default display's width in pixels,
        // not the activity window's width.
        return wm.getDefaultDisplay().getWidth();
    }
}
