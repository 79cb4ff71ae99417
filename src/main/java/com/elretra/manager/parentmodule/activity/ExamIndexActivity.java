/*
 * Shows one tab per course, each tab hosting an ExamWebFragment that loads a web page built for
 * that course. initData reads the function id and title from the intent, picks a URL template and
 * requests the course list. On success, handleCourses stores the courses and setupTabs turns them
 * into fragments and titles. The fragments and list fields are handed to CustomTabLayoutAdapter by
 * reference, so pages and titles stay matched by index as long as both are appended together. A
 * MultiStateView shows the content, error or empty screen depending on how the request ends.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.fragment.ExamWebFragment;
import com.elretra.manager.parentmodule.response.ExamCourseModel;

import java.util.ArrayList;
import java.util.List;

public class ExamIndexActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Tab titles, kept at the same index as the matching entry in fragments; both are filled only
     * in setupTabs.
     */
    private List<String> list = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<ExamCourseModel.CourseBean> courses = new ArrayList<>();
    private CustomTabLayoutAdapter tabLayoutAdapter;
    /**
     * Read from the intent, with -1 as the default; only 30 and 11 start a course load, and the
     * same two values choose the empty-state message.
     */
    private int functionId;
    /**
     * URL template with %1$s for the course id and %2$s for the course name; it stays null when
     * the function id is neither 30 nor 11.
     */
    private String exam_url;
    TabLayout tabLayout;
    ViewPager viewPager;
    MultiStateView multiStateView;
    private IconTextView iconBack;
    private MarqueeTextView tv_title;

    @Override
    public void onClick(View v) {
        // Only the top bar back button is handled, and it closes the activity.
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }

    }


    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_exam;
    }

    @Override
    public void initViews() {
        tabLayout = (TabLayout) findView(ParentResources.Id.tabLayout);
        viewPager = (ViewPager) findView(ParentResources.Id.viewPager);
        multiStateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        tv_title = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        iconBack = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        iconBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        functionId = getIntent().getIntExtra("function_id", -1);
        String function_name = getIntent().getStringExtra("function_name");
        tv_title.setText(function_name);
        // Id 30 requests courses with type 1 and id 11 with type 0, each with its own URL
        // template; any other id sets only the title, so no request is sent and no tabs are built.
        if (functionId == 30) {
            exam_url = PrefKeys.tertiaryKey + "app/test/test_app_high/index?course_id=%1$s&course_name=%2$s";
            loadCourses(1);
        } else if (functionId == 11) {
            exam_url = PrefKeys.tertiaryKey + "app/exam_high/app_exam_list/index?course_id=%1$s&course_name=%2$s";
            loadCourses(0);
        }
    }

    private void loadCourses(int type) {
        // Sends the student id from the session and the given type; success switches to content
        // and builds the tabs, failure shows the error state, and no data shows the empty state.
        HttpRequests.createSchoolTokenRequest(this, "exam/stu_exam_course_list")
                .with(this)
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("type", String.valueOf(type))
                .execute(new BaseHttpCallback<BaseModel<ExamCourseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ExamCourseModel> o) {
                        handleCourses(o);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        multiStateView.setEmptyIcon(getString(ParentResources.StringRes.icon_error_ben));
                        // Only ids 30 and 11 reach loadCourses, so one of these two messages is
                        // always set before the empty state is shown.
                        if (functionId == 30) {
                            multiStateView.setEmptyMsg("暂无测验");
                        } else if (functionId == 11) {
                            multiStateView.setEmptyMsg("暂无考试");
                        }
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    public void handleCourses(BaseModel<ExamCourseModel> model) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Replaces the course list, but setupTabs appends to fragments and list
                        // without clearing them, so a second successful load adds duplicate tabs.
                        courses = model.getData().getCourse();
                        setupTabs();
                    }
                });
    }

    private void setupTabs() {
        for (ExamCourseModel.CourseBean item : courses) {
            // Each course adds one fragment and one title at the same index; for example,
            // course_id 5 named Math fills the template as ...index?course_id=5&course_name=Math.
            ExamWebFragment webFragment = ExamWebFragment.newInstance(String.format(exam_url, item.getCourse_id(), item.getCourse_name()));
            fragments.add(webFragment);
            list.add(item.getCourse_name());
        }
        tabLayoutAdapter = new CustomTabLayoutAdapter(getSupportFragmentManager(), fragments, list);

        // The offscreen limit equals the number of courses, so every course page stays alive while
        // swiping; with no courses, ViewPager raises a limit below 1 to 1.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCurrentItem(0);
        // setupWithViewPager on the next lines then creates one tab per adapter page, taking each
        // label from getPageTitle.
        viewPager.setAdapter(tabLayoutAdapter);
        // 将ViewPager与TabLayout关联
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves the activity's own fragment and title lists without copying them, so getCount and
     * getPageTitle read whatever those lists hold and each position must be valid in both.
     */
    public class CustomTabLayoutAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragments;
        private List<String> mFragmentTitles;

        public CustomTabLayoutAdapter(FragmentManager fm, List<Fragment> fragments, List<String> fragmentTitles) {
            super(fm);
            mFragments = fragments;
            mFragmentTitles = fragmentTitles;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment for this position is
            // already held by the FragmentManager; returning the stored instance keeps one
            // fragment per course.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

    }

}
