/*
 * Shows a list of strings in a vertical RecyclerView inside a wrap-content popup. It highlights
 * the row at selectedIndex and forwards row taps, with the row's text and position, to an
 * ItemClickListener. The adapter and list are built once in the constructor through initView and
 * initList, which also configure the popup window.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.parentmodule.ParentResources.Color;
import com.elretra.manager.parentmodule.ParentResources.Drawable;
import com.elretra.manager.parentmodule.ParentResources.Id;
import com.elretra.manager.parentmodule.ParentResources.Layout;

import java.util.List;

public class ClassAnalysisPopup extends PopupWindow {
    View contentView;
    NormalAdapter adapter;
    Activity activity;
    List<String> items;
    RecyclerView recyclerView;
    private ItemClickListener itemListener;
    int selectedIndex;

    public ClassAnalysisPopup(Activity context, List<String> items, int selectedIndex) {
        this.activity = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(activity).inflate(Layout.layout_ketangfenxi_recycle, null);
        recyclerView = (RecyclerView) contentView.findViewById(Id.ketang_recycle);
        contentView.setBackgroundResource(Drawable.bg_dialog_center);
        initList();
    }

    private void initList() {
        adapter = new NormalAdapter<String>(items, Layout.item_p_ketang_pop_recy) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView tv = (TextView) holder.getView(Id.textView1);
                View v = holder.getView(Id.View1);
                tv.setText(items.get(position));
                // The separator view is hidden on the last row only.
                if (position == items.size() - 1) {
                    v.setVisibility(View.GONE);
                }
                // A highlight is drawn only when there is more than one item, so a single-item
                // list always uses the default color even if selectedIndex is 0.
                if (items.size() > 1 && selectedIndex == position) {
                    tv.setTextColor(activity.getResources().getColor(Color._D63E3E));
                } else {
                    tv.setTextColor(activity.getResources().getColor(Color._333333));
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);    // 竖向，不逆序
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new com.elretra.manager.commonmodule.adapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // itemListener is used without a null check, so setItemListener must be called
                // before the user can tap a row.
                itemListener.onItemClick(items.get(position), position);
            }
        });

        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Focusable with outside touches disabled, so the popup keeps input until it is dismissed
        // in code or by the back key.
        this.setOutsideTouchable(false);
    }

    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(String item, int position);
    }
}
