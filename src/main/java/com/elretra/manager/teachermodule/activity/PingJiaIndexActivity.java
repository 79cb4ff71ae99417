/*
 * Shows quality-evaluation pages in a web view, with one tab per grade and then one per class.
 * initData puts the school code and token into params, then requests the class/course list. When
 * that succeeds, grade entries followed by class entries fill lst, and setupTabs loads the first
 * page, adds the tabs and attaches the listener. Selecting a tab maps its position back to a grade
 * or class and loads that entry's URL with the same params.
 */
package com.elretra.manager.teachermodule.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ClassCourse;
import com.elretra.manager.teachermodule.response.SuZhiPingJia;
import com.elretra.manager.teachermodule.utils.ProgressWebView;
import com.elretra.manager.teachermodule.widget.MyTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingJiaIndexActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private MyTabLayout tabLayout;
    /**
     * Tab entries in tab order: all grades first, then all classes, which is the order
     * onTabSelected relies on.
     */
    private List<SuZhiPingJia> lst = new ArrayList<SuZhiPingJia>();
    private ClassCourse classCourse;
    private ProgressWebView webView;
    private SuZhiPingJia suZhiPingJia;
    /**
     * School code and token sent with every web view load; filled in initData before any load can
     * happen.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Address of the current page; built by buildInitialUrl, then replaced on each tab selection.
     */
    private String url = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_pingjia_main;
    }

    @Override
    public void initViews() {
        webView = findView(R.id.pingjia_webview);
        tabLayout = findView(R.id.myTabLayout);
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingJiaIndexActivity.this.onBackPressed();
            }
        });
        // Must be filled before loadClassCourses, whose callback triggers the first loadUrl.
        params.put("k12code", SessionManager.getInstance().getPersonalInfo(PingJiaIndexActivity.this).getSchool_code());
        params.put("k12token", SessionManager.getInstance().getCurrentRelation(PingJiaIndexActivity.this).getSchool_token());
        loadClassCourses();
    }

    private void loadClassCourses() {
        HttpRequests.createSchoolTokenRequest(PingJiaIndexActivity.this, "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", "4")
                .addParams("if_layeredclass", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ClassCourse>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassCourse> o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onFail(ws_ret failure) {
                        // A failed request leaves the tabs empty and only shows the message in a
                        // snackbar.
                        SnackbarUtils.showLongSnackbar(tabLayout, failure.getMsg());
                    }

                    public void handleSuccess(BaseModel<ClassCourse> model) {
                        classCourse = model.getData();
                        if (classCourse.getGrade_list() != null && classCourse.getGrade_list().size() != 0) {
                            for (int j = 0; j < classCourse.getGrade_list().size(); j++) {
                                // The grade id, "1" and the grade name make one tab entry, whose
                                // name becomes the tab label.
                                suZhiPingJia = new SuZhiPingJia(classCourse.getGrade_list().get(j).getGrade_id(), "1", classCourse.getGrade_list().get(j).getGrade_name());
                                lst.add(suZhiPingJia);
                            }
                        }
                        if (classCourse.getClass_list() != null && classCourse.getClass_list().size() != 0) {
                            for (int i = 0; i < classCourse.getClass_list().size(); i++) {
                                // A class tab's label is the class name with the course name
                                // joined directly; "一班" and "语文" give "一班语文".
                                suZhiPingJia = new SuZhiPingJia(classCourse.getClass_list().get(i).getClass_id(), "1", classCourse.getClass_list().get(i).getClass_name().concat(classCourse.getClass_list().get(i).getCourse_name()));
                                lst.add(suZhiPingJia);
                            }
                        }
                        // Tabs are built only after both lists are in lst.
                        setupTabs();
                    }
                });

    }

    private void setupTabs() {


        titleView.setText("素质评价");
        // The first page is loaded directly here, because the listener is attached only after the
        // tabs exist, so adding the first tab does not trigger it.
        buildInitialUrl();
        loadUrl();
        tabLayout.setTabMode(MyTabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.BLACK, Color.RED);
        tabLayout.setSelectedTabIndicatorColor(Color.RED);
        for (int i = 0; i < lst.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(lst.get(i).getTab_name()));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // grade tabs come first, then class tabs
                int gradeCount = classCourse.getGrade_list() == null ? 0 : classCourse.getGrade_list().size();
                if (tab.getPosition() < gradeCount) {
                    url = PrefKeys.baseUrl + classCourse.getGrade_list().get(tab.getPosition()).getUrl();
                } else {
                    url = PrefKeys.baseUrl + classCourse.getClass_list().get(tab.getPosition() - gradeCount).getUrl();
                }
                loadUrl();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void loadUrl() {
        // Every load carries params, including tab switches.
        webView.loadUrl(url, params);
    }

    private void buildInitialUrl() {
        // url starts empty, so this yields baseUrl followed by the first grade's URL, else the
        // first class's URL, else baseUrl alone.
        url = url + PrefKeys.baseUrl;
        if (classCourse.getGrade_list() != null && classCourse.getGrade_list().size() != 0) {
            url = url + classCourse.getGrade_list().get(0).getUrl();
        } else if (classCourse.getClass_list() != null && classCourse.getClass_list().size() != 0) {
            // Used only when the grade list is empty and at least one class exists.
            url = url + classCourse.getClass_list().get(0).getUrl();
        }
    }
}
