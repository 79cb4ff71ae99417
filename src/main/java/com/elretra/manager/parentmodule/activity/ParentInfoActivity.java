/*
 * Shows the parents linked to the currently selected child, one row per parent with a relation
 * label and phone number. initViews starts the child-list request, and its callback picks the
 * child whose kid matches the current relation kept by SessionManager. That child's detail entries
 * then go to showChildren, which builds the adapter. Only the first row shows the manage section.
 * A separate activity result with codes 1001 and 1002 shows a one-button dialog.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.ChildListModel;

import java.util.ArrayList;
import java.util.List;

public class ParentInfoActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    RecyclerView recyclerView;
    /**
     * Set by handleChildList from the matched child, then passed to showChildren, where it
     * prefixes every row label.
     */
    String childName;

    private LinearLayout contentLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parent_info;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request and result pair shows the dialog. Any other result, including a
        // cancel, is ignored.
        if (requestCode == 1001 && resultCode == 1002) {
            showDialog("邀请加入成功");
        }
    }

    /**
     * Builds a dialog with an empty title and one labelled button, since the second button label
     * is empty.
     */
    private void showDialog(String text) {
        DialogBuilder
                .getInstance()
                .create(this, "", text)
                .setButtons("确定", "")
                .show();
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        contentLayout = (LinearLayout) findView(com.elretra.manager.parentmodule.R.id.lin);

        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        backButton.setOnClickListener(this);
        recyclerView.setNestedScrollingEnabled(false);
        // The request starts here, before initData runs. The list is filled later, when the
        // callback arrives.
        loadChildList();
    }

    @Override
    public void initData() {
        titleView.setText("家长信息");
    }

    private CommonAdapter<ChildListModel.Info.Detail> adapter;

    /**
     * Each call creates a new adapter and layout manager and attaches them. The name is captured
     * by the adapter and appears in every row.
     */
    private void showChildren(List<ChildListModel.Info.Detail> details, final String name) {
        adapter = new CommonAdapter<ChildListModel.Info.Detail>(context, R.layout.item_parent_info, details) {
            @Override
            public void convert(final ViewHolder holder, ChildListModel.Info.Detail detail) {

                // The identity code picks the label suffix. For example, name "Li" with identity 2
                // gives "Li的妈妈".
                if (detail.getIdentity() == 1) {
                    holder.setText(R.id.tv_identity, name + "的爸爸");
                } else if (detail.getIdentity() == 2) {
                    holder.setText(R.id.tv_identity, name + "的妈妈");
                } else if (detail.getIdentity() == 3) {
                    holder.setText(R.id.tv_identity, name + "的亲属");
                }

                // only the first entry shows the manage section
                if (holder.getAdapterPosition() == 0) {
                    holder.setVisible(R.id.lin_manage, true);
                } else {
                    holder.setVisible(R.id.lin_manage, false);
                }

                // A null or empty mobile number shows the placeholder text instead of an empty
                // field.
                holder.setText(R.id.tv_phone, TextUtils.isEmpty(detail.getMobile()) ? "手机号:暂无" : "手机号:" + detail.getMobile());
            }

        };

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    private void loadChildList() {
        // The kid parameter and token header both come from the logged-in user held by
        // SessionManager.
        HttpRequests.createApiRequest(this, "cloud/child_list")
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(this).getKid()))
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ChildListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ChildListModel> o) {
                        handleChildList(o);
                    }

                    @Override
                    public void onFail(ws_ret m) {
                        // On failure the server message is shown in a snackbar anchored on
                        // contentLayout, and the list stays as it was.
                        SnackbarUtils.showShortSnackbar(contentLayout, m.getMsg());
                    }

                    public void handleChildList(BaseModel<ChildListModel> m) {
                        // A null response, null data, or a missing or empty list returns without
                        // touching the view.
                        if (m == null || m.getData() == null || m.getData().getList() == null
                                || m.getData().getList().size() <= 0) {
                            return;
                        }
                        List<ChildListModel.Info.Detail> list = new ArrayList<>();
                        // Looks for the child whose kid equals the current relation's child kid,
                        // and the first match ends the loop. If no child matches, list stays the
                        // new empty ArrayList and nothing is shown.
                        for (ChildListModel.Info info : m.getData().getList()
                                ) {
                            if (SessionManager.getInstance().getCurrentRelation(ParentInfoActivity.this).getChild_list()
                                    .getKid().equals(info.getKid())) {

                                list = info.getDetail();
                                childName = info.getName();
                                break;
                            }
                        }

                        if (list.size() > 0) {
                            showChildren(list, childName);
                        }
                    }
                });
    }
}
