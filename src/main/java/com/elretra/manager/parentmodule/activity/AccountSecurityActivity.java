/*
 * Account-security screen whose layout and fields depend on the session's user type. Type 2 gets a
 * layout with phone and email rows, and any other type gets a layout showing the kid value.
 * initView binds only the views of the chosen layout, so the phone, email and kid fields stay null
 * in the other mode, and loadAccountInfo branches on the same test. Changing the password opens a
 * page, while phone and email changes return their new values through onActivityResult.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        // Must agree with the user-type checks in initView and loadAccountInfo, since each branch
        // binds views that exist only in its own layout.
        if (SessionManager.getInstance().getUserType() == 2) {
            return ParentResources.Layout.activity_account_security;
        } else {
            return ParentResources.Layout.activity_student_security;
        }
    }

    @Override
    public void initData() {
        loadAccountInfo();
    }

    private MarqueeTextView titleView;
    private IconTextView backButton;
    private RelativeLayout changePassLayout;
    private RelativeLayout changePhoneLayout;
    private RelativeLayout changeEmailLayout;
    private TextView phoneText;
    private TextView emailText;
    private TextView kidText;
    private String phone;
    private String email;
    private String kid;

    @Override
    public void initView() {
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        changePassLayout = (RelativeLayout) findView(ParentResources.Id.security_change_pass);
        if (SessionManager.getInstance().getUserType() == 2) {
            changePhoneLayout = (RelativeLayout) findView(ParentResources.Id.security_change_phone);
            changeEmailLayout = (RelativeLayout) findView(ParentResources.Id.security_change_email);
            phoneText = (TextView) findView(ParentResources.Id.tvPhone);
            emailText = (TextView) findView(ParentResources.Id.tvEmail);
            changePhoneLayout.setOnClickListener(this);
            changeEmailLayout.setOnClickListener(this);
        } else {
            kidText = (TextView) findView(ParentResources.Id.tvKid);
        }
        backButton.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
    }

    private void loadAccountInfo() {
        titleView.setText("账号安全");
        if (SessionManager.getInstance().getUserType() == 2) {
            phone = SessionManager.getInstance().getUser(this).getMobile();
            email = SessionManager.getInstance().getUser(this).getEmail();

            // Empty or null values show the placeholder "暂无" instead of a blank row.
            phoneText.setText(TextUtils.isEmpty(phone) ? "暂无" : phone);
            emailText.setText(TextUtils.isEmpty(email) ? "暂无" : email);
        } else {
            // The kid comes from the personal info and is turned into a string, not from the user
            // object used for type 2.
            kid = String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getKid());
            kidText.setText(TextUtils.isEmpty(kid) ? "暂无" : kid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the screen; a cancelled change leaves the shown value as it was.
        // The request codes match the ones used in onClick: 101 for phone, 102 for email.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                String phoneStr = data.getStringExtra("phone");
                // An empty returned value keeps the old text rather than blanking it.
                if (!TextUtils.isEmpty(phoneStr)) {
                    phoneText.setText(phoneStr);
                }
            } else if (requestCode == 102) {
                String emailStr = data.getStringExtra("email");
                if (!TextUtils.isEmpty(emailStr)) {
                    emailText.setText(emailStr);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.normal_topbar_back) {
            onBackPressed();
        } else if (id == ParentResources.Id.security_change_pass) {
            // The password page is opened with a relative path in "url" and a page name in "name"
            // for ChangePassActivity to use.
            openActivity(new Intent(this, ChangePassActivity.class).putExtra("url", "mobile/mb_password/mb_password_edit").putExtra("name", "修改密码"));
        } else if (id == ParentResources.Id.security_change_phone) {
            startActivityForResult(new Intent(this, ChangePhoneActivity.class), 101);
        } else if (id == ParentResources.Id.security_change_email) {
            startActivityForResult(new Intent(this, ChangeEmailActivity.class), 102);
        }
    }
}
