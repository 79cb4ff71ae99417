/*
 * Adds check boxes to ParentAdapter's rows for picking recipients. On each bind the box image
 * follows the model's isChecked(). Taps never change a model. They only report the opposite of the
 * current state to a listener, and the screen must update the models and refresh the list before
 * the box changes. For a class the tap target is the check box alone; for a student it is the
 * whole row.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ImParentModel;

import java.util.List;

/**
 * Classes and students with check boxes for choosing group message recipients. Tapping a class's
 * box or a student row reports the wanted new state; the screen updates the models.
 */
public class ParentGroupAdapter2 extends ParentAdapter {
    /**
     * Both listeners are null until set; taps are then ignored.
     */
    private OnChildCheckListener childListener;
    private OnGroupCheckListener groupListener;

    public ParentGroupAdapter2(Context context, List<ImParentModel> groups) {
        super(context, groups);
    }

    public void setOnChildCheckListener(OnChildCheckListener listener) {
        this.childListener = listener;
    }

    public void setOnGroupCheckListener(OnGroupCheckListener listener) {
        this.groupListener = listener;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        final ImParentModel group = groups.get(groupPosition);
        // The box is made visible here because the base row does not show it.
        ImageView checkView = (ImageView) view.findViewById(ResourceIds.id.item_check);
        checkView.setVisibility(View.VISIBLE);
        checkView.setImageResource(group.isChecked() ? ResourceIds.drawable.check_box_check : ResourceIds.drawable.check_box_uncheck);
        // Only the box reacts, so tapping elsewhere on the class row is left to the list, e.g. for
        // expanding or collapsing.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupListener != null) {
                    // The negated state is reported, e.g. a checked class reports false, but
                    // group.isChecked() stays as it was until the listener changes it.
                    groupListener.onGroupCheck(!group.isChecked(), groupPosition);
                }
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // Read through children(), the same way the base class reads the row's student.
        final ImParentModel.ParentModel child = children(groupPosition).get(childPosition);
        ImageView checkView = (ImageView) view.findViewById(ResourceIds.id.item_check);
        checkView.setVisibility(View.VISIBLE);
        checkView.setImageResource(child.isChecked() ? ResourceIds.drawable.check_box_check : ResourceIds.drawable.check_box_uncheck);
        // The whole student row is the tap target, not only the box.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childListener != null) {
                    // As for groups, the model is left unchanged here; the new state is only
                    // proposed to the listener.
                    childListener.onChildCheck(!child.isChecked(), groupPosition, childPosition);
                }
            }
        });
        return view;
    }

    public interface OnChildCheckListener {
        void onChildCheck(boolean isChecked, int groupPosition, int childPosition);
    }

    public interface OnGroupCheckListener {
        void onGroupCheck(boolean isChecked, int groupPosition);
    }
}
