/*
 * Fetches per-question answer statistics for one course and class from a school-token HTTP
 * endpoint and shows them as a vertical list under a header row. afterView reads the three
 * arguments stored by newInstance, shows the loading state and calls loadStatistics. The HTTP
 * callback switches the MultiStateView to content, error or empty; on success it replaces
 * statisticsList and calls setupList. setupList builds the outer adapter once and afterwards only
 * notifies it. Each question row gets a two-column nested list from QuestionOptionAdapter, which
 * reads the same shared statisticsList by index, so both adapters always see the latest loaded
 * data.
 */
package com.elretra.manager.teachermodule.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoxueStatisticsNumberModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DaoxueFinishFragment extends BaseFragment {

    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private String courseId;
    private String classId;
    private String isToa;
    /**
     * Shared by the outer adapter and every QuestionOptionAdapter, which read this field on each
     * call rather than keeping a copy, so reassigning it on reload is enough for both to see new
     * data.
     */
    private List<DaoxueStatisticsNumberModel.ListEntity> statisticsList = new ArrayList<>();
    /**
     * First argument is the class count, second the grade count in parentheses; for example 12 and
     * 80 give "12人(80人)".
     */
    private String optionCountFormat = "%1$s人(%2$s人)";

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_daoxue_finish;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, ResourceIds.IdRes2.daoxue_finish_mv);
        recyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.daoxue_finish_rv);
    }

    @Override
    public void afterView() {
        Bundle bundle = getArguments();
        // Relies on the arguments bundle put in place by newInstance; all three values are passed
        // unchanged as request parameters.
        courseId = bundle.getString("course_id");
        classId = bundle.getString("class_id");
        isToa = bundle.getString("is_toa");
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadStatistics();
    }

    public static DaoxueFinishFragment newInstance(String courseId,String classId,String isToa) {
        DaoxueFinishFragment fragment = new DaoxueFinishFragment();
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("class_id", classId);
        bundle.putString("is_toa", isToa);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // Both views are looked up inside the state view's empty layout, which is only shown after
        // the state switch above.
        LinearLayout emptyLayout = (LinearLayout) stateView.findViewById(ResourceIds.IdRes2.empty_root_layout);
        TextView tv = (TextView) stateView.findViewById(ResourceIds.IdRes2.empty_text);
        tv.setText("暂无数据,点击重新加载");
        emptyLayout.setClickable(true);
        // Tapping the empty layout retries the load, going back through the loading state to the
        // same request.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadStatistics();
            }
        });
    }

    private void loadStatistics() {
        // Sends the course id, class id and is_toa from the arguments, plus a fixed k12av header,
        // and routes the three possible outcomes to separate state changes.
        HttpRequests.createSchoolTokenRequest(getActivity(), "guiding_new/guiding/statistics/number").addHeader("k12av","1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build().execute(new BaseHttpCallback<BaseModel<DaoxueStatisticsNumberModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueStatisticsNumberModel> response) {
                handleData(response);
            }

            @Override
            public void onFail(ws_ret response) {
                // Only the empty state offers a tap-to-retry; the error state shown here wires no
                // listener in this class.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret response) {
                showEmptyState();
            }

            public void handleData(BaseModel<DaoxueStatisticsNumberModel> model){
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // Replaces the list rather than merging, so a retried load shows only the newest
                // response.
                statisticsList = model.getData().getList();
                setupList();
            }
        });
    }

    void setupList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int position) {
                    // Row 0 uses the header layout; every later row falls through to the
                    // per-question statistics layout.
                    switch (position) {
                        case 0:
                            return ResourceIds.LayoutRes2.item_daoxue_unfinish;
                        case 1:
                            return ResourceIds.LayoutRes2.item_statistics_by_number;
                    }
                    return ResourceIds.LayoutRes2.item_statistics_by_number;
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header, so an empty list still shows the header alone.
                    return statisticsList.size() + 1;
                }

                @Override
                protected void onBindItem(BaseViewHolder helper, int position) {
                    // position 0 is the header row
                    if (position != 0) {
                        final TextView questionNo = (TextView) helper.getView(ResourceIds.IdRes2.quetion_number_tv);
                        final TextView classRight = (TextView) helper.getView(ResourceIds.IdRes2.class_right_pecent_tv);
                        final TextView gradeRight = (TextView) helper.getView(ResourceIds.IdRes2.grade_right_pecent_tv);
                        RecyclerView optionRv = (RecyclerView) helper.getView(ResourceIds.IdRes2.daoxue_right_rv);
                        // A fresh grid manager and option adapter are built on every bind, so a
                        // recycled row never keeps the previous question's options.
                        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
                        manager.setAutoMeasureEnabled(true);
                        optionRv.setHasFixedSize(true);
                        optionRv.setLayoutManager(manager);
                        // Row 1 maps to list element 0; the label below uses the row position
                        // itself, so row 3 shows "3." for element 2.
                        final int groupIndex = position - 1;
                        // Questions with no option entries get two synthetic ones inserted into
                        // the model itself, so later binds find a size of 2 and skip this block
                        // until the next load replaces the list.
                        if (statisticsList.get(groupIndex).getSelect() == null || statisticsList.get(groupIndex).getSelect().size() == 0) {
                            if (statisticsList.get(groupIndex).getSelect() == null) {
                                statisticsList.get(groupIndex).setSelect(new ArrayList<DaoxueStatisticsNumberModel.ListEntity.SelectEntity>());
                            }
                            statisticsList.get(groupIndex).getSelect().add(0, new DaoxueStatisticsNumberModel.ListEntity.SelectEntity("答对",
                                    statisticsList.get(groupIndex).getClass_right_count(), statisticsList.get(groupIndex).getGrade_right_count(),0));
                            // The wrong count is derived as used minus right; with 30 used and 24
                            // right in the class, the class entry gets 6. Both synthetic entries
                            // pass 0 as the last argument, so both are styled as not right.
                            statisticsList.get(groupIndex).getSelect().add(1, new DaoxueStatisticsNumberModel.ListEntity.SelectEntity("答错",
                                    statisticsList.get(groupIndex).getClass_use_count()-statisticsList.get(groupIndex).getClass_right_count(),
                                    statisticsList.get(groupIndex).getGrade_use_count()-statisticsList.get(groupIndex).getGrade_right_count(),0));
                        }
                        QuestionOptionAdapter questionOptionAdapter = new QuestionOptionAdapter(groupIndex);

                        optionRv.setAdapter(questionOptionAdapter);
                        questionNo.setText(position + ".");
                        // With 24 right of 30 used the value is 80.0 and prints "80.0%"; 1 of 3
                        // prints "33.3%". The integer part is optional in this pattern, so 0.5
                        // prints ".5".
                        DecimalFormat decimalFormat = new DecimalFormat("##.0");
                        // Guarding both counts avoids dividing by zero and also shows a plain "0%"
                        // when nobody answered right, instead of the pattern's ".0%".
                        if (statisticsList.get(groupIndex).getClass_right_count() != 0 && statisticsList.get
                                (groupIndex).getClass_use_count() != 0) {
                            classRight.setText(decimalFormat.format(statisticsList.get
                                    (groupIndex).getClass_right_count() * 100.0 / statisticsList.get(groupIndex)
                                    .getClass_use_count()) + "%");
                        } else {
                            classRight.setText( "0%");
                        }
                        if (statisticsList.get(groupIndex).getGrade_right_count() != 0 && statisticsList.get(groupIndex).getGrade_use_count() != 0) {
                            gradeRight.setText( decimalFormat.format(statisticsList.get(groupIndex).getGrade_right_count() * 100.0 / statisticsList.get(groupIndex).getGrade_use_count())+ "%");
                        } else {
                            gradeRight.setText( "0%");
                        }
                    }
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            // Set only when the adapter is first created; later loads reuse this adapter and only
            // call notifyDataSetChanged.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inner class so it can read the enclosing statisticsList, format string and resources;
     * groupIndex is fixed at construction and picks the question whose options it lists.
     */
    private class QuestionOptionAdapter extends BaseAdapter {

        private int groupIndex;

        public QuestionOptionAdapter(int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        protected int getLayoutId(int position) {
            return ResourceIds.LayoutRes2.item_statistics_number;
        }

        @Override
        public int getItemCount() {
            // In the setupList flow the option list already holds at least two entries when this
            // adapter is built, because empty lists are filled first.
            if (statisticsList.get(groupIndex).getSelect() == null || statisticsList.get(groupIndex).getSelect()
                    .size() == 0) {
                return 2;
            }
            return statisticsList.get(groupIndex).getSelect().size();
        }

        @Override
        protected void onBindItem(BaseViewHolder helper, int position) {
            TextView optionTv = (TextView) helper.getView(ResourceIds.IdRes2.item_option_tv);
            LinearLayout optionLt = (LinearLayout) helper.getView(ResourceIds.IdRes2.item_statistics_by_number_rv_lt);
            TextView optionRenshu = (TextView) helper.getView(ResourceIds.IdRes2.item_renshu);
            // Each cell shows the option label, then counts formatted with optionCountFormat.
            optionTv.setText(statisticsList.get(groupIndex).getSelect().get(position).getOption());
            //取值：0 错误，1 正确
            if (statisticsList.get(groupIndex).getSelect().get(position).getIs_right() == 0) {
                // Grey background and text for entries not flagged right, which includes both
                // synthetic right and wrong entries.
                optionLt.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._ededed));
                optionTv.setTextColor(getResources().getColor(ResourceIds.ColorRes._626262));
                optionRenshu.setTextColor(getResources().getColor(ResourceIds.ColorRes._626262));
            } else {
                // Green styling for entries whose is_right is anything other than 0.
                optionLt.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._d6f6d7));
                optionTv.setTextColor(getResources().getColor(ResourceIds.ColorRes._53d548));
                optionRenshu.setTextColor(getResources().getColor(ResourceIds.ColorRes._53d548));
            }
            // Class count fills the first placeholder and grade count the parenthesised second
            // one.
            optionRenshu.setText(String.format(optionCountFormat, statisticsList.get(groupIndex)
                    .getSelect().get(position).getClass_count(), statisticsList.get(groupIndex)
                    .getSelect().get(position).getGrade_count()));
        }
    }

}
