/*
 * Reuses the lesson-list fragment's loading, list display and tap handling, and changes only which
 * server list is fetched and which screen an item opens. The extra type argument chooses which
 * kind of paper the server returns, so one class serves two tabs.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;

import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.parentmodule.activity.ErrorLianXiReviseActivity;
import com.elretra.manager.parentmodule.response.WrongListModel;

/**
 * 测验错题本 (type "2") and 考试错题本 (type "1") tabs: the course's exam papers with wrong answers;
 * one opens its error book page (ErrorLianXiReviseActivity, type 1 = exam paper).
 */
public class WrongKaoShiFragment extends WrongQuestionFragment {

    public static WrongKaoShiFragment newInstance(String courseId, String type, String functionName, String courseName) {
        WrongKaoShiFragment fragment = withArgs(new WrongKaoShiFragment(), courseId, functionName, courseName);
        // Put in after withArgs, because withArgs sets a new Bundle holding only the three shared
        // keys. If this line were skipped, arg("type") in request() would return null.
        fragment.getArguments().putString("type", type);
        return fragment;
    }

    @Override
    protected OkHttpRequest.Builder request() {
        return HttpRequests.createSchoolTokenRequest(getActivity(), "error_book/exam_list").addParams("course_id", arg("course_id"))
                .addParams("type", arg("type"));
    }

    @Override
    protected void open(WrongListModel.ListEntity item) {
        Intent intent = new Intent(getActivity(), ErrorLianXiReviseActivity.class);
        intent.putExtra("type_id", 1);
        // The item id goes under the same exercise key the practice tab uses, so only type_id
        // tells the two kinds apart.
        intent.putExtra("exercise_id", item.getId());
        intent.putExtra("title", item.getTitle());
        launchIntent(intent);
    }
}
