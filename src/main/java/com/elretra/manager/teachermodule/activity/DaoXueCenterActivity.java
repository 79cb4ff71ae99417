/*
 * Drives a picker that goes from subject to grade to class, and the chosen class loads a list of
 * topics that open DaoxueListClassActivity. loadNavigation fetches one navigation tree with two
 * course lists, and showNavigation hides the radio button of any side whose group_id is -1 and
 * then shows the first visible side. Each show method fills or refreshes its adapter and then
 * programmatically clicks item 0. One load therefore cascades through selectedCourse,
 * selectedGrade and selectedClass down to loadSpecials, while an empty level clears its selection
 * and ends in the empty topic view. courseType, set from the checked radio, decides whether grades
 * come from the course or are built from its classes.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.DaoXueClassAdapter;
import com.elretra.manager.teachermodule.adapter.DaoXueGradeAdapter;
import com.elretra.manager.teachermodule.adapter.DaoXueSubjectAdapter;
import com.elretra.manager.teachermodule.response.DaoXueAppNaviGationResponse;
import com.elretra.manager.teachermodule.response.DaoxueListModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 导学中心
 */

public class DaoXueCenterActivity extends BaseActivity {

    private RadioGroup navigationGroup;
    private RadioButton courseRadio;
    private RadioButton lessonPrepRadio;
    private RecyclerView subjectList;
    private RecyclerView gradeList;
    private RecyclerView classList;
    private RecyclerView specialList;
    /**
     * State view for the topic list only; statusView covers the navigation load for the whole
     * screen.
     */
    private MultiStateView indexStateView;
    private MultiStateView statusView;
    private MaterialRefreshLayout refreshLayout;

    private MarqueeTextView titleView;
    private IconTextView backButton;

    private DaoXueAppNaviGationResponse navigationResponse;
    private DaoXueSubjectAdapter subjectAdapter;
    private DaoXueGradeAdapter gradeAdapter;
    private DaoXueClassAdapter classAdapter;

    /**
     * Holds "102" or "105" depending on the checked radio. The subject and grade click handlers
     * compare against these exact strings, so it must be set before showSubjects runs.
     */
    private String courseType;

    /**
     * The current picks at each level. They are read when a topic is clicked to build the extras
     * for the next screen.
     */
    private DaoXueAppNaviGationResponse.CourseBeanX selectedCourse;
    private DaoXueAppNaviGationResponse.CourseBeanX.GradeBean selectedGrade;
    private DaoXueAppNaviGationResponse.ClassBean selectedClass;

    /**
     * Backing list that specialAdapter reads by reference. It is cleared and refilled in place,
     * never replaced, so the adapter always sees the current topics.
     */
    private List<DaoxueListModel.SpecialEntity> specials = new ArrayList<>();
    private BaseAdapter specialAdapter;
    /**
     * Starts at 2 and drops by one for each hidden radio button. It is never reset, so each
     * showNavigation call can only lower it.
     */
    private int visibleTypeCount = 2;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_daoxue_center;
    }

    @Override
    public void initViews() {
        navigationGroup = (RadioGroup) findView(ResourceIds.IdRes2.rg_list);
        courseRadio = (RadioButton) findView(ResourceIds.IdRes2.rb_renke);
        lessonPrepRadio = (RadioButton) findView(ResourceIds.IdRes2.rb_beike);
        subjectList = (RecyclerView) findView(ResourceIds.IdRes2.rv_list_subject);
        gradeList = (RecyclerView) findView(ResourceIds.IdRes2.rv_list_grade);
        classList = (RecyclerView) findView(ResourceIds.IdRes2.rv_list_class);
        specialList = (RecyclerView) findView(ResourceIds.IdRes2.rv_list_special);
        indexStateView = (MultiStateView) findView(ResourceIds.IdRes2.daoxue_list_index_mv);
        statusView = (MultiStateView) findView(ResourceIds.IdRes2.msv_status_main);
        refreshLayout = (MaterialRefreshLayout) findView(ResourceIds.IdRes2.daoxue_list_class_refresh);

        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText("导学中心");

        setupErrorRetry(refreshLayout, indexStateView);
        // Pull-to-refresh is wired before the first load, so a refresh during loading already
        // reaches loadSpecials.
        setupRefresh();
        loadNavigation();

    }

    private void loadNavigation() {

        showLoading("请稍后...", (LoadingDialog) null);

        HttpRequests.createSchoolTokenRequest(this, "guiding_new/public/app_navigation")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<DaoXueAppNaviGationResponse>>() {
            @Override
            public void onSuccess(BaseModel<DaoXueAppNaviGationResponse> o) {
                handleNavigation(o);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A navigation failure marks the whole screen as failed, not just the topic list.
                statusView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                statusView.setViewState(MultiStateView.ViewState.EMPTY);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            public void handleNavigation(BaseModel<DaoXueAppNaviGationResponse> element) {
                // Stores the tree for showNavigation and for the radio listener that it registers.
                navigationResponse = element.getData();
                showNavigation();
            }
        });
    }

    /**
     * Shows the empty view when selectedCourse or selectedClass is not set. The chain of automatic
     * first-item clicks sets them before this method is reached. An i of 0 scrolls the list back
     * to the top once results arrive.
     */
    public void loadSpecials(final int i) {
        if (selectedCourse == null || selectedClass == null) {
            // This early return skips the request whose onAfter would normally end the
            // pull-to-refresh spinner, so it is ended here.
            refreshLayout.finishRefreshing();
            showEmptySpecials();
            return;
        }
        // The state view goes to LOADING here and is moved on by handleSpecials, onFail or
        // onNoData.
        indexStateView.setViewState(MultiStateView.ViewState.LOADING);
        HttpRequests.createSchoolTokenRequest(this, "guiding_new/guiding/special_list")
                .addHeader("k12av", "1.1")
                .addParams("course_id", selectedCourse.getCourse_id() + "")
                .addParams("class_id", selectedClass.getClass_id() + "")
                .build().execute(new BaseHttpCallback<BaseModel<DaoxueListModel>>() {
            @Override
            public void onSuccess(BaseModel<DaoxueListModel> o) {
                handleSpecials(o);
            }

            @Override
            public void onFail(ws_ret ret) {
                indexStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmptySpecials();
            }

            @Override
            public void onAfter() {
                // onAfter only ends the refresh animation. The state of indexStateView is set in
                // the other callbacks.
                refreshLayout.finishRefreshing();
            }

            public void handleSpecials(BaseModel<DaoxueListModel> element) {

                indexStateView.setViewState(MultiStateView.ViewState.CONTENT);

                if (specials != null) {
                    // Clearing before the refill keeps the previous class's topics out of the
                    // list. When the new result is empty the list stays cleared.
                    specials.clear();
                }

                // An empty topic array ends in the empty view with its retry tap. Otherwise, for
                // example, three topics give specials a size of 3 and the adapter reports three
                // rows.
                if (element.getData().getSpecial() == null || element.getData().getSpecial().size() == 0) {
                    showEmptySpecials();
                } else {
                    specials.addAll(element.getData().getSpecial());
                    showSpecials(i);
                }
            }
        });
    }

    private void showSpecials(int i) {

        // Every caller in this class passes 0, so each successful load scrolls back to the first
        // topic.
        if (i == 0) {
            specialList.smoothScrollToPosition(0);
        }

        // The adapter and its decoration are created once. RecyclerView stacks every decoration it
        // is given, so adding it on each load would widen the spacing each time.
        if (specialAdapter == null) {
            specialAdapter = new BaseAdapter() {

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.getView(ResourceIds.IdRes2.tv_class_name);
                    TextView num = (TextView) holder.getView(ResourceIds.IdRes2.tv_num);
                    name.setText(specials.get(position).getName());
                    num.setVisibility(View.VISIBLE);
                    // The count row shows the curricula count followed by a fixed suffix, for
                    // example a count of 5 is followed directly by that suffix.
                    num.setText(specials.get(position).getCurricula_count() + "课");
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_lianxi_class;
                }

                @Override
                public int getItemCount() {
                    return specials.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            specialList.addItemDecoration(decoration);
            specialList.setLayoutManager(layoutManager);
            specialList.setAdapter(specialAdapter);
        } else {
            specialAdapter.notifyDataSetChanged();

        }

        // Set again on every showSpecials call, replacing the previous listener. The current
        // selections are read at click time, not when the listener is set.
        specialAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                Intent intent = new Intent(DaoXueCenterActivity.this, DaoxueListClassActivity.class);
                intent.putExtra("guiding_special_id", specials.get(index).getId());
                intent.putExtra("guiding_special_name", specials.get(index).getName());
                intent.putExtra("class_id", "" + selectedClass.getClass_id());
                intent.putExtra("course_id", "" + selectedCourse.getCourse_id());
                // The name is grade, class and course names joined with no separator.
                intent.putExtra("item_name", selectedGrade.getGrade_name() + selectedClass.getClass_name() + selectedCourse.getCourse_name());
                intent.putExtra("is_toa", String.valueOf(specials.get(index).getIs_toa()));
                openActivity(intent);
            }
        });
    }

    private void showEmptySpecials() {
        // The empty view comes from indexStateView, so it only covers the topic area. The
        // navigation radios and lists stay usable.
        indexStateView.setViewState(MultiStateView.ViewState.EMPTY);

        LinearLayout layout = (LinearLayout) indexStateView.findViewById(ResourceIds.IdRes2.empty_root_layout);
        TextView emptyText = (TextView) indexStateView.findViewById(ResourceIds.IdRes2.empty_text);
        emptyText.setText("暂无专题");
        layout.setClickable(true);
        // Tapping the empty area retries with the current selections. If those are still unset,
        // loadSpecials returns straight back to this empty view.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }

    private void setupRefresh() {
        // The topic list is loaded in one request, so only pull-to-refresh is enabled.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                indexStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadSpecials(0);
            }
        });
    }

    private void showNavigation() {

        statusView.setViewState(MultiStateView.ViewState.CONTENT);

        // Both lists are read once and captured by the radio listener below, so switching sides
        // reuses this response without another request.
        final List<DaoXueAppNaviGationResponse.CourseBeanX> courseList = navigationResponse.getCourse_teacher().getCourse();
        final List<DaoXueAppNaviGationResponse.CourseBeanX> beikeList = navigationResponse.getBeike_teacher().getCourse();

        // A group_id of -1 means that side is not offered. Its radio button is removed and the
        // count of visible sides drops.
        if (-1 == navigationResponse.getCourse_teacher().getGroup_id()) {
            courseRadio.setVisibility(View.GONE);
            visibleTypeCount--;
        }

        if (-1 == navigationResponse.getBeike_teacher().getGroup_id()) {
            lessonPrepRadio.setVisibility(View.GONE);
            visibleTypeCount--;
        }
        // With one side or none left there is nothing to choose between, so the whole radio group
        // is hidden.
        if (visibleTypeCount < 2) {
            navigationGroup.setVisibility(View.GONE);
        }

        // The course side is preferred when both are visible. If neither is visible, showSubjects
        // is never called and no topics are loaded.
        if (courseRadio.getVisibility() == View.VISIBLE) {
            courseRadio.setChecked(true);
            courseType = "102";
            showSubjects(courseList);
        } else {
            if (lessonPrepRadio.getVisibility() == View.VISIBLE) {
                lessonPrepRadio.setChecked(true);
                courseType = "105";
                showSubjects(beikeList);
            }
        }

        // The listener is registered after the initial setChecked, so that first check does not
        // trigger a second showSubjects.
        navigationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == ResourceIds.IdRes2.rb_renke) {
                    courseType = "102";
                    showSubjects(courseList);
                } else if (checkedId == ResourceIds.IdRes2.rb_beike) {
                    courseType = "105";
                    showSubjects(beikeList);
                }
            }
        });
    }

    /**
     * The adapter is created once and only swaps its data afterwards. Every call then simulates a
     * click on item 0 when the list has one, which cascades into grade, class and topic loading.
     */
    private void showSubjects(List<DaoXueAppNaviGationResponse.CourseBeanX> courses) {

        subjectList.setVisibility(View.VISIBLE);

        if (subjectAdapter != null) {
            // setNewData swaps the list inside the existing adapter, keeping its layout manager,
            // decoration and click listener.
            subjectAdapter.setNewData(courses);
        } else {
            subjectAdapter = new DaoXueSubjectAdapter(courses);
            subjectList.setLayoutManager(new GridLayoutManager(this, 3));
            SpacesItemDecoration decoration = new SpacesItemDecoration(15);
            subjectList.addItemDecoration(decoration);
            subjectList.setAdapter(subjectAdapter);
            subjectAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedCourse = (DaoXueAppNaviGationResponse.CourseBeanX) adapter.getData().get(position);
                    // Clears at most one previously selected item, stopping at the first match.
                    // This holds because only one item is marked selected at a time.
                    for (DaoXueAppNaviGationResponse.CourseBeanX item : (List<DaoXueAppNaviGationResponse.CourseBeanX>) adapter.getData()) {
                        if (item.isSelect()) {
                            item.setSelect(false);
                            break;
                        }
                    }
                    selectedCourse.setSelect(true);
                    adapter.notifyDataSetChanged();

                    // In course mode the subject carries its classes directly. A single hidden
                    // grade is built from the first class's grade when the subject has one.
                    if (courseType.equals("102")) {
                        List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean> grades = new ArrayList<>();
                        DaoXueAppNaviGationResponse.CourseBeanX.GradeBean gradeBean = new DaoXueAppNaviGationResponse.CourseBeanX.GradeBean();
                        // For example, a subject with classes A in grade g1 and B in grade g2
                        // gives one grade with g1's id and name that holds both A and B. A subject
                        // with no classes gives a grade with no id or name.
                        if (selectedCourse.getClassX() != null && !selectedCourse.getClassX().isEmpty()) {
                            gradeBean.setGrade_id(selectedCourse.getClassX().get(0).getGrade_id());
                            gradeBean.setGrade_name(selectedCourse.getClassX().get(0).getGrade_name());
                        }
                        gradeBean.setClassX(selectedCourse.getClassX());
                        grades.add(gradeBean);
                        gradeList.setVisibility(View.GONE);
                        showGrades(grades);
                    } else {
                        // On the other side the subject already has real grades, so the grade row
                        // is shown for the user to choose from.
                        gradeList.setVisibility(View.VISIBLE);
                        showGrades(selectedCourse.getGrade());
                    }
                }
            });
        }

        // An empty subject list clears selectedCourse, so loadSpecials takes its early return and
        // shows the empty topic view.
        if (subjectAdapter.getData().isEmpty()) {
            selectedCourse = null;
            loadSpecials(0);
        } else {
            // A null view is passed because the click handler only uses the adapter and position.
            subjectAdapter.getOnItemClickListener().onItemClick(subjectAdapter, null, 0);
        }
    }

    private void showGrades(List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean> grades) {
        if (gradeAdapter != null) {
            gradeAdapter.setNewData(grades);
        } else {
            gradeAdapter = new DaoXueGradeAdapter(grades);

            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gradeList.setLayoutManager(manager);
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            gradeList.addItemDecoration(decoration);
            gradeList.setAdapter(gradeAdapter);
            gradeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    selectedGrade = (DaoXueAppNaviGationResponse.CourseBeanX.GradeBean) adapter.getData().get(position);
                    for (DaoXueAppNaviGationResponse.CourseBeanX.GradeBean item : (List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean>) adapter.getData()) {
                        if (item.isSelect()) {
                            item.setSelect(false);
                            break;
                        }
                    }
                    selectedGrade.setSelect(true);
                    adapter.notifyDataSetChanged();
                    //类型为备课的时候
                    if (courseType.equals("105")) {
                        // In "105" mode each class gets the selected grade's id and name written
                        // onto it, changing the shared navigation objects. In "102" mode this step
                        // is skipped.
                        for (DaoXueAppNaviGationResponse.ClassBean classBean : selectedGrade.getClassX()) {
                            classBean.setGrade_id(selectedGrade.getGrade_id());
                            classBean.setGrade_name(selectedGrade.getGrade_name());
                        }
                    }
                    showClasses(selectedGrade.getClassX());
                }
            });
        }

        // With no grades, the class list is emptied too, which clears selectedClass and leads to
        // the empty topic view.
        if (gradeAdapter.getData().isEmpty()) {
            selectedGrade = null;
            showClasses(new ArrayList<DaoXueAppNaviGationResponse.ClassBean>());
        } else {
            gradeAdapter.getOnItemClickListener().onItemClick(gradeAdapter, null, 0);
        }
    }

    private void showClasses(List<DaoXueAppNaviGationResponse.ClassBean> classes) {
        if (classAdapter != null) {
            classAdapter.setNewData(classes);
        } else {
            classAdapter = new DaoXueClassAdapter(classes);
            classAdapter.setDisplayMode("13");
            classList.setLayoutManager(new LinearLayoutManager(this));
            SpacesItemDecoration decoration = new SpacesItemDecoration(1);
            classList.addItemDecoration(decoration);
            classList.setAdapter(classAdapter);
            classAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                    // Choosing a class is the last step of the cascade and always ends in a fresh
                    // topic load.
                    selectedClass = (DaoXueAppNaviGationResponse.ClassBean) adapter.getData().get(i);
                    for (DaoXueAppNaviGationResponse.ClassBean item : (List<DaoXueAppNaviGationResponse.ClassBean>) adapter.getData()) {
                        if (item.isSelect()) {
                            item.setSelect(false);
                            break;
                        }
                    }
                    selectedClass.setSelect(true);
                    adapter.notifyDataSetChanged();

                    loadSpecials(0);
                }
            });
        }

        // An empty class list clears selectedClass, so loadSpecials shows the empty view instead
        // of sending a request for a stale class.
        if (classAdapter.getData().isEmpty()) {
            selectedClass = null;
            loadSpecials(0);
        } else {
            classAdapter.getOnItemClickListener().onItemClick(classAdapter, null, 0);
        }
    }
}
