/*
 * Shows a dormitory building's floors in an expandable list, one group per floor, built by
 * HostelAdapter from the serialized list passed as the "info" argument. All groups start expanded
 * and a tap on a floor header toggles just that floor. The adapter reports room taps through
 * onRoomClick, which opens HostelInfoActivity for that room with its floor name.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.HostelInfoActivity;
import com.elretra.manager.teachermodule.adapter.HostelAdapter;
import com.elretra.manager.teachermodule.response.HostelBean;
import com.elretra.manager.teachermodule.widget.CommentExpandableListView;

import java.util.ArrayList;

public class HostelFragment extends BaseFragment implements HostelAdapter.OnRoomClickListener {

    private MultiStateView multiStateView;
    private CommentExpandableListView expandListView;
    /**
     * The same list is handed to the adapter and indexed by group position in onRoomClick, so
     * group positions match list indexes.
     */
    private ArrayList<HostelBean.ListBean.FloorList> hostelFloors;
    private HostelAdapter adapter;

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_hostel;
    }

    @Override
    public void bindView(View view) {
        multiStateView = (MultiStateView) $(view, ResourceIds.IdRes2.multiStateView);
        expandListView = (CommentExpandableListView) $(view, ResourceIds.IdRes2.expand_list_view);

    }

    @Override
    public void afterView() {
        // getArguments() must be set and hold this list under "info"; the cast is unchecked.
        hostelFloors = (ArrayList<HostelBean.ListBean.FloorList>) getArguments().getSerializable("info");
        setupList();
    }

    private void setupList() {
        // Removes the default arrow indicator from the group headers.
        expandListView.setGroupIndicator(null);
        adapter = new HostelAdapter(getActivity(), hostelFloors);

        adapter.setOnRoomClickListener(this);
        expandListView.setAdapter(adapter);


        // Read before any group is expanded, when the list's row count equals the number of floor
        // groups; called after expansion it would include child rows too.
        int groupCount = expandListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandListView.expandGroup(i);
        }

        // 分组的展开和收起由这里自行切换
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                boolean isExpanded = parent.isGroupExpanded(groupPosition);
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    // Passing false expands the group without an animation.
                    parent.expandGroup(groupPosition, false);
                }

                // Returning true consumes the click so the list's own toggle does not also run and
                // undo the toggle done above.
                return true;
            }
        });

        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling; room taps
                // reach this fragment through the adapter's listener instead.
                return false;
            }
        });

        expandListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
    }


    @Override
    public void onRoomClick(int groupPosition, String qrcode, String room_name) {
        // The room's qrcode is its dormitory id; the floor is the tapped group's.
        Intent intent = createIntent(HostelInfoActivity.class);
        // Integer.parseInt throws NumberFormatException if the qrcode is not a plain integer.
        intent.putExtra("dormitory_id", Integer.parseInt(qrcode));
        intent.putExtra("floor_name", hostelFloors.get(groupPosition).getFloor_name());
        intent.putExtra("dormitory_number", room_name);
        launchIntent(intent);
    }
}
