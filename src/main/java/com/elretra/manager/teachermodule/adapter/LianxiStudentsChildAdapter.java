/*
 * Binds one student cell showing the sequence number, the name and a late marker, casting each
 * item to LianxiPiyueModel.ListBean.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPiyueModel;

import java.util.List;

public class LianxiStudentsChildAdapter extends BaseQuickAdapter {

    public LianxiStudentsChildAdapter(@Nullable List data) {
        super(ResourceIds.LayoutRes2.item_student_grid, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertStudent(helper, (LianxiPiyueModel.ListBean) item);
    }

    protected void convertStudent(BaseViewHolder helper, LianxiPiyueModel.ListBean listBean) {
        helper.setText(ResourceIds.IdRes2.tv_student_id, listBean.getSequence_no());
        helper.setText(ResourceIds.IdRes2.tv_student_name, listBean.getStudent_name());
        // The late marker is shown only when if_late equals 1; any other value hides it, which
        // also clears it on recycled cells.
        helper.getView(ResourceIds.IdRes2.tv_late_status).setVisibility(listBean.getIf_late()==1?View.VISIBLE:View.GONE);
    }
}
