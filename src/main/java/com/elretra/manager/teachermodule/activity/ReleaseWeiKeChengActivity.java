/*
 * Shows a weike for one question and publishes it in two server steps. initData reads the intent:
 * from_type 1 only fills the views from the values given. Any other value supplies local recording
 * files, which buildUploadList packs into five upload models, uploadFiles sends through
 * TeacherUtils.uploadToQiNiu, and submitWeiKe registers with weike_new/add. The uuid that comes
 * back goes into weikeUuid and sets uploaded. Only after that does the top-bar right button call
 * addQuestionRelation, whose success posts an EventBus message and closes the screen. The five
 * path fields are shared state: they start as local paths and are overwritten with the uploaded
 * models' urls.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.WeiKeUuidModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ReleaseWeiKeChengActivity extends BaseActivity
        implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;


    //缩略图
    SimpleDraweeView coverImage;
    //标题
    TextView titleTextView;
    TextView numTitle;
    //内容部分
    SimpleDraweeView contentImage;
    TextView submitButton;
    TextView titleLabel;
    TextView questionNumView;
    //视频播放
    ImageView playButton;
    //视频封面
    ImageView videoBgImage;

    private String coverPath;
    private String remark;
    private String title;
    private String numberText;
    /**
     * Whole question number parsed from numberText, shown in both question labels.
     */
    private int questionNum;
    private String questionImagePath;
    private String txtPath;
    private String mp3Path;
    private String folderPath;
    private long recordTimeMs;
    /**
     * Decides the whole flow: 1 only displays, any other value (0 when the extra is absent)
     * uploads and publishes.
     */
    private int fromType;
    /**
     * Recording length in whole seconds as a string, sent as voice_size and parsed back to int for
     * the mp3 upload model.
     */
    private String durationSec;
    private String bgImagePath;
    private String grade;
    private String subject;
    /**
     * Question uuid, read only in the recording flow and sent as question_uuid when linking the
     * weike.
     */
    private String uuid;
    private String exerciseId;
    /**
     * Built by buildUploadList in a fixed order; the onComplete handler in uploadFiles reads
     * results back by index.
     */
    private List<QiNiuFileModel> uploadList;

    //retry
    TextView reloadButton;

    private String courseId;
    private String classId;
    private String gradeId;
    private String knowledge;
    private String knowledgePoint;
    private String weikeId;

    /**
     * Comes from the intent in from_type 1, or from the weike_new/add response in the recording
     * flow; the play button and addQuestionRelation both send it.
     */
    private String weikeUuid;

    /**
     * Both keys are rebuilt on every buildUploadList call, sharing the cover image's random base
     * name.
     */
    private String txtKey = null;
    private String mp3Key = null;


    /**
     * Set only when registration returns a non-empty uuid; it gates the right button that links
     * the weike to the question.
     */
    private boolean uploaded;

    /**
     * Set once all five files are uploaded, so a retry after a failed registration submits again
     * without uploading again.
     */
    private boolean filesUploaded;

    @Override
    public void onClick(View v) {
        // Before handleUuidResponse sets uploaded, taps on the right button are ignored, so the
        // relation request can only go out once the weike exists on the server.
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.normal_topbar_right2 && uploaded == true) {
            addQuestionRelation();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_release_wkc;
    }

    @Override
    public void initViews() {
        coverImage = (SimpleDraweeView) findView(R.id.release_wkc_iv);
        titleTextView = (TextView) findView(R.id.release_wkc_title);
        numTitle = (TextView) findView(R.id.release_wkc_num_title);

        contentImage = (SimpleDraweeView) findView(R.id.release_wkc_iv_content);

        submitButton = (TextView) findView(R.id.btn_release);
        titleLabel = (TextView) findView(R.id.release_wkc_title_tv);

        questionNumView = (TextView) findView(R.id.tv_question_num);

        reloadButton = (TextView) findView(R.id.tv_relaod);

        playButton = (ImageView) findView(R.id.tv_video_start);
        videoBgImage = (ImageView) findView(R.id.iv_video_bg);

        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // readIntentExtras must run first, because showContent branches on fromType and
        // dereferences the path fields it fills.
        readIntentExtras();
        setupTopBar();
        showContent();
    }

    private void setupTopBar() {
        backButton.setText("\u53d6\u6d88");
        backButton.setText("\u6dfb\u52a0\u5fae\u8bfe");
        rightButton.setText("\u53d1\u5e03");
        rightButton.setVisibility(View.VISIBLE);
    }

    String logTag = "aaa";


    private void readIntentExtras() {

        // getIntExtra returns 0 when the key is missing, which selects the recording branch.
        fromType = getIntent().getIntExtra("from_type", 0);

        if (fromType == 1) {

            coverPath = getIntent().getStringExtra("cover");
            remark = getIntent().getStringExtra("remark");
            title = getIntent().getStringExtra("title");
            numberText = getIntent().getStringExtra("number");
            // Parsing as float first accepts decimal text: "3.0" gives 3 and "2.7" truncates to 2.
            // A null or non-numeric extra throws.
            questionNum = (int) Float.parseFloat(numberText);

            questionImagePath = getIntent().getStringExtra("image");

            weikeId = getIntent().getStringExtra("weike_id");
            weikeUuid = getIntent().getStringExtra("weike_uuid");

            exerciseId = getIntent().getStringExtra("exercise_id");
            classId = getIntent().getStringExtra("class_id");

            gradeId = getIntent().getStringExtra("grade_id");
        } else {

            coverPath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_IMAGE_PATH");
            coverPath = "file://" + coverPath;

            title = getIntent().getStringExtra("title");

            numberText = getIntent().getStringExtra("number");
            questionNum = (int) Float.parseFloat(numberText);

            String bgImage = getIntent().getExtras().getString("VIDEO_RECORD_FILE_BGIMAGE_PATH");
            bgImagePath = "file://" + bgImage;

            String qImage = getIntent().getExtras().getString("VIDEO_RECORD_FILE_QUESTION_IMAGE_PATH");
            questionImagePath = "file://" + qImage;

            courseId = getIntent().getStringExtra("course_id");
            classId = getIntent().getStringExtra("class_id");
            gradeId = getIntent().getStringExtra("grade_id");
            knowledge = getIntent().getStringExtra("knowledge");
            knowledgePoint = getIntent().getStringExtra("knowledge_point");
            exerciseId = getIntent().getStringExtra("exercise_id");

            Log.i(logTag, "getExtra: image= " + coverPath);
            Log.i(logTag, "getExtra: questionImage= " + questionImagePath);
            Log.i(logTag, "getExtra: mBgImg= " + bgImagePath);

            folderPath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_FOLDER_PATH");
            mp3Path = getIntent().getExtras().getString("VIDEO_RECORD_FILE_MP3_PATH");
            txtPath = getIntent().getExtras().getString("VIDEO_RECORD_FILE_TXT_PATH");

            // A missing VIDEO_RECORD_TIME reads as 0. Integer division truncates, so 65432 ms
            // becomes "65".
            recordTimeMs = getIntent().getExtras().getLong("VIDEO_RECORD_TIME");
            //秒
            durationSec = String.valueOf(recordTimeMs / 1000);

            grade = getIntent().getStringExtra("grade");
            subject = getIntent().getStringExtra("subject");
            uuid = getIntent().getStringExtra("uuid");


            if (TextUtils.isEmpty(mp3Path) || TextUtils.isEmpty(coverPath)
                    || TextUtils.isEmpty(txtPath) || TextUtils.isEmpty(bgImagePath)) {
                finish();
            }

        }


    }

    /**
     * Fills the preview for both flows, then in the recording flow starts publishing at once. The
     * reload button and releaseClick repeat the same three-way choice later.
     */
    private void showContent() {


        if (fromType == 1) {

            coverImage.setImageURI(TeacherUtils.toUri(coverPath));//源图
            videoBgImage.setImageURI(TeacherUtils.toUri(coverPath));

            contentImage.setImageURI(TeacherUtils.toUri(questionImagePath));//内容图片

            titleTextView.setVisibility(View.GONE);
            titleLabel.setVisibility(View.VISIBLE);
            titleLabel.setText(remark);
            // numTitle and questionNumView receive the same text, built around questionNum.
            numTitle.setText("\u7b2c" + questionNum + "\u9898");
            questionNumView.setText("\u7b2c" + questionNum + "\u9898");

        } else {

            titleTextView.setVisibility(View.GONE);
            titleLabel.setVisibility(View.GONE);

            coverImage.setImageURI(TeacherUtils.toUri(coverPath));//源图
            videoBgImage.setImageURI(TeacherUtils.toUri(coverPath));

            contentImage.setImageURI(TeacherUtils.toUri(questionImagePath));//内容图片
            numTitle.setText("\u7b2c" + questionNum + "\u9898");
            questionNumView.setText("\u7b2c" + questionNum + "\u9898");
        }


        //添加微课的時候點擊播放
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // handleUuidResponse makes this button visible only once weikeUuid is non-empty,
                // so in the recording flow playback opens the weike just registered.
                Intent intent = new Intent(ReleaseWeiKeChengActivity.this,
                        WeiKePlayActivity.class);
                intent.putExtra("weike_id", weikeUuid);
                startActivity(intent);
            }
        });

        // Paths starting with "file/" skip the upload and go straight to submitWeiKe. In the
        // from_type 1 branch txtPath and mp3Path are never set, so no upload is started there.
        if (fromType == 1) {
            Log.i("test2", "0");
        } else if (txtPath.startsWith("file/") && mp3Path.startsWith("file/") && questionImagePath.startsWith("file/")) {

            // The list buildUploadList returns is not used here.
            buildUploadList();
            Log.i("test2", "1");
            submitWeiKe();

        } else {
            // Uploads first; on success the upload callback calls submitWeiKe, so both steps run
            // under one loading dialog.
            uploadFiles();

            Log.i("test2", "2");
        }


        // handleUuidResponse shows this button after a registration that returned no uuid. Because
        // filesUploaded short-circuits uploadFiles, a retry only resubmits when the files already
        // went up.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromType == 1) {
                    return;
                }
                if (txtPath.startsWith("file/") && mp3Path.startsWith("file/") && questionImagePath.startsWith("file/")) {

                    buildUploadList();
                    submitWeiKe();

                } else {
                    uploadFiles();
                }
            }
        });
    }

    //发布按钮
    public void releaseClick(View view) {
        if (fromType == 1) {
            return;
        }
        if (txtPath.startsWith("file/") && mp3Path.startsWith("file/") && questionImagePath.startsWith("file/")) {

            buildUploadList();
            submitWeiKe();

        } else {
            uploadFiles();
        }


    }


    public void uploadFiles() {


        // The dialog stays up across the asynchronous upload and registration. It is dismissed by
        // handleUuidResponse, by submitWeiKe's failure callback or by the partial-failure branch
        // below.
        showLoadingDialog("", null, false, false);

        // A retry after a successful upload goes straight to registration with the remote urls
        // already stored in the path fields.
        if (filesUploaded) {
            submitWeiKe();
            return;
        }

        uploadList = buildUploadList();
        if (uploadList == null || uploadList.size() == 0) {
            showMessage(coverImage, "\u6682\u672a\u83b7\u53d6\u5230\u8d44\u6e90");
            return;
        }

        // Clears the uploaded flag on every entry not marked successful before handing the list to
        // the uploader.
        for (int i = 0; i < uploadList.size(); i++) {
            if (uploadList.get(i).isSuccessed() != true) {
                uploadList.get(i).setIsuploaded(false);
            }
        }
        Logger.logMessage("start push file 2 qiniu");
        TeacherUtils.uploadToQiNiu(uploadList, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> models) {

                // Paths are overwritten only when every model succeeded. On partial failure the
                // local paths stay, so the next attempt rebuilds and re-sends all five files.
                if (TeacherUtils.isAllUploaded(models)) {
                    Logger.logMessage("start commit 2 own server");
                    // Indexes follow buildUploadList's order: 0 question image, 1 cover, 2
                    // background, 3 mp3, 4 txt. Reordering that list would send the wrong url
                    // under each request key.
                    questionImagePath = models.get(0).getUrl();
                    coverPath = models.get(1).getUrl();
                    bgImagePath = models.get(2).getUrl();
                    mp3Path = models.get(3).getUrl();
                    txtPath = models.get(4).getUrl();
                    filesUploaded = true;

                    submitWeiKe();
                } else {
                    dismissLoadingDialog();
                    showMessage(coverImage, "\u90e8\u5206\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
            }
        });
    }


    /**
     * Registers the weike with class, grade, duration and the file locations. In the upload path
     * those locations are the uploaded models' urls, and a successful response goes on to
     * handleUuidResponse.
     */
    private void submitWeiKe() {

        HttpRequests.createSchoolRequest(this, "weike_new/add").with(this)
                .addParams("course_id", courseId)
                .addParams("class_id", classId)
                .addParams("grade_id", gradeId)
                .addParams("file_key", txtPath)
                .addParams("voice_key", mp3Path)
                .addParams("voice_size", durationSec)
                .addParams("question_img_key", questionImagePath)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<WeiKeUuidModel>>() {

            @Override
            public void onSuccess(BaseModel<WeiKeUuidModel> response) {

                handleUuidResponse(response);
            }

            @Override
            public void onFail(ws_ret error) {
                // Only dismisses the dialog and shows the server message; reload and play
                // visibility are left unchanged here.
                showMessage(submitButton, error.getMsg());
                dismissLoadingDialog();
            }
        });
    }


    /**
     * An empty uuid counts as failure: the reload button appears and playback is hidden. Otherwise
     * the result is stored in weikeUuid, playback is shown and the right button becomes active.
     */
    public void handleUuidResponse(BaseModel<WeiKeUuidModel> response) {
        weikeUuid = response.getData().getUuid();
        dismissLoadingDialog();
        if (TextUtils.isEmpty(weikeUuid)) {
            dismissLoadingDialog();
            showMessage(submitButton, "\u90e8\u5206\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            reloadButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);

        } else {
            reloadButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            uploaded = true;
        }
    }


    /**
     * Links the registered weike, by weikeUuid, to the question uuid and exercise id read from the
     * intent. Both success and no-data outcomes end the loading dialog.
     */
    private void addQuestionRelation() {
        HttpRequests.createSchoolRequest(this, "weike_new/add_question_relation")
                .with(this)
                .addParams("weike_uuid", weikeUuid)
                .addParams("question_uuid", uuid)
                .addParams("modules_id", String.valueOf(14))
                .addParams("exercise_id", exerciseId)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel>() {

            @Override
            public void onSuccess(BaseModel response) {
                handleRelationResponse(response);
            }

            @Override
            public void onFail(ws_ret error) {

                showMessage(submitButton, error.getMsg());
                dismissLoadingDialog();
            }

            @Override
            public void onNoData(ws_ret error) {
                showMessage(submitButton, error.getMsg());
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Success finishes the screen: subscribers get event code 200000 with the question number text
     * and a non-empty weike_id marker, and the user sees a message before finish().
     */
    public void handleRelationResponse(BaseModel response) {
        dismissLoadingDialog();

        Bundle bundle = new Bundle();
        bundle.putString("number", numberText);
        bundle.putString("weike_id", "notEmpty");
        EventBus.getDefault().post(
                new EventMessage(200000, bundle));

        showMessage(submitButton, "\u53d1\u5e03\u6210\u529f");

        finish();
    }

    /**
     * Builds five upload models in the order the onComplete handler in uploadFiles reads them.
     * Each image key is "question/" plus four random characters and the current milliseconds plus
     * ".jpg". The mp3 and txt keys reuse the cover's base name, so a cover key question/ab12T.jpg
     * pairs with video/ab12T.mp3 and video/ab12T.txt.
     */
    private List<QiNiuFileModel> buildUploadList() {
        List<QiNiuFileModel> list = new ArrayList<>();

        String coverName = TeacherUtils.randomString(4) + System.currentTimeMillis();//4位随机字符串
        String questionName = TeacherUtils.randomString(4) + System.currentTimeMillis();
        String bgName = TeacherUtils.randomString(4) + System.currentTimeMillis();

        String coverKey = "question/" + coverName + ".jpg";
        String questionKey = "question/" + questionName + ".jpg";
        String bgKey = "question/" + bgName + ".jpg";
        txtKey = "video/" + coverName + ".txt";
        mp3Key = "video/" + coverName + ".mp3";

        // 去掉 "file://" 前缀
        String questionFile = questionImagePath.substring(7);
        // substring(7) assumes a seven-character prefix; a path shorter than that throws
        // StringIndexOutOfBoundsException.
        String coverFile = coverPath.substring(7);
        String bgFile = bgImagePath.substring(7);
        QiNiuFileModel imageModel1 = new QiNiuFileModel();

        imageModel1.setPath(questionFile);
        imageModel1.setType(TeacherUtils.TYPE.IMG);
        imageModel1.setUrl(questionKey);
        imageModel1.setFileHZ("jpg");
        imageModel1.setFrom(0);
        imageModel1.setSuccessed(false);
        imageModel1.setIsuploaded(false);
        imageModel1.setLianImgType(1);
        list.add(imageModel1);


        QiNiuFileModel imageModel = new QiNiuFileModel();
        imageModel.setPath(coverFile);
        imageModel.setType(TeacherUtils.TYPE.IMG);
        imageModel.setUrl(coverKey);
        imageModel.setFileHZ("jpg");
        imageModel.setFrom(0);
        imageModel.setSuccessed(false);
        imageModel.setIsuploaded(false);
        imageModel.setLianImgType(2);
        list.add(imageModel);

        QiNiuFileModel imageModel2 = new QiNiuFileModel();
        imageModel2.setPath(bgFile);
        imageModel2.setType(TeacherUtils.TYPE.IMG);
        imageModel2.setUrl(bgKey);
        imageModel2.setFileHZ("jpg");
        imageModel2.setFrom(0);
        imageModel2.setSuccessed(false);
        imageModel2.setIsuploaded(false);
        imageModel2.setLianImgType(3);
        list.add(imageModel2);


        QiNiuFileModel mp3Model = new QiNiuFileModel();
        mp3Model.setPath(mp3Path);
        // durationSec is built from integer division in readIntentExtras, so it is always a whole
        // number that parseInt accepts.
        mp3Model.setPlaytime(Integer.parseInt(durationSec));
        mp3Model.setType(TeacherUtils.TYPE.AUDIO);
        mp3Model.setUrl(mp3Key);
        mp3Model.setFileHZ("mp3");
        mp3Model.setFrom(0);
        mp3Model.setSuccessed(false);
        mp3Model.setIsuploaded(false);
        list.add(mp3Model);


        QiNiuFileModel txtModel = new QiNiuFileModel();
        // The mp3 and txt paths were stored without a prefix, so they are passed through
        // unchanged, unlike the three images.
        txtModel.setPath(txtPath);
        txtModel.setIsuploaded(false);
        txtModel.setSuccessed(false);
        txtModel.setUrl(txtKey);
        txtModel.setFileHZ("txt");
        txtModel.setType(TeacherUtils.TYPE.OTHER);
        txtModel.setFrom(0);
        list.add(txtModel);
        return list;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
