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
 * Teachers sorted by first letter; the first teacher of each letter shows the letter above it.
 * Sections are the letters' char codes, as the side bar and the pinned header expect.
 */
public class TeacherAdapter extends BaseAdapter {
    protected Context context;
    protected List<TeacherModel.TeacherEntity> teachers;

    public TeacherAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
        this.context = context;
        this.teachers = teachers;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_contact, parent, false);
        }
        TeacherModel.TeacherEntity teacher = teachers.get(position);
        TextView catalog = (TextView) convertView.findViewById(ResourceIds.id.catalog);
        // Only the first row of a section shows the letter. Rows "A", "A", "B" get headers at
        // positions 0 and 2. This works only if teachers are grouped by letter; in an unsorted
        // list a letter's header appears only at its first teacher.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalog.setVisibility(View.VISIBLE);
            // The letter is shown as stored, while sections compare its upper-cased first
            // character.
            catalog.setText(teacher.getFirst_letter());
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(ResourceIds.id.item_name)).setText(teacher.getName());
        Utils.loadAvatar(context, teacher.getName(), teacher.getSex() + "",
                (SimpleDraweeView) convertView.findViewById(ResourceIds.id.item_avatar), teacher.getAvatar(), 16);
        return convertView;
    }

    /**
     * The first letter's char code of the teacher at this position, or -1 for none.
     */
    public int getSectionForPosition(int position) {
        if (position < 0 || position >= teachers.size() || teachers.get(position).getFirst_letter() == null
                || teachers.get(position).getFirst_letter().length() == 0) {
            return -1;
        }
        // "b" and "B" both give 'B', which is 66.
        return teachers.get(position).getFirst_letter().toUpperCase().charAt(0);
    }

    /**
     * Position of the first teacher whose first letter is this section, or -1 for none.
     */
    public int getPositionForSection(int section) {
        // This scans from the start on every call, so the first match always wins.
        for (int i = 0; i < teachers.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        // A side bar letter that no teacher has gives -1.
        return -1;
    }
}
