/*
 * Shows one question in a WebView by filling a bundled HTML page with data fetched from the
 * server. initData reads the "number" and "uuid" extras and asks question/public/question_details
 * for that uuid. The first returned entry is serialized to JSON. If its parse, parse_key, title
 * and title_key are all empty, the empty view replaces the WebView. Otherwise the asset page is
 * loaded, and only after it finishes is the JavaScript fill function called with the number, the
 * question JSON and the user's file value.
 */
package com.elretra.manager.teachermodule.activity;

import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoxueDetailDetailsModel;

import java.math.BigDecimal;

public class CheckSubjectDetailActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        if(view.getId()== ResourceIds.IdRes.normal_topbar_back){
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes.activity_check_subject_detail;
    }
    /**
     * Asset page that onPageFinished compares against, so fill only runs for this page.
     */
    private final String pageUrl = "file:///android_asset/PracticeQuestion.html";
    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    WebView webView;
    TextView emptyView;

    @Override
    public void initViews() {
        backButton= (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView= (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        rightButton= (IconTextView) findView(ResourceIds.IdRes.normal_topbar_right2);
        webView= (WebView) findView(ResourceIds.IdRes.web_view);
        emptyView= (TextView) findView(ResourceIds.IdRes.tv_null_data);
        backButton.setOnClickListener(this);
    }
    private String number,uuid;
    @Override
    public void initData() {
        titleView.setText("查看题目");
        number = getIntent().getStringExtra("number");
        uuid = getIntent().getStringExtra("uuid");
        loadQuestionDetails();
    }
    /**
     * Set in handleResponse just before initWebView, so it holds the question by the time the page
     * finishes loading.
     */
    private String questionJson;
    private void initWebView() {
        // 针对js的交互
        PracticeWebViewClient client = new PracticeWebViewClient();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(client);
        // 获得webview的一些设置
        WebSettings settings = webView.getSettings();
        // JavaScript is needed both by the page itself and by the javascript: URL that
        // fillQuestion loads.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);


        webView.loadUrl(pageUrl);
    }
    private void fillQuestion() {
        User user = SessionManager.getInstance().getUser(this);
        if (!TextUtils.isEmpty(questionJson)) {
            Gson gson = new GsonBuilder().create();
            // Replacing % with %25 keeps literal percent signs in the data from being read as URL
            // escapes, since loadUrl decodes javascript: URLs.
            webView.loadUrl(("javascript:fill(" + toScriptValue(number) + "," + questionJson + "," + gson.toJson(String.valueOf(user.getFile())) + ")").replace("%", "%25"));
        }
    }

    /**
     * Turns the number into a JavaScript argument: null becomes the literal null, and numeric text
     * becomes a bare number (" 12 " gives 12). Anything else becomes a quoted JSON string ("A3"
     * gives "A3" with quotes).
     */
    private static String toScriptValue(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return new BigDecimal(value.trim()).toString();
        } catch (NumberFormatException e) {
            return new GsonBuilder().create().toJson(value);
        }
    }

    private class PracticeWebViewClient extends WebViewClient {

        /**
         * One dialog per client, so repeated load errors reuse it instead of stacking dialogs.
         */
        AlertDialog dialog = new AlertDialog.Builder(CheckSubjectDetailActivity.this).setTitle("加载失败").create();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 网页开始加载
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same WebView rather than handed to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 网页加载结束
            super.onPageFinished(view, url);
            // Checking the URL keeps fill from running on pages reached by following links.
            if (url.equals(pageUrl))
                fillQuestion();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // 网页加载出错
            super.onReceivedError(view, request, error);
            // Hides any loading indicator still shown before reporting the failure.
            hideLoading();
            if (!dialog.isShowing())
                dialog.show();
        }
    }
    private void loadQuestionDetails() {
        HttpRequests.createSchoolTokenRequest(CheckSubjectDetailActivity.this,"question/public/question_details")
                .addHeader("k12av","1.1").addParams("uuids",uuid).build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> response) {
                        handleResponse(response);
                    }
                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackbar(webView,ret.getMsg());
                    }
                    public void handleResponse(BaseModel<DaoxueDetailDetailsModel> response) {
                        // Only the first entry of the list is used, matching the single uuid sent.
                        DaoxueDetailDetailsModel.ListEntity questionModel = response.getData().getList().get(0);
                        if (TextUtils.isEmpty(questionModel.getParse()) && TextUtils.isEmpty(questionModel.getParse_key()) && TextUtils.isEmpty(questionModel.getTitle()) && TextUtils.isEmpty(questionModel.getTitle_key())) {
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    Gson gson = new GsonBuilder().create();
                    questionJson = gson.toJson(questionModel);
                    // The WebView is set up only now, after the JSON is ready, so fillQuestion has
                    // data when the page finishes.
                    initWebView();
                }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        // With no data the server message is shown and the WebView is never
                        // loaded.
                        showSnackbar(webView,ret.getMsg());
                    }
                });
    }
}
