/*
 * Shows a web page of activities, filtered by a scrollable row of tabs (grades first, then
 * class-plus-course entries) and by a popup grid of sub-filters. initPageData reads the "type"
 * extra. Type 1 loads the school's activity categories into typeList and then chains into
 * loadClassCourse. Type 2 calls loadClassCourse directly. When the course list arrives, the tabs
 * are built and the first tab's URL is loaded. Tab selections and popup taps then rebuild
 * requestUrl from shared fields (selectedTabIndex, selectedSubIndex, localType, gradeId, classId)
 * and reload the web view with requestParams. The publish icon opens SportPublishActivity with
 * grade or class targets.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.SchoolInfoModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCourse;
import com.elretra.manager.teachermodule.response.SportPublishTargetInnerModel;
import com.elretra.manager.teachermodule.response.SportPublishTypeModel;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:活动首页
 */

public class HuodongIndexActivity extends BaseActivity implements View.OnClickListener {
    MaterialRefreshLayout refreshLayout;
    ProgressWebView webView;
    TextView centerTitle;


    RecyclerView recyclerView;
    TabLayout tabLayout;
    RelativeLayout topBarLayout;
    IconTextView rightListIcon, leftIcon, publishIcon;
    TextView centerTitleView;
    /**
     * Created only on the first showPopupMenu call, so the tab listener must null-check it before
     * notifying.
     */
    private BaseAdapter popAdapter;
    /**
     * Query string under construction. onClassCourseLoaded empties it after the initial load, and
     * each tab change or popup tap rebuilds it from the base URL.
     */
    private String requestUrl;
    /**
     * Built on the first showPopupMenu call and reused afterwards, so its adapter and click
     * handler are set up once.
     */
    private PopupWindow popupWindow;
    private int activityType;  //1=德育，2=学科
    /**
     * Becomes 107 only when one of the user's lead groups has group id 107, otherwise 0. On grade
     * tabs, the publish icon shows only when this is 107 and activityType is 1.
     */
    private int leaderGroupFlag;
    /**
     * Holds the school code and token, filled when the course list arrives and passed with every
     * loadUrl call after that.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Index 0 is always the "全部" entry with id 0, added when the school info request ends. Popup
     * positions for activityType 1 therefore map straight onto this list.
     */
    private List<SportPublishTypeModel> typeList = new ArrayList<>();
    /**
     * Course names of the currently selected grade, used for popup labels and item count when
     * activityType is not 1.
     */
    private List<String> courseNames = new ArrayList<>();

    /**
     * Null until the course list response arrives. The tab listener is registered only after it is
     * set, but the popup code reads it directly.
     */
    private ClassCourse classCourse;
    /**
     * Filled in the same order as the grade tabs, then passed to the publish screen when the
     * current tab is a grade.
     */
    private List<SportPublishTargetInnerModel> gradeTargets = new ArrayList<>();
    /**
     * Filled in the same order as the class tabs, then passed to the publish screen for class
     * tabs.
     */
    private List<SportPublishTargetInnerModel> classTargets = new ArrayList<>();
    /**
     * Id of the last selected grade or class. Popup taps reuse it instead of re-reading the tab.
     */
    private String gradeId = "";
    private String classId = "";
    private int localType = 0; //1=年级  2=班级

    private int selectedTabIndex = 0; //选中的tab的位置
    private int selectedSubIndex = 0; //选中的筛选菜单的位置

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.huodong_list_activity;
    }

    /**
     * topbar_center_title is looked up twice, into centerTitle and centerTitleView. Only
     * centerTitleView receives text in this class.
     */
    @Override
    public void initViews() {

        refreshLayout = (MaterialRefreshLayout) findView(ResourceIds.IdRes2.huodong_index_ref);
        webView = (ProgressWebView) findView(ResourceIds.IdRes2.huodong_index_webview);
        centerTitle = (TextView) findView(ResourceIds.IdRes2.topbar_center_title);

        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.tizhi_recycler);
        tabLayout = (TabLayout) findView(ResourceIds.IdRes2.tablayout);
        topBarLayout = (RelativeLayout) findView(ResourceIds.IdRes2.all_topbar);
        rightListIcon = (IconTextView) findView(ResourceIds.IdRes2.topbar_right_list);
        publishIcon = (IconTextView) findView(ResourceIds.IdRes2.topbar_right_fabu);
        centerTitleView = (TextView) findView(ResourceIds.IdRes2.topbar_center_title);
        leftIcon = (IconTextView) findView(ResourceIds.IdRes2.topbar_left_icon);
        // Only the back icon gets its listener here. The list and publish icons are wired in
        // initPageData.
        leftIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        initPageData();
    }

    /**
     * Sets the base URL before any request starts, because onClassCourseLoaded appends to it and
     * loads it only while it is non-empty.
     */
    void initPageData() {
        requestUrl = Utils.getWebBaseUrl() + "app/activity/app_activity?";
        // With no "type" extra the value is -1, so neither branch below runs: no request is made
        // and no tabs appear.
        activityType = getIntent().getIntExtra("type", -1);
        // Scans the lead groups and stops at the first id 107. If the list is empty, the flag
        // keeps its default of 0.
        for (int i = 0; i < SessionManager.getInstance().getPersonalInfo(this).getDetails().getLead_group().size(); i++) {
            if (SessionManager.getInstance().getPersonalInfo(this).
                    getDetails().getLead_group().get(i).getGroup_id() == 107) {
                leaderGroupFlag = 107;
                break;
            } else {
                leaderGroupFlag = 0;
            }
        }
        // Type 1 must have typeList ready before any URL is built, so it loads school info first,
        // and that request then starts loadClassCourse.
        if (1 == activityType) {
            centerTitleView.setText("德育活动");
            loadSchoolInfo();
        } else if (2 == activityType) {
            centerTitleView.setText("学科活动");
            loadClassCourse();
        }
        rightListIcon.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
        setupRefresh();
    }

    /**
     * Load-more is off. Pull-to-refresh only reloads the current page.
     */
    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();

                // The spinner is closed after a fixed 1000 ms, whether or not the page has
                // finished reloading.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();

                    }
                }, 1000);

            }

        });
    }

    /**
     * Fetches the grades and class courses that become the tabs. onFail does nothing, so a failed
     * request leaves the screen with no tabs and no page.
     */
    private void loadClassCourse() {
        // type=1-学科，type=2-德育
        HttpRequests.createSchoolTokenRequest(this, "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", 1 == activityType ? "2" : "1")
                .addParams("if_layeredclass", "1")
                .with(this)
                .build().execute(new BaseHttpCallback<BaseModel<ClassCourse>>() {
            @Override
            public void onSuccess(BaseModel<ClassCourse> response) {
                onClassCourseLoaded(response);
            }

            @Override
            public void onFail(ws_ret errorResponse) {

            }

            // Turns the response into tabs and target lists, loads the first tab's page, and only
            // then registers the tab listener.
            public void onClassCourseLoaded(BaseModel<ClassCourse> model) {
                classCourse = model.getData();
                tabLayout.setTabTextColors(Color.BLACK, Color.RED);
                tabLayout.setSelectedTabIndicatorColor(Color.RED);
                // Each grade becomes a tab tagged 1, a publish target with a false flag, and an
                // entry marked type 1.
                if (classCourse.getGrade_list() != null &&
                        classCourse.getGrade_list().size() != 0) {
                    for (int i = 0; i < classCourse.getGrade_list().size(); i++) {
                        tabLayout.addTab(tabLayout.newTab()
                                .setText(classCourse.getGrade_list().get(i).getGrade_name())
                                .setTag(1));
                        gradeTargets.add(new SportPublishTargetInnerModel(
                                classCourse.getGrade_list().get(i).getGrade_name(),
                                classCourse.getGrade_list().get(i).getGrade_id(),
                                false
                        ));
                        classCourse.getGrade_list().get(i).setType(1);
                    }

                    // Only type 2 fills courseNames here, from the first grade's courses, because
                    // the first tab selected is grade 0. Type 1 popups use typeList instead.
                    if (2 == activityType && classCourse.getGrade_list() != null &&
                            classCourse.getGrade_list().size() != 0 &&
                            classCourse.getGrade_list().get(0).getCourse_list() != null &&
                            classCourse.getGrade_list().get(0).getCourse_list().size() != 0) {
                        for (int i = 0; i < classCourse.getGrade_list().get(0).getCourse_list().size(); i++) {
                            courseNames.add(classCourse.getGrade_list().get(0).getCourse_list().get(i).getCourse_name());
                        }
                    }
                }

                if (classCourse.getClass_list() != null &&
                        classCourse.getClass_list().size() != 0) {
                    for (int i = 0; i < classCourse.getClass_list().size(); i++) {
                        // Class tab text is the class name with the course name appended, e.g. "A"
                        // + "B" gives "AB". The tag 2 marks it as a class tab.
                        tabLayout.addTab(tabLayout.newTab()
                                .setText(classCourse.getClass_list().get(i).getClass_name().concat(classCourse.getClass_list().get(i).getCourse_name()))
                                .setTag(2));

                        classCourse.getClass_list().get(i).setType(2);
                        classTargets.add(new SportPublishTargetInnerModel(
                                classCourse.getClass_list().get(i).getClass_name(),
                                classCourse.getClass_list().get(i).getClass_id(),
                                false
                        ));
                    }
                }

                // Scrollable mode because the number of grades and classes varies.
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Without any tab there is nothing to load, so the method returns before building
                // a URL or adding the tab listener.
                if (tabLayout.getTabCount() == 0) {
                    return;
                }
                // Tags are stored as Integers and compared through toString. Tag 1 means the first
                // tab is a grade.
                if (Integer.parseInt(tabLayout.getTabAt(0).getTag().toString()) == 1) {
                    rightListIcon.setVisibility(View.VISIBLE);
                    if (1 == activityType && leaderGroupFlag == 107) {
                        publishIcon.setVisibility(View.VISIBLE);
                    } else {
                        publishIcon.setVisibility(View.GONE);
                    }
                } else {
                    rightListIcon.setVisibility(View.GONE);
                    publishIcon.setVisibility(View.VISIBLE);
                }

                // Type 1 always shows the filter icon, even when the first tab is a class tab.
                if (activityType == 1) {
                    rightListIcon.setVisibility(View.VISIBLE);
                }

                // requestUrl is non-empty only on this first pass, since it is cleared right after
                // the load below.
                if (!TextUtils.isEmpty(requestUrl)) {
                    selectedTabIndex = 0;
                    requestParams.put("k12code", SessionManager.getInstance().getCurrentRelation(HuodongIndexActivity.this).getSchool_code());
                    requestParams.put("k12token", SessionManager.getInstance().getCurrentRelation(HuodongIndexActivity.this).getSchool_token());
                    // Tab 0 is the first grade if any grade exists, otherwise the first class,
                    // matching the order the tabs were added.
                    if (classCourse.getGrade_list() != null &&
                            classCourse.getGrade_list().size() != 0) {
                        localType = 1;
                        gradeId = classCourse.getGrade_list().get(selectedTabIndex).getGrade_id();
                        // Example result: base +
                        // "app/activity/app_activity?grade_id=G&type=2&subclass_id=C".
                        requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" +
                                (1 == activityType ? "1" : "2");
                        if (1 == activityType) {
                            // With selectedSubIndex 0 this picks the "全部" entry, so the URL ends
                            // in subclass_id=0.
                            requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                        } else {
                            // A grade with is_leader "1" starts on the extra "全部" popup entry, so
                            // subclass_id is 0. Otherwise it is the id of the grade's first
                            // course.
                            requestUrl = requestUrl + "&subclass_id=" +
                                    (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 0 :
                                            classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubIndex).getCourse_id());
                        }
                    } else if (classCourse.getClass_list() != null &&
                            classCourse.getClass_list().size() != 0) {
                        localType = 2;
                        classId = classCourse.getClass_list().get(selectedTabIndex).getClass_id();
                        requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == activityType ? "1" : "2");
                        if (1 == activityType) {
                            requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                        } else {
                            requestUrl = requestUrl + "&subclass_id=" + classCourse.getClass_list().get(selectedTabIndex).getCourse_id();
                        }
                    }
                    // Loads the page, then clears requestUrl so later passes through this check do
                    // not load again.
                    webView.loadUrl(requestUrl, requestParams);
                    requestUrl = "";
                }

                // Page titles are ignored, so the top bar keeps the fixed title set in
                // initPageData.
                webView.setOnWebViewTitleListener(new ProgressWebView.WebViewTitleListener() {
                    @Override
                    public void onReceivedTitle(String title) {

                    }
                });
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Each tab change resets the popup choice to its first item and rebuilds
                        // the URL from the base.
                        selectedTabIndex = tab.getPosition();
                        selectedSubIndex = 0;
                        requestUrl = Utils.getWebBaseUrl() + "app/activity/app_activity?";
                        // Tag 1 marks a grade tab. Grade positions equal grade_list indexes,
                        // because grades were added first.
                        if (Integer.parseInt(tab.getTag().toString()) == 1) {
                            localType = 1;
                            rightListIcon.setVisibility(View.VISIBLE);
                            if (1 == activityType && leaderGroupFlag == 107) {
                                publishIcon.setVisibility(View.VISIBLE);
                            } else {
                                publishIcon.setVisibility(View.GONE);
                            }
                            gradeId = classCourse.getGrade_list().get(selectedTabIndex).getGrade_id();
                            requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" + (1 == activityType ? "1" : "2");
                            if (1 == activityType) {
                                requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                            } else {
                                // Since selectedSubIndex was just reset to 0, a leader grade
                                // always starts on subclass_id 0. For other values, the course
                                // index is shifted down by one, e.g. popup position 3 gives
                                // course_list index 2.
                                if (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") && selectedSubIndex == 0) {
                                    requestUrl = requestUrl + "&subclass_id=" + 0;
                                } else {
                                    requestUrl = requestUrl + "&subclass_id=" +
                                            classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubIndex - (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ? 1 : 0)).getCourse_id();
                                }
                            }
                            // Replaces the popup labels with the new grade's courses, so the item
                            // count and texts follow the tab.
                            courseNames.clear();
                            if (classCourse.getGrade_list() != null &&
                                    classCourse.getGrade_list().size() != 0 &&
                                    classCourse.getGrade_list().get(selectedTabIndex).getCourse_list() != null &&
                                    classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().size() != 0) {
                                for (int i = 0; i < classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().size(); i++) {
                                    courseNames.add(classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(i).getCourse_name());
                                }
                            }
                            // Refreshes the popup only if it has been built.
                            if (popAdapter != null) {
                                popAdapter.notifyDataSetChanged();
                            }
                        } else {
                            localType = 2;
                            rightListIcon.setVisibility(View.GONE);
                            publishIcon.setVisibility(View.VISIBLE);
                            // Class tabs come after all grade tabs, so the class index is the tab
                            // position minus the grade count. E.g. with 3 grades, position 4 maps
                            // to class_list index 1.
                            int gradeCount = classCourse.getGrade_list() == null ? 0 : classCourse.getGrade_list().size();
                            classId = classCourse.getClass_list().get(selectedTabIndex - gradeCount).getClass_id();
                            requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == activityType ? "1" : "2");
                            if (1 == activityType) {
                                requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                            } else {
                                requestUrl = requestUrl + "&subclass_id=" +
                                        classCourse.getClass_list().get(selectedTabIndex - gradeCount).getCourse_id();
                            }
                        }
                        webView.loadUrl(requestUrl, requestParams);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
    }

    /**
     * The first call builds the window, grid adapter and click handler and shows it. Later calls
     * only show it again. The adapter reads the shared fields at bind time, so its contents follow
     * the current tab.
     */
    private void showPopupMenu() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes2.pop_layout, null, false);
            // Width fills the screen and height wraps the grid. The last argument makes the window
            // focusable, so outside touches can dismiss it.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.showAsDropDown(topBarLayout, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {

                }
            });
            // Tapping the translucent area below the grid closes the popup.
            contentView.findViewById(ResourceIds.IdRes2.transView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            RecyclerView popRecycler = (RecyclerView) contentView.findViewById(ResourceIds.IdRes2.pop_recycler);
            // Four items per row.
            GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            popAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView text = (TextView) holder.getView(ResourceIds.IdRes2.text);
                    LinearLayout linearLayout = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_pop_layout);
                    // Type 1 labels come straight from typeList, so position 0 shows its "全部"
                    // entry.
                    if (1 == activityType) {
                        text.setText(typeList.get(position).getName());
                    } else {
                        if (classCourse.getGrade_list() != null &&
                                classCourse.getGrade_list().size() != 0) {
                            // A leader grade gets an extra "全部" item at position 0, which shifts
                            // the courses down: position p shows courseNames[p - 1].
                            if (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1")) {
                                if (position == 0) {
                                    text.setText("全部");
                                } else {
                                    if (1 == activityType) {
                                        text.setText(typeList.get(position).getName());
                                    } else if (2 == activityType) {
                                        text.setText(courseNames.get(position - 1));
                                    }
                                }
                            } else {
                                if (1 == activityType) {
                                    text.setText(typeList.get(position).getName());
                                } else if (2 == activityType) {
                                    text.setText(courseNames.get(position));
                                }
                            }
                        }
                    }

                    // The item at selectedSubIndex is drawn red with white text, and all others
                    // white with grey text.
                    if (selectedSubIndex == position) {
                        linearLayout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.red));
                        text.setTextColor(getResources().getColor(ResourceIds.ColorRes2.white));
                    } else {
                        linearLayout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes2.white));
                        text.setTextColor(getResources().getColor(ResourceIds.ColorRes2._4a4a4a));
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.pop_recycler_item;
                }

                @Override
                public int getItemCount() {
                    // Type 1 shows every category including "全部". Otherwise the count is the
                    // course count, plus one for a leader grade's extra "全部" item.
                    if (1 == activityType) {
                        return typeList.size();
                    } else {
                        return classCourse.getGrade_list().get(selectedTabIndex).getIs_leader()
                                .equals("1") ?
                                courseNames.size() + 1 : courseNames.size();
                    }
                }
            };
            popRecycler.setLayoutManager(manager);
            popRecycler.setAdapter(popAdapter);
            // A tap stores the position, closes the popup, and rebuilds the URL for the current
            // tab kind using the stored gradeId or classId.
            popAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    selectedSubIndex = position;
                    popupWindow.dismiss();
                    requestUrl = Utils.getWebBaseUrl() + "app/activity/app_activity?";
                    if (localType == 1) {
                        requestUrl = requestUrl + "grade_id=" + gradeId + "&type=" + (1 == activityType ? "1" : "2");
                        if (1 == activityType) {
                            requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                        } else {
                            // For a leader grade, position 0 gives "0" and position p gives course
                            // p - 1. For other grades, position p gives course p. E.g. leader
                            // grade, p = 2 gives the id of course_list[1].
                            String subclassId = classCourse.
                                    getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") ?
                                    (selectedSubIndex == 0 ? "0" :
                                            classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubIndex - 1).getCourse_id()) :
                                    classCourse.getGrade_list().get(selectedTabIndex).getCourse_list().get(selectedSubIndex).getCourse_id();
                            requestUrl = requestUrl + "&subclass_id=" + subclassId;
                        }
                    } else {
                        requestUrl = requestUrl + "class_id=" + classId + "&type=" + (1 == activityType ? "1" : "2");
                        if (1 == activityType) {
                            requestUrl = requestUrl + "&subclass_id=" + typeList.get(selectedSubIndex).getId();
                        } else {
                            requestUrl = requestUrl + "&subclass_id=" +
                                    (classCourse.getGrade_list().get(selectedTabIndex).getIs_leader().equals("1") &&
                                            selectedSubIndex == 0 ? 0 : classCourse.getClass_list().get(selectedTabIndex).getCourse_id());
                        }
                    }
                    // Reloads with the same requestParams as the first load, then rebinds so the
                    // red highlight moves to the tapped item.
                    webView.loadUrl(requestUrl, requestParams);
                    popAdapter.notifyDataSetChanged();
                }
            });

        } else {
            // Re-showing reuses the adapter, which was already notified on the last tab change or
            // tap.
            popupWindow.showAsDropDown(topBarLayout, 0, 0);
        }

    }


    /**
     * The web view is destroyed before the superclass teardown runs.
     */
    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }


    /**
     * Builds typeList from the school's activity categories. Its onAfter step then starts
     * loadClassCourse, so course tabs are built only after typeList holds its entries.
     */
    private void loadSchoolInfo() {
        HttpRequests.createSchoolTokenRequest(this, "school_public/school_info")
                .addHeader("k12av", "1.1").with(this).build().execute(new BaseHttpCallback<BaseModel<SchoolInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<SchoolInfoModel> response) {
                onSchoolInfoLoaded(response);
            }

            @Override
            public void onAfter() {
                // The "全部" entry with id 0 goes ahead of the school's activity categories, if any
                // were loaded, so popup position 0 asks for all categories.
                SportPublishTypeModel firstModel = new SportPublishTypeModel();
                firstModel.setId(0);
                firstModel.setName("全部");
                typeList.add(0, firstModel);
                loadClassCourse();
            }

            @Override
            public void onFail(ws_ret errorResponse) {
                // The error text from the response is shown using the web view as the anchor view.
                showMessage(webView, errorResponse.getMsg());
            }

            // Lists the school's activity categories; onAfter puts "全部" ahead of them.
            public void onSchoolInfoLoaded(BaseModel<SchoolInfoModel> model) {
                // Copies only the id and name of each category, in the server's order.
                for (int i = 0; i < model.getData().getActivity_category().size(); i++) {
                    SportPublishTypeModel model1 = new SportPublishTypeModel();
                    model1.setId(model.getData().getActivity_category().get(i).getId());
                    model1.setName(model.getData().getActivity_category().get(i).getName());
                    typeList.add(model1);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back icon first closes an open popup, and only finishes the activity when no popup
        // is showing.
        int id = v.getId();
        if (id == ResourceIds.IdRes2.topbar_left_icon) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                finish();
            }
        } else if (id == ResourceIds.IdRes2.topbar_right_list) {
            showPopupMenu();
        } else if (id == ResourceIds.IdRes2.topbar_right_fabu) {
            // localType is 0 until a tab has set it, so in that case the else branch runs and
            // sends classTargets.
            if (localType == 1) {
                Intent intent = createIntent(SportPublishActivity.class);
                intent.putExtra("type", activityType);
                intent.putExtra("localType", localType);
                // The target list is passed as a Serializable extra along with the activity type
                // and localType, so the publish screen knows which targets it received.
                intent.putExtra("list", (Serializable) gradeTargets);
                openActivity(intent);
            } else {
                Intent intent = createIntent(SportPublishActivity.class);
                intent.putExtra("type", activityType);
                intent.putExtra("localType", localType);
                intent.putExtra("list", (Serializable) classTargets);
                openActivity(intent);
            }
        }
    }
}
