/*
 * Lets the user pick one of two display options for a published exercise and hands the chosen
 * index back to the calling screen. The caller passes the current choice as the "position" extra,
 * which initData reads before building one model per option with only that index checked. Taps on
 * the list move the single check mark and update selectedPosition. The confirm button returns
 * selectedPosition as a "position" extra with RESULT_OK, while the back button finishes without
 * setting any result.
 */
package com.elretra.manager.teachermodule.activity;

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
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiContentShowModel;

import java.util.ArrayList;
import java.util.List;

public class LianxiContentShowActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView confirmButton;
    RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * Index of the checked option; it starts as the caller's "position" extra and changes on each
     * tap of a different row.
     */
    private int selectedPosition;

    /**
     * The adapter's item count comes from this array's length, so it must stay in step with the
     * fixed bound of 2 in loadModels.
     */
    public static final String[] options = {"全部显示(包括练习说明、图片、附件、作答时间和题目)", "只显示练习说明和作答时间"};

    private List<LianxiContentShowModel> models = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Back closes the screen without calling setResult, so the caller receives no chosen
        // position.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            Intent intent = new Intent();
            // The caller reads the chosen index under the same "position" key it used to pass the
            // initial choice in.
            intent.putExtra("position", selectedPosition);
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_lianxi_content_show;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.lianxi_publish_content_show_rv);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The default of 0 means the first option is checked when the caller sends no position.
        selectedPosition = getIntent().getIntExtra("position", 0);
        titleView.setText("推送后显示内容");
        confirmButton.setText("确定");
        confirmButton.setVisibility(View.VISIBLE);
        // Models must exist before the adapter is created, because onBindItem reads them by
        // position.
        loadModels();
        initAdapter();
    }

    private void loadModels() {
        for (int i = 0; i < 2; i++) {
            LianxiContentShowModel model = new LianxiContentShowModel();
            model.setId(i);
            model.setContent(options[i]);
            // For example, an incoming position of 1 leaves model 0 unchecked and model 1 checked.
            if (i == selectedPosition) {
                model.setChecked(true);
            } else {
                model.setChecked(false);
            }
            models.add(model);
        }
    }

    private void initAdapter() {
        // Only the first call builds the adapter; a later call just redraws the rows from the
        // current models.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    ImageView checkboxImageView = (ImageView) holder.getView(ResourceIds.IdRes2.select_group_checkbox);
                    TextView titleTextView = (TextView) holder.getView(ResourceIds.IdRes2.select_group_class);
                    IconTextView rightIconView = (IconTextView) holder.getView(ResourceIds.IdRes2.select_group_icon);
                    rightIconView.setVisibility(View.GONE);

                    LianxiContentShowModel model = models.get(position);

                    if (model.isChecked()) {
                        checkboxImageView.setBackgroundResource(ResourceIds.DrawableRes2.check_box_check);
                    } else {
                        checkboxImageView.setBackgroundResource(ResourceIds.DrawableRes2.check_box_uncheck);
                    }
                    titleTextView.setText(model.getContent());
                    titleTextView.setTextColor(LianxiContentShowActivity.this.getResources().getColor(ResourceIds.ColorRes._4a4a4a));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_select_group;
                }

                @Override
                public int getItemCount() {
                    return LianxiContentShowActivity.options.length;
                }
            };
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the already checked row changes nothing, so no redraw is needed.
                    if (selectedPosition == position) {
                        return;
                    }
                    // Only the previously checked model is cleared, which relies on
                    // selectedPosition being a valid index of 0 or 1. For example, with 1 checked,
                    // tapping row 0 clears model 1, checks model 0, and sets selectedPosition to
                    // 0.
                    models.get(selectedPosition).setChecked(false);
                    models.get(position).setChecked(true);
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the list size itself to its two rows.
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
