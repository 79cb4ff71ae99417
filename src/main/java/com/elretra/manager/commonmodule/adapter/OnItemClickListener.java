package com.elretra.manager.commonmodule.adapter;

/**
 * The row click listener of BaseAdapter under the name some screens use.
 */
public interface OnItemClickListener extends ItemClickListener {
}
