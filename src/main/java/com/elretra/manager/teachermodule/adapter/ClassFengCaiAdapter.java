/*
 * Shows a grid of class photos plus an add cell, and lets the user tick photos when selection is
 * switched on. Models of item type 1 draw the add cell, and models of type 2 draw a square photo
 * with a checkbox. Ticking a box adds its model to the shared selectedPictures list, and unticking
 * removes it. The listener hears true after each tick and false once the list is empty. Call
 * setSelectable before rows bind so the boxes show, and set the listener before any tick, because
 * the check callback calls it directly.
 */
package com.elretra.manager.teachermodule.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.PictrueModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassFengCaiAdapter extends BaseMultiItemQuickAdapter<PictrueModel, BaseViewHolder> {
    /**
     * This flag controls only whether the checkbox is visible, and a change takes effect on the
     * next bind of each row.
     */
    private Boolean selectable = false;
    /**
     * Holds the ticked models in tick order. getSelectedPictures returns this same list object, so
     * callers see later changes to it.
     */
    private List<PictrueModel> selectedPictures = new ArrayList<>();
    private OnSelectChangeListener selectListener;
    /**
     * Used to read the screen width for sizing the photo cells.
     */
    private Activity activity;

    public ClassFengCaiAdapter(List<PictrueModel> data,Activity activity) {
        super(data);
        // The model's item type selects the layout: 1 is the add cell and 2 is a photo cell.
        addItemType(1, ResourceIds.layout.item_jiaxiao_publish_imgs_add);
        addItemType(2, ResourceIds.layout.item_class_feng_cai);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, PictrueModel item) {
        convertPicture(helper, item);
    }

    public List<PictrueModel> getSelectedPictures() {
        return selectedPictures;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public void setSelectable(Boolean selectable) {
        this.selectable = selectable;
    }

    protected void convertPicture(BaseViewHolder helper, final PictrueModel pictureModel) {
        switch (helper.getItemViewType()) {
            case 1:
                // This only registers the add image for child clicks. The click reaches the base
                // adapter's item child click listener.
                helper.addOnClickListener(ResourceIds.id.item_jiaxiao_publish_img_add);
                break;
            case 2:
                SimpleDraweeView photoIV = (SimpleDraweeView) helper.getView(ResourceIds.id.iv_photo);
                // The checkbox state comes from the model. The old listener is cleared first and
                // the new one is attached after this line, so setting the box fires no callback.
                ((CompoundButton) helper.getView(ResourceIds.id.cb_photo)).setOnCheckedChangeListener(null);
                // Visibility follows selectable, so when selection is off a checked model keeps
                // its state but its box is hidden.
                helper.setChecked(ResourceIds.id.cb_photo, pictureModel.getCheck())
                        .setVisible(ResourceIds.id.cb_photo, selectable);

                helper.setOnCheckedChangeListener(ResourceIds.id.cb_photo, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            //TODO 查看是否已经在列表中
                            selectedPictures.add(pictureModel);
                            // After an add the list size is at least one, so every tick reports
                            // true.
                            if (selectedPictures.size() > 0)
                                selectListener.onSelectChanged(true);
                        } else {
                            selectedPictures.remove(pictureModel);
                            // False is reported only when the last selected photo is unticked.
                            if (selectedPictures.size() == 0)
                                selectListener.onSelectChanged(false);
                        }
                    }
                });
                //按屏幕宽度三等分设置图片宽高
                int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                // The cell side is one third of the screen width after 6dp is taken off. For
                // example, if the screen is 1080px wide and 6dp converts to 18px, the side is
                // (1080 - 18) / 3 = 354px.
                int avatarWidth = (screenWidth- Utils.dp2px(mContext,6.0F))/3;
                ViewGroup.LayoutParams para = photoIV.getLayoutParams();
                para.width = avatarWidth;
                para.height = avatarWidth;
                photoIV.setLayoutParams(para);

                if (pictureModel.getType() == 1) {
                    TeacherUtils.loadImage(photoIV, Utils.toUri(Utils.getImageUrl(mContext, pictureModel.getUrl(), photoIV.getWidth(), photoIV.getHeight(), Utils.IMGTYPE.WH)));
                } else {
                    TeacherUtils.loadImage(photoIV, Utils.toUri("file://" + pictureModel.getUrl()));
                }
                break;
        }
    }

    /**
     * Receives true after each tick and false when the selection becomes empty.
     */
    public interface OnSelectChangeListener {
        void onSelectChanged(boolean checked);
    }
}
