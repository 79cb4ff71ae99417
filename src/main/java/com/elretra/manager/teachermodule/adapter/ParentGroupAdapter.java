/*
 * Turns the parent rows into a list of chosen recipients that can be removed again. It reuses
 * ParentAdapter's rows, hides the group count, the arrow and the child state marker, and shows a
 * remove button on each child row. A tap on that button passes the group and child positions to
 * the listener, which is expected to change the data and refresh the list.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ImParentModel;

import java.util.List;

/**
 * The chosen recipients of a group message, by class; each student row has a remove button that is
 * reported to the OnChildRemoveListener.
 */
public class ParentGroupAdapter extends ParentAdapter {
    /**
     * Stays null until set; while null, taps on remove buttons do nothing.
     */
    private OnChildRemoveListener listener;

    public ParentGroupAdapter(Context context, List<ImParentModel> groups) {
        super(context, groups);
    }

    public void setOnChildRemoveListener(OnChildRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The base class fills the row first; the count and arrow it made visible are then hidden
        // again.
        View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        view.findViewById(ResourceIds.id.item_count).setVisibility(View.GONE);
        view.findViewById(ResourceIds.id.item_icon_img).setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // The base row shows this marker for students with isJihuo() false; it is hidden here for
        // every student.
        view.findViewById(ResourceIds.id.item_state).setVisibility(View.GONE);
        View removeView = view.findViewById(ResourceIds.id.item_remove);
        removeView.setVisibility(View.VISIBLE);
        // A new listener is attached on every bind, so the positions it reports are the ones from
        // the latest bind of this row.
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChildRemove(groupPosition, childPosition);
                }
            }
        });
        return view;
    }

    public interface OnChildRemoveListener {
        void onChildRemove(int groupPosition, int childPosition);
    }
}
