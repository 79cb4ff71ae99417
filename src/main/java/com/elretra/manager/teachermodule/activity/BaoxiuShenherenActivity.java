/*
 * Lets the user pick one reviewer from a teacher list fetched from the server, and hands the
 * chosen teacher's id and name back to the calling screen. initData reads any earlier choice and
 * the function id from the intent, shows the loading state and calls loadTeachers. On success,
 * handleData marks the earlier choice and setupAdapter shows the list. On no data, showEmptyState
 * offers a tap to retry. On failure, the error state is shown. Tapping a row makes it the only
 * checked teacher and finishes with RESULT_OK, while the back icon finishes with RESULT_CANCELED.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.XiaowuManagerModel;

import java.util.List;

public class BaoxiuShenherenActivity extends BaseActivity implements View.OnClickListener {

    private MarqueeTextView titleText;
    private IconTextView backButton;
    MultiStateView multiStateView;
    RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Replaced on each successful load. The adapter's inner class reads this field on every bind
     * and count, so the adapter created on the first load also sees the lists from later loads.
     */
    private List<XiaowuManagerModel.ListEntity> teachers;
    /**
     * Seeded from the intent so that the earlier choice appears checked. Overwritten when the user
     * taps a row.
     */
    private String choosePersonId;
    private String choosePersonName;
    private String functionId;

    @Override
    public int getLayout() {
        return ResourceIds.LayoutRes2.activity_leave_manager;
    }

    @Override
    public void initViews() {
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText.setText("选择审核人");
        backButton.setOnClickListener(this);
        multiStateView = (MultiStateView) findView(ResourceIds.IdRes2.xiaowu_manager_mv);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.choose_target);
    }

    @Override
    public void initData() {
        // Absent extras leave these null. A null or empty id makes handleData skip the pre-check.
        choosePersonId = getIntent().getStringExtra("choosePersonId");
        choosePersonName = getIntent().getStringExtra("choosePersonName");
        functionId = getIntent().getStringExtra("functionId");
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        loadTeachers();
    }

    public void loadTeachers() {
        HttpRequests.createSchoolTokenRequest(this, "manage/teacher_list")
                .addHeader("k12av", "1.1")
                .addParams("function_id", functionId)
                .build().execute(new BaseHttpCallback<BaseModel<XiaowuManagerModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaowuManagerModel> data) {
                handleData(data);
            }

            @Override
            public void onFail(ws_ret error) {
                // Only the error state is set here. Unlike the empty state, no retry handler is
                // attached.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                showEmptyState();
            }
        });
    }

    private void showEmptyState() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty-state views are looked up inside multiStateView, not the activity, after
        // switching to EMPTY.
        LinearLayout root = (LinearLayout) multiStateView.findViewById(ResourceIds.IdRes2.empty_root_layout);
        TextView text = (TextView) multiStateView.findViewById(ResourceIds.IdRes2.empty_text);
        text.setText("暂无数据,点击重新加载");
        root.setClickable(true);
        // Tapping the empty view goes back to loading and repeats the request. If the server again
        // reports no data, this method runs again and sets a fresh listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadTeachers();
            }
        });
    }

    public void handleData(BaseModel<XiaowuManagerModel> body) {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Assumes getData() is non-null on success. The whole list is swapped for the new one.
        teachers = body.getData().getList();
        if (!TextUtils.isEmpty(choosePersonId)) {
            for (int i= 0;i<teachers.size();i++) {
                // The teacher id is compared as a string, so an id of 42 matches the extra "42".
                // Only the first match is checked, because of the break.
                if (choosePersonId.equals(String.valueOf(teachers.get(i).getTeacher_id())) ) {
                    teachers.get(i).setChecked(true);
                    break;
                }
            }
        }
        setupAdapter();
    }

    void setupAdapter() {
        // The adapter is built once. On later loads, such as a retry, a notify is enough, because
        // the adapter reads the teachers field live.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.getView(ResourceIds.IdRes2.shenheren_name_tv);
                    TextView tv = (TextView) holder.getView(ResourceIds.IdRes2.shenheren_is_choose);
                    // Visibility is set in both branches because recycled row views may still show
                    // another row's check mark.
                    if (teachers.get(position).isChecked()) {
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                    name.setText(teachers.get(position).getTeacher_name());
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_shenheren_rv;
                }

                @Override
                public int getItemCount() {
                    return teachers.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Single selection: every flag is cleared and then the tapped one is set, so
                    // at most one row shows the mark.
                    choosePersonId = String.valueOf(teachers.get(i).getTeacher_id());
                    choosePersonName = teachers.get(i).getTeacher_name();
                    for (int i1 = 0; i1 < teachers.size(); i1++) {
                        teachers.get(i1).setChecked(false);
                    }
                    teachers.get(i).setChecked(true);
                    adapter.notifyDataSetChanged();
                    // The screen closes only when both id and name are non-empty. A teacher with
                    // an empty name only moves the check mark and leaves the screen open.
                    if (!TextUtils.isEmpty(choosePersonId) && !TextUtils.isEmpty(choosePersonName)) {
                        Intent intent = new Intent();
                        intent.putExtra("choosePersonId",choosePersonId);
                        intent.putExtra("choosePersonName",choosePersonName);
                        setResult(Activity.RESULT_OK,intent);
                        finish();
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            // No extras are returned on back, only the cancel code.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
