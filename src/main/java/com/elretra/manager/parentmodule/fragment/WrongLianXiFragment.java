/*
 * Practice-tab form of the lesson-list fragment: it keeps the inherited loading, empty state and
 * tap handling. It overrides only the server path and the screen an item opens.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;

import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.parentmodule.activity.ErrorLianXiReviseActivity;
import com.elretra.manager.parentmodule.response.WrongListModel;

/**
 * 练习错题本 tab: the course's exercises with wrong answers; one opens its wrong-answer review
 * (ErrorLianXiReviseActivity, type 0 = exercise).
 */
public class WrongLianXiFragment extends WrongQuestionFragment {

    public static WrongLianXiFragment newInstance(String courseId, String functionName, String courseName) {
        // Needs nothing beyond the three shared keys, so withArgs's result is returned as is.
        return withArgs(new WrongLianXiFragment(), courseId, functionName, courseName);
    }

    @Override
    protected OkHttpRequest.Builder request() {
        return HttpRequests.createSchoolTokenRequest(getActivity(), "error_book/exercise_list").addParams("course_id", arg("course_id"));
    }

    @Override
    protected void open(WrongListModel.ListEntity item) {
        Intent intent = new Intent(getActivity(), ErrorLianXiReviseActivity.class);
        // Same extras as the exam tab apart from type_id, so the shared review screen can tell
        // which kind of item it got.
        intent.putExtra("type_id", 0);
        intent.putExtra("exercise_id", item.getId());
        intent.putExtra("title", item.getTitle());
        launchIntent(intent);
    }
}
