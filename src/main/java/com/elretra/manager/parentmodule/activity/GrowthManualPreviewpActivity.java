/*
 * Full-screen viewer that loads a web page whose path comes from the launching intent's data. Its
 * previous and next buttons drive the page through the script function steve_change. The back key
 * walks the web history before leaving, and the web view is destroyed with the activity.
 */
package com.elretra.manager.parentmodule.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.utils.TextUtils;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

public class GrowthManualPreviewpActivity extends BaseActivity{

    private ProgressWebView webView;
    private ImageView closeButton;
    private TextView lastButton, nextButton;
    private String url, pendingAction;

    /**
     * requestWindowFeature only works before the content view is set, so this must run before the
     * layout is inflated. The flags hide the status bar.
     */
    @Override
    public void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public int getLayoutId() {
        return ParentResources.layout.activity_growth_manual_layout;
    }

    @Override
    public void initViews() {
        webView = (ProgressWebView) findView(ParentResources.id.webView);
        closeButton = (ImageView) findView(ParentResources.id.ivClose);
        lastButton = (TextView) findView(ParentResources.id.tvLast);
        nextButton = (TextView) findView(ParentResources.id.tvNext);
    }

    @Override
    public void initData() {

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();

        // The path is everything two characters past the first '=', so the '=' and the character
        // after it are skipped. For example, data ending in page=/m/1 gives m/1, which is appended
        // to the base URL. With no data, url stays null and nothing loads.
        if (!TextUtils.isEmpty((CharSequence) dataString)) {
            String path = dataString.substring(dataString.indexOf("=")+2);
            this.url = Utils.getBaseUrl() + path;
        }

        loadPage();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its action string as the argument to steve_change in the
                // loaded page.
                pendingAction = "prop";
                webView.executeJs("steve_change(\"" + pendingAction + "\")");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = "next";
                webView.executeJs("steve_change(\"" + pendingAction + "\")");
            }
        });
    }

    private void loadPage() {
        if (!TextUtils.isEmpty((CharSequence) url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and is consumed. Only when there is no history
        // does the default handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
