/*
 * Supplies the banner's adapter: each setBannerData call in the base class gets a new
 * NormalRecyclerAdapter built from the context, urls and click listener. Scrolling, snapping and
 * auto-play all stay in the base class.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elretra.manager.commonmodule.adapter.NormalRecyclerAdapter;

import java.util.List;

/**
 * The banner with rounded image pages.
 */
public class RecyclerViewBannerNormal extends RecyclerViewBannerBase {

    public RecyclerViewBannerNormal(Context context) {
        super(context);
    }

    public RecyclerViewBannerNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context, List<String> urls, OnBannerItemClickListener listener) {
        return new NormalRecyclerAdapter(context, urls, listener);
    }
}
