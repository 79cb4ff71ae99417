package com.elretra.manager.parentmodule.fragment;

/**
 * 班级推荐 tab: growth-record posts the class recommends.
 */
public class GrowthProfileClassFragment extends GrowthProfileFragment {

    public static GrowthProfileClassFragment newInstance() {
        return new GrowthProfileClassFragment();
    }

    @Override
    protected int listType() {
        // Sent as "type" 1; it also makes this tab answer event 100211.
        return 1;
    }
}
