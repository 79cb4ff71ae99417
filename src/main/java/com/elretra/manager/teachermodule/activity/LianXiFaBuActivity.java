/*
 * Lets a teacher pick which classes and class groups receive an exercise, choose how students are
 * notified, and publish it. Exercise data comes in through the launching Intent, and the class
 * tree is fetched from the server and flattened into gradeList. An ExpandableListView shows
 * gradeList, and its taps change both the check flags and the selection fields courseId,
 * classType, gradeId, courseName and title. Publishing reads those fields and serialises the
 * checked classes to JSON. It then uploads any local question and answer pictures before posting
 * the exercise, and when editing (pageState 2) it deletes the old exercise once the new one
 * exists. Two child screens report back through onActivityResult: the notification picker (request
 * 1000) and the group picker (request 10111).
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.FaBuModel;
import com.elretra.manager.teachermodule.response.FaBuObjModel;
import com.elretra.manager.teachermodule.response.FaBuSuccessModel;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;
import com.elretra.manager.teachermodule.response.LianXiFaBuObjModel;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.ResourseModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 练习布置
 */
public class LianXiFaBuActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView rightButton;
    /**
     * Shows the label of the current notification mode; its text is also forwarded to the finish
     * screen as tongzhi_state.
     */
    private TextView tongzhiText;
    private RelativeLayout tongzhiLayout;
    /**
     * Picture entries for the upload in progress; each upload method assigns a fresh list, so the
     * answer-picture pass replaces the question-picture list after resource has already been built
     * from it.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Notification mode, handled as -1, 0, 1 or 2 by the switches in initData and
     * onActivityResult; only 2 carries a scheduled pushDate and triggers the start-time check on
     * publish.
     */
    private int kind = 1;
    /**
     * Replaced in getData by the "file_att" extra; getSerializableExtra yields null when the extra
     * is absent, which is why onClick and buildResourceJson test for null before use.
     */
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachments = new ArrayList<>();
    /**
     * Sent unchanged as the is_phone parameter of every publish request.
     */
    private String isPhone = "1";
    /**
     * Question-picture entries that are not local paths, kept as they are and placed first in the
     * resource JSON by buildResourceJson.
     */
    String unuploadedUrls = "";
    /**
     * Final answer-picture string sent as answer_pic: remote entries first, then newly uploaded
     * keys, comma-separated.
     */
    String answerPicUrls = "";
    /**
     * String form of kind, sent as push_type; submitNewExercise falls back to "1" when it is
     * empty.
     */
    private String pushType;
    private String subjectNum;
    private String mGradeID;
    /**
     * JSON array of resource entries sent as "resource"; filled either from attachments alone in
     * onClick or from pictures plus attachments after the question upload.
     */
    private String resource = "";
    private String resource1 = "";
    /**
     * Passed through from the Intent to the publish request without being read here.
     */
    private String questionData;
    private String exerciseId;
    private String exerciseType;
    private String answerShow;
    private String startTime;
    private String endTime;
    private String content;
    private String classType;
    /**
     * Push date from the launching Intent, used only when the initial kind is 2; pushDate is what
     * gets sent and compared.
     */
    private String pushDateExtra;
    private String pushDate;
    /**
     * Class id handed to the finish screen as class_idstr, chosen in onClick from the checked
     * rows.
     */
    private String classIdStr;
    private String groupId;
    /**
     * Id returned by the add request; the finish screen receives it as exercise_id in both the new
     * and edit paths.
     */
    private String newExerciseId;
    private String titleExtra;
    private String courseIdExtra;
    private LianxiDetailResponse mLianxiDetailResponse;
    private String courseName;
    private String time; //通知时间
    private int pageState = 0;//2为编辑旧的练习

    ExpandableListView expand_list_view;
    BaseExpandableListAdapter adapter;
    private List<FaBuModel> gradeList; //父级:行政班,分层走班,选修班
    private List<FaBuModel.FaBuChildModel> childList; //子集
    /**
     * This field and the next three are scratch holders that buildGradeList reassigns for each
     * entry, class and group it builds.
     */
    private FaBuModel model;
    private List<FaBuModel.FaBuChildModel.GroupListBean> groupList;
    private FaBuModel.FaBuChildModel child;
    private FaBuModel.FaBuChildModel.GroupListBean groupListBean;
    private String questionPic;
    private String courseId;
    private String objectJson;
    /**
     * Group id used for the object-list request; loadObjectList falls back to groupId when the
     * "groupid" extra is empty.
     */
    private String groupIdExtra;
    /**
     * Grade id of the last tapped list entry; restoreSelections leaves it unset, so the finish
     * screen then gets mGradeID instead.
     */
    private String gradeId;
    /**
     * Title of the first class of the last tapped entry, forwarded to the finish screen.
     */
    private String title;
    private String selectedGroupName = "全班";//选择的分组名字
    private String selectedGroupId;//选择的分组id
    /**
     * With selectedChildIndex, records which class row opened the group picker, so the
     * request-10111 result is written back to that row.
     */
    private int selectedGroupIndex = 0;
    private int selectedChildIndex = 0;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_lianxi_fabu;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        tongzhiText = (TextView) findView(ResourceIds.IdRes2.tv_tongzhi);
        tongzhiLayout = (RelativeLayout) findView(ResourceIds.IdRes2.rl_tongzhi);
        expand_list_view = (ExpandableListView) findView(ResourceIds.IdRes2.expand_list_view);
        // All three clickable views route to this activity's onClick, which dispatches on view id.
        tongzhiLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must run first: the switch below reads kind, time and pushDateExtra, and loadObjectList
        // reads groupIdExtra and groupId.
        getData();
        titleView.setText("选择发布班级");
        rightButton.setText("发布");
        //获取班级列表
        loadObjectList();
        //默认立即发布
        pushType = String.valueOf(kind);
        // Same mapping as the request-1000 branch of onActivityResult, except that case 2 takes
        // the time label and push date from the launching Intent; kind defaults to 1, giving the
        // immediate-notification label and an empty pushDate.
        switch (kind) {
            case -1:
                tongzhiText.setText("");
                pushDate = "";
                break;
            case 0:
                tongzhiText.setText("稍后自行通知");
                pushDate = "";
                break;
            case 1:
                tongzhiText.setText("立即通知");
                pushDate = "";
                break;
            case 2:
                // Inside case 2 the condition is always true, so time keeps the value read from
                // the Intent.
                time = kind == 2 ? time : "";
                tongzhiText.setText(time);
                pushDate = pushDateExtra;
                break;
        }
    }

    private void getData() {
        // Copies every Intent extra into fields in one pass; later steps read only these fields,
        // never the Intent.
        exerciseType = getIntent().getStringExtra("type");
        groupIdExtra = getIntent().getStringExtra("groupid");
        exerciseId = getIntent().getStringExtra("exercise_id");
        answerShow = getIntent().getStringExtra("answer_show");
        mGradeID = getIntent().getStringExtra("mGradeID");
        startTime = getIntent().getStringExtra("start_time");
        //去掉末尾三个字符
        startTime = startTime.substring(0, startTime.length() - 3);
        endTime = getIntent().getStringExtra("end_time");
        // Trimmed the same way and sent as end_time; it is only passed on, never compared here.
        endTime = endTime.substring(0, endTime.length() - 3);
        content = getIntent().getStringExtra("content");
        pushDateExtra = getIntent().getStringExtra("push_date");
        answerPic = getIntent().getStringExtra("answer_pic");
        groupId = getIntent().getStringExtra("group_id");
        questionData = getIntent().getStringExtra("question_data");
        questionPic = getIntent().getStringExtra("question_pic");
        // Unchecked cast of the serialized attachment list; its entries feed the attachment part
        // of the resource JSON.
        attachments = (List<JiaXiaoDetailsModel.AttachmentEntity>) getIntent().getSerializableExtra("file_att");
        subjectNum = getIntent().getStringExtra("num");
        // Defaults to 1 when the caller gives no mode, matching the field's initial value.
        kind = getIntent().getIntExtra("kind", 1);
        time = getIntent().getStringExtra("time");
        pageState = getIntent().getIntExtra("pageState", 0);
        // The saved exercise detail is read only in edit mode, where restoreSelections uses it to
        // pre-check classes and groups.
        if (pageState == 2) {
            mLianxiDetailResponse = (LianxiDetailResponse) getIntent().getSerializableExtra("mLianxiDetailResponse");

        }
    }

    /**
     * Comma-separated answer pictures from the Intent; entries containing "storage/emulated" are
     * uploaded, others are sent as they are.
     */
    private String answerPic;

    //点击事件
    @Override
    public void onClick(View v) {
        //选择通知提醒
        if (v.getId() == ResourceIds.IdRes2.rl_tongzhi) {
            // Hands the current mode and time to the notification picker so it can show them; the
            // choice returns through request code 1000.
            Intent intent = new Intent(LianXiFaBuActivity.this, LianXiTongZhiActivity.class);
            intent.putExtra("kind", kind);
            intent.putExtra("time", time);
            startActivityForResult(intent, 1000);
            //返回
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            // Returns the current notification choice to the caller so it survives leaving this
            // screen without publishing.
            Intent intent = new Intent();
            intent.putExtra("kind", kind);
            intent.putExtra("time", time);
            intent.putExtra("push_date", pushDate);
            setResult(RESULT_OK, intent);
            finish();
            //发布
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {

            //延迟发布时间需在开始时间之前
            if (kind == 2) {
                // Both values are parsed as integers, so a scheduled push later than the trimmed
                // start time is rejected while equal values pass. This branch runs only for kind
                // 2, when pushDate holds the picker's push_date.
                if (Integer.parseInt(pushDate) > Integer.parseInt(startTime)) {
                    showMessage(expand_list_view, "设置的推送时间必须在开始时间之前");
                    return;
                }
            }
            // courseId and classType are set only by tapping a list row or by restoreSelections,
            // so this blocks publishing before any class has been chosen.
            if (TextUtils.isEmpty(courseId) || TextUtils.isEmpty(exerciseType) || TextUtils.isEmpty(classType)) {
                showMessage(expand_list_view, "请选择发布对象");
                return;
            }
            //传给完成页面的classid
            //判断获取发布班级
            for (int a = 0; a < gradeList.size(); a++) {
                if (gradeList.get(a).isChecked()) {
                    classIdStr = String.valueOf(gradeList.get(a).getList().get(0).getClassId());
                    break;
                } else {
                    for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                        if (gradeList.get(a).getList().get(i).isChildIsChecked()) {
                            classIdStr = String.valueOf(gradeList.get(a).getList().get(i).getClassId());
                            break;
                        }
                    }
                }
            }

            // Built before any upload starts, so the upload callbacks submit exactly the selection
            // present at the moment of the tap.
            objectJson = buildObjectJson();
            // Attachments alone make up resource when there are no question pictures; with
            // question pictures, uploadImagesAndSubmit builds resource again after uploading,
            // including the attachments.
            if (TextUtils.isEmpty(questionPic) && attachments != null && !attachments.isEmpty()) {
                resource = buildResourceJson("", new ArrayList<QiNiuFileModel>(), attachments);
            }
            //先上传文件再布置
            if (TextUtils.isEmpty(questionPic) && TextUtils.isEmpty(answerPic)) {
                // Nothing to upload, so the request goes out at once with whatever resource holds:
                // the attachment JSON from above, or its earlier value.
                submitNewExercise();
            } else if (!TextUtils.isEmpty(questionPic)) {
                // Question pictures go through buildResourceJson here. When there are none,
                // resource holds only the attachments, built above.
                uploadImagesAndSubmit(Arrays.asList(questionPic.split(",")));
            } else if (!TextUtils.isEmpty(answerPic)) {
                // Answer pictures are uploaded and then posted directly. When both kinds exist,
                // uploadImagesAndSubmit chains into this same method after the question pictures
                // have finished.
                uploadAnswerPicsAndSubmit(Arrays.asList(answerPic.split(",")));

            }


        }
    }

    //组装布置的参数,转成json,先是年级id,再是classlist再是groupobject
    private String buildObjectJson() {
        // Produces the "object" parameter: one grade id plus a class entry for each checked class,
        // each carrying its chosen group ids.
        FaBuObjModel model = new FaBuObjModel();
        List<FaBuObjModel.ClassEntity> entities = new ArrayList<>();
        List<FaBuObjModel.ClassEntity.GroupEntity> groupEntities;
        FaBuObjModel.ClassEntity classEntity;
        FaBuObjModel.ClassEntity.GroupEntity groupEntity;
        // The single entities list is passed to setClassX on every pass, so classes from all
        // entries with checked children accumulate, and grade_id ends up as the last such entry's
        // grade. Tapping a row clears the other entries, which normally leaves one.
        for (int a = 0; a < gradeList.size(); a++) {
            if (gradeList.get(a).isChecked()) {
                // Grade ids are stored as strings in FaBuModel, so they must parse as integers
                // here.
                model.setGrade_id(Integer.parseInt(gradeList.get(a).getGrade_id()));
                for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                    if (gradeList.get(a).getList().get(i).isChildIsChecked()) {
                        groupEntities = new ArrayList<>();
                        classEntity = new FaBuObjModel.ClassEntity();
                        classEntity.setClass_id(gradeList.get(a).getList().get(i).getClassId());
                        // Example: a child with groupId "12,15" and groupName "A,B" yields group
                        // entries 12 and 15. A child still named "全班" yields an empty group list,
                        // even though its groupId then holds the class id.
                        for (int b = 0; b < gradeList.get(a).getList().get(i).getGroupId().split(",").length; b++) {
                            if (!gradeList.get(a).getList().get(i).getGroupName().equals("全班")) {
                                groupEntity = new FaBuObjModel.ClassEntity.GroupEntity();
                                groupEntity.setGroup_id(Integer.parseInt(gradeList.get(a).getList().get(i).getGroupId().split(",")[b]));
                                groupEntities.add(groupEntity);
                            }
                        }
                        classEntity.setGroup(groupEntities);
                        entities.add(classEntity);
                    }
                }
                model.setClassX(entities);
            } else {
                // Partly checked entry: only its checked children are added, and the grade id is
                // set as soon as one is found.
                for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                    if (gradeList.get(a).getList().get(i).isChildIsChecked()) {
                        model.setGrade_id(Integer.parseInt(gradeList.get(a).getGrade_id()));
                        classEntity = new FaBuObjModel.ClassEntity();
                        classEntity.setClass_id(gradeList.get(a).getList().get(i).getClassId());
                        groupEntities = new ArrayList<>();
                        for (int b = 0; b < gradeList.get(a).getList().get(i).getGroupId().split(",").length; b++) {
                            groupEntity = new FaBuObjModel.ClassEntity.GroupEntity();
                            if (!gradeList.get(a).getList().get(i).getGroupName().equals("全班")) {
                                groupEntity.setGroup_id(Integer.parseInt(gradeList.get(a).getList().get(i).getGroupId().split(",")[b]));
                                //全班不需要加组
                                groupEntities.add(groupEntity);
                            }
                        }
                        classEntity.setGroup(groupEntities);
                        entities.add(classEntity);
                    }
                }
                model.setClassX(entities);
            }
        }
        // Serialises the assembled model with Gson; the JSON keys come from FaBuObjModel's fields.
        return new Gson().toJson(model);
    }

    /**
     * 新版本布置
     */
    private void submitNewExercise() {
        // Hidden again on failure below, or by the delete request's onAfter in edit mode; on a new
        // publish the activity finishes instead.
        showLoading();
        String method = "exercise_new/add";

        // Every parameter comes from a field filled earlier: objectJson in onClick, resource and
        // answerPicUrls from the upload steps, the notification values from the pickers, and the
        // rest from the Intent.
        HttpRequests.createSchoolRequest(this, method)
                .addHeader("k12av", "1.1")
                .addParams("course_id", courseId)
                .addParams("type", exerciseType)
                .addParams("class_type", classType)
                .addParams("question_type", questionType)
                .addParams("answer_show", answerShow)
                .addParams("push_type", TextUtils.isEmpty(pushType) ? String.valueOf(1) : pushType)
                .addParams("push_date", TextUtils.isEmpty(pushDate) ? "" : pushDate)
                .addParams("start_time", startTime)
                .addParams("end_time", endTime)
                .addParams("object_type", getObjectType())
                .addParams("object", objectJson)
                .addParams("content", content)
                .addParams("answer_pic", answerPicUrls)
                .addParams("question_data", questionData)
                .addParams("resource", resource)
                .addParams("group_id", groupId)
                .addParams("is_phone", isPhone)
                .build().execute(new BaseHttpCallback<BaseModel<FaBuSuccessModel>>() {
            @Override
            public void onSuccess(BaseModel<FaBuSuccessModel> object) {
                handleSubmitResult(object);
            }

            @Override
            public void onFail(ws_ret ret) {
                hideLoading();
                // This one server message is shown as the same prompt used when no publish target
                // is chosen; every other failure shows the server text as it is.
                if ("只能传单一年级id".equals(ret.getMsg())) {
                    showMessage(expand_list_view, "请选择发布对象");
                } else {
                    showMessage(expand_list_view, ret.getMsg());
                }
            }

            @Override
            public void onAfter() {

            }

            public void handleSubmitResult(BaseModel<FaBuSuccessModel> model) {
                // The new id is kept in a field because in edit mode the finish screen is opened
                // later, from the delete callback.
                newExerciseId = String.valueOf(model.getData().getId());
                //还需调用练习删除接口
                if (!TextUtils.isEmpty(exerciseId) && pageState == 2) {
                    //编辑已有的
                    deleteOldExercise();

                } else {
                    // The finish screen receives the schedule, the selection summary from
                    // getClassSummary, the new exercise id and the notification label.
                    Intent intent = new Intent(LianXiFaBuActivity.this, LianXiFaBuFinishActivity.class);
                    intent.putExtra("time", time);
                    intent.putExtra("start_time", startTime);
                    intent.putExtra("end_time", endTime);
                    intent.putExtra("type", exerciseType);
                    intent.putExtra("course_name", courseName);
                    intent.putExtra("subjectNum", subjectNum);
                    intent.putExtra("className", getClassSummary());
                    intent.putExtra("content", content);
                    intent.putExtra("exercise_id", newExerciseId);
                    intent.putExtra("group_id", groupId);
                    intent.putExtra("class_idstr", classIdStr);
                    intent.putExtra("title", title);
                    intent.putExtra("course_id", courseId);
                    // A grade picked in the list wins; otherwise the grade id the caller passed in
                    // is used.
                    if (!TextUtils.isEmpty(gradeId)) {
                        intent.putExtra("grade_id", gradeId); //选的年级id
                    } else {
                        intent.putExtra("grade_id", mGradeID); //传过来的年级id
                    }
                    intent.putExtra("tongzhi_state", tongzhiText.getText().toString());
                    intent.putExtra("answer_show", answerShow);
                    intent.putExtra("kind", kind);
                    // Finishing removes this screen from the back stack, so going back from the
                    // finish screen skips it.
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Fixed value sent as question_type; nothing in this activity changes it.
     */
    private String questionType = "2";

    //获取班级信息
    private String getObjectType() {
        // Example: one checked class whose groupName is "A,B" returns "3" at once. If every
        // checked class is "全班", or none is checked, the result is "2" whenever the list has any
        // class, and "3" only when gradeList has no classes at all.
        boolean hasClasses = false;
        for (int a = 0; a < gradeList.size(); a++) {
            for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                hasClasses = true;
                if (gradeList.get(a).getList().get(i).isChildIsChecked() && !gradeList.get(a).getList().get(i).getGroupName().equals("全班")) {
                    return "3";
                }
            }
        }
        return hasClasses ? "2" : "3";
    }
    /**
     * 删除原有练习
     */
    private void deleteOldExercise() {

        // Runs after the add request has already succeeded, so the old exercise is removed only
        // once its replacement exists.
        HttpRequests.createSchoolRequest(this, "exercise_new/del")
                .with(this)
                .addParams("exercise_id", exerciseId)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret object) {
                handleDeleteResult(object);
            }

            @Override
            public void onAfter() {
                // Hides the loading indicator that submitNewExercise showed, whether the delete
                // succeeds or fails.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                // The new exercise has already been created at this point; on failure the user
                // stays on this screen with the message.
                showMessage(expand_list_view, ret.getMsg());
            }

            public void handleDeleteResult(ws_ret model) {
                // Same extras as the new-publish path in handleSubmitResult, so the finish screen
                // cannot tell an edit from a new publish.
                Intent intent = new Intent(LianXiFaBuActivity.this, LianXiFaBuFinishActivity.class);
                intent.putExtra("time", time);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("type", exerciseType);
                intent.putExtra("course_name", courseName);
                intent.putExtra("subjectNum", subjectNum);
                intent.putExtra("className", getClassSummary());
                intent.putExtra("content", content);
                intent.putExtra("exercise_id", newExerciseId);
                intent.putExtra("group_id", groupId);
                intent.putExtra("class_idstr", classIdStr);
                intent.putExtra("title", title);
                intent.putExtra("course_id", courseId);
                if (!TextUtils.isEmpty(gradeId)) {
                    intent.putExtra("grade_id", gradeId); //选的年级id
                } else {
                    intent.putExtra("grade_id", mGradeID); //传过来的年级id
                }
                intent.putExtra("tongzhi_state", tongzhiText.getText().toString());
                intent.putExtra("answer_show", answerShow);
                intent.putExtra("kind", kind);
                startActivity(intent);
                finish();
            }
        });
    }

    //获取班级信息合集
    private String getClassSummary() {
        // Builds the class label for the finish screen: the first two characters of the grade name
        // followed by up to three class names joined with "、".
        String gradeName = "";
        String classNames = "";
        int count = 0;
        for (int i = 0; i < gradeList.size(); i++) {
            if (gradeList.get(i).isChecked()) {
                gradeName = gradeList.get(i).getGrade_name();
                for (int j = 0; j < gradeList.get(i).getList().size(); j++) {
                    // A fully checked entry contributes its first three class names by position,
                    // whether or not count has been used.
                    if (j < 3)
                        classNames += (gradeList.get(i).getList().get(j).getChildClassName() + "、");
                }
            } else {
                for (int j = 0; j < gradeList.get(i).getList().size(); j++) {
                    if (gradeList.get(i).getList().get(j).isChildIsChecked()) {
                        // count is shared across partly checked entries, so at most three checked
                        // classes are listed overall, and gradeName follows the last one taken.
                        if (count < 3) {
                            gradeName = gradeList.get(i).getGrade_name();
                            count++;
                            classNames += (gradeList.get(i).getList().get(j).getChildClassName() + "、");
                        }
                    }
                }
            }
        }
        // Example: grade "Grade 7" with classes "A", "B", "C", "D" all checked gives "GrA、B、C".
        // The name needs at least two characters and at least one class must be appended, or
        // substring throws StringIndexOutOfBoundsException.
        return gradeName.substring(0, 2) + classNames.substring(0, classNames.length() - 1);
    }
    /**
     * 上传本地图片
     *
     * @param results
     */
    private void uploadImagesAndSubmit(List<String> results) {
        // Splits question pictures into local files to upload and remote keys to keep, uploads the
        // local ones, then builds resource and moves on to answer pictures or submission.
        showLoading();
        unuploadedUrls = "";
        uploadFiles = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            // Entries containing "storage/emulated" are treated as device paths; anything else is
            // treated as an already uploaded key.
            if (results.get(i).contains("storage/emulated")) {
                QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
                qiNiuFileModel.setFrom(0);
                qiNiuFileModel.setType(TeacherUtils.TYPE.IMG);
                qiNiuFileModel.setPath(results.get(i));
                qiNiuFileModel.setHasConnected(false);
                qiNiuFileModel.setIsuploaded(false);
                qiNiuFileModel.setSuccessed(false);
                // The generated key is stored as the url before upload and later becomes the
                // file_key in the resource JSON.
                qiNiuFileModel.setUrl(TeacherUtils.createFileKey(this, TeacherUtils.TYPE.IMG));
                qiNiuFileModel.setFileHZ("jpg");
                uploadFiles.add(qiNiuFileModel);
            } else {
                // Entries are kept with a trailing comma, e.g. "a,b,". unuploadedUrls is reset at
                // the start of each call, so a second publish tap starts from empty.
                unuploadedUrls += results.get(i) + ",";
            }
        }
        // Every outcome is handled in this callback; nothing after the call depends on the upload
        // having finished.
        TeacherUtils.upload(uploadFiles, null, uploaded -> {
            if (TeacherUtils.isAllUploaded(uploaded)) {
                //全部上传成功, 组织数据
                //组建资源参数
                resource = buildResourceJson(unuploadedUrls, uploadFiles, attachments);
                // Answer pictures are handled only after the question pictures succeed, so one
                // failure stops the whole publish.
                if (!TextUtils.isEmpty(answerPic)) {
                    //还有图片上传
                    uploadAnswerPicsAndSubmit(Arrays.asList(answerPic.split(",")));
                } else {
                    submitNewExercise();
                }


            } else {
                //存在文件上传失败,提示"部分文件上传失败，请重试"
                hideLoading();
                // Nothing is submitted after a partial failure; tapping publish again rebuilds
                // uploadFiles and unuploadedUrls and uploads every local picture again.
                showMessage(expand_list_view, "部分文件上传失败，请重试");
            }
        });
    }

    /**
     * 上传答案中的本地图片
     *
     * @param results
     */
    private void uploadAnswerPicsAndSubmit(List<String> results) {
        // Same local-versus-remote split as uploadImagesAndSubmit, but the result is the
        // comma-separated answerPicUrls string rather than JSON.
        showLoading();
        answerPicUrls = "";
        uploadFiles = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).contains("storage/emulated")) {
                QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
                qiNiuFileModel.setFrom(0);
                qiNiuFileModel.setType(TeacherUtils.TYPE.IMG);
                qiNiuFileModel.setPath(results.get(i));
                qiNiuFileModel.setHasConnected(false);
                qiNiuFileModel.setIsuploaded(false);
                qiNiuFileModel.setSuccessed(false);
                qiNiuFileModel.setUrl(TeacherUtils.createFileKey(this, TeacherUtils.TYPE.IMG));
                qiNiuFileModel.setFileHZ("jpg");
                uploadFiles.add(qiNiuFileModel);
            } else {
                // Remote answer keys are appended first, each followed by a comma.
                answerPicUrls += results.get(i) + ",";
            }
        }
        TeacherUtils.upload(uploadFiles, null, uploaded -> {
            if (TeacherUtils.isAllUploaded(uploaded)) {
                //全部上传成功, 组织数据
                for (QiNiuFileModel item : uploadFiles) {
                    answerPicUrls += item.getUrl() + ",";
                }
                if (!TextUtils.isEmpty(answerPicUrls)) {
                    // Removes the final comma, e.g. "a,b,k1," becomes "a,b,k1". answerPicUrls is
                    // reset at the start of each call, so a retry starts from empty.
                    answerPicUrls = answerPicUrls.substring(0, answerPicUrls.length() - 1);
                }
                // Always the last step of the chain; resource was set either in onClick or by the
                // question-picture upload.
                submitNewExercise();

            } else {
                //存在文件上传失败,提示"部分文件上传失败，请重试"
                hideLoading();
                // No request is sent; a retry starts again from onClick, so the question pictures
                // are uploaded again too.
                showMessage(expand_list_view, "部分文件上传失败，请重试");
            }
        });
    }

    /**
     * 获取推送数据
     */
    private void loadObjectList() {
        // The "group_id" extra serves as fallback when "groupid" is missing, so the request always
        // sends one of the two.
        if (TextUtils.isEmpty(groupIdExtra)) groupIdExtra = groupId;
        // gradeList and the adapter are first assigned from this response; until it arrives the
        // list shows nothing.
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/object")
                .with(this)
                .addParams("group_id", groupIdExtra)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<LianXiFaBuObjModel>>() {
            @Override
            public void onSuccess(BaseModel<LianXiFaBuObjModel> data) {
                handleObjectData(data);
            }

            @Override
            public void onFail(ws_ret ret) {
                // Failure and empty-data responses are only shown as a toast; gradeList stays
                // unset in both cases.
                Toast.makeText(LianXiFaBuActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNoData(ws_ret ret) {
                Toast.makeText(LianXiFaBuActivity.this, ret.getMsg(), Toast.LENGTH_SHORT).show();
            }

            public void handleObjectData(BaseModel<LianXiFaBuObjModel> model) {
                // A response without data leaves the list empty.
                if (model.getData() != null) {
                    buildGradeList(model.getData().getGrade());
                    if (pageState == 2) {
                        // Selections are restored before the adapter is created, so the first
                        // drawing already shows the saved checks and group names.
                        restoreSelections();
                    }
                    setupExpandableList();

                }
            }
        });
    }

    /**
     * Converts remote keys, uploaded files and attachments into one JSON array of ResourseModel
     * entries, in that order.
     */
    private String buildResourceJson(String newUrl, List<QiNiuFileModel> uploadFiles, List<JiaXiaoDetailsModel.AttachmentEntity> attachEntityList) {
        List<ResourseModel> m3u8list = new ArrayList<>();
        String path = TextUtils.isEmpty(questionPic) ? "" : questionPic;
        // Local sizes are read from questionPic's own entries, so filePaths lines up with the
        // original split order.
        String filePaths[] = path.split(",");
        // 先加入已上传的文件
        if (!TextUtils.isEmpty(newUrl)) {
            // Remote keys carry no title, size 0 and m3u8 0, since nothing about them is known
            // here.
            for (int i = 0; i < newUrl.split(",").length; i++) {
                ResourseModel m3u8model = new ResourseModel();
                m3u8model.setTitle("");
                m3u8model.setFile_key(newUrl.split(",")[i]);
                m3u8model.setFile_size(0);
                m3u8model.setM3u8(0);
                m3u8model.setFile_type("jpg");
                m3u8list.add(m3u8model);
            }
        }
        for (int i = 0; i < uploadFiles.size(); i++) {
            ResourseModel m3u8model = new ResourseModel();
            m3u8model.setTitle(uploadFiles.get(i).getTitle());
            m3u8model.setFile_key(uploadFiles.get(i).getUrl());
            // The index assumes the remote entries come before the local ones in questionPic.
            // Example: "k1,/storage/emulated/0/a.jpg" gives one remote key, so upload 0 reads
            // filePaths[1].
            m3u8model.setFile_size((int) TeacherUtils.getFileSize(filePaths[(TextUtils.isEmpty(newUrl) ? 0 : newUrl.split(",").length) + i]));
            m3u8model.setM3u8(uploadFiles.get(i).getM3u8());
            m3u8model.setFile_type("jpg");
            m3u8list.add(m3u8model);
        }
        // Attachments keep their own name, size, m3u8 flag and type; their size is converted with
        // Integer.valueOf.
        if (null != attachEntityList && attachEntityList.size() != 0) {
            for (JiaXiaoDetailsModel.AttachmentEntity item : attachEntityList) {
                ResourseModel m3u8model = new ResourseModel();
                m3u8model.setTitle(item.getFname());
                m3u8model.setFile_key(item.getAddress());
                m3u8model.setFile_size(Integer.valueOf(item.getFsize()));
                m3u8model.setM3u8(item.getM3u8());
                m3u8model.setFile_type(item.getFtype());
                m3u8list.add(m3u8model);
            }
        }
        String jsonStr = new Gson().toJson(m3u8list);
        return jsonStr;
    }
    /**
     * Flattens grade → course → class lists into one entry per grade, course and class kind,
     * giving the rows the expandable list shows.
     */
    private void buildGradeList(List<LianXiFaBuObjModel.GradeEntity> data) {
        gradeList = new ArrayList<>();
        for (int x = 0; x < data.size(); x++) {
            for (int y = 0; y < data.get(x).getCourse().size(); y++) {
                //列表形式有 行政班class_list,分层班layeredclass_list, 选修班list is_xuanxiu
                if (data.get(x).getCourse().get(y).getClass_list() != null && data.get(x).getCourse().get(y).getClass_list().size() != 0) {
                    childList = new ArrayList<>();
                    model = new FaBuModel();
                    model.setTitle(data.get(x).getGrade_name() + " " + data.get(x).getCourse().get(y).getCourse_name() + " " + "行政班");
                    model.setGrade_name(data.get(x).getGrade_name());
                    model.setExpand(false);
                    model.setCourse_name(data.get(x).getCourse().get(y).getCourse_name());
                    model.setGrade_id(String.valueOf(data.get(x).getGrade_id()));
                    model.setCourse_id(String.valueOf(data.get(x).getCourse().get(y).getCourse_id()));
                    model.setClass_type("0");
                    model.setChecked(false);
                    for (int z = 0; z < data.get(x).getCourse().get(y).getClass_list().size(); z++) {
                        // Overwritten on each pass, so the entry's class_id ends as the last
                        // class's id.
                        model.setClass_id(String.valueOf(data.get(x).getCourse().get(y).getClass_list().get(z).getClass_id()));
                        child = new FaBuModel.FaBuChildModel();
                        child.setChildTitle(data.get(x).getGrade_name() + data.get(x).getCourse().get(y).getClass_list().get(z).getClass_name());
                        child.setChildClassName(data.get(x).getCourse().get(y).getClass_list().get(z).getClass_name());
                        // Every class starts as the whole class, with groupId equal to its class
                        // id; buildObjectJson drops group ids for rows named "全班".
                        child.setGroupName("全班");
                        child.setClassId(data.get(x).getCourse().get(y).getClass_list().get(z).getClass_id());
                        child.setGroupId(String.valueOf(data.get(x).getCourse().get(y).getClass_list().get(z).getClass_id()));
                        child.setChildIsChecked(false);
                        // A row gets a group-range selector only when this list is non-empty (see
                        // getChildView).
                        groupList = new ArrayList<>();
                        for (int a = 0; a < data.get(x).getCourse().get(y).getClass_list().get(z).getGroup_list().size(); a++) {
                            groupListBean = new FaBuModel.FaBuChildModel.GroupListBean();
                            groupListBean.setId(data.get(x).getCourse().get(y).getClass_list().get(z).getGroup_list().get(a).getClass_group_id());
                            groupListBean.setName(data.get(x).getCourse().get(y).getClass_list().get(z).getGroup_list().get(a).getClass_group_name());
                            groupListBean.setChecked(false);
                            groupList.add(groupListBean);
                        }
                        child.setGroupList(groupList);
                        childList.add(child);
                    }
                    model.setList(childList);
                    gradeList.add(model);
                }
                // Layered classes, class_type "1", built exactly like the administrative ones.
                if (data.get(x).getCourse().get(y).getLayeredclass_list() != null && data.get(x).getCourse().get(y).getLayeredclass_list().size() != 0) {
                    childList = new ArrayList<>();
                    model = new FaBuModel();
                    model.setTitle(data.get(x).getGrade_name() + " " + data.get(x).getCourse().get(y).getCourse_name() + " " + "分层走班");
                    model.setGrade_name(data.get(x).getGrade_name());
                    model.setCourse_name(data.get(x).getCourse().get(y).getCourse_name());
                    model.setCourse_id(String.valueOf(data.get(x).getCourse().get(y).getCourse_id()));
                    model.setGrade_id(String.valueOf(data.get(x).getGrade_id()));
                    model.setClass_type("1");
                    model.setChecked(false);
                    for (int z = 0; z < data.get(x).getCourse().get(y).getLayeredclass_list().size(); z++) {
                        model.setClass_id(String.valueOf(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getClass_id()));
                        child = new FaBuModel.FaBuChildModel();
                        child.setChildTitle(data.get(x).getGrade_name() + data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getClass_name());
                        child.setChildClassName(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getClass_name());
                        child.setGroupName("全班");
                        child.setClassId(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getClass_id());
                        child.setGroupId(String.valueOf(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getClass_id()));
                        child.setChildIsChecked(false);
                        groupList = new ArrayList<>();
                        for (int a = 0; a < data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getGroup_list().size(); a++) {
                            groupListBean = new FaBuModel.FaBuChildModel.GroupListBean();
                            groupListBean.setId(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getGroup_list().get(a).getClass_group_id());
                            groupListBean.setName(data.get(x).getCourse().get(y).getLayeredclass_list().get(z).getGroup_list().get(a).getClass_group_name());
                            groupListBean.setChecked(false);
                            groupList.add(groupListBean);
                        }
                        child.setGroupList(groupList);
                        childList.add(child);
                    }
                    model.setList(childList);
                    gradeList.add(model);
                }
                // Elective classes, class_type "2", get empty group lists, so their range rows
                // stay hidden and they are always sent as whole classes.
                if (data.get(x).getCourse().get(y).getIs_xuanxiu() != null && data.get(x).getCourse().get(y).getIs_xuanxiu().size() != 0) {
                    childList = new ArrayList<>();
                    model = new FaBuModel();
                    model.setTitle(data.get(x).getGrade_name() + " " + data.get(x).getCourse().get(y).getCourse_name() + " " + "选修班");
                    model.setGrade_name(data.get(x).getGrade_name());
                    model.setCourse_name(data.get(x).getCourse().get(y).getCourse_name());
                    model.setCourse_id(String.valueOf(data.get(x).getCourse().get(y).getCourse_id()));
                    model.setGrade_id(String.valueOf(data.get(x).getGrade_id()));
                    model.setClass_type("2");
                    model.setChecked(false);
                    for (int z = 0; z < data.get(x).getCourse().get(y).getIs_xuanxiu().size(); z++) {
                        model.setClass_id(String.valueOf(data.get(x).getCourse().get(y).getIs_xuanxiu().get(z).getClass_id()));
                        groupList = new ArrayList<>();
                        child = new FaBuModel.FaBuChildModel();
                        child.setChildTitle(data.get(x).getGrade_name() + data.get(x).getCourse().get(y).getIs_xuanxiu().get(z).getClass_name());
                        child.setChildClassName(data.get(x).getCourse().get(y).getIs_xuanxiu().get(z).getClass_name());
                        child.setGroupName("全班");
                        child.setClassId(data.get(x).getCourse().get(y).getIs_xuanxiu().get(z).getClass_id());
                        child.setGroupId(String.valueOf(data.get(x).getCourse().get(y).getIs_xuanxiu().get(z).getClass_id()));
                        child.setChildIsChecked(false);
                        child.setGroupList(groupList);
                        childList.add(child);
                        // Sets the same list object on each pass; the result matches setting it
                        // once after the loop.
                        model.setList(childList);
                    }
                    gradeList.add(model);
                }
            }
        }
    }

    /**
     * Re-checks the classes and groups of the exercise being edited and sets courseId, classType
     * and courseName, so publish works without any new tap.
     */
    private void restoreSelections() {
        for (int i = 0; i < gradeList.size(); i++) {
            // Only the first entry of the saved object list is matched, by grade id, against every
            // list entry.
            if (mLianxiDetailResponse.getObject().getList().get(0).getGrade_id() == Integer.parseInt(gradeList.get(i).getGrade_id())) {
                int count = 0;
                for (int j = 0; j < mLianxiDetailResponse.getObject().getList().get(0).getClass_list().size(); j++) {
                    for (int k = 0; k < gradeList.get(i).getList().size(); k++) {
                        if (mLianxiDetailResponse.getObject().getList().get(0).getClass_list().get(j).getClass_id() == gradeList.get(i).getList().get(k).getClassId()) {
                            // A class matches only when its course also equals the saved course,
                            // because one class can appear under several courses.
                            if (mLianxiDetailResponse.getCourse_id() == Integer.parseInt(gradeList.get(i).getCourse_id())) {
                                count++;
                                courseId = gradeList.get(i).getCourse_id();
                                classType = gradeList.get(i).getClass_type();
                                courseName = gradeList.get(i).getCourse_name();
                                gradeList.get(i).getList().get(k).setChildIsChecked(true);
                                String groupName = "";
                                String groupID = "";
                                // Each group bean matching a saved group id is checked, and its
                                // name and id are appended with trailing commas.
                                for (int l = 0; l < gradeList.get(i).getList().get(k).getGroupList().size(); l++) {
                                    for (int m = 0; m < mLianxiDetailResponse.getObject().getList().get(0).getClass_list().get(j).getGroup_list().size(); m++) {
                                        if (gradeList.get(i).getList().get(k).getGroupList() != null && gradeList.get(i).getList().get(k).getGroupList().size() != 0) {
                                            if (gradeList.get(i).getList().get(k).getGroupList().get(l).getId() == mLianxiDetailResponse.getObject().getList().get(0).getClass_list().get(j).getGroup_list().get(m).getClass_group_id()) {
                                                gradeList.get(i).getList().get(k).getGroupList().get(l).setChecked(true);
                                                groupName += gradeList.get(i).getList().get(k).getGroupList().get(l).getName() + ",";
                                                groupID += gradeList.get(i).getList().get(k).getGroupList().get(l).getId() + ",";
                                            }
                                        }
                                    }
                                }
                                // Example: saved groups 3 "A" and 5 "B" give groupName "A,B" and
                                // groupId "3,5"; with no match the row reverts to "全班" and its
                                // class id.
                                if (TextUtils.isEmpty(groupName)) {
                                    gradeList.get(i).getList().get(k).setGroupName("全班");
                                } else {
                                    gradeList.get(i).getList().get(k).setGroupName(groupName.substring(0, groupName.length() - 1));
                                }
                                if (TextUtils.isEmpty(groupID)) {
                                    gradeList.get(i).getList().get(k).setGroupId(String.valueOf(gradeList.get(i).getList().get(k).getClassId()));
                                } else {
                                    gradeList.get(i).getList().get(k).setGroupId(groupID.substring(0, groupID.length() - 1));
                                }
                            }

                        }
                    }
                }
                // Example: an entry with 4 classes of which 4 were restored is marked fully
                // checked; 3 of 4 leaves only those rows checked.
                if (gradeList.get(i).getList().size() == count) {
                    gradeList.get(i).setChecked(true);
                }
            }
        }

    }

    private void setupExpandableList() {
        // Reads gradeList directly, so every click handler edits gradeList and then calls
        // notifyDataSetChanged to redraw.
        adapter = new BaseExpandableListAdapter() {
            @Override
            public int getGroupCount() {
                return gradeList.size();
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return gradeList.get(groupPosition).getList().size();
            }

            @Override
            public Object getGroup(int groupPosition) {
                return gradeList.get(groupPosition);
            }

            @Override
            public Object getChild(int groupPosition, int childPosition) {
                return gradeList.get(groupPosition).getList().get(childPosition);
            }

            @Override
            public long getGroupId(int groupPosition) {
                // Ids are positions; gradeList is only built once, in buildGradeList, so positions
                // stay fixed for the life of the adapter.
                return groupPosition;
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                GroupViewHolder holder;
                // Inflates a row only when no recycled view is available and caches its views in a
                // holder stored in the view's tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIds.LayoutRes2.item_group_lianxi_fabu, parent, false);
                    holder = new GroupViewHolder();
                    holder.imgView = (ImageView) convertView.findViewById(ResourceIds.IdRes2.img);
                    holder.titleView = (TextView) convertView.findViewById(ResourceIds.IdRes2.title);
                    holder.iconView = (IconTextView) convertView.findViewById(ResourceIds.IdRes2.icon);
                    convertView.setTag(holder);
                } else {
                    holder = (GroupViewHolder) convertView.getTag();
                }

                if (gradeList.get(groupPosition).isChecked()) {
                    holder.imgView.setBackgroundResource(ResourceIds.DrawableRes2.checked);
                } else {
                    holder.imgView.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_no_selected);
                }
                if (gradeList.get(groupPosition).isExpand()) {
                    holder.iconView.setText(ResourceIds.StringRes.icon_indicator_up);
                } else {
                    holder.iconView.setText(ResourceIds.StringRes.icon_indicator_down);
                }
                holder.titleView.setText(gradeList.get(groupPosition).getTitle());

                // A new listener is attached on each bind so the captured groupPosition matches
                // the row the recycled view now shows.
                holder.imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the box makes this entry the publish context; title always comes
                        // from its first class.
                        gradeId = gradeList.get(groupPosition).getGrade_id();
                        courseId = gradeList.get(groupPosition).getCourse_id();
                        classType = gradeList.get(groupPosition).getClass_type();
                        courseName = gradeList.get(groupPosition).getCourse_name();
                        title = gradeList.get(groupPosition).getList().get(0).getChildTitle();
                        // Toggles this entry and all its classes together and clears every other
                        // entry, so checks stay within one entry.
                        for (int a = 0; a < gradeList.size(); a++) {
                            if (groupPosition == a) {
                                gradeList.get(a).setChecked(!gradeList.get(a).isChecked());
                                for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                                    gradeList.get(a).getList().get(i).setChildIsChecked(gradeList.get(a).isChecked());
                                }
                            } else {
                                gradeList.get(a).setChecked(false);
                                for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                                    gradeList.get(a).getList().get(i).setChildIsChecked(false);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            @Override
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                ChildViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext())
                            .inflate(ResourceIds.LayoutRes2.item_child_lianxi_fabu, parent, false);
                    holder = new ChildViewHolder();
                    holder.linearBanji = (LinearLayout) convertView.findViewById(ResourceIds.IdRes2.linear_banji); //班级父布局
                    holder.linearFanwei = (LinearLayout) convertView.findViewById(ResourceIds.IdRes2.linear_fanwei);
                    holder.tvBanji = (TextView) convertView.findViewById(ResourceIds.IdRes2.tv_banji);
                    holder.tvFanwei = (TextView) convertView.findViewById(ResourceIds.IdRes2.tv_fanwei);
                    holder.imgBanji = (ImageView) convertView.findViewById(ResourceIds.IdRes2.img_banji);
                    holder.linearChild = (LinearLayout) convertView.findViewById(ResourceIds.IdRes2.linear_child);
                    holder.line = convertView.findViewById(ResourceIds.IdRes2.line);
                    holder.topLine = convertView.findViewById(ResourceIds.IdRes2.topLine);
                    convertView.setTag(holder);
                } else {
                    holder = (ChildViewHolder) convertView.getTag();
                }
                // Check state comes from the model on each bind, since the recycled view may still
                // show another row's state.
                if (gradeList.get(groupPosition).getList().get(childPosition).isChildIsChecked()) {
                    holder.imgBanji.setBackgroundResource(ResourceIds.DrawableRes2.checked);
                } else {
                    holder.imgBanji.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_no_selected);
                }
                holder.tvBanji.setText(gradeList.get(groupPosition).getList().get(childPosition).getChildTitle());
                // No groups means no range selector and no dividers.
                if (gradeList.get(groupPosition).getList().get(childPosition).getGroupList() == null || gradeList.get(groupPosition).getList().get(childPosition).getGroupList().size() == 0) {
                    holder.linearFanwei.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.GONE);
                } else {
                    holder.linearFanwei.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.topLine.setVisibility(View.VISIBLE);
                }
                // When groupId equals "105" the range row stays hidden even if groups exist, while
                // the top divider is shown.
                if (groupId.equals("105")) {
                    holder.linearFanwei.setVisibility(View.GONE);
                    holder.topLine.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.GONE);
                }
                holder.tvFanwei.setText(gradeList.get(groupPosition).getList().get(childPosition).getGroupName());
                // Same context fields as the group tap; toggles this single class and clears every
                // other entry.
                holder.linearBanji.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gradeId = gradeList.get(groupPosition).getGrade_id();
                        courseId = gradeList.get(groupPosition).getCourse_id();
                        classType = gradeList.get(groupPosition).getClass_type();
                        courseName = gradeList.get(groupPosition).getCourse_name();
                        title = gradeList.get(groupPosition).getList().get(0).getChildTitle();
                        for (int a = 0; a < gradeList.size(); a++) {
                            if (groupPosition == a) {
                                gradeList.get(a).getList().get(childPosition).setChildIsChecked(!gradeList.get(groupPosition).getList().get(childPosition).isChildIsChecked());
                            } else {
                                gradeList.get(a).setChecked(false);
                                for (int i = 0; i < gradeList.get(a).getList().size(); i++) {
                                    gradeList.get(a).getList().get(i).setChildIsChecked(false);
                                }
                            }
                        }
                        //如果它包含的孩子全部都是true , 分组长设置为true
                        int countNum = 0;
                        // The break stops at the first unchecked class, so countNum only tells
                        // whether any class is unchecked.
                        for (FaBuModel.FaBuChildModel child : gradeList.get(groupPosition).getList()) {
                            if (!child.isChildIsChecked()) {
                                countNum++;
                                break;
                            }
                        }
                        if (countNum > 0) {
                            gradeList.get(groupPosition).setChecked(false);
                        } else {
                            gradeList.get(groupPosition).setChecked(true);
                        }

                        adapter.notifyDataSetChanged();

                    }
                });
                // Remembers the row and its current group choice before opening the group picker,
                // since the result only arrives later in onActivityResult.
                holder.linearFanwei.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedGroupIndex=groupPosition;
                        selectedChildIndex=childPosition;
                        selectedGroupId=gradeList.get(groupPosition).getList().get(childPosition).getGroupId();
                        selectedGroupName=gradeList.get(groupPosition).getList().get(childPosition).getGroupName();

                        Intent intent = new Intent(LianXiFaBuActivity.this, LianXiFaBuFanWeiActivity.class);
                        intent.putExtra("title", gradeList.get(groupPosition).getList().get(childPosition).getChildTitle());
                        // The group list is passed as Serializable, so the picker works on its own
                        // copy; only the returned name and id come back.
                        intent.putExtra("list", (Serializable) gradeList.get(groupPosition).getList().get(childPosition).getGroupList());
                        intent.putExtra("groupName", selectedGroupName);
                        intent.putExtra("groupId", selectedGroupId);
                        intent.putExtra("classId", gradeList.get(groupPosition).getList().get(childPosition).getClassId());
                        startActivityForResult(intent, 10111);
                    }
                });
                return convertView;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

            @Override
            public void onGroupExpanded(int groupPosition) {
                super.onGroupExpanded(groupPosition);
                // Collapses every other group so at most one is open, then flags the opened one as
                // expanded for the arrow icon.
                for (int i = 0; i < gradeList.size(); i++) {
                    if (groupPosition != i) {
                        expand_list_view.collapseGroup(i);
                        gradeList.get(groupPosition).setExpand(false);
                    }
                    gradeList.get(groupPosition).setExpand(true);

                }
            }

            @Override
            public void onGroupCollapsed(int groupPosition) {
                super.onGroupCollapsed(groupPosition);
                // Keeps the arrow in getGroupView in step with the real expand state.
                gradeList.get(groupPosition).setExpand(false);
            }
        };

        expand_list_view.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same label mapping as initData, but for a scheduled push the time and push_date come
        // from the picker's result.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // A missing kind falls back to -1, which clears the label and pushDate.
            kind = data.getIntExtra("kind", -1);
            pushType = String.valueOf(kind);
            switch (kind) {
                case -1:
                    tongzhiText.setText("");
                    pushDate = "";
                    break;
                case 0:
                    tongzhiText.setText("稍后自行通知");
                    pushDate = "";
                    break;
                case 1:
                    tongzhiText.setText("立即通知");
                    pushDate = "";
                    break;
                case 2:
                    // Inside case 2 the condition is always true, so time takes the picker's
                    // label.
                    time = kind == 2 ? data.getStringExtra("time") : "";
                    tongzhiText.setText(time);
                    pushDate = data.getStringExtra("push_date");
                    break;
            }
        } else if (requestCode == 10111 && resultCode == RESULT_OK) {
            // Writes the chosen group names and ids back into the row saved when the picker
            // opened; buildObjectJson and getObjectType read these values on publish.
            selectedGroupName = data.getStringExtra("groupName");
            selectedGroupId = data.getStringExtra("groupId");
            gradeList.get(selectedGroupIndex).getList().get(selectedChildIndex).setGroupName(selectedGroupName);
            gradeList.get(selectedGroupIndex).getList().get(selectedChildIndex).setGroupId(selectedGroupId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches the views of one group row, stored in the row's tag by getGroupView.
     */
    private class GroupViewHolder {
        ImageView imgView;
        TextView titleView;
        IconTextView iconView;
    }

    /**
     * Caches the views of one class row, stored in the row's tag by getChildView.
     */
    private class ChildViewHolder {
        LinearLayout linearBanji;
        LinearLayout linearFanwei;
        TextView tvBanji;
        TextView tvFanwei;
        ImageView imgBanji;
        LinearLayout linearChild;
        View line;
        View topLine;
    }
}
