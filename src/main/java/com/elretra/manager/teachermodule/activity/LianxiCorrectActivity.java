/*
 * Loads a student's answer pictures, lets the teacher annotate any of them in a separate screen,
 * then uploads the annotated copies and sends the whole picture list back to the server. originals
 * and annotated are parallel lists, filled together in initData so they keep the same length.
 * annotated entries start null and are set in onActivityResult, with the row index as request
 * code. Completion is a chain: uploadAnnotations uploads the files, addAttachments registers them
 * one request at a time, and submitCorrection joins all pictures in their original order. One
 * resource hash, made on first use, is sent with every attachment and with the answer.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.LianxiStudentAnswerResultModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Correction of one student's exercise ("student_id", "exercise_id", "class_id"; "lainxi_type" 0
 * first marking, 1 re-marking, 2 viewing corrections). It lists the student's answer pictures; a
 * tap annotates one in LianxiPiZhuActivity. "完成" uploads the annotated copies, registers them
 * (attachment/add) and sends the marked pictures in order (exercise_new/edit_answer), then hands
 * RESULT_OK back so the caller reloads the answers.
 */
public class LianxiCorrectActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout pictureList;
    /**
     * Server URL of each answer picture, in the order the server returned them; the index is also
     * the request code used when annotating.
     */
    private final List<String> originals = new ArrayList<>();
    /** The annotated copy of each picture ("file://" path), or null while it is not annotated. */
    private final List<String> annotated = new ArrayList<>();
    /**
     * Created by getResourceHash on first use and then reused, so attachment/add and edit_answer
     * send the same value.
     */
    private String resourceHash;

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText(getIntent().getStringExtra("student_name"));
        IconTextView doneButton = findView(R.id.normal_topbar_right2);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        findView(R.id.normal_topbar_back).setOnClickListener(this);
        pictureList = new LinearLayout(this);
        pictureList.setOrientation(LinearLayout.VERTICAL);
        ((FrameLayout) findView(R.id.t_plain_content)).addView(pictureList);
    }

    @Override
    public void initData() {
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(getIntent().getIntExtra("student_id", 0)))
                .addParams("exercise_id", getIntent().getStringExtra("exercise_id"))
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiStudentAnswerResultModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> model) {
                        // Any missing level of the response leaves both lists empty and the page
                        // blank, with no message.
                        if (model.getData() == null || model.getData().getSubject() == null || model.getData().getSubject().getAnswer() == null) {
                            return;
                        }
                        for (LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity answer : model.getData().getSubject().getAnswer()) {
                            originals.add(answer.getOriginal());
                            // Keeps annotated the same length as originals, so index i in both
                            // lists refers to the same picture.
                            annotated.add(null);
                        }
                        showPictures();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showToast(ret.getMsg());
                    }
                });
    }

    private void showPictures() {
        // Runs after every annotation result as well as after loading, so rows are rebuilt rather
        // than appended twice.
        pictureList.removeAllViews();
        for (int i = 0; i < originals.size(); i++) {
            // A final copy of the loop index, so the listener opens the same picture when tapped
            // later.
            final int index = i;
            TextView row = new TextView(this);
            row.setPadding(32, 32, 32, 32);
            row.setText("答案图片" + (i + 1) + (annotated.get(i) != null ? "（已批注）" : ""));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LianxiCorrectActivity.this, LianxiPiZhuActivity.class);
                    // An already annotated picture is reopened from its saved copy, so new strokes
                    // add to the earlier ones instead of starting again from the original.
                    intent.putExtra("URL", annotated.get(index) != null ? annotated.get(index) : originals.get(index));
                    // The row index doubles as request code, so onActivityResult knows which entry
                    // to update.
                    startActivityForResult(intent, index);
                }
            });
            pictureList.addView(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 is what LianxiPiZhuActivity sets after saving; back, or done before its
        // image loads, sets no result and leaves the entry unchanged. The bound check keeps the
        // index inside the list.
        if (resultCode == 2 && data != null && requestCode < annotated.size()) {
            annotated.set(requestCode, data.getStringExtra("path"));
            showPictures();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other registered view, here only the back button, closes the page.
        if (v.getId() == R.id.normal_topbar_right2) {
            uploadAnnotations();
            return;
        }
        finish();
    }

    /** Uploads the annotated copies; the pictures left as they were are sent by their own URL. */
    private void uploadAnnotations() {
        final List<QiNiuFileModel> files = new ArrayList<>();
        // Only annotated entries produce upload files, in list order; untouched pictures keep
        // their server URL.
        for (String path : annotated) {
            if (path != null) {
                QiNiuFileModel file = new QiNiuFileModel();
                file.setFrom(0);
                file.setType(TeacherUtils.TYPE.IMG);
                file.setPath(path.replace("file://", ""));
                file.setHasConnected(false);
                file.setIsuploaded(false);
                file.setSuccessed(false);
                // Each file gets its target URL before upload; the same URL is later registered
                // and sent as the picture address.
                file.setUrl(TeacherUtils.createUploadUrl(this, TeacherUtils.TYPE.IMG));
                file.setFileHZ("jpg");
                files.add(file);
            }
        }
        // Loading stays shown through the whole chain and is hidden on a failure or after
        // edit_answer finishes.
        showLoading();
        TeacherUtils.upload(files, null, uploaded -> {
            // A partial failure stops before any attachment is registered, so the teacher can tap
            // 完成 again to repeat the whole upload.
            if (!TeacherUtils.isAllUploaded(uploaded)) {
                hideLoading();
                showToast("部分文件上传失败，请重试");
                return;
            }
            addAttachments(files, 0);
        });
    }

    /** Registers the uploaded copies one after another, then sends the marking. */
    private void addAttachments(final List<QiNiuFileModel> files, final int index) {
        // The chain ends once every file is registered; with no annotated pictures it goes
        // straight to submission.
        if (index >= files.size()) {
            submitCorrection(files);
            return;
        }
        QiNiuFileModel file = files.get(index);
        HttpRequests.createSchoolRequest(this, "attachment/add")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("attachment", file.getUrl())
                .addParams("filename", file.getPath())
                .addParams("filekind", TeacherUtils.getFileKind(file.getType()))
                .addParams("filesize", TeacherUtils.getFileSize(file))
                .addParams("filetype", file.getFileHZ())
                .addParams("sort", String.valueOf(index + 1))
                .addParams("hash", getResourceHash())
                .addParams("modules_type", "14")
                .build().execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        // The next request is sent only after this one succeeds, so attachments
                        // are registered in order and a failure stops the chain.
                        addAttachments(files, index + 1);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure edit_answer is never sent and the page stays open.
                        hideLoading();
                        showToast(ret.getMsg());
                    }
                });
    }

    private void submitCorrection(List<QiNiuFileModel> files) {
        StringBuilder pictures = new StringBuilder();
        // Cursor into files; since files holds only the annotated entries in the same order, it
        // advances only when annotated.get(i) is non-null. Example: annotated [null, a, null, b]
        // gives originals[0], files[0] url, originals[2], files[1] url.
        int uploaded = 0;
        for (int i = 0; i < originals.size(); i++) {
            pictures.append(i > 0 ? "," : "").append(annotated.get(i) != null ? files.get(uploaded++).getUrl() : originals.get(i));
        }
        HttpRequests.createSchoolRequest(this, "exercise_new/edit_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", getIntent().getStringExtra("exercise_id"))
                .addParams("student_id", String.valueOf(getIntent().getIntExtra("student_id", 0)))
                .addParams("class_id", TextUtils.isEmpty(getIntent().getStringExtra("class_id")) ? "" : getIntent().getStringExtra("class_id"))
                .addParams("answer_pic", pictures.toString())
                .addParams("resource_hash", getResourceHash())
                .build().execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        // RESULT_OK tells the caller the marking was saved so it can reload the
                        // answers.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Hides loading whether the request succeeded or failed.
                        super.onAfter();
                        hideLoading();
                    }
                });
    }

    /**
     * The first call fixes the hash for this page instance; a retry after a failure reuses it.
     */
    private String getResourceHash() {
        if (resourceHash == null) {
            resourceHash = TeacherUtils.createResourceHash();
        }
        return resourceHash;
    }
}
