/*
 * Lets a parent write a text record with up to nine photos and one chosen label, then publish it
 * to the school server. A watcher tracks the text length, a picker supplies photos that appear in
 * a three-column grid, and a second activity supplies the label; both pickers return through
 * onActivityResult. Publishing checks the input, then on a background thread prepares and uploads
 * each local photo, submits the uploaded urls as an attachment batch, and finally posts the record
 * with the comma-joined urls. localPaths and uploadedUrls share the image index as key, and the
 * batch goes out only when both hold the same number of entries.
 */
package com.elretra.manager.parentmodule.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.AttachModel;
import com.elretra.manager.parentmodule.response.ChengzhangBiaoqianModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishGrowthActivity extends BaseActivity implements View.OnClickListener {

    EditText inputEdit;
    TextView tipsText;
    RecyclerView imgRecycler;
    TextView labelText;
    IconTextView labelIcon;
    LinearLayout imgLayout;
    LinearLayout labelLayout;
    private BaseAdapter imageAdapter;
    private String uploadHash;
    private String content;
    private String picsParam;
    /**
     * Rebuilt on every publish attempt from imagePaths, keyed by list index 0..n-1.
     */
    private SparseArray<String> localPaths;
    /**
     * Filled under the same keys as localPaths as each upload succeeds; its size reaching
     * localPaths' size is the signal to submit.
     */
    private SparseArray<String> uploadedUrls;
    private IconTextView backButton;
    private IconTextView rightButton1;
    private IconTextView publishButton;
    private MarqueeTextView titleText;
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Character budget shown in the tip line; only the text watcher reads it.
     */
    private int maxLength = 500;
    /**
     * Label tree received in the "mList" extra and handed unchanged to the label picker each time
     * it opens.
     */
    private List<ChengzhangBiaoqianModel.ListEntity> labelModels=new ArrayList<>();
    /**
     * Stays -1 until the label picker returns a result, and publish refuses to proceed while it is
     * -1.
     */
    private int subLabelId=-1;
    private String unusedText="";
    private String subLabelTitle="";
    /**
     * Together with subLabelPosY, these hold the position the label picker returned and are sent
     * back to it so it can restore the previous selection.
     */
    private int subLabelPosX=-1;
    private int subLabelPosY=-1;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_publish_growth;
    }


    @Override
    public void initViews() {
        inputEdit = (EditText) findView(ParentResources.Id.etInput);
        tipsText = (TextView) findView(ParentResources.Id.tvTips);
        imgRecycler = (RecyclerView) findView(ParentResources.Id.rlvImg);
        labelText = (TextView) findView(ParentResources.Id.tvBiaoqian);
        labelIcon = (IconTextView) findView(ParentResources.Id.icon);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton1 = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        publishButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
        imgLayout = (LinearLayout) findView(ParentResources.Id.iconImg);
        labelLayout = (LinearLayout) findView(ParentResources.Id.iconBiaoqian);
        labelLayout.setOnClickListener(this);
        imgLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadIntentData();
    }

    void loadIntentData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Assumes the launching intent has extras; a missing extras bundle would throw here,
        // before the top bar and watcher are set up.
        labelModels=(List<ChengzhangBiaoqianModel.ListEntity>)getIntent().getExtras().getSerializable("mList");
        setupTopBar();
        addTextWatcher();
    }

    private void setupTopBar() {
        titleText.setText("个性发展记录");
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setClickable(true);
        publishButton.setText("发布");
        publishButton.setTextSize(17);
        publishButton.getPaint().setFakeBoldText(true);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });
    }

    private void addTextWatcher() {
        inputEdit.addTextChangedListener(textWatcher);
    }

    /**
     * The checks run in a fixed order: non-blank trimmed text first, then a chosen label. Only
     * after both pass is a new hash made and the text snapshotted into content, so later edits do
     * not change what is sent.
     */
    public void publish() {
        if (!hasContent()) {
            showMessage("个性发展记录内容不能为空");
            return;
        }

        if (subLabelId==-1) {
            showMessage("请为您的个性发展记录添加标签！");
            return;
        }
        Utils.hideKeyboard(this);
        // A fresh hash per attempt; it is sent with the attachment batch request.
        uploadHash = Utils.createHash();
        content = inputEdit.getText().toString();
        uploadPics(hasImages());
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private boolean hasImages() {
        return imagePaths.size() != 0;
    }

    /**
     * showLoading is paired with hideLoading in publishMicroBlog's onAfter, in submitAttachments'
     * onFail, and hideLoadingSafely on upload failures. Recreating both arrays keeps urls from an
     * earlier failed attempt from counting toward the current one.
     */
    private void uploadPics(boolean hasImages) {
        showLoading();
        localPaths = new SparseArray<String>();
        uploadedUrls = new SparseArray<String>();
        for (int i = 0; i < imagePaths.size(); i++) {
            localPaths.append(i, imagePaths.get(i));
        }

        if (hasImages) {
            if (allUploaded()) {
                publishMicroBlog(localPaths);
            } else {
                // Uploading runs off the UI thread, so callbacks reached from it use
                // hideLoadingSafely and showToast, which post to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLocalImages();
                    }
                }).start();
            }
        } else {
            publishMicroBlog(localPaths);
        }

    }

    private boolean allUploaded() {
        boolean uploaded = true;
        for (int i = 0; i < localPaths.size(); i++) {
            int imageKey = localPaths.keyAt(i);
            if (localPaths.get(imageKey).startsWith("file://")) {
                uploaded = false;
                break;
            }
        }
        return uploaded;
    }


    /**
     * Example: keys 0 and 1 holding "a" and "b" give "a,b,", and the trailing comma is then
     * removed to make "a,b". An empty array yields "".
     */
    private String joinPaths(SparseArray<String> pics) {
        StringBuffer buffer = new StringBuffer();
        SparseArray<String> sorted = sortByKey(pics);

        for (int i = 0; i < pics.size(); i++) {
            buffer.append(sorted.get(sorted.keyAt(i)));
            buffer.append(",");
        }

        if (sorted.size() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * Copies the values into a new array in ascending key order so the joined list follows the
     * order the images had in the grid.
     */
    private SparseArray<String> sortByKey(SparseArray<String> pics) {
        SparseArray<String> result = new SparseArray<String>();

        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            keys.add(pics.keyAt(i));
        }

        Collections.sort(keys);

        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            result.append(key, pics.get(key));
        }

        return result;
    }

    // Uploads every local image; the attachments are submitted once all of them have a url
    private void uploadLocalImages() {
        for (int i = 0; i < localPaths.size(); i++) {
            try {
                final int key = localPaths.keyAt(i);
                // Entries without the prefix already count as uploaded and are copied as they are,
                // so they still count toward the size check in handleUpload.
                if (!localPaths.get(key).startsWith("file://")) {
                    uploadedUrls.append(key, localPaths.get(key));
                } else {
                    // The path handed to Utils.prepareImage is the stored entry with its first
                    // eight characters removed; the upload request starts only from onFileReady.
                    Utils.prepareImage(this, stripFilePrefix(localPaths.get(key).toString()), new Utils.FileUploadCallback() {
                        @Override
                        public void onFileReady(final String path) {
                            // Each image gets its own upload request, and key is captured as final
                            // so the returned url lands under the same index whatever order
                            // responses come back in.
                            HttpRequests.createTokenPostRequest(PublishGrowthActivity.this, ParentUtils.getUploadUrl(PublishGrowthActivity.this))
                                    .file(path)
                                    .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> t) {
                                            handleUpload(t);
                                        }

                                        @Override
                                        public void onFail(ws_ret response) {
                                            // A failed upload leaves its key without a url, so
                                            // nothing is submitted and the user is told.
                                            hideLoadingSafely();
                                            showToast("上传失败，请重新上传！");
                                        }

                                        public void handleUpload(BaseModel<UploadFileModel> uploadModel) {
                                            // A null model adds nothing, so the two sizes never
                                            // meet and no batch is submitted for this attempt.
                                            if (uploadModel != null) {
                                                uploadedUrls.append(key, uploadModel.getData().getUrl());

                                                if (uploadedUrls.size() == localPaths.size()) {
                                                    submitAttachments(uploadedUrls);
                                                }
                                            }
                                        }


                                    });
                        }
                    });
                }
            } catch (Exception e) {
                // An exception while starting one image's upload is reported, but the loop goes on
                // to the remaining images.
                e.printStackTrace();
                hideLoadingSafely();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Runs only after every image has a url. On success it publishes using the uploaded urls in
     * place of the local paths; on failure it stops the spinner and shows the server message.
     */
    private void submitAttachments(final SparseArray<String> pics) {
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(this)
                .addParams("attachment", buildAttachJson())
                .addParams("hash", uploadHash)
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret t) {
                        handleAttachments(t);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(inputEdit, response.getMsg());
                    }

                    public void handleAttachments(ws_ret ws_ret) {
                        publishMicroBlog(pics);
                    }
                });
    }

    private String buildAttachJson() {
        List<AttachModel.AttachmentEntity> attachs = new ArrayList<>();
        for (int i = 0; i < localPaths.size(); i++) {
            int key = localPaths.keyAt(i);
            AttachModel.AttachmentEntity attach = new AttachModel.AttachmentEntity();
            attach.setAttach(uploadedUrls.get(key));
            attach.setFilekind(2);
            attach.setFiletype(localPaths.get(key).substring(localPaths.get(key).indexOf(".") + 1));
            attach.setFilename(localPaths.get(key));
            attach.setFilesize(0);
            attach.setPlaytime(0);
            attach.setSort(0);
            attachs.add(attach);
        }

        String json = new GsonBuilder()
                .excludeFieldsWithModifiers()
                .create()
                .toJson(attachs);
        return "{\"attachment\":" + json + "}";
    }

    /**
     * isDestroyed needs API 17, hence the annotation. Once the activity is destroyed, nothing is
     * posted to the UI thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideLoadingSafely() {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showToast(final String message) {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarUtils.showShortSnackbar(imgRecycler, message);
                }
            });
        }
    }

    private String stripFilePrefix(String localImage) {
        return localImage.substring(8, localImage.length());
    }

    /**
     * Called with localPaths when there are no images (giving an empty pics value) or when all
     * entries are already uploaded, and with uploadedUrls after the attachment batch succeeds.
     */
    private void publishMicroBlog(SparseArray<String> pics) {
        if (pics.size() != 0) {
            picsParam = joinPaths(pics);
        } else {
            picsParam = "";
        }

        HttpRequests.createSchoolRequest(this, "micro_blog_new/publish")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("content", content)
                .addParams("sub_label_id",String.valueOf(subLabelId))
                .addParams("pics", picsParam)
                .addParams("is_parent","1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> t) {
                        handlePublished(t);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        SnackbarUtils.showShortSnackbar(imgRecycler, response.getMsg());
                    }

                    // Posts two event codes on the default EventBus so subscribers elsewhere can
                    // react to the new record, then closes this screen.
                    public void handlePublished(BaseModel<ws_ret> result) {
                        SnackbarUtils.showShortSnackbar(imgRecycler, "发布成功");
                        EventBus.getDefault().post(new EventMessage2(100214));
                        EventBus.getDefault().post(new EventMessage2(10021));
                        finish();

                    }
                });
    }

    /**
     * Trims first, so text made only of spaces or newlines counts as empty.
     */
    private boolean hasContent() {
        return !TextUtils.isEmpty(inputEdit.getText().toString().trim());
    }

    /**
     * onTextChanged keeps the whole current text and afterTextChanged reports what is left.
     * Example: 120 characters typed leaves 500 - 120 = 380 shown in the tip.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence typedText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence typedText, int strStart, int i1, int strLength) {
            this.typedText = typedText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            tipsText.setText("还可以输入" + (maxLength - typedText.length()) + "个字");
        }
    };

    /**
     * The first call creates the adapter and grid; later calls only refresh it, and they all read
     * imagePaths directly.
     */
    private void setupImageGrid() {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    // Positions below the image count are photos; the one position past them is
                    // the add tile.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(ParentResources.Id.imgAnswer);
                        IconTextView imgDelete = (IconTextView) holder.getView(ParentResources.Id.imgDelete);
                        String url = Utils.buildImageUrl(PublishGrowthActivity.this, imagePaths.get(position), imgAnswer.getWidth(), imgAnswer.getHeight(), Utils.IMGTYPE.WH);
                        imgAnswer.setImageURI(Utils.parseUri(url));
                        imgDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //remove selected position
                                imagePaths.remove(position);
                                // With no images left the grid is hidden instead of refreshed, so
                                // the add tile disappears along with the photos.
                                if (imagePaths.size() == 0) {
                                    imgRecycler.setVisibility(View.GONE);
                                } else {
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        });

                        imgAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                List<String> paths = new ArrayList<String>();
                                paths.add(imagePaths.get(position));
                                // The preview gets the whole list and starts at the tapped image.
                                PhotoPagerActivity.start(PublishGrowthActivity.this, imagePaths, position);
                            }
                        });
                    } else {
                        ((ImageView) holder.getView(ParentResources.Id.active_img_add)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages();
                            }
                        });

                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (position < imagePaths.size()) {
                        return ParentResources.Layout.active_feed_img_layout;
                    } else {
                        return ParentResources.Layout.active_feed_img_add_layout;
                    }

                }

                // Shows one extra cell for the add tile while fewer than nine images are chosen.
                // Example: 3 images give 4 cells; 9 images give exactly 9 and no add tile.
                @Override
                public int getItemCount() {
                    if (imagePaths.size() >= 9) {
                        return 9;
                    } else {
                        return imagePaths.size() + 1;
                    }
                }
            };

            // Three columns; auto-measure lets the grid size itself to its rows.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setAutoMeasureEnabled(true);
            imgRecycler.setHasFixedSize(true);
            imgRecycler.setLayoutManager(gridLayoutManager);
            imgRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void pickImages() {
        // Asks only for the room left under the nine-image cap. Example: with 4 chosen, the picker
        // allows 5 more. The last argument is the request code handled as case 1 below.
        PhotoPicker.startPicker(this, 9 - imagePaths.size(), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i<paths.size(); i++) {
                        imagePaths.add("file://" + paths.get(i));
                    }
                    if (imagePaths.size() != 0) {
                        imgRecycler.setVisibility(View.VISIBLE);
                        setupImageGrid();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The label picker returns its choice under the same keys this screen sends it
                    // in onClick, so reopening the picker starts from this selection.
                    subLabelId=data.getIntExtra("sub_label_id",-1);
                    subLabelTitle=data.getStringExtra("sub_label_title");
                    subLabelPosX=data.getIntExtra("sub_label_poss",-1);
                    subLabelPosY=data.getIntExtra("sub_label_posY",-1);
                    refreshLabel();
                }
                break;
        }
    }

    /**
     * Shows the chosen label's title and recolors both the text and the icon in the highlight
     * color.
     */
    private void refreshLabel() {
        labelText.setText(subLabelTitle);
        labelText.setTextColor(getResources().getColor(ParentResources.Color2._007AFF));
        labelIcon.setTextColor(getResources().getColor(ParentResources.Color2._007AFF));
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only if there are no images and the text is empty without trimming;
        // otherwise the user must confirm losing the draft.
        if (imagePaths.size() == 0 && TextUtils.isEmpty(inputEdit.getText().toString())) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }

    private void showExitDialog() {
        DialogBuilder.getInstance().with(this, "", "你的个性发展记录还没有提交，退出后内容将会被清空！").setButtons("确定", "取消")
                .setListener(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        inputEdit.setText("");
                        if (imagePaths.size() != 0) {
                            imagePaths.clear();
                        }
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that was added in initData.
        inputEdit.removeTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.iconImg) {
            // The toolbar image button enforces the same nine-image cap as the grid; below the cap
            // it opens the picker for the remaining count.
            if (imagePaths.size() == 9) {
                showMessage("最多选择9张照片");
            } else {
                pickImages();
            }
        } else if (id == ParentResources.Id.iconBiaoqian) {
            // Passes the current label selection and position so the picker can show it; the
            // result comes back as request code 2.
            Intent intent = new Intent(this, ChengzhangBiaoqianActivity.class);
            intent.putExtra("mList", (Serializable)labelModels);
            intent.putExtra("sub_label_poss", subLabelPosX);
            intent.putExtra("sub_label_posY",subLabelPosY);
            intent.putExtra("sub_label_id",subLabelId);
            startActivityForResult(intent, 2);
        }
    }
}
