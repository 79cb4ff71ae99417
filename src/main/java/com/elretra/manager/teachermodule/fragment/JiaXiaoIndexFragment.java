/*
 * Fetches a notice list from the path returned by listPath and shows it with empty and error
 * states. Loading happens once when the view is set up, and again whenever an EventBus message
 * with tag 200 arrives. Each row shows the name, formatted time and content, and a tap goes
 * through onItemClick. listPath and onItemClick are the only hooks a subclass changes, so it gets
 * the same loading, adapter and states for another endpoint and another screen. The fragment
 * registers with the default EventBus in afterView and unregisters in onDestroy.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.response.JiaXiaoListModel;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * List of home-school notices (noticep/list); a row opens its details. An optional "keyword"
 * argument is sent along to narrow the list. It reloads on tag 200, which a delete or a publish posts.
 */
public class JiaXiaoIndexFragment extends BaseLazyFragment {

    /**
     * Both views are bound in bindView; loadData and its callback use them, so loadData can only
     * run after bindView.
     */
    MultiStateView stateView;
    RecyclerView recyclerView;
    /**
     * Created in afterView with an empty list; each successful load replaces its whole contents
     * through setData.
     */
    CommonAdapter<JiaXiaoListModel.ListBean> adapter;

    public static JiaXiaoIndexFragment newInstance() {
        return new JiaXiaoIndexFragment();
    }

    /**
     * Endpoint handed to createSchoolTokenRequest on every load; a subclass overrides it to read a
     * different list with the same parameters and handling.
     */
    protected String listPath() {
        return "noticep/list";
    }

    @Override
    public int viewById() {
        return R.layout.fragment_jiaxiao_index;
    }

    @Override
    public void bindView(View view) {
        stateView = $(view, R.id.multiStateView);
        recyclerView = $(view, R.id.recycler);
    }

    @Override
    public void afterView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty, so nothing is listed until the first successful response.
        adapter = new CommonAdapter<JiaXiaoListModel.ListBean>(getActivity(), R.layout.item_jiaxiao_index, new ArrayList<JiaXiaoListModel.ListBean>()) {
            @Override
            public void convert(ViewHolder holder, final JiaXiaoListModel.ListBean item) {
                holder.setText(R.id.tv_name, item.getName());
                holder.setText(R.id.tv_time, Utils.formatTime(item.getCreate_time()));
                holder.setText(R.id.tv_content, item.getContent());
                // The listener is set again on every bind, so a recycled row always opens the item
                // it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Registration comes before the first load, so a tag 200 posted from this point on
        // triggers a reload.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Messages with any other tag are ignored.
        if (message.getTag() == 200) {
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in afterView so the bus stops delivering to this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    protected void onItemClick(JiaXiaoListModel.ListBean item) {
        // The item's noticep value is sent as the "id" extra.
        openActivity(new Intent(getActivity(), JiaXiaoDetailsActivity.class).putExtra("id", item.getNoticep()));
    }

    void loadData() {
        // When there are no arguments, or no "keyword" in them, the request still carries keyword,
        // with the empty string.
        String keyword = getArguments() == null ? null : getArguments().getString("keyword");
        // last_id is always "0" and setData replaces the rows, so each reload shows the response's
        // list instead of adding to what is already shown.
        HttpRequests.createSchoolTokenRequest(getActivity(), listPath())
                .addHeader("k12av", "1.1")
                .addParams("last_id", "0")
                .addParams("keyword", keyword == null ? "" : keyword)
                .build()
                .execute(new BaseHttpCallback<BaseModel<JiaXiaoListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoListModel> model) {
                        // A missing data object, a missing list or an empty list all show EMPTY,
                        // as onNoData does; only a non-empty list switches to CONTENT.
                        if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() > 0) {
                            adapter.setData(model.getData().getList());
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        } else {
                            // The adapter keeps its earlier rows here; the EMPTY state only covers
                            // them.
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed request shows ERROR without clearing the rows loaded before.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * Builds the arguments that loadData reads; a null keyword is later sent as "".
     */
    public static Bundle keywordArgs(String keyword) {
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        return bundle;
    }
}
