/*
 * Shows a paged list of exercises that can be filtered by course and by status. The course filter
 * comes from a 4-column grid in a popup, and the status filter from three tabs with indices 0, 1
 * and 2. initData builds the course filter list from the session, and setupTopBar wires up the
 * popup and the pull-to-refresh layout. Every filter change resets lastId, sets reloadFlag and
 * calls autoRefresh, whose onRefresh runs loadData. loadData sends two requests: a count for the
 * 待完成 tab label, and one page of the list starting at lastId, which is appended to exerciseItems.
 * The activity registers on EventBus in initData and unregisters in onDestroy.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ExStatussModel;
import com.elretra.manager.parentmodule.response.LianxiListCount;
import com.elretra.manager.parentmodule.response.LianxiListModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every clickable view, including the popup background, is routed to the single onClick below,
 * which dispatches on the view id.
 */
public class LianxiNewIndexActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Sent as course_id in both requests. It starts at 0, the id given to the 全科 entry that
     * initData puts first in screenItems, so the first load covers all courses.
     */
    private int courseId = 0; //课程id
    /**
     * Index of the selected tab: 0 全部, 1 待完成, 2 已完成. It is sent unchanged as the status parameter
     * on every pull-down refresh and load-more.
     */
    private int statusFilter = 0; //状态过滤
    /**
     * Paging cursor. 0 asks for the first page, and each non-empty page replaces it with that
     * page's last_id. onRefreshLoadMore treats -1 as the end of the list.
     */
    private int lastId = 0; //列表滚动块
    private MaterialRefreshLayout refreshLayout; //下拉刷新
    private RecyclerView recycler; //load列表数据
    private LinearLayout yiwanTab; //已完成tab
    private LinearLayout daiwanTab; //待完成tab
    private LinearLayout quanbuTab; //全部tab
    private TextView yiwanText;
    private TextView daiwanText;
    private TextView quanbuText;
    private View yiwanIndicator;
    private View daiwanIndicator;
    private View quanbuIndicator;
    private TextView emptyText; // 空数据
    private MarqueeTextView titleText; //标题
    private IconTextView rightButton; //菜单按钮
    private IconTextView backButton; //返回按钮
    private RecyclerView popupRecycler; //弹窗显示
    private PopupWindow popupWindow = new PopupWindow(); //弹窗显示
    private View popupView; //弹窗显示
    /**
     * The popup toggle in onClick decides from this flag, not from the window itself, so every
     * path that dismisses the popup also sets this flag to false.
     */
    private boolean popupShowing; //弹窗显示
    private NormalAdapter screenAdapter; //筛选列表adapter
    /**
     * Backing list of the popup adapter. The index passed to the item click listener is an index
     * into this list.
     */
    private List<ExStatussModel> screenItems = new ArrayList<>(); //筛选列表数据
    private List<CourseModel.ListEntity> courses; //可筛选课程列表
    private String functionName; //功能名称
    /**
     * Used only for the first title. Course switches build the title from the tapped entry's name.
     */
    private String allCourseLabel = "全科";
    private NormalAdapter listAdapter; //练习列表adapter
    /**
     * Holds every page loaded so far. listAdapter keeps this same list object, so the list is
     * cleared and filled in place and never replaced.
     */
    private List<LianxiListModel.ListBean> exerciseItems = new ArrayList<>(); //练习列表数据
    /**
     * Set by the count request's outcome callbacks and read in its onAfter to build the 待完成 label.
     */
    private String countText = "";
    /**
     * Set whenever loading restarts from the first page. The next successful list response clears
     * the old items once and resets the flag, so later load-more pages are appended.
     */
    private boolean reloadFlag = false;
    LianxiListModel listModel = null;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_lianxinew_list;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        rightButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
        quanbuTab = (LinearLayout) findView(ParentResources.Id.lx_quanbu);
        quanbuText = (TextView) findView(ParentResources.Id.lx_quanbu_t);
        quanbuIndicator = findView(ParentResources.Id.lx_quanbu_v);
        daiwanTab = (LinearLayout) findView(ParentResources.Id.lx_daiwan);
        daiwanText = (TextView) findView(ParentResources.Id.lx_daiwan_t);
        daiwanIndicator = findView(ParentResources.Id.lx_daiwan_v);
        yiwanTab = (LinearLayout) findView(ParentResources.Id.lx_yiwan);
        yiwanText = (TextView) findView(ParentResources.Id.lx_yiwan_t);
        yiwanIndicator = findView(ParentResources.Id.lx_yiwan_v);
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.lx_refrsh);
        recycler = (RecyclerView) findView(ParentResources.Id.lx_recycle);
        emptyText = (TextView) findView(ParentResources.Id.lx_txt);
        // The top-bar buttons, the three tabs and the empty-state text all use this activity's
        // onClick.
        rightButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        quanbuTab.setOnClickListener(this);
        daiwanTab.setOnClickListener(this);
        yiwanTab.setOnClickListener(this);
        // The empty-state text works as a retry button: tapping it calls autoRefresh, which
        // reloads the list.
        emptyText.setOnClickListener(this);
    }


    @Override
    public void initData() {
        // Events are delivered to receiverEventBus. This registration is undone in onDestroy.
        EventBus.getDefault().register(this);
        // The result of getCourseInfo is used directly, so the session must already hold course
        // info when this screen opens.
        courses = SessionManager.getInstance().getCourseInfo(LianxiNewIndexActivity.this).getList();
        // The launching intent must carry extras. function_name becomes the title prefix: for "练习"
        // the first title is "练习(全科)".
        functionName = getIntent().getExtras().getString("function_name");
        titleText.setText(functionName + "(" + allCourseLabel + ")");

        // Clearing first stops entries from being duplicated if initData runs again.
        if (screenItems != null) screenItems.clear();

        if (courses != null && courses.size() != 0) {
            for (CourseModel.ListEntity item : courses) {
                // The course with id 0 starts selected, which matches the initial courseId of 0.
                // All other courses start unselected.
                if (item.getCourse_id() == 0) {
                    screenItems.add(new ExStatussModel(item.getCourse_id(), item.getCourse_name(), true));
                } else {
                    screenItems.add(new ExStatussModel(item.getCourse_id(), item.getCourse_name(), false));
                }
            }
        }
        // Puts a selected 全科 entry with id 0 first when the session list does not already start
        // with one. For example, courses 语文(3) and 数学(5) give 全科, 语文, 数学. If the course list is
        // empty, no 全科 entry is added and the popup stays empty.
        if (screenItems != null && screenItems.size() != 0) {
            if (!screenItems.get(0).getName().equals("全科"))
                screenItems.add(0, new ExStatussModel(0, "全科", true));
        }
        // screenItems is already filled here, before setupPopup hands it to the grid adapter.
        setupTopBar();

    }

    private void setupTopBar() {
        //右上角筛选弹窗
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(ParentResources.StringRes.icon_exercise);
        rightButton.setTextSize(24);
        setupPopup();
        setupRefresh();
    }

    private void setupRefresh() {
        // The first load of the screen comes from this delayed autoRefresh, which fires onRefresh
        // below.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Turns on pull-up loading, which calls onRefreshLoadMore.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down restarts at the first page and sets reloadFlag, so the next response
                // replaces the list instead of adding to it.
                lastId = 0;
                reloadFlag = true;
                loadData(statusFilter);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // With no more pages, no request is sent, but the load-more indicator must still
                // be finished here, since otherwise nothing would stop it.
                if (lastId == -1) {
                    SnackbarUtils.showShortSnackbar(recycler, "已无更多数据");
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    // reloadFlag stays false, so the page at the current lastId is appended to the
                    // existing items.
                    loadData(statusFilter);
                }
            }
        });
    }

    private void setupPopup() {
        // The popup is a full-screen layout with a background view and a RecyclerView that holds
        // the course grid.
        popupView = LayoutInflater.from(LianxiNewIndexActivity.this).inflate(ParentResources.Layout.pop_exercise_recycle, null);
        popupRecycler = (RecyclerView) popupView.findViewById(ParentResources.Id.pop_exercise_recycle);
        // Taps on the background reach the pop_exercise_view branch of onClick, which closes the
        // popup.
        popupView.findViewById(ParentResources.Id.pop_exercise_view).setOnClickListener(this);
        popupWindow.setContentView(popupView);
        // MATCH_PARENT width and height make the popup fill the screen. The pop_exercise_view
        // click handler in onClick closes it when the area outside the grid is tapped.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });

        // Each cell shows the course name, in the _ff3b30 color when selected and in black
        // otherwise. The colors come from each entry's selected flag, which the item click
        // listener updates.
        screenAdapter = new NormalAdapter<ExStatussModel>(screenItems, ParentResources.Layout.item_exercise_pop_screen) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(ParentResources.Id.tvType);
                textView.setText(screenItems.get(position).getName());
                if (screenItems.get(position).isSelected()) {
                    textView.setTextColor(getResources().getColor(ParentResources.Color2._ff3b30));
                } else {
                    textView.setTextColor(getResources().getColor(ParentResources.Color2.black));
                }
            }
        };
        // Closes the popup and marks only the tapped entry as selected. It then switches courseId
        // and reloads from the first page. For example, tapping 数学 with id 5 sets the title to
        // "练习(数学)" and courseId to 5, and lastId back to 0.
        screenAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                popupShowing = false;
                popupWindow.dismiss();
                for (int j = 0; j < screenItems.size(); j++) {
                    if (j == i) {
                        titleText.setText(functionName + "(" + screenItems.get(j).getName() + ")");
                        screenItems.get(j).setSelected(true);
                        courseId = screenItems.get(j).getId();
                        lastId = 0;
                        reloadFlag = true;
                        // This runs only for the tapped index, so each click starts exactly one
                        // refresh.
                        refreshLayout.autoRefresh();
                    } else {
                        screenItems.get(j).setSelected(false);
                    }
                }
                // Redraws the grid so the selection colors match the new selected flags.
                screenAdapter.notifyDataSetChanged();
            }
        });


        // Course filters are laid out in 4 columns.
        GridLayoutManager layoutManager = new GridLayoutManager(LianxiNewIndexActivity.this, 4);
        layoutManager.setAutoMeasureEnabled(true);
        popupRecycler.setHasFixedSize(true);
        popupRecycler.setLayoutManager(layoutManager);
        popupRecycler.setAdapter(screenAdapter);

    }

    @Override
    public void onClick(View view) {
        // The ids compared below are the ones given click listeners in initView and setupPopup.
        int viewId = view.getId();
        if (viewId == ParentResources.Id.normal_topbar_back) {
            onBackPressed();
        } else if (viewId == ParentResources.Id.normal_topbar_right2) {
            // Toggles the popup based on popupShowing. When opening, it drops down below the
            // filter button.
            if (!popupShowing) {
                popupShowing = true;
                popupWindow.showAsDropDown(rightButton);
            } else {
                popupShowing = false;
                popupWindow.dismiss();
            }
        } else if (viewId == ParentResources.Id.pop_exercise_view) {
            // A background tap only dismisses the popup when the flag says it is open, which keeps
            // the flag and the window in step.
            if (popupShowing) {
                popupShowing = false;
                popupWindow.dismiss();
            }
        } else if (viewId == ParentResources.Id.lx_quanbu) {
            // The tab indices passed here are the same values stored in statusFilter and sent as
            // the status parameter.
            switchTab(0);
        } else if (viewId == ParentResources.Id.lx_daiwan) {
            switchTab(1);
        } else if (viewId == ParentResources.Id.lx_yiwan) {
            switchTab(2);
        } else if (viewId == ParentResources.Id.lx_txt) {
            // Retry from the empty state.
            refreshLayout.autoRefresh();
        }
    }

    /**
     * tab切换
     */
    private void switchTab(int type) {
        // The choice is stored first, so both pull-down refresh and load-more use the new status.
        statusFilter = type;
        // The selected tab gets text size 16, the red color and a visible indicator. The others
        // get size 14, the _4a4a4a color and a hidden indicator. A type outside 0 to 2 changes no
        // styling but still reloads.
        switch (type) {
            case 0: {
                quanbuText.setTextSize(16);
                quanbuText.setTextColor(getResources().getColor(ParentResources.Color2.red));
                quanbuIndicator.setVisibility(View.VISIBLE);
                daiwanText.setTextSize(14);
                daiwanText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                daiwanIndicator.setVisibility(View.GONE);
                yiwanText.setTextSize(14);
                yiwanText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                yiwanIndicator.setVisibility(View.GONE);
                break;
            }
            case 1: {
                quanbuText.setTextSize(14);
                quanbuText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                quanbuIndicator.setVisibility(View.GONE);
                daiwanText.setTextSize(16);
                daiwanText.setTextColor(getResources().getColor(ParentResources.Color2.red));
                daiwanIndicator.setVisibility(View.VISIBLE);
                yiwanText.setTextSize(14);
                yiwanText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                yiwanIndicator.setVisibility(View.GONE);
                break;
            }
            case 2: {
                quanbuText.setTextSize(14);
                quanbuText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                quanbuIndicator.setVisibility(View.GONE);
                daiwanText.setTextSize(14);
                daiwanText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                daiwanIndicator.setVisibility(View.GONE);
                yiwanText.setTextSize(16);
                yiwanText.setTextColor(getResources().getColor(ParentResources.Color2.red));
                yiwanIndicator.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Restarts paging and drops the adapter, so setupListAdapter builds and attaches a new one
        // on the next successful response. reloadFlag makes that response clear the old items, and
        // the refresh starts after 500 ms.
        lastId = 0;
        listAdapter = null;
        reloadFlag = true;
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
    }

    /**
     * 加载数据
     */

    private void loadData(int status) {
        //课程练习数量
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/student_count")
                .addHeader("k12av", "1.1")
                .addParams("course_id", String.valueOf(courseId))
                .build().execute(new BaseHttpCallback<BaseModel<LianxiListCount>>() {
            // The count request sends only course_id, not status, so the 待完成 number follows the
            // selected course whichever tab is active.
            @Override
            public void onSuccess(BaseModel<LianxiListCount> o) {
                handleCount(o);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                // No data and failure both blank countText, so the label falls back to plain
                // "待完成".
                countText = "";
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                countText = "";
            }

            public void handleCount(BaseModel<LianxiListCount> model) {
                // A count of 0 is shown as no number: 3 gives "待完成3", while 0 gives "待完成".
                if (model.getData().getCount() != 0) {
                    countText = String.valueOf(model.getData().getCount());
                } else {
                    countText = "";
                }
            }

            @Override
            public void onAfter() {
                // Writes the label from countText, which the outcome callbacks above set.
                daiwanText.setText("待完成" + countText);
            }
        });
        //课程练习列表
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/list_app_toc")
                .addHeader("k12av", "1.1")
                .addParams("course_id", String.valueOf(courseId))
                .addParams("status", String.valueOf(status))
                .addParams("last_id", String.valueOf(lastId))
                .build().execute(new BaseHttpCallback<BaseModel<LianxiListModel>>() {
            // The list request sends the course, the tab status and the paging cursor. Its outcome
            // decides whether the list or the empty text is shown.
            @Override
            public void onSuccess(BaseModel<LianxiListModel> o) {
                handleList(o);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                // Hides both the list and the refresh layout, which also removes the pull
                // gestures. Only tapping the empty text can load again, and a later successful
                // response makes them visible again.
                emptyText.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                // Failure shows the same empty state as no data.
                emptyText.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }

            public void handleList(BaseModel<LianxiListModel> model) {
                // Undoes any earlier empty state before the new items are shown.
                emptyText.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                // On the first response after a reset, the old items are dropped before the new
                // page is added.
                if (reloadFlag) {
                    if (exerciseItems != null || exerciseItems.size() != 0) {
                        exerciseItems.clear();
                    }
                    reloadFlag = false;
                }
                // Only a non-empty page moves the cursor forward. A page with last_id 42 makes the
                // next load-more send last_id=42, while an empty page leaves lastId as it was.
                if (model.getData().getList() != null && model.getData().getList().size() != 0) {
                    exerciseItems.addAll(model.getData().getList());
                    lastId = model.getData().getLast_id();
                }
                if (exerciseItems != null || exerciseItems.size() != 0) {
                    // Creates the adapter or refreshes the existing one after each successful
                    // page.
                    setupListAdapter();
                }
            }

            @Override
            public void onAfter() {
                // Both indicators are stopped here, whichever gesture started the request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishRefreshLoadMore();
            }
        });

    }

    /**
     * 练习列表adapter
     */
    private void setupListAdapter() {
        // An existing adapter already points at exerciseItems, so notifying it is enough. After
        // switchTab sets listAdapter to null, a new adapter is built and attached instead.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        } else {
            listAdapter = new NormalAdapter<LianxiListModel.ListBean>(exerciseItems, ParentResources.Layout.item_lianxilist) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // All row fields are read from exerciseItems at the bound position, the same
                    // list the adapter was built with.
                    TextView lx_title = (TextView) holder.getView(ParentResources.Id.lx_title); //标题
                    TextView lx_type = (TextView) holder.getView(ParentResources.Id.lx_type); //类型：日常，限时，语音
                    TextView lx_course = (TextView) holder.getView(ParentResources.Id.lx_course); //课程
                    TextView lx_num = (TextView) holder.getView(ParentResources.Id.lx_num); //题数
                    TextView lx_name = (TextView) holder.getView(ParentResources.Id.lx_name); //老师name
                    TextView lx_time = (TextView) holder.getView(ParentResources.Id.lx_time); //截至time
                    TextView lx_statustxt = (TextView) holder.getView(ParentResources.Id.lx_statustxt); //状态
                    ImageView lx_statusimg = (ImageView) holder.getView(ParentResources.Id.lx_statusimg); //状态图标

                    lx_title.setText(exerciseItems.get(position).getContent());
                    lx_course.setText(exerciseItems.get(position).getCourse_name());
                    lx_name.setText(exerciseItems.get(position).getTeacher_name());
                    // Types 1 (日常) and 2 (限时) show the question count with "题". Type 3 (语音) hides
                    // it. Any other type sets neither, so the row keeps what a recycled view last
                    // showed.
                    switch (exerciseItems.get(position).getType()) {
                        case 1: {
                            lx_type.setText("日常");
                            lx_type.setTextColor(getResources().getColor(ParentResources.Color2._81c77e));
                            lx_type.setBackground(getResources().getDrawable(ParentResources.Drawable.lx_type1_bg));
                            lx_num.setText(exerciseItems.get(position).getQuestion_num() + "题");
                            lx_num.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 2: {
                            lx_type.setText("限时");
                            lx_type.setTextColor(getResources().getColor(ParentResources.Color2._fe8380));
                            lx_type.setBackground(getResources().getDrawable(ParentResources.Drawable.lx_type2_bg));
                            lx_num.setText(exerciseItems.get(position).getQuestion_num() + "题");
                            lx_num.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 3: {
                            lx_type.setText("语音");
                            lx_type.setTextColor(getResources().getColor(ParentResources.Color2._ff9500));
                            lx_type.setBackground(getResources().getDrawable(ParentResources.Drawable.lx_type3_bg));
                            lx_num.setVisibility(View.GONE);
                            break;
                        }
                    }
                    // nowTime is the current epoch time in seconds, turned into a string like
                    // startTime and endTime so all three can go through Utils.formatTime.
                    String startTime = String.valueOf(exerciseItems.get(position).getStart_time());
                    String endTime = String.valueOf(exerciseItems.get(position).getEnd_time());
                    String nowTime = String.valueOf(System.currentTimeMillis() / 1000);
                    // 未开始显示状态
                    if (exerciseItems.get(position).getStatus() == 6) {
                        if (Utils.formatTime(startTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            lx_time.setText(Utils.formatTime(startTime, 11) + " 开始");
                        } else {
                            lx_time.setText(Utils.formatTime(startTime, 6) + " 开始");
                        }
                        lx_statustxt.setVisibility(View.GONE);
                        lx_statusimg.setVisibility(View.VISIBLE);
                        lx_statusimg.setBackground(getResources().getDrawable(ParentResources.Mipmap.weikaishi));
                    }
                    // 已结束显示状态
                    else if (exerciseItems.get(position).getStatus() == 5) {
                        if (Utils.formatTime(endTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            lx_time.setText(Utils.formatTime(endTime, 11) + " 截止");
                        } else {
                            lx_time.setText(Utils.formatTime(endTime, 6) + " 截止");
                        }
                        lx_statusimg.setVisibility(View.GONE);
                        lx_statustxt.setVisibility(View.VISIBLE);
                        lx_statustxt.setTextColor(getResources().getColor(ParentResources.Color2._bbbbbb));

                        SpannableString sp = null;
                        // For type 3 the result is if_evaluate followed by " 级". Only the first
                        // character is styled, so a longer value has just its first character
                        // emphasized.
                        if (exerciseItems.get(position).getType() == 3) {
                            sp = new SpannableString(exerciseItems.get(position).getIf_evaluate() + " 级");
                            sp.setSpan(new RelativeSizeSpan(1.4f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(getResources().getColor(ParentResources.Color2._212121)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (exerciseItems.get(position).getIs_score() == 1) {
                            // When is_score is 1, the text is score/question_score 分 with the
                            // score part emphasized. For example, score "8" and question_score 10
                            // give "8/10 分", with span 0 to 1.
                            sp = new SpannableString(exerciseItems.get(position).getScore() + "/" + exerciseItems.get(position).getQuestion_score() + " 分");
                            sp.setSpan(new RelativeSizeSpan(1.4f), 0, exerciseItems.get(position).getScore().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(getResources().getColor(ParentResources.Color2._212121)), 0, exerciseItems.get(position).getScore().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, exerciseItems.get(position).getScore().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Otherwise the text is right/question_num 正确, and the span covers the
                            // digits of right. For example, right 7 and question_num 10 give "7/10
                            // 正确", with span 0 to 1.
                            sp = new SpannableString(exerciseItems.get(position).getRight() + "/" + exerciseItems.get(position).getQuestion_num() + " 正确");
                            sp.setSpan(new RelativeSizeSpan(1.4f), 0, String.valueOf(exerciseItems.get(position).getRight()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new ForegroundColorSpan(getResources().getColor(ParentResources.Color2._212121)), 0, String.valueOf(exerciseItems.get(position).getRight()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            sp.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(exerciseItems.get(position).getRight()).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        lx_statustxt.setText(sp);
                    } else {
                        // Any other status shows the end time, chosen as above, with the
                        // jinxingzhong image.
                        if (Utils.formatTime(endTime, 12).equals(Utils.formatTime(nowTime, 12))) {
                            lx_time.setText(Utils.formatTime(endTime, 11) + " 截止");
                        } else {
                            lx_time.setText(Utils.formatTime(endTime, 6) + " 截止");
                        }
                        lx_statustxt.setVisibility(View.VISIBLE);
                        lx_statusimg.setVisibility(View.VISIBLE);
                        lx_statusimg.setBackground(getResources().getDrawable(ParentResources.Mipmap.jinxingzhong));

                        // Statuses 3 (未作答), 8 (未自批) and 4 (未订正) are shown in _D63E3E, and 1 (待批阅)
                        // in _bbbbbb. Any other status leaves the text and color from the recycled
                        // view.
                        switch (exerciseItems.get(position).getStatus()) {
                            case 3: {
                                lx_statustxt.setText("未作答");
                                lx_statustxt.setTextColor(getResources().getColor(ParentResources.Color2._D63E3E));
                                break;
                            }
                            case 8: {
                                lx_statustxt.setText("未自批");
                                lx_statustxt.setTextColor(getResources().getColor(ParentResources.Color2._D63E3E));
                                break;
                            }
                            case 4: {
                                lx_statustxt.setText("未订正");
                                lx_statustxt.setTextColor(getResources().getColor(ParentResources.Color2._D63E3E));
                                break;
                            }
                            case 1: {
                                lx_statustxt.setText("待批阅");
                                lx_statustxt.setTextColor(getResources().getColor(ParentResources.Color2._bbbbbb));
                                break;
                            }
                        }
                    }
                }
            };
            listAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Opens the detail screen for the tapped exercise. It passes exercise_id as a
                    // string and from_type 1, and starts it for a result with request code 555.
                    Intent intent = new Intent(LianxiNewIndexActivity.this, LianxiNewDetailActivity.class);
                    intent.putExtra("exercise_id", String.valueOf(exerciseItems.get(i).getExercise_id()));
                    intent.putExtra("from_type", 1);
                    openActivityForResult(intent, 555);
                }
            });
            // Set only when the adapter is first created. Later pages only notify this same
            // adapter.
            recycler.setAdapter(listAdapter);
            recycler.setLayoutManager(new LinearLayoutManager(LianxiNewIndexActivity.this, LinearLayoutManager.VERTICAL, false));
        }
    }


    /**
     * Runs on the main thread. Code 100888 reloads the current tab through switchTab, which resets
     * paging and refreshes after 500 ms.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 action) {
        if (action.getCode() == 100888) {
            switchTab(statusFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so EventBus stops holding and calling this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(LianxiNewIndexActivity.this);
    }


}
