package com.elretra.manager.teachermodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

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
import com.elretra.manager.teachermodule.response.MyBaoXiuModel;

import java.util.ArrayList;

/**
 * The "repair list" tab of BaoxiuIndexActivity: the repair reports from manage/repair/list with
 * their state; pull down to reload.
 */
public class BaoXiuManagerFragment extends BaseLazyFragment {

    private MaterialRefreshLayout refreshLayout;
    private MultiStateView stateView;
    private BaseQuickAdapter<MyBaoXiuModel.ListEntity, BaseViewHolder> adapter;

    public static BaoXiuManagerFragment newInstance() {
        BaoXiuManagerFragment fragment = new BaoXiuManagerFragment();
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
                helper.setText(android.R.id.text2, BaoxiuIndexActivity.StatusStyle.getStatusTexts(item.getStatus())[0]);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                requestList();
            }
        });
        requestList();
    }

    private void requestList() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "manage/repair/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", "0")
                .addParams("paging_type", "2")
                .build().execute(new BaseHttpCallback<BaseModel<MyBaoXiuModel>>() {
            @Override
            public void onSuccess(BaseModel<MyBaoXiuModel> response) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                adapter.setNewData(response.getData().getList());
            }

            @Override
            public void onFail(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onAfter() {
                refreshLayout.finishRefresh();
            }
        });
    }
}
