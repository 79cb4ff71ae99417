/*
 * Loads the answer images stored for one exercise and shows them in a three-column grid. When
 * teacherType is above zero the grid also has an add cell, allows up to nine images and lets each
 * image be deleted. Committing runs in three stages on the shared attachments list. First, any
 * local images not yet uploaded are sent through TeacherUtils.uploadFiles. Next, each new local
 * file is registered with attachment/add. Last, exercise_new/edit_answer receives the comma-joined
 * URL list. A lazily created resource hash is reused by every one of these requests.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.activity.JiaXiaoPublishActivity;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.LianxiCLassAnswerModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案列表
 */
public class LianxiAnswerFragment extends BaseFragment {


    RecyclerView recyclerView;
    TextView commitButton;
    MultiStateView stateView;
    private BaseAdapter imageAdapter;
    /**
     * Ordered list holding both server images (from == 1) and locally picked ones (from == 0);
     * grid cells, preview pages, sort numbers and the submitted URL list all follow this order.
     */
    private List<QiNiuFileModel> attachments = new ArrayList<>();
    private String exerciseId;
    int teacherType;
    private boolean showCommit;
    /**
     * Created on first use by getResourceHash and then kept, so each attachment/add and the final
     * edit_answer from this fragment send the same value.
     */
    private String resourceHash;

    @Override
    public int viewById() {
        return LayoutRes2.fragment_lianxi_class_answer;
    }

    @Override
    public void bindView(View view) {
        recyclerView = (RecyclerView) $(view, IdRes2.lianxi_class_answer);
        commitButton = (TextView) $(view, IdRes2.lianxi_class_answer_commit);
        stateView = (MultiStateView) $(view, IdRes2.lianxi_class_answer_root);
    }

    @Override
    public void afterView() {
        exerciseId=getArguments().getString("exercise_id");
        // The commit button stays hidden until the user adds or deletes an image.
        updateCommitButton(false);
        loadAnswers();
    }

    public void loadAnswers() {
        // onAfter below switches back to CONTENT after success, failure or no-data alike, so the
        // loading view never stays up.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        HttpRequests.createSchoolTokenRequest(getActivity(), "exercise/answer_pic")
                .addParams("exercise_id",exerciseId+"")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<LianxiCLassAnswerModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiCLassAnswerModel> response) {
                handleAnswers(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            @Override
            public void onFail(ws_ret ret) {
                showSnackBar(recyclerView,ret.getMsg());
            }

            public void handleAnswers(BaseModel<LianxiCLassAnswerModel> response) {
                // With no answer data the grid is still built, so an editing teacher gets the lone
                // add cell.
                if (response.getData()==null||response.getData().getAnswer()==null||response.getData().getAnswer().size()==0){
                    refreshImageGrid();
                }else {
                    // Each returned URL becomes a model marked remote and already uploaded and
                    // connected, so the commit flow neither uploads nor registers it again. These
                    // models are appended to attachments.
                    for (int i =0;i<response.getData().getAnswer().size();i++) {
                        QiNiuFileModel targetModel = new QiNiuFileModel();
                        targetModel.setType(TeacherUtils.TYPE.IMG);
                        targetModel.setSuccessed(true);
                        targetModel.setHasConnected(true);
                        targetModel.setIsuploaded(true);
                        targetModel.setUrl(response.getData().getAnswer().get(i));
                        targetModel.setFileHZ("jpg");
                        targetModel.setFrom(1);
                        attachments.add(targetModel);
                    }
                    refreshImageGrid();
                }

            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
                // The no-data path also builds the grid, so the add cell appears even when the
                // server has nothing.
                refreshImageGrid();
            }
        });
    }

    /**
     * The first call creates the adapter, its click listener and the grid layout; later calls only
     * notify the existing adapter that the data changed.
     */
    public void refreshImageGrid() {
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    // When editing, one extra cell is the add button, and the total is capped at
                    // 9. For example, 3 images give 4 cells and 8 images give 9, but 9 images give
                    // 9 cells with no add cell.
                    if (teacherType>0){
                        if (attachments.size()>=9){
                            return 9;
                        }else {
                            return attachments.size()+1;
                        }
                    }else {
                        return attachments.size();
                    }

                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    SimpleDraweeView view = (SimpleDraweeView) holder.getView(IdRes2.item_lianxi_publish_img_bg);
                    ImageView deleteView = (ImageView) holder.getView(IdRes2.item_lianxi_publish_img_delete);
                    if (teacherType>0){
                        // A position at or past the end of attachments is the add cell, matching
                        // the extra count from getItemCount.
                        if (position<attachments.size()){
                            if (attachments.get(position).getFrom() == 1) {
                                view.setImageURI(TeacherUtils.toUri(Utils.getResizedImageUrl(getActivity(), attachments.get(position).getUrl(),view.getWidth(),view.getHeight(),Utils.IMGTYPE.WH)));
                            } else {
                                view.setImageURI(TeacherUtils.toUri("file://" + attachments.get(position).getPath()));
                            }

                            deleteView.setVisibility(View.VISIBLE);
                            deleteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener holds the position from bind time.
                                    // notifyDataSetChanged rebinds every cell, so the other delete
                                    // buttons get fresh positions after the list shifts.
                                    attachments.remove(position);
                                    // Re-showing the commit button also refreshes its label with
                                    // the reduced count.
                                    updateCommitButton(true);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                        }else {
                            //当图片是最后一张时显示添加按钮
                            ((ImageView)holder.getView(IdRes2.item_lianxi_answer_img_add)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickImages();
                                }
                            });
                        }
                    }else {
                        if (attachments.get(position).getFrom() == 1) {
                            view.setImageURI(Utils.toUri(Utils.getResizedImageUrl(getActivity(), attachments.get(position).getUrl(),view.getWidth(),view.getHeight(),Utils.IMGTYPE.WH)));
                        } else {
                            view.setImageURI(Utils.toUri("file://" + attachments.get(position).getPath()));
                        }
                        deleteView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // This layout choice must agree with getItemCount and onBindItem, because the
                    // add layout is the one that contains the add button.
                    if (teacherType>0){
                        if (position<attachments.size()) {
                            return LayoutRes2.item_lianxi_answer_imgs;
                        }else {
                            return LayoutRes2.item_lianxi_answer_imgs_add;
                        }
                    }else {
                        return LayoutRes2.item_lianxi_answer_imgs;
                    }
                }
            };
            imageAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The grid position is passed straight through as the preview index, which
                    // works because previewImage builds its list in the same order as attachments.
                    previewImage(position);
                }
            });
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void updateCommitButton(boolean desiredStatus) {
        this.showCommit = desiredStatus;
        if (showCommit) {
            // The count in the label is taken when this method runs, so every add or delete calls
            // it again to keep the label current.
            commitButton.setText("上传答案"+ "(" + attachments.size() + ")");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setClickable(true);
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commitAnswers();
                }
            });
        } else {
            commitButton.setVisibility(View.GONE);
        }
    }


    private void commitAnswers() {
        // getResourceHash creates the hash on demand, so this only fails when
        // TeacherUtils.createResourceHash itself yields an empty value.
        if (TextUtils.isEmpty(getResourceHash())) {
            showSnackBar(recyclerView, "未获取到hash,请退出页面重试");
            return;
        }

        //没有附件时直接提交，否则先上传七牛
        if (attachments == null || attachments.size() == 0) {
            // With nothing attached the answer is submitted at once, and buildPicUrls sends an
            // empty answer_pic.
            submitAnswer();
        } else {
            //重置状态
            for (int i = 0; i < attachments.size(); i++) {
                // Files whose earlier upload did not succeed are marked not uploaded so
                // uploadFiles tries them again, while files that already succeeded keep their
                // state and are not sent twice.
                if (!attachments.get(i).isSuccessed()) {
                    attachments.get(i).setIsuploaded(false);
                }
            }
            // This progress is dismissed on the failure paths here and in uploadAttachments, or by
            // submitAnswer's onAfter.
            showWaitingProgress();
            TeacherUtils.uploadFiles(attachments, null, new TeacherUtils.UploadCallback() {
                @Override
                public void onUploadFinished(List<QiNiuFileModel> models) {
                    // Registration with the school server starts only after every file has reached
                    // upload storage; otherwise the user is told to retry, and the flags above let
                    // the next commit resend just the failures.
                    if (TeacherUtils.isAllUploaded(models)) {
                        Logger.logMessage("start commit 2 own server");
                        uploadAttachments(attachments);
                    } else  {
                        //提示无法上传，请重试
                        dismissProgress();
                        showSnackBar(recyclerView, "部分文件上传失败，请重试");
                    }
                }
            });
        }
    }


    /**
     * 将从本地选取的七牛上传客户端本地服务器
     * 全部返回后再提交答案
     */
    private void uploadAttachments(final List<QiNiuFileModel> files) {
        logModels(files);

        // If no local files exist, or every local file is already registered, there are no
        // attachment rows to register and the answer is submitted directly.
        if (isAllRemote() || isAllConnected(files)) {//如果都已经是远程文件直接提交
            submitAnswer();
            return;
        }

        // Counts local files in list order, including ones already registered, so each new
        // request's sort is its 1-based position among local files. For example, local files A
        // (connected), B and C give A sortIndex 1 with no request, then B sort 2 and C sort 3.
        // Remote files do not count.
        int sortIndex = 0;
        for (int i = 0; i < files.size(); i++) {


            if (files.get(i).getFrom() == 0) {//本地文件就进行上传(c 2 s)
                if (files.get(i).isHasConnected()) {
                    sortIndex++;
                    continue;
                }
                // Copied into a final local so each callback updates the file its own request was
                // for.
                final int index = i;
                // One request is sent per unregistered local file without waiting for the others.
                // submitAnswer then runs from whichever success callback finds every local file
                // connected.
                HttpRequests.createSchoolRequest(getActivity(), "attachment/add")
                        .with(this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", files.get(i).getUrl())
                        .addParams("filename", files.get(i).getPath())
                        .addParams("filekind", TeacherUtils.getFileKind(files.get(i).getType()))
                        .addParams("filesize", TeacherUtils.getFileSize(files.get(i)))
                        .addParams("filetype", files.get(i).getFileHZ())
                        .addParams("sort", String.valueOf(++sortIndex))
                        .addParams("hash", getResourceHash())
                        .addParams("modules_type", getModulesType())
                        .build().execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        onAttachmentAdded(response);
                    }


                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed file stays unconnected, so the next commit registers it again,
                        // while already-connected files are skipped by the loop above.
                        files.get(index).setHasConnected(false);
                        showSnackBar(recyclerView,ret.getMsg());
                        dismissProgress();
                    }



                    public void onAttachmentAdded(ws_ret wsRet) {
                        files.get(index).setHasConnected(true);
                        if (isAllConnected(files)) {
                            submitAnswer();
                        }
                    }
                });
            }
        }
    }


    private void submitAnswer() {
        showProgress("提交中...",null);
        HttpRequests.createSchoolRequest(getActivity(), "exercise_new/edit_answer")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_pic", buildPicUrls())
                .addParams("resource_hash", getResourceHash())
                .with(this)
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                onSubmitSuccess(response);
            }



            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onFail(ws_ret ret) {
                showSnackBar(recyclerView,ret.getMsg());
            }

            public void onSubmitSuccess(ws_ret wsRet) {
                showSnackBar(recyclerView,"上传成功");
            }
        });
    }


    private String getModulesType() {
        return "14";
    }


    /**
     * 检查所有本地文件是否都已提交到服务器
     */
    private boolean isAllConnected(List<QiNiuFileModel> files) {
        // Locks on the JiaXiaoPublishActivity class object, so this scan is serialized with any
        // other code synchronized on that same class. Remote files are ignored, so a list with no
        // local files returns true.
        synchronized (JiaXiaoPublishActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 验证附件都来自远程，即附件已经在服务器上不需要上传直接提交就ok了
     */
    private boolean isAllRemote() {
        // Reads the attachments field rather than a parameter. It counts from == 1 entries and
        // compares that count with the list size.
        int remoteCount = 0;
        for (int i = 0; i < attachments.size(); i++) {
            if (attachments.get(i).getFrom() == 1) {
                remoteCount++;
            }
        }
        // An empty list returns true.
        return remoteCount == attachments.size();
    }

    private void logModels(List<QiNiuFileModel> models) {
        // The model strings are joined with no separator, only for the log.
        StringBuffer sb = new StringBuffer();
        for (QiNiuFileModel file : models) {
            sb.append(file.toString());
        }
        Logger.logMessage(sb.toString());
    }

    private String buildPicUrls() {
        // Joins every model's url with commas, for example "a" and "b" give "a,b". The substring
        // drops the trailing comma. For local picks the url is the upload key generated when the
        // image was chosen.
        if (attachments == null || attachments.size() == 0) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < attachments.size(); i++) {
                sb.append(attachments.get(i).getUrl());
                sb.append(",");
            }
            return sb.toString().substring(0, sb.length() - 1);
        }
    }


    private String getResourceHash() {
        // Generated once and then cached, so later calls return the same hash.
        if (TextUtils.isEmpty(resourceHash)) {
            resourceHash = TeacherUtils.createResourceHash();
        }
        return resourceHash;
    }


    private void pickImages() {
        // Limits the picker to the free slots, for example 4 existing images allow 5 more. Request
        // code 1 is the one onActivityResult handles.
        int selected = 9 - attachments.size();
        PhotoPicker.pick(this, selected, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled; a cancelled pick leaves
        // attachments untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (null != data) {
                        ArrayList<String> list = data.getStringArrayListExtra
                                ("extra_result_selection_path");
                        for (int i = 0; i < list.size(); i++) {
                            // New picks are local (from 0) with every upload flag false, so
                            // commitAnswers uploads them and uploadAttachments registers them. The
                            // url is set to a fresh upload key up front.
                            QiNiuFileModel model = new QiNiuFileModel();
                            model.setFrom(0);
                            model.setPath(list.get(i));
                            model.setHasConnected(false);
                            model.setIsuploaded(false);
                            model.setSuccessed(false);
                            model.setUrl(TeacherUtils.createUploadKey(getActivity(), TeacherUtils.TYPE.IMG));
                            model.setType(TeacherUtils.TYPE.IMG);
                            model.setFileHZ("jpg");
                            attachments.add(model);
                        }
                        // Shows the commit button with the new count, then redraws the grid with
                        // the added images.
                        updateCommitButton(true);
                        refreshImageGrid();
                    }
                    break;
            }
        }
    }

    private void previewImage(int position) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < attachments.size(); i++) {
            //兼容网络和本地获取uri
            if (attachments.get(i).getFrom() == 0) {
                list.add("file://" + attachments.get(i).getPath());
            } else {
                list.add(attachments.get(i).getUrl());
            }
        }
        PhotoPagerActivity.start(getActivity(), TeacherUtils.buildPhotoList(getActivity(), list), position);
    }


}
