/*
 * Shows a paged list of class notices fetched from "classcard/notice/list" in a pull-to-refresh
 * RecyclerView, and lets the user open a notice, view its picture or delete it. A refresh calls
 * loadList(1), which resets the cursor lastId to 0 and replaces items; a load-more calls
 * loadList(2), which sends the current lastId and appends. lastId is shared state: a response with
 * data sets it from the pagination, and a no-data response sets it to -1, which blocks load-more
 * until the next refresh. The adapter is built once on the first response and afterwards only
 * notified, reading items directly. A delete, or an OK result from the detail screen, reloads the
 * list from the start.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.GongGaoDetailActivity;
import com.elretra.manager.teachermodule.response.ClassCardListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.DeletClassCardDialog;

import java.util.ArrayList;
import java.util.List;


public class GongGaoListFragment extends BaseFragment {

    private MaterialRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MultiStateView stateView;
    /**
     * Paging cursor sent as last_id: 0 asks for the first page, a server value continues from
     * there, and -1 means no further pages, checked in onRefreshLoadMore before any load-more
     * request.
     */
    private int lastId;

    private BaseAdapter adapter;
    private String classId;
    /**
     * Sent as the type param; it also decides whether past is sent (not when 3) and whether notice
     * pictures are shown (only when 2), and it is passed on to the detail screen and delete
     * dialog.
     */
    private int publishType;
    private int past;
    private int pageIndex = 0;
    private int pageSize = 0;
    /**
     * The one list the adapter reads from, so it must be changed in place (clear/addAll) and
     * followed by a notify, never replaced.
     */
    private List<ClassCardListModel.ListBean> items = new ArrayList<>();

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_gonggao_list;
    }

    @Override
    public void bindView(View contentView) {
        refreshLayout = (MaterialRefreshLayout) $(contentView, ResourceIds.IdRes2.ketang_list_refresh);
        recyclerView = (RecyclerView) $(contentView, ResourceIds.IdRes2.lianxi_index_rv);
        stateView = (MultiStateView) $(contentView, ResourceIds.IdRes2.lianxi_index_mv);
    }

    @Override
    public void afterView() {
        // getArguments() is dereferenced here, so the fragment must be created through
        // newInstance; the three values are read before setupRefresh because that schedules the
        // first load, which uses them.
        classId = getArguments().getString("class_id");
        publishType = getArguments().getInt("publish_type");
        past = getArguments().getInt("past");


        setupRefresh();
        EmptyViewClicked(refreshLayout, stateView);
        initErrorViewClickEvent(refreshLayout, stateView);
    }

    public static GongGaoListFragment newInstance(String classId, int publishType, int past) {
        GongGaoListFragment fragment = new GongGaoListFragment();
        Bundle args = new Bundle();
        args.putString("class_id", classId);
        args.putInt("publish_type", publishType);
        args.putInt("past", past);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 加载公告列表，type 为 2 时加载更多
     *
     * @param type
     */
    public void loadList(final int type) {
        // Any type other than 2 counts as a fresh load; resetting lastId also clears a -1 left by
        // an earlier no-data response.
        if (type != 2) {
            lastId = 0;
        }

        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "classcard/notice/list");
        // class_id is sent only when one was given; an empty or null classId leaves it out of the
        // request.
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        // For publishType 3 the past param is left out entirely; for any other type it is sent as
        // a string, e.g. past 1 becomes "1".
        if (publishType != 3) {
            builder.addParams("past", "" + past);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("type", "" + publishType)
                .addParams("last_id", String.valueOf(lastId))
                .build();

        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel<ClassCardListModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardListModel> response) {
                handleList(response);
            }

            @Override
            public void onFail(ws_ret result) {
                // A failed fresh load empties the list and shows the error view, whose tap handler
                // retries; a failed load-more keeps the rows already shown and only shows the
                // server's message.
                if (type != 2) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                } else {
                    SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());
                }

            }

            @Override
            public void onNoData(ws_ret result) {

                // Marks the end of the data so the next pull-up stops in onRefreshLoadMore without
                // a request, and turns off load-more in the layout until onRefresh turns it back
                // on.
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (type != 2) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else if (adapter != null) {
                    // The adapter exists only after an earlier successful fresh load.
                    adapter.notifyDataSetChanged();
                }


            }

            private void handleList(BaseModel<ClassCardListModel> model) {
                // On a fresh load the old rows are dropped before the new page is added, so a
                // refresh replaces rather than appends, and the state view is moved back to
                // CONTENT after an earlier EMPTY or ERROR.
                if (type != 2) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                }
                // The cursor is read only when the response carries data; otherwise it is kept.
                if (model.getData() != null) {
                    // Assumes the pagination block is present whenever data is; a later load-more
                    // sends this id back as last_id.
                    lastId = model.getData().getPagenation().getLast_id();
                }
                // An empty page still goes on to bindAdapter, so a fresh load that cleared items
                // is redrawn even when nothing is added.
                if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() != 0) {
                    items.addAll(model.getData().getList());
                } else {
                    SnackbarUtils.showShortSnackbar(recyclerView, "暂无数据");
                }

                bindAdapter();
            }

            @Override
            public void onAfter() {
                // Stops whichever spinner started this request: the footer for load-more, the
                // header for a refresh.
                if (type == 2) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void EmptyViewClicked(final MaterialRefreshLayout frameLayout, final MultiStateView multiStateView) {
        // A tap on the empty view switches back to content and starts a refresh, which runs
        // loadList(1) through the listener set in setupRefresh.
        LinearLayout emptyLayout = (LinearLayout) multiStateView.findViewById(ResourceIds.IdRes2.empty_root_layout);
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                frameLayout.autoRefresh();
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadList(1);
                // Re-enables pull-up after onNoData turned it off, so paging works again after
                // each refresh.
                refreshLayout.setLoadMore(true);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // lastId is -1 only after a no-data response, so this ends the pull-up at once
                // instead of asking the server for a page past the end.
                if (lastId == -1) {
                    SnackbarUtils.showShortSnackbar(recyclerView, "暂无更多数据");
                    materialRefreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                    return;
                }
                loadList(2);
            }
        });
        // Schedules the first load; the listener must already be set, since the triggered refresh
        // calls onRefresh.
        autoRefresh();
    }

    @Override
    public void initErrorViewClickEvent(final MaterialRefreshLayout frameLayout, final MultiStateView multiStateView) {
        LinearLayout errorLayout = (LinearLayout) multiStateView.findViewById(ResourceIds.IdRes2.error_root_layout);
        errorLayout.setClickable(true);
        errorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                frameLayout.autoRefresh();
            }
        });
    }

    private void autoRefresh() {
        // After 500 ms the layout's own autoRefresh fires onRefresh, which calls loadList(1);
        // load-more is enabled right away.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
    }

    private void bindAdapter() {
        // The adapter, its item click handler and the RecyclerView wiring are created only on the
        // first call; later calls only notify, because the adapter reads the shared items list.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    final ClassCardListModel.ListBean bean = items.get(position);
                    TextView tvName = (TextView) holder.getView(ResourceIds.IdRes2.tv_user_item_name);
                    TextView tvDelet = (TextView) holder.getView(ResourceIds.IdRes2.tv_delet_btn);
                    TextView tvContent = (TextView) holder.getView(ResourceIds.IdRes2.tv_content);
                    TextView tvTime = (TextView) holder.getView(ResourceIds.IdRes2.tv_time);
                    TextView tvClassName = (TextView) holder.getView(ResourceIds.IdRes2.tv_class_name);
                    SimpleDraweeView headImage = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.sdv_head_view);
                    SimpleDraweeView contentImage = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.sdv_content_img);

                    tvName.setText(bean.getTeacher_name());
                    tvContent.setText(bean.getTitle());
                    // The notice's target class names are joined with a middle dot, e.g. ["A",
                    // "B"] becomes "A·B".
                    tvClassName.setText(android.text.TextUtils.join("·", bean.getObject()));
                    TeacherUtils.setAvatar(getActivity(), bean.getTeacher_name(), "" + SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getSex(), headImage, bean.getAvatar());
                    // When both times are "0" the fixed label is shown; otherwise both strings are
                    // parsed with Long.valueOf, so they must be numeric, and shown as "start-end".
                    tvTime.setText(bean.getStart_time().equals("0") && bean.getEnd_time().equals("0") ? "一直显示" : Utils.formatDate(Long.valueOf(bean.getStart_time())) + "-" + Utils.formatDate(Long.valueOf(bean.getEnd_time())));

                    // Rows are recycled, so the picture is hidden first and shown again below only
                    // for rows that have one; otherwise a reused row could keep an earlier
                    // notice's image.
                    contentImage.setVisibility(View.GONE);
                    // The delete button is shown only when the notice's power is 1.
                    tvDelet.setVisibility(bean.getPower() == 1 ? View.VISIBLE : View.GONE);
                    // Pictures are shown only for publishType 2 with a non-empty pic_key, sized to
                    // screen width by half that height, e.g. a 1080-pixel screen gives 1080 by
                    // 540.
                    if (publishType == 2 && !TextUtils.isEmpty(bean.getPic_key())) {
                        int width = Utils.getScreenWidth(getActivity());
                        contentImage.getLayoutParams().width = width;
                        contentImage.getLayoutParams().height = width / 2;
                        contentImage.setLayoutParams(contentImage.getLayoutParams());

                        TeacherUtils.setImage(contentImage, Utils.toUri(Utils.getImageUrl(getActivity(), bean.getPic_key(), contentImage.getWidth(), contentImage.getHeight(), Utils.IMGTYPE.WH)));
                        contentImage.setVisibility(View.VISIBLE);

                    }

                    // Opens the photo pager on this notice's single picture at index 0; the
                    // listener is set on every row, visible picture or not.
                    contentImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> pics = new ArrayList<String>();
                            pics.add(bean.getPic_key());
                            PhotoPagerActivity.launch(activity, TeacherUtils.getPhotoUrls(activity, pics), 0);
                        }
                    });


                    tvDelet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog offers two choices: delete for the current class only, or
                            // for all classes of the notice.
                            DeletClassCardDialog dialog = new DeletClassCardDialog(getActivity()) {
                                @Override
                                public void onDeleteThisClass() {
                                    super.onDeleteThisClass();
                                    deleteNotice(bean.getId() + "", classId);
                                }

                                @Override
                                public void onDeleteAllClasses() {
                                    // With no class filter, or a notice sent to one class only,
                                    // the delete goes straight through without class_id; otherwise
                                    // a second dialog with the class count is shown first, again
                                    // with an empty class id.
                                    if (TextUtils.isEmpty(classId) || bean.getObject().size() == 1) {
                                        deleteNotice(bean.getId() + "", "");
                                    } else {
                                        showDeleteDialog(bean.getId() + "", "", bean.getObject().size());
                                    }
                                }
                            };

                            dialog.show();//show  view
                            dialog.bindContent(classId, publishType, bean.getObject().size());//show view content
                        }
                    });
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_gonggao_list;
                }
            };

            // The detail screen is opened with request code 102 so that onActivityResult can
            // reload the list when it returns RESULT_OK.
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), GongGaoDetailActivity.class);
                    intent.putExtra("notice_id", items.get(position).getId());
                    intent.putExtra("publish_type", publishType);
                    intent.putExtra("class_id", classId);
                    launchIntentForResult(intent, 102);
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                refreshLayout.autoRefresh();
            }
        }

    }

    /**
     * The classId parameter hides the field of the same name; callers pass "" to delete the notice
     * without a class_id param.
     */
    private void deleteNotice(String noticeId, String classId) {
        final OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(getActivity(), "classcard/notice/del");

        // When classId is empty, only notice_id is sent.
        if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("notice_id", noticeId)
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret result) {

                handleDeleted(result);
            }


            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret result) {
                SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());

            }

            // After a successful delete the whole list is reloaded from the first page rather than
            // removing the row locally, so positions and lastId stay in step with the server.
            private void handleDeleted(ws_ret result) {
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * The parameters are copied into finals because the anonymous dialog subclass can only capture
     * final or effectively final values; both choices delete with the same notice and class id.
     */
    private void showDeleteDialog(String noticeId, String classId, int classNum) {
        final String fnoticeId = noticeId;
        final String fclassId = classId;
        DeletClassCardDialog dialog = new DeletClassCardDialog(getActivity()) {
            @Override
            public void onDeleteThisClass() {
                super.onDeleteThisClass();
                deleteNotice(fnoticeId, fclassId);
            }

            @Override
            public void onDeleteAllClasses() {

                deleteNotice(fnoticeId, fclassId);
            }
        };
        dialog.show();//show  view
        dialog.bindContent(classId, publishType, classNum);//show view content
    }
}
