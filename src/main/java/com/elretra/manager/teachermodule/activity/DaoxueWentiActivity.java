/*
 * Lists students' problem feedback, passed in under the "fankuiList" extra. initData wires the
 * back button, reads the serialized list and calls setupList. setupList builds a vertical
 * RecyclerView whose rows show each student's avatar, name and feedback text.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoxueTimuFankuiModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题反馈列表
 */

public class DaoxueWentiActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * Replaced by the extra in initData. Every bind and getItemCount read this list, so it must be
     * non-null before setupList runs.
     */
    private List<DaoxueTimuFankuiModel.ListEntity> feedbackList = new ArrayList<DaoxueTimuFankuiModel.ListEntity>();

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_daoxue_list_wenti;
    }

    @Override
    public void initViews() {
        titleView = findView(ResourceIds.id.normal_topbar_title);
        backButton = findView(ResourceIds.id.normal_topbar_back);
        recyclerView = findView(ResourceIds.id.daoxue_list_index_rv);

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        feedbackList = (List<DaoxueTimuFankuiModel.ListEntity>) getIntent().getExtras().getSerializable("fankuiList");
        titleView.setText("问题反馈");
        setupList();
    }

    private void setupList() {
        // setupList runs once from initData, so the adapter is built here. The else branch would
        // only refresh an existing adapter.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView avatar = holder.getView(ResourceIds.id.daoxue_wenti_avatar);
                    TextView studentName = holder.getView(ResourceIds.id.daoxue_wenti_name);
                    TextView questionName = holder.getView(ResourceIds.id.daoxue_wenti_content);
                    studentName.setText(feedbackList.get(position).getStudent_name());
                    // A sex of 0 is passed as the female label and any other value as male.
                    // TeacherUtils receives this together with the name and avatar URL, and loads
                    // the avatar into the view.
                    TeacherUtils.loadAvatar(DaoxueWentiActivity.this, feedbackList.get(position).getStudent_name(), feedbackList.get(position).getSex() == 0 ? "女" : "男", avatar, feedbackList.get(position).getAvatar());
                    // TextUtils.isEmpty treats both null and empty feedback as missing and shows
                    // the placeholder text instead.
                    questionName.setText(TextUtils.isEmpty(feedbackList.get(position).getFeedback()) ? "暂无反馈" : feedbackList.get(position).getFeedback());
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.layout.item_daoxue_wenti;
                }

                @Override
                public int getItemCount() {
                    return feedbackList.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Fixed size is set because nothing in this screen changes the list after setup.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();
    }
}
