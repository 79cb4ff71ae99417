/*
 * Shows one class's students in a three-column grid, loaded when the base class calls lazyLoad
 * rather than when the view is created. It first shows any list cached in prefs under a key built
 * from the user id and class id. It then fetches from "school/setting/get_class_students", and a
 * non-empty response replaces the list, updates the cache and rebinds the grid. Swipe-to-refresh
 * runs the same fetch, and tapping a student opens StudentFileActivity with that student's id.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.SwipeRefreshLayoutExtend;
import com.elretra.manager.teachermodule.activity.StudentFileActivity;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.ClassStudentModel;

import java.util.ArrayList;
import java.util.List;

public class StudentsFragment extends BaseLazyFragment {

    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayoutExtend refreshLayout;

    private BaseAdapter adapter;
    /**
     * Assigned by loadStudentsFromCache or handleStudents. The adapter reads this field on every
     * call, so reassigning it before notifyDataSetChanged is enough for the grid to show the new
     * list.
     */
    private List<ClassStudentModel.ListEntity> students;
    private String classId;

    public static StudentsFragment newInstance(String classId) {
        StudentsFragment fragment = new StudentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_students_layout;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, IdRes2.student_mv);
        recyclerView = (RecyclerView) $(view, IdRes2.student_rv);
        refreshLayout = (SwipeRefreshLayoutExtend) $(view, IdRes2.refreshLayout);
    }

    @Override
    public void afterView() {
        // classId must be set here before lazyLoad runs, because both the cache key and the
        // request depend on it.
        classId = getArguments().getString("class_id");
        stateView.setEmptyMsg("暂无学生");
        setupRefresh();
    }

    @Override
    public void lazyLoad() {
        // The super call comes first, then the cache read, then the fetch, so cached students show
        // before the network result.
        super.lazyLoad();
        loadStudentsFromCache();
        fetchStudents();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchStudents();
            }
        });
    }

    private void loadStudentsFromCache() {
        try {
            // Example: user id 12 and class id 34 give the key "STUDENT_LIST1234". The parts are
            // joined with no separator, and handleStudents writes to the same key.
            students = (List<ClassStudentModel.ListEntity>) PrefsHelper.getObject(getActivity(), "STUDENT_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id() + classId);
            // An empty or missing cache leaves an empty list and no adapter, so the grid stays
            // unset until the fetch succeeds.
            if (students == null || students.size() == 0) {
                students = new ArrayList<>();
            } else {
                setupAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchStudents() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "school/setting/get_class_students")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build().execute(new BaseHttpCallback<BaseModel<ClassStudentModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassStudentModel> response) {
                handleStudents(response);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                // On failure the server message is shown and the view returns to content, so any
                // cached grid stays on screen.
                toast(ws_ret.getMsg());
                refreshLayout.setRefreshing(false);
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                refreshLayout.setRefreshing(false);
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            public void handleStudents(BaseModel<ClassStudentModel> response) {
                refreshLayout.setRefreshing(false);
                // An empty or null list shows the empty state and leaves the current list and the
                // cache as they were.
                if (response.getData().getList() != null && response.getData().getList().size() > 0) {
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    students = response.getData().getList();
                    PrefsHelper.putObject(getActivity(), "STUDENT_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id() + classId, students);
                    setupAdapter();
                } else {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }
        });
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView studentTv = (TextView) holder.getView(IdRes2.item_class_student_tv);
                    // Each cell shows the sequence number, a space, and the student name.
                    studentTv.setText(students.get(position).getSequence_no() + " " + students.get(position).getStudent_name());
                }

                @Override
                protected int getLayoutId(int position) {
                    return LayoutRes2.item_class_student;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            // The listener is attached only when the adapter is created. It indexes into the
            // current students field, so clicks follow later list replacements.
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = createIntent(StudentFileActivity.class);
                    intent.putExtra("student_id", students.get(position).getStudent_id() + "");
                    launchIntent(intent);
                }
            });
            // Three columns, with auto-measure enabled so the RecyclerView sizes itself to its
            // rows.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
