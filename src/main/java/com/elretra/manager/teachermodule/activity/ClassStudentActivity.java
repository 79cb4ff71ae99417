/*
 * Lists the students of one class in a three-column grid, fetched from
 * school/setting/get_class_students with the class_id extra. A failure or no-data reply shows an
 * empty view that reloads when tapped. A reply with data stores the list, then builds or refreshes
 * the adapter. Tapping a student opens StudentFileActivity and passes on the from_type and
 * click_type extras this screen received.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ClassStudentModel;

import java.util.List;

public class ClassStudentActivity extends BaseActivity {
    RecyclerView recyclerView;
    MultiStateView stateView;
    private TextView titleText;
    private IconTextView backButton;
    private IconTextView rightButton;
    private BaseAdapter adapter;
    private List<ClassStudentModel.ListEntity> students;
    private String classId;
    private String className;
    private String fromType; // 来源类型
    private String clickType; // 点击类型

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_class_student;
    }

    @Override
    public void initView() {
        stateView = (MultiStateView) findView(R.id.class_student_mv);
        recyclerView = (RecyclerView) findView(R.id.class_student_rv);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        bindViewsAndLoad();
    }

    /**
     * Reads the intent extras before loadStudents, because the request needs classId. The title
     * comes from the class name extra.
     */
    void bindViewsAndLoad() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        className = intent.getStringExtra("class_name");
        classId = intent.getStringExtra("class_id");
        fromType = intent.getStringExtra("from_type");
        clickType = intent.getStringExtra("click_type");
        titleText.setText(className);
        // The loading view shows until a reply switches to content or empty.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadStudents();
    }

    /**
     * Each call sets a fresh listener on the empty layout, replacing the previous one. A tap
     * returns to loading and repeats the request.
     */
    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout rootView = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView textView = (TextView) stateView.findViewById(R.id.empty_text);
        textView.setText("暂无数据,点击重新加载");
        rootView.setClickable(true);
        rootView.setOnClickListener(view -> {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            loadStudents();
        });
    }

    private void loadStudents() {
        HttpRequests.createSchoolTokenRequest(this,
                "school/setting/get_class_students")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ClassStudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassStudentModel> o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showEmptyState();
                    }

                    // Replaces the students field before calling showStudents. The adapter reads
                    // that field on every bind and count, so notifyDataSetChanged is enough to
                    // show a new list.
                    public void handleResponse(BaseModel<ClassStudentModel> model) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        students = model.getData().getList();
                        showStudents();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showEmptyState();
                    }
                });
    }

    private void showStudents() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.item_class_student_tv);
                    // Each cell shows the sequence number, a space, then the name.
                    textView.setText(students.get(position).getSequence_no() + " " + students.get(position).getStudent_name());
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_class_student;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            // Looks the student up by the tapped position in the current list.
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = createIntent(StudentFileActivity.class);
                    // Appending an empty string turns the id into a String extra, whatever type
                    // getStudent_id returns.
                    intent.putExtra("student_id", students.get(position).getStudent_id() + "")
                            .putExtra("from_type", fromType)
                            .putExtra("click_type", clickType);
                    openActivity(intent);
                }
            });

            // Built only on the first load, after students has been assigned.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            // Later loads only refresh, keeping the adapter and its click listener.
            adapter.notifyDataSetChanged();
        }

    }
}
