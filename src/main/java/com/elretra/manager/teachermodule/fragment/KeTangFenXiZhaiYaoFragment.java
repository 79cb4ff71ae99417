/*
 * Fetches the exercise summary for the type and content ids that newInstance stores, then fills a
 * bar chart and a row of figures from the response. loadSummary shows the loading view and sends
 * the request, and its callback passes the data to showSummary, which builds one chart bar per
 * list entry with an axis scaled by buildAxisValues from the class total. The figures show average
 * score and pass rate when the score mode is 1, and average accuracy and class size otherwise. The
 * submitted and unsubmitted name lists are kept from the response so that onClick can later show
 * them in a dialog.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.AlertDialog;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ZhaiYaoModel;
import com.elretra.manager.parentmodule.widget.StuGridAutofitDecoration;
import com.elretra.manager.parentmodule.chart.ChartLayout;
import com.elretra.manager.parentmodule.chart.ChartItem;

import java.util.ArrayList;
import java.util.List;

public class KeTangFenXiZhaiYaoFragment extends BaseFragment
        implements View.OnClickListener {
    /**
     * Chart filled by showSummary; the bars come from chartItems and the axis from axisValues.
     */
    private ChartLayout chartLayout;
    private List<ChartItem> chartItems;
    /**
     * Reused across loads: buildAxisValues clears it and refills it in place rather than making a
     * new list.
     */
    private List<Integer> axisValues = new ArrayList<>();
    private TextView tvAvgNum, tvCorrectUnit, tvAvgName, tvClassPersonNum,
            tvScoreUnit, tvClassPersonName, tvCommitNum, tvCommit,
            tvUnCommitNum, tvUnCommit, tvBottomWarn;
    private View loadDataView,emptyDataView;
    private int typeId;
    private int contentId;
    /**
     * Set from each response in showSummary and read by onClick; stays null until the first
     * summary arrives, so a tap before then shows the "no list" snackbar.
     */
    public List<String> attendStudents;
    public List<String> notAttendStudents;

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_ketangfenxi_zhaiyao_layout;
    }

    @Override
    public void bindView(View v) {
        chartLayout = (ChartLayout) $(v, ResourceIds.IdRes2.chartView);
        tvAvgNum = (TextView) $(v, ResourceIds.IdRes2.tv_avg_correct_num);
        tvCorrectUnit = (TextView) $(v, ResourceIds.IdRes2.tv_correct_unit);
        tvAvgName = (TextView) $(v, ResourceIds.IdRes2.tv_avg_correct_name);
        tvClassPersonNum = (TextView) $(v, ResourceIds.IdRes2.tv_class_person_num);
        tvScoreUnit = (TextView) $(v, ResourceIds.IdRes2.tv_score_unit);
        tvClassPersonName = (TextView) $(v, ResourceIds.IdRes2.tv_class_person_name);
        tvCommitNum = (TextView) $(v, ResourceIds.IdRes2.tv_commit_num);
        tvCommit = (TextView) $(v, ResourceIds.IdRes2.tv_commit);
        tvUnCommitNum = (TextView) $(v, ResourceIds.IdRes2.tv_un_commit_num);
        tvUnCommit = (TextView) $(v, ResourceIds.IdRes2.tv_un_commit);
        tvBottomWarn = (TextView) $(v, ResourceIds.IdRes2.bottom_warn);
        loadDataView = $(v, ResourceIds.IdRes2.load_data);
        emptyDataView = $(v,ResourceIds.IdRes2.empty_data);
        tvCommit.setOnClickListener(this);
        tvUnCommit.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Reads the ids that newInstance put in the arguments; without those arguments
        // getArguments() returns null and this line throws.
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        loadSummary();
    }

    public static KeTangFenXiZhaiYaoFragment newInstance(int typeId, int contentId) {
        Bundle bundle = new Bundle();
        KeTangFenXiZhaiYaoFragment fragment = new KeTangFenXiZhaiYaoFragment();
        bundle.putInt("type_id", typeId);
        bundle.putInt("content_id", contentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Loads the summary from the server. The loading view shows until a success, fail or no-data
     * callback hides it.
     */
    private void loadSummary() {
        loadDataView.setVisibility(View.VISIBLE);
        // Calls the exercise_abstract endpoint with the school token request, sending both ids as
        // decimal strings plus the k12av header.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/exercise_abstract");
        builder.addHeader("k12av", "1.1");
        builder.addParams("type_id", typeId + "");
        builder.addParams("content_id", contentId + "");

        builder.build().execute(new BaseHttpCallback<BaseModel<ZhaiYaoModel>>() {

            @Override
            public void onSuccess(BaseModel<ZhaiYaoModel> response) {
                // The screen may have been left while the summary loaded.
                if (!isAdded()) return;
                this.handleModel(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure only the loading view is hidden; no empty view is shown, so any
                // earlier content stays on screen.
                loadDataView.setVisibility(View.GONE);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // No data hides the loader and shows the empty view instead of the chart.
                loadDataView.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
            }

            public void handleModel(BaseModel<ZhaiYaoModel> model) {
                // The summary is drawn before the loader is hidden, so the loader stays up while
                // the views are filled.
                showSummary(model.getData());
                loadDataView.setVisibility(View.GONE);
            }
        });
    }

    private void showSummary(ZhaiYaoModel model) {
        // The name lists are stored before the empty-list check below, so the dialogs can still
        // show names when the chart data is empty.
        attendStudents = model.getAttend_student();
        notAttendStudents = model.getNot_attend_student();
        // One color per chart entry, by position: entry i takes color i.
        int[] chartColors = {ResourceIds.ColorRes._4CD964,
                ResourceIds.ColorRes._62B4FB,
                ResourceIds.ColorRes._FEC460,
                ResourceIds.ColorRes._F8645C};
        List<ZhaiYaoModel.ListEntity> lists = model.getList();
        // An empty or missing list shows an "empty summary" snackbar and returns, leaving the
        // chart and the figures as they were.
        if (model.getList() == null || model.getList().size() == 0) {
            SnackbarUtils.showLongSnackbar(getView(), "摘要为空");
            return;
        }
        chartItems = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            // Each bar is labelled with its count as text and the entry's section name, and
            // colored from chartColors at the same index.
            ChartItem item = new ChartItem(lists.get(i).getNum() + "",
                    lists.get(i).getSection(), getResources().getColor(chartColors[i]));
            chartItems.add(item);
        }
        // The axis is sized from the class total, not the largest bar, so every bar fits under the
        // top tick.
        buildAxisValues(model.getTotal_num());
        chartLayout.setChartData(chartItems, axisValues, "人");
        //数据展示
        if (model.getScore_mode() == 1) {
            tvAvgNum.setText(TextUtils.isEmpty(model.getAvg_score()) ? "0" : model.getAvg_score());
            tvCorrectUnit.setText("分");
            tvAvgName.setText("班级均分");
            // Counts the attendees who passed by subtracting the count of the fourth list entry;
            // e.g. 20 attended and 3 in that entry gives 17, and 17 / 20 * 100 formats as "85.0",
            // shown as "85".
            double passCount = model.getAttend_num() - (double) lists.get(3).getNum();
            // With no attendees the rate is shown as "0" so that no division by zero takes place.
            if (model.getAttend_num() == 0) {
                tvClassPersonNum.setText("0");
            } else {
                String score = String.format("%.1f", passCount / model.getAttend_num() * 100);
                // Only a trailing ".0" can end in "0" with one decimal place, so the decimal mark
                // and fraction are dropped in that case and "85.0" becomes "85".
                if(score.endsWith("0")){
                    tvClassPersonNum.setText(score.substring(0,score.length() - 2));
                }else{
                    tvClassPersonNum.setText(score);
                }

            }
            tvScoreUnit.setVisibility(View.VISIBLE);
            tvClassPersonName.setText("及格率");
            tvBottomWarn.setText("班级均分和及格率只统计已提交的学生");
        } else {
            tvAvgNum.setText(TextUtils.isEmpty(model.getAvg_question_accuracy()) ? "0" : model.getAvg_question_accuracy());
            tvCorrectUnit.setText("%");
            tvAvgName.setText("平均正确率");
            tvScoreUnit.setVisibility(View.GONE);
            tvClassPersonName.setText("班级总人数");
            // In accuracy mode this slot shows the whole class size instead of a rate.
            tvClassPersonNum.setText(model.getTotal_num() + "");
            tvBottomWarn.setText("平均正确率只统计已提交的学生");
        }
        tvCommitNum.setText("" + model.getAttend_num());
        // Unsubmitted count is total minus submitted; e.g. 40 in class and 32 submitted shows 8.
        tvUnCommitNum.setText(model.getTotal_num() - model.getAttend_num() + "");
    }

    /**
     * Fills axisValues with ticks from 0 up to the first multiple of a step at or above totalNum.
     * The step grows with class size: 2 up to 10, 5 up to 30, 10 below 60, and 15 otherwise.
     * Example: 23 gives step 5 and 5 steps, so the ticks are 0,5,10,15,20,25; 60 gives step 15 and
     * ticks 0,15,30,45,60.
     */
    private void buildAxisValues(int totalNum) {
        if (axisValues != null && axisValues.size() != 0) {
            axisValues.clear();
        }
        // A total of zero still yields the two ticks 0 and 1, so the axis has a range to draw.
        if (totalNum == 0) {
            axisValues.add(0);
            axisValues.add(1);
        } else {
            int step;
            if (totalNum <= 10 && totalNum > 0) {
                step = 2;
            } else if (totalNum <= 30 && totalNum > 10) {
                step = 5;
            } else if (totalNum > 30 && totalNum < 60) {
                step = 10;
            } else {
                step = 15;
            }
            // Rounds the step count up so the last tick covers totalNum; e.g. 23 / 5 leaves a
            // remainder, so 4 + 1 = 5.
            int n = totalNum % step == 0 ? totalNum / step : totalNum / step + 1;
            for (int i = 0, j = 0; i <= n; i++, j += step) {
                axisValues.add(j);
            }
        }
    }

    /**
     * Shows the given names in a three-column grid inside a dialog titled with the title plus "名单"
     * (list); the OK icon closes it.
     */
    private void showNameListDialog(final List<String> names, String title) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(ResourceIds.LayoutRes2.teach_mingdan_dialog, null);
        IconTextView tvOk = (IconTextView) rootView.findViewById(ResourceIds.IdRes2.tv_ok);
        TextView tvTitle = (TextView) rootView.findViewById(ResourceIds.IdRes2.tv_title_mingdan);
        RecyclerView listView = (RecyclerView) rootView.findViewById(ResourceIds.IdRes2.recyclerview_md);
        tvTitle.setText(title + "名单");
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView tvText = (TextView) holder.getView(ResourceIds.IdRes2.tv_text);
                tvText.setText(names.get(position));
            }

            @Override
            public int getLayoutId(int viewType) {
                return ResourceIds.LayoutRes2.teach_md_dialog_item;
            }

            @Override
            public int getItemCount() {
                return names.size();
            }
        };
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        listView.setAdapter(adapter);
        listView.addItemDecoration(new StuGridAutofitDecoration(getActivity(), 3, 10));
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        // The custom view is set after show(), so it replaces the content the dialog installs when
        // it is shown.
        dialog.getWindow().setContentView(rootView);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Sizes the dialog to 60% of the display height and the full display width.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = display.getWidth() * 1;
        dialog.getWindow().setAttributes(lp);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the submitted or unsubmitted name dialog for the tapped label; a null or empty list
     * shows a snackbar instead of an empty dialog.
     */
    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == ResourceIds.IdRes2.tv_commit) {
            if (attendStudents == null || attendStudents.size() <= 0) {
                SnackbarUtils.showLongSnackbar(getView(), "暂无名单");
                return;
            }
            showNameListDialog(attendStudents, "已提交");
        } else if (resId == ResourceIds.IdRes2.tv_un_commit) {
            if (notAttendStudents == null || notAttendStudents.size() <= 0) {
                SnackbarUtils.showLongSnackbar(getView(), "暂无名单");
                return;
            }
            showNameListDialog(notAttendStudents, "未提交");
        }

    }
}
