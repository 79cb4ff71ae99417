/*
 * Lists the teacher's own marking tasks page by page with a banner counting unfinished ones, and
 * routes taps by task state. loadTasks sends the current lastId cursor, and its callback replaces
 * or appends to tasks depending on loadMode. loadMode is read when the response arrives, not
 * captured when the request starts, so the refresh listeners set it themselves. setupAdapter
 * builds the list adapter over the same tasks list once and only notifies it afterwards. Tapping
 * an in-progress task opens the marking screen, and tapping a suspended task shows a dialog.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.YueJuanActivity;
import com.elretra.manager.teachermodule.response.YuejuanListModel;

import java.util.ArrayList;
import java.util.List;

public class YuejuanRenwuFragment extends BaseFragment {
    RecyclerView recyclerView;
    MultiStateView stateView;
    MaterialRefreshLayout refreshLayout;
    TextView countText;
    NormalAdapter adapter;
    List<YuejuanListModel.ListBean> tasks = new ArrayList<>();
    /**
     * Kept from the latest non-empty page so showTaskCount can read the task count.
     */
    private YuejuanListModel listModel;
    // -1 means the server has no further pages
    private int lastId = 0;
    // 1 = refresh, 2 = load more
    int loadMode = 1;
    /**
     * %1$s is filled with the count; the two-character prefix before it is why showTaskCount
     * starts its red span at index 2.
     */
    private String countFormat = "您有%1$s场阅卷任务待完成!";


    public static YuejuanRenwuFragment newInstance() {
        return new YuejuanRenwuFragment();
    }

    @Override
    public int viewById() {
        return R.layout.fragment_yuejuan_list;
    }

    @Override
    public void bindView(View view) {
        countText = (TextView) $(view, R.id.yuejuan_text);
        recyclerView = (RecyclerView) $(view, R.id.yuejuan_list);
        stateView = (MultiStateView) $(view, R.id.yuejuan_multistate);
        refreshLayout = (MaterialRefreshLayout) $(view, R.id.yuejuan_refresh);
    }

    @Override
    public void afterView() {
        // The first load runs with loadMode at its default of 1, so it replaces the list and
        // closes the pull spinner.
        loadTasks();
        initRefresh();
    }

    private void initRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            // pull to refresh
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                lastId = 0;
                loadTasks();
                loadMode = 1;
                // Load more is turned back on because reaching the last page switches it off.
                refreshLayout.setLoadMore(true);
            }

            // load more
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadMode = 2;
                if (lastId == -1) {
                    toast("暂无更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    // Disabling load more stops further pull-up gestures until a pull-to-refresh
                    // turns it back on.
                    refreshLayout.setLoadMore(false);
                } else {
                    loadTasks();
                }
            }
        });
    }

    private void loadTasks() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "marking_new/manage/task_list_app")
                .with(this)
                .addHeader("k12av", "2.0")
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<YuejuanListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanListModel> data) {
                        handleModel(data);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void handleModel(BaseModel<YuejuanListModel> data) {
                        // Switches out of the empty or error state first so a successful reply
                        // always leaves the list visible.
                        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        // An empty page, including one returned for load more, shows the empty
                        // state and leaves lastId unchanged.
                        if (data.getData().getList() == null || data.getData().getList().size() == 0) {
                            showEmpty();
                            return;
                        } else {
                            lastId = data.getData().getPagenation().getLast_id();
                        }
                        listModel = data.getData();
                        // Refresh replaces the list and load more appends to it; the adapter
                        // shares this list, so it must be changed in place.
                        if (loadMode == 1) tasks.clear();
                        // Always true here because the empty case returned above.
                        if (data.getData().getList() != null && data.getData().getList().size() != 0) {
                            tasks.addAll(data.getData().getList());
                        }
                        showTaskCount();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        showEmpty();
                    }

                    @Override
                    public void onAfter() {
                        // Chooses which spinner to close from loadMode, so loadMode must be set
                        // before the request finishes.
                        if (loadMode == 1) refreshLayout.finishRefresh();
                        else refreshLayout.finishRefreshLoadMore();
                    }
                });
    }

    private void showEmpty() {
        countText.setVisibility(View.GONE);
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty layout's icon text and message are removed and replaced by a background image.
        LinearLayout emptyLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        IconTextView emptyIcon = (IconTextView) emptyLayout.findViewById(R.id.empty_icon_text);
        TextView emptyText = (TextView) emptyLayout.findViewById(R.id.empty_text);
        emptyText.setVisibility(View.GONE);
        emptyIcon.setText("");
        emptyIcon.setBackgroundResource(R.mipmap.no_yuejuan);
    }

    private void showTaskCount() {
        // A count of 0 hides the banner; any other count shows it.
        if (TextUtils.isEmpty(String.valueOf(listModel.getTask_count())) || listModel.getTask_count() == 0) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.VISIBLE);
            String countString = String.format(countFormat, String.valueOf(listModel.getTask_count()));
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(countString);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color._ff3b30));
            // Example: a count of 12 gives "您有12场…", and the red span covers indices 2 up to 4,
            // which are the two digits.
            spanBuilder.setSpan(redSpan, 2, String.valueOf(listModel.getTask_count()).length() + 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            countText.setText(spanBuilder);
        }

        // The adapter is refreshed even when the banner is hidden.
        setupAdapter();
    }

    private void setupAdapter() {
        // After the first build the adapter already holds the tasks list, so the list only needs
        // redrawing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));
        adapter = new NormalAdapter<YuejuanListModel.ListBean>(tasks, R.layout.item_yuejuan_list) {
            @Override
            protected void onBindItem(BaseViewHolder helper, int position) {
                IconTextView icon = (IconTextView) helper.getView(R.id.item_yuejuan_icon);
                TextView content = (TextView) helper.getView(R.id.item_yuejuan_content);
                TextView time = (TextView) helper.getView(R.id.item_yuejuan_time);
                TextView status = (TextView) helper.getView(R.id.item_yuejuan_status);
                content.setText(tasks.get(position).getMarking_name());
                time.setText(tasks.get(position).getDate());
                // Suspension is checked before status, so a suspended task shows the paused label
                // whatever its status is.
                if (tasks.get(position).getIs_suspend() == 1) {
                    status.setText("阅卷暂停中");
                    status.setTextColor(getResources().getColor(R.color._9b9b9b));
                } else if (tasks.get(position).getStatus() == 1) {
                    status.setText("阅卷中");
                    status.setTextColor(getResources().getColor(R.color._2D8CF0));
                } else if (tasks.get(position).getStatus() == 2) {
                    status.setText("阅卷已完成");
                    status.setTextColor(getResources().getColor(R.color._70C75E));
                }
                // The icon is hidden for finished tasks only; INVISIBLE keeps its space so the
                // rows stay aligned.
                if (tasks.get(position).getStatus() == 2) {
                    icon.setVisibility(View.INVISIBLE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                }
            }
        };
        adapter.setItemClickListener(position -> {
            // Taps follow the same priority as the labels: a suspended task shows the dialog,
            // status 1 opens marking, and status 2 does nothing.
            if (tasks.get(position).getIs_suspend() == 1) {
                showSuspendedDialog();
            } else if (tasks.get(position).getStatus() == 1) {
                // The marking screen receives the task's marking_paper_id under the key "id".
                launchIntent(new Intent(getActivity(), YueJuanActivity.class).putExtra("id", tasks.get(position).getMarking_paper_id()));
            } else if (tasks.get(position).getStatus() == 2) {
                return;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showSuspendedDialog() {
        MessageDialog2.show(getActivity(), "", "阅卷暂停中，暂时无法进行批阅", "确定", null);
    }
}
