/*
 * Shows a class timetable as a list of period rows, each holding a grid with one column per
 * weekday. loadSchedule requests the schedule for the child's class. A non-empty response goes
 * through handleResult to prepareSchedule, which inserts a header row of weekday names, caches the
 * model under cacheKey and calls setupList. A failed, empty or no-data response goes to
 * loadFromCache, which shows the cached model or the empty layout with a message. setupList binds
 * each row and, for rows with courses, calls setupCourses, which reads the row views that the same
 * binding has just stored in fields.
 */
package com.elretra.manager.parentmodule.fragment;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.library.common.ui.res.CommonResources;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.KeChengBiaoModel;

import java.util.ArrayList;
import java.util.List;

public class KeChengBiaoFragment extends BaseFragment {
    public static final String TAG = "KeChengBiaoFragment";
    private RecyclerView listRecycler;
    private RecyclerView courseRecycler;
    /**
     * Model being shown. Once prepareSchedule has run, its list holds the inserted header row at
     * index 0, and the cached copy is stored in that same form.
     */
    private KeChengBiaoModel scheduleModel = new KeChengBiaoModel();
    /**
     * Views of the row most recently bound by the outer adapter, together with courseRecycler.
     * setupCourses depends on courseRecycler having been set by that same binding.
     */
    private LinearLayout emptyLayout, itemLayout;
    private TextView emptyText, periodText;
    /**
     * Preferences key for the cached schedule, so each user and class keep their own copy.
     */
    private String cacheKey;

    public KeChengBiaoFragment() {
        // The key is the user's kid, the user type and the child's class_id concatenated as
        // strings.
        cacheKey = SessionManager.getInstance().getUserInfo(getActivity()).getKid() + SessionManager.getInstance().getUserInfo(getActivity()).getUser_type() + SessionManager.getInstance().getChildInfo(getActivity()).getDetails().getClass_id();
    }

    /**
     * Returns a fragment with an empty argument bundle; all inputs come from the session.
     */
    public static KeChengBiaoFragment newInstance() {
        KeChengBiaoFragment fragment = new KeChengBiaoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_kechengbiaoi;
    }

    @Override
    public void bindView(View rootView) {
        listRecycler = (RecyclerView) $(rootView, ParentResources.Id.kc_recycle);
        emptyLayout = (LinearLayout) $(rootView, ParentResources.Id.kc_layout);
        emptyText = (TextView) $(rootView, ParentResources.Id.kc_text);
    }

    @Override
    public void afterView() {
        // Starts the request only after bindView has found the views that both result paths use.
        loadSchedule();
    }

    private void loadSchedule() {
        // Sends the current child's class_id with header k12av 1.1. Every callback path ends
        // either in prepareSchedule with fresh data or in loadFromCache as a fallback.
        HttpRequests.createStudentRequest(getActivity(), "3in1/schedule/class")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", String.valueOf(SessionManager.getInstance().getChildInfo(getActivity()).getDetails().getClass_id()))
                .build()
                .execute(new BaseHttpCallback<BaseModel<KeChengBiaoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeChengBiaoModel> model) {
                        handleResult(model);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        //课程表请求失败，读取缓存
                        loadFromCache(ws_ret.getMsg());
                    }

                    public void handleResult(BaseModel<KeChengBiaoModel> model) {
                        // A missing body, a missing week_day list or an empty one is treated as no
                        // data. The cached timetable, if any, is shown instead, with a fixed
                        // no-schedule text as the empty-state message.
                        if (model.getData() == null || model.getData().getWeek_day() == null || model.getData().getWeek_day().size() == 0) {
                            loadFromCache("暂无课程表");
                            return;
                        }
                        if (scheduleModel != null) {
                            scheduleModel = new KeChengBiaoModel();
                        }
                        scheduleModel = model.getData();//有数据
                        // Fresh data: hide the empty state before the header row is added and the
                        // list is built.
                        emptyLayout.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        prepareSchedule();
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        //课程表请求无数据，读取缓存
                        loadFromCache(ws_ret.getMsg());
                    }
                });
    }

    /**
     * msg is shown only when the cache has no usable model. The cached model already carries its
     * header row, because prepareSchedule stores it after inserting that row, so this path goes
     * straight to setupList.
     */
    private void loadFromCache(String msg) {
        if (scheduleModel != null) {
            scheduleModel = new KeChengBiaoModel();
        }
        scheduleModel = (KeChengBiaoModel) PrefsHelper.getObject(getActivity(), cacheKey);
        // A model counts as usable when it and its week_day list are non-null; its period list is
        // not checked here.
        if (scheduleModel != null && scheduleModel.getWeek_day() != null) {
            //从缓存中获取到数据了
            emptyLayout.setVisibility(View.GONE);
            listRecycler.setVisibility(View.VISIBLE);
            setupList();
        } else {
            //从缓存中没有获取数据
            emptyLayout.setVisibility(View.VISIBLE);
            listRecycler.setVisibility(View.GONE);
            emptyText.setText(msg);
        }
    }

    //处理数据源
    private void prepareSchedule() {
        // Builds the header row: an empty period name and one cell per weekday, whose name field
        // carries the weekday label. Five weekdays, for example, give a five-cell row above the
        // first period. Inserting it at index 0 shifts every period down by one, which is why
        // setupList treats position 0 specially. getList() must be non-null here.
        KeChengBiaoModel.ListBean model = new KeChengBiaoModel.ListBean();//第一行特殊添加行
        model.setName("");
        List<KeChengBiaoModel.ListBean.CourseBean> course = new ArrayList<>();
        for (String str : scheduleModel.getWeek_day()) {//第一行添加列
            KeChengBiaoModel.ListBean.CourseBean courseBean = new KeChengBiaoModel.ListBean.CourseBean();
            courseBean.setName(str);//name字段暂时当做列名的封装
            course.add(courseBean);
        }
        model.setCourse(course);
        scheduleModel.getList().add(0, model);//数据源第一行插入表头
        //有数据就进行缓存
        PrefsHelper.putObject(getActivity(), cacheKey, scheduleModel);
        setupList();
    }


    /**
     * Lays out one row per list entry. Because rows are recycled, each binding resets the layout
     * params and backgrounds it may have changed for another row. A row with no courses is drawn
     * as a thin grey 10dp divider and gets no grid.
     */
    public void setupList() {
        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listRecycler.setAdapter(new NormalAdapter<KeChengBiaoModel.ListBean>(scheduleModel.getList(), ParentResources.Layout.item_kechengbiao_recyclep) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                // These fields are overwritten on every bind, so setupCourses at the end of this
                // method works on this row's grid.
                itemLayout = (LinearLayout) holder.getView(ParentResources.Id.item_layout);
                periodText = (TextView) holder.getView(ParentResources.Id.item_jieci);
                courseRecycler = (RecyclerView) holder.getView(ParentResources.Id.item_recycle);
                // The header row has an empty period cell and, below, a 10dp top margin.
                if (position == 0) {
                    periodText.setText("");
                } else {
                    periodText.setTypeface(Typeface.DEFAULT_BOLD);
                    periodText.setText(scheduleModel.getList().get(position).getName());
                }
                if (position == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, Utils.dpToPx(getActivity(), 10), 0, 0);
                    itemLayout.setLayoutParams(params);
                }
                // A row that follows a course-less divider row gets 1dp top and bottom padding,
                // and so does the header row.
                if (position != 0) {
                    //确定itemLayout高度
                    if (scheduleModel.getList().get(position - 1).getCourse() == null || scheduleModel.getList().get(position - 1).getCourse().size() == 0) {
                        itemLayout.setPadding(0, Utils.dpToPx(getActivity(), 1), 0, Utils.dpToPx(getActivity(), 1));
                    }
                } else {
                    itemLayout.setPadding(0, Utils.dpToPx(getActivity(), 1), 0, Utils.dpToPx(getActivity(), 1));
                }

                // Course-less row: fixed 10dp height and a grey background on both the layout and
                // the grid. The early return means no grid adapter is set for it.
                if (scheduleModel.getList().get(position).getCourse() == null || scheduleModel.getList().get(position).getCourse().size() == 0) {
                    itemLayout.setPadding(0, Utils.dpToPx(getActivity(), 1), 0, Utils.dpToPx(getActivity(), 1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(getActivity(), 10));
                    itemLayout.setBackgroundResource(ParentResources.Color2._f8f8f8);
                    courseRecycler.setBackgroundResource(ParentResources.Color2._f8f8f8);
                    itemLayout.setLayoutParams(params);
                    return;
                } else {
                    // Non-header rows with courses go back to wrap_content height, undoing a
                    // divider's 10dp height if this view was recycled from one. The header keeps
                    // the margin params set above.
                    if (position != 0) {
                        itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                    itemLayout.setBackgroundResource(0);
                    courseRecycler.setBackgroundResource(0);
                    // Period cells alternate: odd positions are white, while even positions and
                    // the header are light grey. For example, positions 1 and 3 are white and 2
                    // and 4 are grey.
                    if (position != 0 && position % 2 != 0) {//奇数位置背景白，其余背景浅灰
                        periodText.setBackgroundResource(ParentResources.Color2._FFFFFF);
                    } else {
                        periodText.setBackgroundResource(CommonResources.Color._FCFCFC);
                    }
                }
                setupCourses(position);
            }
        });
    }

    private void setupCourses(final int position) {
        // Span count equals the number of weekdays, so each course cell lines up under its weekday
        // header; five weekdays give five columns.
        courseRecycler.setLayoutManager(new GridLayoutManager(getActivity(), scheduleModel.getWeek_day().size()));
        courseRecycler.setAdapter(
                new NormalAdapter<KeChengBiaoModel.ListBean.CourseBean>(scheduleModel.getList().get(position).getCourse(), ParentResources.Layout.item_kechengbiao_textp) {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int i) {
                        final TextView textView = (TextView) holder.getView(ParentResources.Id.item_text);
                        textView.setText(scheduleModel.getList().get(position).getCourse().get(i).getName());
                        if (position == 0) {//第一行内容加粗
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        // Same odd/even shading as the period cell, so a whole row shares one
                        // background.
                        if (position != 0 && position % 2 != 0) {//奇数位置背景白，其余背景浅灰
                            textView.setBackgroundResource(ParentResources.Color2.white);
                        } else {
                            textView.setBackgroundResource(ParentResources.Color2._FCFCFC);
                        }
                    }
                });

    }

}
