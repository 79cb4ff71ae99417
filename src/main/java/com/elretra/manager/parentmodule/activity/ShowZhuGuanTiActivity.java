/*
 * Shows the image files passed in the launching intent under "files" as a three-column grid of
 * square thumbnails under a fixed title. Tapping a thumbnail opens a full-screen pager over all of
 * them, starting at that position. initView must run before initData. initData fills the list,
 * reads the screen size and passes it to initGrid, whose adapter sizes each cell from that width
 * when it binds.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

public class ShowZhuGuanTiActivity extends BaseActivity {
    private MarqueeTextView titleText;
    private IconTextView backButton;
    private RecyclerView recyclerView;
    /**
     * Backing list for both the grid adapter and the photo pager. It is filled once in initData
     * from the intent extra, so a grid position and a pager index always refer to the same file.
     */
    private ArrayList<String> files = new ArrayList<>();
    private NormalAdapter adapter;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_show_zhuguanti;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        recyclerView = (RecyclerView) findView(ParentResources.Id.zg_recyclerview);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // addAll throws NullPointerException on a null list, so the launching intent must carry a
        // "files" string list extra.
        files.addAll(getIntent().getStringArrayListExtra("files"));
        //这里设置显示一个主观题的答案
        titleText.setText("主观题答题区");

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels, read once here and captured by the adapter in initGrid.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        initGrid(width, height);
    }

    private void initGrid(final int width, final int height) {
        //RecyclerView布局自动测量
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setAutoMeasureEnabled(true);
        this.recyclerView.setLayoutManager(manager);
        adapter = new NormalAdapter<String>(files, ParentResources.Layout.item_zg_show) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(ParentResources.Id.img);
                //动态设置RecyclerView Item的宽高
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Each cell is square, with a side of a quarter of the screen width minus 60 px,
                // using integer division. On a 1080 px wide screen that is (1080 - 60) / 4 = 255
                // px by 255 px.
                params.width = (width - 60) / 4;
                params.height = params.width;
                imageView.setLayoutParams(params);
                // The image URL is built from the file entry and the view's current size in WH
                // mode, then turned into a URI for the drawee to load.
                String oldUrl = Utils.getImageUrl(ShowZhuGuanTiActivity.this, files.get(position),
                        imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH);
                imageView.setImageURI(Utils.toImageUri(oldUrl));
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The pager gets URLs built from the whole files list plus the tapped position, so
                // it opens on the same image that was tapped.
                PhotoPagerActivity.launch(ShowZhuGuanTiActivity.this,
                        ParentUtils.buildPhotoUrls(ShowZhuGuanTiActivity.this, files), position);
            }
        });
    }
}
