/*
 * Adapts a List to a RecyclerView with a single view type. Each row is inflated from layoutId and
 * bound by passing the item at that position to bindItem, which by default calls convert. setData
 * replaces the list reference, while addData, clearItems and remove change the list in place, so a
 * list the caller still holds changes with them. Every mutator calls notifyDataSetChanged, so all
 * visible rows rebind.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter over a list with one row layout; subclasses fill a row in convert (or
 * bindItem).
 */
public class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected int layoutId;
    protected List<T> data;

    public CommonAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent's
        // layout params still apply to it.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, data.get(position));
    }

    public void bindItem(ViewHolder holder, T item) {
        convert(holder, item);
    }

    public void convert(ViewHolder holder, T item) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setData(null) shows no rows.
        return data == null ? 0 : data.size();
    }

    public List<T> getData() {
        return data;
    }

    public List<T> getItems() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    public void addData(List<T> more) {
        // Needs a non-null list that supports addAll.
        data.addAll(more);
        notifyDataSetChanged();
    }

    public void clearItems() {
        data.clear();
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // remove(int) removes by index, so every later item moves up by one position.
        data.remove(position);
        notifyDataSetChanged();
    }
}
