/*
 * Shows one page of sub-questions in a four-column grid, each cell with its name and "student
 * score/score". The host hands over data through setData, which may come before the view exists,
 * and sets the two listeners. A tap or long press only reports (index, page, result) to the
 * listeners and redraws the grid; the fragment never writes to an item itself. An EventBus message
 * with code 2001 also redraws the grid. The fragment registers with the bus in afterView and
 * unregisters in onDestroy.
 */
package com.elretra.manager.teachermodule.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.MarkQuestionModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of YueJuanMarkActivity's sub-question grid: a tap marks a sub-question right (1) or,
 * when it already has full marks, wrong (2); a long press marks it partial (3) and asks for the
 * score, which comes back as event 2001.
 */
public class YueJuanVPFragment extends BaseFragment {

    /**
     * From this fragment result is 1 or 2 on a tap and 3 on a long press; the second argument
     * receives the page number.
     */
    public interface ItemClickListener {
        void onClick(int index, int position, int result);
    }

    /**
     * This fragment always passes 0 as par.
     */
    public interface ItemLongClickListener {
        void onItemLongClick(int index, int position, int par);
    }

    /**
     * Starts as an empty list so the adapter can be built even if setData has not been called yet.
     */
    private List<MarkQuestionModel.ListBean.ChildBeanX> children = new ArrayList<>();
    /**
     * The page number reported back to the listeners with every click.
     */
    private int page;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private BaseQuickAdapter<MarkQuestionModel.ListBean.ChildBeanX, BaseViewHolder> adapter;

    public static YueJuanVPFragment newInstance() {
        return new YueJuanVPFragment();
    }

    /**
     * Before afterView the adapter is null, so only the fields are stored and afterView builds the
     * adapter from them; after that, setNewData swaps in the new list. chooseType and
     * optionalNumber are not stored.
     */
    public void setData(List<MarkQuestionModel.ListBean.ChildBeanX> children, int page, int chooseType, int optionalNumber) {
        this.children = children;
        this.page = page;
        if (adapter != null) {
            adapter.setNewData(children);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_lianxi_state_list;
    }

    @Override
    public void afterView() {
        EventBus.getDefault().register(this);
        RecyclerView recyclerView = $(getRootView(), R.id.rv_list);
        adapter = new BaseQuickAdapter<MarkQuestionModel.ListBean.ChildBeanX, BaseViewHolder>(android.R.layout.simple_list_item_2, children) {
            @Override
            protected void convert(final BaseViewHolder helper, final MarkQuestionModel.ListBean.ChildBeanX item) {
                helper.setText(android.R.id.text1, item.getName());
                // A null student score shows as "-", so a 5-point sub-question shows "-/5" until
                // it is scored and "3/5" once it is.
                helper.setText(android.R.id.text2, (item.getStudent_score() == null ? "-" : item.getStudent_score()) + "/" + item.getScore());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The index is looked up in the adapter's current data with indexOf, so of
                        // two equal items the first one's index is reported.
                        int index = getData().indexOf(item);
                        // full needs a non-null score equal to the student score: score "5" with
                        // student score "5" reports 2; student score "3" or null reports 1.
                        boolean full = item.getScore() != null && item.getScore().equals(item.getStudent_score());
                        if (itemClickListener != null) {
                            itemClickListener.onClick(index, page, full ? 2 : 1);
                        }
                        // The whole grid is redrawn after the listener runs, to show any change to
                        // the items.
                        notifyDataSetChanged();
                    }
                });
                helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = getData().indexOf(item);
                        // The long press first reports 3 through the click listener, then asks the
                        // long-click listener with 0; returning true consumes the press, so the
                        // tap handler does not also run.
                        if (itemClickListener != null) {
                            itemClickListener.onClick(index, page, 3);
                        }
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onItemLongClick(index, page, 0);
                        }
                        return true;
                    }
                });
            }
        };
        // Four cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage2 message) {
        // Other codes are ignored; the null check covers an event arriving before the adapter
        // exists.
        if (message.getCode() == 2001 && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops bus deliveries before the fragment is torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
