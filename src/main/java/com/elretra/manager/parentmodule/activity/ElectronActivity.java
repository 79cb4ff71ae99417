package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.ParentResources;

/**
 * Electronic class board screen. It has a chat entry for the student's account and a list of
 * dormitory chat groups, each with its own unread marker.
 */
public class ElectronActivity extends BaseActivity {

    private MarqueeTextView titleView;
    private TextView classNameView;
    private IconTextView backButton;
    private RecyclerView recyclerView;
    private TextView newInfoIcon;
    private LinearLayout chatLayout;
    private CommonAdapter<PersonalModel.DetailsEntity.EasemobInfo> adapter;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_electorn;
    }

    @Override
    public void findViews() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        classNameView = (TextView) findView(ParentResources.Id.tv_class);
        newInfoIcon = ((TextView) findView(ParentResources.Id.icon_new_info));
        chatLayout = (LinearLayout) findView(ParentResources.Id.lin1);
        recyclerView = (RecyclerView) findView(ParentResources.Id.recycler);

    }

    @Override
    public void initView() {
        findViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView.setText("电子班牌");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("userId", SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_easemob_account());
                openActivity(intent);
            }
        });
        // The chat entry is hidden when the student has no chat account. Otherwise a tap would
        // open a chat with an empty user id.
        if (TextUtils.isEmpty(SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_easemob_account())) {
            chatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each resume rebuilds the adapter from the session's dormitory list, so the per-row unread
     * markers reflect the counts at that moment.
     */
    private void setupDormitoryAdapter() {
        adapter = new CommonAdapter<PersonalModel.DetailsEntity.EasemobInfo>(context, ParentResources.Layout.item_easemob, SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_dormitory_easemob()) {
            @Override
            public void convert(ViewHolder holder, final PersonalModel.DetailsEntity.EasemobInfo dormitory_easemob) {
                holder.setText(ParentResources.Id.tv_hostel, dormitory_easemob.getName());
                if (DemoHelper.getUnreadMsgCountTotal(dormitory_easemob.getEasemob_account()) > 0) {
                    holder.setVisible(ParentResources.Id.icon_new_info1, true);
                } else {
                    holder.setVisible(ParentResources.Id.icon_new_info1, false);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userId", dormitory_easemob.getEasemob_account());
                        intent.putExtra("name", "宿舍模式");
                        ElectronActivity.this.openActivity(intent);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void updateUnreadIcon() {
        // Unread counts are recomputed on every resume, so the marker clears after returning from
        // a chat where the messages were read.
        if (DemoHelper.getUnreadMsgCountTotal(SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_easemob_account()) > 0) {
            newInfoIcon.setVisibility(View.VISIBLE);
        } else {
            newInfoIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadIcon();
        // The dormitory list is skipped when it is null or empty, so the recycler keeps any
        // adapter it already had.
        if (SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_dormitory_easemob() != null
                && SessionManager.getInstance().getPersonalInfo(context).getDetails().getStudent_dormitory_easemob().size() > 0) {
            setupDormitoryAdapter();
        }
    }


}
