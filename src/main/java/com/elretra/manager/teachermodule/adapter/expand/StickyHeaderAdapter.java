package com.elretra.manager.teachermodule.adapter.expand;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into sections; rows with the same header id share one header.
 * Screens implement the header holder either as onCreate/onBindHeaderViewHolder or as
 * createHeaderHolder/bindHeader; each pair defaults to the other.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Only neighbouring positions are compared, so rows of one section must be contiguous and
     * share the same id.
     */
    long getHeaderId(int position);

    /**
     * Each pair of defaults calls the other. An implementation must override at least one method
     * of each pair, or the calls recurse until the stack overflows.
     */
    default VH onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderHolder(parent);
    }

    default void onBindHeaderViewHolder(VH holder, int position) {
        bindHeader(holder, position);
    }

    default VH createHeaderHolder(ViewGroup parent) {
        return onCreateHeaderViewHolder(parent);
    }

    default void bindHeader(VH holder, int position) {
        onBindHeaderViewHolder(holder, position);
    }

    int getItemCount();
}
