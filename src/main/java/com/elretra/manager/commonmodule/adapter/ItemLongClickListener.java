/*
 * Callback that receives the position of a long-pressed row from BaseAdapter.
 */
package com.elretra.manager.commonmodule.adapter;

public interface ItemLongClickListener {
    void onItemLongClick(int position);
}
