/*
 * Lets the user choose when a practice push is sent, from five fixed lead times before a start
 * time. initData reads the start_time Date and the chosen index from the launching Intent. It
 * builds one LianxiPushModel per option, checks only the one at that index, and binds them to a
 * RecyclerView. Tapping a row moves the single check mark only if canSelectPushTime finds enough
 * time left before the start. The confirm button returns the chosen index as the "position" extra
 * with RESULT_OK; back finishes without setting a result.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPushModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LianxiPushTimeActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView confirmButton;

    RecyclerView timeList;

    private BaseAdapter adapter;
    private List<LianxiPushModel> pushModels = new ArrayList<>();
    /**
     * Index into pushTimeOptions and pushModels of the one checked row; it is seeded from the
     * "position" extra and is the value sent back on confirm.
     */
    private int selectedPosition = 0;
    /**
     * Start time read from the "start_time" extra; canSelectPushTime dereferences it whenever a
     * row other than the checked one is tapped, so callers are expected to supply it.
     */
    private Date startTime;

    /**
     * Order matters: an entry's array index is the id given to its model, the case checked in
     * canSelectPushTime and the position returned to the caller.
     */
    public static final String[] pushTimeOptions = {"发布后立即推送", "作答前1小时", "作答前2小时", "作答前12小时", "作答前24小时"};

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            Intent intent = new Intent();
            // The caller receives only the index, not the label, so reading it back as a lead time
            // depends on the order of pushTimeOptions.
            intent.putExtra("position", selectedPosition);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_lianxi_publish_push_time;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

        timeList = (RecyclerView) findView(ResourceIds.IdRes2.lianxi_publish_push_time_rv);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("推送时间");
        confirmButton.setText("确定");
        confirmButton.setVisibility(View.VISIBLE);

        startTime = (Date) getIntent().getSerializableExtra("start_time");
        // Defaults to 0, the push-right-after-publishing option, when the caller passes no
        // position.
        selectedPosition = getIntent().getIntExtra("position", 0);

        initPushModels();
        setupAdapter();
    }

    private void initPushModels() {
        // Five rows, one per pushTimeOptions entry, each with its array index as id; only the row
        // whose index equals selectedPosition starts checked.
        for (int i = 0; i < 5; i++) {
            LianxiPushModel pushModel = new LianxiPushModel();
            pushModel.setId(i);
            pushModel.setContent(pushTimeOptions[i]);
            if (i == selectedPosition) {
                pushModel.setChecked(true);
            } else {
                pushModel.setChecked(false);
            }
            pushModels.add(pushModel);
        }
    }

    private void setupAdapter() {
        // The adapter, click listener and layout manager are set up once; later calls only redraw
        // the rows from pushModels.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder baseHolder, int position) {
                    ImageView checkBox = baseHolder.getView(ResourceIds.IdRes2.select_group_checkbox);
                    TextView name = baseHolder.getView(ResourceIds.IdRes2.select_group_class);
                    IconTextView rightIcon = baseHolder.getView(ResourceIds.IdRes2.select_group_icon);
                    // The shared item layout has a trailing icon this list does not use, so it is
                    // hidden on every bind.
                    rightIcon.setVisibility(View.GONE);
                    LianxiPushModel pushModel = pushModels.get(position);
                    if (pushModel.isChecked()) {
                        checkBox.setBackgroundResource(ResourceIds.DrawableRes2.check_box_check);
                    } else {
                        checkBox.setBackgroundResource(ResourceIds.DrawableRes2.check_box_uncheck);
                    }

                    name.setText(pushModel.getContent());
                    name.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a4a4a));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_select_group;
                }

                @Override
                public int getItemCount() {
                    return pushModels.size();
                }
            };

            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the row that is already checked changes nothing and skips the time
                    // check.
                    if (position == selectedPosition) {
                        return;
                    }
                    if (!canSelectPushTime(position)) {
                        return;
                    }
                    // The old row is unchecked before the new one is checked, so exactly one model
                    // stays checked; notifyDataSetChanged then redraws both check boxes.
                    pushModels.get(selectedPosition).setChecked(false);
                    pushModels.get(position).setChecked(true);
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            timeList.setLayoutManager(layoutManager);
            timeList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the seconds left until startTime with the lead time of the tapped option and shows
     * a snackbar when the gap is too short. Position 0 has no case and is always allowed. Example:
     * with the start 90 minutes away the gap is 5400 s, so option 1 (3600 s) passes while option 2
     * (7200 s) is refused. A start time already past gives a negative gap and refuses options 1 to
     * 4.
     */
    private boolean canSelectPushTime(int position) {
        // Both times are cut to whole seconds so the gap compares directly with the hour multiples
        // in the cases below.
        long currentTime = System.currentTimeMillis() / 1000;
        long sTime = startTime.getTime() / 1000;
        switch (position) {
            case 1:
                if (sTime - currentTime < 60 * 60) {
                    SnackbarUtils.showShortSnackbar(timeList, "当前时间到开始时间已小于1小时");
                    return false;
                }
                break;
            case 2:
                if (sTime - currentTime < 2 * 60 * 60) {
                    SnackbarUtils.showShortSnackbar(timeList, "当前时间到开始时间已小于2小时");
                    return false;
                }
                break;
            case 3:
                if (sTime - currentTime < 12 * 60 * 60) {
                    SnackbarUtils.showShortSnackbar(timeList, "当前时间到开始时间已小于12小时");
                    return false;
                }
                break;
            case 4:
                if (sTime - currentTime < 24 * 60 * 60) {
                    SnackbarUtils.showShortSnackbar(timeList, "当前时间到开始时间已小于24小时");
                    return false;
                }
                break;
        }
        return true;
    }
}
