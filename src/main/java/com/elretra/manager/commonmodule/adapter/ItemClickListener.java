/*
 * Callback that receives the position of a tapped row from BaseAdapter.
 */
package com.elretra.manager.commonmodule.adapter;

public interface ItemClickListener {
    /**
     * item点击事件
     *
     */
    void onItemClick(int position);

}
