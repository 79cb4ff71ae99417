/*
 * Lets the user pick groups from the list held by the shared XiaoNeiModelDeal singleton and
 * returns the merged member IDs of the chosen groups to the caller. initViews binds the views,
 * then initListeners wires the close and confirm buttons and builds the sticky-header list. The
 * adapter reads the singleton list on every call, so any change to that list shows up after a
 * notify. Selection is kept as id and type pairs in selectedGroups. Deleting a group goes through
 * a confirm dialog and an HTTP request, then removes the group from the selection, from the shared
 * list and from each user's group ids.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.SwipeItemRecyclerView;
import com.elretra.manager.teachermodule.adapter.expand.StickyRecyclerHeadersDecoration;
import com.elretra.manager.teachermodule.adapter.expand.StickyHeaderAdapter;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.XiaoNeiGroupModel;
import com.elretra.manager.teachermodule.response.XiaoNeiModelDeal;
import com.elretra.manager.teachermodule.response.XiaoNeiMyQunzuModel;
import com.elretra.manager.teachermodule.widget.XiaoNeiGroupRecyclerView;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class XiaoNeiGroupActivity extends BaseActivity {


    TextView titleView;
    IconTextView closeButton;
    TextView okButton;
    XiaoNeiGroupRecyclerView memberList;

    private XiaoNeiGroupAdapter adapter;
    /**
     * Holds the selected groups as id and type pairs; lookups use contains with freshly built
     * models, so matching depends on XiaoNeiMyQunzuModel's equals.
     */
    private List<XiaoNeiMyQunzuModel> selectedGroups = new ArrayList<>();
    /**
     * One field is reused for both the empty-selection notice and the delete confirmation; the
     * click listeners dismiss through this field because their dialog parameter shadows it.
     */
    private ConfirmDialog dialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_xiaonei_group;
    }

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.xiaonei_group_title);
        closeButton = (IconTextView) findView(R.id.xiaonei_group_close);
        okButton = (TextView) findView(R.id.xiaonei_group_ok);
        memberList = (XiaoNeiGroupRecyclerView) findView(R.id.xiaonei_group_member);
    }

    @Override
    public void initListeners() {
        titleView.setText("选择群组");
        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no data.
                finish();
            }
        });
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        // The first call builds the adapter, layout manager and header decoration; later calls,
        // after a delete or a return from the editor, only notify, because the adapter reads the
        // shared list directly.
        if (memberList.getAdapter() == null) {
            adapter = new XiaoNeiGroupAdapter();
            memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            memberList.setAdapter(adapter);
            // Header placement and text come from the adapter's getHeaderId, createHeaderHolder
            // and bindHeader.
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
            memberList.addItemDecoration(headersDecoration);
            memberList.setContext(this);
        } else {
            memberList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 点确认处理逻辑
     */
    private void submitSelection() {

        if (selectedGroups.size() == 0) { // 未选择任何群组时的提示。
            dialog = ConfirmDialog.builder(this).setMessage("未选择任何群组").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiGroupActivity.this.dialog.dismissDialog();
                }
            }).build();
            dialog.showDialog();
        } else {

            // Every group in the shared list is checked against every selected pair, and a match
            // needs both id and type to be equal.
            StringBuffer resultString = new StringBuffer();
            //外循环是所有获取到的群组（我的群组+校内群组）
            for (int i = 0; i < XiaoNeiModelDeal.getInstance().getGroup().size(); i++) {
                //内循环是已选中的群组
                for (int j = 0; j < selectedGroups.size(); j++) {
                    //如果已选中的群组发现之前有选中的群组，那么就将群组里面的用户加入到初次筛选的列表，这里不需要去重处理，末尾有去重的处理
                    if (XiaoNeiModelDeal.getInstance().getGroup().get(i).getId() == selectedGroups.get(j).getId() && XiaoNeiModelDeal.getInstance().getGroup().get(i).getType() == selectedGroups.get(j).getType()) {
                        // The matched group's ID string is appended as is, and no separator is
                        // added between groups.
                        resultString.append
                                (XiaoNeiModelDeal.getInstance().getGroup().get(i).getIds());
                    }
                }
            }

            // For example, appended strings "3,5," and "5,7" give "3,5,5,7", which splits to
            // [3,5,5,7]; the HashSet then reduces this to {3,5,7}, and the order is not kept.
            List<String> strings = Arrays.asList(resultString.toString().split(","));
            //将拆分出来的老师ID去重
            HashSet<String> set = new HashSet<>(strings);
            ArrayList<String> list = new ArrayList<>(set);

            Intent intent = new Intent();
            //将去重后的ID集合丢到结果中去
            intent.putExtra("group_check", (Serializable) list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void closeOpenItems() {
        if (adapter != null) {
            adapter.closeOpenItems();
        }
    }

    /**
     * Closes any open swipe menu, then opens XiaoNeiUserActivity with the group's id, name and
     * member ID string; request code 94 is the one onActivityResult checks before it refreshes.
     */
    private void openGroupEditor(int position) {
        closeOpenItems();
        launchForResult(new Intent(this, XiaoNeiUserActivity.class)
                 .putExtra("type", 495)
                 .putExtra("edit_group",XiaoNeiModelDeal.getInstance().getGroup().get(position).getId())
                 .putExtra("edit_group_name",XiaoNeiModelDeal.getInstance().getGroup().get(position).getGroupName())
                 .putExtra("list",XiaoNeiModelDeal.getInstance().getGroup().get(position).getIds())
                , 94);

    }

    /**
     * position is the row index captured at bind time; the title and the id are read from the
     * shared list at that index when the dialog is built and again when it is confirmed.
     */
    private void delete(final int position,final int type) {
        dialog = ConfirmDialog.builder(this).setTitle("确认删除\"" + XiaoNeiModelDeal.getInstance().getGroup().get(position).getGroupName() + "\"?").setMessage("该群组的所有成员将会被移除").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XiaoNeiGroupActivity.this.dialog.dismissDialog();
                closeOpenItems();
                deleteGroup(XiaoNeiModelDeal.getInstance().getGroup().get(position).getId(),type);
            }
        }).setNegativeButton("取消").build();
        dialog.showDialog();
    }

    /**
     * Only group_id is sent to the server; type is kept for the local removal after success.
     */
    private void deleteGroup(final int id, final int type) {
        showLoading();
        HttpRequests.createSchoolRequest(this, "noticet/group/del")
            .addHeader("k12av", "1.1")
            .addParams("group_id", id + "")
            .execute(new BaseHttpCallback<ws_ret>() {
                @Override
                public void onSuccess(ws_ret o) {
                    onDeleteSuccess(o);
                }

                @Override
                public void onAfter() {
                    // Hides the loading indicator that was shown before the request, on both the
                    // success and the failure path.
                    super.onAfter();
                    XiaoNeiGroupActivity.this.hideLoading();
                }

                @Override
                public void onFail(ws_ret ret) {
                    XiaoNeiGroupActivity.this.showMessage(memberList, ret.getMsg());
                }

                public void onDeleteSuccess(ws_ret ret) {
                    XiaoNeiGroupActivity.this.showMessage(memberList, "删除成功");
                    //将已删除的群组从已选中的群组和群组列表里面去掉
                    removeGroup(id, type);
                }
            });
    }

    /**
     * Updates local state after the server confirms the delete, so the list stays in step without
     * a reload.
     */
    private void removeGroup(int id,int type) {
        // 首先查找已选群组中有无对应群组，如果有的话，就移除一下。
        for (int i = 0; i< selectedGroups.size();i++){
            // The selected entry must match both id and type; break stops after the first match,
            // so the shifting indices after remove are never walked.
            if (selectedGroups.get(i).getId()==id && selectedGroups.get(i).getType()==type){
                selectedGroups.remove(i);
                break;
            }
        }
        //如果在获取到的全部群组里面找到该群组，则移除群组并刷新列表。
        for (int i = 0;i<XiaoNeiModelDeal.getInstance().getGroup().size();i++){
            // This loop matches on id alone, removes the first match, refreshes the list, strips
            // the id from users and returns at once.
            if (XiaoNeiModelDeal.getInstance().getGroup().get(i).getId()==id){
                XiaoNeiModelDeal.getInstance().getGroup().remove(i);
                setupRecyclerView();
                // 从全部老师中，去掉包含此群组的信息，以防重新显示群组成员时重现被删掉的群组成员的信息。
                removeGroupFromUsers(id);
                return;
            }
        }
    }

    /**
     * Walks every user from getFinalUser and removes this group id from that user's group id list.
     */
    private void removeGroupFromUsers(int id) {
        List<Integer> userIdsToBeDeleted = new ArrayList<>();
        for (int i = 0; i< XiaoNeiModelDeal.getInstance().getFinalUser().size(); i++){
            int teacher_id = XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getTeacher_id();
            if (XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getGroupids().contains(id)){
                // Integer.valueOf makes this call List.remove(Object), so it drops the value id
                // rather than the element at index id.
                XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getGroupids().remove(Integer.valueOf(id));
                // Stepping i back makes the loop test the same user again, so repeated copies of
                // the id are also removed before the loop moves on.
                i--;
                userIdsToBeDeleted.add(teacher_id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从新建或编辑群组页面返回时刷新列表
        if (resultCode == RESULT_OK && requestCode == 94) {
            setupRecyclerView();
            // After a create or an edit, jumps back to the top of the list.
            memberList.scrollToPosition(0);
        }
    }

    public class XiaoNeiGroupAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        /**
         * Swipe rows whose menus are open; onOpened closes the others first, so at most one stays
         * open.
         */
        private List<SwipeItemRecyclerView> openItems = new ArrayList<SwipeItemRecyclerView>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Type 0 rows get view type 99 and the item_xiaonei_group_item_new layout; every other
            // row uses item_xiaonei_group_item.
            if (viewType == 100) {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiaonei_group_item, parent, false));
            } else {
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xiaonei_group_item_new, parent, false));
            }
        }

        /**
         * Closes every recorded menu, then empties the list so closed rows are not closed again.
         */
        public void closeOpenItems() {
            Iterator<SwipeItemRecyclerView> iterator = this.openItems.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                iterator.next().closeMenu();
            }
            this.openItems.clear();
        }

        public void bindItem(BaseViewHolder holder, final int position) {

            // id and type are captured as finals for the click listeners set up below.
            final int id = XiaoNeiModelDeal.getInstance().getGroup().get(position).getId();
            final int type = XiaoNeiModelDeal.getInstance().getGroup().get(position).getType();
            //如果是 0 则是新建群组，hard code的操作
            if (XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == 0) {
                holder.getRootView().setClickable(true);
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        launchForResult(new Intent(XiaoNeiGroupActivity.this, XiaoNeiUserActivity.class).putExtra("type", 494), 94);
                    }
                });
            } else {
                ImageView checkImageView = (ImageView) holder.getView(R.id.item_xiaonei_group_check);
                TextView groupNameView = (TextView) holder.getView(R.id.item_xiaonei_group_username);
                TextView checkCountView = (TextView) holder.getView(R.id.item_xiaonei_group_check_count);
                SwipeItemRecyclerView itemRecyclerView = (SwipeItemRecyclerView) holder.getRootView();
                //如果是自己的群组，可以侧滑出删除和编辑按钮
                if (XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == -1) {
                    itemRecyclerView.setSwipeAble(true);
                    itemRecyclerView.setDelegate(new SwipeItemRecyclerView.SwipeDelegate() {

                        @Override
                        public void onOpened(SwipeItemRecyclerView swipeItemRecyclerView) {
                            // Opening a row first closes any row that is already open and then
                            // records this one.
                            closeOpenItems();
                            openItems.add(swipeItemRecyclerView);
                        }

                        @Override
                        public void onClosed(SwipeItemRecyclerView swipeItemRecyclerView) {
                            openItems.remove(swipeItemRecyclerView);
                        }

                        @Override
                        public void onSwipeStarted(SwipeItemRecyclerView swipeItemRecyclerView) {
                            // Starting a swipe closes open menus, so two rows never show menus at
                            // the same time.
                            closeOpenItems();
                        }
                    });
                    TextView deleteGroup = (TextView) holder.getView(R.id.item_xiaonei_group_delete);
                    TextView editGroup = (TextView) holder.getView(R.id.item_xiaonei_group_edit);
                    deleteGroup.setClickable(true);
                    editGroup.setClickable(true);
                    deleteGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the position captured at bind time, which is the index into the
                            // shared list when this row was last bound.
                            delete(position,type);
                        }
                    });
                    editGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openGroupEditor(position);
                        }
                    });
                } else {
                    itemRecyclerView.setSwipeAble(false);
                }
                //被点击的时候只需要获取对应项的下标即可
                final XiaoNeiMyQunzuModel xiaoNiMyQunzuModel = new XiaoNeiMyQunzuModel(id, type);
                RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.item_xiaonei_group_click);
                relativeLayout.setClickable(true);
                // Taps go through ItemClickListener to onItemClick, which toggles this pair in the
                // selection.
                relativeLayout.setOnClickListener(new ItemClickListener(this, xiaoNiMyQunzuModel, id, type, position));
                if (selectedGroups.contains(xiaoNiMyQunzuModel)) {
                    checkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_box_check));
                    checkCountView.setVisibility(View.VISIBLE);
                    // A selected row shows the group's user count, for example "已选12名" for a count
                    // of 12.
                    checkCountView.setText("已选" + XiaoNeiModelDeal.getInstance().getGroup().get(position).
                            getUserCount() + "名");
                } else {
                    checkImageView.setImageDrawable(getResources().getDrawable(R.drawable.check_box_uncheck));
                    checkCountView.setVisibility(View.GONE);
                }
                // Only type -1 group names show the member count in parentheses, for example
                // "name(12)".
                if (type == -1) {
                    groupNameView.setText(XiaoNeiModelDeal.getInstance().getGroup().get(position).getGroupName() + "(" + XiaoNeiModelDeal.getInstance().getGroup
                            ().get(position).getUserCount() + ")");
                } else {
                    groupNameView.setText(XiaoNeiModelDeal.getInstance().getGroup().get(position).getGroupName());
                }
            }
        }

        /**
         * Toggles the pair: it is removed if present and a new equal pair is added otherwise;
         * notifyItemChanged rebinds only this row, which updates its checkbox and count.
         */
        final void onItemClick(XiaoNeiMyQunzuModel xiaoNiMyQunzuModel, int id, int type, int position, View v) {
            closeOpenItems();
            if (selectedGroups.contains(xiaoNiMyQunzuModel)) {
                selectedGroups.remove(xiaoNiMyQunzuModel);
            } else {
                selectedGroups.add(new XiaoNeiMyQunzuModel(id, type));
            }
            XiaoNeiGroupAdapter.this.notifyItemChanged(position);
        }

        @Override
        public long getHeaderId(int position) {
            // Types -1 and 0 share header id 99 and all other types get 100, which matches the two
            // titles that bindHeader sets.
            if (XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == -1 || XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == 0) {
                return 99;
            }
            return 100;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the type 0 create row gets view type 99; createItemHolder picks the layout from
            // this value.
            return XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == 0 ? 99 : 100;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.header_item, parent, false);
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, int position) {
            // The header_item layout's root view is cast to a TextView, and its text is chosen by
            // the row's type.
            TextView headerText = (TextView) holder.itemView;
            if (XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == -1 || XiaoNeiModelDeal.getInstance().getGroup().get(position).getType() == 0) {
                headerText.setText("我的群组");
            } else {
                headerText.setText("校内群组");
            }
        }

        @Override
        public int getItemCount() {
            // The count is the size of the shared list, so removals made in removeGroup show up
            // after setupRecyclerView notifies.
            return XiaoNeiModelDeal.getInstance().getGroup().size();
        }
    }

    /**
     * A group row's click: hands the row's group to the adapter, which toggles its selection.
     */
    static class ItemClickListener implements View.OnClickListener {
        private final XiaoNeiGroupAdapter adapter;
        private final XiaoNeiMyQunzuModel model;
        private final int id;
        private final int type;
        private final int position;

        ItemClickListener(XiaoNeiGroupAdapter adapter, XiaoNeiMyQunzuModel model, int id, int type, int position) {
            this.adapter = adapter;
            this.model = model;
            this.id = id;
            this.type = type;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Forwards the values captured at bind time to the adapter; the click handling itself
            // keeps no state.
            adapter.onItemClick(model, id, type, position, v);
        }
    }
}
