/*
 * Shows a class's lesson records as a paged list, filtered by date range and record type, and can
 * swap that list for a four-column grid of the class's students. afterView reads the class and
 * course ids from the arguments that newInstance builds, then requests the student list once and
 * the first page of records. Paging uses last_id as a cursor shared between the refresh listener
 * and the list callback: "0" asks for the first page, the callback stores the server's last_id
 * after each page, and "-1" means there are no more pages. isRefresh tells the callback whether to
 * clear ketangList before appending, and showLessons then either rebuilds the adapter or only
 * notifies it. The date picker and the type popup change fromDate, toDate or types and then start
 * a refresh.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.listener.NetTaskListener;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds.ColorRes;
import com.elretra.manager.teachermodule.ResourceIds.DrawableRes;
import com.elretra.manager.teachermodule.ResourceIds.DrawableRes2;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.activity.KeTangFenXiTongJiActivity;
import com.elretra.manager.teachermodule.activity.KetangFenxiStuActivity;
import com.elretra.manager.teachermodule.activity.KetangFenxiVideoListActivity;
import com.elretra.manager.teachermodule.response.KetangStudentModel;
import com.elretra.manager.teachermodule.response.KetangfenxiModel;
import com.elretra.manager.teachermodule.utils.StringUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.CoursePopupWindow;
import com.elretra.manager.teachermodule.widget.DateRangePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick handles the date row, the student toggle and the type filter, dispatching on the
 * clicked view's id.
 */
public class KetangFenxiFragment extends BaseFragment implements NetTaskListener, View.OnClickListener {
    private MultiStateView multiStateView;
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recycler;
    private RecyclerView mStuRecycle;
    private LinearLayout mRiqiLayout;
    private TextView mRiqi;
    private TextView mXuesheng;
    private LinearLayout mQuanbuLayout;
    private TextView mQuanbu;

    /**
     * Rebuilt on the first page and on every refresh; a load-more only notifies it.
     */
    private NormalAdapter lessonAdapter;
    /**
     * Replaced with a new adapter each time the student grid is opened.
     */
    private NormalAdapter studentAdapter;

    /**
     * These three come from the arguments bundle and are sent as request parameters.
     */
    private String classId;
    private String className;
    private String courseId;
    /**
     * Latest list response; it stays null until a page arrives, and load-more stops early while it
     * is null.
     */
    private KetangfenxiModel fenxiModel;
    int pageCount = 0;
    private String fromDate = "";
    private String toDate = "";
    /**
     * Paging cursor sent as the request's last_id: "0" for the first page, otherwise the value
     * from the previous response, with "-1" meaning the last page was reached.
     */
    private String last_id = "0";
    /**
     * Index picked in the type popup (0, 1 or 2 for the three entries) and sent as the types
     * parameter.
     */
    private int types = 0;
    /**
     * Tracks which view is showing; onResume matches it to whether the lesson list is hidden.
     */
    private boolean isStuViewShowing;
    /**
     * True for pull-to-refresh and the first load, so the next page replaces ketangList; false for
     * load-more, so the page is appended.
     */
    private boolean isRefresh = true;
    /**
     * The same list instance backs lessonAdapter, so clearing or appending here followed by a
     * notify updates the rows.
     */
    private List<KetangfenxiModel.ListBean> ketangList = new ArrayList<>();
    /**
     * Filled only once by the student request; the student adapter reads it by position.
     */
    private List<KetangStudentModel.ListBean> studentList = new ArrayList<>();

    @Override
    public int viewById() {
        return LayoutRes2.fragment_ketangfenxi;
    }

    @Override
    public void bindView(View view) {
        multiStateView = (MultiStateView) $(view, IdRes2.ktfx_multistateview);
        refreshLayout = (MaterialRefreshLayout) $(view, IdRes2.ktfx_materialLayout);
        recycler = (RecyclerView) $(view, IdRes2.ktfx_recycle);
        mStuRecycle = (RecyclerView) $(view, IdRes2.ktfx_stu_recycle);
        mRiqiLayout = (LinearLayout) $(view, IdRes2.ktfx_riqi_layout);
        mRiqi = (TextView) $(view, IdRes2.ktfx_riqi);
        mXuesheng = (TextView) $(view, IdRes2.ktfx_xuesheng);
        mQuanbuLayout = (LinearLayout) $(view, IdRes2.ktfx_quanbu_layout);
        mQuanbu = (TextView) $(view, IdRes2.ktfx_quanbu);
        // The date row listener is registered again in afterView; the student toggle is registered
        // again after the student request ends.
        mRiqiLayout.setOnClickListener(this);
        mXuesheng.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Set true here, then onResume matches it to whether the lesson list is hidden.
        isStuViewShowing = true;
        // getArguments is used without a null check, so the fragment must be created through
        // newInstance.
        classId = getArguments().getString("classid");
        className = getArguments().getString("classname");
        courseId = getArguments().getString("courseid");
        mRiqiLayout.setOnClickListener(this);
        mQuanbuLayout.setOnClickListener(this);
        setupRefresh();
        // The two requests run independently; neither callback waits for the other.
        loadStudents();
        loadTodayRecord();
    }

    /**
     * Packs the three ids under the keys that afterView reads back.
     */
    public static KetangFenxiFragment newInstance(String classid, String classname, String courseid) {
        KetangFenxiFragment fragment = new KetangFenxiFragment();
        Bundle bundle = new Bundle();
        bundle.putString("classid", classid);
        bundle.putString("classname", classname);
        bundle.putString("courseid", courseid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupRefresh() {
        // Enables the bottom load-more gesture that calls onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh always restarts from the first page and marks the result as a
                // replacement.
                last_id = "0";
                isRefresh = true;
                loadTodayRecord();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                if (fenxiModel == null) {
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                // Takes the cursor from the last response rather than the field, so a load-more
                // continues from the page actually received.
                last_id = String.valueOf(fenxiModel.getPagenation().getLast_id());
                // Example: after the final page the server returns -1, so this branch only closes
                // the loader and shows the "no more data" snackbar instead of requesting again.
                if (!last_id.equals("-1")) {
                    isRefresh = false;
                    loadTodayRecord();
                } else {
                    refreshLayout.finishRefreshLoadMore();
                    SnackbarUtils.showShortSnackbar(recycler, "没有更多数据");
                }
            }
        });

    }

    private void loadTodayRecord() {
        // Turns the end marker back into a first-page request, so "-1" is never sent to the
        // server.
        if (last_id.equals("-1")) {
            last_id = "0";
        }
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("types", String.valueOf(types))
                .addParams("from", fromDate)
                .addParams("to", toDate)
                .addParams("last_id", last_id)
                .build()
                .execute(new BaseHttpCallback<BaseModel<KetangfenxiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangfenxiModel> o) {
                        handleModel(o);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // Any failure replaces the whole list area with the error state, including
                        // a failed load-more.
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showEmptyState();
                    }

                    @Override
                    public void onAfter() {
                        // Both indicators are closed after every outcome, since this one method
                        // serves refresh and load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                    }

                    public void handleModel(BaseModel<KetangfenxiModel> model) {
                        // Content is shown before the page is checked; an empty page then switches
                        // to the empty state.
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        fenxiModel = model.getData();
                        // Clearing happens only on refresh, so a load-more page is appended after
                        // the rows already shown.
                        if (isRefresh) {
                            if (ketangList != null && ketangList.size() != 0) {
                                ketangList.clear();
                            }
                        }
                        // An empty page shows the empty state on both refresh and load-more.
                        if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                            showEmptyState();
                        } else {

                            ketangList.addAll(model.getData().getList());
                            // Stores the new cursor right away, so the next load-more or a later
                            // -1 check sees this page's value.
                            last_id = String.valueOf(fenxiModel.getPagenation().getLast_id());
                            // The data is merged even when detached, but views are touched only
                            // while the fragment is attached.
                            if (!isAttached()) {
                                return;
                            }
                            showLessons();
                        }
                    }
                });
    }

    /**
     * Reports whether the fragment is still attached and can touch its views.
     */
    public boolean isAttached() {
        // Both checks must pass: isAdded covers a fragment not yet added or already removed, and
        // isDetached covers one that was detached but is still held.
        if (isAdded() && !isDetached()) {
            return true;
        }
        return false;
    }

    private void loadStudents() {
        // The student list is requested only with the class id, with none of the date or type
        // filters.
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/student_list_v5")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<KetangStudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStudentModel> o) {
                        handleStudents(o);
                    }

                    @Override
                    public void onFail(ws_ret result) {

                    }

                    @Override
                    public void onNoData(ws_ret result) {

                    }

                    @Override
                    public void onAfter() {
                        // Re-registers the student toggle once the request ends, but only while
                        // the fragment is not hidden.
                        if (isShown) {
                            mXuesheng.setOnClickListener(KetangFenxiFragment.this);
                        }
                    }

                    public void handleStudents(BaseModel<KetangStudentModel> model) {
                        // Fills the list only while it is empty, so a repeated response does not
                        // add the students twice.
                        if (studentList == null || studentList.size() == 0) {
                            studentList.addAll(model.getData().getList());
                        }
                        // Cuts each name at the first "·": for example "Li·Ming" becomes "Li", and
                        // a name without the dot is kept as it is.
                        for (KetangStudentModel.ListBean bean : studentList) {
                            String name = bean.getName();
                            if (!StringUtils.isEmpty(name)) {
                                int index = name.indexOf("·");
                                if (index != -1)
                                    bean.setName(name.substring(0, index));
                            }
                        }
                    }
                });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isShown always mirrors the opposite of hidden, and the student callback reads it.
        if (hidden) {
            isShown = false;
        } else {
            isShown = true;
        }

    }

    /**
     * Starts true, since the fragment is visible until onHiddenChanged reports otherwise.
     */
    boolean isShown = true;

    private void showEmptyState() {
        // Callbacks can arrive after the fragment has left its activity; without this check the
        // view and resource lookups below would run on a detached fragment.
        if (!isAttached()) {
            return;
        }

        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        final IconTextView emptyIcon = (IconTextView) multiStateView.findViewById(IdRes2.empty_icon_text);
        TextView emptyText = (TextView) multiStateView.findViewById(IdRes2.empty_text);
        // The default empty icon glyph and text are cleared, so only the drawable background below
        // is visible.
        emptyIcon.setText("");
        emptyText.setVisibility(View.GONE);
        emptyIcon.setBackground(getResources().getDrawable(DrawableRes2.ketang_wuneirong));
    }

    private void showLessons() {

        // A new adapter on refresh also resets the RecyclerView's position and layout manager;
        // otherwise the existing adapter already shares ketangList and only needs a notify.
        if (lessonAdapter == null || isRefresh) {
            lessonAdapter = new NormalAdapter<KetangfenxiModel.ListBean>(ketangList, LayoutRes2.item_ketangfenxi) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView tvTitle = (TextView) holder.getView(IdRes2.ktfx_item_title);
                    TextView tvType = (TextView) holder.getView(IdRes2.ktfx_item_type);
                    TextView tvTime = (TextView) holder.getView(IdRes2.ktfx_item_time);
                    TextView tvText = (TextView) holder.getView(IdRes2.ktfx_item_text);
                    TextView tvRight = (TextView) holder.getView(IdRes2.ktfx_item_zheng);
                    KetangfenxiModel.ListBean lessonsBean = ketangList.get(position);
                    tvTitle.setText(lessonsBean.getTitle());
                    // Shows the weekday, then the create time formatted as month, day and
                    // hour:minute.
                    tvTime.setText(lessonsBean.getWeekday() + " " + TeacherUtils.formatDate(lessonsBean.getCreate_time(), "MM月dd日 HH:mm"));
                    // These defaults stay in place for any type other than 1, 2 or 3, so such rows
                    // get no badge background, label or figures.
                    int typeBackground = 0;
                    String text = "";
                    String subText = "";
                    // Types 1 and 2 are practice records. score_mode 1 shows the average score,
                    // otherwise the accuracy; for example avg 85 gives "平均分:" and "85分", and
                    // accuracy 90 gives "正确率:" and "90%".
                    if (lessonsBean.getType() == 1 || lessonsBean.getType() == 2) {
                        typeBackground = DrawableRes.ktfx_type_bg;
                        tvType.setText("练习");
                        tvType.setTextColor(getResources().getColor(ColorRes._62B4FB));
                        subText = "正确率:";
                        if (lessonsBean.getScore_mode() == 1) {
                            subText = "平均分:";
                            text = lessonsBean.getAvg_score() + "分";
                        } else {
                            text = lessonsBean.getQuestion_accuracy() + "%";
                        }
                    } else if (lessonsBean.getType() == 3) {
                        typeBackground = DrawableRes.ktfx_type_bglu;
                        tvType.setText("录屏");
                        tvType.setTextColor(getResources().getColor(ColorRes._fecc75));
                        subText = "时长:";
                        text = TeacherUtils.formatDuration(lessonsBean.getDuration());
                    } else {
                        tvType.setText("");
                        tvType.setTextColor(0);
                    }

                    tvType.setBackgroundResource(typeBackground);
                    tvText.setText(subText);
                    tvRight.setText(text);
                    // Visibility is set in every branch because recycled row views keep the state
                    // of their previous row; a recording with duration 0 hides both labels.
                    if (lessonsBean.getType() == 3) {
                        if (lessonsBean.getDuration() == 0) {
                            tvRight.setVisibility(View.GONE);
                            tvText.setVisibility(View.GONE);
                        } else {
                            tvRight.setVisibility(View.VISIBLE);
                            tvText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvRight.setVisibility(View.VISIBLE);
                        tvText.setVisibility(View.VISIBLE);
                    }
                }
            };
            lessonAdapter.setItemClickListener(position -> {
                // Recordings open the video list keyed by record_key; every other type opens the
                // statistics screen with the title, type id, content id and class id.
                if (ketangList.get(position).getType() == 3) {
                    Intent intent = new Intent(getActivity(), KetangFenxiVideoListActivity.class);
                    intent.putExtra("uri", ketangList.get(position).getRecord_key());
                    intent.putExtra("name", ketangList.get(position).getTitle());
                    launchIntent(intent);
                } else {
                    //进入详情
                    Intent intent = new Intent(getActivity(), KeTangFenXiTongJiActivity.class);
                    intent.putExtra("title", ketangList.get(position).getTitle());
                    intent.putExtra("type_id", ketangList.get(position).getType());
                    intent.putExtra("content_id", ketangList.get(position).getContent_id());
                    intent.putExtra("class_id", classId);
                    launchIntent(intent);
                }
            });

            LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Lets the RecyclerView measure itself from its items while nested in the refresh
            // layout.
            manager.setAutoMeasureEnabled(true);
            recycler.setLayoutManager(manager);
            recycler.setAdapter(lessonAdapter);
        } else {
            lessonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStuViewShowing = multiStateView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == IdRes2.ktfx_riqi_layout) {
            final DateRangePickerDialog timeRangePickerDialog = new DateRangePickerDialog(getActivity());
            timeRangePickerDialog.setOnDateSelectedListener((from, to) -> {
                // An empty end of the range keeps the previous value, but the label below still
                // shows the raw strings, including an empty one.
                if (!TextUtils.isEmpty(from)) {
                    fromDate = from;
                }
                if (!TextUtils.isEmpty(to)) {
                    toDate = to;
                }
                mRiqi.setText(from + "~" + to);
                // Resets paging so the refresh started next asks for the first page with the new
                // range.
                last_id = "0";
                refreshLayout.autoRefresh();
            });
            // Dims the activity window while the picker is open; the dismiss listener restores it.
            setWindowAlpha(getActivity(), 0.5f);
            timeRangePickerDialog.showAtLocation(mRiqiLayout, Gravity.BOTTOM, 0, 0);
            timeRangePickerDialog.setOnDismissListener(() -> setWindowAlpha(getActivity(), 1.0f));
        } else if (id == IdRes2.ktfx_xuesheng) {
            // When the grid is showing, the toggle brings the lesson list back; otherwise it hides
            // the list and builds the grid again.
            if (isStuViewShowing) {
                mStuRecycle.setVisibility(View.GONE);
                multiStateView.setVisibility(View.VISIBLE);
                mXuesheng.setTextColor(getResources().getColor(ColorRes._4a4a4a));
            } else {
                mStuRecycle.setVisibility(View.VISIBLE);
                multiStateView.setVisibility(View.GONE);
                mXuesheng.setTextColor(getResources().getColor(ColorRes._D63E3E));
                showStudents();
            }
            // Flipped after both branches, so the flag always tracks the view that is now showing.
            isStuViewShowing = !isStuViewShowing;
        } else if (id == IdRes2.ktfx_quanbu_layout) {
            final List<String> list = new ArrayList<>();
            list.add("全部");
            list.add("练习");
            list.add("录屏");
            //全部 练习  录屏
            final CoursePopupWindow coursePopupWindow = new CoursePopupWindow(getActivity(), list, types);
            coursePopupWindow.setOnCourseSelectedListener((course, position) -> {
                // The popup position is sent as types directly, so the order of the three labels
                // above defines the server's type codes.
                types = position;
                coursePopupWindow.dismiss();
                mQuanbu.setText(list.get(position));
                refreshLayout.autoRefresh();
            });
            setWindowAlpha(getActivity(), 0.5f);
            coursePopupWindow.setOnDismissListener(() -> setWindowAlpha(getActivity(), 1.0f));
            coursePopupWindow.showAsDropDown(mQuanbuLayout);
        }
    }

    private void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Only exactly 1 clears the dim flag; any other value, such as the 0.5 used while a popup
        // is open, adds it.
        if (alpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // The changed attributes take effect only once they are written back to the window.
        activity.getWindow().setAttributes(lp);
    }

    private void showStudents() {
        // Four students per row; the layout manager is replaced each time the grid is opened.
        mStuRecycle.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        studentAdapter = null;
        studentAdapter = new NormalAdapter<KetangStudentModel.ListBean>(studentList, LayoutRes2.layout_ketangfenxi_stu) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView stuimg = (SimpleDraweeView) holder.getView(IdRes2.item_ktfx_stuimg);
                TextView stunum = (TextView) holder.getView(IdRes2.item_ktfx_stunum);
                TextView stuname = (TextView) holder.getView(IdRes2.item_ktfx_stuname);
                // Students without a picture get an avatar generated from name and sex; others
                // load the picture through a Fresco controller sized to the view's current width
                // and height.
                if (TextUtils.isEmpty(studentList.get(position).getPicture())) {
                    Utils.loadAvatar(getActivity(), studentList.get(position).getName(), String.valueOf(studentList.get(position).getSex()), stuimg, studentList.get(position).getPicture(), 24);
                } else {
                    DraweeController controller = TeacherUtils.buildController(TeacherUtils.buildRequest(Utils.buildImageRequest(getActivity(), studentList.get(position).getPicture(), stuimg.getWidth(), stuimg.getHeight(), Utils.IMGTYPE.WH)));
                    stuimg.setController(controller);
                }
                stunum.setText(studentList.get(position).getSequence_no());
                stuname.setText(studentList.get(position).getName());
            }
        };
        mStuRecycle.setAdapter(studentAdapter);
        // Opens the per-student screen with the course id, student id, name and class id.
        studentAdapter.setItemClickListener(position -> {
            Intent intent = new Intent(getActivity(), KetangFenxiStuActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("studentId", studentList.get(position).getStudent_id());
            intent.putExtra("studentName", String.valueOf(studentList.get(position).getName()));
            intent.putExtra("class_id", classId);
            launchIntent(intent);
        });
    }
}
