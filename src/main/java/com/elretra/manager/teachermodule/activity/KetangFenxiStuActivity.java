/*
 * Shows one student's classroom exercise records for a course as a paged, pull-to-refresh list
 * with a date-range filter. initData reads the course, student and class extras, hides the
 * multi-student filter widgets and calls loadData. Each reply goes through handleData, which
 * appends to the shared items list, keeps the page in listModel and stores the paging cursor in
 * lastId. Pull-down resets the cursor and sets refreshing so the next reply replaces the list,
 * while pull-up sends the cursor from the last page until the server reports -1. Tapping a row
 * opens the answer screen for that exercise.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.KetangFenxiStuListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.DateRangePickerDialog;

import java.util.ArrayList;
import java.util.List;

public class KetangFenxiStuActivity extends BaseActivity implements View.OnClickListener {
    private MarqueeTextView titleText;
    private IconTextView backIcon;
    private MultiStateView stateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView stuRecyclerView;
    /**
     * Latest page reply, null until the first successful load; onRefreshLoadMore reads its
     * pagination to build the next request.
     */
    private KetangFenxiStuListModel listModel;
    private LinearLayout dateLayout, allLayout;
    private TextView dateText, studentText, allText;
    private NormalAdapter adapter;
    /**
     * True while the pending request came from a pull-down; handleData clears items before
     * appending only when this is set.
     */
    private boolean refreshing;
    private String courseId;
    private int studentId;
    private String studentName;
    private String classId;
    /**
     * Sent as the "from" and "to" parameters; they stay empty until the date picker supplies
     * values, and a later empty pick does not clear an earlier value.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Backing list handed to the adapter, which keeps the same reference, so it is changed in
     * place and never reassigned.
     */
    private List<KetangFenxiStuListModel.ListBean> items = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: "0" on the first load, "" after a pull-down, and the server's
     * last_id for load-more, where "-1" means no further pages.
     */
    private String lastId = "0";


    @Override
    public int getLayoutId() {
        return R.layout.activity_ketangfenxi_stu_list;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);

        stateView = (MultiStateView) findView(R.id.ktfx_multistateview);
        refreshLayout = (MaterialRefreshLayout) findView(R.id.ktfx_materialLayout);
        recyclerView = (RecyclerView) findView(R.id.ktfx_recycle);
        stuRecyclerView = (RecyclerView) findView(R.id.ktfx_stu_recycle);
        dateLayout = (LinearLayout) findView(R.id.ktfx_riqi_layout);
        dateText = (TextView) findView(R.id.ktfx_riqi);
        studentText = (TextView) findView(R.id.ktfx_xuesheng);
        allLayout = (LinearLayout) findView(R.id.ktfx_quanbu_layout);
        allText = (TextView) findView(R.id.ktfx_quanbu);

        backIcon.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        courseId = getIntent().getStringExtra("courseId");
        // Falls back to 0 when the caller passes no student id.
        studentId = getIntent().getIntExtra("studentId", 0);
        studentName = getIntent().getStringExtra("studentName");
        classId = getIntent().getStringExtra("class_id");
        titleText.setText(studentName);
        // Runs after studentName is read because hideFilters also uses it for the window title.
        hideFilters();
        // The loading view stays up until the request's onAfter hides it.
        showLoading();
        setRefreshListener();
        loadData();
    }

    private void setRefreshListener() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down drops the cursor and marks the reply as a replacement, so handleData
                // clears the old rows first.
                lastId = "";
                refreshing = true;
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more assumes a first page has already arrived; listModel stays null until
                // handleData runs, so pulling up before that only closes the spinner.
                if (listModel == null) {
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // Example: if the last page reported last_id 57, the next request sends
                // last_id=57; once the server answers -1 the else branch stops paging.
                lastId = String.valueOf(listModel.getPagenation().getLast_id());
                if (!lastId.equals("-1")) {
                    // Load-more appends, so the refresh flag must be off or handleData would wipe
                    // the rows already shown.
                    refreshing = false;
                    loadData();
                } else {
                    refreshLayout.finishRefreshLoadMore();
                    SnackbarUtils.showShortSnackbar(recyclerView, "没有更多数据");
                }
            }
        });
    }

    private void loadData() {
        // Every call sends the current field values, so callers set lastId and refreshing before
        // calling it.
        HttpRequests.createSchoolTokenRequest(this, "lesson_record/student_list")
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("student_id", String.valueOf(studentId))
                .addParams("type_id", "1")
                .addParams("from", fromDate)
                .addParams("to", toDate)
                .addParams("last_id", lastId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<KetangFenxiStuListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangFenxiStuListModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        // Switches to the error view; items is left as it was.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showEmpty();
                    }

                    @Override
                    public void onAfter() {
                        // Stops both the pull-down and the pull-up spinners, whichever gesture
                        // started this request, and removes the first-load indicator.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                        hideLoading();
                    }
                    public void handleData(BaseModel<KetangFenxiStuListModel> data) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        listModel = data.getData();
                        // Only a refresh reply replaces the list; a load-more page is added after
                        // the existing rows.
                        if (refreshing && items != null && items.size() != 0) {
                            items.clear();
                        }
                        if (data.getData().getList() != null && data.getData().getList().size() != 0) {
                            items.addAll(data.getData().getList());
                            // Stores the cursor from this page so the following load-more
                            // continues after it.
                            lastId = String.valueOf(listModel.getPagenation().getLast_id());
                            showList();
                        } else {
                            // A reply without rows shows the empty view; on a refresh the old rows
                            // were already cleared above.
                            showEmpty();
                        }
                    }
                });
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The shared empty layout is reused: its icon text is cleared and the message hidden so
        // only the image background shows.
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyIcon.setText("");
        emptyText.setVisibility(View.GONE);
        emptyIcon.setBackground(getResources().getDrawable(R.mipmap.ketang_wuneirong));
    }

    private void showList() {
        // The adapter is built once, on the first non-empty page; later pages only notify it
        // because it wraps the same items list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<KetangFenxiStuListModel.ListBean>(items,R.layout.item_ketangfenxi) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    final TextView title = (TextView) holder.getView(R.id.ktfx_item_title);
                    TextView type = (TextView) holder.getView(R.id.ktfx_item_type);
                    TextView time = (TextView) holder.getView(R.id.ktfx_item_time);
                    final TextView text = (TextView) holder.getView(R.id.ktfx_item_text);
                    final TextView status = (TextView) holder.getView(R.id.ktfx_item_zheng);
                    KetangFenxiStuListModel.ListBean listBean = items.get(position);
                    title.setText(listBean.getTitle());
                    time.setText(listBean.getWeekday() + " " + TeacherUtils.formatDate(listBean.getCreate_time(), "MM月dd日 HH:mm"));
                    type.setText("练习");
                    type.setTextColor(getResources().getColor(R.color._62B4FB));
                    type.setBackgroundResource(R.drawable.ktfx_type_bg);
                    SpannableString spannableString;
                    // An attend of 0 shows "未提交" large in the status view and hides the score
                    // text; rows are recycled, so each branch sets sizes, colours and visibility
                    // again.
                    if(items.get(position).getAttend()==0){
                        status.setTextSize(17);
                        status.setTextColor(getResources().getColor(R.color._333333));
                        text.setVisibility(View.GONE);
                        status.setText("未提交");
                    }else {
                        text.setTextSize(17);
                        text.setTextColor(getResources().getColor(R.color._333333));
                        status.setTextSize(12);
                        status.setTextColor(getResources().getColor(R.color._9B9B9B));
                        text.setVisibility(View.VISIBLE);
                        // Mode 1 shows a score, e.g. score 85 of 100 gives "得分 85 分" and "/共100分";
                        // any other mode shows correct answers over the question count.
                        if (items.get(position).getScore_mode() == 1) {
                            //评分
                            int length = String.valueOf(items.get(position).getScore()).length();
                            spannableString = buildSpannable("得分 " + items.get(position).getScore() + " 分", length);
                            status.setText("/共" + items.get(position).getFull_score() + "分");
                        } else {
                            //统计
                            int length = String.valueOf(items.get(position).getRight_question_count()).length();
                            spannableString = buildSpannable("正确 " + items.get(position).getRight_question_count() + " 题", length);
                            status.setText("/共" + items.get(position).getQuestion_count() + "题");
                        }
                        text.setText(spannableString);
                    }
                }
            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(KetangFenxiStuActivity.this, KeTangFenXiStuAnswerActivity.class);
                    intent.putExtra("title",studentName);
                    // The answer screen receives the exercise type, its content id and the student
                    // shown here.
                    intent.putExtra("type_id", items.get(position).getType());
                    intent.putExtra("content_id", items.get(position).getContent_id());
                    intent.putExtra("student_id", studentId);
                    openActivity(intent);
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * The text starts with a two-character label and a space, so the number begins at index 3; "得分
     * 85 分" with length 2 enlarges indices 3 and 4, the "85", to 1.2 times the size.
     */
    private SpannableString buildSpannable(String text, int length) {
        SpannableString spanText = new SpannableString(text);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.2f);
        spanText.setSpan(relativeSizeSpan, 3, 3 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(1, 3, 3 + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Hides the student list, the student label and the "all" filter because the screen covers one
     * student.
     */
    private void hideFilters() {
        stuRecyclerView.setVisibility(View.GONE);
        studentText.setVisibility(View.GONE);
        allLayout.setVisibility(View.GONE);
        dateLayout.setOnClickListener(this);
        setTitle(studentName);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ktfx_riqi_layout) {
            final DateRangePickerDialog dialog = new DateRangePickerDialog(this);
            // Keeps the non-empty bounds, shows the chosen range, and autoRefresh triggers
            // onRefresh, which resets the cursor and reloads with the new bounds.
            dialog.setOnDateRangeSelectedListener((from, to) -> {
                if (!TextUtils.isEmpty(from)) {
                    fromDate = from;
                }
                if (!TextUtils.isEmpty(to)) {
                    toDate = to;
                }
                dateText.setText(from + "~" + to);
                refreshLayout.autoRefresh();
            });
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the window to half opacity while the picker is open.
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            dialog.showAtLocation(dateText, Gravity.BOTTOM, 0, 0);
            // Restores full opacity whenever the picker closes, whether or not a range was chosen.
            dialog.setOnDismissListener(() -> {
                WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                lp1.alpha = 1f;
                getWindow().setAttributes(lp1);
            });
        } else if (view.getId() == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }
}
