/*
 * Composes and publishes an announcement to class-card devices, either a class announcement
 * (publish_type 2) or a campus one. On start it asks the server which targets are available and
 * preselects the only class when exactly one exists. Target, time range and an optional image come
 * back through onActivityResult from the device screen (code 101), the time screen (code 2) and
 * the photo picker (code 1). Publishing validates input, uploads any images through
 * TeacherUtils.uploadToQiniu, then posts the notice with the uploaded keys. The fields classId,
 * timeRange, imagePaths, content and uploadFiles carry state from one step to the next.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级公告
 */
public class ClassAnnouncementActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView publishButton;
    private EditText contentEditText;
    private SimpleDraweeView pictureView;
    private TextView classNameView;
    private TextView timeView;
    private IconTextView deleteButton;
    /**
     * Local file paths of picked images; checkInput accepts a non-empty list as content, and
     * showSelectedImages displays only the first entry.
     */
    private List<String> imagePaths = new ArrayList<>();
    private String classId;
    /**
     * Display string from the time screen: either "一直显示", which sends no time params, or a
     * "start--end" string that commitAnnouncement splits on "--".
     */
    private String timeRange;
    private LinearLayout classSelectLayout;
    private LinearLayout timeSelectLayout;
    /**
     * Read from the intent extra and sent as "type" with both requests; 2 means class
     * announcement, any other value campus with the image view hidden.
     */
    private int publishType;
    private String content;
    /**
     * Filled by loadClassCardObject, replaced by the device screen's result, and passed back into
     * that screen when it is reopened.
     */
    private ClassCardObjectModel classCardObject;
    private ConfirmDialog confirmDialog;
    /**
     * Rebuilt on each upload; nulled when there are no images so buildPicKeys returns null and no
     * pic_key is sent.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * These four values are sent to AnnouncementTimeActivity and read back from it, so the time
     * screen reopens with the previous choice.
     */
    public  int timeType=1;
    public String timeSlot;
    public String startTime;
    public String endTime;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_calss_announcement;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        publishButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);


        contentEditText = (EditText) findView(ResourceIds.IdRes2.et_content);
        pictureView = (SimpleDraweeView) findView(ResourceIds.IdRes2.iv_img);
        classNameView = (TextView) findView(ResourceIds.IdRes2.tv_class_name);
        timeView = (TextView) findView(ResourceIds.IdRes2.tv_time);
        deleteButton = (IconTextView) findView(ResourceIds.IdRes2.itv_delet_btn);
        classSelectLayout = (LinearLayout) findView(ResourceIds.IdRes2.rl_select_calss);
        timeSelectLayout = (LinearLayout) findView(ResourceIds.IdRes2.rl_select_time);
        backButton.setOnClickListener(this);
        classSelectLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        timeSelectLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // A missing extra gives 0, which takes the campus branch.
        publishType = getIntent().getIntExtra("publish_type", 0);
        if (publishType == 2) {
            titleView.setText("班级公告");
        } else {
            titleView.setText("校园公告");
            pictureView.setVisibility(View.GONE);
        }
        publishButton.setText("发布");
        publishButton.setVisibility(View.VISIBLE);
        // Must run after publishType is read, because the request sends it as "type".
        loadClassCardObject();
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /** 得到新增的字数 **/
                int added = count - before;
                // Only insertions are checked; deletions give added below 1. Example: typing one
                // character at start 5 with before 0 and count 1 gives added 1 and the range 5 to
                // 6.
                if (added >= 1) {
                    /** 新增字符的开始位置 **/
                    int changedStart = start + before;
                    /** 新增字符的结束位置 **/
                    int changedEnd = changedStart + added;

                    CharSequence charSequence = s.subSequence(changedStart, changedEnd);
                    if (TeacherUtils.containsEmoji(charSequence.toString())) {
                        Toast.makeText(ClassAnnouncementActivity.this, "不支的表情或符号", Toast.LENGTH_SHORT).show();
                        /**删除特殊字符**/
                        ((SpannableStringBuilder) s).delete(changedStart, changedEnd);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private boolean checkInput() {
        // Text may be empty when an image is picked; content is checked before class, and class
        // before time.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) && imagePaths.size() == 0) {
            SnackbarUtils.showShortSnackbar(contentEditText, "发布内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(classId)) {
            SnackbarUtils.showShortSnackbar(contentEditText, "请选择发布设备");
            return false;
        }
        if (TextUtils.isEmpty(timeRange)) {
            SnackbarUtils.showShortSnackbar(contentEditText, "请选择显示时间");
            return false;
        }
        // Content is stored only after every check passes; commitAnnouncement reads this field
        // rather than the EditText.
        content = contentEditText.getText().toString();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens leave the earlier selections untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("extra_result_selection_path");
                        // Appends rather than replaces, so picks accumulate until the delete
                        // button clears the list.
                        for (int h = 0; h < pathList.size(); h++) {
                            imagePaths.add(pathList.get(h));
                        }
                        showSelectedImages();
                    }
                    break;
                case 2:
                    if (data != null) {
                        // These extra keys match the ones onClick sends to the time screen, so the
                        // values round-trip.
                        timeRange=data.getStringExtra("string_time");
                        timeType = data.getIntExtra("mTimeType", 1);
                        timeSlot=data.getStringExtra("sj");
                        startTime=data.getStringExtra("mStartTime");
                        endTime=data.getStringExtra("mEndTime");

                        timeView.setText(timeRange);
                    }
                    break;
                case 101:
                    if (data != null) {
                        classNameView.setText(data.getStringExtra("class_name"));
                        classId = data.getStringExtra("id");
                        // Keeps the object as edited in the device screen, so reopening that
                        // screen starts from the last selection.
                        classCardObject = (ClassCardObjectModel) data.getSerializableExtra("mClassCardObjectModel");
                    }
                    break;
            }
        }
    }

    private void showSelectedImages() {
        // Square side is one third of the screen width minus 30dp; for a 1080px screen at density
        // 3, 30dp is 90px and the side is (1080-90)/3 = 330px.
        int width = (getWindowManager().getDefaultDisplay().getWidth() - Utils.dp2px(this, 30.0F)) / 3;
        ViewGroup.LayoutParams layoutParams = pictureView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        pictureView.setLayoutParams(layoutParams);
        if (imagePaths.size() > 0) {
            // Shows the raw file first, then loads a copy compressed to the view's size for the
            // same slot.
            pictureView.setImageURI(Utils.toUri("file://" + imagePaths.get(0)));
            deleteButton.setVisibility(View.VISIBLE);
            TeacherUtils.loadImage
                    (pictureView,
                     Utils.toUri(Utils.compressImage(this,
                                                     "file://" + imagePaths
                                                             .get(0), pictureView
                                                             .getWidth(), pictureView
                                                             .getHeight(),
                                                     Utils.IMGTYPE.WH)));


        } else {
            // An empty list shows the add placeholder and hides the delete button.
            pictureView.setImageDrawable(getResources()
                                                 .getDrawable(ResourceIds.DrawableRes2.img_add_btn));
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void uploadImagesThenCommit() {
        // Models are built fresh on every publish, so a retry after a failed upload sends every
        // image again.
        uploadFiles = new ArrayList<>();
        for (String imgPath : imagePaths) {
            QiNiuFileModel model = new QiNiuFileModel();
            model.setFrom(0);
            model.setType(TeacherUtils.TYPE.IMG);
            model.setPath(imgPath);
            model.setHasConnected(false);
            model.setIsuploaded(false);
            model.setSuccessed(false);
            // The generated URL becomes the image's key in the pic_key parameter.
            model.setUrl(TeacherUtils.generateUrl(this, TeacherUtils.TYPE.IMG));
            model.setFileHZ("jpg");
            uploadFiles.add(model);
        }
        // The list was just assigned, so this branch is taken only when imagePaths is empty.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            commitAnnouncement();
            return;
        }
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (!uploadFiles.get(i).isSuccessed()) {
                uploadFiles.get(i).setIsuploaded(false);
            }
        }
        // The upload dialog stays up on success, since commitAnnouncement shows its own, and is
        // hidden here only on failure.
        showLoading(getString(ResourceIds.StringRes.action_waiting), (LoadingDialog) null);
        TeacherUtils.uploadToQiniu(uploadFiles, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploaded(List<QiNiuFileModel> fileList) {
                // The notice is posted only when every file reports success; any failure shows a
                // retry message and the user must tap publish again.
                boolean isAllUploaded = TeacherUtils.isAllUploaded(fileList);
                if (isAllUploaded) {
                    Logger.logMessage("start commit 2 own server");
                    commitAnnouncement();
                } else {
                    hideLoading();
                    SnackbarUtils.showShortSnackbar(deleteButton, "文件上传失败，请重试");
                }
            }
        });
    }

    /**
     * Joins each file URL with a comma and drops the trailing one: URLs a and b give "a,b," and
     * then "a,b".
     */
    private String buildPicKeys() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        }
        StringBuffer pic_keys = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            pic_keys.append(uploadFiles.get(i).getUrl());
            pic_keys.append(",");
        }
        String pickeys = pic_keys.substring(0, pic_keys.length() - 1);
        return pickeys;
    }


    private void commitAnnouncement() {
        showLoading("请稍等...", (LoadingDialog) null);
        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this, "classcard/notice/add");
        // Builds the key string twice from the same uploadFiles, so both calls give the same
        // value.
        if(!TextUtils.isEmpty(buildPicKeys()))
            builder.addParams("pic_key", buildPicKeys());
        // checkInput guarantees timeRange is non-empty; "A--B" splits into start_time A and
        // end_time B.
        if(!timeRange.equals("一直显示")){
            String[] split = timeRange.split("--");
            builder.addParams("start_time",split[0]);
            builder.addParams("end_time",split[1]);
        }

        // An image-only announcement omits title.
        if(!TextUtils.isEmpty(content))
            builder.addParams("title", content);

        // class_ids is the single preselected id or whatever the device screen returned as "id".
        builder.addHeader("k12av", "1.1")
                .addParams("class_ids", classId)
                .addParams("type", "" + publishType)
                .build();
        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel<ClassCardObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardObjectModel> data) {
                handleSuccess(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(deleteButton, ret.getMsg());
            }

            // Setting RESULT_OK before finishing tells the calling screen the notice was
            // published.
            public void handleSuccess(BaseModel baseModel) {
                SnackbarUtils.showShortSnackbar(deleteButton, "发布成功");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadClassCardObject() {
        showLoading("请稍等...", (LoadingDialog) null);
        // Unlike the publish call, this uses the token variant of the school request.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "classcard/notice/object");
        builder.addHeader("k12av", "1.1")
                .addParams("type", "" + publishType)
                .build();
        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel<ClassCardObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardObjectModel> data) {
                handleSuccess(data);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(deleteButton, ret.getMsg());
            }

            public void handleSuccess(BaseModel<ClassCardObjectModel> baseModel) {
                classCardObject = baseModel.getData();
                // Auto-selects only when there is one grade holding one class: the label becomes
                // grade name plus class name, the row's drawables are removed, and the row is made
                // unclickable so the device screen cannot open.
                if (classCardObject.getGrade().size() == 1 && classCardObject.getGrade().get(0).getClass_list().size() == 1) {
                    ClassCardObjectModel.GradeBean gradeBean = classCardObject.getGrade().get(0);
                    classNameView.setText(gradeBean.getGrade_name() + gradeBean.getClass_list().get(0).getClass_name());
                    classNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    classId=gradeBean.getClass_list().get(0).getClass_id()+"";
                    classSelectLayout.setClickable(false);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; only the positive button finishes the screen.
        confirmDialog = ConfirmDialog.create(this)
                .setMessage("取消发布，发布设置将被清空")
                .setPositiveButton("确定", (dialog, which) -> finish())
                .setNegativeButton("取消").build();
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The top-bar back icon goes through onBackPressed so it gets the same confirmation.
        if (viewId == com.elretra.manager.teachermodule.ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (viewId == ResourceIds.IdRes2.normal_topbar_right2) {
            if (!checkInput()) {
                return;
            }
            // With no images, uploadFiles is nulled so a list left from an earlier failed upload
            // cannot add pic_key.
            if (imagePaths.size() > 0) {
                uploadImagesThenCommit();
            } else {
                uploadFiles = null;
                commitAnnouncement();
            }
        } else if (viewId == ResourceIds.IdRes2.iv_img) {
            // Request code 1 matches case 1 in onActivityResult; the count argument is one minus
            // the images already picked.
            cn.k12cloud.k12photopicker.PhotoPicker.pickImages(this, 1 - imagePaths
                    .size(), 1);
        } else if (viewId == ResourceIds.IdRes2.rl_select_calss) {
            Intent intent = new Intent(this, SelectDeviceActivity.class);
            intent.putExtra("publish_type", publishType);
            intent.putExtra("class_card_object", classCardObject);
            // Request code 101 matches the branch that reads class_name, id and the model.
            startForResult(intent, 101);
        }else if (viewId == ResourceIds.IdRes2.rl_select_time) {
            Intent intent = new Intent(mContext, AnnouncementTimeActivity.class);
            intent.putExtra("mTimeType", timeType);
            intent.putExtra("mStartTime", startTime);
            intent.putExtra("mEndTime", endTime);
            intent.putExtra("sj", timeSlot);
            // Request code 2 matches the branch that reads the time extras.
            startForResult(intent, 2);
        } else if (viewId == ResourceIds.IdRes2.itv_delet_btn) {
            // Clearing the list and redrawing restores the add placeholder.
            imagePaths.clear();
            showSelectedImages();
        }
    }
}
