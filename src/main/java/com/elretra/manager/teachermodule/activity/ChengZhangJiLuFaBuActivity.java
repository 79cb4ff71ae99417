/*
 * Builds and publishes a record made of typed text, one chosen label, a set of students and up to
 * nine local images. The label and student buttons open picker screens with request codes 3 and 2,
 * and the picked images come back under request code 1. onActivityResult stores each result in
 * fields that publish later reads. The publish button checks content, label and students in that
 * order. If there are images, it uploads them through TeacherUtils and calls publish only when
 * every upload succeeded; otherwise it calls publish directly. publish posts all the fields to
 * "micro_blog_new/batch_publish" and, on success, finishes with RESULT_OK.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CzjlBiaoQianModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChengZhangJiLuFaBuActivity extends BaseActivity
        implements View.OnClickListener {
    RecyclerView imageRecycler;
    TextView countText;
    TextView labelText;
    IconTextView labelIcon;
    IconTextView countIcon;
    EditText contentInput;
    private BaseAdapter imageAdapter;
    private IconTextView backIcon;
    private TextView titleText;
    private IconTextView publishIcon;
    private LinearLayout imageButton;
    private LinearLayout labelButton;
    /**
     * Label id returned by the label screen under request code 3; it is sent back to that screen
     * when it is reopened and is posted as sub_label_id.
     */
    private int labelId;
    private String intentClassId;
    /**
     * Group index returned as "sub_label_poss"; it only round-trips to the label screen so that
     * screen can see the previous choice.
     */
    private int labelPosition;
    private LinearLayout studentButton;
    /**
     * Comma-joined remote image URLs, rebuilt on every publish.
     */
    private String pics = "";
    /**
     * Raw student selection string as the student screen returned it; it is kept so it can be
     * passed back for pre-selection, and it is also the value checked by validation.
     */
    private String stuId = "";
    private String content = "";
    /**
     * Flattened, comma-separated student ids derived from stuId; this is what the server receives.
     */
    private String studentIds = "";
    private String selectedClassId = "";
    private String labelTitle = "";
    /**
     * Rebuilt on each uploadImages call, in the same order as imagePaths, and read by
     * buildImageUrls after the upload finishes.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Label tree received as the "mList" extra and forwarded unchanged to the label screen.
     */
    private List<CzjlBiaoQianModel.ListEntity> mlists = new ArrayList<>();
    /**
     * Local file paths backing the image grid; pickImages keeps the total at nine or fewer.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes2.activity_czjl_fabu;
    }

    @Override
    public void initView() {
        imageRecycler = (RecyclerView) findView(ResourceIds.IdRes2.rv_list);
        countText = (TextView) findView(ResourceIds.IdRes2.tv_num);
        labelText = (TextView) findView(ResourceIds.IdRes2.tvBiaoQian);
        labelIcon = (IconTextView) findView(ResourceIds.IdRes2.biaoqian_icon);
        countIcon = (IconTextView) findView(ResourceIds.IdRes2.tv_num_icon);
        contentInput = (EditText) findView(ResourceIds.IdRes2.etInput);
        imageButton = (LinearLayout) findView(ResourceIds.IdRes2.iconImg);
        labelButton = (LinearLayout) findView(ResourceIds.IdRes2.iconBiaoqian);
        studentButton = (LinearLayout) findView(ResourceIds.IdRes2.iconstudent);
        backIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        publishIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        imageButton.setOnClickListener(this);
        labelButton.setOnClickListener(this);
        studentButton.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * Reads the label list with an unchecked cast, then sets up views that initView must already
     * have found, because initTopBar and initImageList touch them.
     */
    void readIntentExtras() {
        mlists = (List<CzjlBiaoQianModel.ListEntity>) getIntent().getExtras().getSerializable("mList");
        initTopBar();
        initImageList();
    }

    private void initTopBar() {
        intentClassId = getIntent().getStringExtra("ClassId");
        titleText.setText("个性成长记录");
        backIcon.setText(getResources().getString(ResourceIds.StringRes.icon_cancel));
        publishIcon.setText("发布");
        publishIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns null when the file cannot be opened; setImageBitmap(null) then leaves the cell
     * without an image.
     */
    public static Bitmap decodeBitmap(String path) {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeStream(new FileInputStream(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    private void initImageList() {
        GridLayoutManager layoutManager = new GridLayoutManager(ChengZhangJiLuFaBuActivity.this, 3);
        imageRecycler.setLayoutManager(layoutManager);
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(15);
        imageRecycler.addItemDecoration(itemDecoration);

        imageAdapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                ImageView imageView = (ImageView) holder.getView(ResourceIds.IdRes2.img);
                ImageView delView = (ImageView) holder.getView(ResourceIds.IdRes2.img_del);
                // The whole file is decoded again on every bind.
                imageView.setImageBitmap(decodeBitmap(imagePaths.get(position)));
                // The position is captured at bind time; notifyDataSetChanged rebinds every cell,
                // so the remaining cells get fresh indices after a removal.
                delView.setOnClickListener(v -> {
                    imagePaths.remove(position);
                    imageAdapter.notifyDataSetChanged();
                });
            }


            @Override
            protected int getLayoutId(int position) {
                return ResourceIds.LayoutRes2.item_czjlfabu_img;
            }

            @Override
            public int getItemCount() {
                return imagePaths.size();
            }
        };
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(position -> openPhotoPager(imagePaths, position));
    }

    private void openPhotoPager(List<String> paths, int position) {
        PhotoPagerActivity.start(this, paths, position);
    }

    private void pickImages() {
        // Asks for only the remaining slots, for example 4 already chosen gives at most 5 more,
        // and the result is handled under request code 1.
        PhotoPicker.pick(this, 9 - imagePaths.size(), 1);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results leave every stored selection unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (intent != null) {
                        // New paths are appended, so repeated picks accumulate until the limit.
                        imageRecycler.setVisibility(View.VISIBLE);
                        ArrayList<String> paths = intent.getStringArrayListExtra("extra_result_selection_path");
                        imagePaths.addAll(paths);
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // stuId holds groups separated by '.' with ids separated by ','. For "3,5.7",
                    // the groups are "3,5" and "7", so allsize is 3 and studentIds becomes
                    // "3,5,7," before trimming. Empty groups such as the middle one in "3..7" are
                    // skipped.
                    stuId = intent.getStringExtra("stuId");
                    selectedClassId = intent.getStringExtra("class_id");
                    String[] stuStrings = stuId.split("\\.");
                    int allsize = 0;
                    // Cleared so that a new selection replaces the previous one instead of adding
                    // to it.
                    studentIds = "";
                    for (int i = 0; i < stuStrings.length; i++) {
                        if (!TextUtils.isEmpty(stuStrings[i])) {
                            allsize += stuStrings[i].split(",").length;
                            for (int k = 0; k < stuStrings[i].split(",").length; k++) {
                                studentIds += (stuStrings[i].split(",")[k] + ",");
                            }
                        }
                    }
                    // Drops the trailing comma added after the last id.
                    studentIds = studentIds.substring(0, studentIds.length() - 1);
                    showStudentCount(allsize);
                    break;
                case 3:
                    // The -1 defaults apply when the label screen omits an extra.
                    labelId = intent.getIntExtra("sub_label_id", -1);
                    labelTitle = intent.getStringExtra("sub_label_title");
                    labelPosition = intent.getIntExtra("sub_label_poss", -1);
                    showLabel();
                    break;
            }
        }
    }

    private void showLabel() {
        labelText.setText(labelTitle);
        // The label text and its icon are recolored to show that a label has been chosen.
        labelText.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        labelIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
    }

    @SuppressLint("SetTextI18n")
    private void showStudentCount(int count) {
        countText.setText(count + "人");
        countText.setTextColor(getResources().getColor(ResourceIds.ColorRes._007AFF));
        countIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._007AFF));
    }

    public void showMessage(String info) {
        new AlertDialog.Builder(ChengZhangJiLuFaBuActivity.this)
                .setMessage(info)
                .setNegativeButton("确认", (dialogInterface, i) -> dialogInterface.dismiss())
                .create()
                .show();
    }

    /**
     * Creates one upload model per local path, each with a fresh remote URL from createFileUrl and
     * with all progress flags starting false. The callback publishes only if isAllUploaded accepts
     * every model; otherwise it hides the loading indicator and asks the user to retry, leaving
     * imagePaths intact.
     */
    private void uploadImages() {
        uploadFiles = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            QiNiuFileModel image = new QiNiuFileModel();
            image.setFrom(0);
            image.setType(TeacherUtils.TYPE.IMG);
            image.setPath(imagePaths.get(i));
            image.setHasConnected(false);
            image.setIsuploaded(false);
            image.setSuccessed(false);
            image.setUrl(TeacherUtils.createFileUrl(this, TeacherUtils.TYPE.IMG));
            image.setFileHZ("jpg");
            uploadFiles.add(image);
        }
        TeacherUtils.uploadQiNiuFiles(uploadFiles, null, models -> {
            if (TeacherUtils.isAllUploaded(models)) {
                publish();
            } else {
                hideLoading();
                showSnackbar(imageRecycler, "部分文件上传失败，请重试");
            }
        });
    }

    /**
     * Joins the pre-generated URLs with commas, so ["a","b"] becomes "a,b". It returns null when
     * nothing has been uploaded.
     */
    private String buildImageUrls() {
        if (uploadFiles == null || uploadFiles.size() == 0)
            return null;
        StringBuffer imageUrlBuffer = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            imageUrlBuffer.append(uploadFiles.get(i).getUrl());
            imageUrlBuffer.append(",");
        }
        return imageUrlBuffer.substring(0, imageUrlBuffer.length() - 1);
    }

    private void publish() {
        // The dialog shown here is closed by onAfter once the request ends.
        showLoading("提交中...", null);
        // With no images, pics is reset to empty.
        if (imagePaths.size() != 0) {
            pics = buildImageUrls();
        } else {
            pics = "";
        }
        // Every parameter comes from fields filled by onClick and onActivityResult; class_id is
        // the class returned by the student screen, not the one this activity was started with.
        HttpRequests.createSchoolRequest(this, "micro_blog_new/batch_publish")
                .addHeader("k12av", "1.1")
                .addParams("content", content)
                .addParams("sub_label_id", String.valueOf(labelId))
                .addParams("pics", pics)
                .addParams("student_id", studentIds)
                .addParams("class_id", selectedClassId)
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ws_ret>>() {
                    @Override
                    public void onSuccess(BaseModel<ws_ret> data) {
                        handleSuccess(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showSnackbar(imageRecycler, result.getMsg());
                    }

                    public void handleSuccess(BaseModel<ws_ret> data) {
                        // RESULT_OK tells the calling screen that the record was published.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        showSnackbar(imageRecycler, result.getMsg());
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int cid = view.getId();
        if (cid == ResourceIds.IdRes2.iconImg) {
            pickImages();
        } else if (cid == ResourceIds.IdRes2.iconBiaoqian) {
            Intent intent = createIntent(ChengzhangBiaoqianActivity.class);
            // Sends the current label id and group index so the label screen can mark the existing
            // choice.
            intent.putExtra("mList", (Serializable) mlists)
                    .putExtra("sub_label_poss", labelPosition)
                    .putExtra("sub_label_id", labelId);
            startForResult(intent, 3);
        } else if (cid == ResourceIds.IdRes2.iconstudent) {
            Intent intent = createIntent(CZJLStudentListActivity.class);
            // Passes both the class returned earlier and the class this screen was opened with,
            // together with the raw stuId for pre-selection.
            intent.putExtra("class_id", selectedClassId)
                    .putExtra("ClassId", intentClassId)
                    .putExtra("stuId", stuId);
            startForResult(intent, 2);
        } else if (cid == ResourceIds.IdRes2.normal_topbar_right2) {//发布按钮
            // The first failing check shows a dialog and stops; nothing is sent until content,
            // label title and students are all present.
            content = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                showMessage("个性发展记录内容不能为空");
            } else if (TextUtils.isEmpty(labelTitle)) {
                showMessage("请为您的个性发展记录添加标签!");
            } else if (TextUtils.isEmpty(stuId)) {
                showMessage("请选择学生!");
            } else {
                // With images, publish runs from the upload callback rather than here.
                if (imagePaths.size() != 0) {
                    uploadImages();
                } else {
                    publish();
                }
            }
        }
    }
}
