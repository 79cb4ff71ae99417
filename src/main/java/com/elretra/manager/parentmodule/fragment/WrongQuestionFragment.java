/*
 * Loads a server list of items with wrong answers, shows it as plain text rows, and opens one when
 * it is tapped. bindView builds the adapter over the shared items list, and afterView needs that
 * adapter: it sends request() and refills items on every outcome before calling show(). Subclasses
 * change only request() and open(). The course and naming values travel in the fragment arguments,
 * which withArgs sets and arg() reads.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.ErrorBenActivity;
import com.elretra.manager.parentmodule.response.WrongListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂错题本 tab of WrongQuestionActivity: the course's lessons with wrong answers; a lesson opens
 * its error book (ErrorBenActivity). The practice and test tabs reuse this list.
 */
public class WrongQuestionFragment extends BaseFragment {
    private MultiStateView stateView;
    private ArrayAdapter<WrongListModel.ListEntity> adapter;
    /**
     * The adapter was built over this very list, so it is changed in place and never replaced; a
     * new list would not reach the adapter.
     */
    private final List<WrongListModel.ListEntity> items = new ArrayList<>();

    public static WrongQuestionFragment newInstance(String courseId, String functionName, String courseName) {
        return withArgs(new WrongQuestionFragment(), courseId, functionName, courseName);
    }

    /**
     * Generic so that each subclass's newInstance gets its own type back without a cast. It
     * replaces any earlier arguments with a new Bundle, so extra keys must be put after this call.
     */
    static <F extends WrongQuestionFragment> F withArgs(F fragment, String courseId, String functionName, String courseName) {
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("function_name", functionName);
        args.putString("course_name", courseName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.p_fragment_simple_list;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, R.id.multiStateView);
        ListView listView = (ListView) $(view, R.id.list_view);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps go through open(), so each subclass picks the target screen while the list
                // handling stays shared.
                open(items.get(position));
            }
        });
    }

    @Override
    public void afterView() {
        // The header is added here for every subclass, since subclasses supply only the request
        // builder.
        request().addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<WrongListModel>>() {
            @Override
            public void onSuccess(BaseModel<WrongListModel> response) {
                // Cleared first so that a repeated load does not duplicate rows. A response with
                // no data or no list leaves items empty and so ends in the empty state.
                items.clear();
                if (response.getData() != null && response.getData().getList() != null) {
                    items.addAll(response.getData().getList());
                }
                show();
            }

            @Override
            public void onFail(ws_ret ret) {
                // Failure and no-data leave items as they were and only refresh the view; on a
                // first load items is empty, so the empty message appears.
                show();
            }

            @Override
            public void onNoData(ws_ret ret) {
                show();
            }
        });
    }

    private void show() {
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            stateView.setEmptyMsg("暂无错题");
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    /**
     * Returns a value set by withArgs, or by a subclass after it; a key that was never set gives
     * null.
     */
    protected String arg(String key) {
        return getArguments().getString(key);
    }

    protected OkHttpRequest.Builder request() {
        return HttpRequests.createSchoolTokenRequest(getActivity(), "error_book/lesson_list").addParams("course_id", arg("course_id"));
    }

    /**
     * Unlike the subclasses, this passes the item's lesson and source ids plus the naming values
     * from the arguments, not the item's id and title.
     */
    protected void open(WrongListModel.ListEntity item) {
        Intent intent = new Intent(getActivity(), ErrorBenActivity.class);
        intent.putExtra("function_name", arg("function_name"));
        intent.putExtra("course_name", arg("course_name"));
        intent.putExtra("lesson_id", item.getLesson_id());
        intent.putExtra("source_uuid", item.getSource_uuid());
        launchIntent(intent);
    }
}
