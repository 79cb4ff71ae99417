/*
 * Shows one dormitory-management announcement handed over in the launching Intent under the key
 * "info", and lets its own author delete it. initData reads that extra, wires the back and delete
 * clicks, switches the state view straight to content and calls bindData, which fills the author,
 * text, time range and optional picture from the same object. It relies on the views found in
 * initView. Deleting posts the announcement id to "classcard/dormitory/del" with a loading
 * indicator shown until the call ends. On success it returns RESULT_OK and closes, telling the
 * caller the item is gone.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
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
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.HostelGongGaoBean;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;

/**
 * 宿管设置公告详情
 */

public class HostelGongGaoDetailActivity extends BaseActivity {

    /**
     * Set once in initData from the Intent extra; every binding and the delete request read from
     * this object.
     */
    private HostelGongGaoBean.Info info;
    private MultiStateView stateView;
    private IconTextView backButton;
    private MarqueeTextView titleText;
    private int pendingIndex = -1;
    private int pendingPosition = -1;
    private SimpleDraweeView headView;
    private SimpleDraweeView contentImage;
    private TextView userNameText;
    private TextView deleteButton;
    private TextView contentText;
    private TextView timeText;
    private TextView classNameText;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_gonggao_detail;
    }

    @Override
    public void initView() {
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        stateView = (MultiStateView) findView(ResourceIds.IdRes2.lianxi_index_mv);

        headView = (SimpleDraweeView) findView(ResourceIds.IdRes2.sdv_head_view);
        contentImage = (SimpleDraweeView) findView(ResourceIds.IdRes2.sdv_content_img);
        userNameText = (TextView) findView(ResourceIds.IdRes2.tv_user_name);
        deleteButton = (TextView) findView(ResourceIds.IdRes2.tv_delet_btn);
        contentText = (TextView) findView(ResourceIds.IdRes2.tv_content);
        timeText = (TextView) findView(ResourceIds.IdRes2.tv_time);
        classNameText = (TextView) findView(ResourceIds.IdRes2.tv_class_name);
    }

    @Override
    public void initData() {

        // The extra must be a serialized HostelGongGaoBean.Info; any other type makes this cast
        // throw.
        info = (HostelGongGaoBean.Info) getIntent().getSerializableExtra("info");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText.setText("公告详情");

        // No loading phase is needed because all content already arrived with the Intent.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric id becomes a string through concatenation with "", which is the form
                // addParams takes.
                deleteItem(info.getId() + "");
            }
        });
        bindData();
    }

    private void bindData() {
        // Only announcements flagged is_myself == 1 show a delete button, so other users cannot
        // start a deletion here.
        deleteButton.setVisibility(info.getIs_myself() == 1?View.VISIBLE:View.GONE);
        userNameText.setText(info.getTeacher_name());
        contentText.setText(info.getTitle());
        // The sex passed for the avatar comes from the logged-in session's personal info, not from
        // the announcement.
        TeacherUtils.loadAvatar(this, info.getTeacher_name(), SessionManager.getInstance().getPersonalInfo(this).getDetails().getSex() + "", headView, info.getAvatar());

        // An empty end time shows "always shown". Otherwise both values equal to "0" also mean
        // always shown, and any other pair displays as "start-end", e.g. "08:00" and "18:00"
        // become "08:00-18:00".
        if (TextUtils.isEmpty(info.getEnd_time())){
            timeText.setText("一直显示");
        }else{
            timeText.setText(info.getStart_time().equals("0")&&info.getEnd_time().equals("0")?"一直显示":info.getStart_time()+"-"+info.getEnd_time());
        }

        // The picture stays hidden unless the announcement carries a pic_url.
        contentImage.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(info.getPic_url())) {
            //内容图片宽为屏幕宽度，高为宽的一半
            int screenWidth = Utils.getScreenWidth(this);
            ViewGroup.LayoutParams contentImgParams = contentImage.getLayoutParams();
            contentImgParams.width = screenWidth;
            // Integer math gives half the width, e.g. 1080 becomes 1080*2/4 = 540 and 1081 becomes
            // 2162/4 = 540.
            contentImgParams.height = screenWidth * 2 / 4;
            contentImage.setLayoutParams(contentImgParams);
            //获取图片相关信息
            String picUrl = info.getPic_url();
            // The resized URL is built from the view's current measured size and then formatted
            // before loading.
            picUrl = Utils.formatImageUrl(Utils.getResizedImageUrl(this, picUrl, contentImage.getWidth(), contentImage.getHeight(), Utils.IMGTYPE.WH));

            TeacherUtils.loadImage(contentImage, picUrl);
            contentImage.setVisibility(View.VISIBLE);

            contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<>();
                    // The full-screen viewer gets the original pic_url expanded by toFullUrls
                    // rather than the resized one, and it opens at index 0.
                    urls.add(info.getPic_url());
                    ArrayList<String> newUrlList = TeacherUtils.toFullUrls(context, urls);
                    PhotoPagerActivity.start(context, newUrlList, 0);
                }
            });
        }
    }

    private void deleteItem(String id) {
        // Paired with hideLoading in onAfter, so the indicator is cleared however the request
        // ends.
        showLoading();
        HttpRequests.createSchoolRequest(context, "classcard/dormitory/del")
                .addHeader("k12av", "1.1").addParams("id", id).build().execute(new BaseHttpCallback<BaseModel<HostelGongGaoBean>>() {
            @Override
            public void onSuccess(BaseModel<HostelGongGaoBean> model) {
                handleDeleteResult(model);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
            }

            // The model's content is not inspected, so every onSuccess call is treated as a
            // completed deletion.
            public void handleDeleteResult(BaseModel<HostelGongGaoBean> model) {
                showToast("删除成功！");
                Intent i = new Intent();
                setResult(RESULT_OK,i);
                finish();
            }


        });
    }

}
