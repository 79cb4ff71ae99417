/*
 * Lists teachers in an expandable list, each as a group row with avatar, name and role, and a
 * single child row with the phone number. The child row's phone and message areas open the dialer
 * or an SMS app for that number, and are hidden when no number is set.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;

import java.util.List;

public class TeacherPhoneAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<TeacherPhoneModel.TeacherBean> teachers;

    public TeacherPhoneAdapter(Context context, List<TeacherPhoneModel.TeacherBean> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getGroupCount() {
        return teachers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every teacher has exactly one child row, the contact row; there is no child data object,
        // so getChild returns null.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return teachers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are list positions, so they are not stable when the teacher list changes.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View groupContentView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (groupContentView == null) {
            groupViewHolder = new GroupViewHolder();
            groupContentView = LayoutInflater.from(context).inflate(ParentResources.Layout.item_address_parent, parent, false);

            groupViewHolder.avatarView = (SimpleDraweeView) groupContentView.findViewById(ParentResources.Id.userAvator);
            groupViewHolder.userNameView = (TextView) groupContentView.findViewById(ParentResources.Id.userName);
            groupViewHolder.identityView = (TextView) groupContentView.findViewById(ParentResources.Id.userIdentity);
            groupContentView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) groupContentView.getTag();
        }
        //设置用户头像
        Utils.displayImage(groupViewHolder.avatarView, Utils.toUri(Utils.getImageUrl(context, teachers.get(groupPosition).getAvatar(), groupViewHolder.avatarView.getWidth(), groupViewHolder.avatarView.getHeight(),
                Utils.IMGTYPE.WH)));
        //设置老师姓名
        groupViewHolder.userNameView.setText(teachers.get(groupPosition).getName());
        //设置老师职位
        groupViewHolder.identityView.setText("(" + teachers.get(groupPosition).getIdentity() + ")");
        return groupContentView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View childContentView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        if (childContentView == null) {
            childViewHolder = new ChildViewHolder();
            childContentView = LayoutInflater.from(context).inflate(ParentResources.Layout.item_address_child, parent, false);
            childViewHolder.phoneNumberView = (TextView) childContentView.findViewById(ParentResources.Id.phone_number);
            childViewHolder.phoneLayout = (LinearLayout) childContentView.findViewById(ParentResources.Id.phone);
            childViewHolder.messageLayout = (LinearLayout) childContentView.findViewById(ParentResources.Id.message);
            childContentView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) childContentView.getTag();
        }
        // An empty or null number shows "none yet" and hides both action areas, so their click
        // listeners below cannot be reached for that row.
        if (TextUtils.isEmpty(teachers.get(groupPosition).getTel())) {
            childViewHolder.phoneNumberView.setText("暂无");
            childViewHolder.phoneLayout.setVisibility(View.GONE);
            childViewHolder.messageLayout.setVisibility(View.GONE);
        } else {
            childViewHolder.phoneLayout.setVisibility(View.VISIBLE);
            childViewHolder.messageLayout.setVisibility(View.VISIBLE);
            childViewHolder.phoneNumberView.setText(teachers.get(groupPosition).getTel());
        }
        //点击了打电话图标
        childViewHolder.phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri
                        .parse("tel:" + teachers.get(groupPosition).getTel()));
                context.startActivity(intent);
            }
        });
        //点击了发短信图标
        childViewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws if no app handles smsto, and the catch turns that into a
                // "device cannot send SMS" toast.
                try {
                    Uri uri = Uri.parse("smsto:" + teachers.get(groupPosition).getTel()); //指定发送的电话号码
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    // The sms_body extra is set empty, so the composer opens with no text.
                    intent.putExtra("sms_body", "");//指定发送的内容短信中的内容
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.showToast("该设备不支持发短信");
                }
            }
        });
        return childContentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so taps are handled only by the phone and message
        // listeners.
        return false;
    }

    /**
     * Holders cache the looked-up views for group and child rows, so a recycled row skips
     * findViewById.
     */
    private class GroupViewHolder {
        SimpleDraweeView avatarView;
        TextView userNameView;
        TextView identityView;
    }

    private class ChildViewHolder {
        TextView phoneNumberView;
        LinearLayout phoneLayout;
        LinearLayout messageLayout;
    }
}
