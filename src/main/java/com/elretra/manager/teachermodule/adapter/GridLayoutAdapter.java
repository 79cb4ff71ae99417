/*
 * Binds detail entries from the nested response lists to item_text cells, putting each entry's
 * name into the name view. The base adapter calls convert for each visible row, and convert
 * delegates to convertDetail.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;

import java.util.List;

public class GridLayoutAdapter extends BaseQuickAdapter<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean, BaseViewHolder> {
    /**
     * The annotation allows a null list. The single item_text layout is used for every row.
     */
    public GridLayoutAdapter(@Nullable List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> data) {
        super(ResourceIds.layout.item_text, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean item) {
        convertDetail(helper, item);
    }

    protected void convertDetail(BaseViewHolder helper, LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean detailsBean) {
        helper.setText(ResourceIds.id.name, detailsBean.getName());
    }
}
