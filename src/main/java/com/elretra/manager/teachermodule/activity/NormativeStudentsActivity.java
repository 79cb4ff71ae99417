/*
 * Shows a paged list of posts for one class, fetched from either the class-style or the conduct
 * endpoints depending on function_id, with pull-to-refresh, load-more, per-item deletion and a
 * full-screen image viewer. initData reads the class and permission extras, wires the adapter,
 * ImageWatcher and refresh listener, then calls autoRefresh, which drives loadList. Paging uses
 * lastId, the id of the last item received: a refresh resets it to 0 and replaces the adapter
 * data, while load-more appends. The top-right button, shown only when power is 1, opens a dialog
 * leading to the camera or a photo picker, and onActivityResult passes the resulting file paths to
 * SendNormativeStudentsActivity. A RefreshEvent received on EventBus between initData and
 * onDestroy starts a new refresh.
 */
package com.elretra.manager.teachermodule.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.Glide;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.imageload.ImageLoadTarget;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.FriendsCircleAdapterDivideLine;
import com.elretra.manager.commonmodule.utils.FileUtils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.NormativeStudentsAdapter;
import com.elretra.manager.teachermodule.response.NormativeStudentsModel;
import com.elretra.manager.parentmodule.widget.PhotoSelDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.k12cloud.k12photopicker.PhotoPicker;

public class NormativeStudentsActivity extends BaseActivity implements View.OnClickListener, ImageWatcher.OnPictureLongPressListener, ImageWatcher.Loader {

    private IconTextView backButton;

    private MarqueeTextView titleView;

    private IconTextView rightButton;

    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private NormativeStudentsAdapter adapter;
    private ImageWatcher imageWatcher;
    private SmartRefreshLayout refreshLayout;
    /**
     * Image limit passed to PhotoPicker.start; the picker's selection is read back in the case 1
     * branch of onActivityResult.
     */
    private int maxSelectCount = 9;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private PhotoSelDialog photoSelDialog;
    private String className;
    // 相片路径
    public String imagePath;
    // 图片的uri
    public Uri photoUri;
    /**
     * A value of 4 selects the class-style endpoints and title, and any other value selects the
     * conduct ones. It defaults to 4 when the intent has no function_id extra.
     */
    private int functionId;
    /**
     * Paging cursor sent as the id parameter. A value of 0 requests the first page; otherwise it
     * holds the id of the last item already shown. handleResponse updates it only when a non-empty
     * list arrives.
     */
    public int lastId = 0;
    public String tag = "";
    private String classId;
    /**
     * Only a value of 1 keeps the publish button visible; the same value is also passed to the
     * adapter.
     */
    private int power;

    @Override
    public void onClick(View view) {

        if (view.getId() == ResourceIds.IdRes.normal_topbar_back) {

            // When imageWatcher.handleBackPressed() is false the normal back handling runs, otherwise the activity
            // finishes outright, which differs from the hardware back path in onBackPressed.
            if (!imageWatcher.handleBackPressed()) {
                super.onBackPressed();
            } else {
                finish();
            }

        } else if (view.getId() == ResourceIds.IdRes.normal_topbar_right2) {

            // The dialog is built on the first tap and reused afterwards. Each choice dismisses it
            // before opening the camera or the picker.
            if (photoSelDialog != null) {
                photoSelDialog.show();
            } else {
                photoSelDialog = new PhotoSelDialog(mContext);
                photoSelDialog.setListener(new PhotoSelDialog.ActionListener() {
                    @Override
                    public void onTakePhoto() {
                        photoSelDialog.dismiss();
                        openCamera();
                    }


                    @Override
                    public void onChooseAlbum() {
                        photoSelDialog.dismiss();
                        openPhotoPicker();
                    }
                });
                photoSelDialog.show();
            }

        }


    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_normative_students;
    }

    @Override
    public void initView() {

        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_right2);
        stateView = (MultiStateView) findView(ResourceIds.IdRes.multiStateView);
        refreshLayout = (SmartRefreshLayout) findView(ResourceIds.IdRes.refreshLayout);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes.recycler_view);
        imageWatcher = (ImageWatcher) findView(ResourceIds.IdRes.image_watcher);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        setupStrictMode();

        // Registered here and unregistered in onDestroy; while registered, event() reloads the
        // list on each RefreshEvent.
        EventBus.getDefault().register(this);

        // Missing extras fall back to 4 (class style) and to power 0, which hides the publish
        // button below.
        functionId = getIntent().getIntExtra("function_id", 4);
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        power = getIntent().getIntExtra("power",0);

        if (functionId == 4) {
            titleView.setText(className + "班级风采");
        } else {
            titleView.setText(className + "行为规范生");
        }

        rightButton.setText(ResourceIds.StringRes.icon_growth_publish);
        if (power != 1) {
            rightButton.setVisibility(View.GONE);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused while the list scrolls and resumed once it settles,
                // so flinging does not start loads for rows that scroll past.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(mContext).resumeRequests();
                } else {
                    Glide.with(mContext).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new FriendsCircleAdapterDivideLine());
        adapter = new NormativeStudentsAdapter(mContext, recyclerView, imageWatcher,power);

        // The adapter's edit callback is used for deletion: the card id and row position go to
        // deleteItem, which removes the row locally only after the server call succeeds.
        adapter.setItemEditListener(new NormativeStudentsAdapter.ItemEditListener() {
            @Override
            public void onEditClick(int position, int study_card_id) {
                deleteItem(study_card_id + "", position);

            }

        });

        recyclerView.setAdapter(adapter);
        imageWatcher.setTranslucentStatus(Utils.getStatusBarHeight(mContext));
        imageWatcher.setErrorImageRes(ResourceIds.DrawableRes.error_picture);
        imageWatcher.setOnPictureLongPressListener(this);
        imageWatcher.setLoader(this);

        // Starts in CONTENT; showEmptyView is the only place that switches away, and a refresh
        // that returns items switches back.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        // onLoadMore keeps lastId; onRefresh resets it to 0.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                loadList(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                loadList(true);
            }
        });
        // Fires onRefresh, so the first page loads through the same loadList(true) path as a
        // pull-down.
        refreshLayout.autoRefresh();


    }


    /**
     * Fetches one page for classId, sending lastId as id. Example: a refresh that returns items
     * with ids 30, 25, 21 shows them and sets lastId to 21, so the next load-more sends id=21 and
     * appends its items. Because a refresh resets lastId to 0 first, it always starts again from
     * the first page.
     */
    private void loadList(final boolean isRefresh) {

        if (isRefresh) {
            lastId = 0;
        }
        String hostName = "classcard/class_style/list";
        if (functionId == 4) {
            hostName = "classcard/class_style/list";
        } else {
            hostName = "classcard/conduct/list";
        }
        HttpRequests.get(mContext, hostName).addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("id", String.valueOf(lastId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<NormativeStudentsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<NormativeStudentsModel> response) {
                        handleResponse(response);
                    }


                    @Override
                    public void onFail(ws_ret exception) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    // Finishes the matching indicator again, so it is closed even when neither the
                    // success nor the fail handler did; for a refresh, 100 is passed to
                    // finishRefresh.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (isRefresh) {
                            refreshLayout.finishRefresh(100);
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    // Only a refresh switches to the empty view; on load-more the rows already
                    // shown stay.
                    @Override
                    public void onNoData(ws_ret exception) {
                        super.onNoData(exception);
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            showEmptyView();
                        }
                    }


                    // A refresh replaces the adapter data and a load-more appends. In both cases
                    // lastId moves to the id of the last item in the new list, and a null or empty
                    // list leaves lastId unchanged. An empty refresh shows the empty view, while
                    // an empty load-more only stops the indicator.
                    private void handleResponse(BaseModel<NormativeStudentsModel> response) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                                adapter.setData(response.getData().getList());
                                lastId = response.getData().getList().get(response.getData().getList().size() - 1).getId();
                            } else {
                                showEmptyView();
                            }
                        } else {
                            refreshLayout.finishLoadMore();
                            if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                                lastId = response.getData().getList().get(response.getData().getList().size() - 1).getId();
                                adapter.addData(response.getData().getList());
                            }
                        }
                    }
                });
    }

    /**
     * Posts the id to the delete endpoint that matches functionId, with the loading view shown
     * until onAfter hides it. On success the row at the position captured when it was tapped is
     * dropped from the adapter's list and the whole list is redrawn. If that leaves the list
     * empty, the empty view appears.
     */
    private void deleteItem(final String id, final int position) {

        showLoading();

        String hostName = "classcard/class_style/del";
        if (functionId == 4) {
            hostName = "classcard/class_style/del";
        } else {
            hostName = "classcard/conduct/del";
        }
        HttpRequests.post(mContext, hostName).addHeader("k12av", "1.1")
                .addParams("id", id)
                .build()
                .execute(new BaseHttpCallback<BaseModel<NormativeStudentsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<NormativeStudentsModel> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret exception) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret exception) {
                        super.onNoData(exception);
                    }


                    private void handleResponse(BaseModel<NormativeStudentsModel> response) {
                        if (adapter.getData() != null) {
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                        }
                        if (adapter.getData() == null || adapter.getData().size() == 0) {
                            showEmptyView();
                        }
                        showToast("删除成功！");
                    }
                });
    }


    private void showEmptyView() {
        String emptyMsg = "暂无数据";

        stateView.setEmptyMsg(emptyMsg);
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    /**
     * 适配android 7.0
     */
    private void setupStrictMode() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Without CAMERA permission this only requests it, with request code 3, and opens nothing.
     * With permission it creates the camera directory if needed and names the file IMG_ plus the
     * current time as yyyyMMdd_HHmmss plus .jpg. It then starts the capture with request code 2.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
        } else {
            Intent intent = new Intent(
                    android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraDir = new File(FileUtils.getCameraDirPath(mContext.getApplicationContext()));
            if (!cameraDir.exists()) {
                cameraDir.mkdirs();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");
            String timestamp = dateFormat.format(new Date());
            String photoFileName = "IMG_" + timestamp + ".jpg";
            imagePath = cameraDir.getAbsolutePath() + File.separator
                    + photoFileName;
            // The capture writes to EXTRA_OUTPUT and the result intent carries no path, so
            // imagePath is kept in a field for case 2 of onActivityResult to read back.
            photoUri = Uri.fromFile(new File(imagePath));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 2);
        }

    }

    /**
     * The image viewer gets the first chance to consume back; only when handleBackPressed returns
     * false does the activity handle it.
     */
    @Override
    public void onBackPressed() {
        if (!imageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    private void openPhotoPicker() {
        PhotoPicker.start(this, maxSelectCount, 1);
    }

    @Subscribe
    public void event(RefreshEvent event) {
        refreshLayout.autoRefresh();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPictureLongPress(ImageView imageView, String url, int position) {

    }

    /**
     * ImageWatcher calls this for each picture it shows; Glide decodes the path as a bitmap
     * without animation, and ImageLoadTarget reports the result to loadCallback.
     */
    @Override
    public void load(Context context, String path, ImageWatcher.LoadCallback loadCallback) {

        Glide.with(context).load(path).asBitmap().dontAnimate().into(new ImageLoadTarget(loadCallback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    List<String> photos = data.getStringArrayListExtra("extra_result_selection_path");
                    for (int i = 0; i < photos.size(); i++) {
                        imagePaths.add("file://"+photos.get(i));
                    }

                    if (imagePaths.size() != 0) {
                        final Intent intent1 = new Intent(this, SendNormativeStudentsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("imgLists", imagePaths);
                        bundle.putString("class_name", className);
                        bundle.putString("class_id", classId);
                        bundle.putInt("function_id", functionId);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        imagePaths.clear();
                    }
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    imagePaths.add("file://" + imagePath);

                    final Intent intent1 = new Intent(this, SendNormativeStudentsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("imgLists", imagePaths);
                    bundle.putString("class_name", className);
                    bundle.putInt("function_id",functionId);
                    bundle.putString("class_id",classId);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                    imagePaths.clear();
                }
                break;
            default:
                break;
        }
    }
}
