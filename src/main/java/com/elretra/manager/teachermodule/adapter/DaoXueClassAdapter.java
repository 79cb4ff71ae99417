/*
 * Lists classes by name. In display mode "13" each row hides its arrow and shows a white
 * background when selected or the _f1f1f1 color when not. Set the mode before rows bind, because a
 * change affects only rows bound after it.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoXueAppNaviGationResponse;

import java.util.List;

public class DaoXueClassAdapter extends BaseQuickAdapter<DaoXueAppNaviGationResponse.ClassBean, BaseViewHolder> {
    /**
     * Only "13" changes arrow visibility and background. The default and any other value leave
     * both as the layout defines them.
     */
    private String displayMode = "10";

    public DaoXueClassAdapter(@Nullable List<DaoXueAppNaviGationResponse.ClassBean> data) {
        super(ResourceIds.layout.item_lianxi_class, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DaoXueAppNaviGationResponse.ClassBean item) {
        convertClass(helper, item);
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    protected void convertClass(BaseViewHolder helper, DaoXueAppNaviGationResponse.ClassBean classBean) {
        // A class_id of 0 shows only the class name. Otherwise the grade and class names are
        // joined with no separator, so grade "G1" and class "A" give "G1A".
        String className = classBean.getClass_id() == 0 ? classBean.getClass_name() : classBean.getGrade_name() + classBean.getClass_name();
        helper.setText(ResourceIds.id.tv_class_name, className);
        if (displayMode.equals("13")) {
            helper.setVisible(ResourceIds.id.itv_right_enter, false);
            if (classBean.isSelect()) {
                // The background is set in both branches, so a recycled row shows the state of its
                // current model.
                helper.setBackgroundColor(ResourceIds.id.rl_layout, mContext.getResources().getColor(ResourceIds.color.white));
            } else {
                helper.setBackgroundColor(ResourceIds.id.rl_layout, mContext.getResources().getColor(ResourceIds.color._f1f1f1));
            }
        }
    }
}
