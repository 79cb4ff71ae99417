package com.elretra.manager.teachermodule.activity;

import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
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
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.commonmodule.utils.FileUtils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.DataBean;
import com.elretra.manager.parentmodule.widget.PhotoSelDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SendNormativeStudentsActivity extends BaseActivity
        implements View.OnClickListener {

    // UI
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView confirmButton;
    private RecyclerView imageList;
    private TextView countView;
    private EditText inputEdit;

    // State
    private BaseAdapter imageAdapter;
    private ArrayList<String> imgList = new ArrayList<>();
    /**
     * 4 selects the class style screen and endpoint; any other value selects the behaviour-norm
     * ones. It defaults to 4 when the extra is absent.
     */
    private int functionId;
    private String className;
    private String classId;
    /**
     * Text read from the input on confirm. It is captured before the upload starts so
     * postToServer, which may run later from an upload callback, sends the text as it was when the
     * user tapped.
     */
    private String content;

    /**
     * Points at the camera output file. It is built from the same File as imagePath.
     */
    public Uri photoUri;
    /**
     * Absolute path of the file the camera was told to write. onActivityResult reads it for
     * request code 2, so it must be set before the capture intent is started.
     */
    private String imagePath;
    private String timestamp;
    private PhotoSelDialog photoDialog;

    private Gson gson;
    /**
     * Snapshot of imgList taken by submit, keyed by grid position. Later edits to imgList do not
     * change an upload already in progress.
     */
    private SparseArray<String> pendingPaths;
    /**
     * Final URL for each pendingPaths key. Remote entries are copied in directly and local ones
     * are added as their uploads succeed; posting waits until its size equals pendingPaths.
     */
    private SparseArray<String> uploadedUrls;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId() == R.id.normal_topbar_right2) {
            content = inputEdit.getText().toString();
            // Only the length is checked, so an empty text is accepted. For example, 21 characters
            // stops here with a message and nothing is sent.
            if (content.length() > 20) {
                showMessage("输入内容不得超过20字~");
                return;
            }
            Utils.hideKeyboard(this);
            timestamp = Utils.getCurrentTime();
            submit(hasImages());
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_send_normativestudents;
    }

    @Override
    public void initView() {
        backButton  = (IconTextView) findView(R.id.normal_topbar_back);
        titleView   = (MarqueeTextView) findView(R.id.normal_topbar_title);
        confirmButton = (IconTextView) findView(R.id.normal_topbar_right2);
        imageList   = (RecyclerView) findView(R.id.rlvImg);
        countView   = (TextView) findView(R.id.tv_num);
        inputEdit   = (EditText) findView(R.id.etInput);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        functionId = getIntent().getIntExtra("function_id", 4);
        className  = getIntent().getStringExtra("class_name");
        classId    = getIntent().getStringExtra("class_id");

        if (functionId == 4) {
            titleView.setText(className + "班级风采");
        } else {
            titleView.setText(className + "行为规范生");
        }
        // The right-hand top-bar button becomes the red "完成" confirm action that onClick routes to
        // submit.
        confirmButton.setTextColor(ContextCompat.getColor(context, R.color._ff3b30));
        confirmButton.setText("完成");
        disableFileUriExposure();

        gson = new Gson();
        // This replaces the empty list set at the field; a missing extra falls back to an empty
        // list. The grid is always built so the add tile is shown.
        imgList = getIntent().getStringArrayListExtra("imgLists");
        if (imgList == null) {
            imgList = new ArrayList<>();
        }
        setupImageGrid();
    }

    /**
     * Builds the adapter and the 3-column grid on the first call; later calls only refresh it.
     * Both paths update the count label, so this is also what callers use after changing imgList.
     */
    private void setupImageGrid() {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    // Positions below imgList.size() are photos; the single position after them is
                    // the add tile, matching getLayoutId.
                    if (position < imgList.size()) {
                        final SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(R.id.imgAnswer);
                        final IconTextView imgDelete = (IconTextView) holder.getView(R.id.imgDelete);
                        String url = Utils.getImageUrl(SendNormativeStudentsActivity.this,
                                imgList.get(position), imgAnswer.getWidth(),
                                imgAnswer.getHeight(), Utils.IMGTYPE.WH);
                        Uri uri = Utils.parseUri(url);
                        imgAnswer.setImageURI(uri);
                        imgDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at bind time. The
                                // notifyDataSetChanged that follows rebinds every cell, so the
                                // remaining cells get fresh positions.
                                imgList.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });

                        imgAnswer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> pathList = new ArrayList<>();
                                pathList.add(imgList.get(position));
                                // Opens the pager on the whole list at the tapped index, so the
                                // user can swipe through every photo.
                                PhotoPagerActivity.startPreview(SendNormativeStudentsActivity.this, imgList, position);
                            }
                        });
                    } else {
                        ImageView active_img_add = (ImageView) holder.getView(R.id.active_img_add);
                        active_img_add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is created once and reused. Its listener closes it
                                // before starting the camera or the gallery.
                                if (photoDialog != null) {
                                    photoDialog.show();
                                } else {
                                    photoDialog = new PhotoSelDialog(SendNormativeStudentsActivity.this.context);
                                    photoDialog.setListener(new PhotoSelDialog.ActionListener() {
                                        @Override
                                        public void onTakePhoto() {
                                            photoDialog.dismiss();
                                            openCamera();
                                        }

                                        @Override
                                        public void onChooseAlbum() {
                                            photoDialog.dismiss();
                                            openGallery();
                                        }
                                    });
                                    photoDialog.show();
                                }
                            }
                        });
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (position < imgList.size()) {
                        return R.layout.active_t_feed_img_layout;
                    } else {
                        return R.layout.active_t_feed_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    // The add tile shows only while there are fewer than nine photos. For example,
                    // 4 photos give 5 cells, with the add tile at position 4; 9 photos give 9
                    // cells and no add tile.
                    if (imgList.size() >= 9) {
                        return 9;
                    }
                    return imgList.size() + 1;
                }
            };

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
            gridLayoutManager.setAutoMeasureEnabled(true);
            imageList.setHasFixedSize(true);
            imageList.setLayoutManager(gridLayoutManager);
            imageList.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }

        countView.setText("最多可添加100张照片,您已添加" + imgList.size() + "张");
    }

    private boolean hasImages() {
        return imgList.size() != 0;
    }

    /**
     * Each call starts new SparseArrays, so a retry after a failed upload begins with no URLs
     * collected. If the list is empty, or has only remote URLs, it posts at once; otherwise the
     * uploads run on a new thread.
     */
    private void submit(boolean hasImages) {
        showLoading();
        pendingPaths = new SparseArray<>();
        uploadedUrls = new SparseArray<>();

        for (int i = 0; i < imgList.size(); i++) {
            pendingPaths.append(i, imgList.get(i));
        }

        if (hasImages) {
            if (noLocalFiles()) {
                postToServer(pendingPaths);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadFiles();
                    }
                }).start();
            }
        } else {
            postToServer(pendingPaths);
        }
    }

    private String stripFilePrefix(String path) {
        return path.substring(8, path.length());
    }

    private void uploadFiles() {
        for (int i = 0; i < pendingPaths.size(); i++) {
            try {
                // The key is final so the async callback can store its URL in the same slot,
                // keeping the photo's original position.
                final int key = pendingPaths.keyAt(i);
                if (pendingPaths.get(key).startsWith("file://")) {
                    String newPath = stripFilePrefix(pendingPaths.get(key).toString());
                    Utils.processImage(this, newPath, new Utils.FileUploadCallback() {
                        @Override
                        public void onFileReady(String filePath) {
                            HttpRequests.createTokenPostRequest(SendNormativeStudentsActivity.this,
                                    Utils.getUploadUrl(SendNormativeStudentsActivity.this))
                                    .file(filePath).upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                @Override
                                public void onSuccess(BaseModel<UploadFileModel> model) {
                                    this.handleUploadResponse(model);
                                }

                                @Override
                                public void onFail(ws_ret errorMsg) {
                                    // A failed upload fills no slot, so the count never reaches
                                    // the total and nothing is posted; the user is told instead.
                                    hideLoading();
                                    showToast("上传失败，请重新上传！");
                                }

                                public void handleUploadResponse(BaseModel<UploadFileModel> jsonObj) {
                                    if (jsonObj != null) {
                                        uploadedUrls.append(key, jsonObj.getData().getUrl());
                                        // Whichever upload finishes last makes the sizes equal and
                                        // triggers the single post. Completion order does not
                                        // matter, because toUrlArray orders the URLs by key.
                                        if (uploadedUrls.size() == pendingPaths.size()) {
                                            postToServer(uploadedUrls);
                                        }
                                    }
                                }
                            });
                        }
                    });
                } else {
                    uploadedUrls.append(key, pendingPaths.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // These helpers switch to the UI thread, because this code runs on the upload
                // thread.
                this.hideLoading();
                this.showToast("上传失败，请重新上传！");
            }
        }
    }

    private boolean noLocalFiles() {
        boolean noLocal = true;
        for (int i = 0; i < pendingPaths.size(); i++) {
            final int key = pendingPaths.keyAt(i);
            if (pendingPaths.get(key).startsWith("file://")) {
                noLocal = false;
                break;
            }
        }
        return noLocal;
    }

    /**
     * Both branches send the same DataBean shape, the text plus the ordered URL array; only the
     * endpoint depends on functionId. The request carries class_id and the model serialised as
     * data_json. onAfter always clears the loading indicator. On success, the RefreshEvent lets
     * other screens reload before this one finishes.
     */
    private void postToServer(SparseArray<String> urls) {
        String methodName;
        String json;

        if (functionId == 4) {
            methodName = "classcard/class_style/setting";
            DataBean model = new DataBean();
            model.describes = content;
            model.pic_urls = toUrlArray(urls);
            json = gson.toJson(model);
        } else {
            methodName = "classcard/conduct/Add";
            DataBean request = new DataBean();
            request.describes = content;
            request.pic_urls = toUrlArray(urls);
            json = gson.toJson(request);
        }

        HttpRequests.createSchoolRequest(this, methodName).addHeader("k12av", "1.1")
                .with(this).addParams("class_id", classId)
                .addParams("data_json", json).build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        this.handleResponse(model);
                    }

                    @Override
                    public void onAfter() {
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret errorMsg) {
                        SnackbarUtils.showShortSnackbar(imageList, errorMsg.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> jsonObj) {
                        SnackbarUtils.showShortSnackbar(imageList, "发布成功");
                        EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    }
                });
    }

    /**
     * Builds an array in ascending key order, which is the original grid order. For example, keys
     * {2:c, 0:a, 1:b} collected out of order give [a, b, c].
     */
    private String[] toUrlArray(SparseArray<String> urls) {
        String[] result = new String[urls.size()];
        SparseArray<String> sorted = sortByKey(urls);
        for (int i = 0; i < urls.size(); i++) {
            final int key = sorted.keyAt(i);
            result[i] = sorted.get(key);
        }
        return result;
    }

    /**
     * Copies the entries into a new SparseArray after sorting the keys, so reading back by index
     * yields ascending keys.
     */
    private SparseArray<String> sortByKey(SparseArray<String> sparse) {
        SparseArray<String> result = new SparseArray<>();
        List<Integer> keys = new ArrayList<>();
        for (int i = 0; i < sparse.size(); i++) {
            keys.add(sparse.keyAt(i));
        }
        Collections.sort(keys);
        for (int i = 0; i < keys.size(); i++) {
            result.append(keys.get(i), sparse.get(keys.get(i)));
        }
        return result;
    }

    // ---- Camera / Gallery ----

    private void disableFileUriExposure() {
        // Changes the VM policy only on API 24 and above.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * isDestroyed needs API 17. The check skips UI work once the activity is gone, for example
     * when an upload fails after the user has left.
     */
    @TargetApi(17)
    public void hideLoading() {
        if (!this.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }
    }

    @TargetApi(17)
    public void showToast(final String msg) {
        if (!this.isDestroyed()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SnackbarUtils.showShortSnackbar(imageList, msg);
                }
            });
        }
    }

    private void openGallery() {
        // Limits the picker to the slots left of the nine-photo cap. For example, 6 photos allow 3
        // more. Request code 1 is handled in onActivityResult.
        int remaining = 9 - imgList.size();
        PhotoPicker.startPicker(this, remaining, 1);
    }

    private void openCamera() {
        // Without camera permission it only asks for it, with request code 3; nothing is captured
        // on that tap.
        if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            String dir = FileUtils.getImageDirPath(this.context.getApplicationContext());
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "IMG_" + timeStamp;
            // The file name has one-second resolution, for example IMG_20240101_120000.jpg.
            File image = new File(dirFile.getAbsolutePath() + File.separator + imageFileName + ".jpg");
            imagePath = image.getAbsolutePath();
            photoUri = Uri.fromFile(image);
            // The "output" extra tells the camera app to write the full image to this file instead
            // of returning a thumbnail.
            intent.putExtra("output", photoUri);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        switch (requestCode) {
            case 1: // Gallery
                if (resultCode == Activity.RESULT_OK) {
                    List<String> selPaths = resultIntent.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i < selPaths.size(); i++) {
                        imgList.add("file://" + selPaths.get(i));
                    }
                    if (imgList.size() != 0) {
                        setupImageGrid();
                    }
                }
                break;
            case 2: // Camera
                if (resultCode == Activity.RESULT_OK) {
                    // Uses the path saved by openCamera; the result intent is not read for the
                    // camera case.
                    imgList.add("file://" + imagePath);
                    if (imgList.size() != 0) {
                        setupImageGrid();
                    }
                }
                break;
            default:
                break;
        }
    }
}
