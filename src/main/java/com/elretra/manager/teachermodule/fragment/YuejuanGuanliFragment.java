/*
 * Shows grade tabs and, for the selected grade, a paged list of marking batches, each with a
 * nested list of per-subject marking progress. loadGrades fills the tabs and starts the first
 * loadMarkings; after that, tab changes and pull gestures call loadMarkings again through the
 * refresh listener. The fields gradeId, lastId, loadMode and requestSeq are shared between the
 * listeners and the response callbacks. Each loadMarkings call captures the mode and a sequence
 * number so that late responses can be dropped, while showMarkings builds the adapter once and
 * later only tells it the data changed.
 */
package com.elretra.manager.teachermodule.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.YueJuanDetailActivity;
import com.elretra.manager.teachermodule.response.YueJuanXiTongModel;
import com.elretra.manager.teachermodule.response.YueJuanXiTongTabModel;
import com.elretra.manager.teachermodule.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

public class YuejuanGuanliFragment extends BaseFragment {
    MyTabLayout tabLayout;
    RecyclerView recyclerView;
    MaterialRefreshLayout refreshLayout;
    MultiStateView multiStateView;

    private String gradeId;
    private BaseAdapter adapter;
    /**
     * Indexes match the tab positions, since setupTabs adds one tab per grade in this order.
     */
    private List<YueJuanXiTongTabModel.GradeEntity> grades = new ArrayList<>();
    /**
     * Batches for the current grade only; a refresh or tab change clears it and a load-more page
     * appends to it.
     */
    private List<YueJuanXiTongModel.ListEntity> markings = new ArrayList<>();
    // -1 means the server has no further pages
    private int lastId = 0;
    // 0 = refresh, 1 = load more
    private int loadMode = 0;
    // Numbers each marking request so that only the latest one updates the list
    private int requestSeq = 0;

    public static YuejuanGuanliFragment newInstance() {
        return new YuejuanGuanliFragment();
    }

    @Override
    public int viewById() {
        return R.layout.activity_yue_juan_xi_tong;
    }

    @Override
    public void bindView(View view) {
        tabLayout = (MyTabLayout) $(view, R.id.myTabLayout);
        recyclerView = (RecyclerView) $(view, R.id.recycler);
        refreshLayout = (MaterialRefreshLayout) $(view, R.id.refreshLayout);
        multiStateView = (MultiStateView) $(view, R.id.multiStateView);
    }

    @Override
    public void afterView() {
        // The grade request is started before the refresh listener is installed, so its callbacks
        // can end up calling loadMarkings before any pull gesture is possible.
        loadGrades();
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            // pull to refresh
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resets paging so the request asks for the first page, and mode 0 makes the
                // response replace the list instead of appending.
                loadMode = 0;
                lastId = 0;
                loadMarkings(gradeId);
            }

            // load more
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMode = 1;
                // Once the server has reported -1, no request is sent; the spinner is closed here
                // because no onAfter will run to close it.
                if (lastId == -1) {
                    refreshLayout.finishRefreshLoadMore();
                    toast("暂无更多数据");
                } else {
                    loadMarkings(gradeId);
                }
            }
        });
    }

    private void loadGrades() {
        // student_id is sent as an empty parameter, and the k12av header pins the API version this
        // response model is parsed with.
        HttpRequests.createSchoolTokenRequest(getActivity(), "marking_new/manage/grade_list")
                .with(this)
                .addParams("student_id", "")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanXiTongTabModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongTabModel> data) {
                        handleModel(data);
                    }

                    @Override
                    public void onAfter() {
                        // Closes the pull spinner whether the grade request succeeded or failed.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(tabLayout, wsRet.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(tabLayout, wsRet.getMsg());
                    }

                    public void handleModel(BaseModel<YueJuanXiTongTabModel> data) {
                        if (data.getData() != null) {
                            // An empty grade array ends here with the empty state, and neither
                            // tabs nor markings are loaded.
                            if (data.getData().getGrade() == null || data.getData().getGrade().size() == 0) {
                                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                                return;
                            }
                            grades.clear();
                            grades.addAll(data.getData().getGrade());
                        }
                        // When data.getData() is null, the grades already held are reused; if
                        // there are none, the empty state is shown.
                        if (grades.isEmpty()) {
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                            return;
                        }
                        // Tabs must exist before the first grade is loaded; the first grade's id
                        // is then fetched directly, without going through the tab listener.
                        setupTabs();
                        gradeId = String.valueOf(grades.get(0).getGrade_id());
                        loadMarkings(gradeId);
                    }
                });
    }

    private void loadMarkings(String gradeId) {
        // Both values are captured at call time, so a later tab switch or pull cannot change how
        // this response is applied or which spinner it closes.
        final int mode = loadMode;
        // Example: grade A's request gets seq 3, then a tab switch sends grade B's with seq 4;
        // when A's reply arrives, 3 != 4, so it is ignored.
        final int seq = ++requestSeq;
        HttpRequests.createSchoolTokenRequest(getActivity(), "marking_new/manage/marking_list_app")
                .with(this)
                .addParams("grade_id", gradeId)
                .addParams("last_id", String.valueOf(lastId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanXiTongModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongModel> data) {
                        handleModel(data);
                    }

                    @Override
                    public void onAfter() {
                        // Closes whichever spinner started this request, using the mode captured
                        // when the request began.
                        if (mode == 0) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshLoadMore();
                        }
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(tabLayout, wsRet.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(tabLayout, wsRet.getMsg());
                    }

                    public void handleModel(BaseModel<YueJuanXiTongModel> data) {
                        // A stale reply is dropped before it can touch markings or lastId, but its
                        // onAfter still runs and closes its spinner.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (mode == 0) {
                            markings.clear();
                        }
                        markings.addAll(data.getData().getList());
                        // This cursor is sent with the next load-more request; a value of -1 makes
                        // onRefreshLoadMore stop asking.
                        lastId = data.getData().getPagenation().getLast_id();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        showMarkings();
                    }
                });
    }

    private void setupTabs() {
        tabLayout.setTabTextColors(Color.BLACK, Color.RED);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        for (int i = 0; i < grades.size(); i++) {
            // Tabs are only appended here, so each call adds another full set of grade tabs.
            tabLayout.addTab(tabLayout.newTab().setText(grades.get(i).getGrade_name()));
        }
        tabLayout.setTabMode(MyTabLayout.MODE_SCROLLABLE);
        // The listener is registered after the tabs are added, so the first tab's automatic
        // selection during addTab does not trigger a reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab index back to a grade through the grades list, which relies on tabs
                // and grades being in the same order.
                gradeId = String.valueOf(grades.get(tab.getPosition()).getGrade_id());
                loadMode = 0;
                lastId = 0;
                // No request is made here. The new gradeId and reset paging are used by onRefresh
                // when autoRefresh starts the pull-to-refresh path.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showMarkings() {
        // The outer adapter reads markings directly, so after the first build a data change only
        // needs notifyDataSetChanged.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
            // Auto-measure lets the list size itself to content inside the refresh layout.
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder helper, final int position) {
                    TextView title = (TextView) helper.getView(R.id.title);
                    TextView time = (TextView) helper.getView(R.id.time);
                    RecyclerView itemRecycler = (RecyclerView) helper.getView(R.id.item_recycler);
                    title.setText(markings.get(position).getMarking_name());
                    time.setText(markings.get(position).getAdd_time());
                    // A fresh layout manager and inner adapter are created on every bind, because
                    // a recycled row may have held another batch's subjects.
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
                    manager.setAutoMeasureEnabled(true);
                    itemRecycler.setLayoutManager(manager);
                    BaseAdapter mAdapter = new BaseAdapter() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        protected void onBindItem(BaseViewHolder helper, final int index) {
                            TextView tvSubject = (TextView) helper.getView(R.id.subject);
                            TextView tvTotal = (TextView) helper.getView(R.id.total);
                            TextView tvPercent = (TextView) helper.getView(R.id.percent);
                            // position is the outer row fixed at bind time, and index is the
                            // subject row, so every subject lookup is
                            // markings[position].course[index].
                            tvSubject.setText(markings.get(position).getCourse().get(index).getCourse_name());
                            tvTotal.setText("共" + markings.get(position).getCourse().get(index).getCount() + "份试卷");
                            // Status mapping: 0 shows pending in grey, 2 shows the percentage in
                            // green, 3 shows done in green, and any other value is treated as in
                            // progress.
                            if (markings.get(position).getCourse().get(index).getStatus() == 0) {
                                tvPercent.setText("待阅卷");
                                tvPercent.setTextColor(getResources().getColor(R.color._d8d8d8));
                            } else if (markings.get(position).getCourse().get(index).getStatus() == 2) {
                                tvPercent.setText(markings.get(position).getCourse().get(index).getMarking_schedule() + "%");
                                tvPercent.setTextColor(getResources().getColor(R.color._70C75E));
                            } else if (markings.get(position).getCourse().get(index).getStatus() == 3) {
                                tvPercent.setText("已完成");
                                tvPercent.setTextColor(getResources().getColor(R.color._70C75E));
                            } else {
                                // Only for in-progress subjects does is_suspend decide between a
                                // grey paused label and the live percentage.
                                if (markings.get(position).getCourse().get(index).getIs_suspend() == 1) {
                                    tvPercent.setText("暂停中");
                                    tvPercent.setTextColor(getResources().getColor(R.color._d8d8d8));
                                } else {
                                    tvPercent.setText(markings.get(position).getCourse().get(index).getMarking_schedule() + "%");
                                    // The schedule is compared as text, so "100" turns green;
                                    // "100.0" or "99" stays blue.
                                    if (markings.get(position).getCourse().get(index).getMarking_schedule().equals("100")) {
                                        tvPercent.setTextColor(getResources().getColor(R.color._70C75E));
                                    } else {
                                        tvPercent.setTextColor(getResources().getColor(R.color._00A9F6));
                                    }
                                }
                            }
                        }

                        @Override
                        protected int getLayoutId(int viewType) {
                            return R.layout.item_item_yuejuanxitong;
                        }

                        @Override
                        public int getItemCount() {
                            // The subject count comes from the batch this inner adapter was bound
                            // to, not from the outer list size.
                            return markings.get(position).getCourse().size();
                        }
                    };
                    itemRecycler.setAdapter(mAdapter);
                    mAdapter.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            Intent intent = YuejuanGuanliFragment.this.createIntent(YueJuanDetailActivity.class);
                            // The detail screen gets the paper count as paperNum and the paper id
                            // converted to a String.
                            intent.putExtra("paperNum", markings.get(position).getCourse().get(index).getCount());
                            intent.putExtra("marking_paper_id", String.valueOf(markings.get(position).getCourse().get(index).getMarking_paper_id()));
                            launchIntent(intent);
                        }
                    });
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_yuejuanxitong;
                }

                @Override
                public int getItemCount() {
                    return markings.size();
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
