/*
 * Shows a single-choice AlertDialog of course names and reports the chosen course through
 * OnConfirmListener. The constructor turns the incoming course id into a list index. The list
 * callback keeps that index current as the user taps, and the confirm button reads the course at
 * that index. The index persists between show() calls on the same instance.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.elretra.manager.teachermodule.response.CourseNameCCModel;

import java.util.List;

/**
 * 课程筛选对话框: 单选一门课, 确定后回调课程名、课程id和年级模式
 */
public class CourseFilterDialog {

    public interface OnConfirmListener {
        void onConfirm(String courseName, String courseId, String gradeMode);
    }

    private final Activity activity;
    private final List<CourseNameCCModel.CourseBean> courses;
    /**
     * Index into courses of the highlighted row; it stays 0 when no course id matches, so the
     * first course is preselected.
     */
    private int checked;
    private OnConfirmListener listener;

    private CourseFilterDialog(Activity activity, String courseId, List<CourseNameCCModel.CourseBean> courses) {
        this.activity = activity;
        this.courses = courses;
        // The loop has no break, so with duplicate ids the last match wins.
        for (int i = 0; i < courses.size(); i++) {
            if (String.valueOf(courses.get(i).getId()).equals(courseId)) {
                checked = i;
            }
        }
    }

    public static CourseFilterDialog create(Activity activity, String courseId, String gradeMode, List<CourseNameCCModel.CourseBean> courses) {
        return new CourseFilterDialog(activity, courseId, courses);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        String[] names = new String[courses.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = courses.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping a row only records the index; the report happens on confirm.
                        checked = which;
                    }
                })
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty list shows no rows and confirm then reports nothing, which also
                        // keeps courses.get(checked) from failing.
                        if (listener != null && !courses.isEmpty()) {
                            CourseNameCCModel.CourseBean course = courses.get(checked);
                            // Id and grade mode are passed as strings, e.g. id 12 becomes "12".
                            listener.onConfirm(course.getName(), String.valueOf(course.getId()), String.valueOf(course.getGrade_mode()));
                        }
                    }
                })
                .show();
    }
}
