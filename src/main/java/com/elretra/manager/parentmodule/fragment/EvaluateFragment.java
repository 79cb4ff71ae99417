/*
 * Shows one task's evaluation page in a WebView, and the action argument picks which variant of
 * the page is shown. afterView takes the signed-in student's id from the stored user info and
 * builds the URL from the app base URL, the action's path and the student and task ids. It then
 * loads that URL and switches the MultiStateView to content once the page reports full progress.
 * Links followed inside the page load in the same WebView, and the WebView is destroyed with the
 * fragment's view.
 */
package com.elretra.manager.parentmodule.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;

public class EvaluateFragment extends BaseFragment {
    MultiStateView stateView;
    WebView webView;
    /**
     * Overwritten in afterView by the stored user's student id before any URL is built.
     */
    private int studentId = 807;
    private String taskId;
    private String action;
    private String baseUrl =  "http://school.example";
    private String url;

    public static EvaluateFragment newInstance(String taskId,String action) {
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle args = new Bundle();
        args.putString("task_id", taskId);
        args.putString("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_evaluate;
    }

    @Override
    public void bindView(View v) {
        stateView = (MultiStateView) $(v, ParentResources.Id.multiStateView);
        webView = (WebView) $(v, ParentResources.Id.evaluate_detail);

    }

    @Override
    public void afterView() {
        studentId = ParentUtils.getUserInfo(getActivity()).getDetails().getStudent_id();
        taskId = getArguments().getString("task_id");
        action = getArguments().getString("action");
        // Maps "0" to parent_info, "1" to myself_info, "2" to students_info and "3" to
        // teacher_info; for example action "1", student 12 and task 5 give the base URL plus
        // "app/evaluate/evaluate/myself_info?student_id=12&task_id=5". Any other value leaves url
        // null, and a null action throws NullPointerException at the switch.
        switch (action) {
            case "0":
                url = Utils.getBaseUrl()+ "app/evaluate/evaluate/parent_info?student_id="+ studentId +"&task_id="+ taskId;
                break;
            case "1":
                url =Utils.getBaseUrl()+ "app/evaluate/evaluate/myself_info?student_id="+ studentId +"&task_id="+ taskId;
                break;
            case "2":
                url =Utils.getBaseUrl()+ "app/evaluate/evaluate/students_info?student_id="+ studentId +"&task_id="+ taskId;
                break;
            case "3":
                url = Utils.getBaseUrl()+ "app/evaluate/evaluate/teacher_info?student_id="+ studentId +"&task_id="+ taskId;
                break;
        }

        // JavaScript is switched on before the load so that the evaluation page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {//当加载到100%的时候令body显示
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Frees the WebView together with the fragment's view; a recreated view gets a new
        // instance from bindView.
        webView.destroy();
        super.onDestroyView();
    }
}
