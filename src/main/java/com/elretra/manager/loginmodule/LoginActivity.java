/*
 * Login screen that logs in either with a password or with an SMS verification code, chosen by a
 * session flag. Clicks are dispatched by view id to login, code sending, or web pages opened
 * through the router with a URL and a title. In code mode the send-code view is disabled for a
 * 60-second countdown once the server accepts a send request. A login is run by LoginPresenter,
 * which reports back through the callback methods; these hide the loading indicator and, on
 * success, open the advert screen and finish.
 */
package com.elretra.manager.loginmodule;

import android.jiang.com.library.ws_ret;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;

@Route(path = "/loginK/LoginActivity")
public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginPresenter.LoginCallback {

    private EditText usernameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView resetAccountView;
    private TextView resetPasswordView;
    private TextView policyView;
    private TextView codeView;
    private CountDownTimer countDownTimer;
    /**
     * Read when the activity is constructed, so initView sees the mode whether or not initData has
     * run yet; initData reads it again.
     */
    private boolean isCodeLogin = SessionManager.getInstance().getCodeLogin();
    /**
     * Countdown state for updateCodeButton: 10 means the send-code view is ready and any other
     * value (startCountDown uses 20) means it is disabled.
     */
    private int codeCountdown = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    @Override
    public void initView() {
        usernameEdit = (EditText) findView(R.id.login_username_edit);
        passwordEdit = (EditText) findView(R.id.login_password_edit);
        codeView = (TextView) findView(R.id.login_code_tv);
        loginButton = (Button) findView(R.id.login_login);
        resetAccountView = (TextView) findView(R.id.login_reset_account);
        resetPasswordView = (TextView) findView(R.id.login_reset_password);
        policyView = (TextView) findView(R.id.login_policy);
        resetAccountView.setClickable(true);
        resetAccountView.setOnClickListener(this);
        loginButton.setClickable(true);
        loginButton.setOnClickListener(this);
        policyView.setClickable(true);
        policyView.setOnClickListener(this);
        // In code mode the password field takes the verification code and reset-password is
        // hidden; in password mode this method leaves the code view untouched, so its layout
        // default applies.
        if (isCodeLogin) {
            resetPasswordView.setVisibility(View.GONE);
            codeView.setVisibility(View.VISIBLE);
            codeView.setClickable(true);
            codeView.setOnClickListener(this);
            // The starting value 10 puts the send-code view in its ready state.
            updateCodeButton(codeCountdown);
            passwordEdit.setHint("验证码");
        } else {
            resetPasswordView.setVisibility(View.VISIBLE);
            resetPasswordView.setClickable(true);
            resetPasswordView.setOnClickListener(this);
            passwordEdit.setHint("密码");
        }
    }

    @Override
    public void initData() {
        isCodeLogin = SessionManager.getInstance().getCodeLogin();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.login_login) {
            login();
        } else if(id == R.id.login_reset_account) {
            ARouter.getInstance().build("/login/WebViewNormalActivity")
                    .withString("url", PrefKeys.BASE_URL + "mobile/mb_active").withString("title", "账号激活")
                    .navigation();
        } else if(id == R.id.login_reset_password) {
            gotoResetPassword();
        } else if(id == R.id.login_policy) {
            ARouter.getInstance().build("/login/WebViewNormalActivity")
                    .withString("url", PrefKeys.BASE_URL + "home/policy")
                    .withString("title", "使用条款和隐私政策")
                    .navigation();
        } else if(id == R.id.login_code_tv) {
            sendVerifyCode();
        }
    }

    /**
     * Only the ready state sets the label; the disabled branch keeps the current text, which
     * onTick overwrites every second.
     */
    private void updateCodeButton(int countdownState) {
        if(countdownState == 10) {
            codeView.setClickable(true);
            codeView.setText("获取验证码");
            codeView.setTextColor(getResources().getColor(R.color._007AFF));
        } else {
            codeView.setTextColor(getResources().getColor(R.color._4a4a4a));
            codeView.setClickable(false);
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String username = usernameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(username)) {
            showMessage("手机号不能为空");
            return;
        }
        // Clears any previously typed code before a new one is requested.
        passwordEdit.setText("");
        showLoading();
        // Sends the trimmed mobile number with type "1" and the extra headers; hideLoading sits in
        // onAfter so the indicator is cleared on both success and failure.
        HttpRequests.createNoCodeRequest(this, "cloud/send_vcode")
                .addHeader("k12av", "1.1")
                .addHeader("k12code", "cloud")
                .with(this)
                .addParams("mobile", username)
                .addParams("type", "1")
                .build().execute(new BaseHttpCallback<BaseModel<Object>>() {
            @Override
            public void onSuccess(BaseModel<Object> o) {
                onModelSuccess(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(error.getMsg());
            }

            // The countdown starts only after the server accepts the request, so a failed send
            // leaves the view clickable.
            public void onModelSuccess(BaseModel<Object> baseModel) {
                showMessage("验证码发送成功！");
                startCountDown();
            }
        });
    }

    private void startCountDown() {
        // Any value other than 10 disables the view for the duration of the countdown.
        codeCountdown = 20;
        updateCodeButton(codeCountdown);
        // Runs 60 seconds with one tick per second; for example, millisUntilFinished 59400 divided
        // by 1000 shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeView.setText(millisUntilFinished / 1000 + "秒可重发");
                codeView.setTextColor(getResources().getColor(R.color._4a4a4a));
            }

            @Override
            public void onFinish() {
                // Resetting to 10 restores the clickable "get code" state.
                codeCountdown = 10;
                updateCodeButton(codeCountdown);
            }
        }.start();
    }

    private void gotoResetPassword() {
        ARouter.getInstance().build("/login/WebViewNormalActivity")
                .withString("url", PrefKeys.BASE_URL + "mobile/mb_password")
                .withString("title", "忘记密码").navigation();
    }

    private void login() {

        // Unlike sendVerifyCode these values are not trimmed, so a username of only spaces passes
        // checkInput.
        final String username = usernameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        if (checkInput(username, password)) {

            // A new presenter is built for each attempt with false as its fourth argument; loading
            // is shown here and hidden again by whichever of the three callbacks fires.
            LoginPresenter presenter = new LoginPresenter(this, username, password, false);
            presenter.setLoginCallBack(this);
            showLoading();
            // Code mode calls startLogin and password mode calls login; both get the password
            // field's text, which holds the code in code mode.
            if(isCodeLogin) {
                presenter.startLogin();
            } else {
                presenter.login();
            }
        }
    }

    /**
     * Checks the username first and stops at the first empty field, showing its message and
     * returning false.
     */
    private boolean checkInput(String userName, String psd) {
        if (TextUtils.isEmpty(userName)) {
            showMessage("请输入用户名");
            return false;
        }

        if (TextUtils.isEmpty(psd)) {
            showMessage("请输入密码");
            return false;
        }
        return true;
    }

    @Override
    public void onLoginFailed(String msg) {
        hideLoading();
        showMessage(msg);
    }

    @Override
    public void onLoginFinished() {
        hideLoading();
        gotoAdvert();
    }

    /**
     * Navigates first, then cancels the timer and finishes so the login screen does not stay
     * behind the advert screen.
     */
    public void gotoAdvert() {
        ARouter.getInstance().build("/splash/K12AdvertActivity").navigation();
        cancelTimerAndFinish();
    }

    @Override
    public void onLoginCancelled() {
        hideLoading();
    }

    /**
     * Replaces the default back behaviour so the countdown is cancelled before finishing.
     */
    @Override
    public void onBackPressed() {
        cancelTimerAndFinish();
    }

    /**
     * The null check is needed because the timer exists only after a code has been sent
     * successfully.
     */
    private void cancelTimerAndFinish() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }
}
