/*
 * Lists records grouped by course, with one tab per record entry of the chosen course and a popup
 * to switch course. The flow runs initData, then loadExerciseList, then onSuccess and
 * applyRecords, which stores response, calls setupPager and then builds the popup in
 * showCourseFilter. setupPager creates the adapter and selects the first course through
 * selectCourse. Picking a course in the popup calls onClassSelected, which rebuilds titles and
 * fragments through selectCourse and re-attaches the adapter. response, courseId and
 * selectedCourse are state shared by these steps, so they only work after a successful load.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.KeTangRecordFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;
import com.elretra.manager.teachermodule.response.CourseNameModel;
import com.elretra.manager.teachermodule.response.KeTangLianXiListResponse;
import com.elretra.manager.teachermodule.widget.CourseFilterPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：课堂记录
 */

public class KeTangRecordActivity extends BaseActivity implements View.OnClickListener, CourseFilterPopup.ClassSelectListener {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView filterButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MultiStateView stateView;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Set only in applyRecords. setupPager, selectCourse and showCourseFilter read it without a
     * null check, so they may only run after a successful load.
     */
    private KeTangLianXiListResponse response;
    private KeTangLianXiListResponse.ExerciseRecordBean selectedCourse;
    /**
     * Kept as a string (course_id + "") so it can be compared with the string ids that the popup
     * reports.
     */
    private String courseId;
    private CourseFilterPopup filterPopup;
    private RelativeLayout topBar;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.actitivy_ketang_lianxi;
    }

    @Override
    public void initView() {
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        filterButton = findView(ResourceIds.IdRes2.normal_topbar_right2);

        tabLayout = findView(ResourceIds.IdRes2.tabLayout);
        viewPager = findView(ResourceIds.IdRes2.viewpager);
        stateView = findView(ResourceIds.IdRes2.msv_status_view);
        topBar = findView(ResourceIds.IdRes2.all_topbar);

        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }
    @Override
    public void initData() {
        titleView.setText("课堂记录");
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setText(getString(ResourceIds.StringRes.icon_filter));
        loadExerciseList();
    }
    private void setupPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            // The first setup always selects the first course in the list, which assumes
            // exercise_record has at least one entry.
            this.courseId = response.getExercise_record().get(0).getCourse_id() + "";
            // selectCourse hands the lists to pagerAdapter, so the adapter must be created before
            // this call.
            selectCourse(courseId);
            // Keeps up to 3 pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // After a course change, setting the adapter again makes the ViewPager rebuild its
            // pages from the lists that selectCourse just refilled.
            viewPager.setAdapter(pagerAdapter);
        }
    }
    private void showCourseFilter(){
        List<CourseNameModel.CourseBean> list = new ArrayList<>();
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : response.getExercise_record()) {
            // Each course becomes a popup entry of its string id and name, in the order the
            // response lists them.
            list.add(new CourseNameModel.CourseBean(bean.getCourse_id() + "", bean.getCourse_name()));
        }
        // The popup receives the current courseId along with the entries; it is built only once,
        // after the first load.
        this.filterPopup = CourseFilterPopup.create(this, courseId, list);
        filterPopup.setClassSelectListener(this);
    }

    private void loadExerciseList() {
        // The dialog shown here is hidden in onAfter.
        showLoadingDialog("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/record/exercise_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<KeTangLianXiListResponse>>() {
            @Override
            public void onSuccess(BaseModel<KeTangLianXiListResponse> model) {
                applyRecords(model);
            }
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoadingDialog();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
            @Override
            public void onFail(ws_ret data) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void applyRecords(BaseModel<KeTangLianXiListResponse> model) {
                response = model.getData();
                setupPager();
                showCourseFilter();
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                super.onNoData(wsRet);
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    private void selectCourse(String courseId) {
        titles.clear();
        fragments.clear();
        // This is a linear search for the first course with a matching id. If none matches,
        // selectedCourse keeps its previous value, which is null on the first call.
        for (KeTangLianXiListResponse.ExerciseRecordBean bean : response.getExercise_record()) {
            if (courseId.equals(bean.getCourse_id() + "")) {
                selectedCourse = bean;
                break;
            }
        }

        // Each record gives one tab. Its name becomes the tab title, and its class_id and name,
        // together with the course's id, go into the fragment.
        for (KeTangLianXiListResponse.ExerciseRecordBean.RecordBean bean : selectedCourse.getRecord()) {
            titles.add(bean.getName());
            KeTangRecordFragment fragment = KeTangRecordFragment.newInstance(bean.getClass_id() + "", bean.getName(), selectedCourse.getCourse_id() + "");
            fragments.add(fragment);
            // The adapter is handed the growing lists on every pass, so after the loop it was last
            // given the full titles and fragments.
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }
    }

    @Override
    public void onClassSelected(String content, String id) {
        // The id from the popup replaces courseId. Since pagerAdapter already exists by now, the
        // setupPager call that follows only re-attaches it.
        this.courseId = id;
        selectCourse(courseId);
        setupPager();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            // filterPopup exists only after the first load succeeds, so tapping filter before that
            // does nothing.
            if (filterPopup != null) {
                filterPopup.show(topBar);
            }
        }
    }
}
