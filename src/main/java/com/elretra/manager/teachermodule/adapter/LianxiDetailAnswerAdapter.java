/*
 * Binds a picture grid in which view type 1 is an add tile and view type 2 is a picture tile with
 * an optional delete button. Taps on the add tile and on the delete button are registered as child
 * clicks for the adapter's child click listener. Pictures of type 1 load from a sized remote URL,
 * and any other type loads from a local file path.
 */
package com.elretra.manager.teachermodule.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.PictrueModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.List;

public class LianxiDetailAnswerAdapter extends BaseMultiItemQuickAdapter<PictrueModel, BaseViewHolder> {
    private Activity activity;
    /**
     * Applied to delete buttons only as rows are bound, so a caller that changes it must refresh
     * the adapter before rows already shown update.
     */
    private Boolean deleteVisible = false;

    public LianxiDetailAnswerAdapter(@Nullable List<PictrueModel> data, Activity activity) {
        super(data);
        addItemType(1, ResourceIds.layout.item_jiaxiao_publish_imgs_add);
        addItemType(2, ResourceIds.layout.item_jiaxiao_publish_imgs);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, PictrueModel item) {
        convertItem(helper, item);
    }

    public void setDeleteVisible(Boolean deleteVisible) {
        this.deleteVisible = deleteVisible;
    }

    public Boolean getDeleteVisible() {
        return deleteVisible;
    }

    protected void convertItem(BaseViewHolder helper, PictrueModel item) {

        switch (helper.getItemViewType()) {
            case 1:
                //这里是添加图片的地方
                helper.addOnClickListener(ResourceIds.id.item_jiaxiao_publish_img_add);
                break;
            case 2:
                // Delete button visibility follows the flag on every picture tile, and its taps
                // are routed to the child click listener.
                helper.setVisible(ResourceIds.id.item_jiaxiao_publish_img_delete, deleteVisible).addOnClickListener(ResourceIds.id.item_jiaxiao_publish_img_delete);
                //获取图片的高宽，判断是网络图片还是本地图片，使用fresco显示图片，网络图片使用网络加载器显示，本地图片使用本地加载器显示
                SimpleDraweeView draweeView = helper.getView(ResourceIds.id.item_jiaxiao_publish_img_bg);
                if (item.getType() == 1) {
                    TeacherUtils.loadImage(draweeView, Utils.toImageUri(Utils.buildSizedImageUrl(mContext, item.getUrl(), draweeView.getWidth(), draweeView.getHeight(), Utils.IMGTYPE.WH)));
                } else {
                    TeacherUtils.loadImage(draweeView, TeacherUtils.parseUri( "file://" + item.getUrl()));
                }
                break;
        }
    }

}
