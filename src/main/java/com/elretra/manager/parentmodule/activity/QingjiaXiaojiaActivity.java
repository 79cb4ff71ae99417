/*
 * Lets a parent end an existing leave early. loadLeaveEntity reads the serialized "model" extra
 * and converts its begin and end times to milliseconds in beginMillis and endMillis, which
 * refreshTimeTexts displays. Picking an end time stores it both in selectedEndMillis and in the
 * entity's end time. On submit, the picked time is checked against beginMillis and the original
 * endMillis and confirmed in a dialog. The delete endpoint is then called with type 1 and the
 * picked time as cancel_time, and on success event 10013 is posted and the screen closes.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.DialogInterface;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.QingjiaListModel;
import com.elretra.manager.parentmodule.widget.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 销假页面
 */
public class QingjiaXiaojiaActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton, rightButton1, rightButton2;
    private MarqueeTextView titleText;
    private RelativeLayout endLayout;
    TextView startText;
    TextView endText;

    private QingjiaListModel.ListEntity leaveEntity;
    /**
     * The original leave bounds in milliseconds, set at load time. Picking a new end does not
     * change them, so validation always compares against the leave as it was issued.
     */
    private long beginMillis;
    private long endMillis;
    /**
     * Stays zero until the user picks a time, so submitting without picking fails the first
     * validation check for any begin time that is not negative.
     */
    private long selectedEndMillis = 0;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_qingjia_xiaojia;
    }

    @Override
    public void initViews() {
        startText = (TextView) findView(ParentResources.Id.tvKaishijian);
        endText = (TextView) findView(ParentResources.Id.tvJieshujian);

        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton1 = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        rightButton2 = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
        endLayout = (RelativeLayout) findView(ParentResources.Id.rlXiaojiaJieshu);
        endLayout.setOnClickListener(this);
        // The submit button shares this class's onClick with the end-time row, and the view id
        // tells them apart.
        rightButton2.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        titleText.setText("销假");

        rightButton2.setText("提交");
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setTextSize(16);
        // Must run before refreshTimeTexts, which formats the millisecond fields that this call
        // sets.
        loadLeaveEntity();
        refreshTimeTexts();
    }

    private void refreshTimeTexts() {
        startText.setText(Utils.formatTime(String.valueOf(beginMillis), 6));
        endText.setText(Utils.formatTime(String.valueOf(endMillis), 6));
    }

    public void loadLeaveEntity() {
        leaveEntity = (QingjiaListModel.ListEntity) getIntent().getExtras().getSerializable("model");
        // More than 10 digits means the value is already in milliseconds. Otherwise it is in
        // seconds and is multiplied by 1000.
        beginMillis = String.valueOf(leaveEntity.getBegin_time()).length() > 10 ? leaveEntity.getBegin_time() : leaveEntity.getBegin_time() * 1000;
        endMillis = String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() : leaveEntity.getEnd_time() * 1000;
    }

    private boolean validateEndTime() {
        // A picked time is accepted only if it is strictly after the begin time and no later than
        // the original end. A time equal to the begin time is rejected; one equal to the original
        // end is accepted.
        if (selectedEndMillis <= beginMillis) {
            SnackbarUtils.showShortSnackbar(rightButton2, "销假时间必须小于结束时间");
            return false;
        }

        if (selectedEndMillis > endMillis) {
            SnackbarUtils.showShortSnackbar(rightButton2, "销假时间不能大于请假结束时间");
            return false;
        }

        return true;
    }

    private void cancelLeave() {
        dismissLoading();

        // cancel_time reads the entity's end time, which the picker replaced with the chosen
        // milliseconds. It is sent in seconds: values with more than 10 digits are divided by
        // 1000.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this, "student_leave/del")
                .addHeader("k12av", "1.1").addParams("student_leave_id", String.valueOf(leaveEntity.getStudent_leave_id()))
                .addParams("cancel_time", String.valueOf(String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() / 1000 : leaveEntity.getEnd_time()))
                .addParams("type", "1");

        builder.with(this).build().execute(new BaseHttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel result) {
                handleCancel(result);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                SnackbarUtils.showShortSnackbar(rightButton2, ws_ret.getMsg());
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                SnackbarUtils.showShortSnackbar(rightButton2, ws_ret.getMsg());
            }

            private void handleCancel(BaseModel result) {
                // 通知列表更新
                Bundle bundle = new Bundle();
                bundle.putString("xiaojia", "xiaojia");
                // Uses the same event code as a new or edited request, and the bundle key tells
                // them apart.
                EventBus.getDefault().post(new EventMessage2<Bundle>(10013, bundle));

                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the top-bar back and the system back leave at once, with no confirmation dialog.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.normal_topbar_right2) {
            if (!validateEndTime()) {
                return;
            }

            DialogHelper.create(this)
                    .setMessage("确定撤销本次请假？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelLeave();
                        }
                    })
                    .setDismissButton("取消")
                    .build()
                    .show();
        } else if (id == ParentResources.Id.rlXiaojiaJieshu) {
            // 结束时间
            Date date = new Date(String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() : leaveEntity.getEnd_time() * 1000);
            // The year range runs from the year of the leave's current end time to the following
            // year.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy");
            String currentYear = sf.format(date);
            TimePickerView pvTime = new TimePickerView(this, TimePickerView.Type.ALL);
            pvTime.setTitle("结束时间选择");
            pvTime.setCyclic(false);
            pvTime.setRange(Integer.parseInt(currentYear), Integer.parseInt(currentYear) + 1);
            // Opens on the current end time, which after an earlier pick is the time picked then.
            pvTime.setTime(new Date(String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() : leaveEntity.getEnd_time() * 1000));
            pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date) {
                    // 设置选中时间
                    selectedEndMillis = date.getTime();
                    // 显示
                    endText.setText(Utils.formatTime(String.valueOf(date.getTime()), 6));
                    // 保存数据
                    leaveEntity.setEnd_time(date.getTime());
                }
            });
            pvTime.show();
        }
    }
}
