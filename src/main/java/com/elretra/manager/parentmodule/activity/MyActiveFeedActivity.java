package com.elretra.manager.parentmodule.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.AttachModel;
import com.elretra.manager.parentmodule.response.HuodongVideoFiles;
import com.elretra.manager.parentmodule.response.MyFeedModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.whj.k12ijkplayer.VideoPlayer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in these fields and is read by the upload callbacks, so a submit reads
 * whatever imagePaths and videoFiles hold when its callbacks run.
 */
public class MyActiveFeedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request values that are filled in just before the edit request: content in onClick, album
     * and enclosure in submitFeedback.
     */
    private String content, enclosure, album;
    private String activityId;
    /**
     * Chosen once per submit in onClick; it is sent both to add_batch and as resource_hash to
     * edit_feedback.
     */
    private String resourceHash;
    private List<String> imagePaths = new ArrayList<>();
    private List<HuodongVideoFiles> videoFiles = new ArrayList<>();
    /**
     * Collects the videos that count as done in this submit; submitFeedback prefers this list over
     * videoFiles when it is non-empty.
     */
    private List<HuodongVideoFiles> uploadedVideos = new ArrayList<>();
    /**
     * Snapshot of imagePaths keyed by list index, made in submitAll so that upload callbacks keep
     * to the order they had at submit time.
     */
    private SparseArray<String> selectedPaths;
    /**
     * Maps the same index keys to final image URLs; uploads finish in any order, so joinValues
     * sorts by key before joining.
     */
    private SparseArray<String> uploadedUrls;
    private BaseAdapter imageAdapter;
    private BaseAdapter videoAdapter;
    private MyFeedModel feedModel;
    private IconTextView backButton, submitButton, imgIcon, videoIcon;
    private MarqueeTextView titleView;
    EditText feedText;
    RecyclerView feedImgList, feedVideoList;

    @Override
    public int getLayoutResId() {
        return ParentResources.Layout.activity_my_active_feed;
    }

    @Override
    public void initView() {
        feedText = (EditText) findView(ParentResources.Id.etFeedText);
        feedImgList = (RecyclerView) findView(ParentResources.Id.rlvFeedImg);
        feedVideoList = (RecyclerView) findView(ParentResources.Id.rlvFeedVideo);
        imgIcon = (IconTextView) findView(ParentResources.Id.iconImg);
        videoIcon = (IconTextView) findView(ParentResources.Id.iconViedeo);

        backButton = (IconTextView)findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView)findView(ParentResources.Id.normal_topbar_title);
        submitButton = (IconTextView)findView(ParentResources.Id.normal_topbar_right2);
        // The back arrow goes through onBackPressed so that unsaved text or images bring up the
        // exit dialog.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        showLoadingDialog();
        String dataStr = getIntent().getDataString();
        activityId = dataStr.substring(dataStr.indexOf("=") + 1);
        setupTopBar();
        // The loading dialog shown above is dismissed only inside this request's callbacks.
        loadFeedback();
        feedText.addTextChangedListener(textWatcher);
        imgIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
    }

    private void setupTopBar() {
        titleView.setText("我的感想");
        submitButton.setText("提交");
        submitButton.setTextSize(14);
        submitButton.setClickable(true);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }


    /*加载我对活动的反馈*/
    private void loadFeedback() {
        // Requests this student's feedback for the activity, keyed by activity id and the
        // logged-in student id.
        HttpRequests.createSchoolTokenRequest(this, "activity/feedback_info")
                .with(MyActiveFeedActivity.this)
                .addParams("activity_id",String.valueOf(activityId))
                .addParams("student_id", String.valueOf(ParentUtils.getLoginInfo(this).getDetails().getStudent_id()))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<MyFeedModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MyFeedModel> model) {
                        handleFeedback(model);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoadingDialog();
                        SnackbarUtils.showShortSnackbar(feedText, ret.getMsg());
                    }

                    // Leaves the form empty when no data comes back or the student name is blank,
                    // which is taken here to mean no feedback exists yet.
                    public void handleFeedback(BaseModel<MyFeedModel> model) {
                        dismissLoadingDialog();
                        feedModel = model.getData();
                        if (feedModel == null || TextUtils.isEmpty(feedModel.getStudent_name())) {
                            return;
                        }
                        feedText.setText(feedModel.getContent());
                        if (feedModel.getAlbum() != null && feedModel.getAlbum().size() > 0) {
                            for (int i = 0; i < feedModel.getAlbum().size(); i++) {
                                imagePaths.add(feedModel.getAlbum().get(i));
                                refreshImageList();
                            }
                        }
                        // The enclosure field holds the video list as a JSON array string, and
                        // parsing it replaces videoFiles as a whole.
                        if (feedModel.getEnclosure() != null && feedModel.getEnclosure().length() > 0) {
                            Gson gson = new Gson();
                            videoFiles = gson.fromJson(feedModel.getEnclosure(), new TypeToken<List<HuodongVideoFiles>>() {
                            }.getType());
                            refreshVideoList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        dismissLoadingDialog();

                    }
                });
    }

    /*判断是否选择了图片*/
    private boolean hasImages() {
        return imagePaths.size() != 0;
    }

    /*判断是否选择了视频*/
    private boolean hasVideos() {
        return videoFiles.size() != 0;
    }

    /*是否填写了内容*/
    private boolean validateContent() {
        // Only the text is required; a feedback with attachments but no text is refused.
        if (TextUtils.isEmpty(content)) {
            SnackbarUtils.showShortSnackbar(feedText, "请填写你的感想");
            return false;
        }
        return true;
    }

    /*追加图片或者视频附件*/
    private void addAttachments(final boolean hasImage) {
        // Registers the uploaded files with the server and only then submits the feedback, so the
        // edit request is sent only after add_batch succeeds.
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(MyActiveFeedActivity.this)
                .addParams("attachment", buildAttachmentJson(hasImage))
                .addParams("hash", resourceHash)
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleAddBatch(result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoadingDialog();
                        SnackbarUtils.showShortSnackbar(feedText, ret.getMsg());
                    }

                    // Continues the submit chain; on failure the chain stops here and the user
                    // sees the error message.
                    public void handleAddBatch(ws_ret result) {
                        submitFeedback();

                    }
                });
    }

    /*静默追加文件*/
    private void addAttachmentsSilently(final boolean hasImage) {
        // Sends the same add_batch request but leaves the chain to its caller, which goes on with
        // video upload or submit without waiting for this reply.
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(MyActiveFeedActivity.this)
                .addParams("attachment", buildAttachmentJson(hasImage))
                .addParams("hash", resourceHash)
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleAddBatch(result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoadingDialog();
                        SnackbarUtils.showShortSnackbar(feedText, ret.getMsg());
                    }

                    public void handleAddBatch(ws_ret result) {

                    }
                });
    }

    /*提交感想*/
    private void submitFeedback() {
        // uploadedUrls is created in submitAll, so this method must only run after submitAll; with
        // no images album is sent as an empty string.
        if (uploadedUrls.size() != 0) {
            album = joinValues(uploadedUrls);
        } else {
            album = "";
        }
        // Uploaded videos win; otherwise an all-remote list is sent as is. An empty videoFiles
        // counts as all remote, so no videos gives enclosure "[]".
        if (uploadedVideos.size() != 0) {
            try {
                enclosure = videoFilesToJson(uploadedVideos);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (allVideosRemote()) {
            try {
                enclosure = videoFilesToJson(videoFiles);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            enclosure = "";
        }
        HttpRequests.createSchoolRequest(this, "activity/edit_feedback")
                .with(MyActiveFeedActivity.this)
                .addParams("activity_id", String.valueOf(activityId))
                .addParams("content", content)
                .addParams("album", album)
                .addParams("resource_hash", resourceHash)
                .addParams("enclosure", enclosure)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        handleEdit(result);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoadingDialog();
                        SnackbarUtils.showShortSnackbar(feedText, ret.getMsg());
                    }

                    public void handleEdit(ws_ret result) {
                        // Posts event code 10006 with a null payload to the default EventBus
                        // before the screen closes.
                        EventBus.getDefault().post(new EventMessage2<>(10006, null));
                        dismissLoadingDialog();
                        finish();
                    }
                });
    }

    /*生成视频url json text*/
    private String videoFilesToJson(List<HuodongVideoFiles> filesList) throws JSONException {
        // Writes the five fields of each video in list order; an empty list yields "[]".
        JSONArray videosArray = new JSONArray();

        for (int i = 0; i < filesList.size(); i++) {
            JSONObject singleVideo = new JSONObject();
            singleVideo.put("name", filesList.get(i).getName());
            singleVideo.put("key", filesList.get(i).getKey());
            singleVideo.put("type", filesList.get(i).getType());
            singleVideo.put("size", filesList.get(i).getSize());
            singleVideo.put("uuid", filesList.get(i).getUuid());

            videosArray.put(singleVideo);
        }

        return videosArray.toString();
    }

    /*生成attach model json text*/
    private String buildAttachmentJson(boolean hasImages) {
        // Builds one entry per image or per video, each with filekind 2 and zero size, play time
        // and sort.
        List<AttachModel.AttachmentEntity> attachmentEntities = new ArrayList<>();
        AttachModel.AttachmentEntity attachmentEntity;
        if (hasImages) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                int key = selectedPaths.keyAt(i);
                attachmentEntity = new AttachModel.AttachmentEntity();
                // Each image's URL is looked up by the same index key, so uploadedUrls must
                // already hold every key that selectedPaths has.
                attachmentEntity.setAttach(uploadedUrls.get(key));
                attachmentEntity.setFilekind(2);
                attachmentEntity.setFiletype(selectedPaths.get(key).substring(selectedPaths.get(key).indexOf(".") + 1));
                attachmentEntity.setFilename(selectedPaths.get(key));
                attachmentEntity.setFilesize(0);
                attachmentEntity.setPlaytime(0);
                attachmentEntity.setSort(0);
                attachmentEntities.add(attachmentEntity);
            }
        } else {
            // Video keys are the uploaded URLs by now, because uploadVideos writes each new URL
            // into the same object that videoFiles holds.
            for (int i = 0; i < videoFiles.size(); i++) {
                attachmentEntity = new AttachModel.AttachmentEntity();
                attachmentEntity.setAttach(videoFiles.get(i).getKey());
                attachmentEntity.setFilekind(2);
                attachmentEntity.setFiletype(videoFiles.get(i).getKey().substring(videoFiles.get(i).getKey().indexOf(".") + 1));
                attachmentEntity.setFilename(videoFiles.get(i).getKey());
                attachmentEntity.setFilesize(0);
                attachmentEntity.setPlaytime(0);
                attachmentEntity.setSort(0);
                attachmentEntities.add(attachmentEntity);
            }
        }
        // excludeFieldsWithModifiers() with no arguments clears Gson's default exclusions, so
        // static and transient fields are written too; the array is wrapped as
        // {"attachment":[...]}.
        return "{\"attachment\":" + new GsonBuilder()
                .excludeFieldsWithModifiers()
                .create()
                .toJson(attachmentEntities) + "}";
    }

    /**
     * Reuses the resource hash of the loaded feedback when it has one, so an edit keeps its hash;
     * otherwise each call makes a new UUID.
     */
    private String getResourceHash() {
        if (feedModel == null) {
            return Utils.createUuid();
        } else {
            if (!TextUtils.isEmpty(feedModel.getResource_hash())) {
                return feedModel.getResource_hash();
            } else {
                return Utils.createUuid();
            }
        }
    }

    /**
     * Joins the values in ascending key order with commas, e.g. {2:"c", 0:"a", 1:"b"} gives
     * "a,b,c"; an empty array gives "".
     */
    private String joinValues(SparseArray<String> sparseArray) {
        StringBuffer sb = new StringBuffer();
        SparseArray<String> sorted = sortedByKey(sparseArray);
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sorted.keyAt(i);
            sb.append(sorted.get(key));
            sb.append(",");
        }
        // Drops the trailing comma that the loop adds after the last value.
        if (sorted.size() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Copies the array with its keys added in ascending order, which keeps append cheap and makes
     * keyAt(i) follow key order.
     */
    private SparseArray<String> sortedByKey(SparseArray<String> spa) {
        SparseArray<String> sorted = new SparseArray<>();
        List<Integer> keyList = new ArrayList<>();
        for (int i = 0; i < spa.size(); i++) {
            keyList.add(spa.keyAt(i));
        }
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            int key = keyList.get(i);
            sorted.append(key, spa.get(key));
        }
        return sorted;
    }

    /*刷新照片列表*/
    private void refreshImageList() {
        // The adapter is built only once; later calls just notify it of changes.
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    // Positions below the image count show an image; the one position after the
                    // images shows the add button.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(ParentResources.Id.imgAnswer);
                        IconTextView imgDelete = (IconTextView) holder.getView(ParentResources.Id.imgDelete);
                        imgAnswer.setImageURI(Utils.parseUri(Utils.buildImageUrl(MyActiveFeedActivity.this, imagePaths.get(position),
                                imgAnswer.getWidth(), imgAnswer.getHeight(), Utils.IMGTYPE.WH)));
                        imgDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // position is the one captured when the row was bound; the full
                                // notify rebinds every row so the captured positions line up
                                // again.
                                imagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                        imgAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the full-screen pager on the tapped image, with the whole
                                // list to swipe through.
                                PhotoPagerActivity.launch(MyActiveFeedActivity.this, imagePaths, position);
                            }
                        });
                    } else {
                        ImageView addImgButton = (ImageView) holder.getView(ParentResources.Id.active_img_add);
                        addImgButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages();
                            }
                        });
                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    // Picks the layout the same way onBindItem does, so each cell inflates the
                    // layout its binding expects.
                    if (position < imagePaths.size()) {
                        return ParentResources.Layout.active_feed_img_layout;
                    } else {
                        return ParentResources.Layout.active_feed_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    // Up to 49 images give size + 1 cells, e.g. 3 images give 4 with the add cell
                    // at position 3; at 50 the count stops at 50 and no add cell is shown.
                    if (imagePaths.size() >= 50) {
                        return 50;
                    } else {
                        return imagePaths.size() + 1;
                    }
                }
            };
            // Three columns; auto-measure lets the grid take its content height.
            GridLayoutManager manager = new GridLayoutManager(this, 3);
            manager.setAutoMeasureEnabled(true);
            feedImgList.setHasFixedSize(true);
            feedImgList.setLayoutManager(manager);
            feedImgList.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /*刷新视频列表*/
    private void refreshVideoList() {
        // An empty or null list hides the video section and leaves any adapter as it is.
        if (videoFiles == null || videoFiles.size() == 0) {
            feedVideoList.setVisibility(View.GONE);
            return;
        }
        feedVideoList.setVisibility(View.VISIBLE);
        if (videoAdapter == null) {
            videoAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return videoFiles.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    ImageView iconAttachment = (ImageView) holder.getView(ParentResources.Id.icon_attachment);
                    TextView videoName = (TextView) holder.getView(ParentResources.Id.content);
                    IconTextView videoDelete = (IconTextView) holder.getView(ParentResources.Id.item_jiaxiao_publish_video_delete);
                    videoName.setText(videoFiles.get(position).getName());
                    iconAttachment.setImageResource(ParentUtils.getFileIcon(videoFiles.get(position).getType()));
                    videoDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoFiles.remove(position);
                            videoAdapter.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                protected int getLayoutId(int position) {
                    return ParentResources.Layout.item_huodong_feed_video;
                }
            };
            videoAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    VideoPlayer.with(MyActiveFeedActivity.this)
                            .setTitle(videoFiles.get(position).getName())
                            .setUrl(videoFiles.get(position).getKey())
                            .start();
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            feedVideoList.setHasFixedSize(true);
            feedVideoList.setLayoutManager(manager);
            feedVideoList.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    private void pickImages() {
        // Asks for no more than the room left under 50, e.g. 47 images already allow 3 more;
        // result code 1 routes the reply to the image branch.
        final int MAX_COUNT = 50;
        PhotoPicker.selectImages(this, MAX_COUNT - imagePaths.size(), 1);
    }

    private void pickVideos() {
        // Up to 9 videos per pick, whatever is already in the list; the result comes back under
        // request code 2.
        final int MAX_COUNT = 9;
        PhotoPicker.selectVideos(this, MAX_COUNT, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored and both lists stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            List<String> selectedPath;
            ArrayList<Uri> selectedUris;
            String path;
            switch (requestCode) {
                case 1:
                    selectedPath = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i < selectedPath.size(); i++) {
                        imagePaths.add("file://" + selectedPath.get(i));
                    }
                    refreshImageList();
                    break;
                case 2:
                    selectedUris = data.getParcelableArrayListExtra("extra_result_selection");
                    // The URI list and the path list are read as parallel lists: item i of each
                    // describes the same video.
                    selectedPath = (List<String>) data.getSerializableExtra("extra_result_selection_path"); //獲取存放的視頻的名字

                    for (int i = 0; i < selectedUris.size(); i++) {
                        Uri item = selectedUris.get(i);
                        // The media store row for the URI gives the file size; the cursor is moved
                        // to its first row before reading.
                        Cursor cursor = getContentResolver().query(item, null, null, null, null);
                        assert cursor != null;
                        cursor.moveToFirst();
                        // Name is the text after the last "/", type the text after the last ".",
                        // e.g. "/sd/v/clip.mp4" gives "clip.mp4" and "mp4".
                        path = selectedPath.get(i);
                        HuodongVideoFiles videoFile = new HuodongVideoFiles();
                        try {
                            videoFile.setName(path.substring(path.lastIndexOf("/") + 1));
                            videoFile.setKey("file://" + path);
                            videoFile.setType(path.substring(path.lastIndexOf(".") + 1));
                            videoFile.setSize(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
                            // Each new video gets the existing feedback hash if one exists,
                            // otherwise a fresh UUID of its own.
                            videoFile.setUuid(getResourceHash());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The file is added even if a setter above threw, keeping whatever fields
                        // were set before the exception.
                        videoFiles.add(videoFile);
                    }

                    refreshVideoList();
                    break;
            }

        }
    }

    /*首先上传图片*/
    private void submitAll(final boolean hasImages, final boolean hasVideos) {
        // The dialog stays up until the chain ends in finish, or a failure path dismisses it.
        showLoadingDialog();
        // Rebuilds the per-submit maps from the current images, keyed 0..n-1, and empties the
        // uploaded-videos list so retries start clean.
        selectedPaths = new SparseArray<>();
        uploadedUrls = new SparseArray<>();
        uploadedVideos.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            selectedPaths.append(i, imagePaths.get(i));
        }
        if (hasImages) {
            // Images that are all remote skip upload and go straight into uploadedUrls; in this
            // branch no add_batch call is made for images.
            if (allImagesRemote()) {
                for (int i = 0; i < selectedPaths.size(); i++) {
                    int key = selectedPaths.keyAt(i);
                    uploadedUrls.append(key, selectedPaths.get(key));
                }
                if (hasVideos) {
                    if (allVideosRemote()) {
                        submitFeedback();
                    } else {
                        uploadVideos();
                    }
                } else {
                    submitFeedback();
                }

            } else {
                // Local images are compressed and uploaded off the main thread; the rest of the
                // chain runs from the upload callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages(hasVideos);
                    }
                }).start();
            }
        } else if (hasVideos) {
            // Only videos: all remote means a direct submit, otherwise upload them on a background
            // thread.
            if (allVideosRemote()) {
                submitFeedback();
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideos();
                    }
                }).start();
            }
        } else {
            submitFeedback();
        }
    }

    /**
     * For each index key, a remote path is copied into uploadedUrls as it is and a local one is
     * compressed and then uploaded.
     */
    private void uploadImages(final boolean hasVideos) {
        for (int i = 0; i < selectedPaths.size(); i++) {
            try {
                final int key = selectedPaths.keyAt(i);
                // Remote entries count toward the completion check below without any network call.
                if (!selectedPaths.get(key).startsWith("file://")) {
                    uploadedUrls.append(key, selectedPaths.get(key));
                    continue;
                }
                // Local images go through compression first, and the upload starts from the file
                // path that compression hands back.
                System.gc();
                // 处理本地图片
                Utils.compressImage(this, stripFilePrefix(selectedPaths.get(key).toString()), new Utils.FileUploadCallback() {
                    @Override
                    public void onPrepared(String filePath) {
                        // 上传文件
                        HttpRequests.createTokenPostRequest(
                                MyActiveFeedActivity.this,
                                Utils.getUploadUrl(MyActiveFeedActivity.this))
                                .file(filePath)
                                .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                    @Override
                                    public void onSuccess(BaseModel<UploadFileModel> model) {
                                        handleUpload(model);
                                    }

                                    @Override
                                    public void onFail(ws_ret ret) {
                                        // A failed image upload leaves its key without a url, so
                                        // nothing is sent and the user is told.
                                        hideLoading();
                                        showMessage("上传失败，请重新上传！");
                                    }

                                    // The URL is stored under the image's own index key, so order
                                    // is kept even when uploads finish out of order.
                                    public void handleUpload(BaseModel<UploadFileModel> model) {
                                        if (model != null) {
                                            uploadedUrls.append(key, model.getData().getUrl());
                                            // Only the callback that fills the last key goes on;
                                            // e.g. 3 images with one remote go on once the second
                                            // upload returns.
                                            if (uploadedUrls.size() == selectedPaths.size()) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // With videos, images are registered without waiting
                                                        // and the chain goes on to videos; without videos,
                                                        // add_batch then calls submitFeedback.
                                                        if (hasVideos) {

                                                            addAttachmentsSilently(true);
                                                            if (allVideosRemote()) {
                                                                submitFeedback();
                                                            } else {
                                                                uploadVideos();
                                                            }
                                                        } else {
                                                            addAttachments(true);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }
                                    }
                                });

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                showMessage("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Remote videos go into uploadedVideos at once; each local one is uploaded, and the count
     * check in the success callback starts the last step.
     */
    private void uploadVideos() {
        for (int i = 0; i < videoFiles.size(); i++) {
            try {
                final int fileIndex = i;
                if (!videoFiles.get(i).getKey().startsWith("file://")) {
                    uploadedVideos.add(videoFiles.get(i));
                    continue;
                }
                System.gc();
                // Video files are uploaded as they are, without compression, from the key with the
                // prefix dropped.
                HttpRequests.createTokenPostRequest(
                        MyActiveFeedActivity.this,
                        Utils.getUploadUrl(MyActiveFeedActivity.this))
                        .file(stripFilePrefix(videoFiles.get(i).getKey().toString()))
                        .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                            @Override
                            public void onSuccess(BaseModel<UploadFileModel> model) {
                                handleUpload(model);
                            }

                            @Override
                            public void onFail(ws_ret ret) {
                                // On a video upload failure nothing is added to uploadedVideos, so
                                // this check only passes if the list was already full. A failed
                                // video therefore leaves the size check unmet, so the loading
                                // dialog is closed and a retry message is shown.
                                hideLoading();
                                showMessage("上传失败，请重新上传！");
                                if (uploadedVideos.size() == videoFiles.size()) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addAttachments(false);
                                        }
                                    }).start();
                                }

                            }

                            // Adds the finished video and then sets the returned URL as the key of
                            // every done entry with the same name, which also updates the shared
                            // object in videoFiles.
                            public void handleUpload(final BaseModel<UploadFileModel> model) {
                                if (model != null) {
                                    uploadedVideos.add(videoFiles.get(fileIndex));
                                    try {
                                        for (int j = 0; j < uploadedVideos.size(); j++) {
                                            if (uploadedVideos.get(j).getName().equals(videoFiles.get(fileIndex).getName())) {
                                                uploadedVideos.get(j).setKey(model.getData().getUrl());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Once every video is done, add_batch registers them and then
                                    // calls submitFeedback, which sends uploadedVideos as the
                                    // enclosure.
                                    if (uploadedVideos.size() == videoFiles.size()) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                addAttachments(false);
                                            }
                                        }).start();
                                    }
                                }
                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
                hideLoading();
                showMessage("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Callable from upload callbacks and worker threads: the dismiss is posted to the UI thread
     * and skipped once the screen is destroyed, which needs API 17 for isDestroyed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideLoading() {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showMessage(final String msg) {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarUtils.showShortSnackbar(feedImgList, msg);
                }
            });
        }
    }

    /*图片是否被上传到了远端*/
    private boolean allImagesRemote() {
        for (int i = 0; i < selectedPaths.size(); i++) {
            int key = selectedPaths.keyAt(i);
            if (selectedPaths.get(key).startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    /*视频是否被上传到了远端*/
    private boolean allVideosRemote() {
        for (int i = 0; i < videoFiles.size(); i++) {
            if (videoFiles.get(i).getKey().startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    private String stripFilePrefix(String file) {
        return file.substring(8, file.length());
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves at once only when there are no images and no text; video changes alone do not
        // bring up the dialog.
        if (imagePaths.size() == 0 && TextUtils.isEmpty(feedText.getText().toString())) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    /**
     * On confirm, clears the text and images before finishing, so nothing from this screen is
     * sent.
     */
    private void confirmExit() {
        DialogBuilder.getInstance().create(this, "退出反馈", "您修改的内容还没有提交，退出后将不会被保存！").setButtonText("确定", "取消").setConfirmListener(new DialogBuilder.ConfirmListener() {
            @Override
            public void onConfirm() {
                feedText.setText("");
                if (imagePaths.size() != 0) {
                    imagePaths.clear();
                }
                finish();
            }
        }).show();
    }

    /**
     * One handler for the image, video and submit buttons, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.iconImg) {
            pickImages();
        } else if (v.getId() == ParentResources.Id.iconViedeo) {
            pickVideos();
        } else if (v.getId() == ParentResources.Id.normal_topbar_right2) {
            Utils.hideSoftKeyboard(this);
            // The hash and the text are captured before validation and upload, so the whole submit
            // chain reads these fixed values.
            resourceHash = getResourceHash();
            content = feedText.getText().toString();
            if (validateContent()) {
                submitAll(hasImages(), hasVideos());
            }
        }
    }

}
