/*
 * Shows a teacher's quiz analysis as a web page, filtered by course, grade mode, class and grade.
 * At start it asks the school server for the teacher's courses and classes. It then rebuilds the
 * course filter dialog and one tab per class, and starts a pull-to-refresh. The refresh callback
 * builds the page URL from the current filter fields and loads it into the web view. Confirming a
 * course in the dialog resets the course fields and repeats the fetch, while selecting a tab
 * changes the class and grade ids and refreshes the page. Links followed inside the page open in a
 * separate detail activity.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CeYanShaixuanModel;
import com.elretra.manager.teachermodule.response.CourseNameCCModel;
import com.elretra.manager.teachermodule.utils.ProgressWebView;
import com.elretra.manager.teachermodule.utils.StringUtils;
import com.elretra.manager.teachermodule.widget.CourseFilterDialog;

import java.util.ArrayList;
import java.util.List;

public class CeYanActivity extends BaseActivity {
    MaterialRefreshLayout refreshLayout;

    TabLayout tabLayout;

    ProgressWebView webView;

    private IconTextView backButton;
    private IconTextView exitButton;
    private MarqueeTextView titleView;
    private IconTextView filterButton;

    private CourseFilterDialog courseFilterDialog;

    /**
     * Path and query taken from the "URL" intent extra and placed after Utils.getWebBaseUrl(). The
     * filter parameters are appended starting with "&", so they parse as parameters only if this
     * fragment already carries a "?" query.
     */
    private String baseUrl = "";
    private String currentUrl;
    private List<CeYanShaixuanModel.ClassListBean> classList = new ArrayList<>();
    private List<CeYanShaixuanModel.CourseListBean> courseList = new ArrayList<>();
    /**
     * The class and grade ids stay "0" until a successful load with at least one class copies them
     * from the first class.
     */
    private String gradeId = "0";
    /**
     * "a" marks that no course id is known yet. On a successful load handleModel replaces it with
     * the first course's id, and after that it only changes through the filter dialog.
     */
    private String courseId = "a";
    /**
     * Empty until handleModel copies the first course's grade mode into it, or the dialog supplies
     * one.
     */
    private String gradeMode = "";
    private String classId = "0";
    /**
     * "b" marks that no course was chosen in the dialog. While it holds, handleModel titles the
     * page with the first course's name.
     */
    private String courseName = "b";

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_kaoshi;
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(ResourceIds.IdRes.webview);
        refreshLayout = (MaterialRefreshLayout) findView(ResourceIds.IdRes.refresh);
        tabLayout = (TabLayout) findView(ResourceIds.IdRes.tabLayout);
        webView = (ProgressWebView) findView(ResourceIds.IdRes.webview);
        backButton = (IconTextView) findView(ResourceIds.IdRes.webview_back);
        exitButton = (IconTextView) findView(ResourceIds.IdRes.webview_exit);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.webview_title);
        filterButton = (IconTextView) findView(ResourceIds.IdRes.webview_right);
    }

    @Override
    public void initData() {
        init();
    }


    /**
     * baseUrl is read here, but it is used only in loadWebPage, which runs from the refresh
     * listener that setupRefresh installs and that loadCourseList's onAfter triggers.
     */
    void init() {
        setupButtons();
        loadCourseList();
        setupRefresh();
        baseUrl = getIntent().getStringExtra("URL");
    }

    /**
     * Sends the current courseId and gradeMode to the server, so the very first call sends the
     * sentinels "a" and "". The filter dialog's confirm listener calls this again with the chosen
     * course. onAfter then rebuilds the dialog and tabs from the refreshed lists and starts a
     * refresh, which loads the page.
     */
    private void loadCourseList() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exam_new/analysis_new/teacher_relation_course").with(this)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("grade_mode", gradeMode)
                .build().execute(new BaseHttpCallback<BaseModel<CeYanShaixuanModel>>() {
            @Override
            public void onSuccess(BaseModel<CeYanShaixuanModel> response) {
                handleModel(response);
            }

            @Override
            public void onAfter() {
                hideLoading();
                showCourseFilter();
                refreshClassTabs();
                refreshLayout.autoRefresh();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                SnackbarUtils.showShortSnackbar(titleView, ws_ret.getMsg());
            }

            // Clears and refills both lists from the response, then fills in defaults from the
            // first entries. Example: on the first load, courses [{id 12, mode 3}] and classes
            // [{class 5, grade 7}] give courseId "12", classId "5", gradeId "7" and gradeMode "3".
            public void handleModel(BaseModel<CeYanShaixuanModel> response) {
                if (classList != null) {
                    classList.clear();
                }
                if (courseList != null) {
                    courseList.clear();
                }
                if (null != response.getData().getClass_list()) {
                    classList.addAll(response.getData().getClass_list());
                }
                if (null != response.getData().getCourse_list()) {
                    courseList.addAll(response.getData().getCourse_list());
                }
                // After a dialog choice courseId no longer equals "a", so the selected course is
                // kept rather than reset to the first one.
                if (courseId.equals("a") && !courseList.isEmpty()) {
                    courseId = String.valueOf(courseList.get(0).getCourse_id());
                }
                // With no classes the method returns here, so classId, gradeId, the title and
                // gradeMode keep their earlier values.
                if (classList == null || classList.size() == 0) {
                    showMessage("所选科目暂无对应班级");
                    return;
                }
                classId = String.valueOf(classList.get(0).getClass_id());
                gradeId = String.valueOf(classList.get(0).getGrade_id());
                // Once a course has been picked in the dialog, the confirm listener has already
                // set the title from courseName.
                if (courseName.equals("b") && !courseList.isEmpty()) {
                    titleView.setText("测验分析(" + courseList.get(0).getCourse_name() + ")");
                }
                if (StringUtils.isEmpty(gradeMode) && !courseList.isEmpty()) {
                    gradeMode = String.valueOf(courseList.get(0).getGrade_mode());
                }
            }
        });

    }

    /**
     * With an empty course list the previous dialog is kept, or none exists yet. Otherwise a new
     * dialog is built from the list on each load, and create receives the first course's id and
     * grade mode, not the current courseId.
     */
    private void showCourseFilter() {
        if (courseList.isEmpty()) {
            return;
        }
        List<CourseNameCCModel.CourseBean> courseSelectList = new ArrayList<>();
        for (CeYanShaixuanModel.CourseListBean courseModel : courseList) {
            courseSelectList.add(new CourseNameCCModel.CourseBean(courseModel.getCourse_id() + "",
                    courseModel.getCourse_name(), courseModel.getGrade_mode()));
        }
        courseFilterDialog = CourseFilterDialog.create(CeYanActivity.this,
                String.valueOf(courseList.get(0).getCourse_id()), String.valueOf(courseList.get(0).getGrade_mode()),
                courseSelectList);
        // The lambda's gradeMode parameter shadows the field, hence the qualified
        // CeYanActivity.this.gradeMode assignment.
        courseFilterDialog.setOnConfirmListener((course, selectCourseId, gradeMode) -> {
            CeYanActivity.this.courseId = selectCourseId;
            courseName = course;
            CeYanActivity.this.gradeMode = gradeMode;
            titleView.setText("测验分析(" + courseName + ")");
            CeYanActivity.this.loadCourseList();
        });
    }

    /**
     * Tabs are recreated in classList order, so a tab's position equals its index in classList,
     * which onTabSelected relies on. The listener is attached after the tabs are added, so the
     * first tab being selected during this rebuild does not reach it. The autoRefresh in onAfter
     * loads the first class instead.
     */
    private void refreshClassTabs() {
        if (null != tabLayout) {
            tabLayout.removeAllTabs();
            tabLayout.removeOnTabSelectedListener(createTabListener());
        }
        for (int i = 0; i < classList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(classList.get(i).getClass_name()));
        }
        if (null != tabLayout) {
            tabLayout.scrollTo(0, 0);
            tabLayout.addOnTabSelectedListener(createTabListener());
        }
    }

    /**
     * Each call returns a new listener instance. A selected tab copies its class's ids by position
     * and then refreshes, which reloads the page with the new class.
     */
    private TabLayout.OnTabSelectedListener createTabListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                classId = String.valueOf(classList.get(tab.getPosition()).getClass_id());
                gradeId = String.valueOf(classList.get(tab.getPosition()).getGrade_id());
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }


    /**
     * Load-more is turned off. The listener's onRefresh callback reloads the web page with the current
     * filter values.
     */
    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Every pull or autoRefresh reloads the page from the current filter fields.
                loadWebPage();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    /**
     * Back and exit both end up finishing the activity, because onBackPressed is overridden to
     * finish. The filter button does nothing until a load with a non-empty course list has created
     * the dialog.
     */
    private void setupButtons() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CeYanActivity.this.onBackPressed();
            }
        });
        filterButton.setText(getString(ResourceIds.StringRes.icon_filter));
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setClickable(true);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseFilterDialog != null) {
                    courseFilterDialog.show(filterButton);
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadWebPage() {

        // Example: classId "5", courseId "12", gradeId "7" and gradeMode "3" append
        // "&class_id=5&course_id=12&grade_id=7&grade_mode=3" to the base and path.
        currentUrl = Utils.getWebBaseUrl() + baseUrl +
                String.format("&class_id=%1$s&course_id=%2$s&grade_id=%3$s&grade_mode=%4$s",
                        classId, courseId, gradeId, gradeMode);
        if (!TextUtils.isEmpty(currentUrl)) {
            webView.setWebViewClient(new CeYanWebViewClient());
            webView.loadUrl(currentUrl);
            // When the page reports a scheme URL containing "cancel_filter", the activity closes.
            webView.setOnWebViewGetSchemeListener(url -> {
                Logger.logMessage("scheme url1 = " + url);
                if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) {
                    onBackPressed();
                }
            });
        }
        // The refresh indicator is stopped as soon as loading starts, not when the page finishes
        // loading.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away instead of going back through the web view's history.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Destroys the web view before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * shouldOverrideUrlLoading returns true for every URL, so this web view never navigates away
     * from the analysis page. Each link is handed to KaoShiDetailActivity under the "url" extra.
     * On a load error the client stops, clears and steps back in history if it can. Exceptions
     * from stopLoading and clearView are swallowed so that goBack is still reached.
     */
    public class CeYanWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = CeYanActivity.this.createIntent(KaoShiDetailActivity.class);
            intent.putExtra("url", url);
            CeYanActivity.this.openActivity(intent);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Context context = view.getContext();
            Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT).show();
            try {
                view.stopLoading();
            } catch (Exception e) {
            }

            try {
                view.clearView();
            } catch (Exception e) {
            }

            if (view.canGoBack())
                view.goBack();
        }
    }

}
