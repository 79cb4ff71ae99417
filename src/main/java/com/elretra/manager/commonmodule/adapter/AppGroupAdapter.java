package com.elretra.manager.commonmodule.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.R;
import com.elretra.manager.commonmodule.response.HomePageAppModel;
import com.elretra.manager.commonmodule.utils.Utils;

import java.util.List;

/**
 * Each group has exactly one child row, a 4-column grid of all the group's apps.
 */
public class AppGroupAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<HomePageAppModel.GroupBean> groups;
    private AppClickListener appClickListener;

    public void setAppClickListener(AppClickListener appClickListener) {
        this.appClickListener = appClickListener;
    }

    public AppGroupAdapter(Context context, List<HomePageAppModel.GroupBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group regardless of app count; the grid inside holds the apps.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * childPosition is only ever 0, so this returns the group's first app.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getApp().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids come from the app's function id; hasStableIds is false, so the list does not rely on
        // them.
        return groups.get(groupPosition).getApp().get(childPosition).getFunction_id();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder horder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.parent_item, parent, false);
            horder = new GroupHolder();
            horder.nameView = (TextView) convertView.findViewById(R.id.module_name);
            convertView.setTag(horder);
        } else {
            horder = (GroupHolder) convertView.getTag();
        }
        // Runs for both new and recycled views so a recycled header shows the current group name.
        horder.nameView.setText(groups.get(groupPosition).getName());
        return convertView;
    }


    /**
     * Overwritten on each getChildView call, so it refers only to the most recently built child
     * grid.
     */
    public BaseAdapter childAdapter;


    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder horder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.child_item, parent, false);
            horder = new ChildHolder();
            horder.recyclerView = (RecyclerView) convertView.findViewById(R.id.module_rv);
            convertView.setTag(horder);
        } else {
            horder = (ChildHolder) convertView.getTag();
        }
        // A new layout manager and adapter are set on every call, including for recycled views, so
        // the grid always reflects the current groupPosition.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setAutoMeasureEnabled(true);
        horder.recyclerView.setHasFixedSize(true);
        horder.recyclerView.setLayoutManager(gridLayoutManager);
        childAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView iconImage = holder.getView(R.id.icon_img);
                TextView iconText = holder.getView(R.id.icon_text);
                TextView iconNewInfo = holder.getView(R.id.icon_new_info);
                HomePageAppModel.GroupBean.AppBean appBean = groups.get(groupPosition).getApp().get(position);
                if (appBean.getUnread() > 0) {
                    iconNewInfo.setVisibility(View.VISIBLE);
                } else {
                    iconNewInfo.setVisibility(View.GONE);
                }
                // The icon's current width and height size the request; before layout these may be
                // 0.
                Uri uri = Utils.parseUri(Utils.buildImageUrl(context, groups.get(groupPosition).getApp().get(position).getIcon_url(), iconImage.getWidth(), iconImage.getHeight(), Utils.IMGTYPE.WH));
                Utils.displayImage(iconImage,uri);
                iconText.setText(groups.get(groupPosition).getApp().get(position).getName());
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_icon_layout;
            }

            @Override
            public int getItemCount() {
                return groups.get(groupPosition).getApp().size();
            }
        };
        horder.recyclerView.setAdapter(childAdapter);
        // Must follow setAdapter only in ordering of this method; the listener is stored before
        // any row binds, since binding happens on a later layout pass.
        childAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // appClickListener must be set before the first tap, since it is not null-checked
                // here.
                appClickListener.onAppClick(groups.get(groupPosition).getApp().get(position));
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<HomePageAppModel.GroupBean> getGroups() {
        return groups;
    }

    class GroupHolder {
        TextView nameView;
    }

    class ChildHolder {
        RecyclerView recyclerView;
    }

    public interface AppClickListener {
        void onAppClick(HomePageAppModel.GroupBean.AppBean appBean);
    }
}
