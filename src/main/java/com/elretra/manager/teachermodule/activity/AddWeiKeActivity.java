/*
 * Publishes a micro-lesson for one question, either as a typed link (fromType 3) or as a video
 * attachment that is uploaded first (fromType 4). Intent extras supply the question number, the
 * course, class or grade, the question and exercise ids and, for uploads, the attachment list; the
 * top-bar publish button then branches on fromType. The upload path builds one upload model from
 * the first attachment and sends it through TeacherUtils.uploadToQiNiu. Once everything reports
 * uploaded, it stores the returned key and size and falls into commitWeike. commitWeike posts
 * weike_new/add, and the returned uuid drives addQuestionRelation, which posts an EventBus message
 * and closes the screen.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.WeiKeUuidModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.whj.k12ijkplayer.K12JzvdStd;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AddWeiKeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Question number, shown as the heading and echoed back in the success event.
     */
    private String number;
    private String courseId, classId, gradeId, exerciseId;
    private String questionUuid, weikeUuid;
    /**
     * Values sent to weike_new/add: localKey and fileSize are filled from the upload result, and
     * fileUrl is read from the link box at publish time.
     */
    private String fileKey, voiceKey, questionImgKey, fileSize, voiceSize, fileUrl, localKey;
    /**
     * Set only after initVideo has configured the player, so onPause releases players only when
     * one was set up.
     */
    private boolean videoReady = false;

    MarqueeTextView titleText;
    IconTextView backButton, rightButton;
    TextView questionNumText;
    FrameLayout videoLayout;
    EditText urlEdit;
    K12JzvdStd videoPlayer;
    ImageView playButton;
    private int fromType = -1;//3为微讲堂链接,4微课上传
    /**
     * Kept between publish attempts so buildUploadModels can find a model for the same path and
     * carry its upload state over on a retry.
     */
    private List<QiNiuFileModel> uploadFiles;
    private List<JiaXiaoPublishModel.AttachmentEntity> attachments;

    @Override
    public void onClick(View v) {
        // Publish does nothing for fromType values other than 3 and 4. The link path commits
        // directly, while the upload path commits only after the upload finishes.
        if (v.getId() == R.id.normal_topbar_back) {
            this.finish();
        } else if (v.getId() == R.id.normal_topbar_right2) {
            if (fromType == 3) {
                commitWeike();
            } else if (fromType == 4) {
                prepareUpload();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_weike;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        rightButton = findView(R.id.normal_topbar_right2);
        questionNumText = findView(R.id.tv_question_num);
        playButton = findView(R.id.tv_video_start);
        videoPlayer = findView(R.id.iv_video_bg);
        urlEdit = findView(R.id.et_url);
        videoLayout = findView(R.id.fl_video);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        titleText.setText("添加微课");
        rightButton.setText("发布");
        rightButton.setVisibility(View.VISIBLE);

        // Must run before setupPlayButton and initVideo, which read fromType and attachments.
        readIntentExtras();

        setupPlayButton();

        if (fromType == 4) {
            initVideo();
        }
    }

    private void initVideo() {
        // Uses the first attachment only; for fromType 4 the entity extra must hold at least one
        // item or get(0) throws.
        videoPlayer.setUp(attachments.get(0).getPath(),
                "", 0);
        // The thumbnail is loaded from the same local path, given as a file URI.
        videoPlayer.thumbImageView
                .setImageURI(Uri.parse("file://" + attachments.get(0).getPath()));
        videoPlayer.fullscreenButton.setVisibility(View.GONE);
        videoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.gotoScreenFullscreen();
            }
        });
        videoReady = true;

    }

    private void readIntentExtras() {
        this.fromType = getIntent().getIntExtra("from_type", -1);
        this.number = getIntent().getStringExtra("number");
        this.courseId = getIntent().getStringExtra("course_id");
        questionUuid = getIntent().getStringExtra("uuid");
        classId = getIntent().getStringExtra("class_id");
        gradeId = getIntent().getStringExtra("grade_id");
        exerciseId = getIntent().getStringExtra("mExerciseID");
        // getExtras() must be non-null here, so the intent needs at least one extra. The entity
        // list may be absent on the link path because only fromType 4 reads it.
        attachments = (List<JiaXiaoPublishModel.AttachmentEntity>) getIntent().getExtras().getSerializable("entity");
        // Writes to a view, so initView has to have run first.
        questionNumText.setText("第" + number + "题");
    }


    private void setupPlayButton() {
        if (fromType == 4) {
            videoLayout.setVisibility(View.VISIBLE);
            urlEdit.setVisibility(View.GONE);
        } else if (fromType == 3) {
            videoLayout.setVisibility(View.GONE);
            urlEdit.setVisibility(View.VISIBLE);
        }
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddWeiKeActivity.this, WeiKePlayActivity.class);
                // weikeUuid is set only once weike_new/add answers, so until then this extra is
                // null.
                intent.putExtra("weike_id", weikeUuid);
                AddWeiKeActivity.this.startActivity(intent);
            }
        });
    }

    private void commitWeike() {
        // The link box is read on every commit but is required only for fromType 3; the upload
        // branch does not send it.
        fileUrl = urlEdit.getText().toString();


        if (fromType == 3 && TextUtils.isEmpty(fileUrl)) {
            showSnackbar(videoLayout, "请添加链接地址");
            return;
        }


        OkHttpRequest.Builder request = HttpRequests.createSchoolRequest(this, "weike_new/add").with(
                        this).addParams("course_id", courseId);


        // A class id takes precedence, and grade_id is sent only when classId is null or empty;
        // for example, classId "" and gradeId "7" sends grade_id=7.
        if (TextUtils.isEmpty(classId)) {
            request.addParams("grade_id", gradeId);
        } else {
            request.addParams("class_id", classId);
        }

        if (fromType == 3) {//微讲课
            request.addParams("source", "2")
                    .addParams("file_url", this.fileUrl);
        } else if (fromType == 4) {
            request.addParams("source", "1")
                    .addParams("local_key", localKey)
                    .addParams("file_size", fileSize)
                    .addParams("m3u8", "1");
        } else {
            request.addParams("source", "0")
                    .addParams("file_key", this.fileKey)
                    .addParams("voice_key", this.voiceKey)
                    .addParams("voice_size", this.voiceSize)
                    .addParams("question_img_key", this.questionImgKey)
                    .addParams("file_size", this.fileSize);
        }
        request.addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<WeiKeUuidModel>>() {
            @Override
            public void onSuccess(BaseModel<WeiKeUuidModel> response) {
                onUuidResponse(response);
            }

            @Override
            public void onFail(ws_ret error) {
                showSnackbar(videoLayout, error.getMsg());
                dismissLoading();
            }

            // An empty uuid ends the flow silently after closing the loading dialog, while a
            // non-empty one is stored and chains the relation request.
            public void onUuidResponse(BaseModel<WeiKeUuidModel> res) {
                weikeUuid = res.getData().getUuid();
                if (TextUtils.isEmpty(weikeUuid)) {
                    dismissLoading();
                } else {
                    addQuestionRelation();
                }
            }
        });
    }

    private void addQuestionRelation() {
        // Links the new micro-lesson uuid to the question uuid within the exercise, relying on
        // weikeUuid set by the previous step.
        HttpRequests.createSchoolRequest(this, "weike_new/add_question_relation")
                .with(this)
                .addParams("weike_uuid", weikeUuid)
                .addParams("question_uuid", questionUuid)
                .addParams("modules_id", String.valueOf(14))
                .addParams("exercise_id", exerciseId)
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> response) {
                onRelationResponse(response);
            }

            @Override
            public void onFail(ws_ret error) {
                showSnackbar(videoLayout, error.getMsg());
                dismissLoading();
            }

            // A reply without data is treated like a failure: the message is shown, the dialog is
            // closed and the screen stays open.
            @Override
            public void onNoData(ws_ret error) {
                showSnackbar(videoLayout, error.getMsg());
                dismissLoading();
            }

            public void onRelationResponse(BaseModel<Object> res) {
                dismissLoading();
                Bundle bundle = new Bundle();
                bundle.putString("number", number);
                bundle.putString("weike_id", "notEmpty");
                // Listeners receive event code 200000 with the question number. weike_id carries a
                // fixed marker string, not the uuid.
                EventBus.getDefault().post(new EventMessage(200000, bundle));
                showSnackbar(videoLayout, "发布成功");
                AddWeiKeActivity.this.finish();
            }
        });
    }

    private void prepareUpload() {
        uploadFiles = buildUploadModels();

        // With nothing to upload, a message is shown and the loading dialog is never opened.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            showSnackbar(videoLayout, "暂未获取到资源");
        } else {
            for (int i = 0; i < uploadFiles.size(); i++) {
                // Any model not yet marked successful is reset to not-uploaded so it is sent
                // again; models that succeeded keep their flags.
                if (!uploadFiles.get(i).isSuccessed()) uploadFiles.get(i).setIsuploaded(false);
            }
            // The dialog opened here is closed by the failure branches of uploadFile, commitWeike
            // and addQuestionRelation, or by the success step.
            showLoading("请稍等...", (LoadingDialog) null);

            uploadFile();
        }
    }

    private void uploadFile() {
        TeacherUtils.uploadToQiNiu(uploadFiles, null, new TeacherUtils.UploadCallback() {

            @Override
            public void onUploadFinished(List<QiNiuFileModel> models) {
                // Only a fully successful upload continues. The first model's url is the storage
                // key created in buildUploadModels, and it is sent as local_key.
                if (TeacherUtils.isAllUploaded(models)) {
                    localKey = models.get(0).getUrl();
                    fileSize = models.get(0).getFileSize();
                    Logger.logMessage("start commit 2 own server");
                    commitWeike();


                } else {
                    dismissLoading();
                    showSnackbar(videoLayout, "部分文件上传失败，请重试");
                }

            }
        });
    }

    /**
     * Builds a one-element list from the first attachment. A new model for type 1 starts already
     * uploaded and successful. A type above 0 keeps its path as url with from 1, while type 0 or
     * below gets a fresh video key with from 0.
     */
    private List<QiNiuFileModel> buildUploadModels() {
        List<QiNiuFileModel> uploads = new ArrayList<QiNiuFileModel>();
        JiaXiaoPublishModel.AttachmentEntity attachment = attachments.get(0);
        QiNiuFileModel upload = new QiNiuFileModel();
        upload.setPath(attachment.getPath());
        QiNiuFileModel exsiting = findUploadModel(attachment.getPath());
        if (exsiting == null) {
            upload.setIsuploaded(attachment.getType() == 1);
            upload.setSuccessed(attachment.getType() == 1);
            if (attachment.getType() > 0) {
                upload.setUrl(attachment.getPath());
                upload.setFrom(1);
            } else {
                upload.setUrl(TeacherUtils.createFileKey(this, TeacherUtils.TYPE.VIDEO));

                upload.setFrom(0);
            }
            upload.setFileHZ("mp4");
            upload.setType(TeacherUtils.TYPE.VIDEO);
            upload.setFileSize(attachment.getSize());
        } else {

            // When a model for this path already exists, its playtime and upload flags are carried
            // over.
            upload.setPlaytime(exsiting.getPlaytime());
            upload.setIsuploaded(exsiting.isuploaded());
            upload.setSuccessed(exsiting.isSuccessed());
            if (attachment.getType() > 0) {
                upload.setUrl(attachment.getPath());
                upload.setFrom(1);
            } else {
                upload.setUrl(TeacherUtils.createFileKey(this, TeacherUtils.TYPE.VIDEO));
                upload.setFrom(0);
            }
            // These overwrite the url and from set just above, so a retry reuses the key and
            // origin chosen the first time.
            upload.setUrl(exsiting.getUrl());
            upload.setFrom(exsiting.getFrom());
            upload.setFileHZ(exsiting.getFileHZ());
            upload.setType(exsiting.getType());
            upload.setFileSize(exsiting.getFileSize());

        }
        uploads.add(upload);
        return uploads;
    }

    private QiNiuFileModel findUploadModel(String path) {
        // Matches by exact path and returns the first match, or null when no uploads have been
        // built yet.
        if (uploadFiles == null || uploadFiles.size() == 0) return null;
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (uploadFiles.get(i).getPath().equals(path)) return uploadFiles.get(i);
        }
        return null;

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Errors while releasing are only logged, so onPause always completes.
            if (videoReady) K12JzvdStd.releaseAllVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
