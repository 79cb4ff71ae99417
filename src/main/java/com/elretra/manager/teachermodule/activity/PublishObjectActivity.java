/*
 * Lets the user choose which classes or class groups of one grade and course to publish to, and
 * returns that choice to the caller as an activity result. initData reads group_id, grade_id and
 * an earlier selection JSON from the intent and calls loadGrades. Its response picks the grade
 * whose id matches grade_id, and showCourses builds one PublisObjectFragment per course of that
 * grade in a tabbed pager. The confirm button needs selectedCourseIndex set through the public
 * setter; submitSelection then gathers that course's selected classes and groups into a
 * PublishObjectResquest, serialises it with Gson and sends it back with a name list, a course id
 * and a publish type.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.PublisObjectFragment;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.response.PublishObejectModel;
import com.elretra.manager.teachermodule.response.PublishObjectResquest;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class PublishObjectActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    MultiStateView stateView;
    TabPageIndicator indicator;
    NoScrollViewPager viewPager;

    private List<PublisObjectFragment> fragments = new ArrayList<>();
    private PageFragmentAdapter pagerAdapter;
    /**
     * Set only when a grade in the loadGrades response matches gradeId; getCourse and
     * submitSelection need it to be non-null.
     */
    private PublishObejectModel.GradeBean selectedGrade;
    private String groupId;
    private String gradeId = "";
    private String objectJson;
    /**
     * Stays 0 until fillClasses sees a selection, then becomes 2 for a whole selected class or 3
     * for a class with only groups selected; the last class processed decides the value returned.
     */
    private int publishType = 0;
    /**
     * -1 means no course has been chosen yet, and in that state the confirm button shows a
     * snackbar instead of submitting.
     */
    private int selectedCourseIndex = -1;
    /**
     * Collects the selected names, each followed by "、", across every fillClasses call of one
     * submit.
     */
    private StringBuilder selectedNames = new StringBuilder();
    private int courseId;

    public int getSelectedCourseIndex() {
        return selectedCourseIndex;
    }

    public void setSelectedCourseIndex(int selectedCourseIndex) {
        this.selectedCourseIndex = selectedCourseIndex;
    }

    /**
     * Valid only after showCourses: index must lie within the selected grade's course list.
     */
    public PublishObejectModel.GradeBean.CourseBean getCourse(int index) {
        return selectedGrade.getCourse().get(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            if (-1 != selectedCourseIndex) {
                submitSelection();
            } else {
                SnackbarUtils.showShortSnackbar(viewPager, "请选发布的班级或者组");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_publish_object;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        stateView = (MultiStateView) findView(ResourceIds.IdRes2.lianxi_object_stateview);
        indicator = (TabPageIndicator) findView(ResourceIds.IdRes2.indicator);
        viewPager = (NoScrollViewPager) findView(ResourceIds.IdRes2.viewpager);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("选择发布对象");
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.GONE);
        // The loading state set here is replaced by content, error or empty once the request
        // answers.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        groupId = getIntent().getStringExtra("group_id");
        gradeId = getIntent().getStringExtra("grade_id");
        objectJson = getIntent().getStringExtra("object");
        loadGrades();
    }

    private void showCourses() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        for (int i = 0; i < selectedGrade.getCourse().size(); i++) {
            // Each fragment gets its course index plus the group id and the earlier selection JSON
            // from the intent.
            fragments.add(PublisObjectFragment.newInstance(i, groupId, objectJson));
        }

        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public int getFragmentCount() {
                return fragments.size();
            }

            @Override
            public PageModel getPageModel(int position) {
                // Tab titles come from the course names in the same order as the fragments, so tab
                // i shows course i.
                return new PageModel(selectedGrade.getCourse().get(position).getCourse_name(), 0);
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // Keeping as many offscreen pages as there are courses means no course page is torn down
        // when switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        indicator.setVisibility(View.VISIBLE);
        indicator.setViewPager(viewPager, 0);
    }

    public void loadGrades() {
        String gradeIdStr = gradeId;
        // For group id "102" the grade filter is sent empty, but the response is still matched
        // against gradeId below.
        if ("102".equals(groupId)) {
            gradeIdStr = "";
        }
        HttpRequests.createSchoolTokenRequest(this, "exercise/object")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", gradeIdStr)
                .addParams("group_id", groupId)
                .build().execute(new BaseHttpCallback<BaseModel<PublishObejectModel>>() {
            @Override
            public void onSuccess(BaseModel<PublishObejectModel> object) {
                onResponse(object);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                showEmptyState();
            }

            public void onResponse(BaseModel<PublishObejectModel> response) {
                // The first grade whose id, turned into a string, equals gradeId wins, so gradeId
                // "3" matches a grade with id 3; no match, or a match with no courses, leads to
                // the empty state.
                for (PublishObejectModel.GradeBean gradeBean : response.getData().getGrade()) {
                    if (gradeId.equals("" + gradeBean.getGrade_id())) {
                        selectedGrade = gradeBean;
                        break;
                    }
                }
                if (null != selectedGrade && selectedGrade.getCourse().size() > 0) {
                    showCourses();
                } else {
                    showEmptyState();
                }
            }
        });
    }

    private void showEmptyState() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty-state icon and text sit in the layout MultiStateView shows for EMPTY, so they
        // are looked up through it.
        IconTextView emptyIconView = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_icon_text);
        emptyIconView.setText(ResourceIds.StringRes.icon_menu_exercise);
        TextView emptyTextView = (TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_text);
        emptyTextView.setText("暂无发布对象");
    }

    private void submitSelection() {
        PublishObjectResquest publishObjectResquest = new PublishObjectResquest();
        List<PublishObjectResquest.ClassBean> classBeans = new ArrayList<>();
        // Selections are merged from four lists of the chosen course in a fixed order: regular,
        // layered, is_danger and is_xuanxiu classes, and each empty list is skipped.
        if (getCourse(selectedCourseIndex).getClass_list().size() > 0) {
            fillClasses(getCourse(selectedCourseIndex).getClass_list(), classBeans);
        }

        if (getCourse(selectedCourseIndex).getLayeredclass_list().size() > 0) {
            fillClasses(getCourse(selectedCourseIndex).getLayeredclass_list(), classBeans);
        }

        if (getCourse(selectedCourseIndex).getIs_danger().size() > 0) {
            fillClasses(getCourse(selectedCourseIndex).getIs_danger(), classBeans);
        }

        if (getCourse(selectedCourseIndex).getIs_xuanxiu().size() > 0) {
            fillClasses(getCourse(selectedCourseIndex).getIs_xuanxiu(), classBeans);
        }
        // gradeId must be a numeric string here, since Integer.valueOf throws
        // NumberFormatException otherwise.
        publishObjectResquest.setGrade_id(Integer.valueOf(gradeId));
        publishObjectResquest.setClassX(classBeans);

        courseId = selectedGrade.getCourse().get(selectedCourseIndex).getCourse_id();
        // The JSON is built before the emptiness check; when no class was added, only the snackbar
        // is shown and the screen stays open.
        objectJson = new GsonBuilder().create().toJson(publishObjectResquest);

        if (0 >= classBeans.size()) {
            SnackbarUtils.showShortSnackbar(viewPager, "请选发布的班级或者组");
        } else {
            Intent backIntent = new Intent();
            backIntent.putExtra("publish_object", objectJson);
            backIntent.putExtra("publish_object_name", selectedNames.toString());
            backIntent.putExtra("publish_course_id", courseId + "");
            backIntent.putExtra("publish_object_type", publishType);
            // The caller receives the JSON, the name list, the course id as a string and
            // publishType under these keys.
            setResult(RESULT_OK, backIntent);
            finish();
        }
    }

    /**
     * Adds one ClassBean for each class that is selected or has at least one selected group,
     * appending names and updating publishType along the way.
     */
    private void fillClasses(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean> classList, List<PublishObjectResquest.ClassBean> classBeanList) {
        for (int i = 0; i < classList.size(); i++) {
            PublishObjectResquest.ClassBean classBean = new PublishObjectResquest.ClassBean();
            List<PublishObjectResquest.ClassBean.GroupBean> groupBeanList = new ArrayList<>();
            // A class without a group list goes straight to the whole-class check with no groups.
            if (null != classList.get(i).getGroup_list()) {
                for (int j = 0; j < classList.get(i).getGroup_list().size(); j++) {
                    if (classList.get(i).getGroup_list().get(j).isSelect()) {
                        PublishObjectResquest.ClassBean.GroupBean groupBean = new PublishObjectResquest.ClassBean.GroupBean();
                        groupBean.setGroup_id(classList.get(i).getGroup_list().get(j).getClass_group_id());
                        groupBeanList.add(groupBean);
                        // Each selected group is named as class name plus group name, so class
                        // "C1" with group "G2" adds "C1G2、".
                        selectedNames.append(classList.get(i).getClass_name()).append(classList.get(i).getGroup_list().get(j).getClass_group_name()).append("、");
                    }
                }
            }
            // A selected class is sent along with its selected groups; when it also has selected
            // groups, both the group names and the class name are appended.
            if (classList.get(i).isSelect()) {
                classBean.setGroup(groupBeanList);
                classBean.setClass_id(classList.get(i).getClass_id());
                classBeanList.add(classBean);
                // whole class selected
                publishType = 2;
                selectedNames.append(classList.get(i).getClass_name()).append("、");
            } else {
                // An unselected class is sent only when at least one of its groups was selected;
                // otherwise it is left out entirely.
                if (0 < groupBeanList.size()) {
                    classBean.setGroup(groupBeanList);
                    classBean.setClass_id(classList.get(i).getClass_id());
                    classBeanList.add(classBean);
                    // only groups of the class selected
                    publishType = 3;
                }
            }
        }
    }
}
