/*
 * Row holder that caches child view lookups by id in a SparseArray, so findViewById runs once per
 * found id per holder; setText returns the holder for chaining.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    protected final SparseArray<View> viewCache = new SparseArray<>();
    protected View rootView;
    public BaseViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
    }


    public <T extends View> T getView(@IdRes int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            // A missing id stores null, which get treats as absent, so that lookup repeats on
            // every call.
            viewCache.put(viewId, view);
        }
        // The cast is unchecked; a wrong type fails in the caller's assignment.
        return (T) view;
    }

    public View getRootView() {
        return rootView;
    }

    public BaseViewHolder setText(@IdRes int viewId, String text) {
        // The view with this id must be a TextView.
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }
}
