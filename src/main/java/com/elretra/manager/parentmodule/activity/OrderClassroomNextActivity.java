/*
 * Collects the second part of a classroom booking and submits it. Place and date come from launch
 * extras and are only displayed. Attendees come from SelectMemberActivity under request code 1 and
 * are held in members. Submit requires a theme, joins the attendee ids, and sends one
 * classcard/special/add request. On success it posts RefreshEvent(2), sets RESULT_OK and closes.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.RefreshEvent;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.S_TeacherModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Second step of a special-classroom booking: the classroom and date chosen on
 * OrderClassroomActivity, a theme, a content and the attendees picked on SelectMemberActivity,
 * sent as one booking ("id" is the booking being made again, -1 for a new one).
 */
public class OrderClassroomNextActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private TextView placeText, dateText, membersText, submitText;
    private EditText themeEdit, contentEdit;
    /**
     * Starts empty, so submitting before picking anyone sends an empty user_ids value. Each pick
     * replaces the list rather than adding to it.
     */
    private ArrayList<S_TeacherModel.Info> members = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_classroom_next;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
        placeText = findView(R.id.tv_metting_place);
        dateText = findView(R.id.tv_appointment_date);
        themeEdit = findView(R.id.et_theme);
        contentEdit = findView(R.id.et_content);
        membersText = findView(R.id.tv_user);
        submitText = findView(R.id.tv_sure);
        backButton.setOnClickListener(this);
        membersText.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("预约教室");
        // Shown as building name, a space, then classroom name.
        placeText.setText(getIntent().getStringExtra("building_name") + " " + getIntent().getStringExtra("classroom_name"));
        dateText.setText(getIntent().getStringExtra("appointment_date"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.tv_user) {
            // Request code 1 is what onActivityResult checks for.
            startActivityForResult(new Intent(this, SelectMemberActivity.class), 1);
        } else if (v.getId() == R.id.tv_sure) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The list returned as "selinfo" replaces the previous selection entirely.
            members = (ArrayList<S_TeacherModel.Info>) data.getSerializableExtra("selinfo");
            StringBuilder names = new StringBuilder();
            for (S_TeacherModel.Info info : members) {
                // Names are joined with "、", e.g. two members A and B show as "A、B".
                names.append(names.length() > 0 ? "、" : "").append(info.getUser_name());
            }
            membersText.setText(names.toString());
        }
    }

    private void submit() {
        // Only the theme is required; the content may be left empty.
        if (TextUtils.isEmpty(themeEdit.getText().toString())) {
            showToast("请输入会议主题");
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (S_TeacherModel.Info info : members) {
            // Ids are comma-joined, e.g. users 5 and 9 give "5,9".
            ids.append(ids.length() > 0 ? "," : "").append(info.getUser_id());
        }
        showLoading();
        // An absent "id" extra is sent as -1 and an absent classroom_id as 0; the date is sent as
        // received.
        HttpRequests.createSchoolRequest(this, "classcard/special/add")
                .addHeader("k12av", "1.1")
                .addParams("id", String.valueOf(getIntent().getIntExtra("id", -1)))
                .addParams("classroom_id", String.valueOf(getIntent().getIntExtra("classroom_id", 0)))
                .addParams("appointment_date", getIntent().getStringExtra("appointment_date"))
                .addParams("theme", themeEdit.getText().toString())
                .addParams("content", contentEdit.getText().toString())
                .addParams("user_ids", ids.toString())
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret ret) {
                // The RefreshEvent goes on the default bus before the result is set and the screen
                // closes, so subscribers can reload.
                EventBus.getDefault().post(new RefreshEvent(2));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(ws_ret ret) {
                showToast(ret.getMsg());
            }

            @Override
            public void onAfter() {
                // Hides the loading view whether the request succeeded or failed.
                hideLoading();
            }
        });
    }
}
