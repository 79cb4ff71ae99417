/*
 * Expandable list adapter for a hostel's floors and their rooms, built like GradeClassAdapter. A
 * null floor list counts as empty, and a floor with a null room_list counts as having no rooms. A
 * room tap reports the floor's group position together with the room's QR code and name, taken
 * from the bound room itself, so the listener needs no further lookup.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.HostelBean;

import java.util.List;

/**
 * Floors of a hostel as groups with their rooms as children; a tapped room is reported with its
 * floor position, QR code and name.
 */
public class HostelAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Kept by reference and allowed to be null; getGroupCount then reports zero groups.
     */
    private List<HostelBean.ListBean.FloorList> floors;
    /**
     * Optional; while it is null, room taps do nothing.
     */
    private OnRoomClickListener listener;

    public HostelAdapter(Context context, List<HostelBean.ListBean.FloorList> floors) {
        this.context = context;
        this.floors = floors;
    }

    public void setOnRoomClickListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null list gives 0 groups, so the per-group methods below are not asked for any
        // position.
        return floors == null ? 0 : floors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return floors.get(groupPosition).getRoom_list() == null ? 0 : floors.get(groupPosition).getRoom_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return floors.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return floors.get(groupPosition).getRoom_list().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Room ids repeat across floors, since each floor's first room is 0; this is acceptable
        // because the ids are not declared stable.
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
        ((TextView) convertView.findViewById(ResourceIds.id.tv_name)).setText(floors.get(groupPosition).getFloor_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_expand_child, parent, false);
        }
        // The room is held in a final local so the click reports the room shown when the row was
        // last bound, even after the view is recycled.
        final HostelBean.ListBean.FloorList.RoomList room = floors.get(groupPosition).getRoom_list().get(childPosition);
        ((TextView) convertView.findViewById(ResourceIds.id.tv_name)).setText(room.getRoom_name());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The child position itself is not passed on; the QR code and name identify
                    // the room instead.
                    listener.onRoomClick(groupPosition, room.getQrcode(), room.getRoom_name());
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnRoomClickListener {
        void onRoomClick(int groupPosition, String qrcode, String room_name);
    }
}
