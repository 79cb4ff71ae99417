/*
 * Expandable list adapter over a list of grades: each grade is a group whose classX list gives its
 * children. Group rows show grade names and child rows show class names, in recycled
 * item_expand_group and item_expand_child views. A child tap goes to the OnChildClickListener with
 * its group and child positions, which the listener can use to index back into the same grades
 * list.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.GradeClassModel;

import java.util.List;

/**
 * Grades as groups with their classes as children; a tapped class is reported with its group and
 * child positions.
 */
public class GradeClassAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list is kept by reference, so the caller can change it and then notify the
     * adapter.
     */
    private List<GradeClassModel.ListEntity> grades;
    /**
     * Optional; while it is null, child taps do nothing.
     */
    private OnChildClickListener listener;

    public GradeClassAdapter(Context context, List<GradeClassModel.ListEntity> grades) {
        this.context = context;
        this.grades = grades;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // The list must be non-null here, but a grade with a null classX counts as having no
        // children.
        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return grades.get(groupPosition).getClassX() == null ? 0 : grades.get(groupPosition).getClassX().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return grades.get(groupPosition).getClassX().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The ids are plain positions, and hasStableIds returns false, so the list view does not
        // depend on them staying fixed across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across grades, since the first class of every grade is 0; this is
        // acceptable because the ids are not declared stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_expand_group, parent, false);
        }
        ((TextView) convertView.findViewById(ResourceIds.id.tv_name)).setText(grades.get(groupPosition).getGrade_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_expand_child, parent, false);
        }
        ((TextView) convertView.findViewById(ResourceIds.id.tv_name)).setText(grades.get(groupPosition).getClassX().get(childPosition).getClass_name());
        // A new listener is set on each bind, so a recycled view reports the positions of its
        // current row. Because the row view handles its own click, taps reach this interface
        // rather than the list view's own child-click handling.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }
}
