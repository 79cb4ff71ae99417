package com.elretra.manager.commonmodule.widget.refresh;

import android.view.View;

/**
 * The row holder of BaseLoadMoreAdapter: the shared BaseViewHolder, with getViewById as another
 * name for getView.
 */
public class BaseViewHolder extends com.elretra.manager.commonmodule.adapter.BaseViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * T is chosen by the caller; asking for the wrong view type throws a ClassCastException where
     * the result is used.
     */
    public <T extends View> T getViewById(int viewId) {
        return getView(viewId);
    }
}
