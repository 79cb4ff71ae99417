/*
 * Lets the user pick a scoring input mode and a step value, stores both in preferences, and
 * returns them to the caller. Two tabs switch between mode 0 and mode 1. The steps are a fixed
 * list of six values shown in a horizontal row, with the current one highlighted in a colour that
 * depends on the mode. Values saved under type and buchang are read back the next time the screen
 * opens. Back closes without saving or setting a result.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.teachermodule.R;

import java.util.ArrayList;

public class DaFenSheZhiActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView keyboardTab;
    TextView shortcutTab;
    TextView finishButton;
    TextView backButton;
    private ArrayList<String> scores;
    private int selectedIndex = 0;
    private BaseAdapter adapter;
    /**
     * Current step. Each list entry is compared with it to choose the highlighted cell, and it is
     * written out on finish.
     */
    private float selectedScore;
    // 输入模式 0 键盘输入，1快捷选择
    private int mode = 0;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_dafen_shezhi;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(R.id.recycler);
        keyboardTab = (TextView) findView(R.id.jianpan);
        shortcutTab = (TextView) findView(R.id.kuaijie);
        finishButton = (TextView) findView(R.id.finish_set);
        backButton = (TextView) findView(R.id.back);
        keyboardTab.setOnClickListener(this);
        shortcutTab.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Defaults apply on first open: shortcut mode and a step of 1.
        mode = PrefsHelper.getInt(this, "type", 1);
        selectedScore = PrefsHelper.getFloat(this, "buchang", 1f);
        // The list must exist before setupRecycler, because the adapter counts and binds from it.
        initScores();
        updateModeIcons();
        setupRecycler();
    }

    private void updateModeIcons() {
        if (mode == 0) {
            keyboardTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_select), null, null, null);
            shortcutTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_unselect), null, null, null);
        } else {
            shortcutTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_select), null, null, null);
            keyboardTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_unselect), null, null, null);
        }
    }


    private void initScores() {
        scores = new ArrayList<>();
        scores.add("1");
        scores.add("2");
        scores.add("3");
        scores.add("4");
        scores.add("5");
        scores.add("0.5");
    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView textView = (TextView) holder.getView(R.id.text);
                textView.setText(scores.get(position));
                // Keyboard mode marks the current step with the _f1f1f1 colour, shortcut mode with
                // _125688.
                if (mode == 0) {
                    // Exact float comparison works because every entry, 0.5 included, is exactly
                    // representable, so a saved 0.5f matches the 0.5 entry. A saved value outside
                    // the list leaves no cell highlighted.
                    if (Float.parseFloat(scores.get(position)) == selectedScore) {
                        textView.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
                    } else {
                        textView.setBackgroundColor(getResources().getColor(R.color._FFFFFF));
                    }
                } else {
                    if (Float.parseFloat(scores.get(position)) == selectedScore) {
                        textView.setBackgroundColor(getResources().getColor(R.color._125688));
                    } else {
                        textView.setBackgroundColor(getResources().getColor(R.color._FFFFFF));
                    }
                }

            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_dafen_set;
            }

            @Override
            public int getItemCount() {
                return scores.size();
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener((ItemClickListener) position -> {
            // Tapping changes the step only in shortcut mode. In keyboard mode taps are ignored.
            if (mode == 1) {
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                selectedScore = Float.parseFloat(scores.get(position));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.jianpan) {
            keyboardTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_select), null, null, null);
            shortcutTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_unselect), null, null, null);
            mode = 0;
            // Rebinding recolours the highlight for the new mode.
            adapter.notifyDataSetChanged();
        } else if (id == R.id.kuaijie) {
            shortcutTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_select), null, null, null);
            keyboardTab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.dafen_unselect), null, null, null);
            mode = 1;
            // Same rebind as above, now with the shortcut colour.
            adapter.notifyDataSetChanged();
        } else if (id == R.id.finish_set) {
            // 完成设置
            PrefsHelper.putFloat(this, "buchang", selectedScore);
            // Both values are saved for the next open and also put in the result intent, so the
            // caller gets them without reading preferences.
            PrefsHelper.putInt(this, "type", mode);
            Intent intent = new Intent();
            intent.putExtra("type", mode);
            intent.putExtra("buchang", selectedScore);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (id == R.id.back) {
            // Leaving without setResult gives the caller RESULT_CANCELED and keeps the stored
            // values unchanged.
            finish();
        }
    }

}
