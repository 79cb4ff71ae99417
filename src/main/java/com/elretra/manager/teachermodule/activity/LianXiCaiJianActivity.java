/*
 * Shows a two-column grid of images whose file paths arrive in the "lists" extra, and lets the
 * user crop each one. Tapping a cell records its position and opens ScanActivity with that path.
 * When ScanActivity returns RESULT_OK, the cropped file path replaces the entry at the recorded
 * position and the grid redraws. The top-right button hands the edited list back to the caller
 * with result code 101.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.ArrayList;

public class LianXiCaiJianActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    RecyclerView recyclerView;


    /**
     * Holds the paths from the intent. Crops edit it in place, and the whole list is returned when
     * the user finishes.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private BaseAdapter adapter;
    /**
     * Side length in pixels of each square cell, computed once in initData before any item is
     * bound.
     */
    private int imageSize = 0;
    /**
     * Position of the last tapped cell. onActivityResult writes the cropped path there, so it has
     * to stay in step with the item that was sent to ScanActivity.
     */
    private int clickedIndex = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes.normal_topbar_back) {
            // Back finishes without calling setResult, so the caller gets Android's default
            // canceled result and none of the crops.
            finish();

        }else if (view.getId() == ResourceIds.IdRes.normal_topbar_right2) {
            Intent intent = new Intent();
            intent.putExtra("lists",imagePaths);
            // Result code 101 carries the full current list, including every crop made on this
            // screen.
            setResult(101,intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_lianxi_caijian;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_right2);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes.recycler);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The caller must supply the "lists" extra, because addAll on a null collection throws
        // NullPointerException.
        imagePaths.addAll(getIntent().getStringArrayListExtra("lists"));
        // Splits the screen width, minus 100 px, between the two columns. For a 1080 px wide
        // display, (1080 - 100) / 2 = 490 px per cell.
        imageSize = (getWindowManager().getDefaultDisplay().getWidth() - 100) / 2;
        rightButton.setText("完成");
        GridLayoutManager manager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int i) {
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes.img);
                // Fresh square params are set on every bind, so recycled views always get the
                // computed size and a 10 px gap below.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
                layoutParams.bottomMargin = 10;
                simpleDraweeView.setLayoutParams(layoutParams);
                Uri photoUri = Uri.parse("file://" + imagePaths.get(i));
                ImageDecodeOptions options = ImageDecodeOptions.newBuilder().build();
                // The resize options ask Fresco to decode at the cell size rather than the full
                // photo size. Auto-rotate applies the image's EXIF orientation.
                ImageRequest imagerequest = ImageRequestBuilder.newBuilderWithSource(photoUri).setImageDecodeOptions(options).setAutoRotateEnabled(true).setResizeOptions(new ResizeOptions(simpleDraweeView.getLayoutParams().width, simpleDraweeView.getLayoutParams().height)).build();
                // Passing the old controller lets Fresco reuse it when a recycled view gets a new
                // image.
                simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController()).setImageRequest(imagerequest).build());
            }

            @Override
            protected int getLayoutId(int i) {
                return ResourceIds.LayoutRes.item_lianxi_caijian;
            }

            @Override
            public int getItemCount() {
                return imagePaths.size();
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickedIndex = position;
                Intent intent = new Intent(LianXiCaiJianActivity.this, ScanActivity.class);
                intent.putExtra("imagePath", imagePaths.get(position));
                // This request code is shared with LianXiPublishDailyActivity, and
                // onActivityResult matches on it.
                startActivityForResult(intent, LianXiPublishDailyActivity.cropRequestCode);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LianXiPublishDailyActivity.cropRequestCode && resultCode == RESULT_OK) {
            // Uses the "cropedImagePath" extra from ScanActivity. notifyDataSetChanged then
            // rebinds every cell, including the changed one.
            imagePaths.set(clickedIndex, data.getStringExtra("cropedImagePath"));
            adapter.notifyDataSetChanged();
        }

    }
}
