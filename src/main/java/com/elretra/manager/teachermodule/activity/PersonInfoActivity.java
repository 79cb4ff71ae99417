/*
 * Shows the signed-in teacher's profile and lets them replace their avatar. initData draws the
 * avatar from the SessionManager profile, stores that profile in personalModel and calls bindData
 * to fill the text fields and wire the avatar clicks. Tapping the avatar row opens PhotoPicker;
 * the chosen file goes through uploadAvatar, then saveAvatar, which sends its remote URL to the
 * school server. On success the cached profile is updated and saved, an EventBus message is posted
 * and the avatar is redrawn. Tapping the avatar image opens a full-screen preview.
 */
package com.elretra.manager.teachermodule.activity;

import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    SimpleDraweeView iconView;
    TextView nameView;
    TextView kidView;
    TextView phoneView;
    TextView emailView;
    TextView schoolView;
    TextView stageView;
    TextView subjectView;
    TextView jobView;
    RelativeLayout iconRootLayout;

    /**
     * Profile snapshot from SessionManager, assigned in initData before bindData reads it;
     * handleSuccess later writes the new avatar URL into it.
     */
    private PersonalModel personalModel;

    @Override
    public int getLayoutId() {
        return R.layout.actitivy_person_info;
    }

    @Override
    public void initViews() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        backButton.setOnClickListener(this);

        nameView = findView(R.id.person_info_name);
        kidView = findView(R.id.person_info_kid);
        phoneView = findView(R.id.person_info_phone);
        emailView = findView(R.id.person_info_email);
        jobView = findView(R.id.person_info_job);
        iconView = findView(R.id.person_info_icon);
        schoolView = findView(R.id.person_info_school);
        stageView = findView(R.id.person_info_xueduan);
        subjectView = findView(R.id.person_info_xueke);
        iconRootLayout = findView(R.id.person_info_icon_root);
    }

    @Override
    public void initData() {
        titleView.setText("个人信息");
        // First avatar draw uses a 15dp value; bindData may draw it again with its own rules.
        Utils.loadAvatar(PersonInfoActivity.this, SessionManager.getInstance().getPersonalInfo(this)
                .getDetails().getName(), SessionManager.getInstance().getPersonalInfo(this)
                .getDetails().getSex() + "", iconView, SessionManager.getInstance()
                .getPersonalInfo(this).getDetails().getAvatar(), Utils.dip2px(this, 15.0F));
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        iconView.getHierarchy().setRoundingParams(roundingParams);
        // Must be assigned before bindData, which dereferences personalModel throughout.
        personalModel = SessionManager.getInstance().getPersonalInfo(this);
        try {
            bindData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindData() throws JSONException {
        iconRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewAvatar();
            }
        });
        // Without an avatar URL, a placeholder is built from name and sex, and the image is made
        // unclickable so previewAvatar cannot open an empty preview.
        if (TextUtils.isEmpty(personalModel.getDetails().getAvatar())) {
            Utils.loadAvatar(PersonInfoActivity.this, personalModel.getDetails().getName(),
                    personalModel.getDetails().getSex() + "", iconView, personalModel
                            .getDetails().getAvatar(), 16);
            iconView.setClickable(false);
        } else {
            iconView.setImageURI(Uri.parse(Utils.getFullUrl(PersonInfoActivity.this, personalModel
                    .getDetails().getAvatar())));
            iconView.setClickable(true);
        }
        nameView.setText(personalModel.getDetails().getName());
        kidView.setText(personalModel.getKid() + "");
        phoneView.setText(TextUtils.isEmpty(personalModel.getDetails().getMobile()) ? "暂无" : SessionManager.getInstance().getUser(PersonInfoActivity.this).getMobile());
        emailView.setText(TextUtils.isEmpty(SessionManager.getInstance().getUser(PersonInfoActivity.this).getEmail()) ? "暂无" : SessionManager.getInstance().getUser(PersonInfoActivity.this).getEmail());
        schoolView.setText(TextUtils.isEmpty(personalModel.getSchool_name()) ? "暂无" : personalModel.getSchool_name());
        String xuDuan = "";
        // Stage codes 1, 2 and 3 map to primary, junior and senior school; any other value shows
        // the "none" text.
        switch (personalModel.getStage()) {
            case 1:
                xuDuan = "小学";
                break;
            case 2:
                xuDuan = "初中";
                break;
            case 3:
                xuDuan = "高中";
                break;
            default:
                xuDuan = "暂无";
        }
        stageView.setText(xuDuan);

        List<PersonalModel.DetailsEntity.GroupEntity> groups = personalModel.getDetails().getGroup();
        StringBuilder xueKeSB = new StringBuilder();
        StringBuilder jobSB = new StringBuilder();

        // Course names are collected across every group with id 102 before being deduplicated
        // below.
        List<String> courseNames = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            // group 102 carries the teacher's courses
            if (groups.get(i).getGroup_id() == 102) {
                // The detail of a 102 group is cast to a list of JSONObject and wrapped in a
                // JSONArray so each entry's course_name can be read.
                List<JSONObject> lst = (List<JSONObject>) groups.get(i).getDetail();
                JSONArray jsonArray = new JSONArray(lst);
                // An empty course list adds no course names; the group name is still appended
                // below.
                if (jsonArray.length() != 0) {
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                        courseNames.add(jsonObject.optString("course_name"));
                    }
                }

            }
            // Every group name, course group or not, goes into the job text, joined by "、" with
            // none after the last; groups A and B give "A、B".
            jobSB.append(groups.get(i).getGroup_name());
            if (i != groups.size() - 1) {
                jobSB.append("、");
            }
        }
        String xueKeWord = "";
        // The HashSet drops repeated course names, and its iteration order, not the server's
        // order, decides the display order.
        HashSet courseNameSet = new HashSet(courseNames);
        for (Iterator i = courseNameSet.iterator(); i.hasNext(); ) {
            xueKeSB.append(i.next().toString());
            xueKeSB.append("、");
        }
        // Each name was followed by "、", so one trailing character is removed; ["语文","数学","语文"]
        // becomes "语文、数学、" and then "语文、数学". With no names the builder is empty and is left alone.
        if (courseNameSet.size() > 0) {
            xueKeWord = xueKeSB.deleteCharAt(xueKeSB.length() - 1).toString();
        }
        subjectView.setText(TextUtils.isEmpty(xueKeWord) ? "暂无" : xueKeWord);
        jobView.setText(TextUtils.isEmpty(jobSB.toString()) ? "暂无" : jobSB.toString());
    }

    private void openPhotoPicker() {
        // The 100 passed here is the same value onActivityResult checks as the request code.
        PhotoPicker.start(PersonInfoActivity.this, 1, 100, 1);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            if (data != null) {
                List<String> selectedPhotos = data.getStringArrayListExtra("extra_result_selection_path");
                // Only the first selected path is uploaded.
                uploadAvatar(selectedPhotos.get(0));
            }
        }
    }

    private void uploadAvatar(final String filePath) {
        showLoadingDialog("上传中...", (LoadingDialog) null);
        QiNiuFileModel qiNiuFileModel = new QiNiuFileModel();
        qiNiuFileModel.setFileHZ(".jpg");
        qiNiuFileModel.setPath(filePath);
        qiNiuFileModel.setIsuploaded(false);
        qiNiuFileModel.setSuccessed(false);
        qiNiuFileModel.setFrom(0);
        qiNiuFileModel.setType(TeacherUtils.TYPE.IMG);
        qiNiuFileModel.setFileSize("100");
        // The remote URL is chosen before uploading; saveAvatar later sends this same URL to the
        // server.
        qiNiuFileModel.setUrl(TeacherUtils.createFileUrl(this, TeacherUtils.TYPE.IMG));
        showLoadingDialog();
        List<QiNiuFileModel> tmpList = new ArrayList<>();
        tmpList.add(qiNiuFileModel);
        TeacherUtils.uploadFiles(tmpList, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploadFinished(final List<QiNiuFileModel> qiNiuList) {
                // The server is told about the new avatar only when the upload succeeded;
                // otherwise the loading dialog is closed here, because saveAvatar never runs.
                if (TeacherUtils.isAllUploaded(qiNiuList)) {
                    Logger.logMessage("start commit 2 own server");
                    saveAvatar(qiNiuList);
                } else {
                    dismissLoadingDialog();
                    showToast("部分文件上传失败，请重试");
                }
            }
        });
    }

    private void saveAvatar(final List<QiNiuFileModel> qiNiuList) {
        HttpRequests.createSchoolRequest(PersonInfoActivity.this, "school_public/save_avatar")
                .addHeader("k12av", "1.1")
                .addParams("avatar", qiNiuList.get(0).getUrl())
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFail(ws_ret failure) {
                        showToast(failure.getMsg());
                    }

                    public void handleSuccess(BaseModel<Object> model) {
                        // The cached model is updated first, then persisted, then announced, so
                        // listeners and refreshAvatar see the new URL.
                        personalModel.getDetails().setAvatar(qiNiuList.get(0).getUrl());
                        personalModel.getDetails().setAvatar(qiNiuList.get(0).getUrl());
                        Utils.savePersonalInfo(PersonInfoActivity.this, personalModel);
                        // Code 200001 with no payload tells EventBus subscribers that the avatar
                        // changed.
                        EventBus.getDefault().post(new EventMessage2(200001, null));
                        showToast("修改头像成功");
                        refreshAvatar();
                    }
                });
    }

    /**
     * Reads the avatar back through SessionManager rather than personalModel, so it runs after
     * savePersonalInfo in handleSuccess.
     */
    private void refreshAvatar() {
        Utils.loadAvatar(PersonInfoActivity.this, SessionManager.getInstance().getPersonalInfo(this)
                .getDetails().getName(), SessionManager.getInstance().getPersonalInfo(this)
                .getDetails().getSex() + "", iconView, SessionManager.getInstance()
                .getPersonalInfo(this).getDetails().getAvatar(), Utils.dip2px(this, 15.0F));
    }

    private void previewAvatar() {
        List<String> urls = new ArrayList<>();
        // With no profile details, the placeholder "error" keeps the list at one entry so the
        // pager can open at index 0.
        if (personalModel != null && personalModel.getDetails() != null) {
            urls.add(personalModel.getDetails().getAvatar());
        } else {
            urls.add("error");
        }
        // Avatar paths are stored relative, so toFullUrls expands them before the pager loads
        // them.
        PhotoPagerActivity.launch(this, TeacherUtils.toFullUrls(this, urls), 0);
    }
}
