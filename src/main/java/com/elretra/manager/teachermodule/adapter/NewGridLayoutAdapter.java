/*
 * Shows one cell per DetailsBean with its name, tinting the cell background by status: 0 and 2
 * give the _e5e5e5 color and 1 gives white.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;

import java.util.List;

public class NewGridLayoutAdapter extends BaseQuickAdapter {

    public NewGridLayoutAdapter(@Nullable List data) {
        super(ResourceIds.LayoutRes2.item_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Each item is cast to DetailsBean, so the data list must hold only that type.
        convertItem(helper, (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean) item);
    }

    protected void convertItem(BaseViewHolder helper, LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean detailsBean) {
        helper.setText(ResourceIds.IdRes2.name, detailsBean.getName());
        // A status outside 0 to 2 sets no color, so a recycled cell keeps the background it had
        // before.
        switch (detailsBean.getStatus()) {
            case 0:
                helper.setBackgroundColor(ResourceIds.IdRes2.rel,
                        mContext.getResources().getColor(ResourceIds.ColorRes._e5e5e5));
                break;
            case 1:
                helper.setBackgroundColor(ResourceIds.IdRes2.rel,
                        mContext.getResources().getColor(ResourceIds.ColorRes.white));
                break;
            case 2:
                helper.setBackgroundColor(ResourceIds.IdRes2.rel,
                        mContext.getResources().getColor(ResourceIds.ColorRes._e5e5e5));
                break;
        }
    }
}
