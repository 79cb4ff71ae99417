/*
 * Binds a grid of image URLs, sizing each tile as a square a third of the screen width after a
 * 30dp allowance, and loads each picture through a Fresco controller.
 */
package com.elretra.manager.teachermodule.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.List;

public class LianxiPictrueAdapter extends BaseQuickAdapter {
    private Activity activity;

    public LianxiPictrueAdapter(@Nullable List<String> data, Activity activity) {
        super(ResourceIds.layout.item_head_img_lianxi_detail, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertItem(helper, (String) item);
    }

    protected void convertItem(BaseViewHolder helper, String item) {
        SimpleDraweeView draweeView = helper.getView(ResourceIds.id.item_head_img_lianxi_detail_iv);
        // E.g. on a 1080px screen where 30dp converts to 90px, each tile is (1080 - 90) / 3 =
        // 330px wide and high.
        int imgwidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - Utils.dpToPx(mContext, 30)) / 3;
        ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
        layoutParams.width = imgwidth;
        layoutParams.height = imgwidth;
        draweeView.setLayoutParams(layoutParams);//更新视图
        // The image URL is requested at the view's current width and height through
        // buildSizedImageUrl.
        draweeView.setController(Utils.buildController(Utils.toImageUri(Utils.buildSizedImageUrl(mContext, item,draweeView.getWidth(),draweeView.getHeight(),Utils.IMGTYPE.WH))));

    }

}
