/*
 * Loads the managed repair reports when the view is ready and again on each pull-down, showing
 * each report's remark and status text. Tapping a report with status 1 or 3 opens the deal screen
 * for a result. When that screen returns OK, handleRepair sends the id, state and text, then
 * reloads the list on success.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.BaoxiuIndexActivity;
import com.elretra.manager.teachermodule.activity.BaoxiuManagerDealActivity;
import com.elretra.manager.teachermodule.response.MyBaoXiuModel;

import java.util.ArrayList;

/**
 * The "repair list" tab of BaoxiuIndexActivity: the repair reports from manage/repair/list with
 * their state; pull down to reload. Tapping a pending report opens BaoxiuManagerDealActivity, whose reason
 * (with the report's id and the chosen state) is sent to manage/repair/handle.
 */
public class BaoXiuManagerFragment extends BaseLazyFragment {

    private MaterialRefreshLayout refreshLayout;
    private MultiStateView stateView;
    /**
     * Starts empty and receives each list response through setNewData, which replaces the rows
     * rather than appending to them.
     */
    private BaseQuickAdapter<MyBaoXiuModel.ListEntity, BaseViewHolder> adapter;

    public static BaoXiuManagerFragment newInstance() {
        BaoXiuManagerFragment fragment = new BaoXiuManagerFragment();
        // An empty bundle, so getArguments is never null for this fragment.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_baoxiu_manager;
    }

    @Override
    public void afterView() {
        stateView = $(getRootView(), R.id.msv_status_main);
        refreshLayout = $(getRootView(), R.id.refresh);
        RecyclerView recyclerView = $(getRootView(), R.id.rv_list);
        adapter = new BaseQuickAdapter<MyBaoXiuModel.ListEntity, BaseViewHolder>(android.R.layout.simple_list_item_2, new ArrayList<MyBaoXiuModel.ListEntity>()) {
            @Override
            protected void convert(BaseViewHolder helper, MyBaoXiuModel.ListEntity item) {
                helper.setText(android.R.id.text1, item.getRemark());
                // Shows the first of the texts returned for the report's status.
                helper.setText(android.R.id.text2, BaoxiuIndexActivity.StatusStyle.getStatusTexts(item.getStatus())[0]);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                MyBaoXiuModel.ListEntity item = adapter.getData().get(position);
                // Only reports with status 1 or 3 react; a tap on any other report does nothing.
                if (item.getStatus() == 1 || item.getStatus() == 3) {
                    // Request code 1 is matched in onActivityResult. The extras give the screen
                    // its title and hint, the report id, and state 2 to return.
                    startActivityForResult(new Intent(getActivity(), BaoxiuManagerDealActivity.class)
                            .putExtra("title", "处理报修")
                            .putExtra("id", item.getManage_repair_id())
                            .putExtra("state", 2)
                            .putExtra("hint", "请输入处理说明"), 1);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Only pull-down is enabled, since each load asks from the start in a single request.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                requestList();
            }
        });
        requestList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or missing result data sends nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // Missing extras fall back to id 0 and state 2; the remark is null if the screen
            // returns no result text.
            handleRepair(data.getIntExtra("id", 0), data.getIntExtra("state", 2), data.getStringExtra("result"));
        }
    }

    private void handleRepair(int id, int state, String remark) {
        HttpRequests.createSchoolRequest(getActivity(), "manage/repair/handle")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("manage_repair_id", String.valueOf(id))
                .addParams("status", String.valueOf(state))
                .addParams("remark", remark)
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                showSnackBar(refreshLayout, "处理成功");
                // Reloads so the handled report shows its new status.
                requestList();
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failure only shows the server's message; the list stays as it was.
                showSnackBar(refreshLayout, ret.getMsg());
            }
        });
    }

    private void requestList() {
        // Always asks from last_id 0, so each call reloads from the start rather than fetching a
        // further page.
        HttpRequests.createSchoolTokenRequest(getActivity(), "manage/repair/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", "0")
                .addParams("paging_type", "2")
                .addParams("is_manage", "1")
                .build().execute(new BaseHttpCallback<BaseModel<MyBaoXiuModel>>() {
            @Override
            public void onSuccess(BaseModel<MyBaoXiuModel> response) {
                // setNewData replaces the rows, so a refresh never duplicates reports.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.setNewData(response.getData().getList());
            }

            @Override
            public void onFail(ws_ret ret) {
                // Failure and no data each switch the state view without touching the adapter's
                // rows.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onAfter() {
                // Stops the pull-down indicator once the request has finished.
                refreshLayout.finishRefresh();
            }
        });
    }
}
