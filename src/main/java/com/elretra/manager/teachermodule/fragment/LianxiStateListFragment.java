/*
 * Loads the exercises matching one set of filters from the school server's exercise_new/list
 * endpoint and shows them as a tappable list. The filters (state, type, class, course, group,
 * grade) and the teacher type live only in the fragment's arguments Bundle: newInstance writes
 * them, loadList reads them for each request, and setCourseId overwrites the course in the same
 * Bundle before reloading. afterView must run first, because it creates the adapter that every
 * load fills and then starts the first load. Each answer replaces the whole list and, on success,
 * reports the running and not-started totals to the listener if one is set. A tap starts the class
 * detail screen with the row's own values plus the course, grade, group and teacher type taken
 * from the arguments.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import android.jiang.com.library.ws_ret;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.LianxiClassDetailActivity;
import com.elretra.manager.teachermodule.response.LianxiStateListModel;

import java.util.ArrayList;

/**
 * One tab of LianxiClassListActivity: the exercises in one state (0 all, 1 not started, 2 running,
 * 3 ended); a tap opens the exercise's class detail.
 */
public class LianxiStateListFragment extends BaseFragment {

    /**
     * Receives the running and not-started totals carried by each successful list response;
     * nothing is reported after an empty or failed load.
     */
    public interface CountListener {
        void onCountsUpdated(int runningCount, int unstartedCount);
    }

    /**
     * Stays null until setCountListener is called. loadList checks it before reporting, so counts
     * from responses that arrive before a listener is set are dropped.
     */
    private CountListener countListener;
    /**
     * Created in afterView and reused by every load and by the item click, so setCourseId must not
     * be called before afterView has run.
     */
    private BaseQuickAdapter<LianxiStateListModel.ListBean, BaseViewHolder> adapter;

    /**
     * Puts every filter into the arguments under the keys that loadList and the item click read
     * back: state and type as ints, the ids as strings, and teacherType under mTeacherType.
     */
    public static LianxiStateListFragment newInstance(int state, int type, String classId, String courseId, String groupId, String gradeId, int teacherType) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putInt("type", type);
        args.putString("class_id", classId);
        args.putString("course_id", courseId);
        args.putString("group_id", groupId);
        args.putString("grade_id", gradeId);
        args.putInt("mTeacherType", teacherType);
        LianxiStateListFragment fragment = new LianxiStateListFragment();
        // Android keeps fragment arguments when it recreates the fragment, so the filters survive
        // recreation without separate fields.
        fragment.setArguments(args);
        return fragment;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_lianxi_state_list;
    }

    @Override
    public void afterView() {
        RecyclerView recyclerView = $(getRootView(), R.id.rv_list);
        // Each row uses the platform's two-line item layout: the title goes in text1 and "start -
        // end" in text2. A null time shows as the text "null" because of string concatenation.
        adapter = new BaseQuickAdapter<LianxiStateListModel.ListBean, BaseViewHolder>(android.R.layout.simple_list_item_2, new ArrayList<LianxiStateListModel.ListBean>()) {
            @Override
            protected void convert(BaseViewHolder helper, LianxiStateListModel.ListBean item) {
                helper.setText(android.R.id.text1, item.getTitle());
                helper.setText(android.R.id.text2, item.getStart_time() + " - " + item.getEnd_time());
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Course, grade, group and teacher type come from the current arguments rather
                // than from the row, so a course chosen through setCourseId is the one the detail
                // screen receives.
                Bundle args = getArguments();
                // The position indexes the list last passed to setNewData.
                LianxiStateListModel.ListBean item = adapter.getData().get(position);
                Intent intent = new Intent(getActivity(), LianxiClassDetailActivity.class);
                intent.putExtra("exercise_id", item.getExercise_id());
                intent.putExtra("class_id", item.getClass_id());
                intent.putExtra("class_group_id", item.getClass_group_id());
                // The row's status is sent under the key state.
                intent.putExtra("state", item.getStatus());
                intent.putExtra("need_correct", item.getNeed_correct());
                intent.putExtra("title", item.getTitle());
                intent.putExtra("course_id", args.getString("course_id"));
                intent.putExtra("grade_id", args.getString("grade_id"));
                intent.putExtra("group_id", args.getString("group_id"));
                intent.putExtra("type", item.getType());
                intent.putExtra("mTeacherType", args.getInt("mTeacherType"));
                intent.putExtra("start_time", item.getStart_time());
                intent.putExtra("end_time", item.getEnd_time());
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The first request is sent only after the adapter is attached, because the callbacks
        // write into the adapter.
        loadList();
    }

    /** Shows the exercises of the course chosen in the screen's filter. */
    public void setCourseId(String courseId) {
        // Changes the shared Bundle in place, so later taps use the new course as well as the
        // reload that follows. newInstance guarantees that getArguments is non-null.
        getArguments().putString("course_id", courseId);
        loadList();
    }

    private void loadList() {
        Bundle args = getArguments();
        // Every value goes out as a string parameter. The int filters pass through String.valueOf,
        // so state 2 is sent as "2".
        HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/list")
                .addHeader("k12av", "1.1")
                .addParams("state", String.valueOf(args.getInt("state")))
                .addParams("type", String.valueOf(args.getInt("type")))
                .addParams("class_id", args.getString("class_id"))
                .addParams("course_id", args.getString("course_id"))
                .addParams("group_id", args.getString("group_id"))
                .addParams("grade_id", args.getString("grade_id"))
                .build().execute(new BaseHttpCallback<BaseModel<LianxiStateListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStateListModel> model) {
                        LianxiStateListModel data = model.getData();
                        // setNewData replaces the rows instead of appending, so the list shows
                        // exactly the latest response.
                        adapter.setNewData(data.getList());
                        if (countListener != null) {
                            // Only a successful load reports counts; onNoData and onFail leave the
                            // listener with the last counts it received.
                            countListener.onCountsUpdated(data.getRunning_count(), data.getUnstarted_count());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // An empty result clears the rows left by a previous load instead of
                        // leaving them on screen.
                        adapter.setNewData(new ArrayList<LianxiStateListModel.ListBean>());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed request keeps the current rows and shows the server's message
                        // as a toast.
                        toast(ret.getMsg());
                    }
                });
    }
}
