/*
 * Horizontal bottom navigation bar, inflated from a layout whose direct children each act as a
 * tab. The three-argument constructor, which the others chain to, inflates the layout, looks up
 * the tab views and gives every direct child a click listener that reports its index to the
 * registered OnItemClickListener. setSelectedIndex walks each child's view tree, marking only the
 * chosen one selected and swapping each DrawableTextView's icon and text colour.
 * setHomeLayoutVisible shows or hides the home section.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.parentmodule.R;

public class StuBottomNavigatorView extends LinearLayoutCompat {
    private Context context;


    private DrawableTextView homeTab;
    private DrawableTextView scheduleTab;
    private DrawableTextView myInfoTab;
    private ViewGroup homeLayout;
    /**
     * Set only by the one-argument constructor; the XML-inflation constructors leave it null.
     */
    String packageUser;
    public StuBottomNavigatorView(Context context) {
        this(context, null);
        SessionManager sessionManager = SessionManager.getInstance();
        // Runs after the chained constructors have already inflated and wired the views.
        packageUser = sessionManager.getPersonalInfo(context).getPackage_user();

    }

    public StuBottomNavigatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Only the exact string "1" shows the section and any other value hides it; a null argument
     * throws NullPointerException.
     */
    public void setHomeLayoutVisible(String packageUserType){
        if(packageUserType.equals("1")){
            homeLayout.setVisibility(VISIBLE);
        }else{
            homeLayout.setVisibility(GONE);
        }
    }
    public StuBottomNavigatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 设置水平
        setOrientation(HORIZONTAL);

        inflate(context, R.layout.layout_stu_bottom_navigator, this);




        this.context = context;
        initViews();
        // Children hidden with GONE still count, so each child's index stays fixed when another is
        // hidden.
        for (int i = 0; i < getChildCount(); i++) {
            // Copied into a final local so the anonymous listener captures this iteration's value.
            final int index = i;
            View view = getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks made before a listener is registered are dropped.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index, v);
                    }
                }
            });
        }
    }

    private void initViews() {
        homeLayout = (ViewGroup) findViewById(R.id.home_layout);
        homeTab = (DrawableTextView) findViewById(R.id.home);
        scheduleTab = (DrawableTextView) findViewById(R.id.schedule);
        myInfoTab = (DrawableTextView) findViewById(R.id.myInfo);

        homeTab.setId(R.id.home);

        scheduleTab.setId(R.id.schedule);
        myInfoTab.setId(R.id.myInfo);
    }

    /**
     * An index outside 0 to childCount - 1 deselects every tab.
     */
    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);

            if (i == index) {
                setSelectedRecursive(childView, true);
            } else {
                setSelectedRecursive(childView, false);
            }
        }
    }

    /**
     * Groups and leaves both receive the selected state, and only leaf DrawableTextViews also get
     * a new icon and colour.
     */
    private void setSelectedRecursive(View view, boolean selected) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            viewGroup.setSelected(selected);

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setSelectedRecursive(viewGroup.getChildAt(i), selected);
            }
        } else {
            view.setSelected(selected);

            if (view instanceof DrawableTextView) {
                updateTab((DrawableTextView) view, selected);
            }
        }
    }

    private void updateTab(DrawableTextView tab, boolean selected) {
        tab = tab.setIcon(ContextCompat.getDrawable(context, getTabIcon(tab, selected)));
        // Selected tabs use the colour _ff3b30, and the others use _444444.
        tab.setTextColor(ContextCompat.getColor(context, selected ? R.color._ff3b30 : R.color._444444));
    }

    /**
     * Picks the checked or plain drawable by view id. Unmatched ids fall through to
     * home_mine_checked whatever active is.
     */
    private int getTabIcon(DrawableTextView dtv, boolean active) {
        if (active) {
            if (dtv.getId() == R.id.home) return R.drawable.home_index_checked;
            else if (dtv.getId() == R.id.schedule) return R.drawable.home_kebiao_checked;
            else if (dtv.getId() == R.id.letter) return R.drawable.home_sixin_checked;
            else if (dtv.getId() == R.id.myInfo) return R.drawable.home_mine_checked;
        } else {
            if (dtv.getId() == R.id.home) return R.drawable.home_index;
            else if (dtv.getId() == R.id.schedule) return R.drawable.home_kebiao;
            else if (dtv.getId() == R.id.letter) return R.drawable.home_sixin;
            else if (dtv.getId() == R.id.myInfo) return R.drawable.home_mine;
        }

        return R.drawable.home_mine_checked;
    }



    public static interface OnItemClickListener {
        void onItemClick(int which, View view);
    }

    OnItemClickListener itemClickListener;

    public void setOnBottomNavigatorViewItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
