/*
 * Shows a popup that lists each entry's teacher name, created value and play count in a
 * RecyclerView, with a cancel view that dismisses it. The list's height is set from the item count
 * before the adapter is attached. Item taps go through the adapter to an internal
 * ItemClickListener. That listener forwards the position to the OnItemClickListener given to
 * setListener.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.LianXiWeiKeModel;

import java.util.ArrayList;

public class WeikeChoosePopWindow extends PopupWindow {

    private View popView;
    private TextView cancelView;
    private RecyclerView recyclerView;
    /**
     * The constructor replaces this with its argument, so the initial empty list is not kept.
     */
    private ArrayList<LianXiWeiKeModel.ListEntity> items = new ArrayList<>();
    private NormalAdapter adapter;
    private Context context;

    public WeikeChoosePopWindow(Context context, final ArrayList<LianXiWeiKeModel.ListEntity> items) {
        popView = LayoutInflater.from(context).inflate(ParentResources.layout.lianxi_pop, null);
        this.items = items;
        this.context = context;

        cancelView = (TextView) popView.findViewById(ParentResources.id.cancel);
        recyclerView = (RecyclerView) popView.findViewById(ParentResources.id.weike_choose_recycler);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The height grows by 36dp per item and is capped at 180dp for five or more, e.g. 3 items
        // give 108dp. With no items the height stays MATCH_PARENT.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if(items.size() == 1) {
            layoutParams.height = Utils.dp2px(this.context, 36.0F);
        } else if(items.size() == 2) {
            layoutParams.height = Utils.dp2px(this.context, 72.0F);
        } else if(items.size() == 3) {
            layoutParams.height = Utils.dp2px(this.context, 108.0F);
        } else if(items.size() == 4) {
            layoutParams.height = Utils.dp2px(this.context, 144.0F);
        } else if(items.size() >= 5) {
            layoutParams.height = Utils.dp2px(this.context, 180.0F);
        }
        recyclerView.setLayoutParams(layoutParams);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // Binds each row from items. The play count is turned into a String with + "" because
        // TextView.setText(int) would treat the number as a resource id.
        adapter = new NormalAdapter<LianXiWeiKeModel.ListEntity>(items, ParentResources.layout.item_lianxi_pop) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView nameTv = (TextView) holder.getView(ParentResources.id.pop_name);
                TextView timeTv = (TextView) holder.getView(ParentResources.id.pop_time);
                TextView countTv = (TextView) holder.getView(ParentResources.id.pop_count);

                nameTv.setText(items.get(position).getTeacher_name());
                timeTv.setText(items.get(position).getCreated());
                countTv.setText(items.get(position).getPlay_count() + "");
            }
        };
        recyclerView.setAdapter(adapter);
        // The listener field is read when a tap happens, not here, so setListener may be called
        // after construction as long as it comes before the first tap.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                listener.onItemClick(position);
            }
        });

        // The window spans the full width and wraps its content's height, over a translucent black
        // background, and it is focusable.
        setOutsideTouchable(false);
        setContentView(popView);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setAnimationStyle(ParentResources.style.lianxi_wike_anim);

    }

    /**
     * Receives the position of the tapped row as the adapter reports it.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener listener;

    /**
     * The click handler reads this field each time it runs, so a later call replaces the receiver
     * for all following taps.
     */
    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
