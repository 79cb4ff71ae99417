/*
 * Binds one row per attached resource, showing its title, an icon chosen from its file type and
 * its size.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.List;

public class LianxiFileAdapter extends BaseQuickAdapter {
    private Context context;

    public LianxiFileAdapter(Context context,@Nullable List<LianxiDetailResponse.ResourceBean> data) {
        super(ResourceIds.layout.item_lianxi_top_others, data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be ResourceBean instances, because any other type fails the cast.
        convertItem(helper,(LianxiDetailResponse.ResourceBean)item);
    }

    protected void convertItem(BaseViewHolder helper, final LianxiDetailResponse.ResourceBean item) {

        ImageView others_icon= helper.getView(ResourceIds.id.item_lianxi_others_icon);
        TextView others_title= helper.getView(ResourceIds.id.item_lianxi_others_title);
        TextView file_size=helper.getView(ResourceIds.id.tv_size);

        others_title.setText(item.getTitle());
        // TeacherUtils maps the file type to the icon drawable shown beside the title.
        others_icon.setImageResource(TeacherUtils.getFileIconRes(item.getFile_type()));
        // Size is divided by 1000, not 1024, and labelled with a kb suffix.
        file_size.setText(item.getFile_size()/1000 +"kb");

    }
}
