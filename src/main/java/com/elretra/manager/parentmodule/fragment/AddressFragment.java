/*
 * Shows the parent's teacher phone book as an expandable list, first from a copy cached in
 * preferences and then from the server. afterView draws the cached copy, then fetchTeachers runs
 * the request inside an RxJava Single whose result is delivered on the main thread, saved back to
 * the cache and redrawn. The field phoneModel holds whichever copy was shown last, and
 * hasCachedTeachers reads it so that a failed request leaves a cached list on screen instead of
 * the empty state. Pull-to-refresh repeats the same fetch.
 */
package com.elretra.manager.parentmodule.fragment;

import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.TeacherPhoneAdapter;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddressFragment extends BaseFragment {
    public static final String TAG = "AddressFragment";
    /**
     * Last teacher list shown, from the cache or the latest response; the failure handlers test it
     * to decide whether to show the empty state.
     */
    private TeacherPhoneModel phoneModel;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView listView;
    private MultiStateView stateView;
    private TeacherPhoneAdapter adapter;

    public static AddressFragment newInstance() {
        return new AddressFragment();
    }

    @Override
    public int viewById() {
        return R.layout.fragment_address;
    }

    @Override
    public void bindView(View view) {
        titleView = (MarqueeTextView) $(view, R.id.normal_topbar_title);
        backButton = (IconTextView) $(view, R.id.normal_topbar_back);
        stateView = (MultiStateView) $(view, R.id.address_mv);
        listView = (ExpandableListView) $(view, R.id.address_listview);
        refreshLayout = (SwipeRefreshLayout) $(view, R.id.refresh);
    }

    @Override
    public void afterView() {
        backButton.setVisibility(View.GONE);
        titleView.setText("通讯录");
        titleView.setTextColor(getResources().getColor(R.color._4a4a4a));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        setupRefresh();
        // The cache is read before the request starts, so a saved list appears at once and the
        // network result replaces it when it arrives.
        loadCache();
        fetchTeachers();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchTeachers();
            }
        });
    }

    private void loadCache() {
        try {
            // The preferences key is "teacher_phone" followed by the current child's user id, so
            // each child keeps its own cached list; applyTeachers writes under the same key.
            phoneModel = (TeacherPhoneModel) PrefsHelper.getObject(getActivity(),
                    "teacher_phone" + SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id());
            // An empty cached list draws nothing, and the view keeps whatever state it had.
            if (phoneModel != null && phoneModel.getTeacher().size() > 0) {
                showTeacherList();
            }
        } catch (Exception e) {
            // Any exception while building the key or reading the cache, such as when no current
            // relation or child is set, is printed and ignored, so the fetch that follows still
            // runs.
            e.printStackTrace();
        }
    }

    private void fetchTeachers() {
        // The HTTP callback is wrapped in a Single so the result is observed on the main thread
        // and bound to the fragment lifecycle until DESTROY; the callbacks below feed the emitter,
        // and the observer further down updates the views.
        Single.create(new SingleOnSubscribe<TeacherPhoneModel>() {
            @Override
            public void subscribe(final SingleEmitter<TeacherPhoneModel> emitter) throws Exception {
                HttpRequests.createSchoolTokenRequest(getActivity(), "3in1/phone_book/teacher_by_child")
                        .addHeader("k12av", "1.1")
                        .build().execute(new BaseHttpCallback<BaseModel<TeacherPhoneModel>>() {
                    @Override
                    public void onSuccess(BaseModel<TeacherPhoneModel> responseModel) {
                        handleTeachers(responseModel);
                    }

                    @Override
                    public void onFail(ws_ret work_status) {
                        emitter.onError(new Throwable());
                        // This sets the empty state directly from the HTTP callback as well as in
                        // onError, unless a cached list is already on screen.
                        if (!hasCachedTeachers()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    // Before emitting, each teacher's group entries are joined into one identity
                    // string with a space after every entry, so groups "Math" and "Head" become
                    // "Math Head ".
                    public void handleTeachers(BaseModel<TeacherPhoneModel> model) {
                        //遍历老师list
                        for (int i = 0; i < model.getData().getTeacher().size(); i++) {
                            StringBuffer sb = new StringBuffer();
                            //遍历每个老师的group list作为身份
                            for (int j = 0; j < model.getData().getTeacher().get(i).getGroup().size(); j++) {
                                sb.append(model.getData().getTeacher().get(i).getGroup().get(j));
                                sb.append(" ");
                            }
                            model.getData().getTeacher().get(i).setIdentity(sb.toString());
                        }
                        phoneModel = null;
                        // phoneModel is replaced here, before the main-thread observer runs, so
                        // showTeacherList in applyTeachers draws this same response.
                        phoneModel = model.getData();
                        emitter.onSuccess(phoneModel);
                    }

                    @Override
                    public void onNoData(ws_ret work_status) {
                        // No data is handled like a failure: the Single errors, and a cached list,
                        // if any, stays visible.
                        emitter.onError(new Throwable());
                        if (!hasCachedTeachers()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io())
                .compose(this.<TeacherPhoneModel>bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<TeacherPhoneModel>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(TeacherPhoneModel value) {
                        applyTeachers(value);
                    }

                    public void applyTeachers(TeacherPhoneModel model) {
                        // The state is switched to CONTENT only when it differs, so a list already
                        // shown from the cache is left as it is.
                        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        // Saving the response under the key that loadCache reads makes it the list
                        // shown first on the next visit; an empty response is saved as well.
                        PrefsHelper.putObject(getActivity(), "teacher_phone" +
                                SessionManager.getInstance().getCurrentRelation(getActivity()).getChild_list().getUser_id(), model);
                        // Draws phoneModel, which handleTeachers set to this same object; an empty
                        // teacher list leaves the previous adapter in place.
                        showTeacherList();
                        // The refresh spinner is stopped on both success and error, so a
                        // pull-to-refresh always ends with the indicator hidden.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.setRefreshing(false);
                        // With no cached teachers the empty state replaces the list; otherwise the
                        // earlier list stays on screen.
                        if (!hasCachedTeachers()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                });
    }

    /**
     * True only for a non-null model with at least one teacher; a null teacher list counts as
     * empty.
     */
    private boolean hasCachedTeachers() {
        return phoneModel != null && phoneModel.getTeacher() != null && phoneModel.getTeacher().size() > 0;
    }

    /**
     * Expects phoneModel to be non-null and does nothing when its teacher list is null or empty;
     * otherwise it builds a fresh adapter over the current list on each call.
     */
    private void showTeacherList() {
        if (phoneModel.getTeacher() != null && phoneModel.getTeacher().size() > 0) {
            //去除group indicator
            listView.setGroupIndicator(null);

            //分组被点击是，控制listview行为（展开/合闭）
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the click, so the list's own handling does not
                    // toggle the group a second time; the expand or collapse is done here instead.
                    if (parent.isGroupExpanded(groupPosition))
                        listView.collapseGroup(groupPosition);
                    else
                        listView.expandGroup(groupPosition);
                    return true;
                }
            });

            adapter = new TeacherPhoneAdapter(getActivity(), phoneModel.getTeacher());
            listView.setAdapter(adapter);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(params);
        }
    }
}
