/*
 * Changes the account email in two steps. Step 1 checks the current password with the server. Step
 * 2 takes a new address, mails a verification code to it and submits the address with the code.
 * The step field decides what the shared input field and the ok button mean, and showStep rebuilds
 * the progress items and reconfigures the same views for each step. A two-minute CountDownTimer
 * and countdownState decide whether the code button can be pressed. On success the new email is
 * set as the activity result and a dialog closes the page.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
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
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ProgressView;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class ChangeEmailActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    TextView tipView;
    AppCompatEditText valueInput;
    RelativeLayout codeLayout;
    AppCompatEditText codeInput;
    TextView countButton;
    AppCompatTextView errorView;
    Button okButton;
    ProgressView progressView;

    private CountDownTimer countDownTimer;

    /**
     * 1 is password entry, 2 is email entry and 3 is finished. Only the success handlers of
     * verifyPassword and submitNewEmail move it forward.
     */
    private int step = 1;
    /**
     * 10 means the code button is idle and clickable. startCountdown sets 20, and any value other
     * than 10 disables the button until onFinish restores 10.
     */
    private int countdownState = 10;
    /**
     * The same list object is cleared and refilled by setupSteps, then handed to progressView.
     */
    private List<ProgressView.ProgressItem> steps = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_change_email;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        tipView = (TextView) findView(ResourceIds.IdRes.change_email_tip);
        valueInput = (AppCompatEditText) findView(ResourceIds.IdRes.change_email_value);
        codeLayout = (RelativeLayout) findView(ResourceIds.IdRes.change_email_root_code);
        codeInput = (AppCompatEditText) findView(ResourceIds.IdRes.change_email_code);
        countButton = (TextView) findView(ResourceIds.IdRes.change_passwd_count);
        errorView = (AppCompatTextView) findView(ResourceIds.IdRes.change_email_error);
        okButton = (Button) findView(ResourceIds.IdRes.change_email_ok);
        progressView = (ProgressView) findView(ResourceIds.IdRes.change_email_state);
    }

    @Override
    public void initData() {

        titleView.setText("修改邮箱");
        backButton.setOnClickListener(this);
        okButton.setClickable(true);
        okButton.setOnClickListener(this);

        showStep(step);
    }

    /**
     * Any step other than 1 or 2, such as 3, marks both items done.
     */
    private void setupSteps(int step) {
        steps.clear();

        if (step == 1) {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_CURRENT));
            steps.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_TODO));
        } else if (step == 2) {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
            steps.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_CURRENT));
        } else {
            steps.add(new ProgressView.ProgressItem("确认密码", ProgressView.STATE_DONE));
            steps.add(new ProgressView.ProgressItem("修改邮箱", ProgressView.STATE_DONE));
        }
    }

    /**
     * Every step other than 1, including 3, shows the email layout.
     */
    private void showStep(int step) {
        setupSteps(step);

        if (step == 1) {
            showPasswordStep();
        } else {
            showEmailStep();
        }
    }

    /**
     * The input is cleared because it still holds the password typed in step 1. The code button's
     * click listener is set only here, so that button is inert during the password step.
     */
    private void showEmailStep() {
        progressView.setData(steps);
        tipView.setText("邮箱");
        valueInput.setText("");
        valueInput.setHint("请输入邮箱");
        valueInput.setInputType(InputType.TYPE_CLASS_TEXT);

        codeLayout.setVisibility(View.VISIBLE);
        errorView.setText("");
        okButton.setText("发送验证邮件");
        countButton.setOnClickListener(this);

        // Restores the code button to match the countdown state held in countdownState.
        updateCountButton(countdownState);
    }

    /**
     * The idle state resets the label to "获取验证码". The counting state leaves the label alone
     * because onTick rewrites it every second.
     */
    private void updateCountButton(int state) {

        if (state == 10) {
            // 可点击
            countButton.setClickable(true);
            countButton.setText("获取验证码");
            countButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
            countButton.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.change_phone_bg_red));
        } else {
            // 倒计时中
            countButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.divider_color));
            countButton.setClickable(false);
            countButton.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.change_passwd_bg));
        }
    }

    /**
     * Input type and text are left as the layout defines them. Only the hint, the hidden code row
     * and the button label change.
     */
    private void showPasswordStep() {

        progressView.setData(steps);
        tipView.setText("密码");
        valueInput.setHint("请输入密码");

        codeLayout.setVisibility(View.GONE);
        errorView.setText("");
        okButton.setText("下一步");
    }

    // ===== 点击事件 =====
    @Override
    public void onClick(View v) {
        // The ok button means verify in step 1 and submit for any later step. After a successful
        // submit it is made unclickable.
        int id = v.getId();
        if (id == ResourceIds.IdRes.change_email_ok) {
            if (step == 1) {
                verifyPassword();
            } else {
                submitNewEmail();
            }
        } else if (id == ResourceIds.IdRes.change_passwd_count) {
            sendCode();
        } else if (id == ResourceIds.IdRes.normal_topbar_back) {
            onBackPressed();
        }
    }

    // ===== 第一步：校验密码 =====
    private void verifyPassword() {

        // The trimmed password is checked only for emptiness before it is sent with the session
        // user's token and kid.
        String pwd = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            errorView.setText("密码不能为空");
            return;
        }

        errorView.setText("");
        showLoading();

        HttpRequests.createSchoolRequest(this, "cloud/verify_password")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(this).getKid()))
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("password", pwd)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleModel(response);
                    }


                    @Override
                    public void onFail(ws_ret ws_ret) {
                        errorView.setText(ws_ret.getMsg());
                    }

                    // Success carries no data that is read. Setting the step field first makes the
                    // next ok click route to submitNewEmail.
                    public void handleModel(BaseModel<Object> response) {
                        //成功，进入第二步
                        ChangeEmailActivity.this.step = 2;
                        showStep(step);
                    }
                });
    }

    // ===== 第二步：发送验证码 =====
    private void sendCode() {
        sendVerifyEmail();
    }

    /**
     * The address is checked only for emptiness. The code field is cleared so that an earlier code
     * is not submitted with a new mail. The countdown starts only when the send succeeds, so a
     * failed send leaves the button clickable.
     */
    private void sendVerifyEmail() {
        String email = valueInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        }

        codeInput.setText("");
        errorView.setText("");
        showLoading();

        HttpRequests.createSchoolRequest(this, "cloud/send_vcode_mail_new")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleModel(response);
                    }


                    @Override
                    public void onFail(ws_ret ws_ret) {
                        errorView.setText(ws_ret.getMsg());
                    }

                    public void handleModel(BaseModel<Object> response) {
                        errorView.setText("如果您长时间没有收到验证邮件，您可以重新发送");
                        showMessage("验证邮件已发送至您的邮箱，请登录邮箱完成验证！");
                        startCountdown();
                    }
                });
    }

    private void startCountdown() {

        countdownState = 20;
        updateCountButton(countdownState);

        // 2 * 60 * 1000 = 120000 ms with a tick every 1000 ms, so the label counts down in whole
        // seconds from about 120 until onFinish makes the button clickable again.
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                countButton.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                countdownState = 10;
                updateCountButton(countdownState);
            }
        }.start();
    }

    // ===== 最后一步：修改邮箱 =====
    private void submitNewEmail() {

        // Both fields are read when the ok button is pressed and must be non-empty. The email is
        // checked first, so an empty email hides any code error.
        String email = valueInput.getText().toString().trim();
        String codeStr = codeInput.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            errorView.setText("邮箱不能为空");
            return;
        }

        if (TextUtils.isEmpty(codeStr)) {
            errorView.setText("验证码不能为空");
            return;
        }

        errorView.setText("");
        showLoading();

        HttpRequests.createSchoolRequest(this, "cloud/edit_email")
                .addHeader("k12av", "1.1")
                .addHeader("k12token", SessionManager.getInstance().getUser(this).getToken())
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("email", email)
                .addParams("vcode", codeStr)
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleModel(response);
                    }


                    @Override
                    public void onFail(ws_ret ws_ret) {
                        errorView.setText(ws_ret.getMsg());
                    }

                    // Disables the ok button and marks both progress items done without calling
                    // showStep, so the typed values stay on screen. The result intent is set
                    // before the dialog, so the caller receives the email when the page finishes.
                    public void handleModel(BaseModel<Object> response) {

                        okButton.setText("完成");
                        okButton.setClickable(false);
                        okButton.setBackgroundColor(getResources()
                                .getColor(ResourceIds.ColorRes.divider_color));

                        step = 3;
                        setupSteps(step);
                        progressView.setData(steps);

                        // 回传数据
                        Intent result = new Intent();
                        result.putExtra("email", email);
                        setResult(Activity.RESULT_OK, result);

                        showSuccessDialog(email);
                    }
                });
    }


    // ===== 成功弹窗 =====
    private void showSuccessDialog(String newEmail) {
        // The dialog's confirm button leaves through exitPage, the same path as the back button.
        MessageDialog2.show(this, "", "修改邮箱成功", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int d) {
                exitPage();
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Cancelling the timer keeps onFinish from touching the code button after the activity has
     * finished. When no code was ever sent, the timer is null and is skipped.
     */
    private void exitPage() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }
}
