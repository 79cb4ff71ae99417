/*
 * Builds a GrowthWebFragment whose "url" argument points to the question page for the given type
 * and lesson. Only the course name is URL-encoded; type and lessonId are placed into the query as
 * given.
 */
package com.elretra.manager.parentmodule.fragment;

import android.net.Uri;
import android.os.Bundle;

import com.elretra.manager.commonmodule.utils.Utils;

/**
 * 错题本的题目页签：type "0" 查看全部，"1" 只看错题，显示该课时的题目网页。
 */
public class ErrorBenShowFragment extends GrowthWebFragment {

    public static ErrorBenShowFragment newInstance(String type, String lessonId, String courseName) {
        ErrorBenShowFragment fragment = new ErrorBenShowFragment();
        Bundle args = new Bundle();
        args.putString("url", Utils.getBaseUrl() + "app/error_book/questions?type=" + type
                + "&lesson_id=" + lessonId + "&course_name=" + Uri.encode(courseName));
        fragment.setArguments(args);
        return fragment;
    }
}
