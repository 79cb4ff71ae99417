/*
 * Shows one student's answers to an exercise: it reads ids and flags from the launching Intent,
 * requests the student's answer from the server, and flattens the response into a list of
 * objective answer rows and a list of subjective picture entries for
 * LianxiStudentAnsDetailAdapter. The adapter and status text are set up once, on the first
 * successful response; later reloads only push refreshed lists into the existing adapter. List
 * buttons open LianxiCorrectActivity with request code 1, and when it returns result code 2 the
 * screen reloads and remembers the change so the top-bar back button can report result 2 to its
 * own caller.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.adapter.LianxiStudentAnsDetailAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiStuAnsDetailModel;

import java.util.ArrayList;
import java.util.List;

public class LianxiStudentAnsDetailActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    RecyclerView recyclerView;
    TextView statusView;//学生状态

    private LianxiStudentAnsDetailAdapter adapter;
    private String exerciseId;
    private String studentName;
    private int studentId;
    private int needCorrect;
    private int state;
    private String classId;
    private int power;

    private LianxiStuAnsDetailModel detailModel;
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> objectiveErrors = new ArrayList<>();
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> subjectPics = new ArrayList<>();

    private boolean resultUpdated = false;   // 批阅结果是否已更改

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.normal_topbar_back) {
            // Only this top-bar path sets a result; resultUpdated becomes true after any
            // correction round that returned code 2, however many reloads followed.
            if (resultUpdated)
                setResult(2);
            super.finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_lianxi_ans_detail;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.id.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.id.normal_topbar_right2);
        recyclerView = (RecyclerView) findView(ResourceIds.id.recycler_view);
        statusView = (TextView) findView(ResourceIds.id.tv_student_status);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        // Int extras that were not supplied read as 0, so for example needCorrect 0 selects the
        // first branch of updateStatusText.
        studentId = getIntent().getExtras().getInt("student_id");
        needCorrect = getIntent().getExtras().getInt("need_correct");
        classId = getIntent().getStringExtra("class_id");
        // This launch value is only provisional; handleResponse overwrites it with the server's
        // status before anything reads it.
        state = getIntent().getExtras().getInt("state");
        power = getIntent().getExtras().getInt("power");

        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setClickable(false);
        titleView.setText(studentName);
        loadData();
    }

    /**
     * The request posts student_id, exercise_id and class_id; hideLoading runs in onAfter, and
     * onFail does nothing, so a failed request leaves the current lists and adapter as they were.
     */
    public void loadData() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exercise/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("class_id", classId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiStuAnsDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStuAnsDetailModel> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                    }

                    // loadData can run again after a correction, and an earlier pass may have set
                    // either list to null, so both are emptied or recreated before refilling.
                    public void handleResponse(BaseModel<LianxiStuAnsDetailModel> model) {
                        if (objectiveErrors != null) {
                            objectiveErrors.clear();
                        } else {
                            objectiveErrors = new ArrayList<>();
                        }
                        if (subjectPics != null) {
                            subjectPics.clear();
                        } else {
                            subjectPics = new ArrayList<>();
                        }
                        detailModel = model.getData();
                        // The server status replaces the launch state and drives both the status
                        // text and which mode the right-hand button passes on.
                        state = detailModel.getStatus();

                        // For each objective group, every error entry is compared by number with
                        // every detail entry; on a match it takes the detail's answer, its
                        // if_right value as color and its uuid. Example: type_id 2, error number
                        // "3", detail number "3" with answer "0" and correct "1" gives a row "3"
                        // answered "X", then an extra row numbered "订正" answered "√".
                        if (detailModel.getObjective().size() > 0) {
                            for (int i = 0; i < detailModel.getObjective().size(); i++) {
                                for (int j = 0; j < detailModel.getObjective().get(i).getError().size(); j++) {
                                    for (int k = 0; k < detailModel.getObjective().get(i).getDetails().size(); k++) {
                                        if (detailModel.getObjective().get(i).getError().get(j).getNumber().equals(
                                                detailModel.getObjective().get(i).getDetails().get(k).getNumber())) {//按题号匹配错题与作答详情
                                            // Only "0" and "1" are mapped to X and √; any other
                                            // value leaves the error entry's existing answer in
                                            // place.
                                            if (detailModel.getObjective().get(i).getType_id() == 2) {//判断题
                                                if (detailModel.getObjective().get(i).getDetails().get(k).getAnswer().equals("0")) {
                                                    detailModel.getObjective().get(i).getError().get(j).setAnswer("X");
                                                } else if (detailModel.getObjective().get(i).getDetails().get(k).getAnswer().equals("1")) {
                                                    detailModel.getObjective().get(i).getError().get(j).setAnswer("√");
                                                }
                                            } else {
                                                detailModel.getObjective().get(i).getError().get(j).setAnswer(detailModel.getObjective().get(i).getDetails().get(k).getAnswer());
                                            }
                                            detailModel.getObjective().get(i).getError().get(j).setColor(detailModel.getObjective().get(i).getDetails().get(k).getIf_right());
                                            detailModel.getObjective().get(i).getError().get(j).setUuid(detailModel.getObjective().get(i).getDetails().get(k).getUuid());
                                            // The entry is added once per matching detail, so two
                                            // details sharing a number add the same error object
                                            // twice.
                                            objectiveErrors.add(detailModel.getObjective().get(i).getError().get(j));
                                            if (!TextUtils.isEmpty(detailModel.getObjective().get(i).getDetails().get(k).getCorrect())) {
                                                // The correction row is a fresh entry holding just a
                                                // color, answer and the "订正" label, so it has no
                                                // uuid.
                                                LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity errorEntity = new LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity();
                                                errorEntity.setColor(detailModel.getObjective().get(i).getDetails().get(k).getCorrect_if_right());
                                                if (detailModel.getObjective().get(i).getType_id() == 2) {//判断题
                                                    if (detailModel.getObjective().get(i).getDetails().get(k).getCorrect().equals("0")) {
                                                        errorEntity.setAnswer("X");
                                                    } else if (detailModel.getObjective().get(i).getDetails().get(k).getCorrect().equals("1")) {
                                                        errorEntity.setAnswer("√");
                                                    }
                                                } else {
                                                    errorEntity.setAnswer(detailModel.getObjective().get(i).getDetails().get(k).getCorrect());
                                                }
                                                errorEntity.setNumber("订正");
                                                objectiveErrors.add(errorEntity);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Null rather than empty, because setupAdapter leaves out the "客观题"
                            // section only when this list is null.
                            objectiveErrors = null;
                        }

                        // Student answer pictures come first, then correction pictures; with
                        // neither, the list becomes null. If the subject part itself is absent,
                        // the list stays empty but non-null, so setupAdapter still adds the "主观题"
                        // section.
                        if (detailModel.getSubject() != null) {
                            if (detailModel.getSubject().getAnswer() != null && detailModel.getSubject().getAnswer().size() > 0) {
                                subjectPics.addAll(detailModel.getSubject().getAnswer());
                            }
                            if (detailModel.getSubject().getCorrect() != null && detailModel.getSubject().getCorrect().size() > 0) {
                                subjectPics.addAll(detailModel.getSubject().getCorrect());
                            }
                            if (subjectPics.size() <= 0)
                                subjectPics = null;
                        }

                        // These entries belong to the response model and get their uuid written in
                        // place; for each error the first details_uuid entry with the same number
                        // wins because of the break, and errors with no match keep their current
                        // uuid.
                        List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> subjectErrors =
                                detailModel.getSubject() != null ? detailModel.getSubject().getError() : null;
                        // 填充主观题错题的uuid
                        if (subjectErrors != null && subjectErrors.size() > 0) {
                            for (int m = 0; m < detailModel.getSubject().getError().size(); m++) {
                                for (int l = 0; l < detailModel.getSubject().getDetails_uuid().size(); l++) {
                                    if (detailModel.getSubject().getError().get(m).getNumber().equals(detailModel.getSubject().getDetails_uuid().get(l).getNumber())) {
                                        detailModel.getSubject().getError().get(m).setUuid(detailModel.getSubject().getDetails_uuid().get(l).getUuid());
                                        break;
                                    }
                                }
                            }
                        }

                        // Section types and the status text are computed only in setupAdapter, so
                        // a reload keeps the sections and status chosen from the first response.
                        if (adapter != null) {
                            // On reload, the existing adapter gets the refreshed lists.
                            adapter.setData(objectiveErrors, subjectPics, subjectErrors, power, state, needCorrect);
                            adapter.notifyDataSetChanged();
                        } else {
                            setupAdapter(subjectErrors);
                        }
                    }
                });

    }

    /**
     * Sections are listed in a fixed order, objective then subjective, and only for lists that are
     * non-null at this point.
     */
    private void setupAdapter(List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> errors) {
        List<String> types = new ArrayList<>();
        if (objectiveErrors != null)
            types.add("客观题");
        if (subjectPics != null)
            types.add("主观题");

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LianxiStudentAnsDetailAdapter(types);
        adapter.setData(objectiveErrors, subjectPics, errors, power, state, needCorrect);
        recyclerView.setAdapter(adapter);
        // Both buttons open LianxiCorrectActivity with the same identifying extras; only the
        // lainxi_type mode differs. Taps on any other child view build an intent that is never
        // started.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter2, View view, int position) {
                Intent intent = new Intent(LianxiStudentAnsDetailActivity.this, LianxiCorrectActivity.class);
                if (view.getId() == ResourceIds.id.tv_btn_right) {
                    intent.putExtra("student_id", studentId);
                    intent.putExtra("student_name", studentName);
                    intent.putExtra("exercise_id", exerciseId);
                    intent.putExtra("class_id", classId);
                    // Example: state 1 with needCorrect 2 sends mode 0; state 2 with needCorrect
                    // 1, or state 1 with needCorrect 0, sends mode 1.
                    intent.putExtra("lainxi_type", state == 1 && needCorrect == 2 ? 0 : 1);
                    openActivityForResult(intent, 1);
                } else if (view.getId() == ResourceIds.id.tv_btn_left) {
                    intent.putExtra("student_id", studentId);
                    intent.putExtra("student_name", studentName);
                    intent.putExtra("exercise_id", exerciseId);
                    intent.putExtra("class_id", classId);
                    // The left button always sends mode 2, whatever the state.
                    intent.putExtra("lainxi_type", 2);
                    openActivityForResult(intent, 1);
                }
            }
        });

        updateStatusText();
    }

    /**
     * Reads detailModel, so it may run only after a response arrived. needCorrect 0 or 1 with
     * state 1 and if_read 0 shows the waiting-for-review text; needCorrect 1 also covers state 2
     * unread (corrected) and state 4 (not corrected); needCorrect 2 with state 1 shows not
     * self-graded. In any other combination the view keeps the visibility it already had.
     */
    private void updateStatusText() {
        switch (needCorrect) {
            case 0:
                if (state == 1 && detailModel.getIf_read() == 0) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("该学生已提交,等待教师批阅");
                }
                break;
            case 1:
                if (state == 1 && detailModel.getIf_read() == 0) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("该学生已提交,等待教师批阅");
                }
                if (state == 2 && detailModel.getIf_read() == 0) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("该学生已订正,等待教师批阅");
                }
                if (state == 4) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("该学生未订正");
                }
                break;
            case 2:
                if (state == 1) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText("该学生未自批");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the correction screen triggers a reload; any other result,
        // including a plain back, changes nothing.
        if (requestCode == 1) {
            switch (resultCode) {
                case 2:
                    resultUpdated = true;
                    loadData();
                    break;
                default:
                    break;
            }
        }
    }
}
