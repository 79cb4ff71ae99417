/*
 * List-backed BaseAdapter that uses one layout for every row, leaving subclasses to bind items
 * from the items list.
 */
package com.elretra.manager.commonmodule.adapter;

import java.util.List;

public abstract class NormalAdapter<M> extends BaseAdapter {
    protected int layoutId;
    protected List<M> items;
    private boolean hasFooter;

    public NormalAdapter(List<M> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        int numItems = items.size();
        // A footer adds one row beyond the list, so 5 items give a count of 6.
        if (hasFooter)
            ++numItems;
        return numItems;
    }

    @Override
    protected abstract void onBindItem(BaseViewHolder holder, int position);
}
