/*
 * Shows per-class exercise analysis for one course at a time: it fetches the teacher's exercise
 * records, picks a course, and builds one tab and fragment for each class record under that
 * course. The chosen course id is stored in preferences under a key made from the school code and
 * the user's kid value, so the choice survives restarts, and a filter popup lets the user switch
 * courses, which rebuilds the tabs. The title opens a menu leading to the teaching statistics
 * screen. Leaving the screen deletes a directory on external storage and clears the shared answer
 * cache.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.jiang.com.library.ws_ret;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.KetangFenxiFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;
import com.elretra.manager.teachermodule.response.CourseNameModel;
import com.elretra.manager.teachermodule.response.KeTangLianXiListResponse;
import com.elretra.manager.teachermodule.utils.AnswerCache;
import com.elretra.manager.teachermodule.utils.FileUtils;
import com.elretra.manager.teachermodule.utils.StringUtils;
import com.elretra.manager.teachermodule.widget.CourseFilterPopup;
import com.elretra.manager.teachermodule.widget.CoursePopupWindow;

import java.util.ArrayList;
import java.util.List;

public class KetangFenxiActivity extends BaseActivity implements View.OnClickListener, CourseFilterPopup.ClassSelectListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Shared with the pager adapter and cleared and refilled by selectCourse on every course
     * change, kept index-aligned with titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private IconTextView titleView;
    private IconTextView backButton;
    private IconTextView rightButton;
    /**
     * Set by the network callback; setupPager, setupFilter and selectCourse all read it, so they
     * only run after a successful load.
     */
    private KeTangLianXiListResponse exerciseResponse;
    private KeTangLianXiListResponse.ExerciseRecordBean exerciseRecord;
    private String courseId;
    private CourseFilterPopup filterPopup;
    /**
     * Preference key formed by plain concatenation, for example school code "A1" and kid "42" give
     * "A142".
     */
    private String schoolKidKey;
    /**
     * Course id read from preferences at start; empty when nothing was saved for this school and
     * user.
     */
    String savedCourseId;
    private RelativeLayout topBar;


    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketangfenxi;
    }

    @Override
    public void initViews() {
        titleView = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        tabLayout = (TabLayout) findView(ResourceIds.IdRes2.ktfx_tab);
        viewPager = (ViewPager) findView(ResourceIds.IdRes2.ktfx_fragment);
        topBar = (RelativeLayout) findViewById(ResourceIds.IdRes2.top_bar);
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        schoolKidKey = SessionManager.getInstance().getPersonalInfo(this).getSchool_code() +
                SessionManager.getInstance().getUser(this).getKid();
        savedCourseId = PrefsHelper.getString(this, schoolKidKey, "");
        titleView.setText(ResourceIds.StringRes.ketangfenxi_down);
        rightButton.setVisibility(View.VISIBLE);
        loadExerciseList();
    }

    private void loadExerciseList() {
        // The dialog is dismissed in onAfter, so it closes whether the request succeeds or fails.
        showLoadingDialog("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/record/exercise_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<KeTangLianXiListResponse>>() {
            @Override
            public void onSuccess(BaseModel<KeTangLianXiListResponse> model) {
                handleModel(model);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                KetangFenxiActivity.this.dismissLoading();
            }

            public void handleModel(BaseModel<KeTangLianXiListResponse> model) {
                exerciseResponse = model.getData();
                // With no records neither the pager nor the filter is built, so the tabs stay
                // empty and the right button does nothing.
                if (exerciseResponse.getExercise_record().isEmpty()) {
                    return;
                }
                // The pager comes first because it settles courseId, which setupFilter uses as the
                // default selection when nothing was saved.
                setupPager();
                setupFilter();
            }

            @Override
            public void onNoData(ws_ret retInfo) {
                super.onNoData(retInfo);
            }

            // Failures leave the screen empty; only onAfter's dismissal runs.
            @Override
            public void onFail(ws_ret retInfo) {
            }
        });
    }

    private void setupPager() {
        // The null check separates first setup from a course change: only the first call chooses
        // the course, wires the tab layout and sets the offscreen limit.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            if (StringUtils.isEmpty(savedCourseId)) {
                // With no saved course the first record is used; handleModel skips an empty
                // exercise_record list.
                courseId = "" + exerciseResponse.getExercise_record().get(0).getCourse_id();
                rightButton.setText(exerciseResponse.getExercise_record().get(0).getCourse_name());
            } else {
                courseId = savedCourseId;
                // If the saved course id matches no record, the first record is used instead.
                boolean found = false;
                // The loop does not stop at a match, so if two records share the course id, the
                // last one's name is shown.
                for (int i = 0; i < exerciseResponse.getExercise_record().size(); i++) {
                    if (String.valueOf(exerciseResponse.getExercise_record().get(i).getCourse_id()).equals(courseId)) {
                        rightButton.setText(exerciseResponse.getExercise_record().get(i).getCourse_name());
                        found = true;
                    }
                }
                if (!found) {
                    courseId = "" + exerciseResponse.getExercise_record().get(0).getCourse_id();
                    // Updating the saved id here makes setupFilter preselect the fallback course
                    // instead of the stale one.
                    savedCourseId = courseId;
                    rightButton.setText(exerciseResponse.getExercise_record().get(0).getCourse_name());
                }
            }
            selectCourse(courseId);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            // setupWithViewPager is called after the adapter is set so the tabs are built from the
            // titles selectCourse just filled.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            // On a course change the adapter is reassigned so the pager drops its pages and
            // reloads the lists selectCourse has just rebuilt.
            viewPager.setAdapter(pagerAdapter);
        }
    }

    private void setupFilter() {
        List<CourseNameModel.CourseBean> courses = new ArrayList<>();
        for (KeTangLianXiListResponse.ExerciseRecordBean recordBean : exerciseResponse.getExercise_record()) {
            courses.add(new CourseNameModel.CourseBean(recordBean.getCourse_id() + "", recordBean.getCourse_name()));
        }
        if (StringUtils.isEmpty(savedCourseId)) {
            // Either branch preselects the course the pager shows, because a saved id that matched
            // nothing was already replaced with the first course's id.
            filterPopup = CourseFilterPopup.create(this, courseId, courses);
        } else {
            filterPopup = CourseFilterPopup.create(this, savedCourseId, courses);
        }
        filterPopup.setClassSelectListener(this);
    }

    private void selectCourse(String courseId) {
        titles.clear();
        fragments.clear();
        for (KeTangLianXiListResponse.ExerciseRecordBean recordBean : exerciseResponse.getExercise_record()) {
            // The first match wins; if none matches, exerciseRecord keeps its previous value, so
            // the caller must pass an id taken from the loaded records.
            if (courseId.equals("" + recordBean.getCourse_id())) {
                exerciseRecord = recordBean;
                break;
            }
        }

        // One tab per class record, titled with its name; the fragment gets the class id, name and
        // course id as strings.
        for (KeTangLianXiListResponse.ExerciseRecordBean.RecordBean bean : exerciseRecord.getRecord()) {
            titles.add(bean.getName());
            KetangFenxiFragment fragment = KetangFenxiFragment.newInstance(
                    String.valueOf(bean.getClass_id()) + "", bean.getName(), exerciseRecord.getCourse_id() + "");

            fragments.add(fragment);
            // The adapter receives the lists only when the record has at least one class entry.
            pagerAdapter.setFragments(fragments);
            pagerAdapter.setTitles(titles);
        }
    }

    @Override
    public void onCourseSelected(String courseName, String courseId) {
        this.courseId = courseId;
        // Persists the choice under the per-school, per-user key so the next launch reopens this
        // course.
        PrefsHelper.putString(KetangFenxiActivity.this, schoolKidKey,courseId);
        rightButton.setText(courseName);
        selectCourse(courseId);
        // pagerAdapter already exists here, so setupPager only reassigns it to refresh the pages.
        setupPager();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.normal_topbar_title) {
            List<String> list = new ArrayList<>();
            list.add("授课统计");
            final CoursePopupWindow popupWindow = new CoursePopupWindow(this, list, 0);
            popupWindow.setOnItemSelectListener((courseName, selectedClassId) -> {
                KetangFenxiActivity.this.openActivity(KetangFenxiShoukeActivity.class);
                popupWindow.dismiss();
            });

            // Dims the activity while the menu is open; the dismiss listener below restores full
            // opacity however the menu closes.
            setWindowAlpha(this, 0.5f);
            popupWindow.setOnDismissListener(() -> setWindowAlpha(KetangFenxiActivity.this, 1f));
            // The menu is anchored to the title, centred horizontally, with a vertical offset made
            // from the title's height plus 10 passed through dp2px.
            popupWindow.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    Utils.dp2px(this, titleView.getHeight() + 10));
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            // the filter only exists once the exercise list has loaded
            if (filterPopup != null) {
                filterPopup.show(topBar);
            }
        }
    }

    private void setWindowAlpha(Activity act, float alpha) {
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = alpha;
        // Only the exact value 1f counts as restoring; any other value keeps the dim-behind flag
        // set.
        if (alpha == 1f) {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        act.getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fixed directory under the external storage root is removed on exit, and the in-memory
        // answer cache is emptied with it.
        String path = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi";
        if (FileUtils.exists(path)) {
            FileUtils.delete(path);
        }
        AnswerCache.getInstance().clear();
    }
}
