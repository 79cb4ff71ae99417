/*
 * Shows the logged-in student's evaluation tasks as a web page and opens EvaluateActivity when a
 * task link is tapped. initData reads the student id from the login model and sets up
 * pull-to-refresh. onResume reloads the list each time the screen comes back. Links under the app
 * prefix that contain "get_task_id" are parsed for a task id, type letters and a tab letter, and
 * the tab letter is turned into the tab index EvaluateActivity expects; other links load in place.
 * Only user types 2 and 0 are handled; for any other type a tapped link is neither opened nor
 * loaded.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.Arrays;

public class EvaluateListActivity extends BaseActivity {

    MultiStateView multiStateView;

    WebView webView;

    MaterialRefreshLayout refreshLayout;

    private String url;

    private int studentId;
    private IconTextView backButton, rightButton1, rightButton2;

    private MarqueeTextView titleView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_evaluate_list;
    }

    @Override
    public void initViews() {

        multiStateView = findView(R.id.multiStateView);
        webView = findView(R.id.evaluate_list);
        refreshLayout = findView(R.id.mRefresh);
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        rightButton1 = findView(R.id.normal_topbar_right1);
        rightButton2 = findView(R.id.normal_topbar_right2);


    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The student id comes from the stored login model and is reused by every reload in
        // loadEvaluateList.
        studentId = ParentUtils.getLoginModel(this).getDetails().getStudent_id();

        titleView.setText("评价任务");

        setupRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from EvaluateActivity rebuilds the URL, reloads the
        // page and installs fresh clients.
        loadEvaluateList();
    }


    private void setupRefresh() {

        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }


    /**
     * 加载评价列表
     */
    private void loadEvaluateList() {
        url = PrefKeys.baseUrl + "app/evaluate/evaluate/index?student_id=" + studentId;
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    // The multi-state view switches to content only once page progress reaches
                    // 100.
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, progress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边

                // The two user-type branches are identical, so a change to one must be made in the
                // other.
                if (SessionManager.getInstance().getUserType() == 2) {
                    if (url.startsWith(Utils.getUrlPrefix()) && url.contains("get_task_id")) {

                        // Parsing expects a layout like
                        // "?get_task_id=12&task_type=PMS&method=x&pos=M". The task id runs from
                        // the first '=' to the first '&'. The type starts 10 characters after
                        // "task_type", skipping "task_type=", and ends one before "method". The
                        // tab letter follows the last '='. This example gives "12", "PMS" and "M".
                        String taskId = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                        String typeString = url.substring(url.indexOf("task_type") + 10, url.indexOf("method") - 1);
                        String position = url.substring(url.lastIndexOf("=") + 1);
                        int index = 0;
                        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(typeString)) {
                            // Rebuilds EvaluateActivity's tab order: T is dropped and P is briefly
                            // changed to A so that sorting puts P before M and S. For example,
                            // "SPT" with letter "S" gives "SP", then "SA", then "AS", then "PS",
                            // so the index is 1. A bare "T" leaves the index at 0, and a letter
                            // not present gives -1.
                            String sortedType = typeString.replace("T", "");
                            if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(sortedType)) {
                                // P暂换为A再排序，使顺序与评价页签（家评、自评、互评）一致
                                sortedType = sortedType.replace("P", "A");
                                char[] temp = sortedType.toCharArray();
                                Arrays.sort(temp);
                                sortedType = (new String(temp)).replace("A", "P");
                                index = sortedType.indexOf(position);
                            }

                            Intent intent = createIntent(EvaluateActivity.class);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("type", typeString);
                            intent.putExtra("position", index);
                            openActivity(intent);

                        } else {
                            // An empty task id or type shows a parameter-error snackbar and opens
                            // nothing.
                            SnackbarUtils.showShortSnackbar(webView, "参数错误");
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } else if (SessionManager.getInstance().getUserType() == 0) {
                    if (url.startsWith(Utils.getUrlPrefix()) && url.contains("get_task_id")) {

                        String taskId = url.substring(url.indexOf("=") + 1, url.indexOf("&"));
                        String typeString = url.substring(url.indexOf("task_type") + 10, url.indexOf("method") - 1);
                        String position = url.substring(url.lastIndexOf("=") + 1);
                        int index = 0;
                        if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(typeString)) {
                            String sortedType = typeString.replace("T", "");
                            if (!TextUtils.isEmpty(position) && !TextUtils.isEmpty(sortedType)) {
                                // P暂换为A再排序，使顺序与评价页签（家评、自评、互评）一致
                                sortedType = sortedType.replace("P", "A");
                                char[] temp = sortedType.toCharArray();
                                Arrays.sort(temp);
                                sortedType = (new String(temp)).replace("A", "P");
                                index = sortedType.indexOf(position);
                            }

                            Intent intent = createIntent(EvaluateActivity.class);
                            intent.putExtra("task_id", taskId);
                            intent.putExtra("type", typeString);
                            intent.putExtra("position", index);
                            openActivity(intent);

                        } else {
                            SnackbarUtils.showShortSnackbar(webView, "参数错误");
                        }
                    } else {
                        view.loadUrl(url);
                    }
                }

                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy.
        webView.destroy();
        super.onDestroy();

    }
}
