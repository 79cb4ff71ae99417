/*
 * Lists the teachers chosen for a message, one row each with name, avatar and a remove button. The
 * adapter keeps no state of its own apart from the listener: removing is left to the
 * OnItemRemoveListener, which gets the row position and must update the list and call
 * notifyDataSetChanged. Rows are recycled, so each view is set again on every getView call.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.TeacherModel;

import java.util.List;

/**
 * The teachers chosen for a group message; each row's remove button is reported to the
 * OnItemRemoveListener.
 */
public class SelectedTeacherAdapter extends BaseAdapter {
    private Context context;
    private List<TeacherModel.TeacherEntity> teachers;
    /**
     * Null until set; taps on remove are then ignored.
     */
    private OnItemRemoveListener listener;

    public SelectedTeacherAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
        this.context = context;
        // The list is kept by reference, so removals done by the listener are seen here after
        // notifyDataSetChanged.
        this.teachers = teachers;
    }

    public void setOnItemRemoveListener(OnItemRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return teachers.size();
    }

    @Override
    public Object getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change when a teacher is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused without inflating; everything below is set again for the new
        // teacher.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_contact, parent, false);
        }
        TeacherModel.TeacherEntity teacher = teachers.get(position);
        ((TextView) convertView.findViewById(ResourceIds.id.item_name)).setText(teacher.getName());
        // Concatenation with "" turns getSex() into the String form that loadAvatar takes.
        Utils.loadAvatar(context, teacher.getName(), teacher.getSex() + "", (SimpleDraweeView) convertView.findViewById(ResourceIds.id.item_avatar), teacher.getAvatar(), 16);
        View removeView = convertView.findViewById(ResourceIds.id.item_remove);
        // The remove button is set visible on every row.
        removeView.setVisibility(View.VISIBLE);
        // The position is fixed when the row is bound, so after a removal the list must be
        // refreshed before the next tap reports a correct position.
        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemRemove(position);
                }
            }
        });
        return convertView;
    }

    public interface OnItemRemoveListener {
        void onItemRemove(int position);
    }
}
