/*
 * Loads the teacher's roles from the "exercise_new/navigation" endpoint and shows one tab per role
 * found. Each tab is a LianXiEnterFragment built from items derived from that role's grades and
 * courses. The floating button opens an action sheet of the tab titles except "班主任". The choice is
 * mapped to a group_id and opens LianXiPublishTypeActivity. The activity registers on EventBus in
 * initData and unregisters in onDestroy, and an event with code 10122 reruns the whole load,
 * rebuilding the tabs.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.LianXiEnterFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;
import com.elretra.manager.teachermodule.response.LianxiEnterResponse;
import com.elretra.manager.teachermodule.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianXiEnterActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    TabLayout tabLayout;
    ViewPager viewPager;
    MultiStateView stateView;
    FloatingActionButton publishButton;


    /**
     * Rebuilt from titles every time the publish button is tapped, so it always matches the tabs
     * currently shown.
     */
    private List<String> actionItems = new ArrayList<>();
    private static final String[] roleLabels = new String[]{"任课老师", "备课组长"};
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * The most recent navigation data. setupFragments reads it, so it has to be assigned before
     * setupPager runs.
     */
    private LianxiEnterResponse response;

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_enter_lainxi;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        tabLayout = (TabLayout) findView(ResourceIds.IdRes.tabLayout);
        viewPager = (ViewPager) findView(ResourceIds.IdRes.viewpager);
        stateView = (MultiStateView) findView(ResourceIds.IdRes.msv_status_view);
        publishButton = (FloatingActionButton) findView(ResourceIds.IdRes.fb_publish);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTheme(ResourceIds.StyleRes.ActionSheetStyleIOS7LianXi);
        titleView.setText("在线练习");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current tab titles and drops "班主任", so only the other roles can be
                // chosen. remove does nothing when that tab is absent.
                actionItems.clear();
                actionItems.addAll(titles);
                actionItems.remove("班主任");
                // Copies the items into an array in tab order, which is the form showActionSheet
                // takes.
                String[] items = new String[actionItems.size()];
                for (int i = 0; i < actionItems.size(); i++) {
                    items[i] = actionItems.get(i);
                }
                showActionSheet(items);

            }
        });
        // Registration must come before any load can finish. onDestroy unregisters it so the
        // destroyed activity no longer receives events.
        EventBus.getDefault().register(this);
        loadNavigation();
    }

    private void loadNavigation() {
        // The dialog stays up until onAfter dismisses it, whichever of the success, fail or
        // no-data paths runs.
        showLoadingDialog();
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/navigation")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<LianxiEnterResponse>>() {
            @Override
            public void onSuccess(BaseModel<LianxiEnterResponse> data) {
                // The state view switches to CONTENT before the pager is built from the data.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                handleResponse(data);
            }

            @Override
            public void onAfter() {
                // onAfter only dismisses the loading dialog. The state view is set by onSuccess,
                // onFail or onNoData.
                super.onAfter();
                dismissLoadingDialog();
            }

            @Override
            public void onFail(ws_ret result) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void handleResponse(BaseModel<LianxiEnterResponse> responseData) {
                // The first load builds the pager. Later loads rebuild the fragments and reattach
                // the existing adapter in setupPager.
                response = responseData.getData();
                // The pager is built before the visibility check, so the tabs appear even when the
                // publish button is then hidden.
                setupPager();
                // Only the head teacher role has grades: there is nothing to publish
                if ((response.getBeike_teacher() == null || response.getBeike_teacher().getGrade() == null)
                        && (response.getCourse_teacher() == null || response.getCourse_teacher().getGrade() == null)
                        && response.getClass_teacher() != null && response.getClass_teacher().getGrade() != null) {
                    publishButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    private void setupPager() {
        // The adapter is created only once, when none exists yet; fragments and titles are
        // rebuilt on every load.
        if (pagerAdapter == null) {
            // First load only: the adapter, the offscreen limit and the TabLayout link are set up
            // once, and later loads go through the else branch.
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            setupFragments();
            // A limit of 3 keeps neighbouring pages alive. With at most three role tabs, every tab
            // stays loaded.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            setupFragments();
            // Setting the adapter again after the notify makes the ViewPager rebuild its pages
            // from the refilled fragment and title lists.
            pagerAdapter.notifyDataSetChanged();
            viewPager.setAdapter(pagerAdapter);
        }

    }

    private void setupFragments() {
        // Both lists are cleared together, and each role block below adds one title and one
        // fragment, so tab i always shows fragment i. Tab order is fixed: the course teacher, then
        // the beike teacher, then the class teacher.
        titles.clear();
        fragments.clear();
        // A role gets a tab only when both its object and its grade list are non-null.
        if (response.getCourse_teacher() != null && response.getCourse_teacher().getGrade() != null) {
            titles.add("任课老师");
            List<LianxiEnterResponse.ItemGradeBean> lists = new ArrayList<>();
            for (LianxiEnterResponse.TeacherBean.GradeBean gradeBean : response.getCourse_teacher().getGrade()) {
                // Flattens the data into one item per grade and course pair. For example, 2 grades
                // with 3 courses each give 6 items named like "grade\tcourse". Each item's list
                // holds that course's classes.
                for (LianxiEnterResponse.TeacherBean.GradeBean.CourseBean courseBean : gradeBean.getCourse()) {
                    LianxiEnterResponse.ItemGradeBean model = new LianxiEnterResponse.ItemGradeBean();
                    // The group id number is turned into a String by concatenating it with "".
                    model.setGroup_id(response.getCourse_teacher().getGroup_id() + "");
                    model.setCourse_id(courseBean.getCourse_id());
                    model.setGrade_id(gradeBean.getGrade_id());
                    model.setGrade_name(gradeBean.getGrade_name());
                    model.setItem_name(gradeBean.getGrade_name() + "\t" + courseBean.getCourse_name());
                    model.setCourse_name(courseBean.getCourse_name());
                    model.setItemLists(courseBean.getClassX());
                    lists.add(model);
                }
            }
            // The second argument gives the role block the list came from: 0 here, 1 for the beike
            // teacher and 2 for the class teacher.
            LianXiEnterFragment fragment = LianXiEnterFragment.newInstance(lists, 0);
            fragments.add(fragment);
        }

        if (response.getBeike_teacher() != null && response.getBeike_teacher().getGrade() != null) {
            titles.add("备课组长");
            List<LianxiEnterResponse.ItemGradeBean> lists = new ArrayList<>();
            // Builds one item per grade. The item's course list copies only each course's id and
            // name.
            for (LianxiEnterResponse.TeacherBean.GradeBean gradeBean : response.getBeike_teacher().getGrade()) {
                LianxiEnterResponse.ItemGradeBean itemGradeBean = new LianxiEnterResponse.ItemGradeBean();
                List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean> courseBeen = new ArrayList<>();
                List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean> classBeen = new ArrayList<>();
                itemGradeBean.setGroup_id(response.getBeike_teacher().getGroup_id() + "");
                itemGradeBean.setGrade_id(gradeBean.getGrade_id());
                itemGradeBean.setGrade_name(gradeBean.getGrade_name());
                itemGradeBean.setItem_name(gradeBean.getGrade_name());
                for (LianxiEnterResponse.TeacherBean.GradeBean.CourseBean bean : gradeBean.getCourse()) {
                    LianxiEnterResponse.TeacherBean.GradeBean.CourseBean courseBean = new LianxiEnterResponse.TeacherBean.GradeBean.CourseBean();
                    courseBean.setCourse_id(bean.getCourse_id());
                    courseBean.setCourse_name(bean.getCourse_name());
                    // The entries in the item list are courses rather than classes. For example, a
                    // grade with 2 courses yields 2 entries, each using the course id and labelled
                    // with the course name plus "\t\t年级练习".
                    classBeen.add(new LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean(bean.getCourse_id(), bean.getCourse_name() + "\t\t年级练习"));
                    courseBeen.add(courseBean);
                }
                itemGradeBean.setCourse(courseBeen);
                itemGradeBean.setItemLists(classBeen);
                lists.add(itemGradeBean);
            }
            LianXiEnterFragment fragment = LianXiEnterFragment.newInstance(lists, 1);
            fragments.add(fragment);
        }

        if (response.getClass_teacher() != null && response.getClass_teacher().getGrade() != null) {
            titles.add("班主任");
            List<LianxiEnterResponse.ItemGradeBean> lists = new ArrayList<>();
            // Builds one item per grade with no course attached. The entries are the grade's
            // classes.
            for (LianxiEnterResponse.TeacherBean.GradeBean gradeBean : response.getClass_teacher().getGrade()) {
                LianxiEnterResponse.ItemGradeBean model = new LianxiEnterResponse.ItemGradeBean();
                model.setGrade_id(gradeBean.getGrade_id());
                model.setGroup_id(response.getClass_teacher().getGroup_id() + "");
                model.setItem_name(gradeBean.getGrade_name());
                model.setGrade_name(gradeBean.getGrade_name());
                model.setItemLists(gradeBean.getClassX());
                lists.add(model);
            }
            LianXiEnterFragment fragment = LianXiEnterFragment.newInstance(lists, 2);
            fragments.add(fragment);
        }
        // Both lists are handed over only after all three role blocks have filled them.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(titles);
    }

    private void showActionSheet(final String[] items) {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(ResourceIds.StringRes.cancel))
                .setOtherButtonTitles(items)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int i) {
                        // Only "任课老师" gets "102". Every other choice gets "105", and since "班主任"
                        // was removed from the sheet, that choice is "备课组长".
                        String group_id = "105";
                        if (items[i].equals("任课老师")) {
                            group_id = "102";
                        }
                        Intent intent = new Intent(LianXiEnterActivity.this, LianXiPublishTypeActivity.class);
                        intent.putExtra("group_id", group_id);
                        // Not started for a result. A later refresh of this screen comes only
                        // through the EventBus reload.
                        startActivity(intent);
                    }

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean b) {

                    }
                }).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Code 10122 reruns the full load. Because the adapter already exists, setupPager takes
        // its rebuild branch.
        if (message.getCode() == 10122) {
            loadNavigation();
        }
    }
}
