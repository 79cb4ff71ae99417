/*
 * Runs a two-step phone number change for the signed-in user. The first step sends the entered
 * password to the server. The second step requests an SMS code for the new number and then submits
 * the number with the code. The `step` field records the current stage; it picks what the OK
 * button does and feeds `buildSteps` for the progress view. `countdownState` and the
 * `CountDownTimer` control whether the send-code view accepts taps. A successful change updates
 * the stored user, shows a dialog, and returns the number to the caller through the result intent.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ProgressView;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.parentmodule.ParentResources;

import java.util.ArrayList;
import java.util.List;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private MarqueeTextView titleView;
    private IconTextView backButton;
    private TextView tipView;
    private AppCompatEditText valueInput;
    private RelativeLayout codeRoot;
    private AppCompatEditText codeInput;
    private TextView sendCodeView;
    private AppCompatTextView errorView;
    private Button okButton;
    private ProgressView stateView;

    /** 1 passwd, 2 phone, 3 completed */
    private int step = 1;
    /** 10: a code can be requested, 20: countdown running */
    private int countdownState = 10;
    /**
     * Stays null until the first successful code request; each `startCountDown` replaces it, and
     * `finishWithPhone` cancels only the latest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * One shared list that `buildSteps` clears and refills, then handed to `stateView.setData` by
     * whichever method redraws the progress.
     */
    private List<ProgressView.ProgressItem> steps = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_change_phone;
    }

    @Override
    public void initData() {
        setupPage();
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        tipView = (TextView) findView(ParentResources.Id.change_phone_tip);
        valueInput = (AppCompatEditText) findView(ParentResources.Id.change_phone_value);
        codeRoot = (RelativeLayout) findView(ParentResources.Id.change_phone_root_code);
        codeInput = (AppCompatEditText) findView(ParentResources.Id.change_phone_code);
        sendCodeView = (TextView) findView(ParentResources.Id.change_passwd_count);
        errorView = (AppCompatTextView) findView(ParentResources.Id.change_phone_error);
        okButton = (Button) findView(ParentResources.Id.change_phone_ok);
        stateView = (ProgressView) findView(ParentResources.Id.change_phone_state);
        okButton.setClickable(true);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Uses `titleView` and the other views assigned in `initViews`, so `initViews` must have run
     * before `initData` or these calls hit null fields.
     */
    private void setupPage() {
        titleView.setText("修改手机号");
        showStep(step);
    }

    /**
     * Always produces exactly two items, from the step number. For example, step 2 gives the
     * password item DONE and the phone item CURRENT. Any value other than 1 or 2, such as 3 after
     * a successful submit, marks both items DONE.
     */
    private void buildSteps(int currentStep) {
        steps.clear();
        if (currentStep == 1) {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_CURRENT));
            steps.add(new ProgressView.ProgressItem("修改手机号", ProgressView.STATE_TODO));
        } else if (currentStep == 2) {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
            steps.add(new ProgressView.ProgressItem("修改手机号", ProgressView.STATE_CURRENT));
        } else {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
            steps.add(new ProgressView.ProgressItem("修改手机号", ProgressView.STATE_DONE));
        }
    }

    /**
     * The parameter shadows the field of the same name. Only 1 shows the password form; every
     * other value shows the phone form. Step 3 is never passed here, because the submit success
     * path calls `buildSteps` directly.
     */
    private void showStep(int step) {
        buildSteps(step);
        if (step == 1) {
            showPasswordStep();
        } else {
            showPhoneStep();
        }
    }

    /**
     * The same input that held the password is cleared and reused for the new number, with its
     * input type switched to plain text. The send-code listener is attached only here, so that
     * view does nothing during the password step. Its look is restored from `countdownState` in
     * case a countdown is still running.
     */
    private void showPhoneStep() {
        stateView.setData(steps);
        tipView.setText("手机号");
        valueInput.setText("");
        valueInput.setHint("请输入新手机号");
        valueInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        codeRoot.setVisibility(View.VISIBLE);
        errorView.setText("");
        okButton.setText("下一步");
        sendCodeView.setOnClickListener(this);
        setSendCodeState(countdownState);
    }

    /**
     * The else branch leaves the text alone because the timer's `onTick` writes the remaining
     * seconds there; only state 10 makes the view clickable again.
     */
    private void setSendCodeState(int countdownState) {
        if (countdownState == 10) {
            sendCodeView.setClickable(true);
            sendCodeView.setText("获取验证码");
            sendCodeView.setTextColor(getResources().getColor(ParentResources.Color2.red1));
            sendCodeView.setBackground(getResources().getDrawable(ParentResources.Drawable2.change_phone_bg_red));
        } else {
            sendCodeView.setTextColor(getResources().getColor(ParentResources.Color2.divider_color));
            sendCodeView.setClickable(false);
            sendCodeView.setBackground(getResources().getDrawable(ParentResources.Drawable2.change_passwd_bg));
        }
    }

    /**
     * Hides the code row. The input type is left as the layout set it, since it is only ever
     * switched to plain text later.
     */
    private void showPasswordStep() {
        stateView.setData(steps);
        tipView.setText("密码");
        valueInput.setHint("请输入密码");
        codeRoot.setVisibility(View.GONE);
        errorView.setText("");
        okButton.setText("下一步");
    }

    /**
     * The OK button is shared by both steps, so the current `step` value decides whether it
     * verifies the password or submits the new number.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.normal_topbar_back) {
            onBackPressed();
        } else if (id == ParentResources.Id.change_phone_ok) {
            if (step == 1) {
                verifyPassword();
            } else {
                submitNewPhone();
            }
        } else if (id == ParentResources.Id.change_passwd_count) {
            onSendCodeClick();
        }
    }

    /**
     * An empty or whitespace-only password shows an error and sends no request. Loading is shown
     * before the call and hidden in `onAfter`. On success, the step advances to 2 and the form is
     * rebuilt. On failure, the server's message is shown in the error view.
     */
    private void verifyPassword() {
        final String password = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorView.setText("密码不能为空");
            return;
        }
        errorView.setText("");
        showLoading();
        // The token and kid come from the session user; kid goes as a request parameter while the
        // token goes as a header.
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
                    public void onSuccess(BaseModel<Object> object) {
                        handleSuccess((BaseModel) object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        errorView.setText(ret.getMsg());
                    }

                    public void handleSuccess(BaseModel baseModel) {
                        step = 2;
                        showStep(step);
                    }
                });
    }

    private void onSendCodeClick() {
        requestVerifyCode();
    }

    /**
     * The number is read from the shared value input, the same field `submitNewPhone` later reads.
     * Any previously typed code is cleared before the request. Only a successful send starts the
     * countdown, so a failure leaves the button tappable.
     */
    private void requestVerifyCode() {
        final String phone = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorView.setText("手机号不能为空");
            return;
        }
        codeInput.setText("");
        errorView.setText("");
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
                    public void onSuccess(BaseModel<Object> object) {
                        handleSuccess((BaseModel) object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        errorView.setText(ret.getMsg());
                    }

                    public void handleSuccess(BaseModel<Object> baseModel) {
                        errorView.setText("如果您长时间没有收到验证码，您可以重新发送");
                        SnackbarUtils.showShortSnackbar(errorView, "验证码已发送到" + phone + "手机上，请查收");
                        startCountDown();
                    }
                });
    }

    /**
     * Marks the state as counting before building the timer, so the view is disabled at once. The
     * timer runs 120000 ms with 1000 ms ticks.
     */
    private void startCountDown() {
        countdownState = 20;
        setSendCodeState(countdownState);
        countDownTimer = new CountDownTimer(120000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates. For example, 119500 ms remaining shows as 119.
                sendCodeView.setText((millisUntilFinished / 1000L) + "秒");
            }

            @Override
            public void onFinish() {
                // Returning to 10 re-enables the send-code view and restores its "get code" text.
                countdownState = 10;
                setSendCodeState(countdownState);
            }
        }.start();
    }

    /**
     * The phone is checked before the code, so only one error shows at a time. Both values are
     * trimmed, and an empty value stops the method before any request.
     */
    private void submitNewPhone() {
        final String phone = valueInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            errorView.setText("手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            errorView.setText("验证码不能为空");
            return;
        }
        errorView.setText("");
        showLoading();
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
                    public void onSuccess(BaseModel<Object> object) {
                        handleSuccess((BaseModel) object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        errorView.setText(ret.getMsg());
                    }

                    // On success, the OK button is disabled and greyed, the progress is marked
                    // fully done, the new number is stored locally, and the confirmation dialog is
                    // shown.
                    public void handleSuccess(BaseModel<Object> baseModel) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        okButton.setText("完成");
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources().getColor(ParentResources.Color2.divider_color));
                        step = 3;
                        buildSteps(step);
                        stateView.setData(steps);
                        saveMobile(phone);
                        showSuccessDialog(phone);
                    }
                });
    }

    /**
     * The mobile is replaced only for a non-empty number. The user is then written both to
     * preferences under "Login_Info" and back into the session manager.
     */
    private void saveMobile(String phone) {
        User user = SessionManager.getInstance().getUser(this);
        if (!TextUtils.isEmpty(phone)) {
            user.setMobile(phone);
        }
        PrefsHelper.putObject(this, "Login_Info", user);
        SessionManager.getInstance().saveUser(this, user);
    }

    /**
     * The activity finishes only when the dialog is confirmed, carrying the new number in the
     * result.
     */
    private void showSuccessDialog(final String phone) {
        DialogBuilder.getInstance().create(this, "修改手机号成功！", "")
                .setPositiveButton("确定", null)
                .setOnConfirmListener(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finishWithPhone(phone);
                    }
                })
                .show();
    }

    /**
     * Going back at any step returns an empty phone string, which is how a caller can tell this
     * path from a completed change.
     */
    @Override
    public void onBackPressed() {
        finishWithPhone("");
    }

    /**
     * The timer is cancelled first so its `onTick` and `onFinish` stop touching views after the
     * activity finishes.
     */
    private void finishWithPhone(String phone) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Intent intent = new Intent();
        intent.putExtra("phone", phone);
        // RESULT_OK is used for both the success and the back paths.
        setResult(RESULT_OK, intent);
        finish();
    }
}
