package com.elretra.manager.teachermodule.adapter;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;

import java.util.List;

/**
 * Background colour swatches for a class card notice; the selected one carries a check mark.
 */
public class SelectColorAdapter extends BaseQuickAdapter<ClassCardObjectModel.ColorBean, BaseViewHolder> {

    public SelectColorAdapter(@Nullable List<ClassCardObjectModel.ColorBean> data) {
        super(ResourceIds.layout.item_select_color, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCardObjectModel.ColorBean item) {
        // getColor() must be a string that Color.parseColor accepts, such as "#FF0000". Any other
        // string makes it throw IllegalArgumentException.
        helper.setBackgroundColor(ResourceIds.id.color_view, Color.parseColor(item.getColor()));
        helper.setVisible(ResourceIds.id.iv_check, item.isSelect());
    }

    /**
     * Position of the first selected colour, 0 when none is selected.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getData().size(); i++) {
            if (getData().get(i).isSelect()) {
                return i;
            }
        }
        // An empty list also gives 0, the same as when the first colour is selected.
        return 0;
    }
}
