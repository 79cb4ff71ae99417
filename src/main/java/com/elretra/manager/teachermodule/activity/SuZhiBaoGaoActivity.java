/*
 * Shows a student's quality report, a web page in a WebView, for one term, semester and grade,
 * with two semester tabs and a right-hand drawer of grades. initData calls loadReport, which reads
 * the intent extras and session, requests the student's term list, sets the title, tab colours,
 * filter button and grade drawer, and wires the exit and back buttons. The term-list response
 * decides whether the second semester tab is visible, and the callback's onAfter configures the
 * WebView and requests the first page. After that, the tabs, a grade picked in the drawer and
 * onRestart all call loadReportUrl with the current studentId, termId, semester and gradeId
 * fields.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.GradeOptionModel;
import com.elretra.manager.teachermodule.response.StudentXueNian;

import java.util.ArrayList;
import java.util.List;

public class SuZhiBaoGaoActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView tizhiRecycler;
    TextView leftTab;
    TextView rightTab;
    WebView webView;
    DrawerLayout drawerLayout;
    private int studentId;
    private String checkGradeName;
    private List<GradeOptionModel.ListEntity> gradeList;
    /**
     * Index into gradeList of the highlighted drawer row; it starts from the "pos" extra.
     */
    private int gradePos;
    /**
     * termId and gradeId start from the extras or the session defaults and are replaced by the
     * grade chosen in the drawer.
     */
    private int termId;
    private int gradeId;
    /**
     * 1 for the left tab and 2 for the right; set to 1 in onCreate and changed only by the tab
     * clicks.
     */
    private int semester;
    /**
     * Boxed flag that setupFilterButton unboxes in its condition.
     */
    private Boolean showFilter;
    /**
     * Besides being sent as a URL parameter, stage 1 together with showFilter is the only case in
     * which the filter button works.
     */
    private int stage;
    private String schoolCode;
    private IconTextView backButton;
    private IconTextView exitButton;
    private TextView titleText;
    private IconTextView filterButton;
    /**
     * Term list from the server; while it is null, updateTermTabs does nothing.
     */
    private StudentXueNian studentTermData;
    private int userId = 0;
    /**
     * Records the tapped tab, 1 or 2; only onClick sets and reads it.
     */
    private int tabIndex;

    @Override
    public int getLayoutId() {
        return R.layout.activity_su_zhi_bao_gao_dan;
    }

    @Override
    public void initViews() {
        this.leftTab = (TextView) this.findView(R.id.left_name);
        this.rightTab = (TextView) this.findView(R.id.right_name);
        this.webView = (WebView) this.findView(R.id.webview);
        this.drawerLayout = (DrawerLayout) this.findView(R.id.stu_file_draw_view);
        this.tizhiRecycler = (RecyclerView) this.findView(R.id.tizhi_recycler);

        this.backButton = (IconTextView) this.findView(R.id.webview_back);
        this.exitButton = (IconTextView) this.findView(R.id.webview_exit);
        this.titleText = (TextView) this.findView(R.id.webview_title);
        this.filterButton = (IconTextView) this.findView(R.id.webview_right);


        this.leftTab.setOnClickListener(this);
        this.rightTab.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Semester starts at 1, matching the left tab that loadReport highlights through
        // updateTabColors(1).
        this.semester = 1;
    }

    /**
     * Lists the grade names in the drawer and highlights the row at gradePos.
     */
    private class StringFilterAdapter extends BaseAdapter {
        private List<GradeOptionModel.ListEntity> grades;

        public StringFilterAdapter(List<GradeOptionModel.ListEntity> grades) {
            this.grades = grades;
        }

        @Override
        protected void onBindItem(BaseViewHolder baseViewHolder, int i) {
            TextView textView = (TextView) baseViewHolder.getView(R.id.name);
            textView.setText(this.grades.get(i).getName());
            // The selected row gets the accent background and white text, then returns early.
            // Every other row has both colours reset, because recycled views may still carry the
            // highlight.
            if (gradePos == i) {
                textView.setBackgroundResource(R.color.colorAccent);
                textView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
                return;
            }
            textView.setBackgroundColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color.white));
            textView.setTextColor(ContextCompat.getColor(SuZhiBaoGaoActivity.this, R.color._4a4a4a));
        }

        @Override
        protected int getLayoutId(int i) {
            return R.layout.item_tizhi_text;
        }

        @Override
        public int getItemCount() {
            return this.grades.size();
        }
    }

    @Override
    public void initData() {
        this.loadReport();
    }

    void loadReport() {
        // Any exception in these steps is printed and skips the rest of this block, but the
        // buttons below are still wired.
        try {
            readIntentExtras();
            // This only sends the request; the page itself is loaded from the callback's onAfter,
            // not from here.
            loadTermList();

            titleText.setText(checkGradeName + getString(R.string.suzhibaogao_title));
            updateTabColors(1);
            setupFilterButton();
            setupGradeList();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.exitButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SuZhiBaoGaoActivity.this.finish();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SuZhiBaoGaoActivity.this.onBackPressed();
            }
        });
    }

    private void readIntentExtras() {
        // The parent and student homes open this screen with no extras: then it shows the signed-in
        // child's report (a parent's details are the child's) for the school's current term.
        PersonalModel.DetailsEntity details = SessionManager.getInstance().getPersonalInfo(this).getDetails();
        this.gradePos = getIntent().getIntExtra("pos", 0);
        this.studentId = getIntent().getIntExtra("student_id", details.getStudent_id());
        this.termId = getIntent().getIntExtra("term_id", SessionManager.getInstance().getSchoolInfo(this).getTerm_id());
        this.checkGradeName = getIntent().hasExtra("checkGradeName") ? getIntent().getStringExtra("checkGradeName") : details.getGrade_name();
        // The filter button is offered unless isShow is passed as false.
        this.showFilter = Boolean.valueOf(getIntent().getBooleanExtra("isShow", true));
        this.gradeId = getIntent().getIntExtra("grade_id", details.getGrade_id());
        this.schoolCode = SessionManager.getInstance().getPersonalInfo(this).getSchool_code();
        // Without a "gradeList" extra the grade drawer is empty.
        this.gradeList = getIntent().hasExtra("gradeList") ? (List) getIntent().getSerializableExtra("gradeList") : new ArrayList<GradeOptionModel.ListEntity>();
        this.userId = SessionManager.getInstance().getPersonalInfo(this).getUser_id();
        this.stage = SessionManager.getInstance().getPersonalInfo(this).getStage();
    }

    private void loadTermList() {
        // Only student_id is sent; the response lists the student's terms, each with its
        // semesters.
        HttpRequests.createSchoolTokenRequest(this, "record/archives_diathesis/term_list").with(this).addParams("student_id", String.valueOf(this.studentId)).addHeader("k12av", "1.1").execute(new BaseHttpCallback<BaseModel<StudentXueNian>>() {
            @Override
            public void onSuccess(BaseModel<StudentXueNian> o) {
                handleSuccess((BaseModel) o);
            }

            public void handleSuccess(BaseModel<StudentXueNian> baseModel) {
                // Stores the list before updateTermTabs reads it for the current termId.
                SuZhiBaoGaoActivity.this.studentTermData = baseModel.getData();
                SuZhiBaoGaoActivity suZhiBaoGaoActivity = SuZhiBaoGaoActivity.this;
                suZhiBaoGaoActivity.updateTermTabs(suZhiBaoGaoActivity.termId);
            }

            @Override
            public void onAfter() {
                // The WebView is configured here, and the first report is requested with the
                // current field values.
                SuZhiBaoGaoActivity.this.setupWebView();
                SuZhiBaoGaoActivity.this.loadReportUrl(SuZhiBaoGaoActivity.this.studentId, SuZhiBaoGaoActivity.this.termId, SuZhiBaoGaoActivity.this.semester, SuZhiBaoGaoActivity.this.gradeId);
            }

            @Override
            public void onFail(ws_ret result) {
            }
        });
    }

    private void updateTermTabs(int termId) {
        if (this.studentTermData == null) {
            return;
        }
        // Every entry with the given term id is checked: one semester shows only the left tab, and
        // more show both. An id not in the list leaves the tabs unchanged. Example: a term whose
        // semester list has one item hides rightTab.
        for (int i = 0; i < this.studentTermData.getList().size(); i++) {
            if (termId == this.studentTermData.getList().get(i).getTerm_id()) {
                if (this.studentTermData.getList().get(i).getSemester_list().size() == 1) {
                    this.leftTab.setVisibility(View.VISIBLE);
                    this.rightTab.setVisibility(View.GONE);
                } else {
                    this.leftTab.setVisibility(View.VISIBLE);
                    this.rightTab.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setupFilterButton() {
        // The button is usable only when showFilter is true and stage is 1; otherwise it becomes
        // invisible, still keeping its space, and unclickable.
        if (this.showFilter && this.stage == 1) {
            this.filterButton.setVisibility(View.VISIBLE);
            this.filterButton.setClickable(true);
            this.filterButton.setText(getString(R.string.icon_filter));
            this.filterButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Toggles the end-side drawer that holds the grade list.
                    if (SuZhiBaoGaoActivity.this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
                        SuZhiBaoGaoActivity.this.drawerLayout.closeDrawer(GravityCompat.END);
                    } else {
                        SuZhiBaoGaoActivity.this.drawerLayout.openDrawer(GravityCompat.END);
                    }
                }
            });
            return;
        }
        this.filterButton.setVisibility(View.INVISIBLE);
        this.filterButton.setClickable(false);
    }

    private void updateTabColors(int tabIndex) {
        // Tab 1 colours the left tab with _FF3B30 and the right tab with _9B9B9B; any other value
        // swaps them.
        if (tabIndex == 1) {
            this.leftTab.setTextColor(getResources().getColor(R.color._FF3B30));
            this.rightTab.setTextColor(getResources().getColor(R.color._9B9B9B));
            return;
        }
        this.leftTab.setTextColor(getResources().getColor(R.color._9B9B9B));
        this.rightTab.setTextColor(getResources().getColor(R.color._FF3B30));
    }

    private void setupGradeList() {
        // Declared final so the click listener can call notifyDataSetChanged on this same adapter.
        final BaseAdapter stringFilterAdapter = new StringFilterAdapter(this.gradeList);
        stringFilterAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // A grade pick replaces gradeId and termId from the chosen entry, keeps the
                // current semester, re-checks tab visibility for the new term and reloads the
                // page. Example: picking row 2 sets gradePos to 2, and the refresh then highlights
                // that row.
                SuZhiBaoGaoActivity.this.gradePos = i;
                SuZhiBaoGaoActivity.this.gradeId = SuZhiBaoGaoActivity.this.gradeList.get(i).getGrade_id();
                SuZhiBaoGaoActivity.this.termId = SuZhiBaoGaoActivity.this.gradeList.get(i).getTerm_id();
                SuZhiBaoGaoActivity suZhiBaoGaoActivity = SuZhiBaoGaoActivity.this;
                suZhiBaoGaoActivity.updateTermTabs(suZhiBaoGaoActivity.termId);
                SuZhiBaoGaoActivity.this.checkGradeName = SuZhiBaoGaoActivity.this.gradeList.get(i).getName();
                // This updates the top bar text set in loadReport through titleText.
                SuZhiBaoGaoActivity.this.titleText.setText(SuZhiBaoGaoActivity.this.checkGradeName + SuZhiBaoGaoActivity.this.getString(R.string.suzhibaogao_title));
                SuZhiBaoGaoActivity.this.drawerLayout.closeDrawer(GravityCompat.END);
                SuZhiBaoGaoActivity.this.loadReportUrl(SuZhiBaoGaoActivity.this.studentId, SuZhiBaoGaoActivity.this.termId, SuZhiBaoGaoActivity.this.semester, SuZhiBaoGaoActivity.this.gradeId);
                stringFilterAdapter.notifyDataSetChanged();
            }
        });
        this.tizhiRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.tizhiRecycler.setHasFixedSize(true);
        this.tizhiRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.tizhiRecycler.setAdapter(stringFilterAdapter);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The left tab selects semester 1 and the right tab semester 2; either one redraws the tab
        // colours and reloads with the same student, term and grade.
        int id = view.getId();
        if (id == R.id.left_name) {
            this.tabIndex = 1;
            this.semester = 1;
            updateTabColors(this.tabIndex);
            loadReportUrl(this.studentId, this.termId, this.semester, this.gradeId);
        } else if (id == R.id.right_name) {
            this.tabIndex = 2;
            this.semester = 2;
            updateTabColors(this.tabIndex);
            loadReportUrl(this.studentId, this.termId, this.semester, this.gradeId);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        WebSettings settings = this.webView.getSettings();
        // JavaScript, DOM storage and pop-up windows are enabled for the report page.
        // LOAD_NO_CACHE makes each load fetch from the network instead of the cache.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode fits the page to the screen width; zoom works by
        // gesture, with the on-screen controls hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
    }

    private void loadReportUrl(int studentId, int termId, int semester, int gradeId) {
        // The query carries eight values in order: student, term, semester, grade, a fixed
        // phone_type of 2, user, school code and stage. Example: student 101, term 7, semester 2,
        // grade 3, user 55, school code S1 and stage 1 give
        // quality_report?student_id=101&term_id=7&semester=2&grade_id=3&phone_type=2&user_id=55&school_code=S1&stage=1
        // after the base URL.
        this.webView.loadUrl(Utils.getBaseUrl() + String.format("app/archives/app_archives/quality_report?student_id=%1$s&term_id=%2$s&semester=%3$s&grade_id=%4$s&phone_type=%5$s&user_id=%6$s&school_code=%7$s&stage=%8$s", Integer.valueOf(studentId), Integer.valueOf(termId), Integer.valueOf(semester), Integer.valueOf(gradeId), 2, Integer.valueOf(this.userId), this.schoolCode, Integer.valueOf(this.stage)));
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen reloads the page with the current selection, and because no
        // cache is used, the report is fetched again.
        loadReportUrl(this.studentId, this.termId, this.semester, this.gradeId);
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        // Back first closes an open grade drawer. The top-bar back button also goes through here,
        // while the exit button finishes directly.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.END)) {
            this.drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }
}
