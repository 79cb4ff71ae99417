/*
 * Hosts the student-answer view of a classroom analysis. It reads a title and two integer ids from
 * the launching intent, shows the title in the top bar, and puts a KeTangFenXiStuAnswerFragment
 * built from the same three values into the content frame. The right top-bar button, labelled 摘要
 * (summary), opens a KeTangFenXiZhaiYaoFragment dialog for the same ids. initView must find and
 * wire the views before initData runs, because initData writes to them. When the screen is
 * destroyed, the shared ParentDataCache singleton is cleared.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.fragment.KeTangFenXiStuAnswerFragment;
import com.elretra.manager.parentmodule.fragment.KeTangFenXiZhaiYaoFragment;
import com.elretra.manager.parentmodule.utils.ParentDataCache;

public class KeTangFenXiStuAnswerActivity extends BaseActivity implements View.OnClickListener {

    private int typeId;
    private int contentId;
    private String title;
    private IconTextView backButton;
    private IconTextView rightButton;
    private MarqueeTextView titleView;
    FrameLayout contentLayout;

    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
        } else if (v.getId() == ParentResources.Id.normal_topbar_right2) {
            // A new dialog is built on every tap from the ids that loadIntentExtras stored, and it
            // is shown with an empty tag.
            KeTangFenXiZhaiYaoFragment zhaiYaoFragment = KeTangFenXiZhaiYaoFragment.newInstance(typeId, contentId);
            zhaiYaoFragment.show(getSupportFragmentManager(), "");
        }
    }

    @Override
    public int getLayoutResId() {
        return ParentResources.Layout.activity_p_ketangfenxi_stuanswer_layout;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        rightButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        contentLayout = (FrameLayout) findView(ParentResources.Id.content_layout);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Extras must be read first, because the title label and the fragment below both use the
        // fields this call sets.
        loadIntentExtras();
        rightButton.setText("摘要");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextSize(17);
        // A missing title extra shows as an empty label.
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        showContentFragment();
    }

    private void showContentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        KeTangFenXiStuAnswerFragment fragment = KeTangFenXiStuAnswerFragment.newInstance(typeId, contentId, title);
        // replace is used instead of add, so a repeated call swaps out any fragment already in the
        // frame rather than stacking another on top.
        transaction.replace(ParentResources.Id.content_layout, fragment);
        transaction.commit();
    }

    public void loadIntentExtras() {
        title = getIntent().getStringExtra("title");
        // Missing ids default to 0 and are passed on unchanged to the fragment and the summary
        // dialog.
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ParentDataCache is a singleton whose question and answer lists
        // KeTangFenXiStuAnswerDetailActivity reads by position. This call clears it when this
        // screen goes away.
        ParentDataCache.getInstance().clear();
    }
}
