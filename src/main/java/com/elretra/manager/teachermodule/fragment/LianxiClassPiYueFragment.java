/*
 * Shows how students, or whole classes, did on one exercise. The screen has a header of status
 * counts, then one row per student with a status badge and a score; when group "105" has no class
 * chosen, the header holds a per-class table instead. afterView reads the arguments and calls
 * requestInfo to get the exercise score. That request finishing and the first visible hint both
 * call tryLoad: the first call only sets initialized, and each later call runs loadData. loadData
 * asks for marking details by class group, class or grade; with a class chosen, requestPower runs
 * before showList, otherwise showList runs at once. The callbacks, both adapters and the EventBus
 * handler share the model, score, power and class-id fields; the handler reacts to codes 215, 219
 * and 220.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.DailyActivity;
import com.elretra.manager.teachermodule.activity.ZongHeLiuLanActivity;
import com.elretra.manager.teachermodule.adapter.LianxiGrideAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.LianxiPiyueModel;
import com.elretra.manager.teachermodule.response.ObjectListModel;
import com.elretra.manager.teachermodule.response.PowerModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.RoundFillTextView;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener only for the header's tv_find view, which bindHeader wires to this
 * fragment.
 */
public class LianxiClassPiYueFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Exercise stage from the arguments; only 2 and 3 are branched on, in the row badges, the
     * header counts and whether a row click opens DailyActivity.
     */
    private int state = 0;
    /**
     * Exercise kind 1, 2 or 3 from the "lainxi_type" argument; type 3 hides the completion block
     * and the total text, and shows an evaluation in place of a score.
     */
    private int lianxiType = 0;

    MultiStateView stateView;
    TextView emptyText;
    RecyclerView recyclerView;
    /**
     * The header views below are reassigned in bindHeader each time the header row binds, and the
     * list adapter's header branch reads them right after that call.
     */
    RelativeLayout finishLayout;
    RecyclerView gridRecycler;
    TextView checkTypeText;//查看类型
    LinearLayout titleLayout;//列表标题层
    private RecyclerView headRecycler;
    private TextView findText;//综合浏览
    /**
     * answer_show argument; a value of 1 together with state 2 unlocks scores, self-marking counts
     * and row clicks.
     */
    private int answerShow = -1;
    /**
     * score_type argument; 1 shows scores as points earned over points possible, and any other
     * value shows a count of correct answers.
     */
    private int scoreType = -1;

    /**
     * These six hold the views of the row last bound by bindItem; bindStatus and bindCount write
     * to whichever row they point at, so they are only meaningful during a row bind.
     */
    private TextView sequenceText;//学号
    private TextView nameText;//姓名
    private RoundFillTextView stateText;//作答状态
    private TextView lateText;//迟到信息
    private TextView countText;//分数
    private TextView totalText;//总分
    /**
     * Both adapters are created on first use and only notified after that, so they read model and
     * statusAllList through the fields at bind time.
     */
    private BaseAdapter listAdapter;
    private BaseAdapter statusAdapter;
    private List<LianxiPiyueModel.StatusListBean.StatusAllBean> statusAllList;//按状态统计的人数列表
    private String groupId;
    private LianxiGrideAdapter gridAdapter;
    private String gradeId, exerciseId;
    /**
     * power starts from the arguments and may be replaced by requestPower's response before
     * showList; it is passed on to TeacherUtils and DailyActivity.
     */
    private int power, needCorrect, teacherType;
    /**
     * Latest marking-details payload, set in handleModel; every adapter, click handler and builder
     * below reads it, so replacing it and notifying the adapter refreshes the list.
     */
    private LianxiPiyueModel model;
    private String classId, classGroupId;
    /**
     * Sent as the "type" parameter of the marking-details request; nothing in this class changes
     * it from 0.
     */
    private int requestType = 0;
    /**
     * Exercise total score from requestInfo; while it is 0, which includes when that request
     * fails, the average-score text and the average column are left out.
     */
    public int score = 0;
    private TextView averageText;//平均分
    private ObjectListModel objectModel;
    /**
     * Set by the first tryLoad call, so only later calls load data.
     */
    private boolean initialized;
    private final String hintTag = "LianxiHint";
    private boolean visibleFlag = true;
    private boolean pendingShow = true; //是否等待显示中
    private boolean pendingHide = true;  //是否等待隐藏中

    @Override
    public int viewById() {
        return ResourceIds.layout.fragment_lianxi_class_piyue;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, ResourceIds.id.lianxi_class_piyue_root);
        emptyText = (TextView) $(view, ResourceIds.id.empty_text);
        recyclerView = (RecyclerView) $(view, ResourceIds.id.lianxi_class_piyue_rv);
    }

    @Override
    public void afterView() {
        // Registered here and unregistered in onDestroy; from this point on, receiverEventBus may
        // start requests.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // These keys must match the ones newInstance writes, including "lainxi_type" and
        // "mTeacherType".
        state = bundle.getInt("state");
        gradeId = bundle.getString("grade_id");
        exerciseId = bundle.getString("exercise_id");
        classId = bundle.getString("class_id");
        power = bundle.getInt("power");
        needCorrect = bundle.getInt("need_correct");
        teacherType = bundle.getInt("mTeacherType");
        // groupId is compared with equals here and in later callbacks, so the argument must not be
        // null.
        groupId = bundle.getString("group_id");
        lianxiType = bundle.getInt("lainxi_type");
        classGroupId = bundle.getString("class_group_id");
        answerShow = bundle.getInt("answer_show");
        scoreType = bundle.getInt("score_type");
        emptyText.setText("暂无数据");
        // Group "105" starts with no class chosen, so loadData uses grade-level mode "1" and the
        // header shows the per-class table.
        if (groupId.equals("105")) {
            classId = null;
            classGroupId = null;
        }
        // The marking-details load waits for this request, because its onAfter calls tryLoad.
        requestInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only the first visible hint counts here; later visibility changes load nothing.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (pendingShow) {
                pendingShow = false;
                tryLoad();
            }
        } else {
            if (pendingHide) {
                pendingHide = false;
            }
        }
    }

    // 第二次调用时才加载（练习详情返回和页面首次可见都需要完成）
    private synchronized void tryLoad() {
        // The two callers, the first visible hint and the end of requestInfo, may come in either
        // order: the first only marks initialized and the second loads, so data is fetched once
        // both have happened.
        if (initialized) {
            reloadData();
            return;
        } else {
            initialized = true;
        }

    }

    protected void reloadData() {
        loadData();
    }

    public void loadData() {
        // Mode "1" is grade level, with no class or class group chosen; mode "0" adds the power
        // lookup before the list is drawn. For example, once afterView clears both ids for group
        // "105", this sends "1".
        if (TextUtils.isEmpty(classGroupId) && TextUtils.isEmpty(classId))
            requestMarkingDetails("1");
        else
            requestMarkingDetails("0");
    }

    public void requestMarkingDetails(final String requestMode) {
        // LOADING is replaced by CONTENT in handleModel or by EMPTY in onNoData.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        showWaitingProgress();
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/class_marking_details");
        // The narrowest scope wins: class group, then class, then grade; requestPower checks class
        // before class group.
        if (!TextUtils.isEmpty(classGroupId))
            builder.addParams("class_group_id", classGroupId);
        else if (!TextUtils.isEmpty(classId))
            builder.addParams("class_id", classId);
        else
            builder.addParams("grade_id", gradeId);
        builder.addParams("type", requestType + "");
        builder.addParams("exercise_id", exerciseId)
                .addHeader("k12av", "1.1").with(this).build().execute(new BaseHttpCallback<BaseModel<LianxiPiyueModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiPiyueModel> response) {
                handleModel(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // dismissProgress is also called from onFail and handleModel, so the indicator is
                // cleared on whichever path finishes.
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ret) {
                dismissProgress();
                showSnackBar(recyclerView, ret.getMsg());
            }

            public void handleModel(BaseModel<LianxiPiyueModel> baseModel) {
                // Stored before requestPower so that showList, called from handlePower, draws this
                // response.
                model = baseModel.getData();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                if (requestMode.equals("0"))//已选班级时先查询权限
                    requestPower();
                else {
                    // Mode "1" has no class to check power against, so the list is drawn at once.
                    dismissProgress();
                    showList();
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                showSnackBar(recyclerView, ret.getMsg());
                // Only this path shows the empty view; group "105" gets a prompt to pick a class
                // because it starts with none chosen.
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                if (groupId.equals("105"))
                    emptyText.setText("请选择班级后查看学生完成情况");
                else
                    emptyText.setText("暂无数据");
            }
        });
    }

    private void showList() {
        // When the payload or its list is missing or empty, nothing is drawn and an existing
        // adapter is not notified.
        if (model == null) return;
        if (model.getList() == null)
            return;
        if (model.getList().size() == 0)
            return;
        if (listAdapter == null) {
            listAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // Row 0 is the header and student rows are shifted by one, so adapter position
                    // p shows model.getList().get(p - 1).
                    if (position == 0) {
                        // bindHeader must run first, because it assigns averageText, headRecycler,
                        // gridRecycler and titleLayout, which the lines below use.
                        bindHeader(holder);//标题head
                        //平均分
                        if (score > 0) {
                            averageText.setVisibility(View.VISIBLE);
                            String avgScore = TextUtils.isEmpty(model.getStatus_list().getAvg()) ? "--" : model.getStatus_list().getAvg();
                            headRecycler.setBackgroundResource(ResourceIds.drawable.shape_bottom_white);
                            averageText.setText(buildSpannable(avgScore + "分", "平均分"));
                        } else {
                            headRecycler.setBackgroundResource(ResourceIds.drawable.shape_bg_white);
                            averageText.setVisibility(View.GONE);
                        }
                        // Same condition as getItemCount: the grade-level view in group "105"
                        // shows the per-class table in place of the student column titles.
                        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) && groupId.equals("105")) {
                            gridRecycler.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.GONE);
                            showClassList();
                        } else {
                            gridRecycler.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LianxiClassPiYueFragment.this.bindItem(holder, position - 1);
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    if (viewType == 0) {
                        return ResourceIds.layout.head_lianxi_class_piyue;
                    } else
                        return ResourceIds.layout.item_lianxi_class_piyue;
                }

                @Override
                public int getItemCount() {
                    // In that mode the list rows are classes, not students, so only the header is
                    // shown and the classes appear in its table.
                    if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) && groupId.equals("105")) {
                        return 1;
                    } else {
                        return model.getList().size() + 1;
                    }
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(listAdapter);
            listAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicks on the header are ignored, and the position is shifted by one as in
                    // onBindItem.
                    if (position == 0) return;
                    List<LianxiPiyueModel.ListBean> list = model.getList();
                    int index = position - 1;
                    int status = list.get(index).getStatus();
                    if (status == 3) return;//未提交不可进查看详情
                    // Statuses 1, 2, 4 and 5 open the per-student marking view only in state 3, or
                    // in state 2 when answers are shown; any other combination does nothing.
                    if ((status == 5 ||
                            status == 4 ||
                            status == 1 ||
                            status == 2)
                            && (((answerShow == 1 && state == 2) ||
                            state == 3))) {
                        //练习批阅详情
                        Intent intent = new Intent(getActivity(), DailyActivity.class);
                        intent.putExtra("student_id", model.getList().get(index).getStudent_id());
                        intent.putExtra("student_name", model.getList().get(index).getStudent_name());
                        intent.putExtra("exercise_id", exerciseId);
                        intent.putExtra("class_id", classId);
                        intent.putExtra("power", power);
                        intent.putExtra("mTeacherType", teacherType);
                        intent.putExtra("late", model.getList().get(index).getIf_late());
                        intent.putExtra("status", model.getList().get(index).getStatus());
                        intent.putExtra("state", state);
                        intent.putExtra("answer_show", answerShow);
                        intent.putExtra("class_group_id", classGroupId);
                        intent.putExtra("group_id", groupId);
                        startActivity(intent);
                    }


                }
            });
        } else {
            // The anonymous adapter reads the model field, so notifying it is enough after
            // handleModel replaces the model.
            listAdapter.notifyDataSetChanged();
        }

    }

    private void bindItem(BaseViewHolder holder, int position) {
        // Row views are cached in fields so that bindStatus and bindCount, called below, write to
        // this row; they must be assigned before bindStatus runs.
        sequenceText = (TextView) holder.getView(ResourceIds.id.item_lianxi_class_piyue_xuehao);
        nameText = (TextView) holder.getView(ResourceIds.id.item_lianxi_class_piyue_name);
        stateText = (RoundFillTextView) holder.getView(ResourceIds.id.item_lianxi_class_piyue_state);
        lateText = (TextView) holder.getView(ResourceIds.id.item_lianxi_class_piyue_late);
        countText = (TextView) holder.getView(ResourceIds.id.tv_count);
        totalText = (TextView) holder.getView(ResourceIds.id.tv_total);
        LianxiPiyueModel.ListBean listBean = model.getList().get(position);
        // INVISIBLE, unlike GONE, keeps the late marker's space in the layout.
        if (listBean.getIf_late() == 1) {
            lateText.setVisibility(View.VISIBLE);
        } else
            lateText.setVisibility(View.INVISIBLE);
        sequenceText.setText(listBean.getSequence_no() + "");
        nameText.setText(listBean.getStudent_name());
        bindStatus(listBean);


    }

    //标题head
    private void bindHeader(BaseViewHolder holder) {
        finishLayout = (RelativeLayout) holder.getView(ResourceIds.id.relate_finish);//完成率
        headRecycler = (RecyclerView) holder.getView(ResourceIds.id.head_lianxi_class_piyue_rv);
        gridRecycler = (RecyclerView) holder.getView(ResourceIds.id.rv_list_grid);
        // The grid's margins are zeroed on each bind; the cast requires the grid's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) gridRecycler.getLayoutParams();
        llp.setMargins(0, 0, 0, 0);
        gridRecycler.setLayoutParams(llp);
        titleLayout = (LinearLayout) holder.getView(ResourceIds.id.ll_head_title);//列表标题层
        checkTypeText = (TextView) holder.getView(ResourceIds.id.tv_check_type);//查看类型
        findText = (TextView) holder.getView(ResourceIds.id.tv_find);//综合浏览
        averageText = (TextView) holder.getView(ResourceIds.id.item_grid_name);//平均分
        // The fragment handles this click itself, and onClick matches tv_find by id.
        findText.setOnClickListener(this);
        showHeaderGrid();//头标题
        // Type 3 hides the completion block in the header.
        if (lianxiType == 3)
            finishLayout.setVisibility(View.GONE);
    }

    //头标题
    private void showHeaderGrid() {
        // buildStatusList replaces statusAllList on every header bind, so the counts follow the
        // latest model.
        buildStatusList();//建立状态列表
        // After buildStatusList the list is never null; it is empty when state or lianxiType falls
        // outside the handled cases, and then the status grid is hidden.
        if (statusAllList != null && statusAllList.size() == 0) {
            headRecycler.setVisibility(View.GONE);
            return;
        }
        headRecycler.setVisibility(View.VISIBLE);
        // The adapter reads statusAllList through the field, so a rebuilt list is picked up by
        // notifyDataSetChanged.
        if (statusAdapter == null) {
            statusAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    LianxiPiyueModel.StatusListBean.StatusAllBean statusAllBean = statusAllList.get(position);
                    TextView nameText = (TextView) holder.getView(ResourceIds.id.item_grid_name);
                    // Each cell shows the name above an enlarged count, for example "总人数" above
                    // "40".
                    nameText.setText(buildSpannable(statusAllBean.getCount() + "", statusAllBean.getName()));
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.layout.item_teach_menu_child_grid;
                }

                @Override
                public int getItemCount() {
                    return statusAllList.size();
                }
            };
            // Three cells per grid row, so six status cells fill two rows.
            GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
            glm.setAutoMeasureEnabled(true);
            headRecycler.setLayoutManager(glm);
            headRecycler.setAdapter(statusAdapter);
        } else {
            statusAdapter.notifyDataSetChanged();
        }
    }

    //设置三种完成的状态和正确错误题数
    private void bindStatus(LianxiPiyueModel.ListBean listBean) {
        // Status 5 shows a badge only in state 2, for type 2, or for type 1 when answerShow is not
        // 1; type 3 and state 3 hide it. Every other status gets a badge from TeacherUtils.
        if (5 == listBean.getStatus()) {
            switch (state) {
                case 2:
                    switch (lianxiType) {
                        case 1:
                            if (answerShow == 1) {
                                stateText.setVisibility(View.GONE);
                            } else {
                                stateText.setVisibility(View.VISIBLE);
                                stateText.setData(50, TeacherUtils.getStatusColor(state, listBean.getStatus(), lianxiType, groupId, power, answerShow, teacherType), TeacherUtils.getStatusText(state, listBean.getStatus(), lianxiType, groupId, power, answerShow));
                            }
                            break;
                        case 2:
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setData(50, TeacherUtils.getStatusColor(state, listBean.getStatus(), lianxiType, groupId, power, answerShow, teacherType), TeacherUtils.getStatusText(state, listBean.getStatus(), lianxiType, groupId, power, answerShow));
                            break;
                        case 3:
                            stateText.setVisibility(View.GONE);
                            break;
                    }
                    break;
                case 3:
                    stateText.setVisibility(View.GONE);
                    break;
            }
        } else {
            stateText.setVisibility(View.VISIBLE);
            stateText.setData(50, TeacherUtils.getStatusColor(state, listBean.getStatus(), lianxiType, groupId, power, answerShow, teacherType), TeacherUtils.getStatusText(state, listBean.getStatus(), lianxiType, groupId, power, answerShow));
        }


        // Scores apply only to statuses 4 and 5; every other status hides both score texts.
        if (4 != listBean.getStatus() && 5 != listBean.getStatus()) {
            countText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
        } else {
            // Type 1 hides the score in state 2 unless answers are shown, type 2 hides it in state
            // 2 in every case, and type 3 always shows its evaluation.
            switch (lianxiType) {
                case 1:
                    if (state == 2) {
                        if (answerShow == 1)
                            bindCount(listBean);
                        else {
                            countText.setVisibility(View.GONE);
                            totalText.setVisibility(View.GONE);
                        }
                    } else {
                        bindCount(listBean);
                    }
                    break;
                case 2:
                    if (state == 2) {
                        countText.setVisibility(View.GONE);
                        totalText.setVisibility(View.GONE);
                    } else {
                        bindCount(listBean);
                    }
                    break;
                case 3:
                    bindCount(listBean);
                    break;
            }
        }

    }

    //设置分数
    private void bindCount(LianxiPiyueModel.ListBean listBean) {
        // Both texts are made visible first, because bindStatus may have hidden them for a row
        // that reused these views.
        countText.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        if (lianxiType == 3) {
            totalText.setVisibility(View.GONE);
            // Type 3 shows the evaluation value in place of a score, with no total.
            countText.setText(listBean.getIf_evaluate());
        } else {
            if (scoreType == 1) {//输出分值
                // For example, right_score 18 and score 20 show "18" followed by "/20\t分".
                totalText.setText("/" + listBean.getScore() + "\t分");
                countText.setText(listBean.getRight_score() + "");
            } else {//输出正确个数
                totalText.setText("/" + listBean.getCount() + "\t正确");
                // Correct answers are count minus error_count; for example, count 10 and
                // error_count 3 show "7" followed by "/10\t正确".
                countText.setText(listBean.getCount() - listBean.getError_count() + "");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.tv_find) {
            // Opens the combined view with the current scope, so class_id and class_group_id
            // reflect the latest selection from receiverEventBus.
            Intent intent = new Intent(getActivity(), ZongHeLiuLanActivity.class);
            intent.putExtra("class_id", classId);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("class_group_id", classGroupId);
            intent.putExtra("lianxi_type", lianxiType);
            intent.putExtra("answer_show", answerShow);
            intent.putExtra("state", state);
            startActivity(intent);
        }
    }


    private SpannableStringBuilder buildSpannable(String topStr, String downStr) {
        // downStr is the first line and topStr the second; the spans start at downStr.length(), so
        // they cover the newline and topStr. For ("40", "总人数") the text is "总人数\n40" and the spans
        // cover indices 3 to 6.
        String mStr = downStr + "\n" + topStr;//后面的一行使用放大的黑色字体
        SpannableStringBuilder style = new SpannableStringBuilder(mStr);
        // 16dp converted to pixels, because AbsoluteSizeSpan built with only a size takes pixels.
        int size = Utils.dp2px(getActivity(), 16);
        // With SPAN_EXCLUSIVE_INCLUSIVE, text added at the end of the span takes the enlarged
        // style and text added at its start does not.
        style.setSpan(new AbsoluteSizeSpan(size), downStr.length(), mStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),
                downStr.length(), mStr.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    /**
     * Runs on the main thread, so it may touch views and start requests directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 215) {//选择班级的广播
            // Both ids are cleared first so that only the level picked below is set;
            // requestMarkingDetails reads them when it builds the request.
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) message.getBundle().getSerializable("object_model");
            // A value other than -1 picks that level, and the class group is checked before the
            // class. For example, class_group_id -1 and class_id 12 set classId to "12" and load
            // in mode "0".
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";
                requestMarkingDetails("0");
            } else if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
                requestMarkingDetails("0");
            } else {
                // When neither is chosen, loading falls back to grade-level mode "1" with the
                // grade from the selection.
                gradeId = objectModel.getGrade_id() + "";
                requestMarkingDetails("1");
            }
            // This runs after the request has started, so the empty view stays until handleModel
            // or onNoData replaces it; it only applies in the grade-level case.
            if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }

        }
        if (message.getCode() == 219) {
            Bundle bundle = message.getBundle();
            // Only the id is updated here; nothing reloads until the next loadData call, for
            // example from code 220.
            if (!bundle.getString("class_group_id").equals(classGroupId)) {
                classGroupId = bundle.getString("class_group_id");
            }
        }
        if (message.getCode() == 220) {
            // Reloads in whichever mode the current ids give.
            loadData();
        }
    }

    /**
     * The exercise id goes under "exercise_id" and the type under "lainxi_type"; afterView reads
     * the same keys, so the two sides must change together.
     */
    public static LianxiClassPiYueFragment newInstance(String lianxiId, String classId, int power, int needCorrect, String groupId, String classGroupId, String gradeId, int state, int lianxiType, int answerShow, int scoreType, int teacherType) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putString("grade_id", gradeId);
        args.putString("exercise_id", lianxiId);
        args.putString("class_id", classId);
        args.putInt("power", power);
        args.putInt("need_correct", needCorrect);
        args.putInt("lainxi_type", lianxiType);
        args.putInt("mTeacherType", teacherType);
        args.putInt("answer_show", answerShow);
        args.putInt("score_type", scoreType);
        args.putString("group_id", groupId);
        args.putString("class_group_id", classGroupId);
        LianxiClassPiYueFragment fragment = new LianxiClassPiYueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, receiverEventBus no longer starts requests for this fragment.
        EventBus.getDefault().unregister(this);
    }

    private void requestPower() {
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/power");
        // Class is checked before class group here, the reverse of requestMarkingDetails; after a
        // 215 event only one of them is non-empty.
        if (!TextUtils.isEmpty(classId))
            builder.addParams("class_id", classId + "");
        else if (!TextUtils.isEmpty(classGroupId))
            builder.addParams("class_group_id", classGroupId + "");
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId + "")
                .build().execute(new BaseHttpCallback<BaseModel<PowerModel>>() {
            @Override
            public void onSuccess(BaseModel<PowerModel> response) {
                handlePower(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ret) {
                dismissProgress();
                showSnackBar(recyclerView, ret.getMsg());
            }

            public void handlePower(BaseModel<PowerModel> baseModel) {
                // Keeps the argument power when the response has no data and draws the list either
                // way; onFail does not call showList.
                if (baseModel != null && baseModel.getData() != null) {
                    power = baseModel.getData().getPower();
                }
                showList();
            }
        });
    }

    private void buildStatusList() {
        // These counter beans start at zero and are replaced when the matching status is in
        // status_all.
        LianxiPiyueModel.StatusListBean.StatusAllBean statusAllBean0 = null, statusAllBean1 = null, statusAllBean2 = null, statusAllBean3 = null, statusAllBean4 = null, statusAllBean5 = null, statusAllBean6 = null;
        // Student total from the status summary; it seeds 总人数 and 已提交 before the loop.
        int totalCount = model.getStatus_list().getStudent_count();
        statusAllList = null;
        statusAllList = new ArrayList<>();
        statusAllBean3 = new LianxiPiyueModel.StatusListBean.StatusAllBean(totalCount, "总人数");
        // 班级数 is the number of list rows, which are classes in grade-level mode, the only mode
        // that shows this cell.
        statusAllBean6 = new LianxiPiyueModel.StatusListBean.StatusAllBean(model.getList().size(), "班级数");
        statusAllBean0 = new LianxiPiyueModel.StatusListBean.StatusAllBean(totalCount, "已提交");
        statusAllBean1 = new LianxiPiyueModel.StatusListBean.StatusAllBean(0, "未提交");
        statusAllBean2 = new LianxiPiyueModel.StatusListBean.StatusAllBean(0, "未自批");
        statusAllBean4 = new LianxiPiyueModel.StatusListBean.StatusAllBean(0, "待批阅");
        statusAllBean5 = new LianxiPiyueModel.StatusListBean.StatusAllBean(0, "未订正");

        // Status 1 fills both 未自批 and 待批阅 with the same count, and lianxiType decides which one is
        // shown. Status 3 sets 未提交 and derives 已提交; for example, 40 students with 5 unsubmitted
        // give 5 and 35.
        for (LianxiPiyueModel.StatusListBean.StatusAllBean statusAllBean : model.getStatus_list().getStatus_all()) {
            if (statusAllBean.getStatus() == 1) {//1未自批
                statusAllBean2 = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "未自批");
                statusAllBean4 = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "待批阅");
            }
            if (statusAllBean.getStatus() == 3) {//3未提交
                statusAllBean1 = new LianxiPiyueModel.StatusListBean.StatusAllBean(statusAllBean.getCount(), "未提交");
                statusAllBean0 = new LianxiPiyueModel.StatusListBean.StatusAllBean(totalCount - statusAllBean.getCount(), "已提交");
            }
            if (statusAllBean.getStatus() == 4) {//4未订正
                // This reuses the server's object, so setName also renames the entry inside the
                // model.
                statusAllBean5 = statusAllBean;
                statusAllBean5.setName("未订正");
            }
        }

        // Grade-level mode: the class count comes first, and only group "102" keeps the name 待批阅.
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {//未选择班级
            if (!"102".equals(groupId)) {
                statusAllBean4.setName("未批阅");
            }
            Log.i("test6", state + "--" + lianxiType + "--" + groupId + "--" + answerShow);
            // Type 1 adds the self-marking and correction counts in state 3, or in state 2 with
            // answers shown; type 2 adds the marking and correction counts in state 3; type 3 adds
            // only the marking count in state 3.
            switch (lianxiType) {
                case 1:
                    statusAllList.add(statusAllBean6);//班级数
                    statusAllList.add(statusAllBean3);//总人数
                    statusAllList.add(statusAllBean1);//未提交
                    statusAllList.add(statusAllBean0);//已提交
                    if (state == 2 && answerShow == 1) {
                        statusAllList.add(statusAllBean2);//未自批
                        statusAllList.add(statusAllBean5);//未订正
                    }
                    if (state == 3) {
                        statusAllList.add(statusAllBean2);//未自批
                        statusAllList.add(statusAllBean5);//未订正
                    }
                    break;
                case 2:
                    statusAllList.add(statusAllBean6);//班级数
                    statusAllList.add(statusAllBean3);//总人数
                    statusAllList.add(statusAllBean1);//未提交
                    statusAllList.add(statusAllBean0);//已提交
                    if (state == 3) {
                        statusAllList.add(statusAllBean4);//未批阅
                        statusAllList.add(statusAllBean5);//未订正
                    }
                    break;
                case 3:
                    statusAllList.add(statusAllBean6);//班级数
                    statusAllList.add(statusAllBean3);//总人数
                    statusAllList.add(statusAllBean1);//未提交
                    statusAllList.add(statusAllBean0);//已提交
                    if (state == 3) {
                        statusAllList.add(statusAllBean4);
                    }

                    break;
            }
        } else {
            Log.i("test6", state + "--" + lianxiType + "--" + groupId);
            // Class mode uses the same items without the class count. In state 2 the extra items
            // need answerShow 1, and types 2 and 3 always rename the marking cell to 未批阅. In state
            // 3 that rename skips group "102". Any other state leaves the list empty.
            switch (state) {
                case 2:
                    switch (lianxiType) {
                        case 1:
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            if (answerShow == 1) {
                                statusAllList.add(statusAllBean2);//未自批
                                statusAllList.add(statusAllBean5);//未订正
                            }
                            break;
                        case 2:
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            if (answerShow == 1) {
                                statusAllBean4.setName("未批阅");
                                statusAllList.add(statusAllBean4);//未批阅
                                statusAllList.add(statusAllBean5);//未订正
                            }
                            break;
                        case 3:
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            if (answerShow == 1) {
                                statusAllBean4.setName("未批阅");
                                statusAllList.add(statusAllBean4);//未批阅
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (lianxiType) {
                        case 1:
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            statusAllList.add(statusAllBean2);//未自批
                            statusAllList.add(statusAllBean5);//未订正
                            break;
                        case 2:
                            if (!"102".equals(groupId)) {
                                statusAllBean4.setName("未批阅");
                            }
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            statusAllList.add(statusAllBean4);//未批阅
                            statusAllList.add(statusAllBean5);//未订正
                            break;
                        case 3:
                            statusAllList.add(statusAllBean3);//总人数
                            statusAllList.add(statusAllBean1);//未提交
                            statusAllList.add(statusAllBean0);//已提交
                            if (!"102".equals(groupId)) {
                                statusAllBean4.setName("未批阅");
                            }
                            statusAllList.add(statusAllBean4);//未批阅
                            break;
                    }
                    break;
            }
        }
    }

    //展示班级列表
    private void showClassList() {
        // Builds a table for LianxiGrideAdapter: a title row, then one row per class, each row a
        // list of cells in the same column order.
        List<List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>> details = new ArrayList<>();
        List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> titles = new ArrayList<>();
        // Title cells use status 2; data rows use 1 and 0 alternately, starting with 1 on the
        // first row.
        titles.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("班级", 2));
        if (score > 0)
            titles.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("平均分", 2));
        titles.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("人数", 2));
        titles.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("已提交", 2));
        titles.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("未提交", 2));
        details.add(titles);
        int index = 0;
        for (LianxiPiyueModel.ListBean listItem : model.getList()) {
            // This local shadows the field state; it only holds the row's alternating cell status.
            int state = 0;
            if (index % 2 == 0)
                state = 1;
            else
                state = 0;
            String className = listItem.getGrade_name() + listItem.getClass_name();
            List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> rowCells = new ArrayList<>();
            LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean notSubmittedCell = null, submittedCell = null;
            rowCells.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(className, state));
            // A class with no average shows "--分".
            String avgScore = TextUtils.isEmpty(listItem.getAvg()) ? "--" : listItem.getAvg();
            if (score > 0)
                rowCells.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(avgScore + "分", state));
            submittedCell = new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean();
            notSubmittedCell = new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean("0人");
            notSubmittedCell.setCount(0);
            notSubmittedCell.setStatus(state);
            int count = 0;
            // Status 3 counts as not submitted. Every other status is summed as submitted.
            // notSubmittedCell stays at "0人" if a class has no status-3 entry.
            for (LianxiPiyueModel.StatusListBean.StatusAllBean item : listItem.getClass_status()) {
                if (item.getStatus() == 3) {//status=3未提交
                    notSubmittedCell = new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(item.getCount() + "人");
                    notSubmittedCell.setCount(item.getCount());
                    notSubmittedCell.setStatus(state);
                } else {//其余总数
                    count += item.getCount();
                    submittedCell.setName(count + "人");
                    submittedCell.setCount(count);
                    submittedCell.setStatus(state);
                }
            }
            // The total is submitted plus not submitted; for example, class_status {3:4, 1:10,
            // 4:6} gives 16 submitted, 4 not submitted and "20人".
            rowCells.add(new LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean(submittedCell.getCount() + notSubmittedCell.getCount() + "人", state));
            rowCells.add(submittedCell);
            rowCells.add(notSubmittedCell);
            details.add(rowCells);
            index++;
        }
        if (score > 0)
            gridAdapter = new LianxiGrideAdapter(details, 4);
        else
            gridAdapter = new LianxiGrideAdapter(details, 5);
        // A new adapter is built on every header bind in this mode, so the table follows the
        // latest model.
        gridRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        gridRecycler.setHasFixedSize(true);
        gridRecycler.setAdapter(gridAdapter);
        SpacesItemDecoration spaceItemDecoration = new SpacesItemDecoration(1);
        gridRecycler.addItemDecoration(spaceItemDecoration);
    }

    /**
     * 获取练习详情
     */
    public void requestInfo() {
        // Fetches the exercise details, of which only the score is used.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/info");
        builder.with(this)
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId + "")
                .addParams("group_id", groupId)
                .build();
        builder.execute(new BaseHttpCallback<BaseModel<LianxiDetailResponse>>() {
            @Override
            public void onSuccess(BaseModel<LianxiDetailResponse> response) {
                handleInfo(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Runs on success and on failure alike, so a failed info request still lets the
                // list load, with score left at 0.
                tryLoad();
            }


            public void handleInfo(BaseModel<LianxiDetailResponse> response) {
                LianxiDetailResponse lianxiDetailResponse = response.getData();
                score = lianxiDetailResponse.getScore();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
            }

            @Override
            public void onFail(ws_ret wsRet) {

            }
        });
    }
}
