package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.GuideStudyListModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/parent/DaoXueListActivity")
public class DaoXueListActivity extends BaseActivity {

    private NormalAdapter adapter;
    private RecyclerView recyclerView;
    private MaterialRefreshLayout refreshLayout;
    private MultiStateView multiStateView;
    private MarqueeTextView titleView;
    private IconTextView backView;

    /**
     * Paging cursor sent as last_id. A refresh resets it to 0, and each response replaces it with
     * the server's last_id. A value of -1 stops load-more.
     */
    private int lastId = 0;

    private String lessonFormat = "第%1$s课 %2$s";
    private String totalFormat = "共%1$s题，请尽快完成！";
    private String correctFormat = "正确%1$s题/共%2$s题";
    private String courseName;
    private String courseId;
    private String name;
    private String specialId;
    private String isToa;
    private ArrayList<String> titles = new ArrayList<>();
    private GuideStudyListModel model = new GuideStudyListModel();
    /**
     * This is the same list instance handed to the adapter. Refresh clears it in place and never
     * reassigns it, so the adapter keeps seeing the current rows.
     */
    private ArrayList<GuideStudyListModel.CurriculaEntity> curricula = new ArrayList<>();
    private int type = -1;


    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_guidestudy_projectlist;
    }

    @Override
    public void findViews() {
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backView = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        multiStateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.mGuideStudyListRefresh);
        recyclerView = (RecyclerView) findView(ParentResources.Id.mListRecycle);

    }

    @Override
    public void initView() {
        findViews();
        // The matching unregister is in onDestroy. The subscriber must stay registered while the
        // screen lives so a code 10100 event can trigger a reload.
        EventBus.getDefault().register(this);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        readIntentExtras();
        setupHeader();
    }

    public void readIntentExtras() {
        // getExtras() is dereferenced directly, so this screen must be started with an extras
        // bundle. is_toa is read with getStringExtra and is the one extra that stays null when
        // absent.
        courseName = getIntent().getExtras().getString("course_name");
        courseId = getIntent().getExtras().getString("course_id");
        name = getIntent().getExtras().getString("name");
        specialId = getIntent().getExtras().getString("special_id");
        isToa = getIntent().getStringExtra("is_toa");
    }

    private void setupHeader() {
        titleView.setText(courseName + " " + name);
        ParentUtils.initRecyclerView(this, recyclerView);
        setupRefresh();
    }


    private void setupRefresh() {

        // The first refresh is posted after a 500 ms delay rather than run inline, so it fires
        // once the layout is attached. That refresh then calls loadCurricula(1).
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新列表
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        //监听
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-to-refresh restarts paging from the first page by resetting the cursor
                // before requesting mode 1.
                lastId = 0;
                loadCurricula(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // When the last response set lastId to -1, no request is sent. The load-more
                // spinner is finished here, because onAfter will not run to close it.
                if (lastId == -1) {
                    SnackbarUtils.showShortSnackbar(refreshLayout, "没有更多数据");
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                loadCurricula(2);
            }
        });
    }


    // mode：1 刷新，2 加载更多
    public void loadCurricula(final int mode) {
        HttpRequests
                .createSchoolTokenRequest(this, "guiding_new/student/curricula_list_app")
                .with(DaoXueListActivity.this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("special_id", specialId)
                .addParams("last_id", String.valueOf(lastId))
                .addParams("is_toa", isToa)
                .build()
                .execute(new BaseHttpCallback<BaseModel<GuideStudyListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GuideStudyListModel> data) {
                        handleResponse(data);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // onAfter closes whichever indicator the request opened. After a refresh,
                        // load-more is re-enabled in case an earlier page switched it off.
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                            refreshLayout.setLoadMore(true);
                        }

                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // On failure the whole view switches to the error state, even during
                        // load-more, so rows already loaded are hidden.
                        refreshLayout.finishRefreshing();
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);

                    }

                    public void handleResponse(BaseModel<GuideStudyListModel> data) {
                        // Only a refresh clears old rows and restores the content view, which may
                        // have been left in the error or empty state. Load-more appends to what is
                        // already there.
                        if (mode == 1) {//刷新
                            if (curricula != null) {
                                curricula.clear();
                            }
                            if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        model = data.getData();
                        curricula.addAll(model.getCurricula());
                        // The next request continues from here. The server's value also decides
                        // whether load-more is allowed, since -1 blocks it.
                        lastId = model.getLast_id();
                        // The first successful load builds the adapter. Later loads only notify
                        // it, because it already wraps the same curricula list.
                        updateAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        if (mode == 2) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            multiStateView.setEmptyIcon(getString(ParentResources.StringRes.icon_empty_view));
                            multiStateView.setEmptyMsg("暂无课程");
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }

                    }
                });
    }

    private void updateAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            ParentUtils.initRecyclerView(this, recyclerView);
            adapter = new NormalAdapter<GuideStudyListModel.CurriculaEntity>(curricula, ParentResources.Layout.item_project_list_bottomstar) {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    TextView titleText = (TextView) holder.getView(ParentResources.Id.tv_title);
                    TextView oneTotalText = (TextView) holder.getView(ParentResources.Id.tv_one_total);
                    TextView twoTotalText = (TextView) holder.getView(ParentResources.Id.tv_two_total);
                    TextView threeTimeText = (TextView) holder.getView(ParentResources.Id.tv_three_time);
                    TextView threeRightText = (TextView) holder.getView(ParentResources.Id.tv_three_right);
                    TextView threeTotalText = (TextView) holder.getView(ParentResources.Id.tv_three_total);
                    RelativeLayout noneLayout = (RelativeLayout) holder.getView(ParentResources.Id.rl_one);
                    RelativeLayout unFinishLayout = (RelativeLayout) holder.getView(ParentResources.Id.rl_two);
                    RelativeLayout finishedLayout = (RelativeLayout) holder.getView(ParentResources.Id.rl_three);
                    // Each row chooses one of three layouts from status, finish and exist_subject.
                    // The chosen state is stored with setType and later passed as "type" to the
                    // lesson screen: 0 hidden, 1 done with no correction, 2 unfinished, 3 finished
                    // with results.
                    int status;
                    int result;
                    int isDo;
                    int correct;

                    titleText.setText("第" + curricula.get(position).getNumber() + "课  " + curricula.get(position).getTitle());
                    curricula.get(position).getPost_time();
                    status = curricula.get(position).getStatus();
                    result = curricula.get(position).getFinish();// 0表示未完成，1表示完成
                    correct = curricula.get(position).getCorrect();
                    isDo = curricula.get(position).getExist_subject();// 0 表示没有题目作答记录
                    // Status 0 hides all three layouts and leaves only the title. Status 2 sets
                    // the type and also hides all three layouts.
                    if (status == 0) {
                        curricula.get(position).setType(0);
                        noneLayout.setVisibility(View.GONE);
                        unFinishLayout.setVisibility(View.GONE);
                        finishedLayout.setVisibility(View.GONE);

                    } else if (status == 1) {
                        if (result == 0) {
                            noneLayout.setVisibility(View.GONE);
                            unFinishLayout.setVisibility(View.VISIBLE);
                            finishedLayout.setVisibility(View.GONE);
                            twoTotalText.setText("共" + curricula.get(position).getQuestion_count() + "题,请尽快完成!");
                            curricula.get(position).setType(2);
                        } else if (result == 1) {
                            // A finished lesson with answers but correct == 0 shows the plain
                            // count layout as type 1. With correct == 1 it shows the score layout
                            // as type 3.
                            if (isDo == 1 && correct == 0) {

                                noneLayout.setVisibility(View.VISIBLE);
                                unFinishLayout.setVisibility(View.GONE);
                                finishedLayout.setVisibility(View.GONE);
                                oneTotalText.setText("共" + curricula.get(position).getQuestion_count() + "题");
                                curricula.get(position).setType(1);

                            } else if (isDo == 1 && correct == 1) {
                                curricula.get(position).setType(3);
                                noneLayout.setVisibility(View.GONE);
                                unFinishLayout.setVisibility(View.GONE);
                                finishedLayout.setVisibility(View.VISIBLE);
                                threeTotalText.setText("共" + curricula.get(position).getQuestion_count() + "题");
                                threeTimeText.setText(curricula.get(position).getPost_time());
                                int correctCount = curricula.get(position).getRight_count();
                                int questionCount = curricula.get(position).getQuestion_count();
                                // Zero right answers shows the all-wrong label and an equal count
                                // shows all-correct. Anything else shows the right count, for
                                // example 3 of 5 shows 正确3题.
                                if (correctCount == 0) {
                                    threeRightText.setBackgroundColor(Color.parseColor("#FF2D55"));
                                    threeRightText.setText("全部错误");
                                } else if (correctCount == questionCount) {
                                    threeRightText.setBackgroundColor(Color.parseColor("#4CD964"));
                                    threeRightText.setText("全部正确");
                                } else {
                                    threeRightText.setBackgroundColor(Color.parseColor("#5AC8FA"));
                                    threeRightText.setText("正确" + correctCount + "题");
                                }

                            } else if (isDo == 0) {//完成了，没作答
                                curricula.get(position).setType(3);
                                noneLayout.setVisibility(View.GONE);
                                unFinishLayout.setVisibility(View.GONE);
                                finishedLayout.setVisibility(View.VISIBLE);
                                threeTotalText.setText("共" + curricula.get(position).getQuestion_count() + "题");
                                threeTimeText.setText(curricula.get(position).getPost_time());
                                int correctCount = curricula.get(position).getRight_count();
                                int questionCount = curricula.get(position).getQuestion_count();
                                if (correctCount == 0) {
                                    threeRightText.setBackgroundColor(Color.parseColor("#FF2D55"));
                                    threeRightText.setText("全部错误");
                                } else if (correctCount == questionCount) {
                                    threeRightText.setBackgroundColor(Color.parseColor("#4CD964"));
                                    threeRightText.setText("全部正确");
                                } else {
                                    threeRightText.setBackgroundColor(Color.parseColor("#5AC8FA"));
                                    threeRightText.setText("正确" + correctCount + "题");
                                }
                            }

                        }
                    } else if (status == 2) {
                        curricula.get(position).setType(2);
                        noneLayout.setVisibility(View.GONE);
                        unFinishLayout.setVisibility(View.GONE);
                        finishedLayout.setVisibility(View.GONE);

                    }

                }

            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The type set during binding is read back here, so a row's type is only
                    // meaningful once that row has been bound at least once.
                    openClass(position, curricula.get(position).getType());
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    private void openClass(int position, int type) {
        Intent intent = new Intent(this, DaoXueClassActivity.class);
        intent.putExtra("toolbar_title", courseName + " " + name);
        intent.putExtra("course_id", String.valueOf(curricula.get(position).getId()));
        intent.putExtra("exist_subject", String.valueOf(curricula.get(position).getExist_subject()));
        intent.putExtra("is_toa", isToa);
        intent.putExtra("type", type);
        intent.putExtra("class_id", "" + curricula.get(position).getClass_id());
        startActivity(intent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage2) {
        // Event code 10100 re-runs the whole refresh setup. That means another delayed refresh and
        // a listener that is replaced, not added.
        if (eventMessage2.getCode() == 10100) {
            setupRefresh();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
