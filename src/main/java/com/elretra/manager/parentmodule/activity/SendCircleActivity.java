package com.elretra.manager.parentmodule.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.FileUtils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.AttachModel;
import com.elretra.manager.parentmodule.response.DataBean;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.PhotoSelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 发布班级圈动态
 */
public class SendCircleActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;  //返回按钮
    private TextView sendButton;      //发布按钮
    private RecyclerView imageRecycler;    //照片显示
    private BaseAdapter imageAdapter;      //图片适配器
    private EditText contentEdit; //动态内容
    /**
     * localPaths and uploadedUrls are rebuilt on each send and share keys: key n is the index of
     * the image in imagePaths, so the two maps line up image by image.
     */
    private SparseArray<String> localPaths;       //从文件中获取到的路径
    private SparseArray<String> uploadedUrls;      //上传到云盘的路径
    private Gson gson;     //json对象
    public String content;  //动态内容
    private ArrayList<String> imagePaths = new ArrayList<>();    //选中的照片路径
    /**
     * A new hash is made on each send and is sent with the attachment batch.
     */
    private String attachHash;    //附件hash
    public String classId;    //班级id
    /**
     * Kept between launching the camera and receiving its result, because the photo is read from
     * this path and not from the returned intent.
     */
    private String cameraPath; //获取到的拍照图片的路径
    private PhotoSelDialog photoDialog; //拍照弹窗
    public Uri photoUri;

    @Override
    public void onClick(View view) {
        if (view.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }
        // Sending reads the text and creates a fresh attachment hash before submitDynamic runs;
        // postDynamic later uses content and saveAttachments uses attachHash.
        if (view.getId() == ParentResources.Id.tv_send) {
            content = contentEdit.getText().toString();
            Utils.hideKeyboard(this);
            attachHash = Utils.createHash();
            submitDynamic(hasImages());
        }
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_send_circle;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        sendButton = (TextView) findView(ParentResources.Id.tv_send);
        contentEdit = (EditText) findView(ParentResources.Id.etInput);
        imageRecycler = (RecyclerView) findView(ParentResources.Id.rlvImg);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        disableFileUriExposure();
        // class_id must be a decimal integer string, because postDynamic parses it with
        // Integer.parseInt, which throws on null or on other text.
        classId = getIntent().getStringExtra("class_id");
        gson = new Gson();

        // imagePaths is replaced by the incoming extra, or by an empty list when it is absent. The
        // grid is built only when there is at least one starting image.
        imagePaths = getIntent().getStringArrayListExtra("imgLists");
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        if (imagePaths != null && imagePaths.size() > 0) {
            setupImageGrid();
        }
    }

    private boolean hasImages() {
        return imagePaths.size() == 0 ? false : true;
    }


    /**
     * 提交数据
     *
     * @param isImages 是否带图片
     */
    private void submitDynamic(boolean isImages) {
        // Loading stays visible until postDynamic's onAfter or a failure handler hides it.
        showLoading();
        localPaths = new SparseArray<>();
        uploadedUrls = new SparseArray<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            localPaths.append(i, imagePaths.get(i));
        }
        // Without images localPaths is empty, and the entry is posted with an empty pictures
        // array.
        if (isImages) {
            // When every path is already remote there is nothing to upload or to save as
            // attachments, so the paths themselves become the pictures.
            if (allUploaded()) {
                postDynamic(localPaths);
            } else {
                // Uploads run off the main thread; failures reach the screen through
                // dismissProgress and showToast, which post their work to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLocalImages();
                    }
                }).start();
            }
        } else {
            postDynamic(localPaths);
        }
    }


    /**
     * 将按键排序后的map转换成string数组
     */
    private String[] toPictureArray(SparseArray<String> array) {
        String[] pictures = new String[array.size()];
        // Values are read in ascending key order, so pictures follow imagePaths order even when
        // uploads finished in a different order. Example: uploads landing for keys 2, 0, 1 still
        // give [url0, url1, url2].
        SparseArray<String> sortedArray = sortByKey(array);
        for (int i = 0; i < array.size(); i++) {
            pictures[i] = sortedArray.get(sortedArray.keyAt(i));
        }
        return pictures;
    }

    /**
     * 得到排序后的map
     */
    private SparseArray<String> sortByKey(SparseArray<String> array) {
        SparseArray<String> outArray = new SparseArray<>();
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < array.size(); ++i) {
            keys.add(array.keyAt(i));
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            int key = keys.get(i);
            outArray.append(key, array.get(key));
        }
        return outArray;
    }

    /**
     * 判断是否所有数据都上传了云盘
     */
    private boolean allUploaded() {
        for (int i = 0; i < localPaths.size(); i++) {
            int key = localPaths.keyAt(i);
            String path = localPaths.get(key);
            // A single local path is enough to require the upload route.
            if (path.startsWith("file://")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取当前时间
     */
    private String currentTime() {
        // Produces the create_time string to the second, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curtime = new Date(System.currentTimeMillis());
        return format.format(curtime);
    }

    /**
     * 提交数据
     */
    private void postDynamic(SparseArray<String> array) {
        DataBean bean = new DataBean();
        bean.class_id = Integer.parseInt(classId);
        bean.content = content;
        bean.create_time = currentTime();
        // array is localPaths when nothing needed uploading and uploadedUrls after uploads, so
        // pictures hold either the given remote entries or the newly returned urls.
        bean.pictures = toPictureArray(array);
        String dataString = gson.toJson(bean);
        HttpRequests.createSchoolRequest(this, "classcard/classcircle/add_dynamic")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("data", dataString)
                .build().execute(new BaseHttpCallback<BaseModel<ws_ret>>() {
            @Override
            public void onSuccess(BaseModel<ws_ret> response) {
                handleResult(response);
            }

            @Override
            public void onAfter() {
                // Hides the loading started in submitDynamic.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.showShortSnackbar(imageRecycler, ret.getMsg());
            }

            // Success shows a message, posts a RefreshEvent on the default EventBus and closes
            // this screen.
            public void handleResult(BaseModel<ws_ret> response) {
                SnackbarUtils.showShortSnackbar(imageRecycler, "发布成功");
                org.greenrobot.eventbus.EventBus.getDefault().post(new RefreshEvent());
                finish();
            }


        });
    }

    /**
     * 将本地图片上传云盘
     */
    private void uploadLocalImages() {
        // Remote entries are copied straight into uploadedUrls during this loop, while local ones
        // are filled in later by the upload callbacks.
        for (int i = 0; i < localPaths.size(); i++) {
            try {
                final int key = localPaths.keyAt(i);
                final String path = localPaths.get(key);
                if (path.startsWith("file://")) {
                    // Utils.processImage receives the path without its prefix and hands a file
                    // path to onResult, which then uploads that file.
                    Utils.processImage(this, stripFilePrefix(localPaths.get(key).toString()), new Utils.FileUploadCallback() {
                        @Override
                        public void onResult(String filePath) {
                            HttpRequests.createTokenPostRequest(
                                    SendCircleActivity.this, ParentUtils.getUploadUrl(SendCircleActivity.this))
                                    .file(filePath).upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                @Override
                                public void onSuccess(BaseModel<UploadFileModel> response) {
                                    handleResult(response);
                                }

                                @Override
                                public void onFail(ws_ret ret) {
                                    // A failed upload leaves its key without a url, so nothing
                                    // is posted and the user is told.
                                    dismissProgress();
                                    showToast("上传失败，请重新上传！");
                                }

                                public void handleResult(BaseModel<UploadFileModel> fileModel) {
                                    if (fileModel != null) {
                                        // key is captured per iteration, so each url lands under
                                        // the index of its own image.
                                        uploadedUrls.append(key, fileModel.getData().getUrl());
                                        // The batch is saved only when every key has a url.
                                        // Example: with 3 images of which 1 is remote, the loop
                                        // adds the remote one, and the save starts when the second
                                        // upload returns and the count reaches 3.
                                        if (uploadedUrls.size() == localPaths.size()) {
                                            saveAttachments(uploadedUrls);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    uploadedUrls.append(key, localPaths.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                showToast("上传失败，请重新上传！");
            }
        }
    }

    /**
     * 保存附件
     */
    private void saveAttachments(final SparseArray<String> array) {
        // Registers the uploaded files under attachHash; the entry is posted with the same urls
        // only after this request succeeds.
        HttpRequests.createSchoolRequest(this, "attachment/add_batch")
                .with(this)
                .addParams("attachment", buildAttachmentJson())
                .addParams("hash", attachHash)
                .addParams("oss_id", String.valueOf(1))
                .addParams("status", String.valueOf(0))
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleResult(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure loading is hidden and nothing is posted.
                hideLoading();
                SnackbarUtils.showShortSnackbar(contentEdit, ret.getMsg());
            }

            public void handleResult(ws_ret response) {
                postDynamic(array);
            }
        });
    }


    /**
     * 获取附件的json数据
     */
    private String buildAttachmentJson() {
        // Builds one entry per key in localPaths, pairing that key's upload url with the local
        // path, which is used as the filename.
        List<AttachModel.AttachmentEntity> attachmentEntityList = new ArrayList<>();
        for (int i = 0; i < localPaths.size(); i++) {
            int key = localPaths.keyAt(i);
            AttachModel.AttachmentEntity attachment = new AttachModel.AttachmentEntity();
            attachment.setAttach(uploadedUrls.get(key));
            attachment.setFilekind(2);
            attachment.setFiletype(localPaths.get(key).substring(localPaths.get(key).indexOf(".") + 1));
            attachment.setFilename(localPaths.get(key));
            attachment.setFilesize(0);
            attachment.setPlaytime(0);
            attachment.setSort(0);
            attachmentEntityList.add(attachment);
        }
        // excludeFieldsWithModifiers with no arguments removes Gson's default exclusion of static
        // and transient fields, so those fields are serialized too.
        Gson gson2 = new GsonBuilder().excludeFieldsWithModifiers().create();
        // The list is wrapped in an object under the key "attachment".
        return "{\"attachment\":" + gson2.toJson(attachmentEntityList) + "}";
    }

    /**
     * Checks isDestroyed (API 17 and above) so nothing is posted to a destroyed screen; this
     * method is callable from the upload thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void dismissProgress() {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SendCircleActivity.this.hideLoading();
                }
            });
        }
    }

    /**
     * Shows the message as a snackbar on the UI thread, with the same destroyed-screen check, so
     * the upload thread can call it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showToast(final String message) {
        if (!isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarUtils.showShortSnackbar(imageRecycler, message);
                }
            });
        }
    }

    private String stripFilePrefix(String oldPath) {
        // Drops a fixed eight characters from the front of the path; a string shorter than that
        // throws StringIndexOutOfBoundsException, which uploadLocalImages catches and reports.
        int start = 8;
        String newPath = oldPath.substring(start, oldPath.length());
        return newPath;
    }

    // 重置虚拟机策略，以便把 file:// Uri 交给相机
    private void disableFileUriExposure() {
        // On API 24 and above, replaces the VM policy with one built from a fresh builder.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    private void setupImageGrid() {
        // The adapter and grid are created only once; later calls just refresh the grid after
        // imagePaths changes.
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    // Positions below the image count are image cells, and the position right
                    // after them is the add cell.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(ParentResources.Id.imgAnswer);
                        IconTextView iconTextView = (IconTextView) holder.getView(ParentResources.Id.imgDelete);
                        draweeView.setImageURI(Utils.parseUri(Utils.getImageUrl(SendCircleActivity.this,
                                imagePaths.get(position), draweeView.getWidth(), draweeView.getHeight(), Utils.IMGTYPE.WH)));
                        iconTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes the image at the position captured at bind time;
                                // notifyDataSetChanged rebinds every cell so later cells pick up
                                // their new indexes.
                                imagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                        draweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(imagePaths.get(position));
                                // Opens the full-screen pager on the whole list, starting at the
                                // tapped image.
                                PhotoPagerActivity.start(SendCircleActivity.this, imagePaths, position);
                            }
                        });
                    } else {
                        ImageView addImageView = (ImageView) holder.getView(ParentResources.Id.active_img_add);
                        addImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The chooser dialog is built once and then reused; each of its
                                // two actions dismisses it before opening the camera or the
                                // picker.
                                if (photoDialog != null) {
                                    photoDialog.show();
                                } else {
                                    photoDialog = new PhotoSelDialog(context);
                                    photoDialog.setListener(new PhotoSelDialog.ActionListener() {
                                        @Override
                                        public void onTakePhoto() {
                                            photoDialog.dismiss();
                                            takePhoto();
                                        }

                                        @Override
                                        public void onChooseAlbum() {
                                            photoDialog.dismiss();
                                            pickImages();
                                        }
                                    });
                                    photoDialog.show();
                                }
                            }
                        });

                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // viewType is compared with the image count as if it were a position: a value
                    // below the count gets the image layout, and any other value gets the add
                    // layout.
                    if (viewType < imagePaths.size())
                        return ParentResources.Layout.active_feed_img_layout;
                    else
                        return ParentResources.Layout.active_feed_img_add_layout;
                }

                @Override
                public int getItemCount() {
                    // Below nine images, one extra cell holds the add button; at nine or more the
                    // grid shows exactly nine cells and no add cell. Example: 4 images give 5
                    // cells, and 9 images give 9.
                    return imagePaths.size() >= 9 ? 9 : imagePaths.size() + 1;
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(SendCircleActivity.this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            imageRecycler.setHasFixedSize(true);
            imageRecycler.setLayoutManager(layoutManager);
            imageRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void pickImages() {
        // The picker may return at most the remaining free slots, e.g. 9 - 4 = 5; its result is
        // handled as case 1 in onActivityResult.
        int limit = 9 - imagePaths.size();
        PhotoPicker.pick(SendCircleActivity.this, limit, 1);
    }

    private void takePhoto() {
        // Without camera permission this call only requests it, with code 3, and does not open the
        // camera.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraDir = new File(FileUtils.getImageDir(context.getApplicationContext()));
            if (!cameraDir.exists()) cameraDir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // A timestamped file under the app's image directory receives the photo through
            // EXTRA_OUTPUT, and the result returns as request 2.
            cameraPath = cameraDir.getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpg";
            photoUri = Uri.fromFile(new File(cameraPath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    List<String> lists = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i < lists.size(); i++) {
                        imagePaths.add("file://" + lists.get(i));
                    }
                    if (imagePaths.size() != 0) {
                        setupImageGrid();
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The photo is read from the cameraPath saved before launch and is likewise
                    // prefixed as local.
                    imagePaths.add("file://" + cameraPath);
                    if (imagePaths.size() != 0) {
                        setupImageGrid();
                    }
                }
                break;

        }

    }

}
