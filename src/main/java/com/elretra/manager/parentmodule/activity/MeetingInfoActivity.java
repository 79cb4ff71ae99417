/*
 * Shows one meeting's details, loaded by the integer id passed in the launching intent, and
 * handles its appointment button. loadDetail requests the record and showDetail fills the text
 * views and sets up the button according to appointment_status. Status 1 opens
 * OrderClassroomActivity to book again. Other visible states cancel through cancelAppointment,
 * which on success posts a refresh event to the EventBus and closes the screen.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.DetailModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;

public class MeetingInfoActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private TextView themeText;
    private TextView contentText;
    private TextView appointmentDateText;
    private TextView meetingPlaceText;
    private TextView originatorText;
    private TextView attendeesText;
    private TextView appointmentButton;
    /**
     * Read from the intent's "id" extra. It is sent as a string in both the detail and the cancel
     * requests.
     */
    private int meetingId;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting_info;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        themeText = (TextView) findView(R.id.tv_theme);
        contentText = (TextView) findView(R.id.tv_content);
        appointmentDateText = (TextView) findView(R.id.tv_appointment_date);
        meetingPlaceText = (TextView) findView(R.id.tv_metting_place);
        originatorText = (TextView) findView(R.id.tv_originator);
        attendeesText = (TextView) findView(R.id.tv_user);
        appointmentButton = (TextView) findView(R.id.tv_yuyue);

        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("会议详情");
        // A missing extra gives -1, which is still sent to the server as "-1".
        meetingId = getIntent().getIntExtra("id",-1);
        ParentUtils.setupActivity(this);
        loadDetail();
    }

    private void loadDetail() {
        HttpRequests.createSchoolTokenRequest(context, "classcard/special/detail")
                .addHeader("k12av","1.1")
                .addParams("id",meetingId + "")
                .build()
                .execute(new BaseHttpCallback<BaseModel<DetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DetailModel> o) {
                        handleDetailResponse(o);
                    }

                    @Override
                    public void onFail(ws_ret r) {
                        showMessage(titleText,r.getMsg());
                    }

                    public void handleDetailResponse(BaseModel<DetailModel> model) {
                        // A response without data leaves every field at its layout default.
                        if (model.getData() != null) {
                            showDetail(model.getData());
                        }
                    }
                });
    }

    private void showDetail(final DetailModel detail) {
        themeText.setText("会议主题：" + detail.getTheme());
        contentText.setText(detail.getContent());
        appointmentDateText.setText(detail.getAppointment_date());
        meetingPlaceText.setText(detail.getMetting_place());
        originatorText.setText(detail.getOriginator());

        StringBuffer stringBuffer = new StringBuffer();
        // Attendee names are joined with the "、" separator, for example ["Li", "Wang"] gives
        // "Li、Wang、" before trimming.
        for (String bean : detail.getAttend_users()) {
            stringBuffer.append(bean);
            stringBuffer.append("、");
        }
        // Only the trailing separator is removed. An empty attendee list leaves the attendee text
        // unchanged.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() -1);
            attendeesText.setText(stringBuffer.toString());
        }

        // Made visible first, so only status 0 hides it. Any status other than 0, 1 or 2 keeps the
        // layout's own label.
        appointmentButton.setVisibility(View.VISIBLE);
        if (detail.getAppointment_status() == 0) {
            appointmentButton.setVisibility(View.GONE);
        }else if (detail.getAppointment_status() == 1) {
            appointmentButton.setText("重新预约");
        }else if (detail.getAppointment_status() == 2) {
            appointmentButton.setText("取消预约");
        }

        appointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is made from the status captured in detail at click time. Every
                // status other than 1 cancels the appointment.
                if (detail.getAppointment_status() == 1){
                    Intent intent = new Intent(MeetingInfoActivity.this,OrderClassroomActivity.class);
                    intent.putExtra("id",meetingId);
                    launchActivity(intent);
                }else {
                    cancelAppointment(meetingId);
                }
            }
        });

    }

    /**
     * On success, the user is told the cancellation worked, other screens are notified, and this
     * activity closes. On failure, the server message is shown next to the appointment button.
     */
    private void cancelAppointment(int id) {
        HttpRequests.createSchoolRequest(context, "classcard/special/del")
                .addHeader("k12av","1.1")
                .addParams("id",id + "")
                .execute(new BaseHttpCallback<BaseModel>() {
                    @Override
                    public void onSuccess(BaseModel response) {
                        handleCancelResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(appointmentButton,error.getMsg());
                    }

                    public void handleCancelResponse(BaseModel model) {
                        showToast("取消预约成功");
                        // Posts a refresh with code 2 so subscribers can reload after the
                        // cancellation.
                        EventBus.getDefault().post(new RefreshEvent(2));
                        finish();
                    }
                });
    }
}
