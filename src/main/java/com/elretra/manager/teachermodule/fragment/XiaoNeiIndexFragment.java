package com.elretra.manager.teachermodule.fragment;

/**
 * List of school notices: the home-school list read from noticet/list.
 */
public class XiaoNeiIndexFragment extends JiaXiaoIndexFragment {

    public static XiaoNeiIndexFragment newInstance() {
        return new XiaoNeiIndexFragment();
    }

    @Override
    protected String listPath() {
        return "noticet/list";
    }

    @Override
    protected void onItemClick(com.elretra.manager.parentmodule.response.JiaXiaoListModel.ListBean item) {
        // school notices have their own details screen (XiaoNeiDetailsActivity), not in this tree
    }
}
