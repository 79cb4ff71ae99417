/*
 * Shows a class's photo gallery in a three-column grid. When the intent's power extra is 1, it
 * also lets the user add and delete pictures. loadPictures fetches the list into styleListModel,
 * and showPictures rebuilds the grid from it, putting one add tile first for editors. Adding runs
 * choosePhotos, then the picker result in onActivityResult, then uploadSelectedFiles to Qiniu,
 * then submitSettings with the uploaded URLs. Deleting runs toggleEditMode to make tiles
 * selectable, then deletePictures with the selected ids. Both writes end in loadPictures on
 * success.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.adapter.ClassFengCaiAdapter;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ClassStyleListModel;
import com.elretra.manager.teachermodule.response.PictrueModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassFengCaiActivity extends BaseActivity implements View.OnClickListener {


    private MarqueeTextView titleText;
    private IconTextView backButton;
    private IconTextView editButton;
    private MultiStateView stateView;
    private LinearLayout bottomView;
    private Button deleteButton;
    private Button cancelButton;
    private RecyclerView recyclerView;

    private List<PictrueModel> pictures = new ArrayList<>();
    /**
     * The one add tile. toggleEditMode removes this instance and re-inserts it at index 0, and the
     * click handlers look for it with contains to shift positions. Type 1 sets it apart from
     * server pictures (type 2) and local files (type 0).
     */
    private PictrueModel addPlaceholder = new PictrueModel("", 1);
    private ClassFengCaiAdapter adapter;

    // 进入编辑模式时隐藏头部的编辑按钮
    private boolean editing = false;

    /**
     * Paths returned by the picker. onActivityResult replaces its contents, and
     * uploadSelectedFiles turns each path into one upload entry.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private String classId;

    /* 为 1 时可编辑 */
    private int power = 0;

    /**
     * Latest list response. showPictures reads it, so showPictures must only run after
     * loadPictures has stored a result.
     */
    private ClassStyleListModel styleListModel;
    /**
     * Rebuilt on each upload. Once every file is uploaded, buildUploadJson sends the URLs stored
     * in these entries.
     */
    private List<QiNiuFileModel> uploadFiles;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_class_fengcai;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        editButton = (IconTextView) findView(R.id.normal_topbar_right2);
        stateView = (MultiStateView) findView(R.id.msv_status_main);
        bottomView = (LinearLayout) findView(R.id.ll_bottom_view);
        deleteButton = (Button) findView(R.id.btn_delet);
        cancelButton = (Button) findView(R.id.btn_cancel);
        recyclerView = (RecyclerView) findView(R.id.rv_list);

        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        classId = getIntent().getStringExtra("class_id");
        power = getIntent().getIntExtra("power", 0);
        titleText.setText("风采");
        if (power == 1) {
            editButton.setText("编辑");
            editButton.setVisibility(View.VISIBLE);
        }
        // Delete starts disabled. Only the adapter's select listener enables it, once a tile is
        // chosen.
        disableDelete();
        loadPictures();
    }


    private void disableDelete() {
        deleteButton.setAlpha(0.5f);
        deleteButton.setClickable(false);
    }

    /**
     * Switches between browsing and selecting, and does nothing before the first successful load
     * because the adapter is created in showPictures. Entering clears any earlier selection and
     * takes the add tile out so it cannot be selected. Leaving puts the tile back at index 0,
     * where the click handlers expect it.
     */
    private void toggleEditMode() {
        if (adapter == null) {
            return;
        }
        if (editing) {
            editing = false;
            adapter.addData(0, addPlaceholder);
        } else {
            editing = true;
            adapter.getSelectedPictures().clear();
            adapter.getData().remove(addPlaceholder);
        }
        // INVISIBLE keeps the edit button's space in the top bar. GONE lets the grid use the
        // bottom bar's space outside edit mode.
        editButton.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
        bottomView.setVisibility(editing ? View.VISIBLE : View.GONE);
        adapter.setSelectable(editing);
        adapter.notifyDataSetChanged();
    }

    private void showPictures() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        pictures.clear();
        // The add tile goes first only for editors outside edit mode, and only while the server
        // has fewer than 50 pictures. With 49 pictures the grid holds 50 items; with 50 it holds
        // 50 pictures and no tile. Because editing is checked here, a reload during edit mode
        // leaves the tile out.
        if (power == 1 && !editing && styleListModel.getList().size() < 50) {
            pictures.add(addPlaceholder);
        }
        for (ClassStyleListModel.ListBean bean : styleListModel.getList()) {
            pictures.add(new PictrueModel(bean.getId(), bean.getPic_url(), 2));
        }
        // Only the first call builds the adapter and its listeners. Later calls just hand it the
        // rebuilt list.
        if (adapter != null) {
            adapter.setNewData(pictures);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

            adapter = new ClassFengCaiAdapter(pictures, this);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // With the add tile at index 0, grid positions run one ahead of the picture
                    // list. For example, a tap at position 3 previews the sublist from index 1,
                    // starting at that sublist's index 2.
                    previewPhotos(adapter.getData().contains(addPlaceholder) ? position - 1 : position,
                            adapter.getData().contains(addPlaceholder) ? adapter.getData().subList(1, adapter.getData().size()) : adapter.getData());
                }
            });

            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // Only the add tile's child view opens the picker.
                    if (view.getId() == R.id.item_jiaxiao_publish_img_add) {
                        choosePhotos();
                    }
                }
            });

            adapter.setOnSelectChangeListener(new ClassFengCaiAdapter.OnSelectChangeListener() {

                @Override
                public void onSelectChanged(boolean atLeastOneSelected) {
                    // Mirrors disableDelete: the delete button is dimmed and unclickable whenever
                    // nothing is selected.
                    if (atLeastOneSelected) {
                        deleteButton.setAlpha(1f);
                        deleteButton.setClickable(true);
                    } else {
                        deleteButton.setAlpha(0.5f);
                        deleteButton.setClickable(false);
                    }

                }
            });
        }
    }

    private void previewPhotos(int position, List<PictrueModel> photos) {
        // 预览
        List<String> imgList = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getType() == 0) {
                imgList.add("file://" + photos.get(i).getUrl());
            } else {
                imgList.add(photos.get(i).getUrl());
            }
        }
        PhotoPagerActivity.start(ClassFengCaiActivity.this, TeacherUtils.buildPreviewList(ClassFengCaiActivity.this, imgList), position);
    }

    private void choosePhotos() {
        int count = 9;
        // Caps the pick at nine and at the room left under 50. The +1 discounts the add tile in
        // the adapter data: with 45 items (tile plus 44 pictures) the cap is 50 - 45 + 1 = 6.
        if (50 - adapter.getData().size() + 1 <= 9) {
            count = 50 - adapter.getData().size() + 1;
        }
        // Request code 1 is the one onActivityResult checks.
        PhotoPicker.pickPhotos(this, count, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the request above starts an upload. A cancelled picker
        // changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                ArrayList<String> photoList = data.getStringArrayListExtra("extra_result_selection_path");
                // Cleared first so paths from an earlier pick are not uploaded again.
                selectedPaths.clear();
                for (int i = 0; i < photoList.size(); i++) {
                    selectedPaths.add(photoList.get(i));
                }
                uploadSelectedFiles();
            }
        }
    }

    private void loadPictures() {
        showLoading("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolTokenRequest(this, "classcard/class_style/list")
                .with(this)
                .addParams("class_id", classId)
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<ClassStyleListModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassStyleListModel> o) {
                handleResponse(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
                // On failure, editors keep the current view and can still reach the add tile.
                // Everyone else sees the error state.
                if (power != 1) {
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }

            public void handleResponse(BaseModel<ClassStyleListModel> model) {
                styleListModel = model.getData();
                // An empty list shows the empty state only to non-editors. Editors still get a
                // grid holding the add tile.
                if (styleListModel.getList().size() == 0 && power != 1) {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    showPictures();
                }
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
                if (power != 1) {
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                }
            }
        });
    }

    /**
     * Serialises the upload URLs as a JSON array of strings in list order; for example, two files
     * give a two-element array. Returns null when there is nothing to send.
     */
    private String buildUploadJson() {
        if (uploadFiles != null && uploadFiles.size() != 0) {
            String[] imgs = new String[uploadFiles.size()];
            for (int i = 0; i < uploadFiles.size(); i++) {
                imgs[i] = uploadFiles.get(i).getUrl();
            }
            Gson gson = new GsonBuilder().create();
            return gson.toJson(imgs);
        } else {
            return null;
        }
    }

    /**
     * Joins the selected ids with commas and drops the trailing comma, so ids 3 and 7 give 3,7.
     * Returns null when nothing is selected.
     */
    private String getSelectedIds() {
        if (adapter.getSelectedPictures() != null && adapter.getSelectedPictures().size() != 0) {
            StringBuffer picIds = new StringBuffer();
            for (PictrueModel bean : adapter.getSelectedPictures()) {
                picIds.append(bean.getId());
                picIds.append(",");
            }
            return picIds.substring(0, picIds.length() - 1);
        } else {
            return null;
        }
    }

    /**
     * Registers the uploaded URLs with the class on the school server. It then reloads so the new
     * pictures appear with their server ids.
     */
    private void submitSettings() {
        showLoading("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolRequest(this, "classcard/class_style/setting")
                .with(this)
                .addParams("class_id", classId)
                .addParams("data_json", buildUploadJson())
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<ClassStyleListModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassStyleListModel> o) {
                handleResponse(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
            }

            public void handleResponse(BaseModel model) {
                SnackbarUtils.showShortSnackbar(recyclerView, "添加成功");
                loadPictures();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
            }
        });
    }


    /**
     * The guard stops a request with no ids from going out, with a prompt instead.
     */
    private void deletePictures() {
        if (adapter.getSelectedPictures().size() == 0) {
            SnackbarUtils.showShortSnackbar(recyclerView, "请选择需要删除的图片");
            return;
        }
        showLoading("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolRequest(this, "classcard/class_style/del")
                .with(this)
                .addParams("pic_ids", getSelectedIds())
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<ClassStyleListModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassStyleListModel> o) {
                handleResponse(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
            }

            public void handleResponse(BaseModel model) {
                SnackbarUtils.showShortSnackbar(recyclerView, "删除成功");
                // Edit mode stays on, so the reload leaves out the add tile. Delete is dimmed
                // again until a new selection is made.
                loadPictures();
                disableDelete();
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                SnackbarUtils.showShortSnackbar(recyclerView, ret.getMsg());
            }
        });
    }

    /**
     * Builds one image upload entry per picked path, each with a freshly generated target URL and
     * its progress flags set to false. The list is then handed to TeacherUtils.uploadToQiNiu.
     */
    private void uploadSelectedFiles() {
        uploadFiles = new ArrayList<>();
        for (String path : selectedPaths) {
            QiNiuFileModel model = new QiNiuFileModel();
            model.setFrom(0);
            model.setType(TeacherUtils.TYPE.IMG);
            model.setPath(path);
            model.setHasConnected(false);
            model.setIsuploaded(false);
            model.setSuccessed(false);
            // This URL is generated before the upload and is the value that submitSettings later
            // sends.
            model.setUrl(TeacherUtils.createFileUrl(this, TeacherUtils.TYPE.IMG));
            model.setFileHZ("jpg");
            uploadFiles.add(model);
        }
        // Returns without uploading when the picker gave no paths.
        if (uploadFiles == null
                || uploadFiles.size() == 0) {
            return;
        }
        for (int i = 0; i < uploadFiles.size(); i++) {
            if (!uploadFiles.get(i).isSuccessed()) {
                uploadFiles.get(i).setIsuploaded(false);
            }
        }
        showLoading();
        TeacherUtils.uploadToQiNiu(uploadFiles, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploadComplete(List<QiNiuFileModel> list) {
                // Only a fully uploaded batch is submitted. In that case the loading dialog stays
                // up, and submitSettings hides it when its own request ends. On partial failure
                // nothing is submitted.
                if (TeacherUtils.isAllUploaded(list)) {
                    Logger.logMessage("start commit 2 own server");
                    submitSettings();
                } else {
                    hideLoading();
                    SnackbarUtils.showShortSnackbar(recyclerView, "部分文件上传失败，请重试");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right2) {
            toggleEditMode();
        } else if (id == R.id.btn_delet) {
            deletePictures();
        } else if (id == R.id.btn_cancel) {
            // Leaving through cancel also dims delete, since toggleEditMode does not reset the
            // button itself.
            disableDelete();
            toggleEditMode();
        }
    }
}
