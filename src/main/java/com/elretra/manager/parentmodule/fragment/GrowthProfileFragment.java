/*
 * Loads growth-record posts from "micro_blog_new/list" into a FriendCircleAdapter, filtered by
 * this tab's listType and the chosen labelId. afterView registers with EventBus, wires the list
 * and the pull-to-refresh, then starts the first refresh. Every pull calls load(). A label event
 * matching this tab stores the label and reloads. The ImageWatcher loads its full-screen pictures
 * through this class's Glide-backed load method. Subclasses change only listType, which both the
 * request parameter and the event code depend on.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.bumptech.glide.Glide;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.imageload.ImageLoadTarget;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.FriendCircleAdapter;
import com.elretra.manager.parentmodule.response.DynamicModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * "我" tab of ChengzhangIndexActivity: the child's growth-record posts in the feed list, pictures
 * opening full screen. The host's label filter posts 100210 (this tab), 100211 (class picks) or
 * 100212 (teacher picks) with the chosen "label_id" (0 = all), and the tab reloads with it.
 */
public class GrowthProfileFragment extends BaseFragment implements ImageWatcher.Loader {
    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ImageWatcher imageWatcher;
    private FriendCircleAdapter adapter;
    /**
     * The chosen label stays in effect across later pull-to-refresh loads, until a new label event
     * replaces it; 0 sends no filter choice.
     */
    private int labelId = 0;

    public static GrowthProfileFragment newInstance() {
        return new GrowthProfileFragment();
    }

    /** Sent as "type": 0 mine, 1 class picks, 2 teacher picks. */
    protected int listType() {
        return 0;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_growth_profile;
    }

    @Override
    public void bindView(View view) {
        refreshLayout = (MaterialRefreshLayout) $(view, R.id.growth_profile_refresh);
        recyclerView = (RecyclerView) $(view, R.id.growth_profile_list);
        imageWatcher = (ImageWatcher) $(view, R.id.growth_profile_image_watcher);
    }

    @Override
    public void afterView() {
        EventBus.getDefault().register(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        imageWatcher.setLoader(this);
        adapter = new FriendCircleAdapter(getActivity(), recyclerView, imageWatcher);
        recyclerView.setAdapter(adapter);
        // Only pull-down refresh is enabled, so each load fetches the whole list again rather than
        // pages.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                load();
            }
        });
        // The first load runs through the refresh listener set above, so the indicator is showing
        // and onAfter can end it.
        refreshLayout.autoRefresh();
    }

    private void load() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "micro_blog_new/list").addHeader("k12av", "1.1")
                .addParams("type", String.valueOf(listType()))
                .addParams("label_id", String.valueOf(labelId))
                .build().execute(new BaseHttpCallback<BaseModel<DynamicModel>>() {
            @Override
            public void onSuccess(BaseModel<DynamicModel> response) {
                // A response without data passes null to the adapter, just like the no-data case.
                adapter.setData(response.getData() != null ? response.getData().getList() : null);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failure keeps the posts already shown and only reports the server message.
                showSnackBar(recyclerView, ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ret) {
                adapter.setData(null);
            }

            @Override
            public void onAfter() {
                // The refresh indicator started by a pull or by autoRefresh is ended here, once
                // the request has been handled.
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void load(Context context, String url, ImageWatcher.LoadCallback loadCallback) {
        // The ImageWatcher's loader decodes the picture as a bitmap without a fade and hands it to
        // the watcher's callback through ImageLoadTarget.
        Glide.with(context).load(url).asBitmap().dontAnimate().into(new ImageLoadTarget(loadCallback));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        // The event code is 100210 plus listType, so each tab reacts only to its own filter. For
        // example, the class-picks tab with listType 1 answers only 100211.
        if (message.getType() == 100210 + listType()) {
            // Bundle.getInt returns 0 when "label_id" is absent, which falls back to showing all
            // posts.
            labelId = message.getBundle().getInt("label_id");
            load();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the EventBus registration made in afterView, so no further events reach
        // this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
