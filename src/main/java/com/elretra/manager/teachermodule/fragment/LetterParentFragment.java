/*
 * Shows a teacher's classes as expandable groups, each listing its students and their parents. On
 * start it shows a loading state and renders any JSON cached under the "parentjson" preferences.
 * It then requests the class-parent phone book, and a 200 response is parsed, written back to that
 * cache and rendered again. Both paths store the parsed class list in classInfos and post message
 * 0 to the handler, which rebuilds parentGroups and a fresh adapter; a failed request posts
 * message 1 for the empty state. Expand and collapse callbacks write back into parentGroups by
 * index, so that list must stay the one the adapter was built from.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.adapter.ParentListAdapter;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.AllParentModel;
import com.elretra.manager.teachermodule.response.ClassModel;
import com.elretra.manager.teachermodule.response.ImParentModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class LetterParentFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    ExpandableListView expandableListView;
    MultiStateView stateView;
    /**
     * Static, so one list is shared by every instance of this fragment; the handler clears and
     * refills it, and the adapter and the expand/collapse callbacks index into it.
     */
    private static ArrayList<ImParentModel> parentGroups = new ArrayList<>();
    private ParentListAdapter adapter;
    /**
     * Id/name copy of each class, rebuilt alongside parentGroups in the handler.
     */
    List<ClassModel> classModels = new ArrayList<>();
    /**
     * Latest parsed class list from the cache or the network; it is set before message 0 is
     * posted, and a null value makes the handler show the empty state.
     */
    private List<AllParentModel.ClassInfo> classInfos;

    public static LetterParentFragment newInstance() {
        LetterParentFragment frag = new LetterParentFragment();
        return frag;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_im_parent;
    }

    @Override
    public void bindView(View view) {
        expandableListView = (ExpandableListView) $(view, IdRes2.expandable_listview);
        stateView = (MultiStateView) $(view, IdRes2.im_parent_stateview);

    }

    @Override
    public void afterView() {

        // Loading is shown first; the cache and network results arrive later as handler messages,
        // so cached content can replace it before the request finishes.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadCachedParents();
        requestClassParents();
    }



    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // groupPosition is used directly as an index into parentGroups, which holds because the
        // adapter was built from that same list.
        this.parentGroups.get(groupPosition).setIsExpand(false);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        this.parentGroups.get(groupPosition).setIsExpand(true);
    }

    /**
     * The empty view is reused with its icon hidden and a fixed message that no parent list is
     * available; otherwise the content view is shown.
     */
    private void updateViewState(boolean empty) {
        if (empty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            IconTextView emptyIcon = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(IdRes2.empty_icon_text);
            emptyIcon.setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(IdRes2.empty_text)).setText("暂无家长列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    private void requestClassParents() {
        // Application context is taken up front so the callback writes the cache through a context
        // that is not tied to the activity.
        final Context appContext = getActivity().getApplicationContext();
        // The teacher_id from the session is sent as the class_id parameter.
        HttpRequests.createStudentRequest(getActivity(), "3in1/phone_book/class_parent")
                .addParams("class_id", SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getTeacher_id() + "").addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<AllParentModel>>() {
            @Override
            public void onFail(ws_ret error) {

            }

            @Override
            public void onSuccess(BaseModel<AllParentModel> response) {

            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);

            }

            @Override
            public void onAfter() {


            }

            // All result handling happens here: a non-200 code or a body that fails to read or
            // parse posts message 1, otherwise message 0. UI work is handed to the handler's
            // thread instead of being done here.
            @Override
            public void onFinishResponse(Response response) {
                JSONObject data_obj = null;
                if (response.code() == 200) {
                    try {
                        String res = response.body().string();

                        data_obj = new JSONObject(res);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(1);
                        return;

                    }
                    // optString yields "" when there is no data key, and Gson returns null for
                    // empty input, so classInfos becomes null and the handler shows the empty
                    // state.
                    String data = data_obj.optString("data");
                    AllParentModel allparent = OkHttpTask.getInstance().getmGson().fromJson(data, AllParentModel.class);
                    classInfos = allparent == null ? null : allparent.getClass_list();
                    // Only non-empty data is cached, so a response without data leaves the
                    // previous cache in place.
                    if (!data.isEmpty()) {
                        SharedPreferences sp = appContext.getSharedPreferences("parentjson", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // Stored under the "json" key that loadCachedParents reads.
                        editor.putString("json", "" + data);
                        editor.commit();
                    }
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    // Both lists are cleared first because message 0 can arrive twice, once from
                    // the cache and once from the network, and groups would otherwise be
                    // duplicated.
                    classModels.clear();
                    parentGroups.clear();
                    if (classInfos == null) {
                        updateViewState(true);
                        return;
                    } else {
                        updateViewState(false);
                        for (AllParentModel.ClassInfo classbean : classInfos) {
                            ClassModel classModel = new ClassModel();
                            classModel.setClassId(classbean.getClass_id() + "");
                            classModel.setClassName(classbean.getClass_name());
                            classModels.add(classModel);
                            ImParentModel parentModel = new ImParentModel();
                            parentModel.setClassName(classbean.getClass_name());
                            parentModel.setClassId(classbean.getClass_id() + "");
                            // Each group starts as class type "1", unchecked and collapsed.
                            parentModel.setClassType("1");
                            parentModel.setIsChecked(false);
                            parentModel.setIsExpand(false);
                            ArrayList<ImParentModel.ParentModel> parentModels = new ArrayList<>();
                            for (AllParentModel.ClassInfo.StudentInfo studentInfo : classbean.getStudent()) {
                                ImParentModel.ParentModel parentModel1 = new ImParentModel.ParentModel();
                                parentModel1.setName(studentInfo.getName());
                                parentModel1.setSex(studentInfo.getSex() + "");
                                parentModel1.setId(studentInfo.getUser_id() + "");
                                parentModel1.setAvartar(studentInfo.getAvatar());
                                // A student counts as activated only with at least one parent; a
                                // null or empty parent_list gives false.
                                if (studentInfo.getParent_list() == null || studentInfo.getParent_list().size() == 0)
                                    parentModel1.setJihuo(false);
                                else
                                    parentModel1.setJihuo(true);
                                List<ImParentModel.ParentModel.ParentInfo> parentInfos = new ArrayList<ImParentModel.ParentModel.ParentInfo>();
                                if (studentInfo.getParent_list() != null) {
                                    for (AllParentModel.ClassInfo.StudentInfo.ParentInfo parentInfo : studentInfo.getParent_list()) {
                                        ImParentModel.ParentModel.ParentInfo parentInfo1 = new ImParentModel.ParentModel.ParentInfo();
                                        parentInfo1.setName(parentInfo.getName());
                                        parentInfo1.setTel(parentInfo.getTel());
                                        parentInfos.add(parentInfo1);
                                    }
                                }
                                parentModel1.setParent_list(parentInfos);
                                parentModels.add(parentModel1);
                            }
                            // The activated count comes from the server's parent_student field,
                            // not from counting the flags above.
                            parentModel.setJihuoCount(classbean.getParent_student());
                            parentModel.setParentModels(parentModels);
                            parentGroups.add(parentModel);
                        }
                        // A new adapter is built on every message 0, so all groups reappear
                        // collapsed; the four listeners are attached again each time.
                        adapter = new ParentListAdapter(getActivity(), parentGroups);
                        expandableListView.setAdapter(adapter);
                        expandableListView.setOnChildClickListener(LetterParentFragment.this);
                        expandableListView.setOnGroupClickListener(LetterParentFragment.this);
                        expandableListView.setOnGroupExpandListener(LetterParentFragment.this);
                        expandableListView.setOnGroupCollapseListener(LetterParentFragment.this);
                    }
                    break;

                // Message 1 switches to the empty state even if cached content was on screen.
                case 1:
                    updateViewState(true);
                    break;

            }
        }
    };

    /**
     * With no cached string nothing is posted, and the loading state stays until the network
     * result arrives.
     */
    private void loadCachedParents() {

        SharedPreferences sp = getActivity().getSharedPreferences("parentjson", Context.MODE_PRIVATE);
        String cachedJson = sp.getString("json", "");
        if (!TextUtils.isEmpty(cachedJson)) {
            AllParentModel allparent = OkHttpTask.getInstance().getmGson().fromJson(cachedJson, AllParentModel.class);
            classInfos = allparent.getClass_list();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
