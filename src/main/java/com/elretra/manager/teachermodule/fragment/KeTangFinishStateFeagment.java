/*
 * Shows each student's completion of a lesson as a list of rows with the student's name, a
 * percentage from right_rate and an optional grid of answer states. afterView reads the class and
 * lesson ids and the isShow flag from the arguments. When the flag is set, loadStudentList
 * requests the list and drives the MultiStateView through loading, content, error and empty
 * states; when it is not, only the empty view's icon and text are set. The response is kept in
 * stateModel, which the row adapter reads on every bind, and tapping a row opens the detail screen
 * with that row's entry.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.KeTangFinishDetailActivity;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeTangFinishStateNewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeTangFinishStateFeagment extends BaseLazyFragment {
    private MultiStateView stateView;
    /**
     * Latest response; the adapter reads its list on every bind and count, so it must be set
     * before setupAdapter runs.
     */
    KeTangFinishStateNewModel stateModel;
    private RecyclerView recyclerView;
    private String classId;
    private String lessonId;
    /**
     * When false, no request is made and only the empty-state texts are prepared.
     */
    private boolean isShow;
    private BaseAdapter adapter;
    /**
     * Shared field overwritten on each row bind with that row's answers, so it holds whichever row
     * was bound last.
     */
    private List<Integer> answers = new ArrayList<>();

    /**
     * Stores the lesson id under "lession_id"; afterView reads the same key, so the two must
     * change together.
     */
    public static KeTangFinishStateFeagment newInstance(String classId, String lessonId, boolean isShow) {
        Bundle bundle = new Bundle();
        bundle.putString("class_id", classId);
        bundle.putString("lession_id", lessonId);
        bundle.putBoolean("is_show", isShow);
        KeTangFinishStateFeagment fragment = new KeTangFinishStateFeagment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_wancheng_state;
    }

    @Override
    public void bindView(View v) {
        stateView = (MultiStateView) $(v, ResourceIds.IdRes2.state_root);
        recyclerView = (RecyclerView) $(v, ResourceIds.IdRes2.ketang_finish_state_rv);
    }

    @Override
    public void afterView() {
        classId = getArguments().getString("class_id");
        lessonId = getArguments().getString("lession_id");
        isShow = getArguments().getBoolean("is_show");
        if (isShow) {
            loadStudentList();
        } else {
            // Sets the empty view's icon and a "no completion data yet" text.
            IconTextView emptyIcon = (IconTextView) stateView.findViewById(ResourceIds.IdRes2.empty_icon_text);
            emptyIcon.setText(getString(ResourceIds.StringRes.icon_menu_new_act));
            TextView tvEmptyText = (TextView)stateView.findViewById(ResourceIds.IdRes2.empty_text);
            tvEmptyText.setText("暂无完成情况");
        }
    }

    /**
     * Creates the adapter, layout manager and click listener only on the first successful load;
     * later loads only call notifyDataSetChanged, since the adapter already reads from the
     * replaced stateModel.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    TextView tvUser = (TextView) holder.getView(ResourceIds.IdRes2.child_user);
                    TextView tvRate = (TextView) holder.getView(ResourceIds.IdRes2.child_rate);
                    IconTextView tvIndicator = (IconTextView) holder.getView(ResourceIds.IdRes2.child_indicator);
                    RecyclerView recyclerView = (RecyclerView) holder.getView(ResourceIds.IdRes2.child_answer);
                    tvUser.setText(stateModel.getList().get(position).getStudent_name());

                    // right_rate arrives as a fraction string; multiplying by 100 and casting
                    // truncates, so "0.756" shows as "75%".
                    double rate = Double.parseDouble(stateModel.getList().get(position).getRight_rate());
                    int intRate = (int) (rate * 100);
                    answers = stateModel.getList().get(position).getAnswers();
                    // A rate of 0 with no answers shows "- -" instead of "0%", so "not answered"
                    // and "all wrong" look different.
                    tvRate.setText(TextUtils.isEmpty(String.valueOf(intRate)) ? "- -" :
                            (intRate == 0 && (answers == null || answers.size() == 0) ? "- -" : intRate + "%"));
                    // Rows marked expanded show the up indicator and the answer grid, or hide the
                    // grid when there are no answers; collapsed rows show the down indicator and
                    // no grid.
                    if (stateModel.getList().get(position).isExpand()) {
                        if (answers != null && answers.size() != 0) {
                            tvIndicator.setText(getString(ResourceIds.StringRes.icon_indicator_up));
                            recyclerView.setVisibility(View.VISIBLE);
                            bindAnswerGrid(recyclerView, answers);
                        } else {
                            tvIndicator.setText(getString(ResourceIds.StringRes.icon_indicator_up));
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        tvIndicator.setText(getString(ResourceIds.StringRes.icon_indicator_down));
                        recyclerView.setVisibility(View.GONE);
                    }

                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_finish_state;
                }

                @Override
                public int getItemCount() {
                    return stateModel.getList().size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), KeTangFinishDetailActivity.class);
                    // Sends the whole row entry to the detail screen under "student_answer"; the
                    // cast requires the entry to implement Serializable.
                    intent.putExtra("student_answer", (Serializable) stateModel.getList().get(position));
                    launchIntent(intent);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds a three-column grid with one cell per answer, numbered from 1, into the row's nested
     * RecyclerView.
     */
    private void bindAnswerGrid(RecyclerView recyclerView, final List<Integer> answerList) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(recyclerView.getContext(),
                3);
        // Auto-measure lets the nested grid take the height of its content inside the row.
        gridLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                RelativeLayout layout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.root_layout);
                TextView state = (TextView) holder.getView(ResourceIds.IdRes2.state);
                int answerState = answerList.get(position);
                // State 1 is shown as correct, 0 as wrong, and any other value as unanswered, each
                // with its own background and text color.
                if (answerState == 1) {
                    layout.setBackgroundColor(Color.parseColor("#E9F8D3"));
                    state.setTextColor(Color.parseColor("#88D10f"));
                    state.setText(position + 1 + "、 正确");
                } else if (answerState == 0) {
                    layout.setBackgroundColor(Color.parseColor("#FcEcf0"));
                    state.setTextColor(Color.parseColor("#E75F80"));
                    state.setText(position + 1 + "、 错误");
                } else {
                    layout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    state.setTextColor(Color.parseColor("#4A4A4A"));
                    state.setText(position + 1 + "、 未答");
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return ResourceIds.LayoutRes2.item_finish_state_item;
            }

            @Override
            public int getItemCount() {
                return answerList.size();
            }
        });
    }

    /**
     * Shows the loading state, then requests the student list for the lesson and class; success
     * shows content and binds the list, failure shows the error state, and no data shows the empty
     * state.
     */
    public void loadStudentList() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_new/student_list");
        builder.addParams("lesson_id", lessonId).addParams("class_id", classId)
                .addHeader("k12av", "1.1").build();
        // Logs the request builder serialized by Gson as JSON.
        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel<KeTangFinishStateNewModel>>() {
            @Override
            public void onSuccess(BaseModel<KeTangFinishStateNewModel> response) {
                this.handleModel(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleModel(BaseModel<KeTangFinishStateNewModel> model) {
                // Switches to content before storing the data and binding, so the list view is
                // visible when the adapter is attached.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                stateModel = model.getData();
                setupAdapter();
            }

            @Override
            public void onNoData(ws_ret ret) {
                // The base no-data handling runs before the view switches to the empty state.
                super.onNoData(ret);
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });

    }
}
