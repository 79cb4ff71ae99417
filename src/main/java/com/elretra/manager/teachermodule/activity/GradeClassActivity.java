/*
 * Shows grades and their classes as an always-expanded list and opens a class's student screen
 * when a class is tapped. loadGrades takes the GradeClassModel passed in the intent and copies its
 * grade list into grades, and showGrades then binds that list. Group headers consume their clicks,
 * so they cannot collapse.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.GradeClassAdapter;
import com.elretra.manager.teachermodule.response.GradeClassModel;

import java.util.ArrayList;
import java.util.List;

public class GradeClassActivity extends BaseActivity {

    ExpandableListView listView;
    MultiStateView multiStateView;
    private IconTextView backButton;
    private TextView titleView;
    private IconTextView rightButton;
    private GradeClassAdapter adapter;
    /**
     * Backing list shared with the adapter; the child click handler indexes into it with the
     * positions the adapter reports.
     */
    private List<GradeClassModel.ListEntity> grades = new ArrayList<>();
    private GradeClassModel model;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_grade_class;
    }

    @Override
    public void initView() {
        listView = (ExpandableListView) findView(ResourceIds.IdRes2.grade_class_ex_listview);
        multiStateView = (MultiStateView) findView(ResourceIds.IdRes2.grade_class_mv);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

    }

    @Override
    public void initData() {
        loadGrades();
    }

    void loadGrades() {
        // The launching intent must carry a GradeClassModel under "data"; without it model is null
        // and getList throws. addAll appends, so a second call would duplicate every grade.
        model = (GradeClassModel) getIntent().getSerializableExtra("data");

        grades.addAll(model.getList());

        titleView.setText("筛选");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        showGrades();
    }

    void showGrades() {


        if (adapter == null) {
            // Returning true consumes the group click, so tapping a grade header neither collapses
            // nor expands it.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            adapter = new GradeClassAdapter(this, grades);
            adapter.setOnChildClickListener(new GradeClassAdapter.OnChildClickListener() {
                @Override
                public void onChildClick(int groupPosition, int childPosition) {
                    // The id becomes a string by concatenation with an empty string. The displayed
                    // name joins the grade and class names with no separator, e.g. grade "A" and
                    // class "1" give "A1".
                    String class_id = ""+grades.get(groupPosition).getClassX().get(childPosition).getClass_id();
                    String class_name =grades.get(groupPosition).getGrade_name()+ grades.get(groupPosition).getClassX().get(childPosition).getClass_name();
                    Intent intent = createIntent(ClassStudentActivity.class);
                    intent.putExtra("class_id", class_id);
                    intent.putExtra("class_name",  class_name);
                    openActivity(intent);
                }
            });

            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Every group is expanded after each bind; together with the consuming group click
        // listener, this keeps all classes visible.
        for (int i = 0; i < grades.size(); i++) {
            listView.expandGroup(i);
        }
    }


}
