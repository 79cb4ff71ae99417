/*
 * A WebView with JavaScript and DOM storage turned on that shows a thin progress bar while pages
 * load and passes page events to optional listeners. The constructor installs a WebChromeClient
 * for progress, titles and file choosing. It also installs a WebViewClient that keeps http and
 * https links in the view and hands any other URL to the scheme listener or, when none is set, to
 * an ACTION_VIEW intent. Listeners can be set at any time after construction, because the clients
 * read the fields on each callback.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView; 把页面标题、非 http 链接(页面与应用约定的 scheme)和选择文件交给页面处理
 */
public class ProgressWebView extends WebView {

    public interface WebViewTitleListener {
        void onReceivedTitle(String title);
    }

    public interface WebViewSchemeListener {
        void onSchemeReceived(String url);
    }

    public interface OnFileChooserListener {
        void onFileChooser(ValueCallback<Uri[]> callback);
    }

    /**
     * Each listener may stay null; every callback checks for null before using it.
     */
    private ProgressBar progressBar;
    private WebViewTitleListener titleListener;
    private WebViewSchemeListener schemeListener;
    private OnFileChooserListener fileChooserListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar matches the WebView's width and is 3 dp high, which is 6 px at density 2.0. x
        // and y of 0 pin it to the top-left through WebView's absolute layout params.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density), 0, 0));
        addView(progressBar);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden only at exactly 100; any later progress below 100 shows it
                // again.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleListener != null) {
                    titleListener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false lets the WebView cancel the request itself. Returning true hands
                // the callback to the listener, which must eventually call onReceiveValue.
                if (fileChooserListener == null) {
                    return false;
                }
                fileChooserListener.onFileChooser(filePathCallback);
                return true;
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https return false, so the WebView loads them in place. Every other URL
                // ends with true, so the WebView never tries to load it itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                if (schemeListener != null) {
                    schemeListener.onSchemeReceived(url);
                } else {
                    // A page link in the app's own scheme (k12tob://) opens the screen that declares it.
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });
    }

    public void setOnWebViewTitleListener(WebViewTitleListener listener) {
        this.titleListener = listener;
    }

    public void setOnWebViewGetSchemeListener(WebViewSchemeListener listener) {
        this.schemeListener = listener;
    }

    public void setOnFileChooser(OnFileChooserListener listener) {
        this.fileChooserListener = listener;
    }
}
