/*
 * RecyclerView adapter base in which a row's view type is its layout resource id: getItemViewType
 * returns getLayoutId(position), and onCreateViewHolder inflates that id into a BaseViewHolder. On
 * each bind, bindItem attaches click and long-click handlers to the row's root view when those
 * listeners are set, then hands off to the subclass's onBindItem. The listeners are only attached
 * during a bind, so one set after rows are bound only reaches rows bound later.
 */
package com.elretra.manager.commonmodule.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdapter extends RecyclerView.Adapter{
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createBaseViewHolder.
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent,viewType);
    }

    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from getLayoutId; attachToRoot is false because RecyclerView
        // adds the row itself.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));

    }

    public void bindItem(BaseViewHolder holder,final int position){
        if(itemClickListener!=null){
            holder.getRootView().setClickable(true);
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time.
                    itemClickListener.onItemClick(position);
                }
            });
        }
        if(itemLongClickListener!=null){
            holder.getRootView().setClickable(true);
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(position);
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        onBindItem(holder,position);
    }
    //子类必须实现的方法，
    protected abstract void onBindItem(BaseViewHolder holder,int position);

    @Override
    public int getItemViewType(int position) {
        // Each distinct layout id becomes its own view type, so recycled holders are only reused
        // for rows with the same layout.
        return getLayoutId(position);
    }

    protected abstract int getLayoutId(int position);


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }
}
