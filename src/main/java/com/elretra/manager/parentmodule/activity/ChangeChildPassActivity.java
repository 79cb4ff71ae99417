/*
 * Opens a web page for changing a child's password, with a fixed title. The page URL is filled
 * from the signed-in user's kid and the "child_kid" extra. The back button goes through
 * onBackPressed, and the exit button finishes the activity directly.
 */
package com.elretra.manager.parentmodule.activity;

import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.api.ParentUrls;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

public class ChangeChildPassActivity extends BaseActivity{
    private ProgressWebView webView;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView exitButton;



    @Override
    public int getLayoutId() {
        return ParentResources.layout.activity_change_pass;
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(ParentResources.id.change_pwd_webview);
        titleView = (MarqueeTextView) findView(ParentResources.id.webview_title);
        backButton = (IconTextView) findView(ParentResources.id.webview_back);
        exitButton = (IconTextView) findView(ParentResources.id.webview_exit);


    }

    @Override
    public void initData() {
        titleView.setText("修改密码");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both values fill the format string's placeholders in order, the user's own kid first and
        // the child's second.
        String myKid = String.valueOf(SessionManager.getInstance().getUser(this).getKid());
        // getStringExtra returns null when the extra is missing, and String.valueOf then gives the
        // text "null" in the URL.
        String childKid = getIntent().getStringExtra("child_kid");
        String url = String.format(ParentUrls.passwordEditKidUrl, myKid, String.valueOf(childKid));
        webView.loadUrl(url);

    }

}
