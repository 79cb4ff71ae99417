/*
 * Shows a paged list of school notices with pull-to-refresh and load-more. loadData sends the
 * cursor lastId and appends results to dataList. It then calls showList, which creates the adapter
 * once and only notifies it on later calls. Mode 1 clears the list, while mode 2 appends the next
 * page. Tapping a row records clickedPosition and opens the detail screen. Events received through
 * EventBus adjust that row's like or comment count and redraw the list.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.refresh.BaseLoadMoreAdapter;
import com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.JiaXiaoListModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentJiaoXiaoListActivity extends BaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseLoadMoreAdapter adapter;
    /**
     * Index of the last tapped row. receiverEventBus applies count changes to this row.
     */
    private int clickedPosition;
    private List<JiaXiaoListModel.ListBean> dataList = new ArrayList<>();
    /**
     * Sent as last_id. It is 0 for the first page and replaced by the server's pagination value
     * after each successful load.
     */
    private int lastId = 0;
    private RelativeLayout imgLayout;
    private IconTextView backButton;
    private IconTextView rightButton;
    private MarqueeTextView titleView;
    private MultiStateView stateView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parent_jiao_xiao_layout;
    }

    @Override
    public void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        stateView = (MultiStateView) findView(R.id.jiaxiao_index);

        // The right button and search layout are hidden at start.
        rightButton.setVisibility(View.GONE);
        imgLayout = (RelativeLayout) findView(R.id.rel_img);
        imgLayout.setVisibility(View.GONE);
        imgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParentJiaoXiaoListActivity.this, JiaoXiaoSearchActivity.class);
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so events are only received between those
        // two calls.
        EventBus.getDefault().register(this);

        titleView.setText("家校公告");
        setupRefresh();
    }

    private void setupRefresh() {
        // The spinner is shown before the first load, and mode 1 callbacks clear it again.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent));

        loadData(1);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The cursor is reset before reloading so the request asks for the first page.
                // Without this, a refresh would send the previous cursor and skip the start of the
                // list.
                lastId = 0;
                loadData(1);
            }
        });
    }

    // mode 1 reloads from the start, mode 2 loads the next page
    private void loadData(final int mode) {
        HttpRequests.createSchoolTokenRequest(this, "noticep/list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))
                .notConvert(false)
                .build()
                .execute(new BaseHttpCallback<BaseModel<JiaXiaoListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<JiaXiaoListModel> o) {
                        showResult(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (mode == 2) adapter.finishLoadMore();
                        else refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(ws_ret m) {
                        if (mode == 2) adapter.finishLoadMore();
                        else refreshLayout.setRefreshing(false);

                        // A failed next-page load keeps the rows already shown. Only a failed
                        // reload switches to the error view.
                        if (mode != 2)
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret m) {
                        if (mode == 2) adapter.finishLoadMore();
                        else refreshLayout.setRefreshing(false);

                        // The empty view is shown in either mode, including when the next page has
                        // no data.
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    public void showResult(BaseModel<JiaXiaoListModel> m) {

                        // A reload clears the old rows before appending and resets load-end on an
                        // existing adapter. On the first load the adapter is still null, so these
                        // adapter calls are skipped.
                        if (mode == 1) {
                            dataList.clear();
                            if (adapter != null)
                                adapter.setLoadEnd(false);
                        }
                        if (m.getData() != null && m.getData().getList() != null && m.getData().getList().size() > 0)
                            dataList.addAll(m.getData().getList());
                        // The cursor only changes when the response includes pagination. Otherwise
                        // the previous value stays, and the next load-more sends the same last_id
                        // again.
                        if (m.getData() != null && m.getData().getPagenation() != null)
                            lastId = m.getData().getPagenation().getLast_id();
                        // Load-more is re-enabled while the cursor is not negative. The value -1
                        // is left for onLoadMore and showList to turn into the no-more footer.
                        if (adapter != null && lastId >= 0)
                            adapter.setLoadMore(true);

                        stateView.setViewState(MultiStateView.ViewState.CONTENT);

                        showList();
                    }
                });
    }

    private void showList() {
        if (adapter == null) {
            // The adapter reads dataList directly. Any change to that list appears after a notify,
            // and getDataCount is always its current size.
            adapter = new BaseLoadMoreAdapter() {
                @Override
                public void onBindItem(final BaseViewHolder holder, int position) {
                    bindItem(holder, position);
                }

                @Override
                public int getItemLayoutId(int position) {
                    return R.layout.item_jiaxiao;
                }

                @Override
                public int getDataCount() {
                    return dataList.size();
                }


                @Override
                public void onItemClick(View v, final int position) {
                    // The position is stored before opening the detail screen so later events can
                    // update this row. notifyItemChanged rebinds the row right away.
                    clickedPosition = position;
                    adapter.notifyItemChanged(position);
                    Intent intent = new Intent(ParentJiaoXiaoListActivity.this, AnnouncementDetailActivity.class);
                    // Passes the notice id, a fixed function_id of 1, and the questionnaire start
                    // and end times of the tapped row.
                    intent.putExtra("noticep_id", dataList.get(position).getNoticep());
                    intent.putExtra("function_id", 1);
                    intent.putExtra("startTime", dataList.get(position).getQuestionnaire_start_time());
                    intent.putExtra("endTime", dataList.get(position).getQuestionnaire_end_time());
                    openActivity(intent);
                }

                @Override
                public boolean enableLoadMore() {
                    return true;
                }
            };

            // The layout manager, fixed size and adapter are set only on the first successful
            // load, because later calls take the else branch.
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // a last id of -1 means there are no more pages
                    if (lastId == -1) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.showNoMore();
                            }
                        });
                    } else {
                        loadData(2);
                    }

                }
            });
        } else {
            // After a refresh the rows are redrawn, then the no-more footer is shown if the cursor
            // says there are no more pages.
            adapter.notifyDataSetChanged();
            if (lastId == -1) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.showNoMore();
                    }
                });
            }
        }
    }

    /**
     * Binds one notice row. It takes the avatar, name and date from the bean at position, then
     * sets the visibility of each optional section.
     */
    private void bindItem(BaseViewHolder holder, int position) {
        SimpleDraweeView rlvAvatar = (SimpleDraweeView) holder.getView(R.id.rlvAvatar);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvDate = (TextView) holder.getView(R.id.tvDate);
        SimpleDraweeView ivAlbum = (SimpleDraweeView) holder.getView(R.id.ivAlbum);
        TextView tvContent = (TextView) holder.getView(R.id.tvContent);
        RelativeLayout audioVoteLayout = (RelativeLayout) holder.getView(R.id.rlAudioVote);
        RelativeLayout audioLayout = (RelativeLayout) holder.getView(R.id.rl_audio);
        RelativeLayout voteLayout = (RelativeLayout) holder.getView(R.id.rl_vote);
        TextView tvPraiseNum = (TextView) holder.getView(R.id.tvPraiseNum);
        TextView tvConnNum = (TextView) holder.getView(R.id.tvConnNum);
        ImageView unread = (ImageView) holder.getView(R.id.unread);
        LinearLayout commentLayout = (LinearLayout) holder.getView(R.id.comment_layout);
        LinearLayout zanLayout = (LinearLayout) holder.getView(R.id.zan_layout);
        RelativeLayout diaochaLayout = (RelativeLayout) holder.getView(R.id.rl_diaocha);

        JiaXiaoListModel.ListBean bean = dataList.get(position);

        ParentUtils.showAvatar(rlvAvatar.getContext(), dataList.get(position).getName(), dataList.get(position).getSex() + "", rlvAvatar, dataList.get(position).getAvatar(), 12);
        tvName.setText(dataList.get(position).getName());
        tvDate.setText(com.elretra.manager.commonmodule.utils.Utils.formatTime(String.valueOf(dataList.get(position).getCreate_time())));

        if (bean == null) return;

        // The unread marker is hidden for every row.
        unread.setVisibility(View.GONE);
        // A null or empty picture hides the album image. Otherwise the image URL is sized from the
        // view's current width and height.
        if (bean.getPicture() == null || TextUtils.isEmpty(bean.getPicture())) {
            ivAlbum.setVisibility(View.GONE);
        } else {
            ivAlbum.setVisibility(View.VISIBLE);
            ivAlbum.setImageURI(Utils.parseUri(Utils.getSizedImageUrl(this, bean.getPicture(), ivAlbum.getWidth(), ivAlbum.getHeight(), Utils.IMGTYPE.WH)));
        }
        tvContent.setText(HttpUtils.getAllContent(bean.getContent()));

        // The shared container is shown when any of voice, vote or questionnaire is nonzero. For
        // example, voice 0, vote 1 and questionnaire 0 show the container and the vote section and
        // hide audio.
        if (bean.getExist_voice() == 0 && bean.getExist_vote() == 0 && bean.getQuestionnaire_id() == 0) {
            audioVoteLayout.setVisibility(View.GONE);
        } else {
            audioVoteLayout.setVisibility(View.VISIBLE);
        }

        if (bean.getExist_vote() == 0) {
            voteLayout.setVisibility(View.GONE);
        } else {
            voteLayout.setVisibility(View.VISIBLE);
        }

        if (bean.getExist_voice() == 0) {
            audioLayout.setVisibility(View.GONE);
        } else {
            audioLayout.setVisibility(View.VISIBLE);
        }

        // The like section is always hidden. The comment section with its counts appears only when
        // aid is zero or negative.
        zanLayout.setVisibility(View.GONE);
        if (bean.getAid() > 0) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            tvConnNum.setText(String.valueOf(bean.getPl_num()));
            tvPraiseNum.setText(String.valueOf(bean.getDz_num()));
        }
        if (bean.getQuestionnaire_id() == 0) {
            diaochaLayout.setVisibility(View.GONE);
        } else {
            diaochaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread. For code 100004, a zan_value of 0 lowers the tapped row's like
     * count by one and any other value raises it. For example, a count of 5 with zan_value 0
     * becomes 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(com.elretra.manager.commonmodule.bundle.EventMessage2 event) {
        switch (event.getCode()) {
            case 100004:
                int zanValue = event.getData().getInt("zan_value");
                dataList.get(clickedPosition).setDz_num(zanValue == 0 ? dataList.get(clickedPosition).getDz_num() - 1 : dataList.get(clickedPosition).getDz_num() + 1);
                // After an update, showList redraws and shows the no-more footer when the cursor
                // is at the end, as it does after a load.
                showList();
                break;
            case 100005:
                // Adds one to the tapped row's comment count, then redraws through showList.
                dataList.get(clickedPosition).setPl_num(dataList.get(clickedPosition).getPl_num() + 1);
                showList();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
