/*
 * Shows marking details for a paper, grouped by question, and opens a dialog with one group's full
 * details when a row is tapped. initPage reads the paper id and paper count from the intent, sets
 * up the top bar and schedules an autoRefresh 500 ms later. The refresh listener is the only
 * caller of loadDetail, so even the first load runs through that delayed refresh. A successful
 * response stores the model, fills the header, and then either shows the empty state or builds an
 * adapter over getList(). The dialog is created once and reused, and its text fields are rewritten
 * for the tapped position on each show.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.YueJuanXiTongDetailModel;

public class YueJuanDetailActivity extends BaseActivity {


    private IconTextView backButton;
    private TextView titleBarTitle;
    RecyclerView recyclerView;
    MaterialRefreshLayout refreshLayout;
    private IconTextView rightButton;
    MultiStateView multiStateView;
    private BaseAdapter adapter;
    TextView titleView;
    TextView numView;
    /**
     * Created on the first tap in showDetailDialog and kept for later taps.
     */
    private Dialog dialog;
    private YueJuanXiTongDetailModel detailModel;
    /**
     * String form of the "paperNum" int extra, "0" when it is missing; the header count comes from
     * this value, not from the server response.
     */
    private String paperNum;
    /**
     * Kept as the string taken from the "marking_paper_id" extra and posted unchanged as the
     * request parameter.
     */
    private String paperId;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_yuejuandetail;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.recycler);
        refreshLayout = (MaterialRefreshLayout) findView(ResourceIds.IdRes2.refreshLayout);
        multiStateView = (MultiStateView) findView(ResourceIds.IdRes2.multiStateView);
        titleView = (TextView) findView(ResourceIds.IdRes2.title);
        numView = (TextView) findView(ResourceIds.IdRes2.num);

        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleBarTitle = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
    }

    @Override
    public void initData() {
        initPage();
    }

    void initPage() {
        readIntentExtras();
        setupTopBar();
        setupRefresh();
    }


    private void readIntentExtras() {
        paperId = getIntent().getStringExtra("marking_paper_id");
        paperNum = String.valueOf(getIntent().getIntExtra("paperNum", 0));
    }

    private void setupTopBar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBarTitle.setText("阅卷详情");
    }

    private void setupRefresh() {
        // The runnable is queued to run after initPage returns, so the refresh listener set below
        // is already in place when autoRefresh fires and triggers the first loadDetail.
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
                loadDetail();
            }
        });
    }

    private void loadDetail() {
        HttpRequests.createSchoolTokenRequest(this, "marking_new/manage/marking_details_app")
                .with(this)
                .addParams("marking_paper_id", paperId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanXiTongDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanXiTongDetailModel> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(recyclerView, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(recyclerView, result.getMsg());
                    }

                    public void handleResult(BaseModel<YueJuanXiTongDetailModel> response) {
                        detailModel = response.getData();
                        // The header is filled even when the list turns out to be empty.
                        bindHeader();
                        // A null or empty list shows the empty state; otherwise setupList switches
                        // the view to content.
                        if (detailModel.getList() == null || detailModel.getList().size() == 0) {
                            multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            setupList();
                        }
                    }
                });
    }

    private void bindHeader() {
        // Unlike the task screen, there are no spaces around the brackets: "期中" and "数学" give
        // "期中[数学]".
        titleView.setText(detailModel.getMarking_name() + "[" + detailModel.getCourse_name() + "]");
        numView.setText("共" + paperNum + "份试卷");
    }

    @SuppressLint("SetTextI18n")
    public void showDetailDialog(int position) {
        if (dialog == null) {
            dialog = new Dialog(YueJuanDetailActivity.this);
            dialog.setContentView(ResourceIds.LayoutRes2.dialog_yuejuandetail);
            // Because the dialog is not cancelable, back and outside taps do not close it; only
            // the cancel view dismisses it.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(getResources().getDrawable(ResourceIds.DrawableRes.yuejuan_detail_bg));
            }
        }
        dialog.show();
        // The cancel listener is assigned again on every show; this replaces the previous one
        // rather than adding to it.
        dialog.findViewById(ResourceIds.IdRes2.cancel).setOnClickListener(view -> dialog.dismiss());
        TextView title = (TextView) dialog.findViewById(ResourceIds.IdRes2.title);
        title.setText(detailModel.getList().get(position).getName());
        // Question numbers with their items (and sub-items), separated by "、"
        StringBuilder sb = new StringBuilder();
        // Each question number is written once, followed by its item names, and an item with
        // children is repeated once per child. Question "1" with no items and question "2" with
        // item "(1)" and item "(2)" that has children "a" and "b" give "1、2(1)、(2)a、(2)b、".
        for (int i = 0; i < detailModel.getList().get(position).getQuestion().size(); i++) {

            sb.append(detailModel.getList().get(position).getQuestion().get(i).getQuestion_number());
            // A question with no items is followed by "、" directly after its number.
            if (detailModel.getList().get(position).getQuestion().get(i).getItem().isEmpty()) {
                sb.append("、");
                continue;
            }
            for (int j = 0; j < detailModel.getList().get(position).getQuestion().get(i).getItem().size(); j++) {
                if (detailModel.getList().get(position).getQuestion().get(i).getItem().get(j).getChild().isEmpty()) {
                    sb.append(detailModel.getList().get(position).getQuestion().get(i).getItem().get(j).getItem_name()).append("、");
                } else {
                    for (int k = 0; k < detailModel.getList().get(position).getQuestion().get(i).getItem().get(j).getChild().size(); k++) {
                        sb.append(detailModel.getList().get(position).getQuestion().get(i).getItem().get(j).getItem_name());
                        sb.append(detailModel.getList().get(position).getQuestion().get(i).getItem().get(j).getChild().get(k).getItem_name()).append("、");
                    }
                }
            }
        }
        TextView questionNum = (TextView) dialog.findViewById(ResourceIds.IdRes2.num_title);
        // This strips the trailing "、", so the example becomes "1、2(1)、(2)a、(2)b"; a builder of
        // length 0 or 1 is shown unchanged.
        if (sb.length() > 1) {
            questionNum.setText(sb.substring(0, sb.length() - 1));
        } else {
            questionNum.setText(sb);
        }
        TextView moshi = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_moshi);
        moshi.setText("评卷模式：" + (detailModel.getList().get(position).getMarking_mode() == 0 ? "单评" : "双评"));
        TextView yiPiyue = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_yipiyue);
        yiPiyue.setText("已批阅数量：" + detailModel.getList().get(position).getMarking_count());
        TextView mWenTitle = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_wenti);
        mWenTitle.setText("问题卷：" + detailModel.getList().get(position).getProblem());
        // A marking_mode of 0 hides the arbitration row; any other mode shows it with the
        // arbitration count for the tapped group.
        if (detailModel.getList().get(position).getMarking_mode() == 0) {
            dialog.findViewById(ResourceIds.IdRes2.linear_zhongcai).setVisibility(View.GONE);
        } else {
            dialog.findViewById(ResourceIds.IdRes2.linear_zhongcai).setVisibility(View.VISIBLE);
            TextView mZhongTitle = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_zhongcai);
            mZhongTitle.setText("仲裁卷：" + detailModel.getList().get(position).getArbitration());
        }
        // When a list is empty its TextView shows only the label.
        if (!detailModel.getList().get(position).getMarking_teacher_list().isEmpty()) {
            TextView mTitleLaoshi = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_laoshi);
            StringBuilder sb1 = new StringBuilder();
            // Names are joined with "、" and the final separator is cut off, so ["A", "B"] is shown
            // as "评卷老师：A、B".
            for (int i = 0; i < detailModel.getList().get(position).getMarking_teacher_list().size(); i++) {
                sb1.append(detailModel.getList().get(position).getMarking_teacher_list().get(i)).append("、");
            }
            mTitleLaoshi.setText("评卷老师：" + sb1.substring(0, sb1.length() - 1));
        } else {
            ((TextView) dialog.findViewById(ResourceIds.IdRes2.title_laoshi)).setText("评卷老师：");
        }
        // Question leaders are joined the same way as the marking teachers, with the last "、"
        // removed.
        if (!detailModel.getList().get(position).getQuestion_leader_list().isEmpty()) {
            TextView mTitleZuzhang = (TextView) dialog.findViewById(ResourceIds.IdRes2.title_zuzhang);
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < detailModel.getList().get(position).getQuestion_leader_list().size(); i++) {
                sb2.append(detailModel.getList().get(position).getQuestion_leader_list().get(i)).append("、");
            }
            mTitleZuzhang.setText("题组长：" + sb2.substring(0, sb2.length() - 1));
        } else {
            ((TextView) dialog.findViewById(ResourceIds.IdRes2.title_zuzhang)).setText("题组长：");
        }
    }

    private void setupList() {
        // Content state is set before the adapter is attached, since handleResult only sets the
        // empty state itself.
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        LinearLayoutManager manager = new LinearLayoutManager(YueJuanDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);

        adapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView itemTitle = (TextView) holder.getView(ResourceIds.IdRes2.title);
                TextView kind = (TextView) holder.getView(ResourceIds.IdRes2.kind);
                itemTitle.setText(detailModel.getList().get(position).getName());
                kind.setText(detailModel.getList().get(position).getMarking_mode() == 0 ? "单评" : "双评");
            }

            @Override
            protected int getLayoutId(int position) {
                // Every row uses the same layout, so adapter positions map directly to getList()
                // indices, with no header offset.
                return ResourceIds.LayoutRes2.itme_yuejuan_detail;
            }

            @Override
            public int getItemCount() {
                return detailModel.getList().size();
            }
        };
        recyclerView.setAdapter(adapter);
        // The tapped position is used directly as the getList() index for the dialog.
        adapter.setItemClickListener((position -> {
            showDetailDialog(position);
        }));
    }
}
