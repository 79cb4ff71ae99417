// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): an adapter whose items (MultiItemEntity) pick their layout by item type.
package com.chad.library.adapter.base;

import android.util.SparseIntArray;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/** Items must implement MultiItemEntity; T is left unbounded so raw subclasses may bind with convert(BaseViewHolder, Object). */
public abstract class BaseMultiItemQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int index) {
        // An item that is not a MultiItemEntity throws here; the library gives it a default type.
        return ((MultiItemEntity) mData.get(index)).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layouts.get(viewType);
    }
}
