/*
 * Shows the students of one exercise, for a class group or a class, sorted into status sections in
 * a list. loadMarkingDetails requests the marking details using whichever id is set and stores the
 * response data in markingModel. showList then runs it through groupStudents, which sorts the
 * entries by status and builds the sections chosen by needCorrect into students, before a new
 * adapter is attached. The ids and flags are read from the fragment arguments once the activity is
 * created, and receiverEventBus can replace the ids and trigger a reload while the view exists.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.ZongHeLiuLanActivity;
import com.elretra.manager.teachermodule.adapter.LianxiStudentsFragmentAdapter;
import com.elretra.manager.teachermodule.response.LianxiPiyueModel;
import com.elretra.manager.teachermodule.response.LianxiStudentModel;
import com.elretra.manager.teachermodule.response.ObjectListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianxiStudentsFragment extends BaseFragment {


    /**
     * Assigned in bindView and null before it; stateView is also touched from network callbacks
     * and event handling.
     */
    MultiStateView stateView;
    RecyclerView recyclerView;
    TextView findButton;

    /**
     * Each request sends only one of classGroupId and classId, and classGroupId wins when it is
     * non-empty.
     */
    private String classGroupId;
    private String exerciseId;
    private String classId;
    private ObjectListModel objectModel;
    private LianxiPiyueModel markingModel;
    private LianxiStudentsFragmentAdapter adapter;
    /**
     * Reused across loads: groupStudents and the empty path of showList clear it and refill it in
     * place, and the same list is handed to each new adapter.
     */
    private List<LianxiStudentModel> students = new ArrayList<>();
    /**
     * Only forwarded to the adapter.
     */
    private int power;
    /**
     * Selects which sections groupStudents builds: 0, 1 or 2. Any other value builds no sections,
     * so the list shows no rows.
     */
    private int needCorrect;

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_lianxi_students;
    }

    @Override
    public void bindView(View view) {
        stateView = (MultiStateView) $(view, ResourceIds.IdRes2.lianxi_detail_root_mv);
        recyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.rv_list);
        findButton = (TextView) $(view, ResourceIds.IdRes2.tv_find);
    }

    @Override
    public void afterView() {
        // Paired with the unregister in onDestroyView, so events arrive only while the view and
        // stateView exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, after bindView and afterView, and the first loadMarkingDetails call
        // follows once classGroupId, classId and exerciseId are set.
        classGroupId = getArguments().getString("class_group_id");
        // getArguments() must be non-null here. A missing int reads as 0, so an absent
        // need_correct selects the section layout of case 0.
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        power = getArguments().getInt("power");
        needCorrect = getArguments().getInt("need_correct");
        loadMarkingDetails();
        // Passes the ids current at click time, so a later selection event changes what the opened
        // screen receives.
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZongHeLiuLanActivity.class);
                intent.putExtra("class_id", classId);
                intent.putExtra("exercise_id", exerciseId);
                intent.putExtra("class_group_id", classGroupId);
                startActivity(intent);
            }
        });
    }


    public void loadMarkingDetails() {
        // The callback's onAfter switches back to CONTENT after both success and failure.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/class_marking_details");

        // For example, with classGroupId "12" and classId "7" only class_group_id=12 is sent. If
        // both are empty, neither param is added.
        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }

        builder.addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .build().execute(new BaseHttpCallback<BaseModel<LianxiPiyueModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiPiyueModel> response) {
                handleResponse(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFail(ws_ret response) {
                // On failure, markingModel and the rows from the previous load stay as they were.
                showSnackBar(stateView, response.getMsg());
            }

            public void handleResponse(BaseModel<LianxiPiyueModel> body) {
                // The data may be null; showList treats that like an empty list.
                markingModel = body.getData();
                showList();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
                showSnackBar(stateView, ws_ret.getMsg());
            }
        });
    }

    private void showList() {
        // An empty or missing list clears the rows from any earlier load and returns early.
        if (markingModel == null || markingModel.getList() == null || markingModel.getList().size() == 0) {
            students.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        groupStudents();
        // Each successful load with rows builds a new adapter and layout manager that take the
        // current exerciseId, classId and flags.
        adapter = new LianxiStudentsFragmentAdapter(students, exerciseId, classId, power, needCorrect);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void groupStudents() {
        students.clear();
        List<LianxiPiyueModel.ListBean> wtjIds = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> ytjIds = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> ywcIds = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> ydzIds = new ArrayList<>();
        List<LianxiPiyueModel.ListBean> wdzIds = new ArrayList<>();
        // Entries are sorted by status into five buckets; a status outside 1 to 5 matches no case,
        // so the entry is dropped and never shown.
        for (LianxiPiyueModel.ListBean s : markingModel.getList()) {
            switch (s.getStatus()) {
                case 1://已提交
                    ytjIds.add(s);
                    break;
                case 2://已订正
                    ydzIds.add(s);
                    break;
                case 3://未提交
                    wtjIds.add(s);
                    break;
                case 4://未订正
                    wdzIds.add(s);
                    break;
                case 5://已完成
                    ywcIds.add(s);
                    break;
            }
        }

        // Sections are added in the order written here, not in status order, and an empty bucket
        // adds no section. For example, statuses [3,1,1,5,4] with needCorrect 0 give sections for
        // status 3 (one), status 1 (two) and status 5 (one), and the status 4 entry is dropped.
        // With needCorrect 1 a status 4 section appears after status 1.
        switch (needCorrect) {
            case 0:
                //未提交
                if (wtjIds.size() > 0) {
                    students.add(new LianxiStudentModel("未提交", TeacherUtils.getStatusStyle(3, 0), wtjIds));
                }
                //已提交
                if (ytjIds.size() > 0) {
                    students.add(new LianxiStudentModel("已提交", TeacherUtils.getStatusStyle(1, 0), ytjIds));
                }
                //已完成
                if (ywcIds.size() > 0) {
                    students.add(new LianxiStudentModel("已完成", TeacherUtils.getStatusStyle(5, 0), ywcIds));
                }
                // In cases 0 and 2 the buckets for statuses 2 and 4 are filled but never shown.
                break;
            case 1:
                //未提交
                if (wtjIds.size() > 0) {
                    students.add(new LianxiStudentModel("未提交", TeacherUtils.getStatusStyle(3, 0), wtjIds));
                }
                //已提交
                if (ytjIds.size() > 0) {
                    students.add(new LianxiStudentModel("已提交", TeacherUtils.getStatusStyle(1, 0), ytjIds));
                }

                //未订正
                if (wdzIds.size() > 0) {
                    students.add(new LianxiStudentModel("未订正", TeacherUtils.getStatusStyle(4, 1), wdzIds));
                }

                //已订正
                if (ydzIds.size() > 0) {
                    students.add(new LianxiStudentModel("已订正", TeacherUtils.getStatusStyle(2, 1), ydzIds));
                }
                //已完成
                if (ywcIds.size() > 0) {
                    students.add(new LianxiStudentModel("已完成", TeacherUtils.getStatusStyle(5, 0), ywcIds));
                }


                break;
            case 2:
                //未提交
                if (wtjIds.size() > 0) {
                    students.add(new LianxiStudentModel("未提交", TeacherUtils.getStatusStyle(3, 0), wtjIds));
                }
                if (ytjIds.size() > 0) {
                    // In case 2 the status 1 entries get a different label and a style argument of
                    // 2, not the status 1 section of cases 0 and 1.
                    students.add(new LianxiStudentModel("未自批", TeacherUtils.getStatusStyle(1, 2), ytjIds));
                }
                if (ywcIds.size() > 0) {
                    students.add(new LianxiStudentModel("已完成", TeacherUtils.getStatusStyle(5, 0), ywcIds));
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        int code = message.getCode();
        // 215: a class or class group was selected
        if (code == 215) {
            // Both ids are cleared first so a selection that carries only one of them does not
            // leave the other from a previous selection, which loadMarkingDetails would otherwise
            // prefer.
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) message.getBundle().getSerializable("object_model");
            // -1 marks an absent id. The group id is checked first, and the return keeps classId
            // empty even when the model also carries a class id. Group 12 gives classGroupId "12";
            // group -1 with class 7 gives classId "7".
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";

                loadMarkingDetails();
                return;
            }
            // When both ids are -1, both fields stay empty and no reload starts. A later
            // loadMarkingDetails call would send neither id.
            if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
                loadMarkingDetails();
            }
        }
        // 219: class group id was reset elsewhere
        if (code == 219) {
            // The local variable shadows the field, so the field is read through this.
            String classGroupId = message.getBundle().getString("class_group_id");
            // Only the stored id changes. No reload starts here, and the new value is used by the
            // next loadMarkingDetails call or button click.
            if (!classGroupId.equals(this.classGroupId))
                this.classGroupId = message.getBundle().getString("class_group_id");
        }
    }
}
