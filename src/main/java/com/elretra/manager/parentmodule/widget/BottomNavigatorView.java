/*
 * Shows a horizontal bar of tabs inflated from layout_bottom_navigator, where each direct child is
 * one tab addressed by its index. Taps on a child reach the registered OnItemClickListener with
 * that index. setSelectedItem walks the tab trees to mark one tab selected and to swap each
 * DrawableTextView's icon and text colour, while setItemVisible shows or hides only the ImageViews
 * inside a tab. initViews must run after inflation, because it looks the tab views up by id.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elretra.manager.parentmodule.ParentResources;

public class BottomNavigatorView extends LinearLayoutCompat {

    private Context              context;
    private ViewGroup            homeLayout;
    private ViewGroup            letterLayout;
    private ViewGroup            addressLayout;
    private DrawableTextView     homeView;
    private DrawableTextView     scheduleView;
    private DrawableTextView     letterView;
    private DrawableTextView     addressView;
    private DrawableTextView     myInfoView;
    /**
     * Package-private and read without a null check in each tab's click handler, so it must be set
     * through setOnBottomNavigatorViewItemClickListener before any tab can be tapped.
     */
    OnItemClickListener itemClickListener;

    public BottomNavigatorView(Context context) {
        this(context, null);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayoutCompat.HORIZONTAL);
        inflate(context, ParentResources.Layout.layout_bottom_navigator, this);
        this.context = context;
        initViews();
        // Listeners go on direct children only, and each one captures its index in the final
        // position, so a tap on the third child reports position 2 together with that child.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            View child = getChildAt(i);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position, v);
                }
            });
        }
    }

    public void showLetterLayout (boolean state) {
        // False shows letterLayout and hides addressLayout, and true does the reverse, so exactly
        // one of the two is visible after a call.
        if (!state) {
            letterLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
        } else {
            letterLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控制首页入口是否显示
     */
    public void setHomeLayoutVisible(String status) {
        // Only the exact string "1" shows the entry; any other value, such as "0" or "2", hides it
        // with GONE.
        if (status.equals("1")) {
            homeLayout.setVisibility(View.VISIBLE);
        } else {
            homeLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        homeLayout = (ViewGroup) findViewById(ParentResources.Id.home_layout);
        letterLayout = (ViewGroup) findViewById(ParentResources.Id.letterView);
        addressLayout = (ViewGroup) findViewById(ParentResources.Id.addressView);
        homeView = (DrawableTextView) findViewById(ParentResources.Id.home);
        scheduleView = (DrawableTextView) findViewById(ParentResources.Id.schedule);
        letterView = (DrawableTextView) findViewById(ParentResources.Id.letter);
        addressView = (DrawableTextView) findViewById(ParentResources.Id.address);
        myInfoView = (DrawableTextView) findViewById(ParentResources.Id.myInfo);
        // These ids are what getTabIcon compares against to pick each tab's icon.
        homeView.setId(ParentResources.Id.home);
        scheduleView.setId(ParentResources.Id.schedule);
        letterView.setId(ParentResources.Id.letter);
        addressView.setId(ParentResources.Id.address);
        myInfoView.setId(ParentResources.Id.myInfo);
    }

    public void setItemVisible(int index, boolean visible) {
        // An index outside 0 to getChildCount()-1 matches no child and changes nothing.
        for (int i = 0; i < getChildCount(); i++) {
            if (index == i) {
                View child = getChildAt(index);
                setViewVisible(child, visible);
            }
        }
    }

    /**
     * Recurses through nested groups and changes only ImageViews, using INVISIBLE rather than GONE
     * so the tab keeps its size; text views stay as they are. For example, setItemVisible(1,
     * false) hides every ImageView under the second child.
     */
    private void setViewVisible(View child, boolean visible) {
        if (child instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) child;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View childAt = vp.getChildAt(i);
                setViewVisible(childAt, visible);
            }
        } else if (child instanceof ImageView) {
            ImageView imageView = (ImageView) child;
            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSelectedItem(int selectedItem) {
        // Exactly one child is selected and every other one is deselected; with an index out of
        // range, all tabs end up deselected.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == selectedItem) {
                setViewSelected(child, true);
            } else {
                setViewSelected(child, false);
            }
        }
    }

    /**
     * Groups get setSelected and are recursed into; leaves get setSelected as well, and
     * DrawableTextView leaves also get their icon and text colour updated, so selection state and
     * tab style stay in step.
     */
    private void setViewSelected(View v, boolean state) {
        if (v instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) v;
            vp.setSelected(state);
            for (int i = 0; i < vp.getChildCount(); i++) {
                View childAt = vp.getChildAt(i);
                setViewSelected(childAt, state);
            }
        } else {
            v.setSelected(state);
            if (v instanceof DrawableTextView) {
                updateTabStyle((DrawableTextView) v, state);
            }
        }
    }

    private void updateTabStyle(DrawableTextView view, boolean selected) {
        int tabIcon = getTabIcon(view, selected);
        // The icon comes from getTabIcon by id and selection; the text colour is then set on the
        // view that setDrawable returns.
        DrawableTextView drawableTextView = view.setDrawable(ContextCompat.getDrawable(context, tabIcon));
        if (selected) {
            drawableTextView.setTextColor(ContextCompat.getColor(context,ParentResources.Color2._ff3b30));
        } else {
            drawableTextView.setTextColor(ContextCompat.getColor(context,ParentResources.Color2._444444));
        }
    }

    private int getTabIcon(DrawableTextView drawableTextView, boolean isSelected) {

        // Picks the checked or plain icon for the five tab ids; for example, the schedule tab
        // gives home_kebiao_checked when selected and home_kebiao when not.
        if (isSelected) {
            if (drawableTextView.getId() == ParentResources.Id.home) {
                return ParentResources.Drawable3.home_index_checked;
            } else if (drawableTextView.getId() == ParentResources.Id.schedule) {
                return ParentResources.Drawable3.home_kebiao_checked;
            } else if (drawableTextView.getId() == ParentResources.Id.letter) {
                return ParentResources.Drawable3.home_sixin_checked;
            } else if (drawableTextView.getId() == ParentResources.Id.address) {
                return ParentResources.Drawable3.home_address_checked;
            } else if (drawableTextView.getId() == ParentResources.Id.myInfo) {
                return ParentResources.Drawable3.home_mine_checked;
            }
        } else {
            if (drawableTextView.getId() == ParentResources.Id.home) {
                return ParentResources.Drawable3.home_index;
            } else if (drawableTextView.getId() == ParentResources.Id.schedule) {
                return ParentResources.Drawable3.home_kebiao;
            } else if (drawableTextView.getId() == ParentResources.Id.letter) {
                return ParentResources.Drawable3.home_sixin;
            } else if (drawableTextView.getId() == ParentResources.Id.address) {
                return ParentResources.Drawable3.home_address;
            } else if (drawableTextView.getId() == ParentResources.Id.myInfo) {
                return ParentResources.Drawable3.home_mine;
            }
        }
        // Any id outside the five gets home_mine_checked, whether it is selected or not.
        return ParentResources.Drawable3.home_mine_checked;
    }

    public void setOnBottomNavigatorViewItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Implemented by the host to receive the tapped child's index and view.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }
}
