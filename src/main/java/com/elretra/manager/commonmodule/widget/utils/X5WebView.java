package com.elretra.manager.commonmodule.widget.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The app's web page view on the Tencent X5 engine, set up for the school's web pages: JavaScript
 * and DOM storage on, pages fitted to the screen width.
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
        // Both constructors apply the same settings, so a view inflated from a layout behaves like
        // one built in code.
        initSettings();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        // Wide viewport together with overview mode fits a page to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Used for pages that do not declare their own charset.
        settings.setDefaultTextEncodingName("utf-8");
    }
}
