/*
 * Shows the label list passed in as "mList" and returns the user's choice to the caller. If no
 * entry has a non-empty child list, the screen uses flat rows, and tapping a row returns that
 * label's id and name with "sub_label_poss" set to -1. Otherwise each group row holds a nested
 * three-column grid of its children. Tapping a group returns the group's id, tapping a child
 * returns the child's id, and both return the group's name and index. Cancel finishes without
 * setting a result.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.widget.LabelsView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CzjlBiaoQianModel;

import java.util.ArrayList;
import java.util.List;

public class ChengzhangBiaoqianActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView listView;
    TextView allKindText;
    TextView cancelText;
    private List<CzjlBiaoQianModel.ListEntity> labels = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Starts as the incoming "sub_label_id" (-1 if absent); in grouped mode, group titles and
     * child cells are highlighted by comparing their ids with it.
     */
    private int selectedId;
    private String selectedTitle;
    /**
     * Index of the tapped group, returned as "sub_label_poss".
     */
    private int selectedGroup = -1;
    private ArrayList<LabelsView> labelViews = new ArrayList<>();
    /**
     * Decides both the row layout and what a tap returns; it stays true only while every entry has
     * a null or empty child list.
     */
    private boolean singleLevel = true;
    /**
     * Used only in flat mode; rows are marked by this tapped position, not by the incoming
     * selectedId, so no flat row is marked at first.
     */
    private int selectedPosition = -1;

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes2.pop_find;
    }

    @Override
    public void initView() {
        listView = (RecyclerView) findView(ResourceIds.IdRes2.czjl_rcl);
        allKindText = (TextView) findView(ResourceIds.IdRes2.all_kind);
        cancelText = (TextView) findView(ResourceIds.IdRes2.cancel);
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    void readIntentExtras() {
        labels = (List<CzjlBiaoQianModel.ListEntity>) getIntent().getExtras().getSerializable("mList");
        selectedId = getIntent().getIntExtra("sub_label_id", -1);
        allKindText.setVisibility(View.GONE);
        cancelText.setOnClickListener(this);
        // For example, children [] and null keep singleLevel true, while any entry with two
        // children makes it false.
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getChild() != null) {
                if (labels.get(i).getChild().size() != 0) {
                    singleLevel = false;
                }
            }
        }
        setupList();
    }

    private void setupList() {
        LinearLayoutManager ylayoutManager = new LinearLayoutManager(ChengzhangBiaoqianActivity.this, LinearLayoutManager.VERTICAL, false);
        ylayoutManager.setAutoMeasureEnabled(true);
        listView.setLayoutManager(ylayoutManager);
        // The adapter is created once; a later call only refreshes it.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    if (singleLevel) {
                        ImageView img = (ImageView) holder.getView(ResourceIds.IdRes2.biaoqian_img);
                        TextView title = (TextView) holder.getView(ResourceIds.IdRes2.biaoqian_title);
                        TextView content = (TextView) holder.getView(ResourceIds.IdRes2.biaoqian_content);
                        title.setText(labels.get(position).getName());
                        content.setText(labels.get(position).getDescribe());
                        if (selectedPosition == position) {
                            img.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_selected);
                        } else {
                            img.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_no_selected);
                        }
                    } else {

                        TextView title = (TextView) holder.getView(ResourceIds.IdRes2.title);
                        TextView num = (TextView) holder.getView(ResourceIds.IdRes2.num);

                        RecyclerView childList = (RecyclerView) holder.getView(ResourceIds.IdRes2.lrecycle);
                        title.setText(labels.get(position).getName());
                        num.setVisibility(View.GONE);
                        ArrayList<String> children = new ArrayList<>();
                        // In grouped mode a group may still have a null child list, and then it
                        // shows no child labels.
                        for (int i = 0; labels.get(position).getChild() != null && i < labels.get(position).getChild().size(); i++) {
                            children.add(labels.get(position).getChild().get(i).getName());
                        }
                        // A group title is highlighted only when the group's own id matches;
                        // selecting a child highlights the child cell instead.
                        if (selectedId == labels.get(position).getId()) {
                            title.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._ff3b30));
                            title.setTextColor(getResources().getColor(ResourceIds.ColorRes._FFFFFF));
                        } else {
                            title.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.white));
                            title.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a4a4a));
                        }
                        // A new layout manager and child adapter are built each time a group row
                        // is bound.
                        LinearLayoutManager cylayoutManager = new GridLayoutManager(ChengzhangBiaoqianActivity.this, 3);
                        cylayoutManager.setAutoMeasureEnabled(true);
                        childList.setLayoutManager(cylayoutManager);
                        BaseAdapter cadapter = new BaseAdapter() {
                            @Override
                            protected void onBindItem(BaseViewHolder holder, int cposition) {
                                TextView text = (TextView) holder.getView(ResourceIds.IdRes2.name);
                                text.setText(labels.get(position).getChild().get(cposition).getName());
                                // Child cells only get the highlight colors when their id matches;
                                // they are not recolored otherwise.
                                if (selectedId == labels.get(position).getChild().get(cposition).getId()) {
                                    text.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._ff3b30));
                                    text.setTextColor(getResources().getColor(ResourceIds.ColorRes._FFFFFF));
                                }
                            }

                            @Override
                            protected int getLayoutId(int cposition) {
                                return ResourceIds.LayoutRes2.item_shaixuan_biaoqianfabu;
                            }

                            @Override
                            public int getItemCount() {
                                return labels.get(position).getChild() == null ? 0 : labels.get(position).getChild().size();
                            }
                        };
                        // The id is taken from the child, but the returned title is the group's
                        // name.
                        cadapter.setItemClickListener(cposition -> {
                            selectedGroup = position;//肯定是选中子标签了
                            labelViews.clear();

                            selectedId = labels.get(selectedGroup).getChild().get(cposition).getId();
                            selectedTitle = labels.get(selectedGroup).getName();

                            // The list is refreshed before finish so the new highlight is applied.
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.putExtra("sub_label_id", selectedId);
                            intent.putExtra("sub_label_title", selectedTitle);
                            intent.putExtra("sub_label_poss", selectedGroup);
                            setResult(RESULT_OK, intent);
                            finish();
                        });
                        childList.setAdapter(cadapter);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (singleLevel) {
                        return ResourceIds.LayoutRes2.t_item_czjl_pop_nozibiaoqian;
                    }
                    return ResourceIds.LayoutRes2.item_czjl_pop;
                }

                @Override
                public int getItemCount() {
                    return labels.size();
                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }
        listView.setAdapter(adapter);
        // The listener is attached again on every setupList call, replacing the previous one.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (singleLevel) {
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("sub_label_id", labels.get(position).getId());
                    intent.putExtra("sub_label_title", labels.get(position).getName());
                    // -1 marks a choice with no group index in flat mode.
                    intent.putExtra("sub_label_poss", -1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    selectedGroup = position;
                    labelViews.clear();
                    selectedId = labels.get(selectedGroup).getId();
                    selectedTitle = labels.get(selectedGroup).getName();
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("sub_label_id", selectedId);
                    intent.putExtra("sub_label_title", selectedTitle);
                    intent.putExtra("sub_label_poss", selectedGroup);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int cid = view.getId();
        if (cid == ResourceIds.IdRes2.cancel) {
            // No setResult is called here, so the caller gets RESULT_CANCELED and keeps its
            // earlier label.
            finish();
        }
    }
}
