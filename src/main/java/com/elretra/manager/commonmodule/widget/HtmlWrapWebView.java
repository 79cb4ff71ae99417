/*
 * Wraps an HTML fragment in a full page with a UTF-8 charset, a device-width viewport with zoom
 * turned off, body padding, word wrapping and images scaled down to the view width, then loads it
 * through loadDataWithBaseURL. Both constructors enable JavaScript. setHtml is an alias of
 * loadHtml.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows an HTML fragment (a question body or its analysis) wrapped in a page that fits the
 * screen width, on a given background colour.
 */
public class HtmlWrapWebView extends WebView {

    public HtmlWrapWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public HtmlWrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    public void loadHtml(String html) {
        // White is the default background.
        loadHtml(html, "#ffffff");
    }

    public void loadHtml(String html, String backgroundColor) {
        // The colour is inserted as CSS text, so any CSS colour value such as #f5f5f5 works.
        String page = "<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>body{margin:0;padding:8px;word-wrap:break-word;background-color:" + backgroundColor + ";}"
                + "img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>";
        // With a null base URL, relative URLs in the fragment have no page address to resolve
        // against.
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    public void setHtml(String html) {
        loadHtml(html);
    }

    public void setHtml(String html, String backgroundColor) {
        loadHtml(html, backgroundColor);
    }
}
