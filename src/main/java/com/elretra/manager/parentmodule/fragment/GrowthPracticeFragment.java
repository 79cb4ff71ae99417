/*
 * Lists a student's comprehensive-practice records page by page, with a summary header row above
 * them. afterView reads grade_id and stu_id, and setupRefresh schedules an automatic refresh half
 * a second later and enables pull-up loading. Each refresh or load-more calls loadData, which asks
 * record/activity for ten records after lastId. On success it replaces or extends items, keeps the
 * response as summary and updates the adapter. lastId is the shared cursor: zero starts from the
 * beginning, the server's last_id moves it forward, and -1 means there are no more pages.
 */
package com.elretra.manager.parentmodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.GrowthPracticeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合实践
 */
public class GrowthPracticeFragment extends BaseFragment {
    MultiStateView stateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * Records in server order; list row i+1 shows items[i], because row 0 is the header.
     */
    private List<GrowthPracticeModel.ListBean> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Paging cursor sent as last_id: 0 for the first page, then the last_id of the latest
     * non-empty response; onRefreshLoadMore treats -1 as the end of the data.
     */
    private int lastId = 0;

    private String gradeId;
    private String studentId;

    /**
     * Response of the most recent non-empty page; the header row reads its count, finish and
     * recommend totals.
     */
    private GrowthPracticeModel summary;

    public static GrowthPracticeFragment newInstance(String grade_id, String stu_id) {
        GrowthPracticeFragment fragment = new GrowthPracticeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("grade_id", grade_id);
        bundle.putString("stu_id", stu_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.p_fragment_growth_practice;
    }

    @Override
    public void bindView(View v) {
        stateView = (MultiStateView) $(v, ParentResources.Id.multiStateView);
        stateView = (MultiStateView) $(v, ParentResources.Id.multiStateView);
        recyclerView = (RecyclerView) $(v, ParentResources.Id.rlvBaseLayout);
        refreshLayout = (MaterialRefreshLayout) $(v, ParentResources.Id.mRefresh);
    }

    @Override
    public void afterView() {
        gradeId = getArguments().getString("grade_id");
        studentId = getArguments().getString("stu_id");

        setupRefresh();
    }

    private void setupRefresh() {
        // 刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // 设置上拉加载
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Type 1 is a full reload starting from the first page.
                loadData(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // 没有更多数据
                if (lastId == -1) {
                    SnackbarUtils.showShortSnackbar(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                loadData(2);
            }
        });
    }

    private void loadData(final int loadType) {
        // A reload resets the cursor so the request asks for the first page, while a load-more
        // keeps the cursor from the previous response; for example, after a first page that
        // returned last_id 42, a load-more sends last_id=42 and limit=10.
        if (loadType == 1) {
            lastId = 0;
        }
        HttpRequests.createSchoolTokenRequest(getActivity(), "record/activity")
                .addParams("grade_id", gradeId)
                .addParams("student_id", studentId)
                .addParams("last_id", String.valueOf(lastId))
                .addParams("limit", String.valueOf(10))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<GrowthPracticeModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GrowthPracticeModel> model) {
                        handleResult(model);

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Closes whichever spinner this load opened, and after a reload turns
                        // load-more back on.
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }
                    }

                    @Override
                    public void onFail(ws_ret feedError) {
                        // A failed reload replaces the list with the error view, while a failed
                        // load-more keeps the rows and only shows the server message.
                        if (loadType != 2) {
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            SnackbarUtils.showShortSnackbar(recyclerView, feedError.getMsg());
                        }
                    }

                    public void handleResult(BaseModel<GrowthPracticeModel> model) {
                        // An empty page means there are no records at all on a reload, but only
                        // the end of the list on a load-more; in the load-more case lastId keeps
                        // its value, so the next pull sends the same request again.
                        if (model.getData().getList().size() == 0) {
                            if (loadType == 1) {
                                stateView.setIconVisibility();
                                stateView.setEmptyMsg("暂无综合实践记录");
                                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            } else {
                                SnackbarUtils.showShortSnackbar(refreshLayout, "没有更多数据");
                                refreshLayout.finishRefreshLoadMore();
                            }

                        } else {
                            // Only a reload clears old rows, and it does so here after the
                            // response, so the old list stays visible while the reload is in
                            // flight.
                            if (loadType == 1) {
                                if (items.size() != 0) {
                                    items.clear();
                                }
                                if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                                }
                            }
                            if (items == null) {
                                items = new ArrayList<>();
                            }
                            // The header totals follow the latest page, not the first.
                            summary = model.getData();

                            items.addAll(model.getData().getList());
                            // Moves the cursor to the server's last_id, which may be -1 to mark
                            // the final page.
                            lastId = model.getData().getLast_id();
                            refreshAdapter();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret feedError) {
                        if (loadType == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            // A reload with no data shows the empty view with the empty-activity
                            // icon, while a load-more only closes its spinner.
                            stateView.setEmptyIcon(getString(ParentResources.StringRes.icon_empty_active));
                            stateView.setEmptyMsg("暂无综合实践记录");
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                });
    }

    private void refreshAdapter() {
        // The adapter is built and attached on the first non-empty page; later pages only notify
        // it, because it reads items directly.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                // Row 0 is the header and every other row shifts down by one, so with 3 records
                // there are 4 rows and row 2 shows items[1].
                if (position == 0) {
                    bindTopHolder(holder);
                } else {
                    bindItemHolder(holder, position - 1);
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (position == 0) {
                    return ParentResources.Layout.item_growth_practice_top;
                }
                return ParentResources.Layout.item_growth_practice_center;
            }

            @Override
            public int getItemCount() {
                // The +1 is the header row.
                return items.size() + 1;
            }
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void bindTopHolder(BaseViewHolder holder) {
        TextView tvActivityCount = (TextView) holder.getView(ParentResources.Id.tvActivityNum);
        TextView tvCompleteCount = (TextView) holder.getView(ParentResources.Id.tvCompleteNum);
        TextView tvRecommendCount = (TextView) holder.getView(ParentResources.Id.tvRecommendNum);

        // The totals are numbers, so +"" turns them into text; passing an int to setText would be
        // read as a resource id.
        tvActivityCount.setText(summary.getCount()+"");
        tvCompleteCount.setText(summary.getFinish()+"");
        tvRecommendCount.setText(summary.getRecommend()+"");
    }

    private void bindItemHolder(BaseViewHolder holder, int position) {
        TextView tvTitle = (TextView) holder.getView(ParentResources.Id.tvTitle);
        ImageView tvIsRecommend = (ImageView) holder.getView(ParentResources.Id.tvIsRecommend);
        TextView tvType = (TextView) holder.getView(ParentResources.Id.tvType);
        TextView tvName = (TextView) holder.getView(ParentResources.Id.tvName);
        TextView tvDate = (TextView) holder.getView(ParentResources.Id.tvDate);

        tvTitle.setText(items.get(position).getTitle());
        // Only is_recommend equal to 1 shows the recommended badge; any other value hides it and
        // frees its space with GONE.
        if (items.get(position).getIs_recommend() == 1) {
            tvIsRecommend.setVisibility(View.VISIBLE);
        } else {
            tvIsRecommend.setVisibility(View.GONE);
        }

        tvType.setText(items.get(position).getSubclass_name());
        tvName.setText(items.get(position).getTeacher_name());
        tvDate.setText(Utils.formatDate(String.valueOf(items.get(position).getCreated()), 8));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
