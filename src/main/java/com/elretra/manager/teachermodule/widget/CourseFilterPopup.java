/*
 * Builds a full-width drop-down PopupWindow holding a scrolling column of course rows, filled
 * either from a given list or from a class_course_list request. setCourses marks the course whose
 * id matches the selected id and redraws the rows through refresh(). Tapping a row moves the mark,
 * redraws, dismisses the window and notifies ClassSelectListener. The course beans are shared with
 * the caller, and this code overwrites their select flags.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.teachermodule.response.CourseNameModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏下方弹出的课程筛选列表; 选中一门课后回调其名称和id
 */
public class CourseFilterPopup {

    /**
     * 选中课程的回调。各页面按不同的方法名接收同一事件, 选中时全部调用。
     */
    public interface ClassSelectListener {
        /**
         * Every method has an empty default, so a page overrides just the one it uses; a page that
         * overrides several gets one call per overridden method for each selection.
         */
        default void onClassSelected(String name, String id) {
        }

        default void onCourseSelected(String name, String id) {
        }

        default void onClassChanged(String name, String id) {
        }
    }

    private final Activity activity;
    private final PopupWindow popupWindow;
    private final LinearLayout listLayout;
    private List<CourseNameModel.CourseBean> courses = new ArrayList<>();
    private ClassSelectListener listener;

    private CourseFilterPopup(Activity activity) {
        this.activity = activity;
        listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        listLayout.setBackgroundColor(Color.WHITE);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(listLayout);
        // The final true makes the window focusable, so it takes touches and key events while
        // open.
        popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        // Together with the background drawable, this lets a touch outside the window dismiss it.
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 给定课程列表, selectedId 为当前选中的课程
     */
    public static CourseFilterPopup create(Activity activity, String selectedId, List<CourseNameModel.CourseBean> courses) {
        CourseFilterPopup popup = new CourseFilterPopup(activity);
        popup.setCourses(selectedId, courses);
        return popup;
    }

    /**
     * 从服务器取班级(或分组)下的课程列表
     */
    public static CourseFilterPopup newInstance(Activity activity, String classId, String groupId, final String selectedId) {
        // Returns at once with an empty list; rows appear only when the response arrives, and on
        // failure the popup stays empty.
        final CourseFilterPopup popup = new CourseFilterPopup(activity);
        HttpRequests.createSchoolTokenRequest(activity, "exercise/class_course_list")
                .with(activity)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("group_id", groupId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<List<CourseNameModel.CourseBean>>>() {
                    @Override
                    public void onSuccess(BaseModel<List<CourseNameModel.CourseBean>> model) {
                        popup.setCourses(selectedId, model.getData());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                    }
                });
        return popup;
    }

    private void setCourses(String selectedId, List<CourseNameModel.CourseBean> courses) {
        // Keeps the caller's list itself, so later changes to that list show up on the next
        // refresh.
        this.courses = courses;
        for (CourseNameModel.CourseBean course : courses) {
            // Marks exactly the courses whose id text equals selectedId; a null selectedId marks
            // none.
            course.setSelect(String.valueOf(course.getId()).equals(selectedId));
        }
        refresh();
    }

    private void refresh() {
        // Clears old rows first, because refresh runs again after each selection and would
        // otherwise append duplicates.
        listLayout.removeAllViews();
        // Rows are 44 dp high, e.g. 88 px at density 2.0.
        int height = (int) (44 * activity.getResources().getDisplayMetrics().density);
        for (final CourseNameModel.CourseBean course : courses) {
            TextView item = new TextView(activity);
            item.setText(course.getName());
            item.setGravity(Gravity.CENTER);
            item.setTextColor(course.isSelect() ? Color.parseColor("#4a90e2") : Color.parseColor("#4a4a4a"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (CourseNameModel.CourseBean other : courses) {
                        // Compares by reference, so only the tapped bean is marked even if two
                        // beans share an id.
                        other.setSelect(other == course);
                    }
                    // Redraws before dismissing so the new highlight is ready for the next show().
                    refresh();
                    popupWindow.dismiss();
                    if (listener != null) {
                        String id = String.valueOf(course.getId());
                        // All three are called in this order with the same name and id string.
                        listener.onClassSelected(course.getName(), id);
                        listener.onCourseSelected(course.getName(), id);
                        listener.onClassChanged(course.getName(), id);
                    }
                }
            });
            listLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setClassSelectListener(ClassSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
