package com.elretra.manager.parentmodule.fragment;

/**
 * 老师推荐 tab: growth-record posts the teachers recommend.
 */
public class GrowthProfileTeacherFragment extends GrowthProfileFragment {

    public static GrowthProfileTeacherFragment newInstance() {
        return new GrowthProfileTeacherFragment();
    }

    @Override
    protected int listType() {
        // Sent as "type" 2; it also makes this tab answer event 100212.
        return 2;
    }
}
