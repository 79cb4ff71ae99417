/*
 * Shows, in a dialog, how a class did on one exercise: a bar chart of students per result section,
 * an average, a second figure, and the submitted and not-submitted counts. onActivityCreated binds
 * the views, reads type_id and content_id from the arguments set by newInstance, and calls
 * loadAbstract. loadAbstract requests the summary and hands its data to showAbstract. showAbstract
 * fills the chart through buildScale and keeps the submitted and not-submitted name lists in
 * fields. onClick later reads those lists to open showNameListDialog, or dismisses the dialog.
 */
package com.elretra.manager.parentmodule.fragment;

import android.app.AlertDialog;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.chart.ChartLayout;
import com.elretra.manager.parentmodule.chart.ChartItem;
import com.elretra.manager.parentmodule.response.ZhaiYaoModel;
import com.elretra.manager.parentmodule.widget.StuGridAutofitDecoration;

import java.util.ArrayList;
import java.util.List;

public class KeTangFenXiZhaiYaoFragment extends DialogFragment implements View.OnClickListener {
    private View rootView;
    ChartLayout chartView;
    TextView avgCorrectNumText, correctUnitText, avgCorrectNameText;
    TextView classPersonNumText, scoreUnitText, classPersonNameText;
    TextView commitNumText, commitText, unCommitNumText, unCommitText;
    IconTextView okIcon;
    TextView bottomWarnText, emptyText;
    RelativeLayout topLayout;
    View loadDataView, emptyDataView;
    /**
     * Ids from the arguments, sent as the request parameters.
     */
    private int typeId, contentId;
    /**
     * One bar per result section, rebuilt on each successful load.
     */
    private List<ChartItem> chartItems;
    /**
     * Name lists from the last successful load. They are null until then, and in that case onClick
     * shows a no-list snackbar.
     */
    public List<String> attendStudents, notAttendStudents;
    /**
     * Axis tick values from buildScale. Each call clears and refills the list, so ticks from an
     * earlier load do not pile up.
     */
    private List<Integer> xAxisValues = new ArrayList<>();

    @Override
    public void onStart() {
        // Runs after the dialog window exists, so its size can be set here: centred, full screen
        // width and 60% of screen height. A 1920px-tall screen, for example, gives 1152px.
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels * 1;// 设置宽度为屏幕宽度
        int hight = (int) (displayMetrics.heightPixels * 0.6);//设置高度
        getDialog().getWindow().setLayout(width, hight);//设置弹窗宽高
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ParentResources.Layout.fragment_p_ketangfenxi_zhaiyao_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // bindViews must run first, since the listeners and the empty text below use the views it
        // finds. The arguments hold the ids only when the fragment is created through newInstance.
        super.onActivityCreated(savedInstanceState);
        bindViews();
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        commitText.setOnClickListener(this);
        okIcon.setOnClickListener(this);
        unCommitText.setOnClickListener(this);
        emptyText.setText("暂无数据");
        loadAbstract();
    }


    /**
     * Packs both ids into the argument bundle that onActivityCreated reads back.
     */
    public static KeTangFenXiZhaiYaoFragment newInstance(int typeId, int contentId) {
        Bundle args = new Bundle();
        KeTangFenXiZhaiYaoFragment fragment = new KeTangFenXiZhaiYaoFragment();
        args.putInt("type_id", typeId);
        args.putInt("content_id", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews() {
        chartView = (ChartLayout) rootView.findViewById(ParentResources.Id.chartView);
        avgCorrectNumText = (TextView) rootView.findViewById(ParentResources.Id.tv_avg_correct_num);
        correctUnitText = (TextView) rootView.findViewById(ParentResources.Id.tv_correct_unit);
        avgCorrectNameText = (TextView) rootView.findViewById(ParentResources.Id.tv_avg_correct_name);
        classPersonNumText = (TextView) rootView.findViewById(ParentResources.Id.tv_class_person_num);
        scoreUnitText = (TextView) rootView.findViewById(ParentResources.Id.tv_score_unit);
        classPersonNameText = (TextView) rootView.findViewById(ParentResources.Id.tv_class_person_name);
        commitNumText = (TextView) rootView.findViewById(ParentResources.Id.tv_commit_num);
        commitText = (TextView) rootView.findViewById(ParentResources.Id.tv_commit);
        unCommitNumText = (TextView) rootView.findViewById(ParentResources.Id.tv_un_commit_num);
        unCommitText = (TextView) rootView.findViewById(ParentResources.Id.tv_un_commit);
        okIcon = (IconTextView) rootView.findViewById(ParentResources.Id.tv_ok);
        bottomWarnText = (TextView) rootView.findViewById(ParentResources.Id.bottom_warn);
        loadDataView = rootView.findViewById(ParentResources.Id.load_data);
        emptyDataView = rootView.findViewById(ParentResources.Id.empty_data);
        emptyText = (TextView) rootView.findViewById(ParentResources.Id.empty_text);
        topLayout = (RelativeLayout) rootView.findViewById(ParentResources.Id.top_layout);
        okIcon.setOnClickListener(this);
    }

    private void loadAbstract() {
        // The loading view is shown before the request and hidden on every callback path. A
        // failure only hides the loader, while no data swaps the summary area for the empty view.
        loadDataView.setVisibility(View.VISIBLE);
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/exercise_abstract")
                .addHeader("k12av", "1.1")
                .addParams("type_id", "" + typeId)
                .addParams("content_id", "" + contentId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ZhaiYaoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ZhaiYaoModel> model) {
                        // The dialog may have been closed while the summary loaded.
                        if (!isAdded()) return;
                        handleResult(model);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        loadDataView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        loadDataView.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                        emptyDataView.setVisibility(View.VISIBLE);
                    }

                    // The summary area is made visible even when showAbstract returns early for an
                    // empty section list.
                    public void handleResult(BaseModel<ZhaiYaoModel> model) {
                        showAbstract(model.getData());
                        topLayout.setVisibility(View.VISIBLE);
                        loadDataView.setVisibility(View.GONE);
                    }
                });
    }

    private void showAbstract(ZhaiYaoModel model) {
        attendStudents = model.getAttend_student();//网络请求获得
        notAttendStudents = model.getNot_attend_student();//网络请求获得
        // Section i is drawn in colors[i]; there are four colours in all.
        int[] colors = {ParentResources.Color2._4CD964, ParentResources.Color2._62B4FB, ParentResources.Color2._FEC460, ParentResources.Color2._F8645C};
        List<ZhaiYaoModel.ListEntity> tempData = model.getList();
        // With no sections, a snackbar is shown and the chart, figures and counts keep what they
        // had. The name lists above are already stored by then.
        if (model.getList() == null || model.getList().size() == 0) {
            SnackbarUtils.showLongSnackbar(getView(), "摘要为空");
            return;
        }
        chartItems = new ArrayList<>();
        for (int i = 0; i < tempData.size(); i++) {
            ChartItem chartItem = new ChartItem(tempData.get(i).getNum() + "", tempData.get(i).getSection(), getActivity().getResources().getColor(colors[i]));
            chartItems.add(chartItem);
        }
        // Ticks are scaled to the class total so that any bar fits, and the chart unit is people.
        buildScale(model.getTotal_num());
        chartView.setChartData(chartItems, xAxisValues, "人");
        // score_mode 1 shows the average score and pass rate; any other value shows the average
        // accuracy and the class total.
        if (model.getScore_mode() == 1) {//按照分数
            avgCorrectNumText.setText(TextUtils.isEmpty(model.getAvg_score()) ? "0" : model.getAvg_score());
            correctUnitText.setText("分");
            avgCorrectNameText.setText("班级均分");
            // The section at index 3 counts as failing, so passCount is the attendees minus its
            // count. For example, 40 attended with 10 in that section gives 30, and 30/40 gives
            // 75. This needs at least four sections.
            double passCount = model.getAttend_num() - tempData.get(3).getNum();
            // Zero attendance shows 0 instead of dividing by zero.
            if (model.getAttend_num() == 0) {
                classPersonNumText.setText("0");
            } else {
                // The rate is formatted to one decimal, and a trailing "0" is dropped together
                // with the decimal mark, e.g. 30 of 40 gives "75.0" and shows "75", while 2 of 3
                // shows "66.7".
                String strRate = String.format("%.1f", passCount / model.getAttend_num() * 100);
                if (strRate.endsWith("0")) {
                    classPersonNumText.setText(strRate.substring(0, strRate.length() - 2));
                } else {
                    classPersonNumText.setText(strRate);
                }
            }
            scoreUnitText.setVisibility(View.VISIBLE);
            classPersonNameText.setText("及格率");
            bottomWarnText.setText("班级均分和及格率只统计已提交的学生");
        } else {//按照准确率
            avgCorrectNumText.setText(TextUtils.isEmpty(model.getAvg_question_accuracy()) ? "0" : model.getAvg_question_accuracy());
            correctUnitText.setText("%");
            avgCorrectNameText.setText("平均正确率");
            scoreUnitText.setVisibility(View.GONE);
            classPersonNameText.setText("班级总人数");
            classPersonNumText.setText(model.getTotal_num() + "");
            bottomWarnText.setText("平均正确率只统计已提交的学生");
        }

        // Not-submitted is the total minus the attendees; for example, 45 and 40 give 5.
        commitNumText.setText(model.getAttend_num() + "");
        unCommitNumText.setText((model.getTotal_num() - model.getAttend_num()) + "");
    }

    /**
     * Picks a tick step from the total: 1 to 10 gives 2, 11 to 30 gives 5, 31 to 59 gives 10, and
     * 60 and above gives 15. Ticks run from 0 in that step up to the first multiple at or above
     * the total.
     */
    private void buildScale(int total_num) {
        int gride;
        //首先清除集合中的数据
        if (xAxisValues != null && xAxisValues.size() != 0) {
            xAxisValues.clear();
        }
        // A zero total still gets two ticks, 0 and 1, so the axis has a range.
        if (total_num == 0) {
            xAxisValues.add(0);
            xAxisValues.add(1);
            return;
        }
        if (total_num <= 10 && total_num > 0) {
            gride = 2;
        } else if (total_num <= 30 && total_num > 10) {
            gride = 5;
        } else if (total_num <= 30 || total_num >= 60) {
            gride = 15;
        } else {
            gride = 10;
        }
        // maxVal is the total divided by the step, rounded up. Total 23 with step 5 gives 5, and
        // total 45 with step 10 also gives 5.
        int maxVal = total_num % gride == 0 ? total_num / gride : total_num / gride + 1;
        // Adds maxVal + 1 ticks: 0, then step, 2×step, and so on up to maxVal×step. Total 23, for
        // example, gives 0, 5, 10, 15, 20, 25.
        for (int i = 0, tmp = 0; i <= maxVal; i++) {
            if (i != 0) {
                xAxisValues.add(tmp);
                tmp += gride;
            } else {
                xAxisValues.add(0);
                tmp += gride;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // This tv_ok is the summary dialog's own close icon. The name-list dialog's tv_ok is
        // inflated separately and has its own listener.
        if (v.getId() == ParentResources.Id.tv_ok) {
            dismiss();
        } else if (v.getId() == ParentResources.Id.tv_commit) {//提交名单
            // An empty list, or one not yet loaded, shows a snackbar instead of an empty dialog.
            if (attendStudents != null && attendStudents.size() > 0) {
                showNameListDialog(attendStudents, "已提交");
            } else {
                SnackbarUtils.showLongSnackbar(getView(), "暂无名单");
            }
        } else if (v.getId() == ParentResources.Id.tv_un_commit) {//未提交名单
            if (notAttendStudents != null && notAttendStudents.size() > 0) {
                showNameListDialog(notAttendStudents, "未提交");
            } else {
                SnackbarUtils.showLongSnackbar(getView(), "暂无名单");
            }

        }
    }

    /**
     * Shows the given names in a three-column grid; the title is label followed by a fixed suffix.
     */
    private void showNameListDialog(final List<String> data, String label) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(ParentResources.Layout.teach_p_mingdan_dialog, null);
        IconTextView ok = (IconTextView) v.findViewById(ParentResources.Id.tv_ok);
        TextView title = (TextView) v.findViewById(ParentResources.Id.tv_title_mingdan);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(ParentResources.Id.recyclerview_md);
        title.setText(label + "名单");
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public void onBindItem(BaseViewHolder holder, int position) {
                TextView textView = ((TextView) holder.getView(ParentResources.Id.tv_text));
                textView.setText(data.get(position));
            }

            @Override
            public int getLayoutId(int viewType) {
                return ParentResources.Layout.teach_p_md_dialog_item;
            }

            @Override
            public int getItemCount() {
                return data.size();
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);
        // Spacing decoration for the same three columns.
        recyclerView.addItemDecoration(new StuGridAutofitDecoration(getActivity(), 3, 10));
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The custom view is set on the window after show(), once the dialog's window is set up,
        // and replaces the default content.
        alertDialog.getWindow().setContentView(v);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // Same sizing as the summary dialog: 60% of screen height and full width.
        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = display.getWidth() * 1;
        alertDialog.getWindow().setAttributes(lp);
        // This close icon dismisses only the name list and leaves the summary dialog open.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
