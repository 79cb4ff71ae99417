/*
 * Shows, for one guided-study assignment, how far each student has got. initData reads the
 * assignment, class, course and is_toa ids from the launching intent, switches the state view to
 * loading and calls loadStudents. loadStudents posts those ids to the student_list endpoint. A
 * failure shows the error state, and no data shows a tappable empty state that reloads. On
 * success, the returned entries are appended to students and setupAdapter is called. setupAdapter
 * builds the RecyclerView adapter on first use and only notifies it afterwards. Each row shows the
 * student's number, name, a finished/total count and a percentage progress bar.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoxueStuModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.List;

/**
 * 导学学生完成情况列表，每个学生显示已完成/总数
 */

public class DaoxueStuActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * These request parameters are copied from the intent extras in initData and sent as the
     * special_id, class_id, course_id and is_toa params. Any of them is null when its extra is
     * missing.
     */
    private String guidingSpecialId;
    private String classId;
    private String courseId;
    private String isToa;
    /**
     * Rows backing the adapter, filled only by the success callback, which adds to this list
     * rather than replacing it.
     */
    private List<DaoxueStuModel.ListEntity> students = new ArrayList<>();

    /**
     * Positional format for the count label, finished count first, e.g. 3 finished out of 5 gives
     * "3/5".
     */
    private String countFormat = "%1$s/%2$s";

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_daoxue_stu;
    }

    @Override
    public void initViews() {
        titleView = findView(ResourceIds.id.normal_topbar_title);
        backButton = findView(ResourceIds.id.normal_topbar_back);
        stateView = findView(ResourceIds.id.daoxue_stu_mv);
        recyclerView = findView(ResourceIds.id.daoxue_stu_rv);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The extras must be read before loadStudents runs, since the request copies these fields
        // when it is built.
        guidingSpecialId = getIntent().getStringExtra("guiding_special_id");
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        isToa = getIntent().getStringExtra("is_toa");
        titleView.setText("完成情况");

        // Loading is shown before the request is sent, and one of the callbacks later moves the
        // view to content, empty or error.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadStudents();

    }

    private void showEmptyView() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty layout's views are looked up under the state view each time it is shown.
        // Tapping its root resets to loading and repeats the same request.
        LinearLayout emptyView = (LinearLayout) stateView.findViewById(ResourceIds.id.empty_root_layout);
        TextView textViewEmpty = (TextView) stateView.findViewById(ResourceIds.id.empty_text);
        textViewEmpty.setText("暂无数据,点击重新加载");
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadStudents();
            }
        });
    }

    private void loadStudents() {
        // The request carries the k12av header and the four ids. onFail shows the error state, and
        // onNoData shows the tappable empty state.
        HttpRequests.createSchoolTokenRequest(this, "guiding_new/guiding/student_list")
                .addHeader("k12av", "1.1")
                .addParams("special_id", guidingSpecialId)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueStuModel>>() {
                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onSuccess(BaseModel<DaoxueStuModel> o) {
                        handleSuccess((BaseModel) o);
                    }

                    @Override
                    public void onNoData(ws_ret failedRet) {
                        showEmptyView();
                    }

                    // Switches to content first, then appends the response list and binds it.
                    // getData() and its list must be non-null or this throws.
                    public void handleSuccess(BaseModel<DaoxueStuModel> baseModel) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        students.addAll(baseModel.getData().getList());
                        setupAdapter();
                    }
                });
    }

    private void setupAdapter() {
        // The adapter reads students directly, so later loads only need notifyDataSetChanged and
        // not a new adapter.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView stuNum = holder.getView(ResourceIds.id.item_stu_number);
                    ProgressBar progressBar = holder.getView(ResourceIds.id.item_stu_progress);
                    TextView stuName = holder.getView(ResourceIds.id.item_stu_name);
                    TextView finishCount = holder.getView(ResourceIds.id.item_stu_finish);
                    stuNum.setText(students.get(position).getSequence_no());
                    stuName.setText(students.get(position).getName());
                    // Both totals arrive as ints from the model, and the label prints finished
                    // before total.
                    int taskNumber = students.get(position).getCurricula_count();
                    int accomplishmentNumber = students.get(position).getFinish_count();
                    finishCount.setText(String.format(countFormat, accomplishmentNumber, taskNumber));
                    // Locale.US fixes the decimal separator to a dot, so Double.parseDouble below
                    // can read the string whatever the device locale is. The pattern "#.00" prints
                    // a zero ratio as ".00" and a full one as "1.00", which parse to 0.0 and 1.0.
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    // Rounds the ratio to two decimals before scaling, e.g. 2/3 becomes "0.67" and
                    // then 67. With a zero total the ratio is taken as 0.
                    String resultStr = df.format(taskNumber == 0 ? 0 : accomplishmentNumber * 1.0 / (taskNumber * 1.0));
                    // Scaling by 100 and truncating with intValue gives the bar value, e.g. "1.00"
                    // becomes 100 and ".00" becomes 0.
                    Double resultDou = Double.parseDouble(resultStr) * 100.0;
                    Logger.logMessage("resultDou = " + new Double(resultDou).intValue());
                    progressBar.setProgress(new Double(resultDou).intValue());
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.layout.item_daoxue_stu;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the layout manager size the list from its items when the
            // RecyclerView is wrap-content.
            linearLayoutManager.setAutoMeasureEnabled(true);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();

    }
}
