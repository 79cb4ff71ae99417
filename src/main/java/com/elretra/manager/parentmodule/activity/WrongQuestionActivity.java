/*
 * Shows one course's wrong-question books as tabs, using course_id, course_name and function_name
 * from the intent. loadModules asks the server for module status. When the entry with function id
 * 48 has status 1, setupTabs adds one tab per enabled module with id 24, 10, 30 or 11; when that
 * entry has any other status, the empty view is shown. moduleTypes and fragments are parallel
 * lists, index i of each describing page i. The review button is visible only while the selected
 * page is the one for id 24, and it opens WrongReviseActivity for the same course.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.TabLayoutWrongAdapter;
import com.elretra.manager.parentmodule.fragment.WrongKaoShiFragment;
import com.elretra.manager.parentmodule.fragment.WrongLianXiFragment;
import com.elretra.manager.parentmodule.fragment.WrongQuestionFragment;
import com.elretra.manager.parentmodule.response.WrongCourseModel;
import com.elretra.manager.parentmodule.response.WrongModulesModel;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class WrongQuestionActivity extends BaseActivity implements View.OnClickListener {
    MultiStateView multiStateView;
    SlideTripTabLayout tabLayout;
    ViewPager viewPager;
    MarqueeTextView titleView;
    IconTextView backButton;
    IconTextView reviewButton;
    private TabLayoutWrongAdapter pagerAdapter;
    private String courseId;
    private String functionName;
    private String courseName;
    /**
     * Page i uses fragments.get(i), while its tab title and id come from moduleTypes.get(i);
     * setupTabs always appends to both together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<WrongCourseModel.ListEntity> moduleTypes = new ArrayList<>();
    private List<WrongModulesModel.ListEntity> modulesList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_wrongindex;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        reviewButton = (IconTextView) findView(R.id.normal_topbar_right2);
        multiStateView = (MultiStateView) findView(R.id.multiStateView);
        tabLayout = (SlideTripTabLayout) findView(R.id.tabStrip);
        viewPager = (ViewPager) findView(R.id.viewPager);
        reviewButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // All three extras are read with getString, so callers must put them as Strings.
        courseId = this.getIntent().getExtras().getString("course_id");
        courseName = this.getIntent().getExtras().getString("course_name");
        functionName = this.getIntent().getExtras().getString("function_name");
        loadModules();
    }

    /**
     * 加载模块开启情况
     */
    public void loadModules() {
        HttpRequests.createSchoolTokenRequest(this, "school/modules/status").with(this)
                .addParams("ids", "0-48,14-10,1-11,13-24,1-30")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<WrongModulesModel>>() {
            @Override
            public void onSuccess(BaseModel<WrongModulesModel> response) {
                handleModules(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed request switches to the error state, and no tabs are built.
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmpty();
            }

            public void handleModules(BaseModel<WrongModulesModel> response) {
                // The response list is appended to the field that setupTabs reads afterwards.
                modulesList.addAll(response.getData().getList());
                if (modulesList == null || modulesList.size() == 0) {
                    showEmpty();
                    return;
                }
                for (WrongModulesModel.ListEntity entity : modulesList) {
                    // Only the entry with function id 48 decides the outcome: status 1 builds the
                    // tabs, any other status shows the empty view, and with no such entry the
                    // screen is left as it was.
                    if (entity.getFunction_id() == 48) {
                        if (entity.getStatus() == 1) {
                            // The entry is removed mid-loop but break follows at once, so the
                            // iterator never advances after the change; setupTabs then sees only
                            // the remaining modules.
                            modulesList.remove(entity);
                            setupTabs();
                            break;
                        } else {
                            showEmpty();
                        }
                    }
                }
            }
        });
    }

    private void showEmpty() {
        titleView.setText(courseName);
        reviewButton.setVisibility(View.GONE);
        multiStateView.setEmptyIcon(getString(R.string.icon_error_ben));
        multiStateView.setEmptyMsg("暂无错题本");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void setupTabs() {
        // Tabs follow the order of the response, and entries with another id or status add
        // nothing. Example: ids 10 and 24, both with status 1 and in that order, give 练习错题本 then
        // 课堂错题本.
        for (int i = 0; i < modulesList.size(); i++) {
            WrongModulesModel.ListEntity entity = modulesList.get(i);
            if (entity.getStatus() == 1) {
                switch (entity.getFunction_id()) {
                    case 24:
                        moduleTypes.add(new WrongCourseModel.ListEntity(24, "课堂错题本"));
                        fragments.add(WrongQuestionFragment.newInstance(courseId, functionName, courseName));
                        break;
                    case 10:
                        moduleTypes.add(new WrongCourseModel.ListEntity(10, "练习错题本"));
                        fragments.add(WrongLianXiFragment.newInstance(courseId, functionName, courseName));
                        break;
                    case 30:
                        moduleTypes.add(new WrongCourseModel.ListEntity(30, "测验错题本"));
                        // Ids 30 and 11 share WrongKaoShiFragment and are told apart by the second
                        // argument: 2 here, 1 for id 11.
                        fragments.add(WrongKaoShiFragment.newInstance(courseId, "2", functionName, courseName));
                        break;
                    case 11:
                        moduleTypes.add(new WrongCourseModel.ListEntity(11, "考试错题本"));
                        fragments.add(WrongKaoShiFragment.newInstance(courseId, "1", functionName, courseName));
                        break;
                }
            }
        }
        setupViewPager();
        titleView.setText(functionName + " " + courseName);
        reviewButton.setText("复习");
        reviewButton.setTextSize(18);
        // Page 0 starts selected, so the button follows its id; with no tabs the button stays
        // hidden.
        if (!moduleTypes.isEmpty()) {
            setReviewVisible(moduleTypes.get(0).getId() == 24);
        } else {
            setReviewVisible(false);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(functionName + " " + courseName);
                // position indexes moduleTypes directly, relying on the parallel lists.
                setReviewVisible(moduleTypes.get(position).getId() == 24);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupViewPager() {
        // Switches to the content state if the view is not already there.
        if (multiStateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        pagerAdapter = new TabLayoutWrongAdapter(getSupportFragmentManager(), fragments, moduleTypes);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps every tab's fragment alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(moduleTypes.size());
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setViewPager(viewPager, 0);
    }

    public void setReviewVisible(boolean show) {
        if (show) {
            reviewButton.setVisibility(View.VISIBLE);
            reviewButton.setClickable(true);
        } else {
            reviewButton.setVisibility(View.GONE);
            reviewButton.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right2) {
            // Passes only the course id and name; the function name is not sent.
            Intent intent = new Intent(WrongQuestionActivity.this, WrongReviseActivity.class);
            intent.putExtra("course_id", courseId);
            intent.putExtra("course_name", courseName);
            openActivity(intent);
        }
    }
}
