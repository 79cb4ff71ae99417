/*
 * Runs a two-step email change: the user first confirms their password with the server, then
 * enters a new email with a verification code and submits both. The integer step field drives the
 * flow. showStep rebuilds the progress items for it and picks which form to show, onClick sends
 * the OK button to verifyPassword or submitNewEmail by it, and successful server replies move it
 * from 1 to 2 and then to 3. The same input field holds the password in step 1 and the email in
 * step 2. Leaving goes through finishWithEmail, which stops the resend countdown and returns the
 * new email, or an empty string on back, as the "email" extra.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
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
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ProgressView;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.parentmodule.R;

import java.util.ArrayList;
import java.util.List;

public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {

    private MarqueeTextView titleView;
    private IconTextView backButton;
    private TextView tipView;
    private AppCompatEditText emailInput;
    private RelativeLayout codeLayout;
    private AppCompatEditText codeInput;
    private TextView sendCodeButton;
    private AppCompatTextView errorView;
    private Button okButton;
    private ProgressView progressView;

    /**
     * Held so finishWithEmail can cancel a running countdown; stays null until the first code has
     * been sent.
     */
    private CountDownTimer countDownTimer;

    /**
     * Current flow step: 1 is the password check, 2 is new email entry, 3 is done after a
     * successful edit; buildProgressItems treats any value other than 1 or 2 as all steps done.
     */
    private int step = 1;
    // 10: send button idle, 20: countdown running
    private int countdown = 10;
    /**
     * Shared list that buildProgressItems clears and refills; it must be rebuilt before it is
     * passed to progressView.setData, or the bar shows the previous step.
     */
    private List<ProgressView.ProgressItem> progressItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_change_email;
    }

    @Override
    public void initData() {
        // initPage writes to views bound in initView, so initView must already have run.
        initPage();
    }

    @Override
    public void initView() {
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        tipView = findView(R.id.change_email_tip);
        emailInput = findView(R.id.change_email_value);
        codeLayout = findView(R.id.change_email_root_code);
        codeInput = findView(R.id.change_email_code);
        sendCodeButton = findView(R.id.change_passwd_count);
        errorView = findView(R.id.change_email_error);
        okButton = findView(R.id.change_email_ok);
        progressView = findView(R.id.change_email_state);

        okButton.setClickable(true);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void initPage() {
        titleView.setText("修改邮箱");
        showStep(step);
    }

    private void buildProgressItems(int step) {

        // Clearing first keeps exactly two items; without it each step change would append two
        // more to the bar.
        progressItems.clear();

        switch (step) {

            case 1:
                progressItems.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_CURRENT));
                progressItems.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_TODO));
                break;

            case 2:
                progressItems.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
                progressItems.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_CURRENT));
                break;

            default:
                progressItems.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
                progressItems.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_DONE));
                break;
        }
    }

    private void showStep(int step) {

        // Items are built before either form is shown because both show methods hand progressItems
        // to the progress view.
        buildProgressItems(step);

        if (step == 1) {
            showPasswordStep();
        } else {
            showEmailStep();
        }
    }

    private void showEmailStep() {

        progressView.setData(progressItems);
        tipView.setText("邮箱");
        // The password typed in step 1 is still in this shared field, so it is cleared before the
        // email is entered.
        emailInput.setText("");
        emailInput.setHint("请输入邮箱");
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT);
        codeLayout.setVisibility(View.VISIBLE);
        errorView.setText("");
        okButton.setText("发送验证邮件");
        // The send button gets its listener only here, so it does nothing until the email step has
        // been shown.
        sendCodeButton.setOnClickListener(this);
        // countdown is 10 on first entry, so the send button starts enabled.
        setSendButtonState(countdown);
    }

    private void setSendButtonState(int countdownState) {

        // Only 10 enables the button; any other value disables it and leaves the label to the
        // countdown ticks.
        if (countdownState == 10) {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText("获取验证码");
            sendCodeButton.setTextColor(getResources().getColor(R.color.red1));
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.change_phone_bg_red));

        } else {
            sendCodeButton.setTextColor(getResources().getColor(R.color.divider_color));
            sendCodeButton.setClickable(false);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.change_passwd_bg));
        }
    }

    private void showPasswordStep() {

        progressView.setData(progressItems);
        tipView.setText("密码");
        emailInput.setHint("请输入密码");
        codeLayout.setVisibility(View.GONE);
        errorView.setText("");
        okButton.setText("下一步");
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();

        } else if (id == R.id.change_email_ok) {
            // Step 1 checks the password; any later step submits the email, though after a
            // successful edit the button is made unclickable.
            if (step == 1) {
                verifyPassword();
            } else {
                submitNewEmail();
            }

        } else if (id == R.id.change_passwd_count) {
            onSendCodeClick();
        }
    }

    private void verifyPassword() {

        // In this step the shared input holds the password, not an email.
        String password = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            errorView.setText("密码不能为空");
            return;
        }

        errorView.setText("");
        showLoading();

        // Unlike the other two requests, this one also sends the user's kid alongside the
        // password.
        HttpRequests.createSchoolRequest(this, "cloud/verify_password")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(this).getKid())).addHeader("k12code", "cloud")
                .with(this)
                .addParams("password", password)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {

                        // Only a successful check moves to step 2; a failure keeps step at 1 and
                        // shows the server message in errorView.
                        step = 2;
                        showStep(step);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Loading is hidden here rather than in onSuccess and onFail, so neither
                        // of those needs to hide it.
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        errorView.setText(error.getMsg());
                    }
                });
    }

    private void onSendCodeClick() {

        sendVerifyCode();
    }

    private void sendVerifyCode() {

        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        }
        // An earlier code is cleared so it is not submitted together with the new email.
        codeInput.setText("");
        errorView.setText("");

        showLoading();
        HttpRequests.createSchoolRequest(this, "cloud/send_vcode_mail_new")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken()).addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        errorView.setText("如果您长时间没有收到验证邮件，您可以重新发送");
                        SnackbarUtils.showShortSnackbar(errorView, "验证邮件已发送至您的邮箱，请登录邮箱完成验证！");
                        // The countdown starts only after the server accepted the send, so a
                        // failed send leaves the button enabled for a retry.
                        startCountdown();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        errorView.setText(error.getMsg());
                    }
                });
    }

    private void startCountdown() {

        // Any value other than 10 disables the button; 20 marks the running countdown.
        countdown = 20;
        setSendButtonState(countdown);

        // Runs for 120 * 1000 = 120000 ms and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(120 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division shows whole seconds left, e.g. 45500 ms remaining displays 45.
                sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Returning to 10 re-enables the button and restores its idle label.
                countdown = 10;
                setSendButtonState(countdown);
            }
        }.start();
    }

    private void submitNewEmail() {

        // Declared final so the success callback can pass the submitted email on, even if the
        // field is edited while the request is pending.
        final String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            errorView.setText("验证码不能为空");
            return;
        }
        errorView.setText("");

        showLoading();

        HttpRequests.createSchoolRequest(this, "cloud/edit_email")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken()).addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .addParams("vcode", code)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        // After a successful edit the OK button is greyed and disabled so the same
                        // change cannot be sent again; the flow ends when the dialog is confirmed.
                        okButton.setText("完成");
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources().getColor(R.color.divider_color));
                        // Step 3 falls to the default branch, which marks both progress items
                        // done.
                        step = 3;
                        buildProgressItems(step);
                        progressView.setData(progressItems);
                        saveUserEmail(email);
                        showVcodeSentDialog(email);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        errorView.setText(error.getMsg());
                    }
                });
    }

    private void saveUserEmail(String email) {

        User user = SessionManager.getInstance().getUser(this);
        // An empty email leaves the stored one unchanged; the user object is still written back.
        if (!TextUtils.isEmpty(email)) {
            user.setEmail(email);
        }

        // The user is stored twice, in preferences under Login_Info and in the session manager.
        PrefsHelper.putObject(this, "Login_Info", user);
        SessionManager.getInstance().saveUser(this, user);
    }

    private void showVcodeSentDialog(final String email) {
        DialogBuilder.getInstance().create(this, "验证邮件已发送至您的邮箱，请登录邮箱完成验证！", "")
                .setPositiveButton("确定", null)
                .setConfirmListener(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming the dialog returns the new email to the caller.
                        finishWithEmail(email);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Backing out still reports RESULT_OK, only with an empty email, so the caller has to
        // check the extra rather than the result code.
        finishWithEmail("");
    }

    private void finishWithEmail(String email) {
        // Cancelling keeps onTick and onFinish from touching the send button after the activity
        // finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        Intent intent = new Intent();
        intent.putExtra("email", email);
        setResult(RESULT_OK, intent);
        finish();
    }

}
