/*
 * Renders a student's answer detail as one card per section name, and setData must run first
 * because binding reads the lists and flags it stores. The section literally named "客观题" shows a
 * grid of wrong objective answers, or an all-correct label when there are none. Any other section
 * shows marking buttons chosen by power and status, a grid of corrected errors and a grid of
 * answer pictures. Tapping an error opens CheckSubjectDetailActivity for that question, and
 * tapping a picture opens PhotoPagerActivity at that picture. The picture adapter is built once
 * and shared across binds, while the error adapter is rebuilt on every bind.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.CheckSubjectDetailActivity;
import com.elretra.manager.teachermodule.response.LianxiStuAnsDetailModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each item is a section-name String, since convert casts it to String before binding.
 */
public class LianxiStudentAnsDetailAdapter extends BaseQuickAdapter {

    /**
     * Wrong objective answers, read only when the "客观题" section binds; size() is called on it, so
     * it must be set by then.
     */
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> objectiveErrors;

    /**
     * Answer pictures, read at bind and click time by convertSubject, the shared picture adapter
     * and previewPic, so a new list from setData shows once the grid is refreshed.
     */
    private List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> pics;

    /**
     * Error entries shown in every section other than "客观题".
     */
    private List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> correctedErrors;

    /**
     * Reassigned by every setupObjectiveList call, so it holds only the adapter built last.
     */
    private BaseAdapter objectiveAdapter;

    /**
     * Built on first use and then reused for every picture grid this adapter binds.
     */
    private BaseAdapter picAdapter;

    /**
     * Chooses the buttons: 1 takes the left-button path; any other value shows the right button,
     * whose label depends on whether it equals 2.
     */
    private int status;

    /**
     * Only the value 1 shows the marking buttons.
     */
    private int power;

    /**
     * Together with status 2, a value of 1 keeps the all-correct label from being shown when there
     * are no corrected errors.
     */
    private int needCorrect;

    /**
     * The data list holds section names, one card per name.
     */
    public LianxiStudentAnsDetailAdapter(@Nullable List data) {
        super(ResourceIds.LayoutRes2.item_lianxi_student_ansdetail, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item is treated as a section name.
        convertSubject(helper, (String) item);
    }


    /**
     * Only stores references and does not notify, so rows already bound keep their old content
     * until the adapter is refreshed.
     */
    public void setData(List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> objectiveErrors,
                        List<LianxiStuAnsDetailModel.SubjectEntity.PicEntity> pics,
                        List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> correctedErrors,
                        int power, int needCorrect, int status) {
        this.objectiveErrors = objectiveErrors;
        this.pics = pics;
        this.correctedErrors = correctedErrors;
        this.status = status;
        this.power = power;
        this.needCorrect = needCorrect;
    }

    /**
     * Binds one section card, switching on the section name to pick which lists, buttons and grids
     * are shown.
     */
    protected void convertSubject(BaseViewHolder helper, final String subjectName) {
        helper.setText(ResourceIds.IdRes2.tv_subject_name, subjectName);

        final RecyclerView objectiveRecyclerView = helper.getView(ResourceIds.IdRes2.rv_list);
        // An exact string match is the only thing that separates the objective section from all
        // others.
        if (subjectName.equals("客观题")) {
            // The same row layout serves both kinds of section, so the picture grid must be hidden
            // explicitly here.
            helper.getView(ResourceIds.IdRes2.rv_Grid_list).setVisibility(View.GONE);
            if (objectiveErrors.size() > 0) {
                objectiveRecyclerView.setVisibility(View.VISIBLE);
                helper.getView(ResourceIds.IdRes2.tv_all_correct).setVisibility(View.GONE);
                setupObjectiveList(objectiveRecyclerView, subjectName, objectiveErrors);
            } else {
                objectiveRecyclerView.setVisibility(View.GONE);
                helper.getView(ResourceIds.IdRes2.tv_all_correct).setVisibility(View.VISIBLE);

            }
        } else {
            //主观力批阅力才会有的操作按钮
            if (power == 1) {
                if (status == 1) {
                    // Scans for the first picture of type 1; the break means the left button is
                    // shown and wired once, and with no such picture it stays as the layout left
                    // it.
                    for (int i = 0; i < pics.size(); i++) {
                        if (pics.get(i).getType() == 1) {
                            // addOnClickListener routes the tap to this outer adapter's
                            // child-click listener, so the handling lives with whoever set that
                            // listener.
                            helper.setVisible(ResourceIds.IdRes2.tv_btn_left, true)
                                    .addOnClickListener(ResourceIds.IdRes2.tv_btn_left);
                            break;
                        }
                    }
                } else {
                    // Example: status 2 gives "教师批阅"; status 3 or any other value except 1 gives
                    // "重新批阅".
                    String rightbtnStr = status == 2 ? "教师批阅" : "重新批阅";
                    helper.setText(ResourceIds.IdRes2.tv_btn_right, rightbtnStr)
                            .setVisible(ResourceIds.IdRes2.tv_btn_right, true)
                            .addOnClickListener(ResourceIds.IdRes2.tv_btn_right);
                }
            }
            if (correctedErrors.size() > 0) {
                //不全对
                objectiveRecyclerView.setVisibility(View.VISIBLE);
                helper.getView(ResourceIds.IdRes2.tv_all_correct).setVisibility(View.GONE);
                // Corrected errors use the same cell layout as objective errors, but are shown in
                // the non-objective format inside setupObjectiveList.
                setupObjectiveList(objectiveRecyclerView, subjectName, correctedErrors);
            } else {
                if (needCorrect == 1 && status == 2) {
                    //需要订正时不显示全对提示
                    objectiveRecyclerView.setVisibility(View.GONE);
                } else {
                    objectiveRecyclerView.setVisibility(View.GONE);
                    helper.getView(ResourceIds.IdRes2.tv_all_correct).setVisibility(View.VISIBLE);

                }
            }
            // The picture grid appears only when there is at least one picture.
            if (pics.size() > 0) {
                final RecyclerView gridRecyclerView = helper.getView(ResourceIds.IdRes2.rv_Grid_list);
                helper.getView(ResourceIds.IdRes2.rv_Grid_list).setVisibility(View.VISIBLE);
                setupPicGrid(gridRecyclerView);
            } else {
                helper.getView(ResourceIds.IdRes2.rv_Grid_list).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a fresh adapter over topicList on each call; subjectName decides the cell format and
     * topicList is captured, so the cells show the list given here, not later field values.
     */
    private void setupObjectiveList(RecyclerView recyclerView, final String subjectName, final List<LianxiStuAnsDetailModel.ObjectiveEntity.ErrorEntity> topicList) {
        objectiveAdapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return ResourceIds.LayoutRes2.item_lianxi_piyue_ans_detail_tv;
            }

            @Override
            protected void onBindItem(com.elretra.manager.commonmodule.adapter.BaseViewHolder holder, int position) {
                TextView tv = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_ans_tv);
                TextView title = (TextView) holder.getView(ResourceIds.IdRes2.tv_subject_num);
                // Objective cells show the answer text with the question number as a title; other
                // cells show the number, with the single title "错题" only on the first cell.
                if (subjectName.equals("客观题")) {
                    tv.setText(topicList.get(position).getAnswer());
                    title.setVisibility(View.VISIBLE);
                    title.setText(topicList.get(position).getNumber());
                } else {
                    tv.setText(topicList.get(position).getNumber());
                    if (position == 0) {
                        title.setVisibility(View.VISIBLE);
                        title.setText("错题");
                    } else {
                        title.setVisibility(View.GONE);
                    }
                }
                // The color code picks the cell background drawable; 0 and any unlisted code share
                // the same drawable.
                switch (topicList.get(position).getColor()) {
                    case 0:
                        tv.setBackgroundResource(ResourceIds.DrawableRes.lianxi_dui);
                        break;
                    case 1:
                        tv.setBackgroundResource(ResourceIds.DrawableRes.lianxi_cuowu);
                        break;
                    case 2:
                        tv.setBackgroundResource(ResourceIds.DrawableRes.lianxi_bancuowu);
                        break;
                    case 3:
                        tv.setBackgroundResource(ResourceIds.DrawableRes.lianxi_dingzhengdui);
                        break;
                    default:
                        tv.setBackgroundResource(ResourceIds.DrawableRes.lianxi_dui);
                        break;
                }
            }

            @Override
            public int getItemCount() {
                return topicList.size();
            }
        };

        Logger.logObject("topicList = " + topicList.size());
        // Four columns; auto-measure lets the nested grid size to its content inside the outer
        // row.
        GridLayoutManager supportLayoutManager = new GridLayoutManager(mContext, 4);
        supportLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(supportLayoutManager);
        recyclerView.setAdapter(objectiveAdapter);
        objectiveAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // "订正"项对应其前一题
                Intent intent = new Intent(mContext, CheckSubjectDetailActivity.class);
                // An entry numbered "订正" opens the entry before it, e.g. tapping position 3
                // labelled "订正" sends the number and uuid of position 2; the same index is used
                // for the uuid on the next line.
                intent.putExtra("number", topicList.get(topicList.get(position).getNumber().equals("订正") ? position - 1 : position).getNumber());
                intent.putExtra("uuid", topicList.get(topicList.get(position).getNumber().equals("订正") ? position - 1 : position).getUuid());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * The adapter is built only once and attached to any grid that does not hold it yet; a grid
     * that already holds it just refreshes.
     */
    private void setupPicGrid(RecyclerView recyclerView) {
        // Only the first call builds the adapter, its three-column layout and its click handler.
        if (picAdapter == null) {
            picAdapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_lianxi_piyue_ans_imgs;
                }

                @Override
                protected void onBindItem(com.elretra.manager.commonmodule.adapter.BaseViewHolder holder, int position) {
                    SimpleDraweeView pic = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.item_lianxi_piyue_img);
                    TextView postil_tv = (TextView) holder.getView(ResourceIds.IdRes2.tv_ding_zheng);
                    // Uses the annotated image when its URL is non-empty, else the original,
                    // resized to the view's current width and height.
                    Uri requestUri = !TextUtils.isEmpty(pics.get(position).getPostil())
                            ? TeacherUtils.toUri(Utils.getResizedImageUrl(mContext, pics.get(position).getPostil(), pic.getWidth(), pic.getHeight(), Utils.IMGTYPE.WH))
                            : TeacherUtils.toUri(Utils.getResizedImageUrl(mContext, pics.get(position).getOriginal(), pic.getWidth(), pic.getHeight(), Utils.IMGTYPE.WH));

                    // Decoding is capped at the size from the view's layout params, not its
                    // measured size.
                    ResizeOptions resizeOptions = new ResizeOptions(pic.getLayoutParams().width, pic.getLayoutParams().height);
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(requestUri)
                            .setImageDecodeOptions(ImageDecodeOptions.newBuilder().build())
                            .setAutoRotateEnabled(true)
                            .setResizeOptions(resizeOptions)
                            .build();
                    // Passing the old controller lets Fresco reuse it when a recycled cell gets a
                    // new image.
                    pic.setController(Fresco.newDraweeControllerBuilder()
                            .setOldController(pic.getController())
                            .setImageRequest(imageRequest)
                            .build());

                    // Type 0 hides the correction label; every other type shows it.
                    if (pics.get(position).getType() == 0) {
                        postil_tv.setVisibility(View.GONE);
                    } else {
                        postil_tv.setVisibility(View.VISIBLE);

                    }


                }

                @Override
                public int getItemCount() {
                    // Reads the pics field live, so the count follows whatever setData stored
                    // last.
                    return pics.size();
                }
            };
            GridLayoutManager supportLayoutManager = new GridLayoutManager(mContext, 3);
            supportLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(supportLayoutManager);
            recyclerView.setAdapter(picAdapter);
            picAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewPic(position);

                }
            });
        } else if (recyclerView.getAdapter() != picAdapter) {
            // A different grid view, such as another recycled row, gets the shared adapter and its
            // own new layout manager; the click handler already lives on the adapter.
            GridLayoutManager supportLayoutManager = new GridLayoutManager(mContext, 3);
            supportLayoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(supportLayoutManager);
            recyclerView.setAdapter(picAdapter);
        } else {
            // This grid already holds the adapter, so a refresh picks up any new pics list.
            picAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the URL list with the same annotated-or-original choice as the thumbnails, so the
     * tapped position opens the matching image.
     */
    private void previewPic(int position) {

        ArrayList<String> picArray = new ArrayList<>();
        for (int i = 0; i < pics.size(); i++) {
            if (!TextUtils.isEmpty(pics.get(i).getPostil())) {
                picArray.add(pics.get(i).getPostil());
            } else {
                picArray.add(pics.get(i).getOriginal());
            }
        }
        PhotoPagerActivity.start(mContext, TeacherUtils.toPhotoList(mContext, picArray), position);
    }
}
