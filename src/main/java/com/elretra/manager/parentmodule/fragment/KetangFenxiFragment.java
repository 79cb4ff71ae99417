/*
 * Shows one course's class-analysis records as a paged list, fetched from
 * "lesson_record/student_list_new" and filtered by date range and a type index. A pull-to-refresh
 * resets the cursor and replaces the list. A load-more reads the cursor from the previous response
 * and appends to it. The refresh callbacks, the HTTP callback and the two filter popups all share
 * state: items, lastId, refreshing, fenxiModel, typeId, startDate and endDate. afterView needs the
 * views that bindView looks up, so bindView must run first. Tapping a row opens either a video
 * list or an answer screen, depending on the record type.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.activity.KeTangFenXiStuAnswerActivity;
import com.elretra.manager.parentmodule.activity.KetangFenxiVideoListActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.KetangfenxiModel;
import com.elretra.manager.parentmodule.widget.ClassAnalysisPopup;
import com.elretra.manager.parentmodule.widget.DateRangePopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the two filter bars, which afterView registers with this fragment as their
 * listener.
 */
public class KetangFenxiFragment extends BaseFragment implements View.OnClickListener {
    MultiStateView multiStateView;
    MaterialRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    LinearLayout dateLayout;
    TextView dateText;
    LinearLayout typeLayout;
    TextView typeText;

    private NormalAdapter adapter;
    private KetangfenxiModel fenxiModel;
    /**
     * Both dates start empty, so the first requests send empty "from" and "to" values until a date
     * range is picked.
     */
    private String startDate = "", endDate = "";
    /**
     * Paging cursor sent as last_id: "0" asks for the first page, and the load-more handler treats
     * "-1" from the server as having no further pages.
     */
    private String lastId = "0";
    /**
     * Index into the option list built in onClick, sent as type_id; 0 is the first option.
     */
    private int typeId = 0;
    private String courseId;
    private boolean resumeFlag = false;
    /**
     * When true, the next successful response replaces items and rebuilds the adapter; when false,
     * it appends to items and only notifies the adapter.
     */
    private boolean refreshing = true;

    private List<KetangfenxiModel.ListBean> items = new ArrayList<>();

    /**
     * The id is stored as a string under "courseid"; afterView reads it back and loadData sends it
     * as course_id.
     */
    public static KetangFenxiFragment newInstance(int id) {

        KetangFenxiFragment fragment = new KetangFenxiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseid", String.valueOf(id));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_p_ketangfenxi;
    }

    @Override
    public void bindView(View view) {
        multiStateView = (MultiStateView) $(view, ParentResources.Id.ktfx_multistateview);
        refreshLayout = (MaterialRefreshLayout) $(view, ParentResources.Id.ktfx_materialLayout);
        recyclerView = (RecyclerView) $(view, ParentResources.Id.ktfx_recycle);
        dateLayout = (LinearLayout) $(view, ParentResources.Id.ktfx_riqi_layout);
        dateText = (TextView) $(view, ParentResources.Id.ktfx_riqi);
        typeLayout = (LinearLayout) $(view, ParentResources.Id.ktfx_quanbu_layout);
        typeText = (TextView) $(view, ParentResources.Id.ktfx_quanbu);
    }

    @Override
    public void afterView() {
        resumeFlag = true;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Bundle bundle = getArguments();
        // Arguments are only set by newInstance, so a fragment built any other way has no bundle
        // here.
        courseId = bundle.getString("courseid");

        dateLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);

        initRefresh();

    }

    private void initRefresh() {
        // autoRefresh runs 500 ms later and fires onRefresh, which triggers the first load. The
        // listener below is set synchronously, so it is already in place when this runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);

        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh goes back to the first page in replace mode.
                lastId = "0";
                refreshing = true;
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // The cursor comes from the last response; load-more before any successful load
                // only closes the load-more indicator.
                if (fenxiModel == null) {
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // For example, a previous response with last_id 42 makes this request ask for the
                // page after 42.
                lastId = String.valueOf(fenxiModel.getPagenation().getLast_id());
                if (lastId.equals("-1")) {
                    refreshLayout.finishRefreshLoadMore();
                    SnackbarUtils.showShortSnackbar(recyclerView, "没有更多数据");
                    return;
                }

                refreshing = false;
                loadData();
            }
        });
    }

    private void loadData() {
        // A stale end marker is turned back into a first-page request, so "-1" is never sent as
        // last_id.
        if (lastId.equals("-1")) {
            lastId = "0";
        }

        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/student_list_new")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("type_id", String.valueOf(typeId))
                .addParams("from", startDate)
                .addParams("to", endDate)
                .addParams("last_id", lastId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<KetangfenxiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangfenxiModel> model) {
                        handleModel(model);

                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        showEmpty();
                    }

                    public void handleModel(BaseModel<KetangfenxiModel> model) {

                        // Switches to CONTENT before checking the list; an empty list then
                        // switches to EMPTY through showEmpty.
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        fenxiModel = model.getData();
                        // Clears only in refresh mode, so load-more results are appended after
                        // what is already shown.
                        if (refreshing && items != null && items.size() != 0) {
                            items.clear();
                        }
                        if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                            showEmpty();
                        } else {
                            items.addAll(model.getData().getList());
                            // Stores the new cursor so a later load-more can continue from this
                            // page.
                            lastId = String.valueOf(fenxiModel.getPagenation().getLast_id());
                            // After the fragment is detached there are no resources or views to
                            // bind, so the list is not shown.
                            if (!isAttached()) return;
                            showList();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs whatever the outcome, so both the refresh and the load-more
                        // indicators are closed after every request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }
                });

    }

    public boolean isAttached() {
        return isAdded() && !isDetached();
    }

    /**
     * Mirrors onHiddenChanged: true while the fragment is shown and false while it is hidden.
     */
    boolean visible = true;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            visible = false;
        } else {
            visible = true;
        }
    }

    private void showEmpty() {

        if (!isAttached()) return;
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);

        // The placeholder's own icon text and label are blanked and replaced by a single drawable.
        IconTextView iconTextView = (IconTextView) multiStateView.findViewById(ParentResources.Id.empty_icon_text);
        TextView textView = (TextView) multiStateView.findViewById(ParentResources.Id.empty_text);
        iconTextView.setText("");
        textView.setVisibility(View.GONE);
        iconTextView.setBackground(getResources().getDrawable(ParentResources.Drawable3.ketang_wuneirong));
    }

    private void showList() {
        // The adapter is rebuilt on the first show and on each refresh, and also resets the layout
        // manager; load-more only notifies the existing adapter.
        if (adapter == null || refreshing) {
            adapter = new NormalAdapter<KetangfenxiModel.ListBean>(items, ParentResources.Layout.item_ketangfenxi) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView title = (TextView) holder.getView(ParentResources.Id.ktfx_item_title);
                    TextView typeText = (TextView) holder.getView(ParentResources.Id.ktfx_item_type);
                    TextView timeText = (TextView) holder.getView(ParentResources.Id.ktfx_item_time);
                    TextView itemText = (TextView) holder.getView(ParentResources.Id.ktfx_item_text);
                    KetangfenxiModel.ListBean bean = items.get(position);
                    title.setText(bean.getTitle());
                    timeText.setText(bean.getWeekday() + " " + Utils.formatTime(String.valueOf(bean.getCreate_time()), 11));

                    // Rows are recycled, so the label is reset to the exercise style before the
                    // type check. Type 3 overrides it, and any other type keeps this default.
                    typeText.setText("练习");
                    typeText.setTextColor(getResources().getColor(ParentResources.Color2._62B4FB));
                    typeText.setBackgroundResource(ParentResources.Drawable2.ktfx_type_bg);
                    if (bean.getType() == 1 || bean.getType() == 2) {
                        typeText.setText("练习");
                        typeText.setTextColor(getResources().getColor(ParentResources.Color2._62B4FB));
                        typeText.setBackgroundResource(ParentResources.Drawable2.ktfx_type_bg);
                    } else if (bean.getType() == 3) {
                        typeText.setText("录屏");
                        typeText.setTextColor(getResources().getColor(ParentResources.Color2._fecc75));
                        typeText.setBackgroundResource(ParentResources.Drawable2.ktfx_type_bglu);
                    }

                    SpannableString content = new SpannableString("");

                    if (bean.getType() == 1 || bean.getType() == 2) {
                        itemText.setTextSize(12);
                        itemText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));

                        // attend "0" shows a gray badge with wrap-content size. The cast needs
                        // itemText's parent to be a RelativeLayout.
                        if (bean.getAttend().equals("0")) {

                            itemText.setTextSize(12);
                            itemText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemText.getLayoutParams();
                            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            itemText.setLayoutParams(params);
                            itemText.setPadding(20, 8, 18, 10);
                            itemText.setText("未提交");
                            itemText.setVisibility(View.VISIBLE);
                            itemText.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));

                        } else {
                            itemText.setTextSize(15);
                            itemText.setTextColor(getResources().getColor(ParentResources.Color2._888888));

                            String str;

                            // score_mode 1 shows the score, and any other mode shows the
                            // correct-answer count. For a score of 8 out of 10, the text is "得分 8
                            // 分/共10分" and count is 6, so the first six characters are enlarged and
                            // bold.
                            if (items.get(position).getScore_mode() == 1) {
                                str = "得分 " + bean.getScore() + " 分/共" + bean.getFull_score() + "分";
                                int count = ("得分 " + bean.getScore() + " 分").length();
                                itemText.setText(styleLeadingText(str, count));
                            } else {
                                str = "正确 " + bean.getRight_question_count() + " 题/共" + items.get(position).getQuestion_count() + "题";
                                int count = ("正确 " + bean.getRight_question_count() + " 题").length();
                                itemText.setText(styleLeadingText(str, count));
                            }

                            itemText.setVisibility(View.VISIBLE);
                            itemText.setBackgroundColor(Color.TRANSPARENT);

                        }
                    } else if (bean.getType() == 3) {
                        itemText.setTextSize(12);
                        itemText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                        // A zero duration hides the text, but the text is still set below.
                        if (bean.getDuration() == 0) {
                            itemText.setVisibility(View.GONE);
                        } else {
                            itemText.setVisibility(View.VISIBLE);
                        }
                        // The span starts after the three-character prefix. For example, a
                        // formatted duration five characters long is styled over indices 3 to 8.
                        itemText.setText(styleDurationText("时长:" + Utils.formatDuration(bean.getDuration()), Utils.formatDuration(bean.getDuration()).length()));
                        itemText.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            };
            // Type 3 rows open the video list with record_key and title; all other rows open the
            // answer screen with title, type and content_id.
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (items.get(position).getType() == 3) {
                        Intent intent = new Intent(getActivity(), KetangFenxiVideoListActivity.class);
                        intent.putExtra("uri", items.get(position).getRecord_key());
                        intent.putExtra("name", items.get(position).getTitle());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), KeTangFenXiStuAnswerActivity.class);
                        intent.putExtra("title", items.get(position).getTitle());
                        intent.putExtra("type_id", items.get(position).getType());
                        intent.putExtra("content_id", items.get(position).getContent_id());
                        startActivity(intent);
                    }
                }
            });


            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Enlarges the first count characters 1.2 times and makes them bold; count must not exceed
     * str.length(), or setSpan throws.
     */
    private SpannableString styleLeadingText(String str, int count) {
        SpannableString content = new SpannableString(str);
        content.setSpan(new RelativeSizeSpan(1.2f), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置加粗模式
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, count, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * Same styling as styleLeadingText, shifted by 3 so the span covers only the text after the
     * "时长:" prefix.
     */
    private SpannableString styleDurationText(String str, int count) {
        SpannableString itemStr = new SpannableString(str);
        itemStr.setSpan(new RelativeSizeSpan(1.2f), 3, count + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemStr.setSpan(new StyleSpan(Typeface.BOLD), 3, count + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return itemStr;

    }

    @Override
    public void onResume() {
        super.onResume();
        resumeFlag = (!resumeFlag);
    }

    @Override
    public void onClick(View view) {
        // Only non-empty dates overwrite the stored range, so an empty value keeps the previous
        // filter, but the label shows the values as received.
        if (view.getId() == ParentResources.Id.ktfx_riqi_layout) {  //按天筛选
            DateRangePopWindow dateRangePopWindow = new DateRangePopWindow(getActivity());
            dateRangePopWindow.setListener(new DateRangePopWindow.OnDateSelectListener() {
                @Override
                public void onDateSelected(String startDate, String endDate) {
                    if (!TextUtils.isEmpty(startDate)) {
                        KetangFenxiFragment.this.startDate = startDate;
                    }
                    if (!TextUtils.isEmpty(endDate)) {
                        KetangFenxiFragment.this.endDate = endDate;
                    }
                    dateText.setText(startDate + "~" + endDate);
                    lastId = "0";
                    // autoRefresh fires onRefresh, which also resets lastId and sets replace mode.
                    refreshLayout.autoRefresh();

                }
            });

            // The window is set to half alpha while the popup is open and set back to 1 in the
            // dismiss listener.
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.5f;
            getActivity().getWindow().setAttributes(params);
            dateRangePopWindow.showAtLocation(dateLayout, Gravity.BOTTOM, 0, 0);
            dateRangePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });

        } else if (view.getId() == ParentResources.Id.ktfx_quanbu_layout) {
            // The list order defines typeId: the index of the chosen option becomes the type_id
            // sent in the next request.
            final List<String> options = new ArrayList<>();
            options.add("全部");
            options.add("练习");
            options.add("录屏");
            // The popup receives the current typeId along with the options.
            final ClassAnalysisPopup popup = new ClassAnalysisPopup(getActivity(), options, typeId);
            popup.setItemListener(new ClassAnalysisPopup.ItemClickListener() {
                @Override
                public void onItemClick(String value, int index) {
                    typeId = index;
                    popup.dismiss();
                    typeText.setText(options.get(index));
                    // Reloads from the first page with the new type, through onRefresh.
                    refreshLayout.autoRefresh();

                }
            });
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.5f;
            getActivity().getWindow().setAttributes(params);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                    params.alpha = 1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });
            popup.showAsDropDown(typeLayout);
        }
    }

}
