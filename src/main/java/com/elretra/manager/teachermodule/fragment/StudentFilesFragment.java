/*
 * Shows one tab per class the signed-in user can access, and each tab holds a StudentsFragment for
 * that class id. On start it first shows any grade list cached in prefs under a per-user key. It
 * then fetches the grade and class list from "school_public/grade_class_power_merge" through an
 * RxJava Single, caches the result and rebuilds the tabs. buildTabs flattens grades and their
 * classes into parallel titles and fragments lists, and the pager adapter reads both by position.
 */
package com.elretra.manager.teachermodule.fragment;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.K12ViewPagerAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.GradeClassModel;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class StudentFilesFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private K12ViewPagerAdapter pagerAdapter;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Set to a non-null list by loadGradesFromCache on both its normal and exception paths.
     * showGrades then refills it in place with clear and addAll.
     */
    private List<GradeClassModel.ListEntity> grades;

    private IconTextView backButton;
    private TextView titleView;

    public static StudentFilesFragment newInstance() {
        StudentFilesFragment studentFragment = new StudentFilesFragment();
        return studentFragment;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_student_files_layout;
    }

    @Override
    public void bindView(View view) {
        backButton = (IconTextView) $(view, IdRes2.normal_topbar_back);
        titleView = (TextView) $(view, IdRes2.normal_topbar_title);
        tabLayout = (TabLayout) $(view, IdRes2.class_tab);
        viewPager = (ViewPager) $(view, IdRes2.student_viewpager);
        contentLayout = (LinearLayout) $(view, IdRes2.content);
        emptyLayout = (LinearLayout) $(view, IdRes2.empty_layout);
    }

    @Override
    public void afterView() {
        backButton.setVisibility(View.GONE);
        titleView.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a4a4a));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText("学生档案");
        // The cache is read before the fetch so the tabs can appear before the network answers.
        // The fetch result then rebuilds them.
        loadGradesFromCache();
        fetchGrades();
    }

    private void loadGradesFromCache() {
        try {
            // The key is the constant prefix followed by the current user's id, so each account
            // reads and writes its own cached list.
            grades = (List<GradeClassModel.ListEntity>) PrefsHelper.getObject(getActivity(), "STUDENT_GRADE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id());
            if (grades == null || grades.size() == 0) {
                grades = new ArrayList<>();
            } else {
                setupViewPager();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (grades == null) {
                grades = new ArrayList<>();
            }
        }
    }

    private void fetchGrades() {
        // Wraps the callback-style request in a Single. onFail and onNoData both end it with an
        // error, and a response ends it with the model. bindUntilEvent(DESTROY) disposes the
        // subscription when the fragment is destroyed, and observeOn(mainThread) keeps the view
        // updates on the UI thread.
        Single.create((SingleOnSubscribe<GradeClassModel>) emitter -> {
            HttpRequests.createSchoolTokenRequest(getActivity(), "school_public/grade_class_power_merge")
                    .with(StudentFilesFragment.this)
                    .addHeader("k12av", "1.1")
                    .build().execute(new BaseHttpCallback<BaseModel<GradeClassModel>>() {
                @Override
                public void onSuccess(BaseModel<GradeClassModel> response) {
                    deliverGrades(response);
                }

                @Override
                public void onFail(ws_ret ws_ret) {
                    emitter.onError(new Throwable());
                }

                @Override
                public void onNoData(ws_ret ws_ret) {
                    emitter.onError(new Throwable());
                }

                public void deliverGrades(BaseModel<GradeClassModel> response) {
                    emitter.onSuccess(response.getData());
                }

            });
        }).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<GradeClassModel>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(GradeClassModel gradeClassModel) {
                        showGrades(gradeClassModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows the content area rather than the empty layout, so tabs
                        // built from the cache stay visible.
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    public void showGrades(GradeClassModel gradeClassModel) {
                        // Only a null model or a null list counts as empty. A non-null but empty
                        // list takes the content branch and produces no tabs.
                        if (gradeClassModel == null || gradeClassModel.getList() == null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            grades.clear();
                            grades.addAll(gradeClassModel.getList());
                            // The refreshed list is written back under the same per-user key that
                            // loadGradesFromCache reads.
                            PrefsHelper.putObject(getActivity(), "STUDENT_GRADE_LIST" + SessionManager.getInstance().getCurrentRelation(getActivity()).getUser_id(), grades);
                            setupViewPager();
                        }
                    }
                });
    }

    /**
     * Example: grade A with classes 1 and 2, then grade B with class 1, gives three tabs in that
     * order. Each title is the grade name joined directly to the class name with no separator.
     */
    private void buildTabs() {
        titles.clear();
        fragments.clear();
        for (int i = 0; i < grades.size(); i++) {
            // getClassX() must be non-null for every grade, because its size is read without a
            // check.
            for (int j = 0; j < grades.get(i).getClassX().size(); j++) {
                titles.add(grades.get(i).getGrade_name() + grades.get(i).getClassX().get(j).getClass_name());
                StudentsFragment fragment = StudentsFragment.newInstance(String.valueOf(grades.get(i).getClassX().get(j).getClass_id()));
                fragments.add(fragment);
            }
        }
    }

    /**
     * Rebuilds the titles and fragments each time. The first call creates the pager adapter, and
     * later calls set the same adapter again so the pager reads the rebuilt lists.
     */
    private void setupViewPager() {
        buildTabs();
        if (pagerAdapter == null) {
            pagerAdapter = new K12ViewPagerAdapter(getChildFragmentManager(), viewPager) {
                @Override
                public CharSequence getTitle(int position) {
                    return titles.get(position);
                }

                @Override
                public int getPageCount() {
                    return fragments.size();
                }

                @Override
                public Fragment createFragment(int position) {
                    return fragments.get(position);
                }
            };
            // The off-screen limit is set only when the adapter is created, from the page count at
            // that moment. This keeps every class page alive after it is first created.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            // Links the tabs to the pager so each tab label comes from getTitle for the same
            // position.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);
        }
    }

}
