/*
 * Loads per-student results for one exercise from the exercise_new/class_statistics_pig endpoint
 * and lists them in sections grouped by student status. initData reads the exercise, class or
 * class group, exercise type, answer-show flag and state from the launching Intent, wires the
 * empty and error views to retry, and starts loadStatistics. On success the response is kept in a
 * field, groupStudents turns its details into LianxiStudentModel sections in studentList, and
 * setupRecyclerView hands that list to a new ZongHeLiuLanAdapter. The MultiStateView shows
 * loading, content, empty or error around the request.
 */
package com.elretra.manager.teachermodule.activity;

import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.adapter.ZongHeLiuLanAdapter;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.LianxiStudentModel;
import com.elretra.manager.teachermodule.response.ZongHeLiuLanResponse;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

public class ZongHeLiuLanActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backIcon;
    MarqueeTextView titleView;
    IconTextView rightIcon;
    MultiStateView stateView;
    RecyclerView recyclerView;
    private String exerciseId;
    private String classId;
    private String classGroupId;
    /**
     * groupStudents handles types 1, 2 and 3; any other value, including the default 0, adds no
     * sections.
     */
    private int lianxiType;
    /**
     * Defaults to -1 when absent, which groupStudents treats like any value other than 1.
     */
    private int answerShow;
    /**
     * Only the value 2 changes the sections for types 1 and 2; the default is 0.
     */
    private int state;
    private ZongHeLiuLanResponse response;
    private ZongHeLiuLanAdapter adapter;
    /**
     * Sections for the adapter, appended by groupStudents in display order.
     */
    private List<LianxiStudentModel> studentList = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zongheliulan;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightIcon = (IconTextView) findView(R.id.normal_topbar_right2);
        stateView = (MultiStateView) findView(R.id.mv_zongheliulan);
        recyclerView = (RecyclerView) findView(R.id.rv_list);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("综合浏览");
        backIcon.setText(getString(R.string.icon_x));
        exerciseId = getIntent().getStringExtra("exercise_id");
        classId = getIntent().getStringExtra("class_id");
        classGroupId = getIntent().getStringExtra("class_group_id");
        lianxiType = getIntent().getIntExtra("lianxi_type", 0);
        answerShow = getIntent().getIntExtra("answer_show", -1);
        state = getIntent().getIntExtra("state", 0);
        // Both retry handlers are attached before the first load, so an empty or failed result can
        // be tapped to reload.
        bindEmptyView(stateView);
        bindErrorView(stateView);
        loadStatistics();
    }

    /**
     * A tap switches back to content and reloads, and loadStatistics then moves the view straight
     * to loading. setClickable lets the whole empty layout take the tap.
     */
    public void bindEmptyView(final MultiStateView multiStateView) {
        LinearLayout emptyView = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        emptyView.setBackgroundColor(Color.WHITE);
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                loadStatistics();
            }
        });
    }

    /**
     * The same retry as the empty view, for the error layout, without changing its background.
     */
    public void bindErrorView(final MultiStateView multiStateView) {
        LinearLayout errorView = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        errorView.setClickable(true);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                loadStatistics();
            }
        });
    }

    /**
     * Tapping the error view returns to content and hands control to the refresh layout through
     * its autoRefresh() method, instead of calling loadStatistics directly.
     */
    @Override
    public void setupErrorRetry(final MaterialRefreshLayout materialRefreshLayout, final MultiStateView multiStateView) {
        LinearLayout errorView = (LinearLayout) multiStateView.findViewById(R.id.error_root_layout);
        errorView.setClickable(true);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                materialRefreshLayout.autoRefresh();
            }
        });
    }

    public void loadStatistics() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The request carries a school token and at most one class key: a non-empty class_group_id
        // wins over class_id, and when both are empty neither is sent.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "exercise_new/class_statistics_pig");
        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        builder.addHeader("k12av", "1.1")
                .with(this).addParams("exercise_id", exerciseId)
                .build().execute(new BaseHttpCallback<BaseModel<ZongHeLiuLanResponse>>() {
            @Override
            public void onSuccess(BaseModel<ZongHeLiuLanResponse> model) {
                response = model.getData();
                setupRecyclerView();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Returns the view to content once the request finishes, showing whatever list
                // setupRecyclerView built.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFail(ws_ret webResult) {
                // Puts the server's message on the error view, whose tap handler from
                // bindErrorView retries.
                showStateMessage(stateView, webResult.getMsg());
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret webResult) {
                super.onNoData(webResult);
                // Shows a fixed message on the empty view; tapping it reloads through
                // bindEmptyView.
                showStateMessage(stateView, "暂无学生提交");
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    private void setupRecyclerView() {
        // A missing response, missing details or an empty details list leaves the current list and
        // adapter as they were.
        if (response == null || response.getDetails() == null || response.getDetails().size() == 0) {
            return;
        }
        groupStudents();
        // Each successful load sets a new adapter over studentList and a fresh
        // LinearLayoutManager.
        adapter = new ZongHeLiuLanAdapter(studentList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    // Splits the details by status, then builds the sections shown for the exercise type and state.
    private void groupStudents() {
        // One bucket per status 1 to 5, filled in the order the details arrive. A detail with any
        // other status goes into no bucket and never appears.
        List<ZongHeLiuLanResponse.DetailsBean> status1List = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status2List = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status3List = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status4List = new ArrayList<>();
        List<ZongHeLiuLanResponse.DetailsBean> status5List = new ArrayList<>();
        for (ZongHeLiuLanResponse.DetailsBean student : response.getDetails()) {
            switch (student.getStatus()) {
                case 1:
                    status1List.add(student);
                    break;
                case 2:
                    status2List.add(student);
                    break;
                case 3:
                    status3List.add(student);
                    break;
                case 4:
                    status4List.add(student);
                    break;
                case 5:
                    status5List.add(student);
                    break;
            }
        }
        Log.i("test2", lianxiType + "" + "--" + answerShow);
        // For example, with type 1, state 2, answerShow 1 and statuses [1, 1, 4, 5, 7], the
        // sections are "未自批" with two students, "未订正" with one and "已完成" with one, and the
        // status-7 entry is dropped. An empty bucket never produces a section.
        switch (lianxiType) {
            case 1:
                // In type 1, state 2 with answerShow other than 1 relabels status 1 as "已提交" with
                // getStatusStyle(1, 3). Any other state gives the same three sections as
                // answerShow 1.
                if (state == 2) {
                    if (answerShow == 1) {
                        if (status1List.size() > 0) {
                            // The second getStatusStyle argument is 0 in type 1, 1 in type 2 and 2
                            // in type 3. The exception is 3, which is always paired with the "已提交"
                            // label.
                            studentList.add(new LianxiStudentModel(status1List, "未自批", TeacherUtils.getStatusStyle(1, 0)));
                        }
                    } else {
                        if (status1List.size() > 0) {
                            studentList.add(new LianxiStudentModel(status1List, "已提交", TeacherUtils.getStatusStyle(1, 3)));
                        }
                    }
                    if (status4List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status4List, "未订正", TeacherUtils.getStatusStyle(4, 0)));
                    }
                    if (status5List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status5List, "已完成", TeacherUtils.getStatusStyle(5, 0)));
                    }
                } else {
                    if (status1List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status1List, "未自批", TeacherUtils.getStatusStyle(1, 0)));
                    }
                    if (status4List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status4List, "未订正", TeacherUtils.getStatusStyle(4, 0)));
                    }
                    if (status5List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status5List, "已完成", TeacherUtils.getStatusStyle(5, 0)));
                    }
                }
                break;
            case 2:
                // In type 2, state 2 shows only the status 1 students, as "已提交"; any other state
                // shows the status 1, 4 and 5 sections.
                if (state == 2) {
                    if (status1List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status1List, "已提交", TeacherUtils.getStatusStyle(1, 3)));
                    }
                } else {
                    if (status1List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status1List, "待批阅", TeacherUtils.getStatusStyle(1, 1)));
                    }
                    if (status4List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status4List, "未订正", TeacherUtils.getStatusStyle(4, 1)));
                    }
                    if (status5List.size() > 0) {
                        studentList.add(new LianxiStudentModel(status5List, "已完成", TeacherUtils.getStatusStyle(5, 1)));
                    }
                }
                break;
            case 3:
                // Type 3 ignores state and answerShow and shows only the status 1 and status 5
                // sections.
                if (status1List.size() > 0) {
                    studentList.add(new LianxiStudentModel(status1List, "未自批", TeacherUtils.getStatusStyle(1, 2)));
                }
                if (status5List.size() > 0) {
                    studentList.add(new LianxiStudentModel(status5List, "已完成", TeacherUtils.getStatusStyle(5, 2)));
                }
                break;
        }
    }
}
