package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.fragment.ErrorBenShowFragment;
import com.elretra.manager.parentmodule.fragment.ErrorBenStoryFragment;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;
import com.elretra.manager.parentmodule.widget.WithOutScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Error book screen with tabs for all questions, wrong questions only, and, when source_uuid is
 * present, a class-record tab.
 */
public class ErrorBenActivity extends BaseActivity implements View.OnClickListener {
    SlideTripTabLayout tabStrip;
    WithOutScrollViewPager viewPager;
    MarqueeTextView titleView;
    IconTextView backButton;
    private TabLayoutAdapter tabAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> tabItems = new ArrayList<>();
    private String lessonId;
    private String courseName;
    private String functionName;
    private String sourceUuid;
    private String currentTag;


    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_error_ben;
    }

    @Override
    public void findViews() {
        tabStrip = (SlideTripTabLayout) findView(ParentResources.Id.tabStrip);
        viewPager = (WithOutScrollViewPager) findView(ParentResources.Id.withOutViewPager);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initView() {
        findViews();
        functionName = getIntent().getExtras().getString("function_name");
        courseName = getIntent().getExtras().getString("course_name");
        lessonId = getIntent().getExtras().getString("lesson_id");
        sourceUuid = getIntent().getExtras().getString("source_uuid");

        Log.i("ErrorBenActivity", "initView: " + courseName + functionName + lessonId);
        titleView.setText(functionName + "  " + courseName);
        // The tabs and fragments lists must stay the same length and in the same order, since the
        // adapter pairs them by index. That is why both use the same sourceUuid check.
        tabItems.add(new ModuleModel.ListEntity(0, "查看全部"));
        tabItems.add(new ModuleModel.ListEntity(1, "只看错题"));
        if (!TextUtils.isEmpty(sourceUuid)) {
            tabItems.add(new ModuleModel.ListEntity(2, "课堂记录"));
        }
        fragments.add(ErrorBenShowFragment.newInstance("0", lessonId, courseName));
        fragments.add(ErrorBenShowFragment.newInstance("1", lessonId, courseName));
        if (!TextUtils.isEmpty(sourceUuid)) {
            fragments.add(ErrorBenStoryFragment.newInstance("2", lessonId, sourceUuid));
        }
        setupPager();
    }


    private void setupPager() {
        // The offscreen limit equals the page count, so all two or three fragments stay alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, tabItems);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        // Both the strip and the pager open on index 1, the wrong-questions-only tab. It exists in
        // every case, since at least two tabs are always added.
        tabStrip.setCurrentItem(1);
        viewPager.setCurrentItem(1);
    }

    public String getCurrentTag() {
        return currentTag;
    }


    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ParentResources.Id.normal_topbar_back) {
            onBackPressed();
        }
    }
}
