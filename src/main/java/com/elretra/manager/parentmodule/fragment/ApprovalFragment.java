/*
 * Lists meeting approvals awaiting the user and lets them agree to or refuse each one. afterView
 * sets up the list and starts a pull-to-refresh that calls loadApprovals, which either fills the
 * adapter or shows the empty state. Agreeing or refusing first asks for confirmation, then approve
 * sends the decision and removes the row once the server accepts it. EventBus links the fragment
 * to other screens: RefreshEvent types 0 and 1 reload the list, and approving a request the user
 * originated posts type 2; registration in afterView is undone in onDestroy.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.MeetingInfoActivity;
import com.elretra.manager.parentmodule.activity.My_ApprovalActivity;
import com.elretra.manager.parentmodule.response.ListModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApprovalFragment extends BaseFragment {

    private MultiStateView stateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonAdapter<ListModel.Info> adapter;
    /**
     * Backing list handed to the adapter when it is created; later loads replace the data through
     * adapter.setData, and rows are removed through adapter.remove.
     */
    private List<ListModel.Info> items = new ArrayList<>();
    @Override
    public int viewById() {
        return R.layout.fragment_approval;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, R.id.multiStateView);
        refreshLayout = (SmartRefreshLayout) $(view, R.id.refreshLayout);
        recyclerView = (RecyclerView) $(view, R.id.recycler_view);
    }

    @Override
    public void afterView() {
        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is enabled; loadApprovals sends no paging parameters, so no
        // load-more is offered.
        refreshLayout.setEnableLoadMore(false);
        // Registered here and unregistered in onDestroy; between the two, event() can reload the
        // list at any time.
        EventBus.getDefault().register(this);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        setupAdapter();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadApprovals();
            }
        });
        // autoRefresh animates the header and fires the listener set above, so this call performs
        // the first load.
        refreshLayout.autoRefresh();
    }

    public void setupAdapter(){
        adapter = new CommonAdapter<ListModel.Info>(ApprovalFragment.this.activity, R.layout.item_approval, items) {
            @Override
            public void convert(final ViewHolder holder, final ListModel.Info info) {
                holder.setVisible(R.id.lin2, false);
                holder.setText(R.id.tv_theme, "会议主题：" + info.getTheme());
                holder.setText(R.id.tv_appointment_date, "预约时间：" + info.getAppointment_date());
                holder.setText(R.id.tv_metting_place, "地点：" + info.getMetting_place());
                holder.setText(R.id.tv_originator, "发起人：" + info.getOriginator());
                // Tapping the row opens the meeting details, passing this approval's id.
                holder.setOnClickListener(R.id.lin_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MeetingInfoActivity.class);
                        intent.putExtra("id", info.getId());
                        startActivity(intent);
                    }
                });
                holder.setOnClickListener(R.id.tv_refuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogBuilder.getInstance().create(context, "", "确定拒绝此审批吗?").setButtons("确定", "取消").setConfirmListener(new DialogBuilder.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Refusing sends type 1, while the agree button below sends type 0
                                // for the same id.
                                approve(info.getId(), 1, holder.getAdapterPosition());
                            }
                        }).show();
                    }
                });
                holder.setOnClickListener(R.id.tv_agree, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogBuilder.getInstance().create(context, "", "确定同意审批吗?").setButtons("确定", "取消").setConfirmListener(new DialogBuilder.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                approve(info.getId(), 0, holder.getAdapterPosition());
                            }
                        }).show();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void loadApprovals() {
        // Requests type "1" of the special list; each outcome handler sets the view state, and
        // onAfter stops the refresh header.
        HttpRequests.createSchoolTokenRequest(ApprovalFragment.this.activity,
                "classcard/special/list")
                .addHeader("k12av", "1.1")
                .addParams("type", "1")
                .build().execute(new BaseHttpCallback<BaseModel<ListModel>>() {
            @Override
            public void onSuccess(BaseModel<ListModel> listModelBaseModel) {
                handleData(listModelBaseModel);
            }

            @Override
            public void onFail(ws_ret work_status) {
                showEmpty();
            }

            @Override
            public void onNoData(ws_ret work_status) {
                super.onNoData(work_status);
                showEmpty();
            }

            @Override
            public void onAfter() {
                // The header is finished here rather than in each outcome handler, so success,
                // failure and no data all end the refresh the same way.
                super.onAfter();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
            }

            public void handleData(BaseModel<ListModel> model) {
                // A null body, a null list or zero items all count as empty; otherwise the
                // adapter's data is replaced with the new list.
                if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() > 0) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    adapter.setData(model.getData().getList());
                } else {
                    showEmpty();
                }
            }
        });
    }

    /**
     * The row is looked up again by id when the response arrives. That row is used both to read the
     * originator and to be removed.
     */
    final void approve(final int id, int type, final int position) {
        // The decision is sent as the approval id and type, both converted to strings; on failure
        // the server's message is shown in a snackbar and the row stays.
        HttpRequests.createSchoolRequest(activity, "classcard/special/approval")
                .addHeader("k12av", "1.1")
                .addParams("id", "" + id)
                .addParams("type", "" + type).execute(new BaseHttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel baseModel) {
                        handleApproved(baseModel);
                    }

                    @Override
                    public void onFail(ws_ret work_status) {
                        showSnackBar(recyclerView, work_status.getMsg());
                    }

                    public void handleApproved(BaseModel model) {
                        toast("审核成功");
                        // current stays at -1 when no row has this id, for example when a refresh
                        // replaced the list while the request was in flight.
                        int current = -1;
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            if (adapter.getData().get(i).getId() == id) {
                                current = i;
                                break;
                            }
                        }
                        if (current < 0) {
                            return;
                        }
                        // The cast requires the host activity to be My_ApprovalActivity. When that
                        // activity has approval permission and the row's originator equals the
                        // signed-in user's name, RefreshEvent(2) is posted for other screens to
                        // reload.
                        if (((My_ApprovalActivity) getActivity()).hasApprovalPermission &&
                                adapter.getData().get(current).getOriginator().equals(SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName())) {
                            EventBus.getDefault().post(new RefreshEvent(2));
                        }
                        // The originator is read above, before this removal shifts the later rows
                        // down.
                        adapter.remove(current);
                        // Removing the last row switches to the empty state without another
                        // request.
                        if (adapter.getData().size() == 0) {
                            showEmpty();
                        }
                    }
                });
    }

    @Subscribe
    public void event(RefreshEvent event) {
        // Only types 0 and 1 reload this list; type 2, which approve posts, is ignored here, so an
        // approval does not trigger a reload of this same list.
        if (event.type == 0 || event.type == 1) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in afterView; without it EventBus would keep delivering
        // events to the destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    private void showEmpty(){
        // The message is set before the state switch, so the empty view shows it as soon as it
        // appears.
        stateView.setEmptyMsg("暂无数据");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }
}
