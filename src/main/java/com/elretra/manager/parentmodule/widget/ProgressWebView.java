/*
 * WebView that adds its own loading bar as a child view, turns on JavaScript and DOM storage, and
 * keeps link navigation inside itself. Chrome-client events drive the bar and forward titles and
 * file-chooser requests to listeners set by the hosting screen. Pages call the child bridge, which
 * posts each call to the UI thread before it reaches the ChildListener. executeJs chooses
 * evaluateJavascript or a javascript: URL depending on API level.
 */
package com.elretra.manager.parentmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar on top. It reports the page title, hands file inputs to the
 * screen, and lets pages report an added child through the "child" JavaScript object
 * (child.onChildAdd(position)).
 */
public class ProgressWebView extends WebView {

    public interface TitleListener {
        void onTitle(String title);
    }

    public interface FileChooserListener {
        void onFileChooser(ValueCallback<Uri[]> valueCallback);
    }

    public interface ChildListener {
        void onChildAdd(int position);
    }

    private ProgressBar progressBar;
    private TitleListener titleListener;
    private FileChooserListener fileChooserListener;
    private ChildListener childListener;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style makes setProgress draw a determinate bar rather than a spinner.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // 3 dp converted to pixels; for example, at density 3.0 this gives 9 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        // WebView's own LayoutParams with x and y at 0 pin the bar to the top-left corner.
        progressBar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        addView(progressBar);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same view, and returning true stops the system from
                // handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new load reports
                // less.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The listener is optional; titles received before it is set are not replayed.
                if (titleListener != null) {
                    titleListener.onTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // With no listener, returning false means no chooser was shown. Returning true
                // obliges the listener to answer the callback eventually.
                if (fileChooserListener == null) {
                    return false;
                }
                fileChooserListener.onFileChooser(filePathCallback);
                return true;
            }
        });
        // Registered in the constructor, so pages see it as window.child from the first load.
        addJavascriptInterface(new ChildBridge(), "child");
    }

    public void setOnWebViewTitleListener(TitleListener listener) {
        this.titleListener = listener;
    }

    public void setOnFileChooser(FileChooserListener listener) {
        this.fileChooserListener = listener;
    }

    public void setChildListener(ChildListener listener) {
        this.childListener = listener;
    }

    /**
     * Runs script in the loaded page.
     */
    public void executeJs(String script) {
        // evaluateJavascript exists only from API 19; older versions fall back to loading a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    private class ChildBridge {
        @JavascriptInterface
        public void onChildAdd(final int position) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (childListener != null) {
                        childListener.onChildAdd(position);
                    }
                }
            });
        }
    }
}
