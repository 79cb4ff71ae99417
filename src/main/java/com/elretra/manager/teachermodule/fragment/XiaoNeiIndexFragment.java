package com.elretra.manager.teachermodule.fragment;

/**
 * List of school notices: the home-school list read from noticet/list; a row opens XiaoNeiDetailsActivity.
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
        // Opens the school-notice details with the same "id" extra as the base list.
        openActivity(new android.content.Intent(getActivity(), com.elretra.manager.teachermodule.activity.XiaoNeiDetailsActivity.class).putExtra("id", item.getNoticep()));
    }
}
