/*
 * Lists a class's circle posts and lets the user publish, comment and delete. Pull-to-refresh
 * drives loading: autoRefresh calls loadPosts, and onAfter stops the spinner. Comments and
 * deletions reported by the adapter go through send, which reloads the list on success. Publishing
 * starts the photo picker; its result opens SendCircleActivity. A RefreshEvent on the default
 * EventBus, which is subscribed from initData until onDestroy, also reloads the list. A back press
 * first goes to the image viewer.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import ch.ielse.view.imagewatcher.ImageWatcher;
import cn.k12cloud.k12photopicker.PhotoPicker;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.comment.CommentActionListener;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.FriendCircleAdapter;
import com.elretra.manager.parentmodule.response.DynamicModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 朋友圈 of a class board (function 26, opened by route with "class_id" and "power"): the class's
 * posts. With power 1 the top-bar button picks pictures and opens SendCircleActivity with them;
 * its RefreshEvent reloads the list. A row's comment and delete come back through the adapter.
 */
@Route(path = "/parent/FriendsCircleActivity")
public class FriendsCircleActivity extends BaseActivity implements CommentActionListener, FriendCircleAdapter.DeleteListener {
    /**
     * Switched between the empty and content states after each load by showPosts.
     */
    private MultiStateView stateView;
    private MaterialRefreshLayout refreshLayout;
    private ImageWatcher imageWatcher;
    private FriendCircleAdapter adapter;
    /**
     * Read in initData; sent with each list load and passed on to SendCircleActivity.
     */
    private String classId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_friends_circle;
    }

    @Override
    public void initViews() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText("朋友圈");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        IconTextView publishButton = findView(R.id.normal_topbar_right2);
        publishButton.setText("发布");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult acts only on request code 1, the last value passed here.
                PhotoPicker.start(FriendsCircleActivity.this, 9, 1);
            }
        });
        // Only power 1 may publish on the board's circle.
        if (getIntent().getIntExtra("power", 0) != 1) {
            // The listener stays attached, but a hidden button cannot be pressed.
            publishButton.setVisibility(View.GONE);
        }
        stateView = findView(R.id.multiStateView);
        refreshLayout = findView(R.id.mRefresh);
        imageWatcher = findView(R.id.image_watcher);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendCircleAdapter(this, recyclerView, imageWatcher);
        adapter.setDeleteListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        classId = getIntent().getStringExtra("class_id");
        // Until onDestroy, any RefreshEvent on the default bus reloads the list.
        EventBus.getDefault().register(this);
        // There is no paging; every refresh loads the whole list again.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout layout) {
                loadPosts();
            }
        });
        // The first load also goes through the refresh listener, so the spinner and loadPosts
        // start together.
        refreshLayout.autoRefresh();
    }

    private void loadPosts() {
        HttpRequests.createSchoolTokenRequest(this, "classcard/classcircle/dynamic_list").addHeader("k12av", "1.1").with(this)
                .addParams("class_id", classId).build()
                .execute(new BaseHttpCallback<BaseModel<DynamicModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DynamicModel> response) {
                        // A response with no data gives a null list, which showPosts shows as the
                        // empty state.
                        showPosts(response.getData() != null ? response.getData().getList() : null);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // "No data" from the server is shown the same way as an empty list.
                        showPosts(null);
                    }

                    @Override
                    public void onAfter() {
                        // Runs after whichever callback fired, so the spinner always stops.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * The adapter receives the list even when it is null or empty, so old rows are replaced.
     */
    private void showPosts(List<DynamicModel.ListBean> posts) {
        adapter.setData(posts);
        if (posts == null || posts.isEmpty()) {
            stateView.setEmptyMsg("暂无动态");
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onComment(final int position) {
        // A new input field is created for each dialog; its text is read only when 发送 is pressed.
        final EditText input = new EditText(this);
        input.setHint("写评论");
        new AlertDialog.Builder(this).setView(input).setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("classcard/classcircle/add_comment", position, input.getText().toString(), "评论成功");
                    }
                }).show();
    }

    @Override
    public void onDelete(int position) {
        // Passing null content means no "content" parameter is sent, only the post id.
        send("classcard/classcircle/del_dynamic", position, null, "删除成功");
    }

    /** A comment (content) on the post at position, or its deletion; the list is reloaded after. */
    private void send(String path, int position, String content, final String done) {
        // position indexes the adapter's current list, and the id of the post at that position is
        // sent as "id".
        OkHttpRequest.Builder request = HttpRequests.createSchoolRequest(this, path).addHeader("k12av", "1.1").with(this)
                .addParams("id", String.valueOf(adapter.getData().get(position).getId()));
        if (content != null) {
            request.addParams("content", content);
        }
        request.build().execute(new BaseHttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                showMessage(done);
                // Reloads the list so the new comment or the removed post is shown.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onFail(ws_ret ret) {
                showMessage(ret.getMsg());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ArrayList<String> imagePaths = new ArrayList<>();
            for (String path : data.getStringArrayListExtra("extra_result_selection_path")) {
                imagePaths.add("file://" + path);
            }
            Intent intent = new Intent(this, SendCircleActivity.class);
            intent.putStringArrayListExtra("imgLists", imagePaths);
            intent.putExtra("class_id", classId);
            openActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(RefreshEvent event) {
        refreshLayout.autoRefresh();
    }

    @Override
    public void onBackPressed() {
        // While the image viewer reports that it handled the back press, the activity stays open.
        if (!imageWatcher.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here, matching the register call in initData.
        EventBus.getDefault().unregister(this);
    }
}
