/*
 * Shows one class's lesson records for one course as a list with pull-to-refresh and load-more,
 * fetching ten rows per request from lesson_new/list. afterView reads the ids passed through
 * newInstance, sets up refresh and the empty-view retry, and starts the first load. Refresh and
 * load-more move lastId and then call loadLessons again. Each response either replaces or extends
 * the shared items list, and setupList builds the adapter on the first result and afterwards only
 * notifies it. Tapping a row opens the detail screen with that row's model.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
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
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.KetangDetailActivity;
import com.elretra.manager.teachermodule.response.KeTangListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeTangRecordFragment extends BaseFragment {

    private MultiStateView stateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private String classId;
    private BaseAdapter adapter;
    /**
     * Page number sent with the next request: 0 is the first page, load-more adds one to it, and a
     * successful response overwrites it with the server's last_id.
     */
    private int lastId = 0;
    /**
     * Compared with lastId before loading more; while the two are equal the user gets a
     * no-more-data message instead of a request.
     */
    private int noMorePageId = -1;
    /**
     * Rows shown by the adapter, which reads this list directly for its count, its binding and its
     * clicks.
     */
    private List<KeTangListModel.ListEntity> items = new ArrayList<>();

    /**
     * Format for the question count, e.g. a count of 5 becomes 5个题目.
     */
    private String questionCountFormat = "%1$s个题目";
    private String className;
    private String courseId;

    /**
     * The values go into the Bundle under class_id, course_id and class_name, the same keys
     * afterView reads back, so they survive fragment re-creation.
     */
    public static KeTangRecordFragment newInstance(String classId,String className,String courseId) {
        KeTangRecordFragment fragment = new KeTangRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("course_id", courseId);
        bundle.putString("class_name",className);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_ketang_record_list;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, ResourceIds.IdRes2.ketang_list_mv);
        refreshLayout = (MaterialRefreshLayout) $(view, ResourceIds.IdRes2.ketang_list_refresh);
        recyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.ketang_list_rv);
    }

    @Override
    public void afterView() {
        // Arguments must have been set through newInstance; without them getArguments() returns
        // null and this line throws.
        classId = getArguments().getString("class_id");
        className = getArguments().getString("class_name");
        courseId = getArguments().getString("course_id");
        setupRefresh();
        // The retry tap on the empty view is wired before the first load, so an empty or error
        // state can already trigger a refresh.
        EmptyViewClicked(refreshLayout,stateView);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadLessons();
    }

    public void loadLessons() {
        // The page is captured when the call is made, so the callback decides between clearing and
        // appending by the page actually requested, even if a refresh or load-more changes lastId
        // before the reply arrives.
        final int requestPage = lastId;
        // Sends class_id, course_id, page and a fixed limit of 10 with a school token request,
        // plus the k12av header.
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_new/list")
                .addHeader("k12av","1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("page", String.valueOf(lastId))
                .addParams("limit", String.valueOf(10))
                .build()
                .execute(new BaseHttpCallback<BaseModel<KeTangListModel>>() {
                    @Override
                    public void onFail(ws_ret response) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        // Re-attaches the retry click to the empty view, so tapping it after a
                        // failure clears the error view and asks the refresh layout to refresh.
                        EmptyViewClicked(refreshLayout,stateView);
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        EmptyViewClicked(refreshLayout,stateView);
                    }

                    @Override
                    public void onAfter() {
                        // Both spinners are closed because this callback cannot tell whether a
                        // pull-to-refresh or a load-more started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }

                    @Override
                    public void onSuccess(BaseModel<KeTangListModel> response) {
                        onListLoaded(response);
                    }

                    // A first-page response replaces the whole list; later pages are added
                    // after the earlier rows.
                    public void onListLoaded(BaseModel<KeTangListModel> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (requestPage == 0) {
                            items.clear();
                        }
                        items.addAll(response.getData().getList());
                        // The next load-more adds one to this server value, e.g. a last_id of 3
                        // makes the following request ask for page 4.
                        lastId = response.getData().getPagenation().getLast_id();
                        setupList();
                    }
                });
    }

    private void setupList() {
        // The adapter, click listener and layout manager are created once; later pages only need a
        // notify because the adapter reads items live.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_ketang_list;
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    TextView jiangTitelTextView = ((TextView) holder
                            .getView(ResourceIds.IdRes2.item_lesson_name_tv));
                    TextView countTextView = ((TextView) holder
                            .getView(ResourceIds.IdRes2.item_question_count_tv));
                    TextView weekdayTextView = ((TextView) holder
                            .getView(ResourceIds.IdRes2.item_lesson_weekday_tv));
                    TextView dayTextView = ((TextView) holder
                            .getView(ResourceIds.IdRes2.item_lession_day_tv));

                    jiangTitelTextView.setText(items.get(position).getTitle());
                    countTextView.setText(String.format(questionCountFormat, String.valueOf(items.get(position).getQuestion_count())));
                    // The pattern fixes the positions used below: MM sits at indices 5-6, 月 at 7,
                    // dd at 8-9, 日 at 10, and the E day name comes last.
                    String dateStr = TeacherUtils.formatTime(items.get(position).getCreate_time(), "yyyy年MM月dd日 HH时mm分ss秒 E");
                    //星期进行转换
                    String week = dateStr.substring(dateStr.length() - 3, dateStr.length());
                    // The last three characters are taken as the day name; when they match one of
                    // these values they are replaced by a Chinese weekday, otherwise they are
                    // shown unchanged.
                    if (week.equals("Mon")) {
                        week = "星期一";
                    } else if (week.equals("Tue")) {
                        week = "星期二";
                    } else if (week.equals("Wed")) {
                        week = "星期三";
                    } else if (week.equals("Thu")) {
                        week = "星期四";
                    } else if (week.equals("Fri")) {
                        week = "星期五";
                    } else if (week.equals("Sat")) {
                        week = "星期六";
                    } else if (week.equals("Wee")) {
                        week = "星期七";
                    }
                    weekdayTextView.setText(week);
                    // Cuts out the MM月dd日 part, indices 5 through 10.
                    dateStr = dateStr.substring(5, 11);
                    // A month below 10 loses its leading zero, so 0M月dd日 is shown as M月dd日; the
                    // day keeps its zero.
                    boolean monthHasLeadingZero = dateStr.substring(0, 1).equals("0");
                    if (monthHasLeadingZero == true) {
                        dayTextView.setText(dateStr.substring(1, dateStr.length()));
                    } else {
                        dayTextView.setText(dateStr);
                    }
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //进入详情页面
                    Intent intent = new Intent(getActivity(), KetangDetailActivity.class);
                    // The detail screen receives the class name under item_name, both ids, and the
                    // row model cast to Serializable under model.
                    intent.putExtra("item_name", className);
                    intent.putExtra("class_id", classId);
                    intent.putExtra("course_id", courseId);
                    intent.putExtra("model", (Serializable) items.get(position));
                    launchIntent(intent);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the list size itself to its rows.
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void setupRefresh() {
        // Turns on the bottom load-more gesture in addition to pull-to-refresh.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Resetting to page 0 makes the callback clear items before it adds the fresh
                // rows.
                lastId = 0;
                loadLessons();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                if (noMorePageId == lastId) {
                    SnackbarUtils.showShortSnackbar(recyclerView, "暂无更多数据");
                    // The load-more spinner is closed here because no request follows, and so no
                    // onAfter runs.
                    materialRefreshLayout.finishRefreshLoadMore();
                    return;
                }
                // Moves to the page after the last one loaded, then requests it.
                lastId++;
                loadLessons();
            }
        });
    }
    @Override
    public void EmptyViewClicked(final MaterialRefreshLayout refreshLayout,final MultiStateView stateView){
        // Works only if the state view's layouts contain empty_root_layout; a tap leaves the empty
        // or error view and asks the refresh layout to reload.
        LinearLayout linearLayout = (LinearLayout) stateView.findViewById(ResourceIds.IdRes2.empty_root_layout);
        linearLayout.setClickable(true);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }
}
