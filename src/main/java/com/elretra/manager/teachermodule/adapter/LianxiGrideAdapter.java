/*
 * Renders each item, a list of detail entries, as a nested grid inside one row. layoutType, fixed
 * at construction, chooses both the column count and which nested adapter binds the entries. A new
 * layout manager and a new adapter are created on every bind.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;

import java.util.List;

public class LianxiGrideAdapter extends BaseQuickAdapter {
    private GridLayoutAdapter gridAdapter;
    /**
     * In the switch, 0 and 5 give 4 columns, 1 and 4 give 5, and 2 gives 3; any other value sets
     * no layout manager here.
     */
    private int layoutType;

    public LianxiGrideAdapter(@Nullable List<List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>> data, int layoutType) {
        super(ResourceIds.layout.item_grid_view, data);
        this.layoutType = layoutType;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean>) item);
    }

    protected void convertItem(BaseViewHolder helper, List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.DetailsBean> item) {
        RecyclerView recyclerView = helper.getView(ResourceIds.id.rv_list);
        switch (layoutType) {
            case 0:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                break;
            case 1:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                break;
            case 2:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                break;
            case 4:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                break;

            case 5:
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
                break;
        }


        // Types 4 and 5 use NewGridLayoutAdapter and all others use GridLayoutAdapter; the
        // gridAdapter field keeps only the latest one.
        if(layoutType==4 || layoutType==5){
            NewGridLayoutAdapter newAdapter= new NewGridLayoutAdapter(item);
            recyclerView.setAdapter(newAdapter);
        }else{
            gridAdapter = new GridLayoutAdapter(item);

            recyclerView.setAdapter(gridAdapter);
        }


    }
}
