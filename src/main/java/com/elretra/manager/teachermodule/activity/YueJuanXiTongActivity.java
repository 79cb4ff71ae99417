/*
 * Lists marking jobs grouped by grade, one tab per grade, with pull-to-refresh and paging by a
 * last id cursor. initData sets the title, requests the grades and installs the refresh listeners.
 * handleGradeList builds the tabs and loads the first grade's jobs. loadMarkingList posts gradeId
 * and lastId; handleMarkingList replaces or extends markingList according to loadType, stores the
 * next cursor and refreshes the adapter. Refresh, load-more and tab selection share gradeId,
 * lastId and loadType, so each sets them before a request. Each job row holds a nested course
 * list, and tapping a course opens YueJuanDetailActivity.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.YueJuanXiTongModel;
import com.elretra.manager.teachermodule.response.YueJuanXiTongTabModel;
import com.elretra.manager.teachermodule.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.List;

public class YueJuanXiTongActivity extends BaseActivity {

    private IconTextView backButton;
    private IconTextView rightButton;
    private TextView titleView;
    MyTabLayout tabLayout;
    RecyclerView recyclerView;
    MaterialRefreshLayout refreshLayout;
    MultiStateView stateView;
    private BaseAdapter adapter;
    private String gradeId;
    /**
     * Grades in tab order; a tab's position indexes this list to find its grade id.
     */
    private List<YueJuanXiTongTabModel.GradeEntity> gradeList = new ArrayList<>();
    /**
     * Job rows gathered across pages; both the outer adapter and every nested course adapter read
     * it by position.
     */
    private List<YueJuanXiTongModel.ListEntity> markingList = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: 0 asks for the first page, each reply supplies the next
     * value, and -1 is treated by load-more as the end of the data.
     */
    private int lastId = 0;
    private int loadType = 0;//刷新状态：0为刷新，1为加载更多
    // Numbers each marking request so that only the latest one updates the list
    private int requestSeq = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_yue_juan_xi_tong;
    }

    @Override
    public void initViews() {
        tabLayout = (MyTabLayout) findView(R.id.myTabLayout);
        recyclerView = (RecyclerView) findView(R.id.recycler);
        refreshLayout = (MaterialRefreshLayout) findView(R.id.refreshLayout);
        stateView = (MultiStateView) findView(R.id.multiStateView);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        initBackAndTitle();
        loadGradeList();
        initRefresh();
    }

    private void initBackAndTitle() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("阅卷系统");
    }

    private void initRefresh() {
        // Enables the load-more gesture; both gestures send the current gradeId, which is set by
        // handleGradeList and by tab selection.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadType = 0;//刷新状态
                // Resetting the cursor to 0 makes the request fetch the first page again.
                lastId = 0;
                loadMarkingList(gradeId);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadType = 1;//加载更多状态
                // At -1 no request is sent, so the load-more spinner is closed here, since no
                // onAfter will run for it.
                if (lastId == -1) {
                    refreshLayout.finishRefreshLoadMore();
                    showToast("暂无更多数据");
                } else {
                    loadMarkingList(gradeId);
                }
            }
        });
    }

    //年级列表
    private void loadGradeList() {
        // Requests the grades with an empty student_id and the k12av header. Failure or no data
        // shows ERROR or EMPTY and the server message in a snackbar anchored to the tab layout;
        // onAfter closes the pull-to-refresh spinner.
        HttpRequests.createSchoolTokenRequest(this, "marking_new/manage/grade_list")
                .with(this)
                .addParams("student_id", "")
                .addHeader("k12av","1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanXiTongTabModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongTabModel> data) {
                        handleGradeList(data);
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(tabLayout, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(tabLayout, result.getMsg());
                    }
                });
    }

    public void handleGradeList(BaseModel<YueJuanXiTongTabModel> model) {
        // When getData() is null, the grade list is left as it was; if it is still empty, the
        // empty state is shown.
        if (model.getData() != null) {
            if (model.getData().getGrade() == null || model.getData().getGrade().size() == 0) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                return;
            } else {
                gradeList.clear();
                gradeList.addAll(model.getData().getGrade());
            }
        }
        if (gradeList.isEmpty()) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            return;
        }
        // Tabs are built before the first load, and the first grade in the list is loaded, e.g.
        // grades with ids 7 and 8 load grade 7 first.
        setupTabs();// 初始化TabLatOut
        gradeId = String.valueOf(gradeList.get(0).getGrade_id());
        loadMarkingList(gradeId);
    }

    private void loadMarkingList(final String gradeId) {
        // Both values are captured per request. Example: requests 1 and 2 are in flight; when 1
        // returns, requestSeq is already 2, so its success is dropped and only request 2 fills the
        // list.
        final int type = loadType;
        final int seq = ++requestSeq;
        // Pairs with hideLoading in onAfter.
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "marking_new/manage/marking_list_app")
                .with(this)
                .addParams("grade_id", gradeId)
                .addParams("last_id", String.valueOf(lastId))
                .addHeader("k12av","1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanXiTongModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongModel> data) {
                        if (seq == requestSeq) {
                            handleMarkingList(data);
                        }
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                        // type records which gesture started the request, so the matching
                        // spinner is closed when it ends.
                        if (type == 0) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshLoadMore();
                        }
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(tabLayout, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(tabLayout, result.getMsg());
                    }
                });
    }

    public void handleMarkingList(BaseModel<YueJuanXiTongModel> model) {
        // loadType 0 (refresh or new tab) replaces the rows and 1 (load more) appends them, e.g.
        // 10 rows on screen plus a 10-row page give 20 with 1 and 10 with 0.
        if (loadType == 0) {
            markingList.clear();
        }
        markingList.addAll(model.getData().getList());
        // The next request continues from this cursor; a value of -1 makes the next load-more stop
        // without a request.
        lastId = model.getData().getPagenation().getLast_id();
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The adapter reads markingList directly, so building it once and notifying it afterwards
        // is enough to show the new rows.
        setupAdapter();
    }

    //初始化TabLatOut
    private void setupTabs() {
        // Black text for unselected tabs, red for the selected one, with a red indicator.
        tabLayout.setTabTextColors(Color.BLACK, Color.RED);
        tabLayout.setBackgroundColor(getResources().getColor(R.color.white));
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        for (int i = 0; i < gradeList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(gradeList.get(i).getGrade_name()));
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Attached only after every tab is added, so building the tabs does not go through this
        // listener; the first grade is loaded by handleGradeList instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching grade resets paging and refresh mode, then leaves the load to the
                // refresh layout's autoRefresh rather than calling loadMarkingList directly.
                gradeId = String.valueOf(gradeList.get(tab.getPosition()).getGrade_id());
                loadType = 0;
                lastId = 0;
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

    private void setupAdapter() {
        // The layout manager and adapter are set once; later calls just notify the existing
        // adapter that markingList changed.
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int p1) {
                    TextView title = (TextView) holder.getView(R.id.title);
                    TextView time = (TextView) holder.getView(R.id.time);
                    RecyclerView item_recycler = (RecyclerView) holder.getView(R.id.item_recycler);
                    title.setText(markingList.get(p1).getMarking_name());
                    time.setText(markingList.get(p1).getAdd_time());
                    LinearLayoutManager manager = new LinearLayoutManager(YueJuanXiTongActivity.this, LinearLayoutManager.VERTICAL, false);
                    manager.setAutoMeasureEnabled(true);
                    item_recycler.setLayoutManager(manager);
                    BaseAdapter itemAdapter = new BaseAdapter() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        protected void onBindItem(BaseViewHolder viewHolder, final int p2) {
                            TextView subject = (TextView) viewHolder.getView(R.id.subject);
                            TextView total = (TextView) viewHolder.getView(R.id.total);
                            TextView percent = (TextView) viewHolder.getView(R.id.percent);
                            subject.setText(markingList.get(p1).getCourse().get(p2).getCourse_name());
                            total.setText("共" + markingList.get(p1).getCourse().get(p2).getCount() + "份试卷");
                            // Status chooses label and colour: 0 is waiting in grey, 2 shows the
                            // schedule percent in green, 3 is finished in green. Any other status
                            // shows the paused label in grey when is_suspend is 1, else the
                            // percent, e.g. "45" shows 45% in blue.
                            if (markingList.get(p1).getCourse().get(p2).getStatus() == 0) {
                                percent.setText("待阅卷");
                                percent.setTextColor(getResources().getColor(R.color._d8d8d8));
                            } else if (markingList.get(p1).getCourse().get(p2).getStatus() == 2) {
                                percent.setText(markingList.get(p1).getCourse().get(p2).getMarking_schedule() + "%");
                                percent.setTextColor(getResources().getColor(R.color._70C75E));
                            } else if (markingList.get(p1).getCourse().get(p2).getStatus() == 3) {
                                percent.setText("已完成");
                                percent.setTextColor(getResources().getColor(R.color._70C75E));
                            } else {
                                if (markingList.get(p1).getCourse().get(p2).getIs_suspend() == 1) {
                                    percent.setText("暂停中");
                                    percent.setTextColor(getResources().getColor(R.color._d8d8d8));
                                } else {
                                    percent.setText(markingList.get(p1).getCourse().get(p2).getMarking_schedule() + "%");
                                    // The schedule is compared as text, so only the exact string
                                    // "100" turns the percent green.
                                    if (markingList.get(p1).getCourse().get(p2).getMarking_schedule().equals("100")) {
                                        percent.setTextColor(getResources().getColor(R.color._70C75E));
                                    } else {
                                        percent.setTextColor(getResources().getColor(R.color._00A9F6));
                                    }
                                }
                            }
                        }

                        @Override
                        protected int getLayoutId(int p2) {
                            return R.layout.item_item_yuejuanxitong;
                        }

                        @Override
                        public int getItemCount() {
                            return markingList.get(p1).getCourse().size();
                        }
                    };
                    item_recycler.setAdapter(itemAdapter);
                    // The detail screen receives the course's paper count and its marking_paper_id
                    // converted to a string.
                    itemAdapter.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int p2) {
                            Intent intent = createIntent(YueJuanDetailActivity.class);
                            intent.putExtra("paperNum", markingList.get(p1).getCourse().get(p2).getCount());
                            intent.putExtra("marking_paper_id", String.valueOf(markingList.get(p1).getCourse().get(p2).getMarking_paper_id()));
                            openActivity(intent);
                        }
                    });
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_yuejuanxitong;
                }

                @Override
                public int getItemCount() {
                    return markingList.size();
                }
            };
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
