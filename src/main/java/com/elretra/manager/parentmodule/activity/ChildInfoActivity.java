/*
 * Shows the signed-in parent's children as a vertical list, taking entries from the relation list
 * held by SessionManager and keeping only those whose my_child flag is 1. Each row shows the
 * child's name, school, class, kid and avatar, and offers two actions. One invites family through
 * a web page opened for a result, and the other resets the child's password in
 * ChangeChildPassActivity. When the invite page returns result code 0x3ea for request 0x3e9,
 * onActivityResult shows a confirmation dialog.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子女信息
 */
public class ChildInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Filled once by initChildList; the adapter's item count and every bound row read this list by
     * adapter position.
     */
    private List<RelationModel.ListEntity> children = new ArrayList<>();
    private MarqueeTextView titleText;
    private IconTextView backButton;

    @Override
    public int getContentViewId() {
        return ParentResources.Layout.activity_child_info;
    }

    @Override
    public void initData() {
        // Uses titleText and backButton, which initView assigns, so initView must have run before
        // this method.
        titleText.setText("子女信息");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initChildList();
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(ParentResources.Id.recycler);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);

    }

    /**
     * Keeps an entry only when getMy_child() equals exactly 1, so any other value leaves it out;
     * an empty relation list gives a list with no rows.
     */
    private void initChildList() {
        List<RelationModel.ListEntity> list = SessionManager.getInstance().getRelationList(this);
        for (RelationModel.ListEntity entity : list) {
            if (entity.getMy_child() == 1) {
                children.add(entity);
            }
        }
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public void onBindItem(BaseViewHolder holder, final int position) {
                TextView name = (TextView) holder.getView(ParentResources.Id._name);
                TextView school = (TextView) holder.getView(ParentResources.Id._school);
                TextView className = (TextView) holder.getView(ParentResources.Id._class);
                SimpleDraweeView picture = (SimpleDraweeView) holder.getView(ParentResources.Id._picture);
                RelativeLayout inviteLayout = (RelativeLayout) holder.getView(ParentResources.Id.invite_layout);
                TextView kid = (TextView) holder.getView(ParentResources.Id._kid);
                RelativeLayout resetPassword = (RelativeLayout) holder.getView(ParentResources.Id.reset_password);
                RelativeLayout changeImg = (RelativeLayout) holder.getView(ParentResources.Id._changeImg);
                changeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeAvatarClick();
                    }
                });
                name.setText(children.get(position).getChild_list().getName());
                school.setText(children.get(position).getSchool_name());
                kid.setText(children.get(position).getChild_list().getKid());
                className.setText(children.get(position).getChild_list().getClass_name());
                // Passes the child's name and sex along with the avatar value, so the loader has
                // both at hand for this row.
                ParentUtils.loadAvatar(picture.getContext(), children.get(position).getChild_list().getName(),
                        children.get(position).getChild_list().getSex(), picture, children.get(position).getChild_list().getAvatar(), 20);
                inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //邀请家人
                        String url = String.format(PrefKeys.secondaryKey + "mobile/mb_add_child/invite_join?kid=%1$s&c_kid=%2$s", ParentUtils.getCurrentUser(ChildInfoActivity.this).getKid(),
                                children.get(position).getChild_list().getKid());
                        // The URL joins PrefKeys.secondaryKey with a path whose %1$s takes the
                        // current user's kid and %2$s this row's child kid; request code 0x3e9 is
                        // the value onActivityResult checks.
                        Intent intent = new Intent(ChildInfoActivity.this, WebViewActivityForEvent.class);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, 0x3e9);
                    }
                });
                resetPassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChildInfoActivity.this, ChangeChildPassActivity.class);
                        // The reset screen identifies the child only by this kid string under the
                        // key "child_kid".
                        intent.putExtra("child_kid", children.get(position).getChild_list().getKid());
                        openActivity(intent);
                    }
                });

            }

            @Override
            public int getLayoutId(int viewType) {
                return ParentResources.Layout.item_child_info;
            }

            @Override
            public int getItemCount() {
                return children.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);


    }

    private void onChangeAvatarClick() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so any other result, such as leaving the page with back, shows
        // nothing.
        if (requestCode == 0x3e9 && resultCode == 0x3ea) {
            showMessageDialog("邀请加入成功");
        }

    }

    private void showMessageDialog(String msg) {
        // Empty title and empty second label, leaving "确定" as the dialog's only button text.
        DialogBuilder.create().init(this, "", msg).setButtons("确定", "").show();
    }

}
