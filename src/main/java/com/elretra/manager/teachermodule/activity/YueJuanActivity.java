/*
 * Shows the marking and arbitration tasks for one paper as a two-section list fetched from the
 * server. initData calls initPage, which reads the paper id from the launching intent, wires the
 * top bar, sends the first task-list request and then attaches a pull-to-refresh listener that
 * resends the same request. A successful response replaces detailModel, rewrites the header text
 * and builds a new adapter whose row positions are derived from the sizes of the two task lists.
 * Tapping a task row opens ScoreActivity with request code 10101, and coming back with RESULT_OK
 * starts a refresh.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.YueJuanDetailModel;

import java.util.List;

public class YueJuanActivity extends BaseActivity {


    private IconTextView backButton;
    private TextView titleBarTitle;
    RecyclerView recyclerView;
    private BaseAdapter adapter;
    TextView numView;
    TextView titleView;
    MaterialRefreshLayout refreshLayout;
    MultiStateView multiStateView;
    /**
     * Read from the "id" int extra, 0 when the extra is absent; it is sent as marking_paper_id in
     * every request and forwarded to ScoreActivity.
     */
    private int paperId;
    private IconTextView rightButton;
    /**
     * Null until the first successful response; the header, every adapter callback and the click
     * listener read it, so setupList must only run after it is assigned.
     */
    private YueJuanDetailModel detailModel;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_yue_juan;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.yuejuan_recycler);
        numView = (TextView) findView(ResourceIds.IdRes2.yuejuan_num);
        titleView = (TextView) findView(ResourceIds.IdRes2.yuejuan_title);
        refreshLayout = (MaterialRefreshLayout) findView(ResourceIds.IdRes2.refreshLayout);
        multiStateView = (MultiStateView) findView(ResourceIds.IdRes2.multiStateView);

        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleBarTitle = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
    }

    @Override
    public void initData() {
        initPage();
    }

    void initPage() {
        // paperId has to be read before loadTaskList builds the request parameters, so this call
        // must stay first.
        readIntentExtras();
        setupTopBar();
        loadTaskList();
        setupRefresh();
    }


    private void readIntentExtras() {
        paperId = getIntent().getIntExtra("id", 0);
    }

    private void setupTopBar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarTitle.setText("阅卷任务");
    }

    private void setupRefresh() {
        // Only pull-down refresh is used; the whole list is reloaded each time, with no paging.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadTaskList();
            }
        });
    }

    private void loadTaskList() {
        // Posts the paper id as a string with the "k12av" header set to "1.1"; the callback routes
        // the result to the content, error or empty state of multiStateView.
        HttpRequests.createSchoolTokenRequest(this, "marking_new/task_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", String.valueOf(paperId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanDetailModel> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        // Stops the refresh indicator, whether the request was started by a pull
                        // or by autoRefresh in onActivityResult.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // The previous detailModel and adapter are left in place underneath the
                        // error state; only the server message is shown in a long snackbar.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(recyclerView, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(recyclerView, result.getMsg());
                    }

                    public void handleResult(BaseModel<YueJuanDetailModel> response) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Replaces the model as a whole, so every later bind and click works on
                        // the newest response.
                        detailModel = response.getData();
                        bindHeader();
                        // Each successful load creates a fresh layout manager and adapter rather
                        // than updating the existing adapter.
                        setupList();
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void bindHeader() {
        // For a marking name "期中" and course "数学" the title reads "期中 【数学】".
        titleView.setText(detailModel.getMarking_name() + " 【" + detailModel.getCourse_name() + "】");
        numView.setText("共" + detailModel.getStudent_count() + "份试卷");
    }

    private void setupList() {
        LinearLayoutManager manager = new LinearLayoutManager(YueJuanActivity.this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);

        // Section headers sit at position 0 (marking tasks) and marking_list.size() + 1 (arbitration tasks)
        adapter = new BaseAdapter() {

            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                // With 3 marking tasks and 2 arbitration tasks the item count is 7: position 0 is
                // a header, 1 to 3 are marking indices 0 to 2, 4 is the second header, and 5 and 6
                // are arbitration indices 0 and 1.
                if (position != 0 && position != detailModel.getMarking_list().size() + 1) {
                    TextView itemTitle = (TextView) holder.getView(ResourceIds.IdRes2.item_title);
                    TextView piyueState = (TextView) holder.getView(ResourceIds.IdRes2.piyue_state);
                    TextView item_xuan = (TextView) holder.getView(ResourceIds.IdRes2.item_xuan);
                    TextView item_kind = (TextView) holder.getView(ResourceIds.IdRes2.item_kind);
                    if (position > 0 && position <= detailModel.getMarking_list().size()) {
                        List<YueJuanDetailModel.MarkingListEntity> list = detailModel.getMarking_list();
                        itemTitle.setText(list.get(position - 1).getName());
                        // When is_choose is 1 the item_xuan marker is shown and the total student
                        // count is appended to the marked count; otherwise only the marked count
                        // is shown.
                        if (detailModel.getMarking_list().get(position - 1).getIs_choose() == 1) {
                            item_xuan.setVisibility(View.VISIBLE);
                            piyueState.setText("我已批阅" + detailModel.getMarking_list().get(position - 1).getMarking_count() + "份  共" + detailModel.getMarking_list().get(position - 1).getStudent_count() + "份试卷");
                        } else {
                            item_xuan.setVisibility(View.GONE);
                            piyueState.setText("我已批阅" + detailModel.getMarking_list().get(position - 1).getMarking_count() + "份");
                        }
                        // A marking_mode of 0 is labelled 单评; every other value is labelled 双评.
                        if (detailModel.getMarking_list().get(position - 1).getMarking_mode() == 0) {
                            item_kind.setText("单评");
                        } else {
                            item_kind.setText("双评");
                        }
                    } else {
                        // The arbitration index is position minus 2 minus the marking-list size,
                        // for example 5 - 2 - 3 = 0 with three marking tasks.
                        List<YueJuanDetailModel.ArbitrationListEntity> list = detailModel.getArbitration_list();
                        if (list.get(position - 2 - detailModel.getMarking_list().size()).getIs_choose() == 1) {
                            item_xuan.setVisibility(View.VISIBLE);
                        } else {
                            item_xuan.setVisibility(View.GONE);
                        }
                        itemTitle.setText(detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getName());
                        // The row shows marking_count as reviewed, all_marking_count under the 已仲裁
                        // label and arbitration_count as the total.
                        piyueState.setText("我已批阅" + detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getMarking_count() + "份  已仲裁" +
                                detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getAll_marking_count()+ "份  共" +
                                detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getArbitration_count()+ "份仲裁卷");
                        if (detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getMarking_mode() == 0) {
                            item_kind.setText("单评");
                        } else {
                            item_kind.setText("双评");
                        }
                    }
                } else {
                    // Header rows use the item_yuejuan_task layout, whose only bound view is
                    // piyue_kind.
                    TextView sectionTitle = (TextView) holder.getView(ResourceIds.IdRes2.piyue_kind);
                    if (position == 0) {
                        // An empty section keeps its header row but hides the title. These null
                        // checks come after getMarking_list().size() has already been called
                        // above, so a null list would have failed before reaching them.
                        if (detailModel.getMarking_list() == null || detailModel.getMarking_list().size() == 0) {
                            sectionTitle.setVisibility(View.GONE);
                        } else {
                            sectionTitle.setVisibility(View.VISIBLE);
                            sectionTitle.setText("批阅任务");
                        }
                    } else {
                        if (detailModel.getArbitration_list() == null || detailModel.getArbitration_list().size() == 0) {
                            sectionTitle.setVisibility(View.GONE);
                        } else {
                            sectionTitle.setVisibility(View.VISIBLE);
                            sectionTitle.setText("仲裁任务");
                        }
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                // This test has to match the header test in onBindItem, or a row would be bound
                // against a layout that lacks the views it looks up.
                if (position != 0 && position != detailModel.getMarking_list().size() + 1) {
                    return ResourceIds.LayoutRes2.item_yuejuan_recycle;
                }
                return ResourceIds.LayoutRes2.item_yuejuan_task;
            }

            @Override
            public int getItemCount() {
                // Both header rows are always counted, so even with two empty lists the adapter
                // reports 2 rows. Both lists must be non-null here.
                return detailModel.getMarking_list().size() + detailModel.getArbitration_list().size() + 2;
            }
        };
        recyclerView.setAdapter(adapter);
        // Clicks use the same position arithmetic as binding; taps on either header row start
        // nothing.
        adapter.setItemClickListener((position -> {
            if (position > 0 && position < (detailModel.getMarking_list().size() + 1)) {
                // All extras are passed as strings; "group" is "1" for marking tasks and "2" for
                // arbitration tasks, and 10101 is the code checked in onActivityResult.
                startActivityForResult(new Intent(this, ScoreActivity.class)
                        .putExtra("marking_paper_id", String.valueOf(paperId))
                        .putExtra("group", "1")
                        .putExtra("id", String.valueOf(detailModel.getMarking_list().get(position - 1).getId())), 10101);
            } else {
                if (position != 0 && position != detailModel.getMarking_list().size() + 1) {
                    startActivityForResult(new Intent(this, ScoreActivity.class)
                            .putExtra("marking_paper_id", String.valueOf(paperId))
                            .putExtra("group", "2")
                            .putExtra("id", String.valueOf(detailModel.getArbitration_list().get(position - 2 - detailModel.getMarking_list().size()).getId())), 10101);
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from this screen's request reloads the list; autoRefresh goes
        // through the refresh listener, which calls loadTaskList.
        if (requestCode == 10101 && resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }
}
