/*
 * Shows an activity detail page in a ProgressWebView, reached either by a link or by extras. A
 * link's query part is taken as the target address and kept only if it points at the base URL's
 * host over http or https. Without a link, the activity, class and type extras build the address.
 * Both paths add the child's student and user ids, and an EventBus message with code 10006 adds a
 * menu parameter and reloads. Back steps through web history before leaving.
 */
package com.elretra.manager.parentmodule.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveDetailActivity extends BaseActivity {
    ProgressWebView webView;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_active_detail;
    }

    private TextView backButton;
    private TextView exitButton;
    private TextView titleView;

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(ParentResources.Id.webView);
        backButton = (TextView) findView(ParentResources.Id.webview_back);
        exitButton = (TextView) findView(ParentResources.Id.webview_exit);
        titleView = (TextView) findView(ParentResources.Id.webview_title);
    }

    private String url;
    private int studentUid;
    private int studentId;
    private int activityId;
    private int classId;
    private int typeId;
    private String typeName;

    @Override
    public void initData() {
        EventBus.getDefault().register(this);
        studentUid = ParentUtils.getChildInfo(this).getDetails().getStudent_uid();
        studentId = ParentUtils.getChildInfo(this).getDetails().getStudent_id();

        String uriScheme = getIntent().getScheme();
        String uriData = getIntent().getDataString();
        if (!TextUtils.isEmpty(uriScheme) && !TextUtils.isEmpty(uriData)) {
            int questionMarkIndex = uriData.indexOf("?");
            String target = uriData.substring(questionMarkIndex + 1);
            if (isBaseHost(target)) {
                url = target + "&student_id=" + studentId + "&user_id=" + studentUid;
            }
        } else {
            activityId = getIntent().getExtras().getInt("activity_id");
            classId = getIntent().getExtras().getInt("class_id");
            typeName = getIntent().getExtras().getString("type_name");
            typeId = typeToId(typeName);
            url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?" +
                    "activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s", activityId, classId, studentUid, studentId, typeId);
        }
        loadPage();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPage() {
        // The title listener is set only when a page is loaded; from then on titleView follows the
        // page title.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebView.TitleListener() {
                @Override
                public void onTitle(String title) {
                    titleView.setText(title);
                }
            });
        }
    }

    /**
     * Compares hosts without regard to case; a target with no host, or with a scheme other than
     * http or https, is rejected.
     */
    private boolean isBaseHost(String target) {
        Uri targetUri = Uri.parse(target);
        String scheme = targetUri.getScheme();
        String host = targetUri.getHost();
        String baseHost = Uri.parse(Utils.getBaseUrl()).getHost();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * Maps the type name to the type id sent in the URL: "学科活动" gives 2, and "德育活动" or any other
     * name gives 1.
     */
    private int typeToId(String name) {
        int id = 1;
        switch (name) {
            case "德育活动":
                id = 1;
                break;
            case "学科活动":
                id = 2;
                break;
        }
        return id;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        // Each 10006 message appends another "&menu=3" to url before reloading, so the parameter
        // repeats if the event arrives more than once.
        if (message.getCode() == 10006) {
            url = url + "&menu=3";
            loadPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
}
