/*
 * Shows a popup that lists each entry's teacher name and mobile number, with a cancel row. A tap
 * on an item goes to the caller's ItemClickListener through the adapter. All setup happens in the
 * constructor: it looks up the views, has the adapter bind the given list, and gives the window a
 * translucent background and a touch handler. That handler dismisses the popup when a release
 * lands above the rlQingjiaPopup view.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.QingjiaPhone;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.List;

public class PhoneChoosePopWindow extends PopupWindow {

    private View popView;
    private LinearLayout cancelLayout;
    private RecyclerView phoneRecycler;
    private View lineView;
    private NormalAdapter adapter;

    /**
     * onBindItem reads items directly, and it is the same list handed to the adapter, so its size
     * decides which row counts as last.
     */
    public PhoneChoosePopWindow(Activity activity, final List<QingjiaPhone.ListEntity> items, ItemClickListener itemClickListener) {
        super(activity);
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = inflater.inflate(ParentResources.layout.popupwindow_qingjia, null);

        phoneRecycler = (RecyclerView) popView.findViewById(ParentResources.id.phoneRecycleView);
        lineView = popView.findViewById(ParentResources.id.lineView);
        cancelLayout = (LinearLayout) popView.findViewById(ParentResources.id.tvQingjiaCancel);
        ((TextView)popView.findViewById(ParentResources.id.phone_tv)).setPadding(0, 20, 0, 20);

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        } else {
            adapter = new NormalAdapter<QingjiaPhone.ListEntity>(items, ParentResources.layout.item_qingjia_phone) {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {

                    final LinearLayout layout = (LinearLayout) holder.getView(ParentResources.id.lin_phone);
                    // Only the last row, at index items.size() - 1, gets the
                    // select_rec_bottom_radiu_white background.
                    if (position == items.size() - 1) {
                        layout.setBackgroundResource(ParentResources.drawable.select_rec_bottom_radiu_white);
                    }
                    ((TextView)holder.getView(ParentResources.id.tvPhone)).setText(items.get(position).getTeacher_name() + " " + items.get(position).getMobile());

                }
            };

            // The caller's listener is handed to the adapter as given.
            adapter.setItemClickListener(itemClickListener);
            ParentUtils.initRecyclerView(activity, phoneRecycler);
            phoneRecycler.setAdapter(adapter);
        }
        // 设置弹出窗体的View
        this.setContentView(popView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(ParentResources.style.AnimationFade);

        // Translucent black background for the window.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        popView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Measures touches in popView, where the top of rlQingjiaPopup marks where the
                // content starts. A release (ACTION_UP) above it dismisses: with a top of 400, y
                // 250 dismisses and y 500 does not.
                int height = popView.findViewById(ParentResources.id.rlQingjiaPopup).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returns true for every event, so popView consumes every touch it receives.
                return true;
            }
        });
    }


}
