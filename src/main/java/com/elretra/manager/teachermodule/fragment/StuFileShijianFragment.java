/*
 * Shows one student's activity records as a paged vertical list, with a summary header row above
 * them. The fragment reads the grade and student ids from its arguments, and loadData posts them
 * with a last_id cursor to "record/activity". The callback stores the three counts and the next
 * cursor, then replaces or appends to the list, and refreshAdapter builds the adapter once and
 * only notifies it afterwards. Mode 2 means load more and keeps the cursor; any other mode resets
 * it to "0" and replaces the list. Pull-to-refresh, load-more and reload all go through loadData.
 */
package com.elretra.manager.teachermodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.StuFileActivityModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.RoundBoundTextView;

import java.util.ArrayList;
import java.util.List;

public class StuFileShijianFragment extends BaseFragment {

    /**
     * Bound in bindView and null before it, so nothing may touch these views until the layout
     * exists.
     */
    MultiStateView multiStateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    /**
     * Backs adapter rows 1..n, because row 0 is the header, so adapter position p reads index p -
     * 1. The adapter holds this exact list, so it must be changed in place and never reassigned.
     */
    private List<StuFileActivityModel.ListEntity> activities = new ArrayList<>();

    private String gradeId;
    private String studentId;
    /**
     * Paging cursor sent as last_id: "0" asks for the first page, each response supplies the next
     * value, and "-1" turns load-more off.
     */
    private String lastId;

    /**
     * Header counts are kept as text because the header row binds them straight into TextViews;
     * every successful response overwrites them, and they stay null until the first one.
     */
    private String countText;
    private String finishCountText;
    private String recommendCountText;

    /**
     * The ids travel in the arguments Bundle, so they are still there when the fragment is
     * recreated and loadFromArguments reads them back.
     */
    public static StuFileShijianFragment newInstance(String gradeId, String studentId) {
        Bundle args = new Bundle();
        args.putString("grade_id", gradeId);
        args.putString("student_id", studentId);
        StuFileShijianFragment fragment = new StuFileShijianFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_stu_file_shijian;
    }

    @Override
    public void bindView(View view) {
        multiStateView = (MultiStateView) $(view, IdRes2.stu_file_shijian_mv);
        refreshLayout = (MaterialRefreshLayout) $(view, IdRes2.stu_file_shijian_refresh);
        recyclerView = (RecyclerView) $(view, IdRes2.stu_file_shijian_rv);
    }

    @Override
    public void afterView() {
        loadFromArguments();
    }

    /**
     * Runs from afterView, after bindView, because initRefresh needs refreshLayout. Mode 3 is not
     * 2, so the first load behaves like a refresh and starts from cursor "0".
     */
    void loadFromArguments() {
        Bundle args = getArguments();
        gradeId = args.getString("grade_id");
        studentId = args.getString("student_id");
        initRefresh();
        loadData(3);
    }

    private void initRefresh() {
        // Load-more starts on, and handleActivities switches it off or on again from each returned
        // cursor.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                // The list is emptied before the request so the refreshed page replaces it rather
                // than following it.
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                activities.clear();
                loadData(1);//刷新
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout) {
                loadData(2);//加载更多
            }

        });
    }

    private void loadData(final int mode) {
        // Every mode except load more restarts paging from the first page.
        if (mode != 2) {
            lastId = "0";
        }
        HttpRequests.createSchoolTokenRequest(getActivity(), "record/activity")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", gradeId)
                .addParams("student_id", studentId)
                .addParams("last_id", lastId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<StuFileActivityModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StuFileActivityModel> response) {
                        handleActivities(response);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // A failed first page or refresh shows the empty view. A failed load-more
                        // keeps the rows already shown and only shows a snackbar.
                        if (mode != 2) {
                            showEmpty();
                        } else {
                            SnackbarUtils.showShortSnackbar(multiStateView, "获取数据失败");
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        // No data on a refresh clears the list and notifies the adapter so old
                        // rows do not stay, then shows the empty view. On load-more the list is
                        // unchanged and the adapter is only refreshed.
                        if (mode != 2) {
                            if (activities != null) {
                                activities.clear();
                                refreshAdapter();
                            }
                            showEmpty();
                        } else {
                            refreshAdapter();
                        }
                    }

                    // Example: a response with last_id 57 sets lastId to "57", so the next
                    // load-more sends last_id=57. A response with last_id -1 disables load-more.
                    public void handleActivities(BaseModel<StuFileActivityModel> response) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        StuFileActivityModel body = response.getData();
                        countText = "" + body.getCount();
                        finishCountText = "" + body.getFinish();
                        recommendCountText = "" + body.getRecommend();
                        lastId = "" + body.getLast_id();
                        if ("-1".equals(lastId)) {
                            refreshLayout.setLoadMore(false);
                        } else {
                            refreshLayout.setLoadMore(true);
                        }
                        // Refresh and initial loads replace the list, while load-more appends the
                        // new page after the rows already there.
                        if (mode != 2) {
                            activities.clear();
                        }
                        activities.addAll(body.getList());
                        Logger.logMessage("list size = " + activities.size());
                        refreshAdapter();
                    }

                    @Override
                    public void onAfter() {
                        // Ends the indicator that matches the mode, so a refresh spinner is not
                        // left running after a load-more and the other way round.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
    }

    /**
     * 显示空布局
     */
    private void showEmpty() {
        // Switches to the empty state, hides the empty_root_layout child inside that view and sets
        // the no-records message.
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout root = (LinearLayout) multiStateView.findViewById(IdRes2.empty_root_layout);
        root.setVisibility(View.GONE);
        TextView textView = (TextView) multiStateView.findViewById(IdRes2.empty_text);
        textView.setText("暂无综合实践活动记录");
    }

    /**
     * The first call creates the adapter and attaches it with a vertical LinearLayoutManager.
     * Later calls only call notifyDataSetChanged, and this works because the adapter reads
     * activities and the count fields directly.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // Example: with 3 activities the item count is 4, row 0 is the header, and
                    // position 2 binds activities.get(1).
                    if (position == 0) {
                        TextView txtAllCount = (TextView) holder.getView(IdRes2.stu_shijian_all_count_tv);
                        TextView txtFinishCount = (TextView) holder.getView(IdRes2.stu_shijian_finish_count_tv);
                        TextView txtRecommendCount = (TextView) holder.getView(IdRes2.stu_shijian_recommend_count_tv);
                        txtAllCount.setText(countText);
                        txtFinishCount.setText(finishCountText);
                        txtRecommendCount.setText(recommendCountText);
                    } else {
                        TextView title = (TextView) holder.getView(IdRes2.item_stu_shijian_title_tv);
                        IconTextView tuijian = (IconTextView) holder.getView(IdRes2.item_stu_shijian_tuijian_tv);
                        RoundBoundTextView type = (RoundBoundTextView) holder.getView(IdRes2.item_stu_shijian_type_tv);
                        TextView nameDate = (TextView) holder.getView(IdRes2.item_stu_shijian_name_date_tv);
                        title.setText(activities.get(position - 1).getTitle());
                        // Only an is_recommend of 1 shows the badge. Both branches set the
                        // visibility because recycled holders keep the last state they were given.
                        if (activities.get(position - 1).getIs_recommend() == 1) {
                            tuijian.setVisibility(View.VISIBLE);
                        } else {
                            tuijian.setVisibility(View.GONE);
                        }
                        // The subclass name is shown in a bordered label with a fixed colour and
                        // size 14.
                        type.setData(activities.get(position - 1).getSubclass_name(), ResourceIds.ColorRes._fd3e39, 14);
                        String created = TeacherUtils.formatDate(activities.get(position - 1).getCreated(), "yyyy年MM月dd日");
                        nameDate.setText(activities.get(position - 1).getTeacher_name() + " " + created);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (position == 0) return LayoutRes2.item_stu_shijian_rv_head;
                    return LayoutRes2.item_stu_shijian_rv;
                }

                @Override
                public int getItemCount() {
                    return activities.size() + 1;
                }

            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            Logger.logMessage("--------------");
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the ids and reloads from the first page. This does not clear the list up front;
     * handleActivities or onNoData replaces it once the server answers.
     */
    public void reload(String grade_id, String student_id) {
        gradeId = grade_id;
        studentId = student_id;
        loadData(3);
    }
}
