/*
 * Single-choice list of courses passed in the "CourseBean" extra. Tapping a row clears the
 * previously selected row's flag, marks the tapped row and remembers its course. Confirm returns
 * that course's name and id, or shows a snackbar if no row has been tapped.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adpater.SelcetSubjectAdapter;
import com.elretra.manager.teachermodule.response.CourseNameModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.List;

/**
 * 选择学科
 */
public class SelectSubjectActivity extends BaseActivity implements View.OnClickListener {

    MarqueeTextView titleView;
    IconTextView backView;
    IconTextView confirmView;
    RecyclerView recyclerView;
    private List<CourseNameModel.CourseBean> courses;
    private SelcetSubjectAdapter subjectAdapter;
    /**
     * Null until a row is tapped; confirm will not finish while it is null.
     */
    private CourseNameModel.CourseBean selectedCourse;

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (view.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            // Only a tap sets the course, so any flags already set in the incoming list do not
            // count as a choice.
            if (selectedCourse == null) {
                SnackbarUtils.showShortSnackbar(recyclerView, "请选选择年级");
            } else {
                Intent intent = new Intent();
                intent.putExtra("subject_name", selectedCourse.getName());
                intent.putExtra("id", selectedCourse.getId());
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }


    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.actitivy_select_recycle_comment;
    }

    @Override
    public void initView() {
        backView = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmView = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.rv_list);
        backView.setOnClickListener(this);

        confirmView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleView.setText("选择年级");
        confirmView.setText("确定");
        confirmView.setVisibility(View.VISIBLE);
        setupList();
    }

    private void setupList() {
        // Unchecked cast: the extra must be a serializable List of CourseBean.
        courses = (List<CourseNameModel.CourseBean>) getIntent().getSerializableExtra("CourseBean");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        subjectAdapter = new SelcetSubjectAdapter(courses);
        recyclerView.setAdapter(subjectAdapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(decoration);
        subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter's getSelectedPosition picks the row to clear. The tapped row is set
                // afterwards, so tapping the selected row again keeps it selected.
                courses = adapter.getData();
                courses.get(subjectAdapter.getSelectedPosition()).setSelect(false);
                courses.get(position).setSelect(true);
                selectedCourse = courses.get(position);
                // Two rows may change, so the whole list is refreshed.
                adapter.notifyDataSetChanged();
            }
        });
    }

}
