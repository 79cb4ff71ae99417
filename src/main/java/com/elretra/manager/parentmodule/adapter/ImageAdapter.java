/*
 * Shows a list of image URLs as a RecyclerView grid and sizes each cell from the screen width. The
 * constructor attaches its own GridLayoutManager with one column per image up to three. Each bind
 * resizes the image view first, then loads a URL built for that size: through a controller from
 * ParentUtils when displayType is 2, otherwise with setImageURI.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.List;

/**
 * 描述：每一个子项都是一张图片
 */

public class ImageAdapter extends NormalAdapter<String> {
    private Context context;
    private GridLayoutManager gridLayoutManager;
    private int displayType;

    /**
     * imageUrls must be non-null. The column count is fixed here from the initial size, so it does
     * not follow later changes to the list.
     */
    public ImageAdapter(Context context, List<String> imageUrls, RecyclerView recyclerView, int displayType) {
        super(imageUrls, ParentResources.Layout.item_image_layout);
        this.context = context;
        this.displayType = displayType;
        // With an empty list a single-column layout manager is created.
        if (imageUrls.size() != 0)
            gridLayoutManager = new GridLayoutManager(context, (imageUrls.size() > 2) ? 3 : imageUrls.size());
        else
            gridLayoutManager = new GridLayoutManager(context, 1);
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
    }


    @Override
    protected void onBindItem(BaseViewHolder holder, int position) {
        SimpleDraweeView ivPhoto = (SimpleDraweeView) holder.getView(ParentResources.Id.ivPhoto);
        applyItemSize(ivPhoto, context);
        //设置图片的规格
        if (items.size() != 0) {
            if (displayType == 2) {
                // The size requested is the view's current width and height, not the layout params
                // set just above.
                ivPhoto.setController(ParentUtils.buildController(Utils.toUri(Utils.getSizedImageUrl(context, items.get(position), ivPhoto.getWidth(), ivPhoto.getHeight(), Utils.IMGTYPE.WH))));
            } else {
                ivPhoto.setImageURI(Utils.toUri(Utils.getSizedImageUrl(context, items.get(position), ivPhoto.getWidth(), ivPhoto.getHeight(), Utils.IMGTYPE.WH)));
            }
        }
    }

    /**
     * With col_width W and gap g (2dp in px): one image is W-2g wide and half as high; two are
     * (W-8g)/2 square; three or more are (W-6g)/3 square. Example: W = 1038 and g = 6 gives 495 px
     * cells for two images.
     */
    public void applyItemSize(ImageView imageView, Context context) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();

        //这里的是整个图片区域的宽度，需要减去activity的两个边距
        int col_width = ((WindowManager) context.getSystemService(context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - Utils.dipToPx(context, 14.0F);
        int webDpPx = Utils.dipToPx(context, 2);
        switch (items.size()) {
            case 1:
                params.width = col_width - webDpPx * 2;
                //高是宽的一半
                params.height = params.width / 2;
                break;
            case 2:
                params.width = (col_width - webDpPx * 4 * 2) / 2;
                params.height = params.width;
                break;
            default:
                params.width = (col_width - webDpPx * 3 * 2) / 3;
                params.height = params.width;
        }
        imageView.setLayoutParams(params);
    }

}
