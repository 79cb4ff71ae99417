/*
 * Shows the marking tasks for one exam paper, whose id arrives as the "exam_paper_id" intent
 * extra. initData registers with EventBus, reads that id and calls loadMarkJobList. The reply goes
 * to handleJobListResponse, which stores it in markJobList and switches the MultiStateView between
 * content, empty and error. setupJobList then builds an adapter that reads markJobList on every
 * bind, and tapping a task opens YueJuanMarkActivity for that task. An EventBus message with code
 * 2002 repeats the load, and onDestroy unregisters.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.MarkJobListModel;
import com.elretra.manager.parentmodule.widget.PercentViewWithBound;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YueJuanJobListActivity extends BaseActivity {
    /**
     * Static reference to this activity, assigned in initData.
     */
    public static YueJuanJobListActivity activityInstance;
    TextView examNameView;
    private IconTextView backButton;
    private IconTextView rightButton;
    private TextView titleView;
    //试卷Id
    private int examPaperId;
    MultiStateView multiStateView;
    /**
     * Last response payload; the adapter and the click listener both index into its list by
     * position, so it must be set before setupJobList runs.
     */
    private MarkJobListModel markJobList;
    RecyclerView jobListView;
    private BaseAdapter jobAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_yue_juan_job_list;
    }

    @Override
    public void initViews() {
        multiStateView = (MultiStateView) findView(R.id.msvJobList);
        jobListView = (RecyclerView) findView(R.id.rlvJobList);
        examNameView = (TextView) findView(R.id.tvName);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (TextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activityInstance = this;
        // Registered here and unregistered in onDestroy; while registered, receiverEventBus runs
        // on the main thread for each EventMessage2 posted.
        EventBus.getDefault().register(this);
        //获取试卷Id
        examPaperId = getIntent().getExtras().getInt("exam_paper_id");
        Logger.logMessage("exam_paper_id "+examPaperId);
        titleView.setText("阅卷任务");
        // Fills the empty layout before the request, so an EMPTY state from any later path shows
        // this icon and message.
        showEmptyState();
        loadMarkJobList();

    }

    /**
     * Writes the icon and message into the views of MultiStateView's empty layout; it sets their
     * content only and does not change the view state.
     */
    private void showEmptyState() {
        ((IconTextView) multiStateView.findViewById(R.id.empty_icon_text)).setText(R.string.icon_menu_yuejuan);
        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无阅卷任务");
    }

    private void loadMarkJobList() {
        // Sends examPaperId as a string parameter with the k12av header. Success goes to
        // handleJobListResponse, a failure shows ERROR and a no-data reply shows EMPTY.
        HttpRequests.createSchoolTokenRequest(this, "marking_new/task_list")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<MarkJobListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MarkJobListModel> data) {
                        handleJobListResponse(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * A null model shows EMPTY. Otherwise CONTENT is set first so the exam name is visible, then
     * overridden to EMPTY when the task list is null or has no items; only a non-empty list
     * reaches setupJobList, so its adapter can call getList().size() without a null check.
     */
    public void handleJobListResponse(BaseModel<MarkJobListModel> mark) {
        if (mark != null) {
            markJobList = mark.getData();
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            examNameView.setText(markJobList.getExam_name());
            if (markJobList.getList() == null || markJobList.getList().size() == 0) {
                multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
            } else {
                setupJobList();
            }
        } else {
            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    private void setupJobList() {
        // A new adapter is built on every successful load rather than notified, so a reload swaps
        // in a fresh adapter bound to the current markJobList.
        jobAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView tvNum = (TextView) holder.getView(R.id.tvNum);
                TextView tvRate = (TextView) holder.getView(R.id.tvRate);
                TextView tvAddition = (TextView) holder.getView(R.id.tvAddition);
                TextView tvChoose = (TextView) holder.getView(R.id.tvChoose);
                PercentViewWithBound pwbJob = (PercentViewWithBound) holder.getView(R.id.pwbJob);
                tvNum.setText(markJobList.getList().get(position).getName());
                // Progress text is marked/total, e.g. 3/10.
                tvRate.setText(markJobList.getList().get(position).getMarking_count()+"/"+markJobList.getList().get(position).getCount());
                // A flag of 1 shows the label and any other value hides it, which also resets rows
                // recycled from an earlier position.
                if(markJobList.getList().get(position).getIs_addition()==1){
                    tvAddition.setVisibility(View.VISIBLE);
                }else{
                    tvAddition.setVisibility(View.GONE);
                }
                if(markJobList.getList().get(position).getIs_choose()==1){
                    tvChoose.setVisibility(View.VISIBLE);
                }else{
                    tvChoose.setVisibility(View.GONE);
                }
                // The bar is drawn from the marked count against the total count. Example:
                // 3 of 10 gives a green segment of 3 and a grey one of 7; 10 of 10 gives a single
                // green segment; 0 marked gives a single grey segment of the total.
                int markedCount=markJobList.getList().get(position).getMarking_count();
                if(markedCount==0){
                    pwbJob.setSegments(new String[]{String.valueOf(markJobList.getList().get(position).getCount())},new String[]{"#d8d8d8"});
                }else{
                    // Reached only when something is marked but the total is 0; a fixed grey
                    // segment of 100 is drawn so the bar is not built from a zero total.
                    if(markJobList.getList().get(position).getCount()==0){
                        pwbJob.setSegments(new String[]{"100"},new String[]{"#d8d8d8"});
                    }else{
                        if(markedCount==markJobList.getList().get(position).getCount()){
                            pwbJob.setSegments(new String[]{String.valueOf(markedCount)},new String[]{"#71d52c"});
                        }else{
                            pwbJob.setSegments(new String[]{String.valueOf(markedCount),String.valueOf(markJobList.getList().get(position).getCount()-markedCount)},new String[]{"#71d52c","#d8d8d8"});
                        }

                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_yuejuan_job;
            }

            @Override
            public int getItemCount() {
                return markJobList.getList().size();
            }
        };

        // The extras carry the tapped task's question type and id plus the paper id, read from
        // markJobList at tap time.
        jobAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = createIntent(YueJuanMarkActivity.class);
                intent.putExtra("question_type",markJobList.getList().get(position).getQuestion_type());
                intent.putExtra("exam_paper_id", examPaperId);
                intent.putExtra("question_id", markJobList.getList().get(position).getId());
                openActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        jobListView.setLayoutManager(manager);
        jobListView.setAdapter(jobAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage) {
        // Only code 2002 is handled; any other code is ignored.
        switch (eventMessage.getCode()) {
            case 2002:
                // 更新
                loadMarkJobList();
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the destroyed activity receives no more
        // events.
        EventBus.getDefault().unregister(this);
    }
}
