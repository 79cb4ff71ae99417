/*
 * Hosts a page loaded from the srcUrl layout attribute, with JavaScript and DOM storage enabled
 * and every console message from the page written to Logger. When the isCapture attribute is true,
 * a JsBridge is exposed to the page under the name "android". The bridge turns calls from the page
 * into calls on the RecordCallbackAdapter given to setJavaScriptCallBack. Native code calls back
 * into the page through evaluateScript.
 */
package com.elretra.manager.parentmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.parentmodule.ParentResources;

public class AnalysisReportWebView extends WebView {

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the view. Bridge methods post here so that the adapter runs on that thread.
     */
    private Handler                  handler  = new Handler();
    private String                   srcUrl;
    private String                   interfaceName;
    private String                   scriptPrefix;
    /**
     * Set once from the isCapture attribute before initWebView runs; it only decides whether
     * JsBridge is registered.
     */
    private boolean                  capture;
    /**
     * May be null until setJavaScriptCallBack is called; every bridge method checks for null and
     * then drops the event.
     */
    public RecordCallbackAdapter javaScriptCallback;

    public AnalysisReportWebView(Context context) {
        this(context, null);
    }

    public AnalysisReportWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({
            "NewApi",
            "AddJavascriptInterface"
    })
    public AnalysisReportWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interfaceName = "android";
        this.scriptPrefix = "javascript:";
        // Attributes must be read before initWebView, because capture and srcUrl are used there;
        // isCapture defaults to false, so a view without it gives the page no bridge.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ParentResources.Styleable.AnalysisReportWebView);
        this.srcUrl = typedArray.getString(ParentResources.Styleable.AnalysisReportWebView_srcUrl);
        this.capture = typedArray.getBoolean(ParentResources.Styleable.AnalysisReportWebView_isCapture, false);
        typedArray.recycle();
        initWebView();
    }

    @SuppressLint({
            "SetJavaScriptEnabled",
            "NewApi"
    })
    private void initWebView() {
        setWebChromeClient(new ConsoleLogClient());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Registered before loadUrl so that the "android" object is in place for the page being
        // loaded.
        if (this.capture) {
            addJavascriptInterface(new JsBridge(), this.interfaceName);
        }
        loadUrl(this.srcUrl);
    }

    /**
     * Runs script in the loaded page; any exception is passed to e.printStackTrace() rather than thrown to the
     * caller.
     */
    public void evaluateScript(String script) {
        try {
            // On API 19 and up the script runs through evaluateJavascript with a null callback, so
            // any result is dropped; older versions load it as a "javascript:" URL built from
            // scriptPrefix.
            if (Build.VERSION.SDK_INT >= 19) {
                evaluateJavascript(script, null);
            } else {
                loadUrl(new StringBuffer(this.scriptPrefix).append(script).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setJavaScriptCallBack (RecordCallbackAdapter javaScriptCallback) {
        this.javaScriptCallback = javaScriptCallback;
    }

    @SuppressLint("JavascriptInterface")
    public class JsBridge {

        @JavascriptInterface
        public void viewCapture(String[] ans) {
            if (javaScriptCallback != null) {
                javaScriptCallback.onResult(ans);
            }
        }

        @JavascriptInterface
        public void viewComplete(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        // Status 0 maps to onFinish; any other value, such as 1 or -1, maps to
                        // onStop.
                        if (status == 0) {
                            javaScriptCallback.onFinish();
                        } else {
                            javaScriptCallback.onStop();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsLoadComplete() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onStart();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onAnalysisClick() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onCancel();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getAns(final String ans) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onWarning(ans);
                    }
                }
            });
        }

        @JavascriptInterface
        public void getUuid(final String uuid) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (javaScriptCallback != null) {
                        javaScriptCallback.onError(uuid);
                    }
                }
            });
        }
    }

    private class ConsoleLogClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Logger.logMessage("webview_log " + " " + consoleMessage.message() + " -- From line "
                                      + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            // Returning true marks the message as handled by this client, so only the Logger line
            // is produced for it.
            return true;
        }
    }
}
