/*
 * Banner adapter that shows image URLs as rounded, center-cropped SimpleDraweeViews and simulates
 * endless scrolling. With more than one URL it reports Integer.MAX_VALUE rows and maps each
 * position back to a list index by position modulo list size, both for the image it loads and for
 * the index passed to the click listener. Each holder is a bare SimpleDraweeView built in code and
 * sized to fill its parent. The corner rounding and the click handler are applied again on every
 * bind.
 */
package com.elretra.manager.commonmodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.RecyclerViewBannerBase;

import java.util.List;

public class NormalRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> imageUrls;
    private RecyclerViewBannerBase.OnBannerItemClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder( (NormalHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNormalHolder(parent,viewType);
    }

    public NormalRecyclerAdapter(Context context, List<String> imageUrls, RecyclerViewBannerBase.OnBannerItemClickListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    public NormalHolder createNormalHolder( ViewGroup parent, int viewType) {
        // viewType is ignored, because every row is the same kind of image view.
        return  new NormalHolder(new SimpleDraweeView(context));
    }


    public void bindHolder(NormalHolder holder, final int position) {
        // An empty list still reports Integer.MAX_VALUE rows, so this guard is what keeps the
        // modulo below from dividing by zero.
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        // With 3 URLs, position 7 gives 7 % 3 = 1, the second URL.
        String imageUrl = imageUrls.get(position % imageUrls.size());
        SimpleDraweeView imaView = (SimpleDraweeView) holder.itemView;
        // Rounds every corner by 10 pixels, using a new hierarchy on each bind.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(10.0F);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources()).build();
        hierarchy.setRoundingParams(roundingParams);
        imaView.setHierarchy(hierarchy);
        Utils.loadImage(imaView,Utils.parseUri(imageUrl));
        imaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the list index, not the raw position: position 7 with 3 URLs reports
                    // 1.
                    listener.onItemClick(position % imageUrls.size());
                }
            }
        });

    }

    /**
     * A single URL gives one row, so the banner doesn't scroll; any other size, zero included,
     * gives Integer.MAX_VALUE.
     */
    @Override
    public int getItemCount() {
        //多于一张时无限循环轮播
        return imageUrls.size() == 1 ? imageUrls.size() : Integer.MAX_VALUE;
    }

    class NormalHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        NormalHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView;
            // Fills the banner area in both directions.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
