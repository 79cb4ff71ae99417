/*
 * Shows a ProgressWebView for the url and title from the intent, reachable through the ARouter
 * path declared on the class. It closes itself when the view reports an added child. initData
 * registers the activity on the default EventBus before setting up the page, and onDestroy
 * unregisters it, so the subscriber is active only while the screen exists. Back handling steps
 * through web history before leaving, just like the header back button.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/parent/WebViewActivityForEvent")
public class WebViewActivityForEvent extends BaseActivity {

    private String url, title;
    private IconTextView backButton, exitButton, rightButton;
    private MarqueeTextView titleView;
    private ProgressWebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_invite_join;
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        setupWebView();
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(R.id.webView);
        backButton = findView(R.id.webview_back);
        exitButton = findView(R.id.webview_exit);
        titleView = findView(R.id.webview_title);
        rightButton = findView(R.id.webview_right);
    }

    private void setupWebView() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getExtras().getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // The listener is attached only when a url is present. A title from the intent always
            // wins over the page's own title, which is used only when the intent gave none.
            webView.setOnWebViewTitleListener(new ProgressWebView.TitleListener() {
                @Override
                public void onTitle(String text) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText(text);
                    }
                }
            });
        }

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every reported child closes the screen. Position 1 posts an EventMessage2 with code
        // 100999 and no payload on the default EventBus; any other position sets result code 1002
        // for the caller.
        webView.setChildListener(new ProgressWebView.ChildListener() {
            @Override
            public void onChildAdd(int position) {
                if (position == 1) {
                    EventBus.getDefault().post(new EventMessage2(100999, null));
                } else {
                    setResult(1002);
                }
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true to consume the back key while web history exists; otherwise the default
        // handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        // Pairs with the register call in initData, so the subscriber does not stay registered
        // once the activity is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, it only logs the code of each EventMessage2. Because the
     * activity is still registered when it posts, it also receives its own 100999 messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage) {
        Logger.logMessage("WebViewActivityForEvent code = " + eventMessage.getCode());
    }
}
