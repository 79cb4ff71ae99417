package com.elretra.manager.parentmodule.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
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
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.AttachModel;
import com.elretra.manager.parentmodule.response.HuodongVideoFiles;
import com.elretra.manager.parentmodule.response.MyFeedModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.whj.k12ijkplayer.VideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the image icon, the video icon and the title bar's right button, and tells
 * them apart by view id in onClick.
 */
public class StudentMyActiveFeedActivity extends BaseActivity implements View.OnClickListener {

    private List<String> imageList = new ArrayList();
    private List<HuodongVideoFiles> videoList = new ArrayList();
    private BaseAdapter imageAdapter;
    private BaseAdapter videoAdapter;
    EditText feedEditText;
    RecyclerView feedImgList;
    RecyclerView feedVideoList;
    /**
     * activityId comes from the intent data. content and resourceHash are captured when submit is
     * pressed and read later by the request builders.
     */
    private String activityId, content, resourceHash;
    private MyFeedModel feedModel;
    /**
     * Album and enclosure strings that submitFeedback builds and sends.
     */
    private String albumJson, enclosureJson;
    private IconTextView imageIcon, videoIcon, backButton, submitButton;
    private MarqueeTextView titleView;
    /**
     * Snapshot of imageList taken at submit time, keyed by list position from 0 to n-1.
     */
    private SparseArray<String> imagePaths;
    /**
     * Final URL for each image, under the same key it has in imagePaths. Entries come from server
     * URLs copied directly or from upload successes.
     */
    private SparseArray<String> uploadedImageUrls;
    /**
     * Videos whose key is a server path at submit time. Upload successes add the same objects that
     * videoList holds.
     */
    private List<HuodongVideoFiles> uploadedVideos = new ArrayList();

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_my_active_feed;
    }

    @Override
    public void initView() {
        feedEditText = findView(ParentResources.Id.etFeedText);
        feedImgList = findView(ParentResources.Id.rlvFeedImg);
        feedVideoList = findView(ParentResources.Id.rlvFeedVideo);
        imageIcon = findView(ParentResources.Id.iconImg);
        videoIcon = findView(ParentResources.Id.iconViedeo);
        backButton = findView(ParentResources.Id.normal_topbar_back);
        titleView = findView(ParentResources.Id.normal_topbar_title);
        submitButton = findView(ParentResources.Id.normal_topbar_right2);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the back arrow through onBackPressed so the unsaved-changes dialog applies
                // there too.
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        showLoading();
        String dataString = getIntent().getDataString();
        // The activity id is everything after the first "=", so data ending "?id=42" gives "42".
        // If there is no "=", indexOf returns -1 and the whole string is kept.
        activityId = dataString.substring(dataString.indexOf("=") + 1);
        initTitleBar();
        loadFeedback();
        feedEditText.addTextChangedListener(contentWatcher);
        imageIcon.setOnClickListener(this);
        videoIcon.setOnClickListener(this);
    }

    private void initTitleBar() {
        titleView.setText("我的感想");
        submitButton.setText("提交");
        submitButton.setTextSize(14);
        // Turns the title bar's right button into the submit button. onClick recognises it by its
        // id.
        submitButton.setClickable(true);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    private void loadFeedback() {
        // Asks for the saved feedback of this activity for the logged-in user's student.
        HttpRequests.createSchoolTokenRequest(this, "activity/feedback_info")
                .with(this).addParams("activity_id", String.valueOf(activityId))
                .addParams("student_id", String.valueOf(ParentUtils.getUserInfo(this).getDetails().getStudent_id()))
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<MyFeedModel>>() {
            @Override
            public void onSuccess(BaseModel<MyFeedModel> model) {
                handleFeedback(model);
            }

            @Override
            public void onFail(ws_ret response) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(feedEditText, response.getMsg());
            }

            @Override
            public void onNoData(ws_ret response) {
                hideLoading();
            }

            // Applies saved feedback only when the response names a student. Its text goes into
            // the editor, each album URL is appended to imageList, and the enclosure JSON becomes
            // the video list.
            public void handleFeedback(BaseModel<MyFeedModel> data) {
                hideLoading();
                feedModel = data.getData();
                if (feedModel != null) {
                    if (!TextUtils.isEmpty(feedModel.getStudent_name())) {
                        feedEditText.setText(feedModel.getContent());
                        if (feedModel.getAlbum() != null) {
                            if (feedModel.getAlbum().size() > 0) {
                                for (int i = 0; i < feedModel.getAlbum().size(); i++) {
                                    imageList.add(feedModel.getAlbum().get(i));
                                    // Runs once per album entry. Only the first call builds the
                                    // adapter, and each later call just redraws the grid.
                                    refreshImageGrid();
                                }
                            }
                        }
                        if (feedModel.getEnclosure() != null) {
                            if (feedModel.getEnclosure().length() > 0) {
                                Gson gson = new Gson();
                                // Replaces videoList with the parsed list rather than merging into
                                // it, so any videos picked before this response arrives are
                                // dropped.
                                videoList = gson.fromJson(feedModel.getEnclosure(), new TypeToken<List<HuodongVideoFiles>>() {
                                }.getType());
                                refreshVideoList();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Keeps the latest text in lastText. The text that is submitted is read straight from the
     * editor in onClick.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            lastText = charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Gives submit its hasImage flag.
     */
    private boolean hasImages() {
        return !(imageList.size() == 0);
    }

    /**
     * Gives submit its hasVideo flag.
     */
    private boolean hasVideos() {
        return !(videoList.size() == 0);
    }

    /**
     * Checks the content captured at click time. A null or empty string shows a snackbar and stops
     * the submit before any request is made.
     */
    private boolean isContentValid() {
        if (TextUtils.isEmpty(content)) {
            SnackbarUtils.showShortSnackbar(feedEditText, "请填写你的感想");
            return false;
        }
        return true;
    }

    /**
     * Records the uploaded files under resourceHash. On success it goes straight on to
     * submitFeedback. It is the last upload step when images have no videos after them, and when
     * videos finish uploading.
     */
    private void uploadAttachments(final boolean isImage) {
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(StudentMyActiveFeedActivity.this).addParams("attachment", buildAttachmentJson(isImage))
                .addParams("hash", resourceHash).addParams("oss_id", String.valueOf(1)).addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret model) {
                onAttachmentsAdded(model);
            }

            @Override
            public void onFail(ws_ret response) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(feedEditText, response.getMsg());
            }

            public void onAttachmentsAdded(ws_ret data) {
                submitFeedback();
            }
        });
    }

    /**
     * Sends the same attachment/add_batch request as uploadAttachments, but a success does nothing
     * more. It is used for images when videos still follow, because the video path then submits
     * the feedback.
     */
    private void saveAttachments(final boolean isImage) {
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(this).addParams("attachment", buildAttachmentJson(isImage))
                .addParams("hash", resourceHash)
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret model) {
                onAttachmentsSaved(model);
            }

            @Override
            public void onFail(ws_ret response) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(feedEditText, response.getMsg());
            }

            public void onAttachmentsSaved(ws_ret data) {
            }
        });
    }

    /**
     * Builds the request fields and sends the feedback. uploadedImageUrls must already exist, and
     * only submit creates it. The album is the URLs joined in key order, or "" when there are
     * none.
     */
    private void submitFeedback() {
        if (uploadedImageUrls.size() != 0) {
            albumJson = joinValuesByKey(uploadedImageUrls);
        } else {
            albumJson = "";
        }
        // Picks the enclosure. Uploaded videos are used if there are any. Otherwise videoList is
        // used when every key is a server path, so an empty videoList gives "[]". In any other
        // case the enclosure is "".
        if (uploadedVideos.size() != 0) {
            try {
                enclosureJson = videoFilesToJson(uploadedVideos);
            } catch (JSONException e) {
                // On a JSONException, enclosureJson keeps whatever value it held before.
                e.printStackTrace();
            }
        } else {
            if (allVideosUploaded()) {
                try {
                    enclosureJson = videoFilesToJson(videoList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                enclosureJson = "";
            }
        }
        HttpRequests.createSchoolRequest(this, "activity/edit_feedback")
                .with(this).addParams("activity_id", String.valueOf(activityId))
                .addParams("content", content)
                .addParams("album", albumJson)
                .addParams("resource_hash", resourceHash)
                .addParams("enclosure", enclosureJson)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret model) {
                onFeedbackSubmitted(model);
            }

            @Override
            public void onFail(ws_ret response) {
                hideLoading();
                SnackbarUtils.showShortSnackbar(feedEditText, response.getMsg());
            }

            public void onFeedbackSubmitted(ws_ret data) {
                // Posts an event so other screens can react, hides the loading view and closes
                // this screen.
                EventBus.getDefault().post(new EventMessage2(10006, null));
                hideLoading();
                finish();
            }
        });
    }

    /**
     * Turns the videos into a JSON array of objects with name, key, type, size and uuid, in list
     * order.
     */
    private String videoFilesToJson(List<HuodongVideoFiles> videos) throws JSONException {
        JSONArray videoJson = new JSONArray();
        for (int i = 0, l = videos.size(); i < l; i++) {
            JSONObject videoObj = new JSONObject();
            videoObj.put("name", videos.get(i).getName());
            videoObj.put("key", videos.get(i).getKey());
            videoObj.put("type", videos.get(i).getType());
            videoObj.put("size", videos.get(i).getSize());
            videoObj.put("uuid", videos.get(i).getUuid());
            videoJson.put(videoObj);
        }
        return videoJson.toString();
    }

    /**
     * Builds the add_batch payload {"attachment":[...]}. In image mode it pairs each imagePaths
     * entry with the uploadedImageUrls entry under the same key. filetype is the text after the
     * first ".", so "img.png" gives "png". filename is the stored path.
     */
    private String buildAttachmentJson(boolean isImage) {
        List<AttachModel.AttachmentEntity> attachmentList = new ArrayList<>();
        if (isImage) {
            for (int i = 0; i < imagePaths.size(); i++) {
                int key = imagePaths.keyAt(i);
                AttachModel.AttachmentEntity model = new AttachModel.AttachmentEntity();
                model.setAttach(uploadedImageUrls.get(key));
                model.setFilekind(2);
                model.setFiletype(imagePaths.get(key).substring(imagePaths.get(key).indexOf(".") + 1));
                model.setFilename(imagePaths.get(key));
                model.setFilesize(0);
                model.setPlaytime(0);
                model.setSort(0);
                attachmentList.add(model);
            }
        } else {
            // In video mode the keys are read from videoList. uploadVideos rewrites keys on the
            // same objects, so keys that were uploaded are server URLs by now.
            for (int i = 0; i < videoList.size(); i++) {
                AttachModel.AttachmentEntity model = new AttachModel.AttachmentEntity();
                model.setAttach(videoList.get(i).getKey());
                model.setFilekind(2);
                model.setFiletype(videoList.get(i).getKey().substring(videoList.get(i).getKey().indexOf(".") + 1));
                model.setFilename(videoList.get(i).getKey());
                model.setFilesize(0);
                model.setPlaytime(0);
                model.setSort(0);
                attachmentList.add(model);
            }
        }
        // Calling excludeFieldsWithModifiers with no arguments removes Gson's default exclusion of
        // static and transient fields, so those fields are serialized as well.
        Gson gson = new GsonBuilder()
                .excludeFieldsWithModifiers()
                .create();
        String json = gson.toJson(attachmentList);
        json = "{\"attachment\":" + json + "}";
        return json;
    }

    /**
     * Reuses the saved feedback's resource hash when it has one, so new attachments go under the
     * same resource. Otherwise each call makes a fresh UUID.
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
     * Joins the URLs with commas in ascending key order, so {2:"c",0:"a",1:"b"} gives "a,b,c". The
     * last comma is removed only when there is at least one entry, so an empty array gives "".
     */
    private String joinValuesByKey(SparseArray<String> imageUrls) {
        StringBuffer sb = new StringBuffer();
        SparseArray<String> sortedUrls = sortByKey(imageUrls);
        for (int i = 0, l = imageUrls.size(); i < l; i++) {
            int key = sortedUrls.keyAt(i);
            String url = sortedUrls.get(key);
            sb.append(url);
            sb.append(",");
        }
        if (sortedUrls.size() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Copies the array into a new one with its keys visited in ascending order. Each append gets a
     * key larger than the one before it.
     */
    private SparseArray<String> sortByKey(SparseArray<String> imageUrls) {
        SparseArray<String> result = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < imageUrls.size(); i++) {
            keys.add(imageUrls.keyAt(i));
        }
        Collections.sort(keys);
        for (int j = 0; j < keys.size(); j++) {
            int key = keys.get(j);
            result.append(key, imageUrls.get(key));
        }
        return result;
    }

    /**
     * The first call builds the adapter, a grid layout manager and the RecyclerView wiring. Later
     * calls only ask for a redraw.
     */
    private void refreshImageGrid() {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // One tile per image plus an add tile, capped at 50. Three images give 4
                    // items, the last being the add tile. At 50 images the add tile is no longer
                    // shown.
                    if (imageList.size() >= 50) return 50;
                    return imageList.size() + 1;
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // A viewType below the image count selects the image tile layout. Any other
                    // value selects the add tile layout.
                    if (viewType < imageList.size()) {
                        return ParentResources.Layout.active_feed_img_layout;
                    } else {
                        return ParentResources.Layout.active_feed_img_add_layout;
                    }
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    if (position < imageList.size()) {
                        SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(ParentResources.Id.imgAnswer);
                        IconTextView iconView = (IconTextView) holder.getView(ParentResources.Id.imgDelete);
                        final String url = imageList.get(position);
                        // Asks for an image URL sized to the view's current width and height.
                        String newUrl = Utils.getImageUrl(StudentMyActiveFeedActivity.this, url, imgAnswer.getWidth(), imgAnswer.getHeight(), Utils.IMGTYPE.WH);
                        imgAnswer.setImageURI(Utils.parseUri(newUrl));
                        iconView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the entry at the position captured when the tile was
                                // bound, then redraws the whole grid.
                                imageList.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                        imgAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the pager over the full list, starting at this image.
                                PhotoPagerActivity.start(StudentMyActiveFeedActivity.this, imageList, position);
                            }
                        });
                    } else {
                        ImageView iconImage = (ImageView) holder.getView(ParentResources.Id.active_img_add);
                        iconImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickImages();
                            }
                        });
                    }
                }
            };
            // The grid has three columns.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            feedImgList.setHasFixedSize(true);
            feedImgList.setLayoutManager(layoutManager);
            feedImgList.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void refreshVideoList() {
        // Hides the video list when there are no videos. Its adapter is built only the first time
        // there is something to show.
        if (videoList == null || videoList.size() == 0) {
            feedVideoList.setVisibility(View.GONE);
        } else {
            feedVideoList.setVisibility(View.VISIBLE);
            if (videoAdapter == null) {
                videoAdapter = new BaseAdapter() {
                    @Override
                    public int getItemCount() {
                        return videoList.size();
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        return ParentResources.Layout.item_huodong_feed_video;
                    }

                    @Override
                    protected void onBindItem(BaseViewHolder holder, final int position) {
                        ImageView fileIcon = (ImageView) holder.getView(ParentResources.Id.icon_attachment);
                        TextView name = (TextView) holder.getView(ParentResources.Id.content);
                        IconTextView deleteBtn = (IconTextView) holder.getView(ParentResources.Id.item_jiaxiao_publish_video_delete);

                        name.setText(videoList.get(position).getName());
                        fileIcon.setImageResource(ParentUtils.getFileIcon(videoList.get(position).getType()));
                        deleteBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the video at the position captured when the row was
                                // bound, then redraws the list.
                                videoList.remove(position);
                                videoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                videoAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Builds the playback URL by putting the file base URL in front of the
                        // video's key.
                        VideoPlayer.with(StudentMyActiveFeedActivity.this).setTitle(videoList.get(position).getName())
                                .setUrl(Utils.getFileBaseUrl(StudentMyActiveFeedActivity.this) + videoList.get(position).getKey())
                                .play();
                    }
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                feedVideoList.setHasFixedSize(true);
                feedVideoList.setLayoutManager(layoutManager);
                feedVideoList.setAdapter(videoAdapter);
            } else {
                videoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void pickImages() {
        // Lets the picker choose only as many images as the 50-image limit still allows. Request
        // code 1 is handled in onActivityResult.
        PhotoPicker.selectImages(this, (50 - imageList.size()), 1);
    }

    private void pickVideos() {
        // Lets the picker choose up to 9 videos. Request code 2 is handled in onActivityResult.
        PhotoPicker.selectVideos(this, 9, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<String> paths = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int j = 0; j < paths.size(); j++) {
                        imageList.add("file://" + paths.get(j));
                    }
                    refreshImageGrid();
                    break;
                case 2:
                    ArrayList<Uri> fileUris = data.getParcelableArrayListExtra("extra_result_selection");
                    List<String> videoPaths = (List<String>) data.getSerializableExtra("extra_result_selection_path");
                    // The URI list and the path list are read as parallel lists, so index k in one
                    // matches index k in the other.
                    for (int k = 0; k < fileUris.size(); k++) {
                        Uri uri = fileUris.get(k);
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        assert cursor != null;
                        cursor.moveToFirst();
                        String filePath = videoPaths.get(k);
                        HuodongVideoFiles video = new HuodongVideoFiles();
                        try {
                            video.setName(filePath.substring(filePath.lastIndexOf("/") + 1));
                            video.setKey("file://" + filePath);
                            video.setType(filePath.substring(filePath.lastIndexOf(".") + 1));
                            video.setSize(cursor.getString(cursor.getColumnIndex(OpenableColumns.SIZE)));
                            video.setUuid(getResourceHash());
                        } catch (Exception e) {
                            // If any setter step throws, the video is still added with whatever
                            // fields were set before the failure.
                            e.printStackTrace();
                        }
                        videoList.add(video);
                    }
                    refreshVideoList();
                    break;
            }
        }
    }

    /**
     * imagePaths is rebuilt from imageList on every submit. Keys 0..n-1 match list positions, and
     * the uploaded map and videos start out empty.
     */
    private void submit(final boolean hasImage, final boolean hasVideo) {
        showLoading();
        // Resets all upload state so a second press of submit starts over instead of adding to an
        // earlier attempt.
        imagePaths = new SparseArray<>();
        uploadedImageUrls = new SparseArray<>();
        uploadedVideos.clear();
        for (int index = 0; index < imageList.size(); index++) {
            imagePaths.append(index, imageList.get(index));
        }
        // With images: if every image already has a server URL, the paths are copied as final
        // URLs. Then the videos are submitted directly or uploaded first, all on the calling
        // thread. For example, two server images and one local video lead to uploadVideos. Any
        // local image sends the work through uploadImages on a new thread.
        if (hasImage) {
            if (allImagesUploaded()) {
                for (int i = 0; i < imagePaths.size(); i++) {
                    int key = imagePaths.keyAt(i);
                    uploadedImageUrls.append(key, imagePaths.get(key));
                }
                if (hasVideo) {
                    if (allVideosUploaded()) {
                        submitFeedback();
                    } else {
                        uploadVideos();
                    }
                } else {
                    submitFeedback();
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages(hasVideo);
                    }
                }).start();
            }
        } else {
            // Without images, videos whose keys are all server paths are submitted directly.
            // Otherwise the videos are uploaded on a new thread. With neither images nor videos,
            // only the text and an enclosure of "[]" are sent.
            if (hasVideo) {
                if (allVideosUploaded()) {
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
    }

    /**
     * Server URLs go straight into uploadedImageUrls. Local paths are compressed and then
     * uploaded, and each success stores the returned URL under the image's own key. The success
     * that completes the set moves on to the next step.
     */
    private void uploadImages(final boolean hasVideo) {
        for (int index = 0; index < imagePaths.size(); index++) {
            try {
                final int key = imagePaths.keyAt(index);
                final String path = imagePaths.get(key);
                // Adding server URLs right away lets them count toward the completion check below.
                if (!path.startsWith("file://")) {
                    uploadedImageUrls.append(key, path);
                } else {
                    System.gc();
                    // The compression callback supplies the path of the file to upload, and that
                    // path is used in place of the original.
                    Utils.compressImage(this, stripFilePrefix(path.toString()), new Utils.FileUploadCallback(){

                        @Override
                        public void onFileReady(String filePath) {
                            HttpRequests.createTokenPostRequest(StudentMyActiveFeedActivity.this, Utils.getUploadUrl(StudentMyActiveFeedActivity.this))
                                    .file(filePath).upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onFail(ws_ret response) {
                                            // A failed upload leaves its image without a url, so
                                            // nothing is sent and the user is told.
                                            hideProgress();
                                            showToast("上传失败，请重新上传！");
                                        }

                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> model) {
                                            onImageUploaded(model);
                                        }

                                        public void onImageUploaded(BaseModel<UploadFileModel> data) {
                                            if (data != null) {
                                                uploadedImageUrls.append(key, data.getData().getUrl());
                                                // Only a success adds an entry, so the set is complete
                                                // once every image has uploaded.
                                                if (uploadedImageUrls.size() == imagePaths.size()) {
                                                    // Three images with one server URL reach this point
                                                    // after the second upload success. With videos, the
                                                    // image attachments are saved and then the video
                                                    // path submits the feedback. Without videos,
                                                    // uploadAttachments records the images and then
                                                    // submits.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (hasVideo) {
                                                                saveAttachments(true);
                                                                if (allVideosUploaded()) {
                                                                    submitFeedback();
                                                                } else {
                                                                    uploadVideos();
                                                                }
                                                            } else {
                                                                uploadAttachments(true);
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }
                                    }
                            );
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Videos with server keys go straight into uploadedVideos. Local videos are uploaded, and each
     * success adds its videoList object. When the count reaches videoList's size, the attachments
     * are recorded and submitFeedback builds the enclosure from uploadedVideos.
     */
    private void uploadVideos() {
        for (int index = 0; index < videoList.size(); index++) {
            try {
                if (!videoList.get(index).getKey().startsWith("file://")) {
                    uploadedVideos.add(videoList.get(index));
                } else {
                    System.gc();
                    final int finalIndex = index;
                    HttpRequests.createTokenPostRequest(StudentMyActiveFeedActivity.this, Utils.getUploadUrl(StudentMyActiveFeedActivity.this))
                            .file(stripFilePrefix(videoList.get(index).getKey().toString()))
                            .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onFail(ws_ret response) {
                                            // A failed upload adds nothing to uploadedVideos, so
                                            // this count never matches and the user is told.
                                            hideProgress();
                                            showToast("上传失败，请重新上传！");
                                            if (uploadedVideos.size() == videoList.size()) {
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        uploadAttachments(false);
                                                    }
                                                }).start();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> model) {
                                            onVideoUploaded(model);
                                        }

                                        public void onVideoUploaded(BaseModel<UploadFileModel> data) {
                                            if (data != null) {
                                                // Adds the same object that videoList holds, so the
                                                // setKey below also changes that object's key in
                                                // videoList.
                                                uploadedVideos.add(videoList.get(finalIndex));
                                                try {
                                                    for (int i = 0; i < uploadedVideos.size(); i++) {
                                                        // Matching is by name, so every uploaded entry with
                                                        // this name gets this upload's URL.
                                                        if (uploadedVideos.get(i).getName().equals(videoList.get(finalIndex).getName())) {
                                                            uploadedVideos.get(i).setKey(data.getData().getUrl());
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Moves on only once every video, whether already on
                                                // the server or just uploaded, is in the set.
                                                if (uploadedVideos.size() == videoList.size()) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            uploadAttachments(false);
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }
                                    }
                            );
                }
            } catch (Exception e) {
                e.printStackTrace();
                hideProgress();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    /**
     * Can be called from upload threads. It posts hideLoading to the UI thread and does nothing
     * once the activity is destroyed. isDestroyed needs API 17, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void hideProgress() {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
        }
    }

    /**
     * Thread-safe version of the failure message. It shows a snackbar on the image list from the
     * UI thread, and only while the activity is not destroyed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showToast(final String msg) {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarUtils.showShortSnackbar(feedImgList, msg);
                }
            });
        }
    }

    private boolean allImagesUploaded() {
        for (int index = 0; index < imagePaths.size(); index++) {
            int key = imagePaths.keyAt(index);
            String path = imagePaths.get(key);
            if (path.startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first video whose key is still local. An empty videoList gives true.
     */
    private boolean allVideosUploaded() {
        for (int index = 0; index < videoList.size(); index++) {
            String key = videoList.get(index).getKey();
            if (key.startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    // drops the "file://" prefix and the character after it
    private String stripFilePrefix(String url) {
        return url.substring(7 + 1, url.length());
    }

    @Override
    public void onBackPressed() {
        // Leaves at once only when there are no images and the text is empty. Any other state asks
        // for confirmation first.
        if (imageList.size() == 0 && TextUtils.isEmpty(feedEditText.getText().toString())) {
            super.onBackPressed();
        } else {
            confirmExit();
        }
    }

    /**
     * Confirming clears the text and the images and then closes the screen.
     */
    private void confirmExit() {
        DialogBuilder.getInstance()
                .create(this, "退出反馈", "您修改的内容还没有提交，退出后将不会被保存！")
                .setButtonText("确定", "取消")
                .setConfirmListener(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        feedEditText.setText("");
                        if (imageList.size() != 0) {
                            imageList.clear();
                        }
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // The picker icons open their pickers. The submit button hides the keyboard and starts the
        // save.
        if (view.getId() == ParentResources.Id.iconImg) {
            pickImages();
        } else if (view.getId() == ParentResources.Id.iconViedeo) {
            pickVideos();
        } else if (view.getId() == ParentResources.Id.normal_topbar_right2) {
            Utils.hideKeyboard(this);
            // The hash and the text must be captured before submit, because the upload callbacks
            // and request builders read these fields later.
            resourceHash = getResourceHash();
            content = feedEditText.getText().toString();
            if (isContentValid()) {
                submit(hasImages(), hasVideos());
            }
        }
    }
}
