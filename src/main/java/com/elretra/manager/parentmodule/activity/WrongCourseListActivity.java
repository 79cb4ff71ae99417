/*
 * Collects, deduplicates and sorts courses, then lists them and opens WrongQuestionActivity for
 * the tapped one. The sources are added in a fixed order: the session's course list without the
 * entry named 全科, then exam courses of type 0 and type 1, then the teaching navigation list. Each
 * exam request moves on to the next step whether it succeeds, fails or returns no data. In this
 * file, only the navigation request's onSuccess and onFail reach showCourses. courseSet rejects a
 * course equal to one already seen, so courseBeans holds each course once and keeps the first
 * source that supplied it.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.ExamCourseModel;
import com.elretra.manager.parentmodule.response.WrongCourseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WrongCourseListActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    RecyclerView recyclerView;
    private String functionName;
    private List<WrongCourseModel.ListEntity> wrongCourseEntries = new ArrayList<>();
    /**
     * The list the adapter binds to; filled in source order and sorted once all sources are in.
     */
    private List<ExamCourseModel.CourseBean> courseBeans = new ArrayList<>();
    private NormalAdapter adapter;
    /**
     * Used only for the result of add, which is false when an equal course is already present.
     */
    private Set courseSet=new HashSet();

    @Override
    public int getLayoutId() {
        return R.layout.activity_wrongcourse_list;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        recyclerView = (RecyclerView) findView(R.id.wrongCourseRecycle);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        List<CourseModel.ListEntity> list = SessionManager.getInstance().getCourseInfo(this).getList();
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        for (Iterator<CourseModel.ListEntity> it = list.iterator(); it.hasNext(); ) {
            CourseModel.ListEntity entity = it.next();
            // Putting the literal first makes a null course name compare as false instead of
            // throwing.
            if ("全科".equals(entity.getCourse_name())) {
                it.remove();
            }
        }

        // Requires a function_name extra; it becomes the title and is passed on to the next
        // screen.
        functionName = this.getIntent().getExtras().getString("function_name");
        titleView.setText(functionName);
        for (CourseModel.ListEntity entity : list) {
            ExamCourseModel.CourseBean course = new ExamCourseModel.CourseBean(entity.getCourse_id(), entity.getCourse_name());
            // Session courses go in first, so on a duplicate the later sources never replace them.
            if (courseSet.add(course)){
                courseBeans.add(course);
            }
        }
        loadCourses();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
            return;
        }
    }

    private void loadCourses() {
        showLoading();
        // Starts the chain with type 0; requestExamCourses calls itself once more with type 1
        // before moving to navigation.
        requestExamCourses(0);
    }

    private void requestExamCourses(final int type) {
        HttpRequests.createSchoolTokenRequest(this, "exam/stu_exam_course_list").with(this)
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("type", String.valueOf(type))
                .execute(new BaseHttpCallback<BaseModel<ExamCourseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ExamCourseModel> response) {
                        handleExamCourses(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed type 0 request still tries type 1, and any outcome of type 1
                        // moves on to the navigation request.
                        if (type == 0) {
                            requestExamCourses(1);
                        } else {
                            requestNavigation();
                        }
                    }

                    public void handleExamCourses(BaseModel<ExamCourseModel> response) {
                        for (int x = 0; x < response.getData().getCourse().size(); x++) {
                            ExamCourseModel.CourseBean course = response.getData().getCourse().get(x);
                            // Entries with course id 0 are skipped.
                            if (course.getCourse_id() != 0) {
                                if (courseSet.add(course)) {
                                    // The set keeps the response object, while the list gets a new
                                    // bean built from only its id and name.
                                    courseBeans.add(new ExamCourseModel.CourseBean(course.getCourse_id(), course.getCourse_name()));
                                }
                            }
                        }
                        if (type == 0) {
                            requestExamCourses(1);
                        } else {
                            requestNavigation();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        if (type == 0) {
                            requestExamCourses(1);
                        } else {
                            requestNavigation();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hides the spinner shown in loadCourses.
                        hideLoading();
                    }
                });
    }

    private void requestNavigation() {
        HttpRequests.createSchoolTokenRequest(this, "teaching/navigation").with(this)
                .execute(new BaseHttpCallback<BaseModel<WrongCourseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WrongCourseModel> response) {
                        handleNavigation(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showCourses();
                    }

                    public void handleNavigation(BaseModel<WrongCourseModel> response) {
                        ExamCourseModel.CourseBean course;
                        for (int x = 0; x < response.getData().getList().size(); x++) {
                            WrongCourseModel.ListEntity entity = response.getData().getList().get(x);
                            // Navigation entries carry an id and a name, mapped to a course bean
                            // so they are checked against courses already collected.
                            course = new ExamCourseModel.CourseBean(entity.getId(), entity.getName());
                            if (courseSet.add(course)) {
                                courseBeans.add(course);
                            }
                        }
                        showCourses();
                    }

                    public void showCourses() {
                        // With no courses at all, the recycler is never given an adapter and stays
                        // blank.
                        if (courseBeans.size() > 0) {
                            Collections.sort(courseBeans, new Comparator<ExamCourseModel.CourseBean>() {
                                @Override
                                public int compare(ExamCourseModel.CourseBean course1, ExamCourseModel.CourseBean course2) {
                                    // 课程 id 在 21~29 之间的按减去 20 后的值排序
                                    int courseId1 = course1.getCourse_id() > 20 && course1.getCourse_id() < 30 ? course1.getCourse_id() - 20 : course1.getCourse_id();
                                    int courseId2 = course2.getCourse_id() > 20 && course2.getCourse_id() < 30 ? course2.getCourse_id() - 20 : course2.getCourse_id();
                                    return courseId1 - courseId2;
                                }
                            });
                            setupRecycler();
                        }
                    }
                });
    }

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(linearLayoutManager);
        // On a later call the existing adapter already holds courseBeans, so refreshing it is
        // enough.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new NormalAdapter<ExamCourseModel.CourseBean>(courseBeans, R.layout.item_wrongcourse) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView textView = (TextView) holder.getView(R.id.item_course_title);
                    // Reads from courseBeans, the same list given to the adapter, so the position
                    // matches the shown row.
                    textView.setText(courseBeans.get(position).getCourse_name());
                }
            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(WrongCourseListActivity.this, WrongQuestionActivity.class);
                    // Sent as a String because WrongQuestionActivity reads it back with getString.
                    intent.putExtra("course_id", String.valueOf(courseBeans.get(position).getCourse_id()));
                    intent.putExtra("course_name", String.valueOf(courseBeans.get(position).getCourse_name()));
                    intent.putExtra("function_name", functionName);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }
}
