/*
 * Shows one class-card notice and lets a user with delete power remove it. initData reads
 * notice_id, publish_type and class_id from the intent and loads the detail; bindNoticeDetail then
 * fills the views from noticeBean, including class names, display period and, for principal
 * notices with a picture, a half-height image. The delete button opens a dialog whose confirm
 * deletes with the class id attached, while its cancel either opens a second dialog or deletes
 * without a class id. A successful delete returns RESULT_OK to the caller and finishes.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ClassCardListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.DeletClassCardDialog;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GongGaoDetailActivity extends BaseActivity {

    private IconTextView backView;
    private MarqueeTextView titleView;
    private MultiStateView stateView;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView contentImageView;
    private TextView userNameView;
    private TextView deleteButton;
    /**
     * Stays -1 when the intent carries no notice_id; that value is still sent to the server as
     * "-1".
     */
    private int noticeId = -1;
    private ClassCardListModel.ListBean noticeBean;
    private TextView contentView;
    private TextView timeView;
    private TextView classNameView;
    /**
     * Only value 2 enables the picture in bindNoticeDetail; the value is also handed to both
     * delete dialogs.
     */
    private int publishType = -1;
    private String classId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_gonggao_detail;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backView = (IconTextView) findView(R.id.normal_topbar_back);
        stateView = (MultiStateView) findView(R.id.lianxi_index_mv);
        avatarView = (SimpleDraweeView) findView(R.id.sdv_head_view);
        contentImageView = (SimpleDraweeView) findView(R.id.sdv_content_img);
        userNameView = (TextView) findView(R.id.tv_user_name);
        deleteButton = (TextView) findView(R.id.tv_delet_btn);
        contentView = (TextView) findView(R.id.tv_content);
        timeView = (TextView) findView(R.id.tv_time);
        classNameView = (TextView) findView(R.id.tv_class_name);
    }

    @Override
    public void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView.setText("公告详情");
        // Starts in CONTENT; the load callbacks switch it to ERROR on failure or EMPTY on no data.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeletClassCardDialog dialog = new DeletClassCardDialog(GongGaoDetailActivity.this) {

                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        deleteNotice("" + noticeId, classId);
                    }

                    @Override
                    public void onCancel() {

                        // The second prompt appears only when a class id exists and the notice
                        // covers other than one class, e.g. three classes pass 3 as the count. The
                        // second dialog and the else branch both delete with an empty class id.
                        if (!TextUtils.isEmpty(classId) && noticeBean.getObject().size() != 1) {//显示二次确认弹框
                            showDeleteDialog("" + noticeId, "", noticeBean.getObject().size());
                        } else {
                            deleteNotice("" + noticeId, "");
                        }
                    }
                };
                dialog.show();
                // The dialog receives the class id, publish type and the number of classes the
                // notice covers.
                dialog.setData(classId, publishType, noticeBean.getObject().size());
            }
        });
        noticeId = getIntent().getIntExtra("notice_id", -1);
        publishType = getIntent().getIntExtra("publish_type", -1);//1,班级   2,校长   3,成长
        classId = getIntent().getStringExtra("class_id");
        // noticeId + "" turns the int into the string parameter, e.g. -1 becomes "-1".
        loadNoticeDetail(noticeId + "");
    }

    private void loadNoticeDetail(String noticeId) {

        HttpRequests.createSchoolTokenRequest(this, "classcard/notice/details")
                .addHeader("k12av", "1.1")
                .addParams("notice_id", noticeId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ClassCardListModel.ListBean>>() {

                    @Override
                    public void onSuccess(BaseModel<ClassCardListModel.ListBean> o) {
                        setDetail(o);
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);

                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    public void setDetail(BaseModel<ClassCardListModel.ListBean> model) {

                        noticeBean = model.getData();

                        bindNoticeDetail();
                    }
                });
    }

    /**
     * 删除公告
     */
    private void deleteNotice(String noticeId, String class_id) {

        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this, "classcard/notice/del");
        // class_id is sent only when non-empty, so passing "" leaves it out of the request
        // entirely.
        if (!TextUtils.isEmpty(class_id)) {
            builder.addParams("class_id", class_id);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("notice_id", noticeId)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {

                        onDeleted(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // Shows the server's message on a snackbar anchored to the state view; the
                        // screen stays open.
                        SnackbarUtils.showShortSnackbar(stateView, ret
                                .getMsg());
                    }

                    public void onDeleted(ws_ret ret) {

                        // The caller receives RESULT_OK with an empty intent; nothing about which
                        // notice was deleted is attached.
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });
    }

    private void bindNoticeDetail() {

        // Delete is offered only when the notice's power is 1.
        deleteButton.setVisibility(noticeBean.getPower() == 1 ? View.VISIBLE : View.GONE);

        userNameView.setText(noticeBean.getTeacher_name());

        contentView.setText(noticeBean.getTitle());

        // Class names from getObject are joined with a middle dot, e.g. classes A and B show as
        // A·B.
        String classNames = StringUtils.join(noticeBean.getObject(), "·");
        classNameView.setText(classNames);

        // The sex passed for the avatar comes from the signed-in user's details held by
        // SessionManager.
        TeacherUtils.loadAvatar(this, noticeBean.getTeacher_name(), SessionManager.getInstance().getPersonalInfo(this).getDetails().getSex() + "", avatarView, noticeBean.getAvatar());

        // Only when both times are "0" is the fixed 一直显示 text shown; otherwise each is parsed as a
        // long, formatted by Utils.formatTime and joined with "-", so a single zero is still
        // formatted.
        timeView.setText((noticeBean.getStart_time().equals("0") && noticeBean.getEnd_time().equals("0")) ? ("一直显示") : (Utils.formatTime(Long.valueOf(noticeBean.getStart_time())) + "-"
                + Utils.formatTime(Long.valueOf(noticeBean.getEnd_time())))
        );

        // Hidden by default; only the principal-notice branch below shows it again.
        contentImageView.setVisibility(View.GONE);

        if (publishType == 2 && !TextUtils.isEmpty(noticeBean.getPic_key())) {//校长公告 且有图片

            int width = Utils.getScreenWidth(this);

            ViewGroup.LayoutParams layoutParams = contentImageView
                    .getLayoutParams();

            layoutParams.width = width;

            // Height is half the screen width, e.g. a 1080 wide screen gives a 540 high image.
            layoutParams.height = width / 2;

            contentImageView.setLayoutParams(layoutParams);

            TeacherUtils.loadImage(contentImageView, Utils.toAbsoluteUrl(Utils.buildImageUrl(this, noticeBean.getPic_key(), contentImageView
                    .getWidth(), contentImageView.getHeight(), Utils.IMGTYPE.WH)));

            contentImageView.setVisibility(View.VISIBLE);

            contentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager gets a one-item list holding the picture key, converted by
                    // TeacherUtils.toPhotoUrls, and opens at index 0.
                    ArrayList<String> list = new ArrayList<>();
                    list.add(noticeBean.getPic_key());
                    PhotoPagerActivity.start(GongGaoDetailActivity.this.context, TeacherUtils.toPhotoUrls(context, list), 0);
                }
            });
        }

    }

    /**
     * 删除公告的二次提醒弹框
     */
    private void showDeleteDialog(final String noticeId, final String classId, int class_count) {
        // Both confirm and cancel delete with the ids given; its only caller passes an empty class
        // id, so the deletion carries no class_id.
        DeletClassCardDialog dialog = new DeletClassCardDialog(GongGaoDetailActivity.this) {

            @Override
            public void onConfirm() {
                super.onConfirm();
                deleteNotice(noticeId, classId);
            }

            @Override
            public void onCancel() {
                deleteNotice(noticeId, classId);
            }
        };
        dialog.show();
        dialog.setData(classId, publishType, class_count);
    }


}
