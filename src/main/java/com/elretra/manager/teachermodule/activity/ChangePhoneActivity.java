/*
 * Runs a two-step phone number change: the user first confirms the account password, then enters a
 * new number, requests an SMS code and submits both. The field step records the stage (1 password,
 * 2 new phone, 3 done) and decides what the OK button does, while fillStepItems and stateView show
 * the same stage as a progress bar. phoneInput is reused, holding the password in step 1 and the
 * new number in step 2. Each stage calls a "cloud/..." endpoint with the user's token, and only a
 * successful reply moves the flow on. A finished change goes back to the caller as a "phone" extra
 * with RESULT_OK.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ProgressView;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Goes from 1 to 2 after the password check and from 2 to 3 after the number is saved; nothing
     * moves it back.
     */
    private int step = 1; // 当前步骤
    MarqueeTextView titleView;
    IconTextView backButton;
    AppCompatEditText codeInput;
    RelativeLayout codeLayout;
    AppCompatEditText phoneInput;
    TextView tipView;
    TextView countText;
    Button okButton;
    AppCompatTextView errorText;
    /**
     * Countdown for resending the code; kept in a field so exitPage can cancel it.
     */
    private CountDownTimer timer;
    /**
     * 10 means the get-code button is usable and 20 means a countdown is running;
     * updateCountButton only tests for 10.
     */
    private int countdownState = 10;
    ProgressView stateView;
    /**
     * Refilled in place by fillStepItems and handed to stateView each time the stage changes.
     */
    private List<ProgressView.ProgressItem> stepItems = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes.activity_change_phone;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);

        tipView = (TextView) findView(ResourceIds.IdRes.change_phone_tip);
        phoneInput = (AppCompatEditText) findView(ResourceIds.IdRes.change_phone_value);
        codeLayout = (RelativeLayout) findView(ResourceIds.IdRes.change_phone_root_code);
        codeInput = (AppCompatEditText) findView(ResourceIds.IdRes.change_phone_code);
        countText = (TextView) findView(ResourceIds.IdRes.change_passwd_count);
        errorText = (AppCompatTextView) findView(ResourceIds.IdRes.change_phone_error);
        okButton = (Button) findView(ResourceIds.IdRes.change_phone_ok);
        stateView = (ProgressView) findView(ResourceIds.IdRes.change_phone_state);
    }

    @Override
    public void initData() {
        titleView.setText("修改手机号");
        backButton.setOnClickListener(this);

        okButton.setClickable(true);
        okButton.setOnClickListener(this);

        // step is 1 here, so the page opens on the password stage.
        showStep(step);
    }

    /**
     * The state of each item sets how that step is drawn; step 1 uses current/to do, step 2 uses
     * done/current, and done uses done for both.
     */
    private void fillStepItems(int step){
        // Cleared first so the list always ends up with exactly the two stage items.
        stepItems.clear();
        if(step == 1){
            stepItems.add(new ProgressView.ProgressItem("确认密码",ProgressView.STATE_CURRENT));
            stepItems.add(new ProgressView.ProgressItem("修改手机号",ProgressView.STATE_TODO));
        }else if(step == 2){
            stepItems.add(new ProgressView.ProgressItem("确认密码",ProgressView.STATE_DONE));
            stepItems.add(new ProgressView.ProgressItem("修改手机号",ProgressView.STATE_CURRENT));
        }else{
            stepItems.add(new ProgressView.ProgressItem("确认密码",ProgressView.STATE_DONE));
            stepItems.add(new ProgressView.ProgressItem("修改手机号",ProgressView.STATE_DONE));
        }
    }

    private void showStep(int step) {
        fillStepItems(step);
        // Any value other than 1 shows the phone stage layout.
        if (step == 1) {
            showPasswordStep();
        } else  {
            showPhoneStep();
        }
    }

    private void showPhoneStep() {
        stateView.setData(stepItems);
        tipView.setText("手机号");
        // Clears the password left in the shared field and switches it to plain text input for the
        // number.
        phoneInput.setText("");
        phoneInput.setHint("请输入新手机号");
        phoneInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorText.setText("");
        okButton.setText("下一步");
        // The code button only gets its listener once the phone stage is shown.
        countText.setOnClickListener(this);
        // Reapplies the saved countdown state so the button matches whether a countdown is
        // running.
        updateCountButton(countdownState);
    }

    private void updateCountButton(int state) {
        // When the state is not 10 the text is left alone, because the timer's onTick writes the
        // remaining seconds into it.
        if (state == 10) {
            countText.setClickable(true);
            countText.setText("获取验证码");
            countText.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
            countText.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.change_phone_bg_red));
        } else {
            countText.setTextColor(getResources().getColor(ResourceIds.ColorRes.divider_color));
            countText.setClickable(false);
            countText.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.change_passwd_bg));
        }
    }

    private void showPasswordStep() {
        stateView.setData(stepItems);
        tipView.setText("密码");
        phoneInput.setHint("请输入密码");
        // Hides the code row, which only the phone stage uses.
        codeLayout.setVisibility(View.GONE);
        errorText.setText("");
        okButton.setText("下一步");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes.change_phone_ok) {
            // At step 3 the button would still route to submitNewPhone, but it is made unclickable
            // on success.
            if (step == 1)
                verifyPassword();
            else
                submitNewPhone();
        }else if(id == ResourceIds.IdRes.change_passwd_count){
            requestVcode();
        }else if(id == ResourceIds.IdRes.normal_topbar_back){
            onBackPressed();
        }
    }

    private void verifyPassword() {
        // The password is read from phoneInput, which serves as the password field in step 1.
        // Blank input after trimming stops here without a request.
        String password = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorText.setText("密码不能为空");
            return;
        }
        errorText.setText("");
        showLoading();
        // The token and k12code go in headers; the user's kid and the password go as parameters.
        HttpRequests.createSchoolRequest(this, "cloud/verify_password")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(this).getKid()))
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("password", password)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        // onAfter hides the loading indicator that was shown just before the
                        // request.
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // The server message is shown under the fields; step stays at 1 so the
                        // user can retry.
                        errorText.setText(ret.getMsg());
                    }

                    // The response body is not inspected; any successful reply advances to step 2.
                    public void handleResponse(BaseModel<Object> response) {
                        step = 2;
                        showStep(step);
                    }
                });

    }

    private void requestVcode() {
        sendVcode();
    }

    private void sendVcode() {
        // Declared final so the success callback can put the number into its toast.
        final String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
            return;
        }
        // Clears any earlier code so an old one is not submitted after a new request.
        codeInput.setText("");
        errorText.setText("");
        showLoading();
        HttpRequests.createSchoolRequest(this, "cloud/send_vcode")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("mobile", phone)
                .addParams("type", "3")
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        errorText.setText(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> response) {
                        // A successful send shows a resend hint, toasts the number and locks the
                        // button for the countdown.
                        errorText.setText("如果您长时间没有收到验证码，您可以重新发送");
                        showToast("验证码已发送到" + phone + "手机上，请查收");
                        startCountdown();
                    }
                });

    }

    private void startCountdown() {
        // 20 disables the code button until onFinish puts it back to 10.
        countdownState = 20;
        updateCountButton(countdownState);
        // 120 * 1000 ms gives a 120 second countdown that ticks every 1000 ms.
        timer = new CountDownTimer(120 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, e.g. 119400 ms shows as 119秒.
                countText.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Restoring 10 makes the button clickable again so a new code can be requested.
                countdownState = 10;
                updateCountButton(countdownState);
            }
        }.start();
    }

    private void submitNewPhone() {
        final String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // The number is checked before the code, so with both empty only the phone message
        // appears.
        if (TextUtils.isEmpty(phone)) {
            errorText.setText("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            errorText.setText("验证码不能为空");
            return;
        }
        errorText.setText("");
        showLoading();
        // Sends the number as tel and the code as vcode.
        HttpRequests.createSchoolRequest(this, "cloud/edit_tel")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("tel", phone)
                .addParams("vcode", code)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        errorText.setText(ret.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> response) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone",phone);
                        // The button becomes a grey, unclickable "完成", so the change cannot be
                        // submitted a second time.
                        okButton.setText("完成");
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.divider_color));
                        // Step 3 marks both progress items done. showStep is not used here because
                        // it would reset the form to the phone layout.
                        step = 3;
                        fillStepItems(step);
                        stateView.setData(stepItems);

                        Intent data = new Intent();
                        data.putExtra("phone", phone);
                        // The result is set before the dialog, so it is already in place by the
                        // time finish runs on any path.
                        setResult(RESULT_OK, data);

                        showSuccessDialog(phone);
                    }
                });

    }


    /**
     * The dialog's button leads to exitPage, which cancels the timer and finishes.
     */
    private void showSuccessDialog(String phone) {
        MessageDialog2.show(this, "修改手机号成功", "修改邮箱成功", "确定", new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitPage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always leaves the page from any step; it never returns to the password step.
        exitPage();
    }

    private void exitPage(){
        // timer is null until the first code is sent. Cancelling it stops onTick and onFinish from
        // touching views after finish.
        if(timer != null){
            timer.cancel();
        }
        finish();
    }
}
