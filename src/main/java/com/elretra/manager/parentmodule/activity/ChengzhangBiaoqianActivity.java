/*
 * Presents a list of labels handed in by the launching Intent and returns the user's pick to the
 * caller as an activity result, then closes. initData reads the list and the caller's current
 * sub_label_id, then checks whether any entry has child labels. With no children anywhere, each
 * row is drawn flat with a selected marker. Otherwise each row is a group title over a
 * three-column grid of its children. Each selection path fills sub_label_id, sub_label_title and
 * sub_label_poss, sets RESULT_OK and calls finish().
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.LabelsView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ChengzhangBiaoqianModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.List;

public class ChengzhangBiaoqianActivity extends BaseActivity {
    RecyclerView recyclerView;
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView rightButton1;
    private IconTextView rightButton2;

    private BaseAdapter adapter;
    private List<ChengzhangBiaoqianModel.ListEntity> labelList = new ArrayList<>();

    /**
     * User stage, read once in initData; only the value 3 lets a whole group be chosen by tapping
     * its header area.
     */
    private int stage;
    /**
     * Group row of the latest selection, -1 for none; sent back as sub_label_poss.
     */
    private int selectedGroupPoss = -1;
    /**
     * Child column of the latest selection inside its group, -1 for none; sent back as
     * sub_label_posY.
     */
    private int selectedChildPosY = -1;
    private int pendingPos = -1;
    private ArrayList<LabelsView> selectedLabels = new ArrayList<>();
    private String subLabelTitle;
    /**
     * Starts as the caller's chosen id (-1 if absent) and drives the red highlight; each selection
     * overwrites it before it is returned.
     */
    private int subLabelId;
    private int subLabelPoss;
    private int subLabelPosY;
    /**
     * Stays true only when no entry has a non-empty child list; decides both the row layout and
     * the click behaviour.
     */
    private boolean flatList = true;
    /**
     * Row highlighted in flat mode; -1 means nothing is marked until a tap.
     */
    private int selectedFlatPos = -1;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.find_pop;
    }

    @Override
    public void initViews() {

        // These lookups must happen before initData, which attaches listeners and text to the
        // views they return.
        recyclerView = (RecyclerView) findView(ParentResources.Id.czjl_rcl);

        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton1 = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        rightButton2 = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);

    }

    @Override
    public void initData() {

        // Cached so every bind can test it without asking for the user info again.
        stage = ParentUtils.getUserInfo(this).getStage();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The caller must put the list under "mList"; the empty list created with the field is
        // replaced, not filled.
        labelList = (List<ChengzhangBiaoqianModel.ListEntity>) getIntent().getExtras().getSerializable("mList");
        // Missing extras fall back to -1.
        subLabelPoss = getIntent().getIntExtra("sub_label_poss", -1);
        subLabelPosY = getIntent().getIntExtra("sub_label_posY", -1);
        subLabelId = getIntent().getIntExtra("sub_label_id", -1);
        titleView.setText("选择标签");

        // Any single entry with children switches the whole screen to tree mode. For example, [A
        // with no children, B with [x]] gives flatList false. The loop has no early exit, but the
        // result is the same.
        for (int i = 0; i < labelList.size(); i++) {
            if (labelList.get(i).getChild() != null && labelList.get(i).getChild().size() != 0) {
                //树形List
                flatList = false;
            }
        }

        // Runs after flatList is final, because the adapter reads it for every row's layout and
        // binding.
        initAdapter();

    }

    private void initAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        // Builds the adapter only on the first call; a later call just refreshes it, and the click
        // listener below is attached again either way.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(final BaseViewHolder holder, final int position) {

                    // flatList is fixed for the whole list, so every row uses the same layout,
                    // matching getLayoutId below.
                    if (flatList) {
                        //平铺样式

                        ImageView biaoqianImg = (ImageView) holder.getView(ParentResources.Id.biaoqian_img);
                        TextView biaoqianTitle = (TextView) holder.getView(ParentResources.Id.biaoqian_title);
                        TextView biaoqianContent = (TextView) holder.getView(ParentResources.Id.biaoqian_content);


                        biaoqianTitle.setText(labelList.get(position).getName());
                        biaoqianContent.setText(labelList.get(position).getDescribe());

                        // Only the row equal to selectedFlatPos gets the selected drawable; every
                        // other row is reset, which matters because row views are reused.
                        if (selectedFlatPos == position) {
                            biaoqianImg.setBackgroundResource(ParentResources.Drawable3.biaoqian_selected);
                        } else {
                            biaoqianImg.setBackgroundResource(ParentResources.Drawable3.biaoqian_no_selected);
                        }

                    } else {
                        //树形样式

                        TextView title = (TextView) holder.getView(ParentResources.Id.title);
                        TextView num = (TextView) holder.getView(ParentResources.Id.num);
                        final RecyclerView rcl = (RecyclerView) holder.getView(ParentResources.Id.lrecycle);

                        title.setText(labelList.get(position).getName());
                        num.setVisibility(View.GONE);

                        List<String> strings = new ArrayList<>();
                        for (int i = 0; labelList.get(position).getChild() != null && i < labelList.get(position).getChild().size(); i++) {
                            strings.add(labelList.get(position).getChild().get(i).getName());
                        }

                        // Groups and children are both compared against the single subLabelId, so
                        // whichever entry carries the caller's id is shown in red with white text.
                        if (subLabelId == labelList.get(position).getId()) {
                            title.setBackgroundColor(getResources().getColor(ParentResources.Color2._ff3b30));
                            title.setTextColor(getResources().getColor(ParentResources.Color2.white));
                        } else {
                            title.setBackgroundColor(getResources().getColor(ParentResources.Color2.white));
                            title.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                        }

                        LinearLayout linear = (LinearLayout) holder.getView(ParentResources.Id.linear);

                        // A new three-column grid manager and child adapter are made on each bind,
                        // so a reused row view always shows the children of its current position.
                        LinearLayoutManager manager = new GridLayoutManager(ChengzhangBiaoqianActivity.this, 3);
                        manager.setAutoMeasureEnabled(true);
                        rcl.setLayoutManager(manager);

                        // Captures the outer row's position, so each child adapter reads only
                        // labelList.get(position).getChild().
                        final BaseAdapter childAdapter = new BaseAdapter() {
                            @Override
                            protected void onBindItem(final BaseViewHolder holder, final int childPosition) {
                                TextView name = (TextView) holder.getView(ParentResources.Id.name);
                                name.setText(labelList.get(position).getChild().get(childPosition).getName());

                                if (subLabelId == labelList.get(position).getChild().get(childPosition).getId()) {
                                    name.setBackgroundColor(getResources().getColor(ParentResources.Color2._ff3b30));
                                    name.setTextColor(getResources().getColor(ParentResources.Color2.white));
                                } else {
                                    name.setBackgroundColor(getResources().getColor(ParentResources.Color2._F9F9F9));
                                    name.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                                }
                            }

                            @Override
                            protected int getLayoutId(int position) {
                                return ParentResources.Layout.item_shaixuan_biaoqianfabu;
                            }

                            @Override
                            public int getItemCount() {
                                // A group whose child list is null shows an empty grid rather than
                                // failing.
                                return labelList.get(position).getChild() == null ? 0 : labelList.get(position).getChild().size();
                            }
                        };
                        childAdapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int posY) {
                                // Example: tapping the third child of the second group gives poss
                                // 1, posY 2 and that child's id and name.
                                selectedGroupPoss = position;
                                selectedChildPosY = posY;
                                selectedLabels.clear();
                                subLabelId = labelList.get(selectedGroupPoss).getChild().get(posY).getId();
                                subLabelTitle = labelList.get(position).getChild().get(posY).getName();
                                // Redraws the highlight before the screen closes; the result is
                                // read by the caller, not from these views.
                                adapter.notifyDataSetChanged();
                                Intent intent = new Intent();
                                intent.putExtra("sub_label_id", subLabelId);
                                intent.putExtra("sub_label_title", subLabelTitle);
                                intent.putExtra("sub_label_poss", selectedGroupPoss);
                                intent.putExtra("sub_label_posY", selectedChildPosY);
                                setResult(RESULT_OK, intent);
                                finish();

                            }
                        });
                        rcl.setAdapter(childAdapter);

                        // At other stages no click listener is set on the group area, so only
                        // children (and the row click below) can return a result.
                        if (stage == 3) {
                            linear.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Choosing a whole group returns -1 for both positions, so the
                                    // caller can tell it apart from a child pick.
                                    selectedGroupPoss = -1;
                                    selectedChildPosY = -1;
                                    selectedLabels.clear();
                                    childAdapter.notifyDataSetChanged();
                                    subLabelId = labelList.get(position).getId();
                                    // The group name is wrapped, e.g. a group named "Reading"
                                    // returns the title "(#Reading#)".
                                    subLabelTitle = "(#" + labelList.get(position).getName() + "#)";
                                    Intent intent = new Intent();
                                    intent.putExtra("sub_label_id", subLabelId);
                                    intent.putExtra("sub_label_title", subLabelTitle);
                                    intent.putExtra("sub_label_poss", selectedGroupPoss);
                                    intent.putExtra("sub_label_posY", selectedChildPosY);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        }

                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    // Must stay in step with the flatList branch in onBindItem, which looks up
                    // views that exist only in the matching layout.
                    if (flatList) {
                        return ParentResources.Layout.item_czjl_pop_nozibiaoqian;
                    } else {
                        return ParentResources.Layout.item_czjl_pop;
                    }
                }

                @Override
                public int getItemCount() {
                    return labelList.size();
                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flat rows return their own id and name with sub_label_poss -1 and no
                // sub_label_posY extra.
                if (flatList) {
                    selectedFlatPos = position;
                    adapter.notifyDataSetChanged();

                    Intent intent = new Intent();
                    intent.putExtra("sub_label_id", labelList.get(position).getId());
                    intent.putExtra("sub_label_title", labelList.get(position).getName());
                    intent.putExtra("sub_label_poss", -1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // A row tap in tree mode returns the group's plain name (not the "(#…#)" form)
                    // with its row as sub_label_poss and no sub_label_posY extra.
                    selectedGroupPoss = position;
                    selectedLabels.clear();
                    subLabelId = labelList.get(selectedGroupPoss).getId();
                    subLabelTitle = labelList.get(position).getName();
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.putExtra("sub_label_id", subLabelId);
                    intent.putExtra("sub_label_title", subLabelTitle);
                    intent.putExtra("sub_label_poss", selectedGroupPoss);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Attached after the listener so the first taps already reach it.
        recyclerView.setAdapter(adapter);
    }

}
