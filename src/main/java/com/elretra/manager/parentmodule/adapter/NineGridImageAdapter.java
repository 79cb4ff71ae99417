/*
 * Feeds image URLs to a NineGridView, creating plain ImageViews and loading each one with Glide,
 * cropped to a square of fixed size. The cell size is computed once from the screen width, so all
 * cells in a grid are the same size.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.NineGridView;
import com.elretra.manager.parentmodule.ParentResources;

import java.util.List;

public class NineGridImageAdapter implements NineGridView.GridAdapter<String> {
    private Context context;
    private int itemWidth;
    private List<String> images;

    public NineGridImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        // Three cells share the screen width minus two 4 dp gaps and a 54 dp margin. At 1080 px
        // and density 3: (1080 − 24 − 162) / 3 = 298 px, with integer division.
        itemWidth = (Utils.getScreenWidth() - 2 * Utils.dp2px(4.0F) - Utils.dp2px(54.0F)) / 3;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no views are asked for.
        return images == null ? 0 : images.size();
    }

    @Override
    public View getView(int position, View convertView) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setBackgroundColor(ContextCompat.getColor(context, ParentResources.Color2.base_F2F2F2));
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            imageView = (ImageView) convertView;
        }
        String url = images.get(position);
        // Glide decodes at itemWidth square and center-crops, so each cell shows a square image
        // whatever the source's aspect ratio.
        Glide.with(context).load(url).centerCrop().override(itemWidth, itemWidth).into(imageView);
        return imageView;
    }
}
