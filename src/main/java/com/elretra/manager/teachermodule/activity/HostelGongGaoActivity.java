/*
 * Lists dormitory notices with pull-to-refresh and load-more paging, and lets the author of a
 * notice delete it. Paging is cursor based: loadData sends lastId, a refresh resets it to 0 and
 * replaces the adapter's data, a load-more appends, and each non-empty page moves lastId to the id
 * of its last item. A tap opens the detail screen for result. An OK result, a RefreshEvent on the
 * EventBus or the pull gesture each reload through autoRefresh. Deletion posts the notice id and
 * then removes the row locally at its current adapter position.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.HostelGongGaoBean;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HostelGongGaoActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private IconTextView rightButton;
    private MultiStateView multiStateView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created once in initData with no data, then filled by setData and addData; the row positions
     * used for deletion index its list.
     */
    private CommonAdapter<HostelGongGaoBean.Info> adapter;
    // id of the last loaded notice, sent as the paging cursor
    private int lastId = 0;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_hostel_gonggao;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            // Opened with openActivity rather than with request code 102, so the reload in
            // onActivityResult is not tied to this screen.
            openActivity(SendHostelGongGaoActivity.class);
        }
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        multiStateView = (MultiStateView) findView(ResourceIds.IdRes2.multiStateView);
        refreshLayout = (SmartRefreshLayout) findView(ResourceIds.IdRes2.smartrefresh);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.recycler);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Registration here is paired with unregistering in onDestroy; without it event would
        // never receive a RefreshEvent.
        EventBus.getDefault().register(this);
        rightButton.setText(getResources().getString(ResourceIds.StringRes.icon_add));
        titleText.setText("宿舍公告");
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter is attached before any request so the RecyclerView has one from the start.
        // autoRefresh below then fires onRefresh, which runs the first loadData(true).
        setupAdapter(null);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadData(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.autoRefresh();
    }

    private void loadData(final boolean isRefresh) {

        if (isRefresh) {
            // A refresh starts from cursor 0, which requests the first page; a load-more keeps the
            // id left by the last page.
            lastId = 0;
        }

        HttpRequests.createSchoolTokenRequest(context, "classcard/dormitory/list")
                .addHeader("k12av", "1.1")
                .addParams("id", String.valueOf(lastId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<HostelGongGaoBean>>() {

                    @Override
                    public void onSuccess(BaseModel<HostelGongGaoBean> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failed request closes the indicator that matches the kind of load,
                        // refresh or load-more.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (isRefresh) {
                            // finishRefresh(100) closes the refresh indicator after a 100
                            // millisecond delay.
                            refreshLayout.finishRefresh(100);
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        // Only a refresh with no data shows the empty state; a load-more with no
                        // data leaves the current rows and the cursor as they are.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            showEmptyState();
                        }
                    }

                    public void handleResult(BaseModel<HostelGongGaoBean> baseModel) {
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                            // The cursor becomes the id of the page's last item. For a page with
                            // ids 50, 48 and 45, lastId becomes 45 and the next load-more sends
                            // id=45.
                            if (baseModel.getData() != null && baseModel.getData().getList() != null && baseModel.getData().getList().size() > 0) {
                                lastId = baseModel.getData().getList().get(baseModel.getData().getList().size() - 1).getId();
                                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                                // setData replaces the list, so rows from earlier pages are
                                // dropped on every refresh.
                                adapter.setData(baseModel.getData().getList());
                            } else {
                                showEmptyState();
                            }
                        } else {
                            refreshLayout.finishLoadMore();
                            // An empty or missing page on load-more changes nothing, so lastId
                            // stays the same and a later load-more sends the same id again.
                            if (baseModel.getData() != null && baseModel.getData().getList() != null && baseModel.getData().getList().size() > 0) {
                                lastId = baseModel.getData().getList().get(baseModel.getData().getList().size() - 1).getId();

                                adapter.addData(baseModel.getData().getList());
                            }
                        }
                    }
                });

    }

    private void setupAdapter(List<HostelGongGaoBean.Info> infoList) {
        adapter = new CommonAdapter<HostelGongGaoBean.Info>(context, ResourceIds.LayoutRes2.item_gonggao_list, infoList) {
            @Override
            public void convert(final ViewHolder holder, final HostelGongGaoBean.Info info) {
                TextView tvUserName = (TextView) holder.getView(ResourceIds.IdRes2.tv_user_item_name);
                TextView tvDeleteBtn = (TextView) holder.getView(ResourceIds.IdRes2.tv_delet_btn);
                TextView tvContent = (TextView) holder.getView(ResourceIds.IdRes2.tv_content);
                TextView tv_time = (TextView) holder.getView(ResourceIds.IdRes2.tv_time);
                TextView tv_class_name = (TextView) holder.getView(ResourceIds.IdRes2.tv_class_name);
                SimpleDraweeView sdvHeadView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.sdv_head_view);
                SimpleDraweeView logoImage = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.sdv_content_img);

                tvUserName.setText(info.getTeacher_name());
                tvContent.setText(info.getTitle());
                // Rows are recycled, so every visibility below is set on each bind rather than
                // only when shown.
                tv_class_name.setVisibility(View.GONE);
                // The sex passed for the avatar is the signed-in user's, read from SessionManager,
                // not a field of the notice.
                TeacherUtils.loadAvatar(
                        mContext,
                        info.getTeacher_name(),
                        "" + SessionManager.getInstance().getPersonalInfo(mContext).getDetails().getSex(),
                        sdvHeadView,
                        info.getAvatar());

                // No end time, or a start and end of "0", shows the always-shown text. Otherwise
                // the text is the start and end joined by a dash, e.g. start "a" and end "b" give
                // "a-b".
                if (TextUtils.isEmpty(info.getEnd_time())) {
                    tv_time.setText("一直显示");
                } else {
                    tv_time.setText((info.getStart_time().equals("0") && info.getEnd_time().equals("0")) ? "一直显示" : (info.getStart_time() + "-" + info.getEnd_time()));
                }

                // The image is hidden first and shown again only when this notice has a picture,
                // so a recycled row never keeps an earlier notice's image.
                logoImage.setVisibility(View.GONE);

                // Only notices with is_myself equal to 1 show the delete button.
                tvDeleteBtn.setVisibility(info.getIs_myself() == 1 ?  View.VISIBLE : View.GONE);

                if (!TextUtils.isEmpty(info.getPic_url())) {

                    int sw = Utils.getScreenWidth(HostelGongGaoActivity.this);
                    ViewGroup.LayoutParams param = logoImage.getLayoutParams();
                    // The image is sized to the full screen width and half that height, e.g. a
                    // screen 1080 pixels wide gives 1080 by 540.
                    param.width = sw;
                    param.height = sw / 2;
                    logoImage.setLayoutParams(param);

                    TeacherUtils.loadImage(logoImage, Utils.parseUri(Utils.buildImageUrl(HostelGongGaoActivity.this,
                            info.getPic_url(),
                            logoImage.getWidth(),
                            logoImage.getHeight(),
                            Utils.IMGTYPE.WH)));
                    logoImage.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, HostelGongGaoDetailActivity.class);
                        // The whole notice goes to the detail screen as an extra; request code 102
                        // with RESULT_OK reloads the list in onActivityResult.
                        intent.putExtra("info", info);
                        HostelGongGaoActivity.this.openActivityForResult(intent, 102);
                    }
                });

                logoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(info.getPic_url());
                        // The photo viewer gets a one-item list built from this notice's picture
                        // URL and starts at index 0.
                        PhotoPagerActivity.start(mContext,  TeacherUtils.buildPhotoList(mContext, urls), 0);
                    }
                });

                tvDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the button is tapped, not when the row was
                        // bound, so it accounts for rows removed since then.
                        int position = holder.getAdapterPosition();
                        deleteItem("" + info.getId(), position);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void deleteItem(String id, final int position) {
        // The loading indicator shown here is hidden again in onAfter.
        showLoading();
        HttpRequests.createSchoolRequest(context, "classcard/dormitory/del")
                .addHeader("k12av", "1.1")
                .addParams("id", id)
                .build()
                .execute(new BaseHttpCallback<BaseModel<HostelGongGaoBean>>() {
                    @Override
                    public void onSuccess(BaseModel<HostelGongGaoBean> response) {
                        handleResult(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);

                    }

                    public void handleResult(BaseModel<HostelGongGaoBean> baseModel) {
                        if (adapter.getData() != null) {
                            // Only the tapped row is removed from the local list and nothing is
                            // reloaded from the server, so lastId still points to the last loaded
                            // notice.
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                        }
                        // Deleting the last remaining row switches to the empty state.
                        if (adapter.getData() == null || adapter.getData().size() == 0) {
                            showEmptyState();
                        }

                        showToast("删除成功！");
                    }
                });
    }

    private void showEmptyState() {
        multiStateView.setEmptyMsg("暂无数据");
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed change on the detail screen reloads.
        if (resultCode == RESULT_OK && requestCode==102){
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void event(RefreshEvent event) {
        // Any RefreshEvent posted on the default bus reloads the list from the first page.
        refreshLayout.autoRefresh();
    }
}
