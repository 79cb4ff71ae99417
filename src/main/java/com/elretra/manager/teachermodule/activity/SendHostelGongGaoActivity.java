/*
 * Composes and publishes a dormitory notice. The screen loads the device list, then child screens
 * supply the target devices, a display time and one optional image, and their results arrive in
 * onActivityResult. On publish, the text, device ids and time are checked first. A picked image is
 * uploaded through TeacherUtils under a generated key, and submitNotice posts the form only after
 * every file reports uploaded; without an image the form is posted at once. A successful post
 * broadcasts a RefreshEvent and closes the screen.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.ResponseCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpUtils;
import com.elretra.manager.commonmodule.utils.LogUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialogListener;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.DeviceListBean;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SendHostelGongGaoActivity extends BaseActivity implements View.OnClickListener {
    private MarqueeTextView titleView;
    private IconTextView backButton, publishButton, deleteButton;
    private EditText contentEdit;
    private SimpleDraweeView imageView;
    private TextView classNameView, timeView;
    private LinearLayout selectClassLayout, selectTimeLayout;

    /**
     * Local file paths returned by the photo picker. Only the first is displayed, but every entry
     * is turned into an upload descriptor.
     */
    private List<String> selectedImagePaths = new ArrayList(); //选中图片路径
    /**
     * Upload descriptors built from selectedImagePaths, or null when publishing without an image.
     * joinImageUrls reads their generated keys.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Filled by the device_list response and replaced by the object the device screen returns, so
     * earlier selections travel back to that screen on the next visit.
     */
    private DeviceListBean deviceList;
    /**
     * classCardIds and displayTime are set only from child-screen results, and both must be
     * non-empty to publish. title is copied from the edit text in validateInput.
     */
    private String classCardIds, displayTime, title;


    /**
     * These four are sent to the time screen to prefill it and are overwritten from its result.
     * timeType falls back to 1 when the result carries none.
     */
    public int timeType=1;//时间段类型
    public String timeSegment;//时间段
    public String startTime;//开始时间
    public String endTime;//结束时间

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_hostel_gonggao;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        publishButton = findView(R.id.normal_topbar_right2);
        contentEdit = findView(R.id.et_content);
        imageView = findView(R.id.iv_img);
        classNameView = findView(R.id.tv_class_name);
        timeView = findView(R.id.tv_time);
        deleteButton = findView(R.id.itv_delet_btn);
        selectClassLayout = findView(R.id.rl_select_calss);
        selectTimeLayout = findView(R.id.rl_select_time);

        backButton.setOnClickListener(this);
        selectClassLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        selectTimeLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("发布公告");
        publishButton.setText("发布");
        publishButton.setVisibility(View.VISIBLE);

        loadDeviceList();
    }

    private void loadDeviceList() {
        // The dialog is hidden in onAfter and again in onFail, so it closes whichever way the
        // request ends.
        showLoading("请稍等...", (LoadingDialogListener) null);
        OkHttpRequest.Builder builder = HttpUtils.get(this, "classcard/dormitory/device_list");
        builder.addHeader("k12av", "1.1").build();
        LogUtils.debug("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new ResponseCallback<BaseModel<DeviceListBean>>() {
            @Override
            public void onSuccess(BaseModel<DeviceListBean> ret) {
                handleDeviceList(ret);
            }

            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ex) {
                hideLoading();
                ToastUtils.show(deleteButton, ex.getMsg());
            }

            public void handleDeviceList(BaseModel<DeviceListBean> ret) {
                // Until this response arrives, opening the device screen passes a null deviceList.
                deviceList = ret.getData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right2) {
            if (!validateInput()) {
                return;
            }
            // With an image, posting waits for the upload to finish. Otherwise uploadFiles is
            // cleared so keys from an earlier upload are not sent as pic_key.
            if (selectedImagePaths.size() > 0) {
                uploadImages();
            } else {
                uploadFiles = null;
                submitNotice();
            }
        } else if (id == R.id.iv_img) {
            // The count argument is 1 minus the images already chosen: 1 when none is picked, 0
            // once one is.
            PhotoPicker.pick(this, 1 - selectedImagePaths.size(), 1);
        } else if (id == R.id.rl_select_calss) {
            Intent intent = new Intent(this, SelectHostelDeviceActivity.class);
            intent.putExtra("class_card_object", deviceList);
            // Request code 101 is matched in onActivityResult to read the chosen ids, name and
            // device object.
            openActivityForResult(intent, 101);
        } else if (id == R.id.rl_select_time) {
            Intent intent2 = new Intent(context, AnnouncementTimeActivity.class);
            intent2.putExtra("mTimeType", timeType);
            intent2.putExtra("mStartTime", startTime);
            intent2.putExtra("mEndTime", endTime);
            intent2.putExtra("sj", timeSegment);
            openActivityForResult(intent2, 2);
        } else if (id == R.id.itv_delet_btn) {
            // Removing the image clears every path, and refreshImageView then shows the add button
            // and hides this delete button.
            selectedImagePaths.clear();
            refreshImageView();
        }
    }

    private boolean validateInput() {
        // Checks run in order and the first failure toasts and stops, so only one message shows at
        // a time.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            ToastUtils.show(contentEdit, "发布内容不能为空");
            return false;
        }
        if (TextUtils.isEmpty(classCardIds)) {
            ToastUtils.show(contentEdit, "请选择发布设备");
            return false;
        }
        if (TextUtils.isEmpty(displayTime)) {
            ToastUtils.show(contentEdit, "请选择显示时间");
            return false;
        }
        title = contentEdit.getText().toString();
        return true;
    }

    private void uploadImages() {
        uploadFiles = new ArrayList<>();

        QiNiuFileModel fileModel;

        for (String localUrl : selectedImagePaths) {
            fileModel = new QiNiuFileModel();

            // Each descriptor starts as not connected, not uploaded and not succeeded. Its url
            // holds a key generated before upload, which joinImageUrls later sends as pic_key.
            fileModel.setFrom(0);
            fileModel.setType(TeacherUtils.TYPE.IMG);
            fileModel.setPath(localUrl);
            fileModel.setHasConnected(false);
            fileModel.setIsuploaded(false);
            fileModel.setSuccessed(false);
            fileModel.setUrl(TeacherUtils.generateFileKey(this, TeacherUtils.TYPE.IMG));
            fileModel.setFileHZ("jpg");

            uploadFiles.add(fileModel);
        }

        if (uploadFiles == null || uploadFiles.size() == 0) {
            submitNotice();
        } else {
            // Only files not yet succeeded get their uploaded flag reset before the upload call.
            for (int i = 0; i < uploadFiles.size(); i++) {
                if (uploadFiles.get(i).isSuccessed()) {
                    continue;
                }
                uploadFiles.get(i).setIsuploaded(false);
            }

            showLoading(getString(R.string.action_waiting), (LoadingDialogListener) null);

            // On success the loading dialog stays up into submitNotice. If any file is not
            // uploaded, the dialog is hidden and a retry message is shown.
            TeacherUtils.upload(uploadFiles, null, new TeacherUtils.UploadCallback() {
                @Override
                public void onUploadFinished(List<QiNiuFileModel> files) {
                    if (TeacherUtils.isAllUploaded(files)) {
                        LogUtils.info("start commit 2 own server");
                        submitNotice();
                    } else {
                        hideLoading();
                        ToastUtils.show(deleteButton, "文件上传失败，请重试");
                    }
                }
            });
        }
    }

    private void refreshImageView() {
        // Three square tiles fit the screen width minus 30dp. For a 1080px display where 30dp
        // comes to 90px, each side is (1080 - 90) / 3 = 330px.
        int tileSize = (getWindowManager().getDefaultDisplay().getWidth() - Utils.dp2px(SendHostelGongGaoActivity.this, 30)) / 3;

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = tileSize;
        params.height = tileSize;
        imageView.setLayoutParams(params);

        // The first path is shown directly and then reloaded as a thumbnail sized from the view's
        // width and height.
        if (selectedImagePaths.size() > 0) {
            imageView.setImageURI(Utils.parseUri("file://" + selectedImagePaths.get(0)));
            deleteButton.setVisibility(View.VISIBLE);
            TeacherUtils.loadResizedImage(imageView, Utils.parseUri(Utils.getThumbnailUrl(this, "file://" + selectedImagePaths.get(0), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));
        } else {
            // With no image, the add-image drawable is shown and the delete button is removed from
            // the layout.
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.img_add_btn));
            deleteButton.setVisibility(View.GONE);
        }
    }

    private void submitNotice() {
        showLoading("请稍等...", (LoadingDialogListener) null);
        OkHttpRequest.Builder builder = HttpUtils.post(this, "classcard/dormitory/add");

        // pic_key is added only when at least one upload descriptor exists; joinImageUrls returns
        // null otherwise.
        if (!TextUtils.isEmpty(joinImageUrls())) {
            builder.addParams("pic_key", joinImageUrls());
        }
        // Any value other than "一直显示" is split on "--" and must have a part on each side;
        // "08:00--18:00" sends start_time "08:00" and end_time "18:00", and a value without "--"
        // throws ArrayIndexOutOfBoundsException at timeRange[1].
        if (!displayTime.equals("一直显示")) {
            String[] timeRange = displayTime.split("--");
            builder.addParams("start_time", timeRange[0]);
            builder.addParams("end_time", timeRange[1]);
        }
        // title is the validated content text, so it is normally present by the time this runs.
        if (!TextUtils.isEmpty(title)) {
            builder.addParams("title", title);
        }
        // classcard_ids is always sent, since validateInput has already required it to be
        // non-empty.
        builder.addHeader("k12av", "1.1").addParams("classcard_ids", classCardIds).build();
        LogUtils.debug("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new ResponseCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel ret) {
                handleSubmitResult(ret);
            }

            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ex) {
                hideLoading();
                ToastUtils.show(deleteButton, ex.getMsg());
            }

            public void handleSubmitResult(BaseModel ret) {
                ToastUtils.show(deleteButton, "发布成功");
                // The RefreshEvent lets EventBus subscribers reload their lists before this screen
                // finishes.
                EventBus.getDefault().post(new RefreshEvent());
                finish();
            }
        });
    }

    private String joinImageUrls() {
        // Returns null instead of an empty string when there are no files, which the caller's
        // isEmpty check treats the same way.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        }
        // Keys are joined with commas and the trailing comma is cut off. For keys "a" and "b" the
        // buffer holds "a,b," and the result is "a,b".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            buffer.append(uploadFiles.get(i).getUrl());
            buffer.append(",");
        }
        return buffer.substring(0, buffer.length() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns from the device screen with the display name, the id string stored as
        // classCardIds and the updated device object.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    classNameView.setText(data.getStringExtra("class_name"));
                    classCardIds = data.getStringExtra("id");
                    deviceList = (DeviceListBean) data.getSerializableExtra("mClassCardObjectModel");
                }
            }
        }
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Picked paths are appended to the list rather than replacing it, and the
                        // preview is then redrawn.
                        ArrayList<String> imgList = data.getStringArrayListExtra("extra_result_selection_path");
                        for (int i = 0; i < imgList.size(); i++) {
                            selectedImagePaths.add(imgList.get(i));
                        }
                        refreshImageView();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // displayTime is either "一直显示" or a "--" range that submitNotice splits. The
                    // remaining extras are stored so the time screen can be prefilled on the next
                    // visit.
                    displayTime = data.getStringExtra("string_time");
                    timeType = data.getIntExtra("mTimeType", 1);
                    timeSegment = data.getStringExtra("sj");
                    startTime = data.getStringExtra("mStartTime");
                    endTime = data.getStringExtra("mEndTime");

                    timeView.setText(displayTime);
                }
            break;
        }
    }

}
