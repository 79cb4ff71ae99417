/*
 * Lists the teacher's repair entries from manage/repair/list in a pull-to-refresh RecyclerView
 * with cursor paging, and lets entries with status 1 be revoked or edited. setupRefresh wires
 * pull-down to requestList(1), which resets the cursor and replaces the list, and load-more to
 * requestList(2), which appends using the cursor held in lastId. Each row shows a status badge,
 * time, urgency, remark, auditor and a nested reply list. Revoking calls manage/repair/del and
 * marks the row status 0 locally; editing opens BaoxiuPublishActivity with a FixPublishModel.
 * EventMessage codes 500001 and 500002 start a fresh refresh.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.DialogBuilder2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.BaoxiuIndexActivity;
import com.elretra.manager.teachermodule.activity.BaoxiuPublishActivity;
import com.elretra.manager.teachermodule.response.FixPublishModel;
import com.elretra.manager.teachermodule.response.MyBaoXiuModel;
import com.elretra.manager.teachermodule.widget.RoundFillTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyBaoxiuFragment extends BaseLazyFragment {

    /**
     * Created lazily by bindAdapter on the first successful load and reused afterwards; it is null
     * before that.
     */
    private BaseAdapter adapter;
    /**
     * Backing list read directly by the adapter for its count and items. It is cleared and
     * refilled in place and never replaced, so the adapter keeps seeing current data.
     */
    private List<MyBaoXiuModel.ListEntity> items = new ArrayList<>();
    /**
     * Paging cursor sent as last_id. 0 asks for the first page, a value returned by the server
     * asks for the page after it, and -1 marks that no more data exists and disables load-more.
     */
    private int lastId = 0;

    MaterialRefreshLayout refreshLayout;
    MultiStateView stateView;
    RecyclerView recyclerView;

    /**
     * The arguments Bundle is empty; the factory only attaches one.
     */
    public static MyBaoxiuFragment newInstance() {
        Bundle args = new Bundle();
        MyBaoxiuFragment fragment = new MyBaoxiuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_baoxiu;
    }

    @Override
    public void afterView() {
        // Views are assigned here from rootView. onActivityCreated and everything after it use
        // them, so this must run before onActivityCreated.
        refreshLayout = (MaterialRefreshLayout) $(rootView, ResourceIds.IdRes2.myqingjia_refresh);
        stateView = (MultiStateView) $(rootView, ResourceIds.IdRes2.myqingjia_mv);
        recyclerView = (RecyclerView) $(rootView, ResourceIds.IdRes2.myqingjia_rv);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription spans the fragment's
        // whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initErrorViewClickEvent(refreshLayout, stateView);
        // The empty view's icon text is blanked and its message set to "no repairs yet", so the
        // EMPTY state shows only that text.
        EmptyViewClicked(refreshLayout, stateView);
        ((IconTextView) stateView.findViewById(ResourceIds.IdRes2.empty_icon_text)).setText("");
        ((TextView) stateView.findViewById(ResourceIds.IdRes2.empty_text)).setText("暂无报修");
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        setupRefresh();
    }

    private void setupRefresh() {
        // The first load is posted 500 ms later through autoRefresh, which fires onRefresh and so
        // requestList(1), instead of calling requestList directly.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        // Load-more starts enabled; the callbacks switch it off once lastId is -1.
        refreshLayout.setLoadMore(true);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                requestList(1);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                requestList(2);
            }
        });
    }

    /**
     * Mode 2 means load-more and appends; any other value is a full refresh that resets lastId to
     * 0 and replaces the list. Example: a refresh sends last_id 0, the reply's pagenation last_id
     * (say 40) is stored, and the next load-more sends 40 and appends its items.
     */
    public void requestList(final int mode) {
        if (mode != 2) {
            lastId = 0;
        }
        HttpRequests.createSchoolTokenRequest(getActivity(), "manage/repair/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .addParams("paging_type", "2")
                .build().execute(new BaseHttpCallback<BaseModel<MyBaoXiuModel>>() {
            @Override
            public void onSuccess(BaseModel<MyBaoXiuModel> response) {
                bindList(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Ends the spinner that matches the mode that started this request.
                if (mode == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }

                // Load-more stays enabled unless lastId is -1, the marker set by onNoData. After a
                // refresh that returned data, lastId is no longer -1, so load-more is switched
                // back on.
                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }

            }

            @Override
            public void onFail(ws_ret res) {
                // A failed refresh empties the list and shows the error view. A failed load-more
                // keeps what is shown and only reports the server message.
                if (mode != 2) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    showSnackBar(recyclerView, res.getMsg());
                }
            }

            public void bindList(BaseModel<MyBaoXiuModel> response) {
                // On refresh the old items are dropped before the new page is added. The state
                // view returns to CONTENT, for example from an EMPTY or ERROR state left by an
                // earlier attempt.
                if (mode != 2) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT)
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                items.addAll(response.getData().getList());
                // The cursor is taken from every successful reply, so the next load-more continues
                // after this page.
                lastId = response.getData().getPagenation().getLast_id();
                bindAdapter();
            }

            @Override
            public void onNoData(ws_ret res) {
                super.onNoData(res);
                // No data ends paging in both modes: lastId becomes -1 and load-more is disabled
                // at once.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                // A refresh with no data clears the list and shows the empty view; a load-more
                // with no data keeps the current items.
                if (mode != 2) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void bindAdapter() {
        // The adapter and layout manager are set up once. Later calls only notify, which relies on
        // items having been changed in place.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    bindItemContent(holder, items.get(position));
                    bindOperateButtons(holder, items.get(position), position);
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_mybaoxiu;
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // setHasFixedSize tells RecyclerView that its own size does not depend on the
            // adapter's contents, so item changes skip relayout of the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 状态为 1 时显示撤销与编辑操作
     */
    private void bindOperateButtons(BaseViewHolder holder, final MyBaoXiuModel.ListEntity entity, final int position) {
        LinearLayout operate1Layout = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_mybaoxiu_operate_1);
        IconTextView operate1Icon = (IconTextView) holder.getView(ResourceIds.IdRes2.operate1_icon);
        TextView operate1Text = (TextView) holder.getView(ResourceIds.IdRes2.operate1_text);
        LinearLayout operate2Layout = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_mybaoxiu_operate_2);
        IconTextView operate2Icon = (IconTextView) holder.getView(ResourceIds.IdRes2.operate2_icon);
        TextView operate2Text = (TextView) holder.getView(ResourceIds.IdRes2.operate2_text);
        View operateLine = holder.getView(ResourceIds.IdRes2.item_mybaoxiu_operate_line);

        View topOperateLine = holder.getView(ResourceIds.IdRes2.top_operate_line);
        LinearLayout operateContainer = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_mybaoxiu_operate);

        // Only status 1 gets the two actions. Any other status hides the action container and
        // divider, so a row revoked to status 0 loses its buttons once rebound.
        if (entity.getStatus() == 1) {
            operateContainer.setVisibility(View.VISIBLE);
            topOperateLine.setVisibility(View.VISIBLE);
            operate1Layout.setVisibility(View.VISIBLE);
            operate2Layout.setVisibility(View.VISIBLE);
            operateLine.setVisibility(View.VISIBLE);

            //编辑， and 撤销
            operate2Icon.setText(getString(ResourceIds.StringRes.icon_bianji));
            operate2Text.setText("编辑");
            operate1Icon.setText(getString(ResourceIds.StringRes.icon_lianxi_undo));
            operate1Text.setText("撤销");
        } else {
            operateContainer.setVisibility(View.GONE);
            operateLine.setVisibility(View.GONE);
        }

        // Listeners are set on every bind, so each click captures this row's entity and position
        // rather than those from a recycled row's earlier binding.
        if (operate1Layout.getVisibility() == View.VISIBLE) {
            operate1Layout.setClickable(true);
            operate1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRevokeDialog(entity, position);
                }
            });
        }
        if (operate2Layout.getVisibility() == View.VISIBLE) {
            operate2Layout.setClickable(true);
            operate2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditClick(entity);
                }
            });
        }
    }

    /**
     * revokeRepair runs only from the positive button.
     */
    private void showRevokeDialog(final MyBaoXiuModel.ListEntity entity, final int position) {
        DialogBuilder2.with(getActivity())
                .setMessage("确认撤销本次报修？")
                .setNegativeText("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revokeRepair(entity, position);
                    }
                })
                .create().show();
    }

    private void revokeRepair(final MyBaoXiuModel.ListEntity entity, final int position) {
        // The waiting progress is shown before the request and dismissed in onAfter.
        showWaitingProgress();
        // The delete request is keyed by the manage_repair_id of the tapped entry.
        HttpRequests.createSchoolRequest(getActivity(), "manage/repair/del")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("manage_repair_id", String.valueOf(entity.getManage_repair_id()))
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleRevoked(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret res) {
                showSnackBar(recyclerView, res.getMsg());
            }

            public void handleRevoked(ws_ret result) {
                showSnackBar(recyclerView, "撤销成功");
                // The size check covers a list that shrank, for example through a refresh, while
                // the request was in flight. The row is set to status 0 locally instead of
                // reloading, and notifyItemChanged rebinds it so its action buttons hide.
                if (items.size() > position) {
                    items.get(position).setStatus(0);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    private void onEditClick(MyBaoXiuModel.ListEntity entity) {
        openEditPage(entity);
    }

    /**
     * 点击编辑 进入发起报修页面
     */
    private void openEditPage(MyBaoXiuModel.ListEntity entity) {
        // Numeric ids are copied as strings, for example manage_repair_id 12 becomes "12". The
        // model travels in the intent extra "model".
        FixPublishModel model = new FixPublishModel();
        model.setId(String.valueOf(entity.getManage_repair_id()));
        model.setRemark(entity.getRemark());
        model.setRank(entity.getRank());
        model.setShenHeRenId(String.valueOf(entity.getAuditor_teacher_id()));
        model.setShenHeRenName(entity.getAuditor_teacher_name());
        launchIntent(new Intent(getActivity(), BaoxiuPublishActivity.class).putExtra("model", model));
    }

    private void bindItemContent(BaseViewHolder holder, final MyBaoXiuModel.ListEntity entity) {
        RoundFillTextView state = (RoundFillTextView) holder.getView(ResourceIds.IdRes2.item_state);
        // getStatusTexts returns an array for the status. Index 0 is the badge text, and index 1
        // is a colour string that Color.parseColor must accept or it throws
        // IllegalArgumentException.
        state.setDataByQingJiaState(BaoxiuIndexActivity.StatusStyle.getStatusTexts(entity.getStatus())[0], Color.parseColor(BaoxiuIndexActivity.StatusStyle.getStatusTexts(entity.getStatus())[1]));

        TextView timeView = (TextView) holder.getView(ResourceIds.IdRes2.item_time);
        // Repair time is a timestamp in seconds, which formatTime converts.
        timeView.setText(formatTime(entity.getRepair_time()));

        TextView mergencyView = (TextView) holder.getView(ResourceIds.IdRes2.item_mergency);
        TextView reasonView = (TextView) holder.getView(ResourceIds.IdRes2.item_reason);
        // The urgency label is hidden for rank 1 and shown for any other rank value.
        if (entity.getRank() == 1) {
            mergencyView.setVisibility(View.GONE);
        } else {
            mergencyView.setVisibility(View.VISIBLE);
        }
        // TextUtils.isEmpty treats null and "" alike, so both hide the reason line.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reasonView.setVisibility(View.GONE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(entity.getRemark());
        }

        TextView approveView = (TextView) holder.getView(ResourceIds.IdRes2.item_approve);
        // A null or empty auditor name hides the approver line; otherwise the name follows a label
        // prefix.
        if (TextUtils.isEmpty(entity.getAuditor_teacher_name())) {
            approveView.setVisibility(View.GONE);
        } else {
            approveView.setVisibility(View.VISIBLE);
            approveView.setText("审核人 ：" + entity.getAuditor_teacher_name());
        }

        final RecyclerView recyclerView = (RecyclerView) holder.getView(ResourceIds.IdRes2.item_recyclerview);
        bindReplies(recyclerView, entity.getReply_list());
    }

    private void bindReplies(RecyclerView recyclerView, final List<MyBaoXiuModel.ListEntity.ReplyListEntity> replies) {
        // Null or empty replies hide the nested list. Otherwise a new layout manager and adapter
        // are attached on every bind, because the row view may be recycled from another entry.
        if (replies != null && replies.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the nested RecyclerView size itself to its content inside the
            // outer row.
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    MyBaoXiuModel.ListEntity.ReplyListEntity entity = replies.get(position);
                    TextView nameView = (TextView) holder.getView(ResourceIds.IdRes2.myqingjia_approve_name);
                    TextView timeView = (TextView) holder.getView(ResourceIds.IdRes2.myqingjia_approve_time);
                    TextView tipsView = (TextView) holder.getView(ResourceIds.IdRes2.myqingjia_approve_tips);
                    SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.myqingjia_icon);
                    nameView.setText(entity.getTeacher_name());
                    // reply_time arrives as a string and is parsed with Long.valueOf, which throws
                    // NumberFormatException for non-numeric text.
                    timeView.setText(formatTime(Long.valueOf(entity.getReply_time())));
                    tipsView.setText(entity.getRemark());

                    // The sex value is appended to an empty string so it is passed as text.
                    Utils.loadAvatar(getActivity(), entity.getTeacher_name(), entity.getSex() + "",
                            avatarView, entity.getTeacher_avatar(), 14);
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_baoxiu_reply;
                }

                @Override
                public int getItemCount() {
                    return replies.size();
                }
            });
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private static String formatTime(long timestamp) {
        // A new SimpleDateFormat is created per call and uses the device's default time zone and
        // locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Timestamps are in seconds. Multiplying as a long gives milliseconds without int
        // overflow, for example 90 becomes 90000.
        return format.format(new Date(timestamp * 1000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage msg) {
        // Codes 500001 and 500002 both force a refresh through autoRefresh, which reloads from the
        // first page.
        if (msg.getCode() == 500001 || msg.getCode() == 500002) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters unconditionally, matching the unconditional register in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
