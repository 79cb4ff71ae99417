/*
 * Loads the list of guided-study courses from the "guiding_new/student/course_list" endpoint and
 * shows each course as a row holding its own nested list of specials. initData registers for
 * EventBus, titles the screen from the "function_name" extra and arms the refresh layout, whose
 * delayed auto-refresh calls loadData. A successful response refills the shared list, drops
 * specials with empty names, and shows either the empty state or the course list; a failure shows
 * the error state. Tapping a special opens DaoXueListActivity with that course and special, and an
 * EventBus message with code 10100 starts a reload.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.GuideStudyModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.RecycleViewDivider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 导学
 */
public class DaoXueActivity extends BaseActivity {

    private MultiStateView stateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView guideRecycler;
    private MarqueeTextView titleText;
    private IconTextView backButton;
    /**
     * Holds the inner RecyclerView of the row being bound; the outer adapter sets it right before
     * calling showSpecialList, which reads it, so it is only meaningful during that bind.
     */
    private RecyclerView itemRecycler;
    /**
     * Replaced on every outer bind, so it refers only to the adapter of the most recently bound
     * course.
     */
    private NormalAdapter specialAdapter;
    /**
     * Shared by the load callback, which clears and refills it, and by both adapters, which read
     * it by index; the outer adapter is handed this same object.
     */
    ArrayList<GuideStudyModel.ListEntity> list = new ArrayList<>();
    private String functionName;

    @Override
    public int getContentViewId() {
        return ParentResources.Layout.activity_guidestudy;
    }


    @Override
    public void initView() {
        stateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.mGuideStudyRefresh);
        guideRecycler = (RecyclerView) findView(ParentResources.Id.mRecycle);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);

    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Requires the starting intent to carry extras, since getExtras() returns null without
        // them and the chained call would then throw.
        functionName = getIntent().getExtras().getString("function_name");
        titleText.setText(functionName);
        initRefresh();

    }

    /**
     * Starts a refresh half a second after setup, which fires onRefresh and loads the course
     * list. Load more is turned off, and onRefreshLoadMore ends it at once.
     */
    private void initRefresh() {
        //刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载更多
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * The "k12av" header with value "1.1" goes with each request. onAfter stops the refresh
     * spinner and keeps load-more off, while onFail calls finishRefreshing and switches to the
     * error state.
     */
    public void loadData() {
        HttpRequests
                .newRequest(this, "guiding_new/student/course_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<GuideStudyModel>>() {


                    @Override
                    public void onSuccess(BaseModel<GuideStudyModel> entity) {
                        onDataLoaded(entity);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        refreshLayout.finishRefresh();
                        refreshLayout.setLoadMore(false);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        refreshLayout.finishRefreshing();
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    public void onDataLoaded(BaseModel<GuideStudyModel> baseModel) {
                        if (list != null)
                            list.clear();
                        list.addAll(baseModel.getData().getList());
                        // Removing at j shifts the next special into slot j, so j-- makes the loop
                        // test that slot again; names ["A","","","B"] end as ["A","B"].
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < list.get(i).getSpecial().size(); j++) {
                                if (TextUtils.isEmpty(list.get(i).getSpecial().get(j).getName())) {
                                    list.get(i).getSpecial().remove(j);
                                    j--;
                                }
                            }
                        }
                        // Switching to CONTENT first lets showEmpty below still override it with
                        // EMPTY when no course came back.
                        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT)
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        if (list == null || list.size() == 0) {
                            showEmpty();
                        } else {
                            showCourseList();

                        }
                    }
                    // A response with no data shows the empty message instead of the error state.
                    @Override
                    public void onNoData(ws_ret error) {
                        showEmpty();
                    }
                });
    }

    private void showEmpty() {
        stateView.setEmptyIcon(getString(ParentResources.StringRes.icon_resources));
        stateView.setEmptyMsg("暂无导学资源");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * Builds a new outer adapter on each successful load, over the same list object.
     */
    private void showCourseList() {
        ParentUtils.setupRecyclerView(this, guideRecycler);
        guideRecycler.setAdapter(new NormalAdapter<GuideStudyModel.ListEntity>(list,
                ParentResources.Layout.item_project) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView guideProjectTv = (TextView) holder.getView(ParentResources.Id.item_guide_project);
                guideProjectTv.setText(list.get(position).getCourse_name());
                // Must be assigned before showSpecialList runs, because that method configures and
                // fills whatever itemRecycler holds at that moment.
                itemRecycler = (RecyclerView) holder.getView(ParentResources.Id.item_guide_recycle);
                showSpecialList(position);
            }
        });

    }

    /**
     * 显示课程的学科列表和学科下一级列表
     */
    private void showSpecialList(final int index) {
        // Runs on every bind; the two dividers are added only once per inner list, since a
        // recycled row keeps its decorations.
        ParentUtils.setupRecyclerView(this, itemRecycler);
        if (itemRecycler.getTag() == null) {
            itemRecycler.addItemDecoration(new RecycleViewDivider(
                    this, LinearLayoutManager.HORIZONTAL));//添加分割线
            itemRecycler.addItemDecoration(new RecycleViewDivider(
                    this, LinearLayoutManager.VERTICAL));
            itemRecycler.setTag(Boolean.TRUE);
        }
        // index is final so both the inner bind and the click listener look up specials of the
        // course this row was bound for.
        specialAdapter = new NormalAdapter<GuideStudyModel.ListEntity.SpecialEntity>(list.get(index).getSpecial(),
                ParentResources.Layout.item_project_time) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView itemGuideTimeproject = (TextView) holder.getView(ParentResources.Id.item_guide_timeproject);
                TextView itemGuideTimetv = (TextView) holder.getView(ParentResources.Id.item_guide_timetv);
                TextView tvPointNum = (TextView) holder.getView(ParentResources.Id.tvPointNum);
                itemGuideTimeproject.setText(list.get(index).getSpecial().get(position).getName());
                // Appends "课" to the count, so a curricula_count of 12 shows "12课".
                itemGuideTimetv.setText(list.get(index).getSpecial().get(position).getCurricula_count() + "课");
                // A count of 0 hides the badge; the else branch sets VISIBLE again, because a
                // recycled row may still be GONE from an earlier bind.
                if (list.get(index).getSpecial().get(position).getCount() == 0)
                    tvPointNum.setVisibility(View.GONE);
                else {
                    tvPointNum.setVisibility(View.VISIBLE);
                    tvPointNum.setText(String.valueOf(list.get(index).getSpecial().get(position).getCount()));

                }
            }
        };
        specialAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent(DaoXueActivity.this, DaoXueListActivity.class);
                // Ids and the is_toa flag travel as strings built with String.valueOf; the names
                // are passed as they are.
                intent.putExtra("course_id", String.valueOf(list.get(index).getCourse_id()));
                intent.putExtra("special_id", String.valueOf(list.get(index).getSpecial().get(i).getId()));
                intent.putExtra("course_name", list.get(index).getCourse_name());
                intent.putExtra("name", list.get(index).getSpecial().get(i).getName());
                intent.putExtra("is_toa", String.valueOf(list.get(index).getSpecial().get(i).getIs_toa()));
                openActivity(intent);
            }
        });
        itemRecycler.setAdapter(specialAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage2) {
        // Code 10100 calls initRefresh again, which schedules another auto-refresh after 500 ms
        // and sets the refresh listener anew, so the list reloads.
        if (eventMessage2.getCode() == 10100) {
            initRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery of EventBus messages to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
