/*
 * Lists temperature readings in a RecyclerView that supports pull-to-refresh and load-more,
 * fetching them page by page from the classcard temperature endpoint. Paging uses a cursor: lastId
 * holds the id of the last reading received and is sent as the id parameter. A refresh resets it
 * to 0. A MultiStateView switches between the list and an empty message, depending on whether a
 * refresh returned any readings.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.TemperatureModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class TemperatureActivity extends BaseActivity implements View.OnClickListener {

    private MultiStateView multiStateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Bound to dataList; each row shows a reading's time and its temperature followed by a degree
     * sign.
     */
    private CommonAdapter<TemperatureModel.Info> adapter;
    private List<TemperatureModel.Info> dataList = new ArrayList<>();
    /**
     * Cursor for the next page. 0 asks for the first page; any other value is the id of the last
     * reading already shown.
     */
    public int lastId = 0;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView rightButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_temperature;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        rightButton = findView(R.id.normal_topbar_right2);
        multiStateView = findView(R.id.multiStateView);
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recycler_view);
        backButton.setOnClickListener(this);
    }

    private void setupAdapter() {
        adapter = new CommonAdapter<TemperatureModel.Info>(context,
                R.layout.item_temperature, dataList) {
            @Override
            public void convert(ViewHolder holder, TemperatureModel.Info data) {
                holder.setText(R.id.tv_time, data.getTime());
                holder.setText(R.id.tv_temperature, data.getTemperature() + "°");
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        titleView.setText("温度检测");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setupAdapter();

        // The callback's onLoadMore loads the next page and onRefresh reloads from the start, matching the
        // loadData(false) and loadData(true) calls.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadData(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                loadData(true);
            }
        });
        // Triggers onRefresh, so the first page loads through the same loadData(true) path as a
        // manual pull.
        refreshLayout.autoRefresh();
    }

    private void loadData(final boolean refresh) {
        // A refresh starts again from the first page, so the cursor must be cleared before it is
        // added as the id parameter below.
        if (refresh) {
            lastId = 0;
        }
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(context,
                "classcard/temperature/list");
        builder.addHeader("k12av", "1.1");
        builder.addParams("id", lastId + "");
        builder.build().execute(new BaseHttpCallback<BaseModel<TemperatureModel>>() {
            @Override
            public void onSuccess(BaseModel<TemperatureModel> response) {

                BaseModel<TemperatureModel> responseModel = response;
                if (refresh) {
                    refreshLayout.finishRefresh();

                    if (responseModel.getData() != null &&
                            responseModel.getData().getList() != null &&
                            responseModel.getData().getList().size() > 0) {
                        // Moves the cursor to the id of the last item in this page. For example, a
                        // page ending with a reading whose id is 57 makes the next load-more send
                        // id=57.
                        lastId = responseModel.getData().getList().get(responseModel.getData().getList().size() - 1).getId();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // On refresh the page goes to setData, while load-more below uses addData,
                        // so the list grows only through scrolling down.
                        adapter.setData(responseModel.getData().getList());
                    } else {
                        // A refresh with null data, a null list or zero items shows the empty
                        // message instead of the list.
                        showEmptyView();
                    }
                } else {
                    refreshLayout.finishLoadMore();
                    // An empty or missing load-more page leaves both the cursor and the list
                    // unchanged, so the next load asks for the same id again.
                    if (responseModel.getData() != null &&
                            responseModel.getData().getList() != null &&
                            responseModel.getData().getList().size() > 0) {
                        lastId = responseModel.getData().getList().get(responseModel.getData().getList().size() - 1).getId();
                        adapter.addData(responseModel.getData().getList());
                    }
                }
            }

            @Override
            public void onFail(ws_ret retInfo) {

                // Stops whichever indicator this request started; the list and the cursor keep
                // their previous state.
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();

                // onAfter finishes the indicators again; for a refresh it passes a 100 ms delay
                // before the header closes.
                if (refresh) {
                    refreshLayout.finishRefresh(100);
                } else {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onNoData(ws_ret retInfo) {
                super.onNoData(retInfo);

                // Only a refresh turns a no-data answer into the empty view; a load-more leaves
                // the current list on screen.
                if (refresh) {
                    refreshLayout.finishRefresh();
                    showEmptyView();
                }
            }
        });
    }

    private void showEmptyView() {
        multiStateView.setEmptyMsg("暂无数据");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }
}
