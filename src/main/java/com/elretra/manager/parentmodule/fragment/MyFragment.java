/*
 * Lists appointment items, each with theme, time, place, originator and status, and lets them be
 * cancelled or booked again. afterView registers for RefreshEvent, installs the adapter and calls
 * autoRefresh; the refresh listener then runs loadData. The list request either hands rows to the
 * adapter or switches the MultiStateView to its empty state. Confirming a cancel posts a delete
 * request and removes that row locally on success. A RefreshEvent of type 0 or 2 runs the same
 * load again, and both the top button and the rebook action open OrderClassroomActivity.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.MeetingInfoActivity;
import com.elretra.manager.parentmodule.activity.OrderClassroomActivity;
import com.elretra.manager.parentmodule.response.ListModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private MultiStateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonAdapter<ListModel.Info> adapter;
    private TextView tv_yuyue;
    private List<ListModel.Info> infos = new ArrayList<>();


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_yuyue) {
            navigateTo(OrderClassroomActivity.class);
        }
    }

    @Override
    public int viewById() {
        return R.layout.fragment_my;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, R.id.multiStateView);
        refreshLayout = (SmartRefreshLayout) $(view, R.id.refreshLayout);
        recyclerView = (RecyclerView) $(view, R.id.recycler_view);
        tv_yuyue = (TextView) $(view, R.id.tv_yuyue);
        tv_yuyue.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // This register has no isRegistered guard, so it relies on afterView running only once per
        // instance; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Only pull-to-refresh is used; each load fetches the whole list, with no paging.
        refreshLayout.setEnableLoadMore(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The view starts in CONTENT. Only showEmpty moves it to EMPTY, and a later non-empty load
        // in handleData moves it back.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupAdapter();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }
        });
        // autoRefresh fires the listener above, so the first load goes through loadData and shows
        // the refresh animation just like a manual pull.
        refreshLayout.autoRefresh();
    }

    public void setupAdapter() {
        // The adapter is built over the infos field; later loads pass their lists to
        // adapter.setData and leave infos unchanged.
        adapter = new CommonAdapter<ListModel.Info>(activity, R.layout.item_approval, infos) {
            @Override
            public void convert(final ViewHolder holder, final ListModel.Info info) {
                holder.setVisible(R.id.lin1, false);
                holder.setText(R.id.tv_theme, "会议主题：" + info.getTheme());
                holder.setText(R.id.tv_appointment_date, "预约时间：" + info.getAppointment_date());
                holder.setText(R.id.tv_metting_place, "地点：" + info.getMetting_place());
                holder.setText(R.id.tv_originator, "发起人：" + info.getOriginator());
                // Rows are recycled, so lin2 is shown again on every bind before the status check.
                // Without this, a view once bound with status 0 would stay hidden for the next
                // item it shows.
                holder.setVisible(R.id.lin2, true);
                // Status 0 hides the action line. Status 1 shows a failed label with a filled
                // rebook button, and status 2 a success label with an outlined cancel button. Any
                // other value leaves the line visible with whatever texts the view already held.
                if (info.getAppointment_status() == 0) {
                    holder.setVisible(R.id.lin2, false);
                } else if (info.getAppointment_status() == 1) {
                    holder.setText(R.id.tv_success, "预约失败");
                    holder.setText(R.id.tv_cancel, "重新预约");
                    ((TextView) (holder.getView(R.id.tv_success))).setTextColor(ContextCompat.getColor(context, R.color._D7310A));
                    ((TextView) (holder.getView(R.id.tv_cancel))).setTextColor(ContextCompat.getColor(context, R.color._ffffff));
                    holder.setBackgroundRes(R.id.tv_cancel, R.drawable.round4_0367d8);
                } else if (info.getAppointment_status() == 2) {
                    holder.setText(R.id.tv_success, "预约成功");
                    holder.setText(R.id.tv_cancel, "取消预约");
                    ((TextView) (holder.getView(R.id.tv_success))).setTextColor(ContextCompat.getColor(context, R.color._0AD78D));
                    ((TextView) (holder.getView(R.id.tv_cancel))).setTextColor(ContextCompat.getColor(context, R.color._0367D8));
                    holder.setBackgroundRes(R.id.tv_cancel, R.drawable.round4_0367d8_white);
                }
                // Tapping the row opens the detail screen with the item's id under "id".
                holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MeetingInfoActivity.class);
                        intent.putExtra("id", info.getId());
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.tv_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is made from the item's status at click time: only status 2
                        // leads to cancelling, and any other status offers rebooking with the same
                        // id.
                        if (info.getAppointment_status() == 2) {
                            DialogBuilder.getInstance().create(context, "", "确定取消预约吗?").setButtonTexts("确定", "取消").setConfirmListener(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // getAdapterPosition is read when the user confirms, not when
                                    // the row was bound, so it accounts for rows removed since
                                    // then.
                                    cancelAppointment(info.getId(), holder.getAdapterPosition());
                                }
                            }).show();
                        } else {
                            DialogBuilder.getInstance().create(context, "", "确定重新预约吗?").setButtonTexts("确定", "取消").setConfirmListener(new DialogBuilder.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(getActivity(), OrderClassroomActivity.class);
                                    intent.putExtra("id", info.getId());
                                    launchIntent(intent);
                                }
                            }).show();
                        }
                    }
                });

            }
        };
        recyclerView.setAdapter(adapter);
    }


    private void loadData() {
        // The list is requested through the token request builder, with a fixed "type" parameter
        // of 2 and a "k12av" header of 1.1.
        HttpRequests.createSchoolTokenRequest(activity, "classcard/special/list").addHeader("k12av", "1.1").addParams("type", "2").build().execute(new BaseHttpCallback<BaseModel<ListModel>>() {

            @Override
            public void onSuccess(BaseModel<ListModel> response) {
                handleData(response);
            }

            @Override
            public void onFail(ws_ret result) {
                // A failed request ends in the same empty state as an empty reply, so a network
                // error also shows the no-data message.
                showEmpty();
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                showEmpty();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // onAfter ends the refresh animation for this request; the null check guards the
                // field before calling finishRefresh.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            public void handleData(BaseModel<ListModel> result) {
                // Content is shown only when the data, its list and at least one element are all
                // present; e.g. a reply with an empty list takes the else branch and shows the
                // empty state.
                if (result.getData() != null && result.getData().getList() != null && result.getData().getList().size() > 0) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    adapter.setData(result.getData().getList());
                } else {
                    showEmpty();
                }
            }
        });
    }

    private void cancelAppointment(int id, final int position) {
        // The id is sent as its decimal string, e.g. 42 becomes "42", through createSchoolRequest
        // with the same k12av header as the list call.
        HttpRequests.createSchoolRequest(activity, "classcard/special/del").addHeader("k12av", "1.1").addParams("id", "" + id).execute(new BaseHttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                cancelSuccess(response);
            }

            @Override
            public void onFail(ws_ret result) {
                // On failure the server's message is shown and the row stays in the list.
                showSnackBar(recyclerView, result.getMsg());
            }

            public void cancelSuccess(BaseModel result) {
                toast("取消预约成功");
                // The row is removed locally with no reload. When the last row goes, e.g. one item
                // left and then cancelled, the size becomes 0 and the empty state is shown.
                adapter.remove(position);
                if (adapter.getData().size() == 0){
                    showEmpty();
                }
            }
        });
    }

    private void showEmpty() {
        stateView.setEmptyMsg("暂无数据");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * With no threadMode, EventBus calls this on the thread that posted the event. Types 0 and 2
     * reload the list through autoRefresh; other types are ignored.
     */
    @Subscribe
    public void event(RefreshEvent event) {
        if (event.type == 0 || event.type == 2) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
