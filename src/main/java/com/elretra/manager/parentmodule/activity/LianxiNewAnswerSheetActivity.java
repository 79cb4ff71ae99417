/*
 * Shows a student's answer sheet for one exercise and lets the student submit correction photos.
 * initData reads question_type and exercise_id from the intent and calls loadExerciseInfo. That
 * request, on success, chains loadMyAnswers, and loadMyAnswers then runs refreshViews.
 * refreshViews uses computeStates to set the mode flags and flatten the questions, then fills the
 * title, summary, answer images, question rows, subjective images and correction grid. In
 * correction mode the picked photos go through pendingUploads and uploadedUrls (keyed by pick
 * index) to uploadImages, submitAttachments and submitCorrection, which reloads the screen. A
 * draggable answer button opens LianxiNewTiganActivity when it is tapped.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.AttachModel;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel.QuestionBean;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.FileUtils;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LianxiNewAnswerSheetActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private ScrollView scrollView;
    private TextView answerButton;
    private TextView commitButton;
    private LinearLayout answerLayout;
    private LinearLayout subjectLayout;
    private LinearLayout correctionLayout;
    private RecyclerView answerRecycle;
    private RecyclerView questionRecycle;
    private RecyclerView subjectRecycle;
    private RecyclerView correctionRecycle;
    private TextView questionTitle;
    private TextView lxText;
    private TextView hintText;
    private TextView answerToggle;
    private MarqueeTextView titleView;
    private NormalAdapter answerImageAdapter;
    private NormalAdapter detailAdapter;
    private NormalAdapter subjectAnswerAdapter;
    private BaseAdapter correctionAdapter;
    /**
     * Set by computeStates. When true, refreshViews shows the commit button and an editable
     * correction grid.
     */
    private boolean isCorrection;
    /**
     * Only assigned inside computeStates' answer-shown branch, so it keeps its earlier value when
     * that branch is not taken.
     */
    private boolean hasAnswerImages;
    /**
     * Set by computeStates. It decides whether refreshViews shows a score summary and whether
     * setupDetailList shows correct answers for fill-in and open questions.
     */
    private boolean isAnswerShown;
    /**
     * Starts as an empty model and is replaced when the info request returns data. Every later
     * step reads it, so it is not null by the time refreshViews runs.
     */
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    /**
     * Flat list of question rows that computeStates rebuilds and the detail adapter binds. Parent
     * questions and their children sit side by side as separate rows.
     */
    private List<QuestionBean.DetailsBean> detailList = new ArrayList<>();
    private LianxiMyAnswerModel answerModel = new LianxiMyAnswerModel();
    /**
     * Flipped on each click of answerToggle. It starts true, so the first click hides the answer
     * image grid.
     */
    private boolean answerExpanded = true;
    /**
     * Positional format; question_count 10 and student_score "85" give "共10题，目前得分85分".
     */
    private String scoreFormat = "共%1$s题，目前得分%2$s分";
    private String correctCountFormat = "共%1$s题，目前正确%2$s题";
    private String totalScoreFormat = "共%1$s分，最终%2$s分";
    /**
     * Takes three values. refreshViews appends the "%" after formatting, because the pattern has
     * no literal percent sign.
     */
    private String errorCountFormat = "共%1$s题，错误%2$s题，正确率%3$s";
    private IconTextView backButton;
    /**
     * Read from the intent. The value "2" hides the draggable answer button.
     */
    private String questionType;
    private String exerciseId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lx_answer_commit_zipi;
    }

    @Override
    public void initView() {
        scrollView = findView(R.id.scrollView);
        answerButton = findView(R.id.lx_answer_button);
        commitButton = findView(R.id.lx_answer_commit_button);
        answerLayout = findView(R.id.lx_daan_layout);
        subjectLayout = findView(R.id.lx_zhu_layout);
        correctionLayout = findView(R.id.lx_ding_layout);
        answerRecycle = findView(R.id.lx_daan_recycle);
        questionRecycle = findView(R.id.lx_ti_recycle);
        subjectRecycle = findView(R.id.lx_zhu_recycle);
        correctionRecycle = findView(R.id.lx_ding_recycle);
        questionTitle = findView(R.id.lx_ti_title);
        lxText = findView(R.id.lx_lx);
        hintText = findView(R.id.lx_ti_xianshi);
        answerToggle = findView(R.id.lx_daan_shouqi);
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        // Only the back button gets a click listener here. The toggle, commit button and answer
        // button get their listeners later, in refreshViews and setupAnswerButton.
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Must be present in the intent, because setupAnswerButton calls equals on it without a
        // null check.
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");
        // Cached before any touch can reach onTouch, which clamps the dragged button to these
        // screen bounds.
        displayMetrics = getResources().getDisplayMetrics();
        loadData();
    }


    private void loadData() {
        // Button visibility is set before the network calls, so it does not depend on their
        // outcome.
        setupAnswerButton();
        loadExerciseInfo();
    }
    /**
     * 一进入查看练习详情
     **/
    private void loadExerciseInfo() {
        // This loading indicator covers both chained requests. It is hidden in this request's
        // failure callbacks, or in onAfter of loadMyAnswers.
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDetaileModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> model) {
                        onDetailLoaded(model);
                    }

                    private void onDetailLoaded(BaseModel<LianXiDetaileModel> model) {
                        // The model is reset and then overwritten only when data is present. A
                        // response without data therefore leaves an empty detail model instead of
                        // stale values.
                        if (detailModel != null)
                            detailModel = new LianXiDetaileModel();
                        if (model.getData() != null) {
                            detailModel = model.getData();
                        }
                        // The answers are fetched only after the detail has arrived, because
                        // refreshViews and computeStates read both models together.
                        loadMyAnswers();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                });
    }

    /**
     * 查看学生作答详情
     **/
    private void loadMyAnswers() {
        // Fetches the answers of the student in the session for this exercise; is_student marks
        // the request as the student's own view.
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> model) {
                        onMyAnswersLoaded(model);
                    }

                    private void onMyAnswersLoaded(BaseModel<LianxiMyAnswerModel> model) {
                        // refreshViews runs only when data is present. An empty response leaves
                        // the views as they were, apart from the error snackbar.
                        if (answerModel != null)
                            answerModel = new LianxiMyAnswerModel();
                        if (model.getData() != null) {
                            answerModel = model.getData();
                            refreshViews();
                        }

                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Closes the loading indicator opened in loadExerciseInfo, ending the
                        // two-request chain.
                        hideLoading();
                    }
                });
    }

    private void refreshViews() {
        // Must run first, since every branch below reads the flags and the detailList that it
        // produces.
        computeStates();
        hintText.setVisibility(View.GONE);
        lxText.setText(Utils.formatNumber(answerModel.getSize()));
        // Correction mode shows the commit button with its label and reserves 82 pixels below the
        // scroll view. The other branches reset that margin to 0.
        if (isCorrection) {
            commitButton.setText("提交订正");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setOnClickListener(this);
            titleView.setText("订正练习");
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 82);
            scrollView.setLayoutParams(params);
            correctionLayout.setVisibility(View.VISIBLE);
            setupCorrectionAdapter();
        } else {
            // Outside correction mode, the correction section appears only when the server already
            // holds correction images, and setupCorrectionAdapter then shows them read-only.
            if (answerModel.getCorrect() == null || answerModel.getCorrect().size() == 0) {
                commitButton.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(params);
                titleView.setText("我的作答卷");
                correctionLayout.setVisibility(View.GONE);
            } else {
                commitButton.setVisibility(View.GONE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                scrollView.setLayoutParams(params);
                titleView.setText("我的作答卷");
                correctionLayout.setVisibility(View.VISIBLE);
                setupCorrectionAdapter();
            }
        }

        // The answer image block and its expand or collapse toggle appear only when computeStates
        // found answer images.
        if (hasAnswerImages) {
            answerLayout.setVisibility(View.VISIBLE);
            answerToggle.setOnClickListener(this);
            setupAnswerImages(answerRecycle);
        } else {
            answerLayout.setVisibility(View.GONE);
        }
        // The summary depends on the detail status and on is_score. For example, status 4 without
        // scoring, with 10 questions, 2 errors and percentage "80", gives "共10题，错误2题，正确率80%".
        if (isAnswerShown && detailModel.getStatus() == 8) {
            if (answerModel.getIs_score() == 1) {
                questionTitle.setText(String.format(scoreFormat, String.valueOf(answerModel.getQuestion_count()),
                        answerModel.getStudent_score()));
            } else {
                questionTitle.setText(String.format(correctCountFormat, String.valueOf(answerModel.getQuestion_count()),
                        String.valueOf(answerModel.getRight_count())));
            }
        } else if (isAnswerShown && (detailModel.getStatus() == 4 || detailModel.getStatus() == 5)) {
            if (answerModel.getIs_score() == 1) {
                questionTitle.setText(String.format(totalScoreFormat, String.valueOf(answerModel.getScore()),
                        answerModel.getStudent_score()));
            } else {
                questionTitle.setText(String.format(errorCountFormat, String.valueOf(answerModel.getQuestion_count()),
                        String.valueOf(answerModel.getErr_count()), answerModel.getPercentage()) + "%");
            }
        } else {
            // When answers are not shown, or the status matches neither branch, only the question
            // count is displayed.
            questionTitle.setText("共" + answerModel.getQuestion_count() + "题");
        }
        setupDetailList(questionRecycle);
        // Subjective answer images are shown only when exist_subject is 1.
        if (detailModel.getExist_subject() == 1) {
            subjectLayout.setVisibility(View.VISIBLE);
            setupSubjectAnswers(subjectRecycle);
        } else {
            subjectLayout.setVisibility(View.GONE);
        }
    }

    //订正图片列表
    private void setupCorrectionAdapter() {
        // The adapter and grid are built once. Later calls, for example after the photo picker
        // returns, only refresh the existing adapter.
        if (correctionAdapter == null) {
            // Works in two modes. If the server holds correction images, each item shows one of
            // them read-only. Otherwise the items are the local picks, each with a delete button,
            // followed by an add tile.
            correctionAdapter = new BaseAdapter() {

                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    if (answerModel.getCorrect() != null && answerModel.getCorrect().size() != 0) {
                        SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        IconTextView imgDelete = (IconTextView) holder.getView(R.id.imgDelete);
                        imgDelete.setVisibility(View.GONE);
                        img.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiNewAnswerSheetActivity.this, answerModel.getCorrect().get(position), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
                    } else {
                        if (position < localImagePaths.size()) {
                            SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                            IconTextView imgDelete = (IconTextView) holder.getView(R.id.imgDelete);
                            String imagePath = localImagePaths.get(position);
                            img.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiNewAnswerSheetActivity.this, imagePath, img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
                            imgDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes the pick at the bound position and refreshes the
                                    // whole grid, so the remaining items rebind with shifted
                                    // positions.
                                    localImagePaths.remove(position);
                                    correctionAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // The position past the last local pick is the add tile, which opens
                            // the photo picker.
                            ImageView active_img_add = (ImageView) holder.getView(R.id.active_img_add);
                            active_img_add.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickPhotos();
                                }
                            });
                        }
                    }
                }

                @Override
                public int getLayoutId(int position) {
                    if (answerModel.getCorrect() != null && answerModel.getCorrect().size() != 0) {
                        return R.layout.lianxi_img_layout;
                    } else {
                        // Positions below the pick count use the image layout, and the extra
                        // position uses the add-tile layout, matching onBindItem.
                        if (position < localImagePaths.size()) {
                            return R.layout.lianxi_img_layout;
                        }
                        return R.layout.lianxi_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    if (answerModel.getCorrect() != null && answerModel.getCorrect().size() != 0) {
                        return answerModel.getCorrect().size();
                    } else {
                        // With 3 picks this returns 4 (three images plus the add tile). Once
                        // maxImageCount (9) is reached it returns 9, and the add tile disappears.
                        return localImagePaths.size() >= maxImageCount ? maxImageCount : localImagePaths.size() + 1;
                    }
                }
            };
            // Rebuilds the preview list from whichever source the grid is showing, then opens the
            // pager at the tapped position.
            correctionAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(final int position) {
                    if (previewImagePaths != null || previewImagePaths.size() != 0) {
                        previewImagePaths.clear();
                    }
                    if (answerModel.getCorrect() != null && answerModel.getCorrect().size() != 0) {
                        previewImagePaths.addAll(answerModel.getCorrect());
                    } else {
                        previewImagePaths.addAll(localImagePaths);
                    }
                    PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, ParentUtils.buildImageList(LianxiNewAnswerSheetActivity.this, previewImagePaths), position);
                }
            });

            // Four columns. Auto-measure lets the grid size itself to its content inside the
            // scroll view.
            GridLayoutManager mg = new GridLayoutManager(this, 4);
            mg.setAutoMeasureEnabled(true);
            correctionRecycle.setLayoutManager(mg);
            correctionRecycle.setAdapter(correctionAdapter);

        } else {
            correctionAdapter.notifyDataSetChanged();
        }
    }

    private void pickPhotos() {
        // Requests only the remaining slots, so 6 existing picks allow 3 more. Request code 10 is
        // matched in onActivityResult.
        PhotoPicker.start(this, maxImageCount - localImagePaths.size(), 10);
    }


    /**
     * Final step of the submit chain. answer_pic carries the uploaded URLs, comma-joined in pick
     * order.
     */
    private void submitCorrection() {
        uploadedAnswerPics = joinUploadedUrls();
        HttpRequests.createSchoolRequest(this, "exercise_new/correct")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("answer_pic", uploadedAnswerPics)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        onCorrectionSubmitted(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                    @Override
                    public void onBefore() {
                        hideLoading();
                    }

                    // After success it reloads the exercise from the start, so the screen shows
                    // the server state. It also posts an EventMessage2 with code 100888 to
                    // EventBus subscribers.
                    private void onCorrectionSubmitted(ws_ret model) {
                        SnackbarUtils.showShortSnackbar(answerRecycle, "提交成功！");
                        loadExerciseInfo();
                        EventBus.getDefault().post(new EventMessage2(100888));
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }
                });
    }

    /**
     * Chooses one of three paths. With nothing pending it goes straight to submitAttachments. If
     * every entry is already remote, the entries are copied into uploadedUrls under the same keys.
     * Otherwise local files are uploaded on a new thread.
     */
    private void uploadImages() {
        showLoading();
        if (pendingUploads == null || pendingUploads.size() == 0) {
            submitAttachments();
        } else if (allFilesRemote()) {
            for (int i = 0; i < pendingUploads.size(); i++) {
                uploadedUrls.append(pendingUploads.keyAt(i), pendingUploads.get(pendingUploads.keyAt(i)));
            }
            submitAttachments();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadLocalFiles();
                }
            }).start();
        }
    }

    private boolean allFilesRemote() {
        for (int i = 0; i < pendingUploads.size(); i++) {
            if (pendingUploads.get(pendingUploads.keyAt(i)).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    private String stripFilePrefix(String path) {
        return path.substring(8, path.length());
    }

    /**
     * Remote entries are copied directly. Each local entry is processed by Utils.processImage and
     * uploaded, and its URL is stored under the entry's own key. Completion order therefore does
     * not affect which pick a URL belongs to.
     */
    private void uploadLocalFiles() {
        for (int i = 0; i < pendingUploads.size(); i++) {
            try {
                // Captured as final per iteration so the asynchronous upload callback records its
                // URL under the correct pick index.
                final int key = pendingUploads.keyAt(i);
                if (!pendingUploads.get(pendingUploads.keyAt(i)).startsWith("file://")) {
                    uploadedUrls.append(key, pendingUploads.get(pendingUploads.keyAt(i)));
                } else {
                    Utils.processImage(this, stripFilePrefix(pendingUploads.get(pendingUploads.keyAt(i)).toString()),
                            new Utils.FileUploadCallback() {
                                @Override
                                public void onProcessed(String filePath) {
                                    HttpRequests.createTokenPostRequest(LianxiNewAnswerSheetActivity.this, Utils.getUploadUrl(LianxiNewAnswerSheetActivity.this))
                                            .file(filePath)
                                            .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                                @Override
                                                public void onSuccess(BaseModel<UploadFileModel> model) {
                                                   onUploaded(model);
                                                }

                                                @Override
                                                public void onFail(ws_ret ret) {
                                                    SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                                                    hideLoading();
                                                }

                                                private void onUploaded(BaseModel<UploadFileModel> model) {
                                                    if (model != null) {
                                                        uploadedUrls.append(key, model.getData().getUrl());
                                                        // Submission starts only when every pending key has
                                                        // a URL. With 3 entries whose uploads finish in the
                                                        // order 2, 0, 1, the third callback triggers
                                                        // submitAttachments.
                                                        if (uploadedUrls.size() == pendingUploads.size()) {
                                                            submitAttachments();
                                                        }
                                                    }
                                                }
                                            });
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                SnackbarUtils.showShortSnackbar(answerRecycle, "上传失败，请重新上传！");
            }
        }
    }

    /**
     * Registers the uploaded files as attachments; only on success does the chain continue to
     * submitCorrection.
     */
    private void submitAttachments() {
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(this)
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", Utils.createHash())
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        onAttachmentsAdded(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(answerRecycle, ret.getMsg());
                    }

                    private void onAttachmentsAdded(ws_ret model) {
                        submitCorrection();
                    }
                });
    }

    /**
     * Builds one attachment entry per pending key, pairing the uploaded URL with the original
     * path, type and size. It returns an empty string when nothing is pending.
     */
    private String buildAttachmentJson() {
        String result = "";
        if (pendingUploads == null || pendingUploads.size() == 0) {
            return result;
        }
        List<AttachModel.AttachmentEntity> attachments = new ArrayList<>();
        for (int i = 0; i < pendingUploads.size(); i++) {
            AttachModel.AttachmentEntity attachment = new AttachModel.AttachmentEntity();
            int key = pendingUploads.keyAt(i);
            attachment.setAttach(uploadedUrls.get(key));
            attachment.setFilekind(2);
            attachment.setFiletype(pendingUploads.get(key).substring(pendingUploads.get(key).indexOf(".") + 1));
            attachment.setFilename(pendingUploads.get(key));
            attachment.setFilesize((int) FileUtils.getFileSize(pendingUploads.get(key), 2));
            attachment.setPlaytime(0);
            attachment.setSort(0);
            attachments.add(attachment);
        }
        // Calling excludeFieldsWithModifiers with no arguments makes Gson exclude no modifiers, so
        // static and transient fields are serialized too.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        // Wraps the array as {"attachment":[...]}, the shape sent in the attachment parameter.
        result = "{\"attachment\":" + gson.toJson(attachments) + "}";
        return result;
    }

    /**
     * Joins the URLs in ascending key order, that is pick order. Keys {0:"a", 1:"b", 2:"c"} give
     * "a,b,c" once the trailing comma is removed; no URLs give "".
     */
    private String joinUploadedUrls() {
        if (uploadedUrls.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        SparseArray<String> sortedUrls = sortByKey(uploadedUrls);
        for (int i = 0; i < uploadedUrls.size(); i++) {
            sb.append(sortedUrls.get(sortedUrls.keyAt(i)));
            sb.append(",");
        }
        if (sortedUrls.size() != 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Copies the array with its keys sorted ascending through a plain list sort, keeping each
     * key's value.
     */
    private SparseArray<String> sortByKey(SparseArray<String> array) {
        SparseArray<String> res = new SparseArray<>();
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < array.size(); i++) {
            keys.add(array.keyAt(i));
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            res.append(keys.get(i), array.get(keys.get(i)));
        }
        return res;
    }

    /**
     * For each subjective answer it prefers the annotated (postil) image and falls back to the
     * original when the postil string is empty. It returns early, leaving the grid untouched, when
     * there are no answers.
     */
    private void setupSubjectAnswers(RecyclerView subjectRecycle) {
        List<String> answers = new ArrayList<>();
        if (answerModel.getSubject().getAnswer() == null || answerModel.getSubject().getAnswer().size() == 0)
            return;
        for (int i = 0; i < answerModel.getSubject().getAnswer().size(); i++) {
            if (!answerModel.getSubject().getAnswer().get(i).getPostil().isEmpty()) {
                answers.add(answerModel.getSubject().getAnswer().get(i).getPostil());
            } else {
                answers.add(answerModel.getSubject().getAnswer().get(i).getOriginal());
            }
        }
        if (subjectAnswerAdapter != null) {
            subjectAnswerAdapter.notifyDataSetChanged();
        }
        // A new adapter over the freshly built list is created on every refresh and replaces the
        // previous one on the grid.
        subjectAnswerAdapter = new NormalAdapter<String>(answers, R.layout.lianxi_img_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                IconTextView imgDelete = (IconTextView) holder.getView(R.id.imgDelete);
                imgDelete.setVisibility(View.GONE);
                img.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiNewAnswerSheetActivity.this, answers.get(position), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
            }
        };
        subjectAnswerAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, ParentUtils.buildImageList(LianxiNewAnswerSheetActivity.this, answers), position);
            }
        });
        GridLayoutManager mg = new GridLayoutManager(this, 4);
        mg.setAutoMeasureEnabled(true);
        subjectRecycle.setLayoutManager(mg);
        subjectRecycle.setAdapter(subjectAnswerAdapter);
    }

    /**
     * Binds one row per detailList entry. The row's columns show the label, the correct answer,
     * the student's answer and a status or score text, depending on whether answers are revealed.
     */
    private void setupDetailList(RecyclerView recyclerView) {
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
        }
        detailAdapter = new NormalAdapter<QuestionBean.DetailsBean>(detailList, R.layout.item_lx_ding_3tim) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                TextView lx1 = (TextView) holder.getView(R.id.lx_1);
                IconTextView lx2 = (IconTextView) holder.getView(R.id.lx_2);
                IconTextView lx3 = (IconTextView) holder.getView(R.id.lx_3);
                IconTextView lx4 = (IconTextView) holder.getView(R.id.lx_4);
                // The score suffix is added only when both the exercise score and the row score
                // differ from "0"; number "3", type 1 and score "5" give "3.选择题(5分)".
                if ((detailModel.getScore().equals("0")) || (detailList.get(position).getScore().equals("0"))) {
                    lx1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()));
                } else {
                    lx1.setText(detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()) +
                            "(" + detailList.get(position).getScore() + "分)");
                }
                // Answers count as hidden while the current time in seconds is not past end_time,
                // unless the exercise is type 1 with answer_show 1, or the answer status is 5.
                if (System.currentTimeMillis() / 1000 <= detailModel.getEnd_time() && (detailModel.getType() != 1 || detailModel.getAnswer_show() != 1) && answerModel.getStatus() != 5) {
                    //答案未公开：只显示自己的作答
                    lx2.setVisibility(View.GONE);
                    lx3.setVisibility(View.GONE);
                    lx4.setVisibility(View.VISIBLE);
                    if (detailList.get(position).getChild() == null || detailList.get(position).getChild().size() == 0) {
                        String my_answer;
                        switch (detailList.get(position).getTypeid()) {
                            case 1:
                                my_answer = detailList.get(position).getMy_answer();
                                break;

                            case 2:
                                // A judgement answer of "0" maps to the error icon string, and any
                                // other value maps to the right icon string.
                                my_answer = detailList.get(position).getMy_answer().equals("0") ? getResources().getString(R.string.icon_ex_error) : getResources().getString(R.string.icon_ex_right);
                                break;

                            default:
                                // For other question types the column shows one of two
                                // not-yet-graded labels, chosen from type, answer_show, status and
                                // status_student.
                                my_answer = (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2)) && detailModel.getStatus_student() == 1 ? "未自批" : "未批";
                                break;
                        }
                        lx4.setText(my_answer);
                        lx4.setTextColor(getResources().getColor(R.color._212121));
                    } else {
                        // A parent row with children shows only its number; its children follow as
                        // their own rows, as flattened by computeStates.
                        lx1.setText(detailList.get(position).getNumber() + ".");
                        lx2.setVisibility(View.GONE);
                        lx3.setVisibility(View.GONE);
                        lx4.setVisibility(View.GONE);
                    }
                } else {
                    if (detailList.get(position).getChild() == null || detailList.get(position).getChild().size() == 0) {
                        lx2.setVisibility(View.VISIBLE);
                        lx3.setVisibility(View.VISIBLE);
                        lx4.setVisibility(View.VISIBLE);
                        String numberText;
                        String typeValue;
                        int textColor;
                        // Unscored rows map is_right "1", "2" and "3" to fixed labels and colours.
                        // Any other value falls back to the not-graded label in grey.
                        if ((detailModel.getScore().equals("0")) || (detailList.get(position).getScore().equals("0"))) {
                            numberText = detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid());
                            if (detailList.get(position).getIs_right().equals("1")) {
                                typeValue = "错";
                                textColor = R.color._fe8380;
                            } else if (detailList.get(position).getIs_right().equals("2")) {
                                typeValue = "半对";
                                textColor = R.color._ff9500;
                            } else if (detailList.get(position).getIs_right().equals("3")) {
                                typeValue = "对";
                                textColor = R.color._81c77e;
                            } else {
                                typeValue = (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2)) && detailModel.getStatus_student() == 1 ? "未自批" : "未批";
                                textColor = R.color._9B9B9B;
                            }
                        } else {
                            numberText = detailList.get(position).getNumber() + "." + getTypeName(detailList.get(position).getTypeid()) + "(" + detailList.get(position).getScore() + "分)";
                            // Scored rows show the student's score, for example "4分", or the
                            // not-graded label when my_score is empty.
                            if (detailList.get(position).getMy_score().isEmpty()) {
                                typeValue = (detailModel.getType() == 1 && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 2)) && detailModel.getStatus_student() == 1 ? "未自批" : "未批";
                            } else
                                typeValue = detailList.get(position).getMy_score() + "分";
                            textColor = R.color._212121;
                        }
                        int answerVisibility = View.VISIBLE;
                        int myAnswerVisibility = View.GONE;
                        String answer;
                        String my_answer;
                        int typeId = detailList.get(position).getTypeid();
                        // Types other than choice (1) and judgement (2) show a fixed hint instead
                        // of the answer, and only when isAnswerShown; the student's answer column
                        // stays hidden.
                        if (typeId != 1 && typeId != 2) {
                            if (isAnswerShown) {
                                answer = "答案见图片或纸质";
                            } else {
                                answer = "";
                                answerVisibility = View.GONE;
                            }
                            my_answer = "";
                        } else {
                            if (typeId == 1) {
                                answer = "答案 " + detailList.get(position).getAnswer();
                                my_answer = detailList.get(position).getMy_answer();
                            } else {
                                // Judgement answers use the same "0" mapping as the student's
                                // answer, with the correct one prefixed by "答案 ".
                                answer = detailList.get(position).getAnswer().equals("0") ? "答案 " + getResources().getString(R.string.icon_ex_error) : "答案 " + getResources().getString(R.string.icon_ex_right);
                                my_answer = detailList.get(position).getMy_answer().equals("0") ? getResources().getString(R.string.icon_ex_error) : getResources().getString(R.string.icon_ex_right);
                            }
                            myAnswerVisibility = View.VISIBLE;
                        }
                        lx1.setText(numberText);
                        lx2.setText(answer);
                        lx2.setVisibility(answerVisibility);
                        lx3.setText(my_answer);
                        lx3.setVisibility(myAnswerVisibility);
                        lx4.setText(typeValue);
                        lx4.setTextColor(getResources().getColor(textColor));
                    } else {
                        lx2.setVisibility(View.GONE);
                        lx3.setVisibility(View.GONE);
                        lx4.setVisibility(View.GONE);
                        lx1.setText(detailList.get(position).getNumber() + ".");
                    }
                }
            }
        };
        ParentUtils.setupListLayout(this, recyclerView);
        recyclerView.setAdapter(detailAdapter);
    }


    /**
     * Shows the exercise's answer images in a three-column grid; tapping one opens the pager at
     * that image.
     */
    private void setupAnswerImages(RecyclerView answerRecycle) {
        if (answerImageAdapter != null) {
            answerImageAdapter.notifyDataSetChanged();
        }
        answerImageAdapter = new NormalAdapter<String>(detailModel.getAnswer(), R.layout.ex_img_two_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                SimpleDraweeView img = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                TextView imgDelete = (TextView) holder.getView(R.id.imgDelete);
                TextView imgDing = (TextView) holder.getView(R.id.imgDing);
                imgDing.setVisibility(View.GONE);
                imgDelete.setVisibility(View.GONE);
                img.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiNewAnswerSheetActivity.this, detailModel.getAnswer().get(position), img.getWidth(), img.getHeight(), Utils.IMGTYPE.WH)));
            }
        };
        answerImageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                PhotoPagerActivity.start(LianxiNewAnswerSheetActivity.this, ParentUtils.buildImageList(LianxiNewAnswerSheetActivity.this, detailModel.getAnswer()), position);
            }
        });
        ParentUtils.setupGridLayout(this, answerRecycle, 3);
        answerRecycle.setAdapter(answerImageAdapter);
    }

    /**
     * Derives the three mode flags and rebuilds detailList. Correction mode requires
     * status_student 4, answer_show 1 or status 3, and an answer status of 1, 4, 5 or 8.
     */
    private void computeStates() {
        if (detailModel.getStatus_student() == 4 &&
                (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3) &&
                (answerModel.getStatus() == 1 || answerModel.getStatus() == 4 || answerModel.getStatus() == 5 || answerModel.getStatus() == 8)) {
            isCorrection = true;
        } else {
            isCorrection = false;
        }
        // Answers are shown either for those same answer statuses with answer_show 1 or status 3,
        // or for a type 1 exercise with answer_show 0 once the current time in seconds passes
        // end_time.
        if ((isEditableStatus() && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3)) ||
                (detailModel.getType() == 1 && detailModel.getAnswer_show() == 0 && System.currentTimeMillis() / 1000 > detailModel.getEnd_time())) {
            if (detailModel.getAnswer() == null || detailModel.getAnswer().size() == 0) {
                hasAnswerImages = false;
            } else {
                hasAnswerImages = true;
            }
            isAnswerShown = true;
        } else {
            isAnswerShown = false;
        }

        if (detailModel != null) {

            // The list is cleared before refilling, so repeated refreshes after a reload do not
            // duplicate rows.
            if (detailList != null || detailList.size() != 0) {
                detailList.clear();
            }
            // Iterates answerModel's question list directly, so that list must be non-null
            // whenever refreshViews runs.
            for (QuestionBean questionModel : answerModel.getQuestion()) {
                if (questionModel != null) {
                    for (QuestionBean.DetailsBean details : questionModel.getDetails()) {
                        if (details == null) {
                            continue;
                        }
                        // A question with details [A, B(children b1, b2)] yields rows A, B, b1,
                        // b2. B keeps its child list, so setupDetailList renders it as a
                        // number-only header, and every row carries the parent question's type id.
                        if (details.getChild() == null || details.getChild().size() == 0) {
                            detailList.add(new QuestionBean.DetailsBean(null, questionModel.getType_id(), details.getQuestion_item_id(), details.getNumber(),
                                    details.getUuid(), details.getOption(), details.getAnswer(), details.getMy_answer(), details.getIs_right(),
                                    details.getVoice_key(), details.getVoice_size(), details.getIf_evaluate(), details.getMy_score(),
                                    details.getScore(), details.getWeike(), null));
                        } else {
                            detailList.add(new QuestionBean.DetailsBean(null, questionModel.getType_id(), details.getQuestion_item_id(), details.getNumber(),
                                    details.getUuid(), details.getOption(), details.getAnswer(), details.getMy_answer(), details.getIs_right(),
                                    details.getVoice_key(), details.getVoice_size(), details.getIf_evaluate(), details.getMy_score(),
                                    details.getScore(), details.getWeike(), details.getChild()));
                            for (QuestionBean.DetailsBean.ChildBean child : details.getChild()) {
                                detailList.add(new QuestionBean.DetailsBean(null, questionModel.getType_id(), child.getQuestion_item_id(), child.getNumber(),
                                        child.getUuid(), child.getOption(), child.getAnswer(), child.getMy_answer(), child.getIs_right(),
                                        child.getVoice_key(), child.getVoice_size(), child.getIf_evaluate(), child.getMy_score(),
                                        child.getScore(), child.getWeike(), null));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True for answer status 1, 4, 5 or 8, the same set computeStates checks for correction mode.
     */
    private boolean isEditableStatus() {
        return answerModel.getStatus() == 1 || answerModel.getStatus() == 4 ||
                answerModel.getStatus() == 5 || answerModel.getStatus() == 8;
    }

    private void setupAnswerButton() {
        //question_type 为 "2" 时不出现“答题”按钮
        if (questionType.equals("2")) {
            // Otherwise the button becomes visible and gets a touch listener, which handles both
            // dragging and tapping.
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setOnTouchListener(this);
        }
    }

    /**
     * Returns the label for types 1 to 4. Any other id gives an empty label, so a row title reads
     * only the number and a dot.
     */
    private String getTypeName(int typeId) {
        switch (typeId) {
            case 1:
                return "选择题";
            case 2:
                return "判断题";
            case 3:
                return "填空题";
            case 4:
                return "解答题";
            default:
                return "";
        }
    }


    /**
     * Raw screen coordinates. The down position is used for tap detection on release, and the last
     * position gives the per-move drag offset.
     */
    private int touchDownX;
    private int touchDownY;
    private int touchLastRawY;
    private int touchUpRawX;
    private int touchUpRawY;
    private int touchLastRawX;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.lx_answer_commit_button) {
            // Copies the local picks into pendingUploads under keys 0..n-1 and clears
            // uploadedUrls, so the completion count in uploadLocalFiles starts from zero.
            if (localImagePaths != null && localImagePaths.size() != 0) {
                pendingUploads.clear();
                uploadedUrls.clear();
                for (int i = 0; i < localImagePaths.size(); i++) {
                    pendingUploads.append(i, localImagePaths.get(i));
                }
                uploadImages();
            } else {
                SnackbarUtils.showShortSnackbar(answerRecycle, "请上传订正图片");
            }
        } else if (id == R.id.lx_answer_button) {
            onPause();
            Intent intent = new Intent(this, LianxiNewTiganActivity.class);
            intent.putExtra("model", detailModel);
            intent.putExtra("modelAnswer", answerModel);
            openActivity(intent);
        } else if (id == R.id.lx_daan_shouqi) {
            // Toggles the answer image grid and sets the toggle's label to match the new state.
            if (!answerExpanded) {
                answerToggle.setText("收起");
                answerRecycle.setVisibility(View.VISIBLE);
            } else {
                answerToggle.setText("展开");
                answerRecycle.setVisibility(View.GONE);
            }
            answerExpanded = !answerExpanded;
        }
    }

    private List<String> localImagePaths = new ArrayList<>();
    private final int maxImageCount = 9;
    /**
     * Both arrays share keys: pendingUploads holds the source path per pick index, and
     * uploadedUrls holds the URL uploaded for that same index.
     */
    private SparseArray<String> pendingUploads = new SparseArray<>();
    private SparseArray<String> uploadedUrls = new SparseArray<>();
    private String uploadedAnswerPics = "";
    /**
     * Reused buffer for the paths handed to the photo pager.
     */
    ArrayList<String> previewImagePaths = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 10) {
            List<String> images = data.getStringArrayListExtra("extra_result_selection_path");

            for (int i = 0; i < images.size(); i++) {
                localImagePaths.add("file://" + images.get(i));
            }

            setupCorrectionAdapter();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release is handled as back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Hands type 777 back to the calling activity as the result before closing.
        setResult(RESULT_OK,
                new Intent().putExtra("type", 777));
        finish();
        super.onBackPressed();
    }

    private DisplayMetrics displayMetrics;


    /**
     * Drags the answer button with the finger while keeping it inside the screen. A release close
     * to the press point opens the question screen.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        if (v.getId() == R.id.lx_answer_button) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchLastRawX = (int) motionEvent.getRawX();
                    touchDownX = (int) motionEvent.getRawX();
                    touchDownY = (int) motionEvent.getRawY();
                    touchLastRawY = (int) motionEvent.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Offset since the previous move event, so each move shifts the button
                    // incrementally from its current bounds.
                    int dx = (int) motionEvent.getRawX() - touchLastRawX;
                    int dy = (int) motionEvent.getRawY() - touchLastRawY;
                    final int left = v.getLeft() + dx;
                    final int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    int left2 = left;
                    int top2 = top;
                    // Each edge is clamped while the size is kept. With screen width 1080, button
                    // width 200 and a computed right edge of 1150, the bounds become left 880 and
                    // right 1080.
                    if (left2 < 0) {
                        left2 = 0;
                        right = 0 + v.getWidth();
                    }
                    if (top2 < 0) {
                        top2 = 0;
                        bottom = 0 + v.getHeight();
                    }
                    if (right > screenWidth) {
                        left2 = screenWidth - v.getWidth();
                        right = screenWidth;
                    }
                    if (bottom > screenHeight) {
                        top2 = screenHeight - v.getHeight();
                        bottom = screenHeight;
                    }
                    // Sets the bounds directly. The next layout pass can move the button back to
                    // the position in its layout parameters.
                    v.layout(left2, top2, right, bottom);
                    touchLastRawX = (int) motionEvent.getRawX();
                    touchLastRawY = (int) motionEvent.getRawY();
                    v.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touchUpRawX = (int) motionEvent.getRawX();
                    touchUpRawY = (int) motionEvent.getRawY();
                    // The release counts as a tap when the finger moved less than 5 px on both
                    // axes.
                    if (Math.abs(touchUpRawX - touchDownX) < 5 && Math.abs(touchUpRawY - touchDownY) < 5) {
                        onPause();
                        Intent intent = new Intent(this, LianxiNewTiganActivity.class);
                        intent.putExtra("model", detailModel);
                        intent.putExtra("modelAnswer", answerModel);
                        openActivity(intent);
                    }
                    break;
            }
        }
        // Consumes every event on the button, so a tap is recognised in ACTION_UP above rather
        // than through a click listener.
        return true;
    }
}
