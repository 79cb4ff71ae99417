/*
 * Shows one lesson's detail screen: it reads the lesson name, class id, course id and a serialized
 * list entry from the launching intent, then builds three tabs in a non-swiping pager (details,
 * lesson summary and completion status). The page titles and fragments sit in two parallel lists
 * that the anonymous adapter reads by index, so both lists must be filled before the adapter is
 * attached. An optional text listener can be registered and fed through notifyListener.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.KeTangFinishStateFeagment;
import com.elretra.manager.teachermodule.fragment.KeTangZongJieFragment;
import com.elretra.manager.teachermodule.fragment.KetangDetailFragment;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.response.KeTangListModel;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class KetangDetailActivity extends BaseActivity {
    private List<Fragment> fragments;
    private List<PageModel> pageModels;
    private PageFragmentAdapter pagerAdapter;
    private TabPageIndicator tabIndicator;
    private LinearLayout indicatorRoot;
    private NoScrollViewPager viewPager;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private String itemName;
    private String classId;
    private String courseId;
    private String lessonId;
    private String uuid;
    private KeTangListModel.ListEntity listEntry;
    /**
     * Null until setListener is called; notifyListener ignores calls while it is null.
     */
    OnTextListener listener = null;

    public interface OnTextListener {
        void onTextChanged(String text);
    }

    public void setListener(OnTextListener listener) {
        this.listener = listener;
    }

    public void notifyListener(String newText) {
        if (listener != null) {
            listener.onTextChanged(newText);
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_qingjia_list;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        tabIndicator = (TabPageIndicator) findView(ResourceIds.IdRes2.indicator);
        indicatorRoot = (LinearLayout) findView(ResourceIds.IdRes2.indicator_root);
        viewPager = (NoScrollViewPager) findView(ResourceIds.IdRes2.viewpager);
    }

    @Override
    public void initData() {
        itemName = getIntent().getStringExtra("item_name");
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        // The entry may be absent, in which case lessonId and uuid stay null and the fragments
        // below receive nulls.
        listEntry = (KeTangListModel.ListEntity) getIntent().getSerializableExtra("model");
        if (listEntry != null) {
            // Concatenating with an empty string turns the numeric lesson id into the string the
            // summary and completion fragments take.
            lessonId = listEntry.getLesson_id() + "";
            uuid = listEntry.getUuid();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KetangDetailActivity.this.onBackPressed();
            }
        });

        titleView.setText(itemName);

        // Must run after the extras are read, because initPages passes listEntry, lessonId and
        // uuid into the fragments it creates.
        setupViewPager();
    }

    private void initPagerAdapter() {
        // Each override reads pageModels or fragments only when the pager asks for it, so position
        // n always maps to page model n and fragment n.
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int index) {
                return pageModels.get(index);
            }

            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public android.support.v4.app.Fragment getFragment(int position) {
                return fragments.get(position);
            }
        };
    }

    private void initPages() {
        pageModels = new ArrayList<>();
        fragments = new ArrayList<>();

        // The order of these three entries must match the order of the fragments added below,
        // since the adapter pairs them by position.
        pageModels.add(new PageModel(0, "详情"));
        pageModels.add(new PageModel(0, "课堂总结"));
        pageModels.add(new PageModel(0, "完成情况"));

        fragments.add(KetangDetailFragment.newInstance(listEntry, itemName));
        fragments.add(KeTangZongJieFragment.newInstance(lessonId));
        // True when uuid is null or empty, including when no list entry was passed, and that flag
        // is handed to the completion-status page.
        boolean isFinish = TextUtils.isEmpty(uuid);
        fragments.add(KeTangFinishStateFeagment.newInstance(classId, lessonId, isFinish));
    }

    private void setupViewPager() {
        initPages();
        initPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (3) keeps all three fragments alive rather than
        // recreating them when tabs change.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);
    }
}
