/*
 * Binds a list of ImParentModel groups to an expandable list, with each class as a group row and
 * its students as child rows. Group rows show the class name, a "getJihuoCount/children" count and
 * an expand arrow. Child rows show a name, an avatar and a state marker. All child access goes
 * through children(), so a group whose child list is null behaves as an empty group. The three
 * subclasses in this package call these row builders first and then hide or add views, so the view
 * ids looked up here must exist in the layouts they share.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ImParentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes as groups with their students as children, for starting a chat with a student's parents.
 * Groups show how many students have an activated parent account; students without one are marked.
 */
public class ParentAdapter extends BaseExpandableListAdapter {
    /**
     * Used for inflating rows and, in subclasses, for dialogs and starting activities.
     */
    protected Context context;
    /**
     * Held by reference, not copied: changes the screen makes to this list or its models show
     * after the adapter is notified.
     */
    protected List<ImParentModel> groups;

    public ParentAdapter(Context context, List<ImParentModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    /**
     * Returns a new empty list when the model has none, so anything added to that result never
     * reaches the model.
     */
    protected List<ImParentModel.ParentModel> children(int groupPosition) {
        List<ImParentModel.ParentModel> children = groups.get(groupPosition).getParentModels();
        return children == null ? new ArrayList<ImParentModel.ParentModel>() : children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when the lists change; hasStableIds below therefore
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every view below is set on each call to clear the state of
        // the row's earlier group.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_group_im_parent, parent, false);
        }
        ImParentModel group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(ResourceIds.id.item_class_name)).setText(group.getClassName());
        TextView countView = (TextView) convertView.findViewById(ResourceIds.id.item_count);
        // A class with no students hides its count, e.g. 0 children gives GONE instead of "x/0".
        countView.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.GONE);
        // For example, a jihuo count of 3 in a class of 10 students reads "3/10".
        countView.setText(group.getJihuoCount() + "/" + getChildrenCount(groupPosition));
        // INVISIBLE hides the arrow but keeps its space, unlike the count, which is removed with
        // GONE.
        convertView.findViewById(ResourceIds.id.item_icon_img).setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);
        // The arrow turns 90 degrees while the group is expanded and returns to 0 when it
        // collapses.
        convertView.findViewById(ResourceIds.id.item_icon_img).setRotation(isExpanded ? 90 : 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_contact, parent, false);
        }
        ImParentModel.ParentModel child = children(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(ResourceIds.id.item_name)).setText(child.getName());
        Utils.loadAvatar(context, child.getName(), child.getSex(), (SimpleDraweeView) convertView.findViewById(ResourceIds.id.item_avatar), child.getAvartar(), 16);
        // The marker shows only for students whose isJihuo() is false.
        convertView.findViewById(ResourceIds.id.item_state).setVisibility(child.isJihuo() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
