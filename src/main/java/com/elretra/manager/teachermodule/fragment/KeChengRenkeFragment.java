/*
 * Shows a weekly timetable fetched from the server, either for a teacher or for a class depending
 * on the KEBIAO argument, and falls back to a locally cached copy when the request fails or
 * returns nothing usable. afterView reads the arguments, builds the cache key and starts
 * loadSchedule. A usable response goes through buildSchedule, which prepends a weekday header row,
 * caches the model and calls renderRows. renderRows lists the periods vertically, and for each
 * period with courses renderCourses fills a grid with one column per weekday. scheduleModel is
 * shared by the network callback, the cache fallback and both adapters.
 */
package com.elretra.manager.teachermodule.fragment;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeChengBiaoModel;

import java.util.ArrayList;
import java.util.List;

public class KeChengRenkeFragment extends BaseLazyFragment {

    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Replaced by either the response data or the cached copy; both adapters read this field at
     * bind time, so it must be set before renderRows runs.
     */
    private KeChengBiaoModel scheduleModel = new KeChengBiaoModel();
    /**
     * The user's kid, user type and the id argument are concatenated without separators, so each
     * user and id pair gets its own cached schedule.
     */
    private String cacheKey;
    private String classId;
    /**
     * 1 selects the teacher schedule; any other value selects the class schedule, both for the
     * request and for how cells are drawn.
     */
    private int kebiaoType;
    /**
     * These three views are reassigned on every row bind, and renderCourses reads
     * courseRecyclerView, so it must run inside the same onBindItem call that set it.
     */
    private TextView jieciText;
    private RecyclerView courseRecyclerView;
    private LinearLayout rowLayout;

    public KeChengRenkeFragment() {
    }

    public static KeChengRenkeFragment newInstance(int kebiaoType, String classId) {
        KeChengRenkeFragment fragment = new KeChengRenkeFragment();
        Bundle args = new Bundle();
        args.putInt("KEBIAO", kebiaoType);
        args.putString("CLASS_ID", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.layout.kc_recycle;
    }

    @Override
    public void bindView(View view) {
        emptyImage = $(view, ResourceIds.id.kc_img);
        emptyText = $(view, ResourceIds.id.kc_text);
        recyclerView = $(view, ResourceIds.id.kc_recycle);
    }

    @Override
    public void afterView() {
        assert getArguments() != null;
        classId = getArguments().getString("CLASS_ID");
        kebiaoType = getArguments().getInt("KEBIAO");
        cacheKey = SessionManager.getInstance().getUser(getActivity()).getKid() + SessionManager.getInstance().getUser(getActivity()).getUser_type() + classId;
        loadSchedule();
    }

    private void loadSchedule() {
        // Only the endpoint and the parameter name follow the type; the value sent is always the
        // CLASS_ID argument, which holds a teacher id for type 1.
        String method = kebiaoType == 1 ? "3in1/schedule/teacher" : "3in1/schedule/class";
        String methodId = kebiaoType == 1 ? "teacher_id" : "class_id";
        HttpRequests.createStudentRequest(getActivity(), method)
                .addHeader("k12av", "1.1")

                .addParams(methodId, classId).build()
                .execute(new BaseHttpCallback<BaseModel<KeChengBiaoModel>>() {

            @Override
            public void onSuccess(BaseModel<KeChengBiaoModel> response) {
                handleSchedule(response);
            }

            @Override
            public void onFail(ws_ret result) {

                // Failures and no-data replies both fall back to the cache, so a schedule fetched
                // earlier can still be shown when the request fails.
                showCacheOrMessage(result.getMsg());

            }

            public void handleSchedule(BaseModel<KeChengBiaoModel> model) {
                // A response is usable only if it has data with a non-empty week_day list;
                // anything else is handled like a failure, with the fixed no-schedule message.
                if (model.getData() != null && model.getData().getWeek_day() != null && model.getData().getWeek_day().size() != 0) {
                    if (scheduleModel != null) {
                        scheduleModel = new KeChengBiaoModel();
                    }
                    scheduleModel = model.getData();
                    emptyImage.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    buildSchedule();
                } else {
                    showCacheOrMessage("暂无课程表");
                }
            }

            @Override
            public void onNoData(ws_ret result) {
                showCacheOrMessage(result.getMsg());

            }
        });

    }

    /**
     * Row 0 gets an empty name and one course per weekday whose name is that weekday, so the
     * header is drawn by the same adapters as the period rows. With five weekdays the header has
     * five cells, and every period grid also has five columns.
     */
    private void buildSchedule() {
        //首行为星期表头
        KeChengBiaoModel.ListBean shuzhu1 = new KeChengBiaoModel.ListBean();
        shuzhu1.setName("");
        List<KeChengBiaoModel.ListBean.CourseBean> shujihe = new ArrayList<>();
        for (String item : scheduleModel.getWeek_day()) {
            KeChengBiaoModel.ListBean.CourseBean zhouyi = new KeChengBiaoModel.ListBean.CourseBean();
            zhouyi.setName(item);
            zhouyi.setClass_name("");
            shujihe.add(zhouyi);
        }
        shuzhu1.setCourse(shujihe);
        scheduleModel.getList().add(0, shuzhu1);

        // The header is inserted before the model is cached, and showCacheOrMessage renders a
        // loaded model without inserting another header.
        PrefsHelper.putObject(getActivity(), cacheKey, scheduleModel);
        renderRows();

    }

    private void showCacheOrMessage(String text) {
        if (scheduleModel != null) {
            scheduleModel = new KeChengBiaoModel();
        }
        // The cache is read whatever the message is; the text appears only when there is no cached
        // model or it lacks a week_day list.
        scheduleModel = (KeChengBiaoModel) PrefsHelper.getObject(getActivity(), cacheKey);
        if (scheduleModel == null || scheduleModel.getWeek_day() == null) {

            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(text);
            recyclerView.setVisibility(View.GONE);
        } else {

            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            renderRows();
        }

    }


    /**
     * Each entry of the model's list becomes one row: row 0 is the weekday header with a blank
     * label, and later rows show the period name in bold on the left.
     */
    public void renderRows() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new NormalAdapter<KeChengBiaoModel.ListBean>(scheduleModel.getList(), ResourceIds.layout.item_kechengbiao_recycle) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int row) {
                rowLayout = holder.getView(ResourceIds.id.item_layout);
                jieciText = holder.getView(ResourceIds.id.item_jieci);
                courseRecyclerView = holder.getView(ResourceIds.id.item_recycle);
                if (row == 0) {
                    jieciText.setText("");
                } else {
                    jieciText.setTypeface(Typeface.DEFAULT_BOLD);
                    jieciText.setText(scheduleModel.getList().get(row).getName());
                }

                // Only the header row gets the 10dp top margin; other rows with courses are reset
                // to wrap content further down.
                if (row == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, Utils.dip2px(getActivity(), 10), 0, 0);
                    rowLayout.setLayoutParams(params);
                }
                // The header row, and any row that follows a row with no courses, get 1dp top and
                // bottom padding.
                if (row != 0) {
                    if (scheduleModel.getList().get(row - 1).getCourse() == null || scheduleModel.getList().get(row - 1).getCourse().size() == 0) {
                        rowLayout.setPadding(0, Utils.dip2px(getActivity(), 1), 0, Utils.dip2px(getActivity(), 1));
                    }
                } else {
                    rowLayout.setPadding(0, Utils.dip2px(getActivity(), 1), 0, Utils.dip2px(getActivity(), 1));
                }

                // A period with no courses collapses to a 10dp grey strip that acts as a
                // separator, and its grid is not filled.
                if (scheduleModel.getList().get(row).getCourse() == null || scheduleModel.getList().get(row).getCourse().size() == 0) {

                    rowLayout.setPadding(0, Utils.dip2px(getActivity(), 1), 0, Utils.dip2px(getActivity(), 1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 10));
                    rowLayout.setBackgroundResource(ResourceIds.color._f8f8f8);
                    courseRecyclerView.setBackgroundResource(ResourceIds.color._f8f8f8);
                    rowLayout.setLayoutParams(params);

                } else {
                    // Rows other than the header are reset to wrap content, undoing the fixed 10dp
                    // height that a recycled separator row may still carry.
                    if (row != 0) {
                        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    rowLayout.setBackgroundResource(0);
                    courseRecyclerView.setBackgroundResource(0);
                    // Row 0 and even rows share one label background and odd rows use the other,
                    // giving alternating stripes; renderCourses applies the same rule to the
                    // cells.
                    if (row == 0 || row % 2 == 0) {
                        jieciText.setBackgroundResource(ResourceIds.color._FCFCFC);
                    } else {
                        jieciText.setBackgroundResource(ResourceIds.color._ffffff);
                    }
                    renderCourses(row);
                }

            }
        });
    }

    /**
     * The span count equals the number of weekdays, so each course in the row takes one column;
     * with five weekdays, ten courses would wrap onto two grid lines.
     */
    private void renderCourses(final int row) {
        courseRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), scheduleModel.getWeek_day().size()));
        courseRecyclerView.setAdapter(new NormalAdapter<KeChengBiaoModel.ListBean.CourseBean>(scheduleModel.getList().get(row).getCourse(), ResourceIds.layout.item_kechengbiao_text) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int col) {
                LinearLayout shuzhuLayout = holder.getView(ResourceIds.id.item_layout);
                TextView banjiText = holder.getView(ResourceIds.id.item_banji);
                TextView kemuText = holder.getView(ResourceIds.id.item_kemu);

                //标题项
                if (row == 0) {
                    banjiText.setVisibility(View.GONE);
                    kemuText.setVisibility(View.VISIBLE);
                    kemuText.setText(scheduleModel.getList().get(row).getCourse().get(col).getName());
                    kemuText.setTextColor(getResources().getColor(ResourceIds.color._444444));
                    kemuText.setTextSize(15);
                    kemuText.setTypeface(Typeface.DEFAULT_BOLD);

                } else {
                    // Period cells always show the course name. For a teacher schedule the class
                    // name becomes the main size-15 line and the course name shrinks to size 10 in
                    // grey, while a class schedule hides the class name.
                    kemuText.setVisibility(View.VISIBLE);
                    kemuText.setText(scheduleModel.getList().get(row).getCourse().get(col).getName());
                    //老师课表
                    if (kebiaoType == 1) {
                        banjiText.setVisibility(View.VISIBLE);
                        banjiText.setText(scheduleModel.getList().get(row).getCourse().get(col).getClass_name());
                        banjiText.setTextColor(getResources().getColor(ResourceIds.color._444444));
                        banjiText.setTextSize(15);
                        banjiText.setTypeface(Typeface.DEFAULT);
                        kemuText.setTextColor(getResources().getColor(ResourceIds.color._888888));
                        kemuText.setTextSize(10);
                        kemuText.setTypeface(Typeface.DEFAULT);
                    }
                    //班级课表
                    else {
                        banjiText.setVisibility(View.GONE);
                        kemuText.setTextColor(getResources().getColor(ResourceIds.color._444444));
                        kemuText.setTextSize(15);
                        kemuText.setTypeface(Typeface.DEFAULT);

                    }
                }
                // Cell backgrounds follow the same row parity as the period label in renderRows,
                // so each stripe runs across the whole row.
                if (row == 0 || row % 2 == 0) {
                    shuzhuLayout.setBackgroundResource(ResourceIds.color._FCFCFC);
                } else {
                    shuzhuLayout.setBackgroundResource(ResourceIds.color.white);
                }

            }
        });

    }
}
