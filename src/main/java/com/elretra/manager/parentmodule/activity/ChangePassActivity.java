/*
 * Shows a password-change web page in a WebView after seeding cookies for the mobile page host:
 * the school code and tokens, the user type and fixed version values. Back steps through the
 * page's history before leaving, while the close button leaves at once. When the page asks for
 * files, its callback is parked in FileChooserHolder and a photo picker opens. onActivityResult
 * later answers that callback with the chosen file URIs, or with null on cancel.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.widget.ProgressWebView;
import cn.k12cloud.k12photopicker.PhotoPicker;
import com.whj.webview.filechooser.FileChooserHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改密码
 */
public class ChangePassActivity extends BaseActivity {
    private ProgressWebView webView;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView closeButton;
    private String url;
    private String pageName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_pass;
    }

    @Override
    public void initData() {
        // Back moves through web history first; onBackPressed repeats that check before falling
        // back to the default behaviour.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the activity directly, skipping any remaining web history.
                finish();
            }
        });

        loadPage();
    }

    @Override
    public void initView() {
        webView = findView(R.id.change_pwd_webview);
        backButton = findView(R.id.webview_back);
        closeButton = findView(R.id.webview_exit);
        titleView = findView(R.id.webview_title);
    }

    /**
     * Both URL and title come from intent extras "url" and "name"; the URL is a path appended to
     * the base returned by Utils.getMobilePageUrl().
     */
    private void loadPage() {
        url = getIntent().getStringExtra("url");
        pageName = getIntent().getStringExtra("name");
        titleView.setText(pageName);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Existing cookies are removed before the values below are set, so the page receives only
        // these.
        cookieManager.removeSessionCookie();//移除cookie
        cookieManager.removeAllCookie();
        cookieManager.setCookie(Utils.getMobilePageUrl(), "k12code=" + HttpRequests.getSchoolCode(this));
        cookieManager.setCookie(Utils.getMobilePageUrl(), "k12token=" + HttpRequests.getSchoolToken(this));
        cookieManager.setCookie(Utils.getMobilePageUrl(), "k12version=v2");
        cookieManager.setCookie(Utils.getMobilePageUrl(), "cloud_code=cloud");
        cookieManager.setCookie(Utils.getMobilePageUrl(), "cloud_token=" + HttpRequests.getUserToken(this));
        // User type 2 is passed through as is; every other type is sent as 0.
        if (SessionManager.getInstance().getUserType() == 2) {
            cookieManager.setCookie(Utils.getMobilePageUrl(), "user_type=2");
        } else {
            cookieManager.setCookie(Utils.getMobilePageUrl(), "user_type=0");
        }
        // Syncing before loadUrl makes the new cookies available to the first page request.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(Utils.getMobilePageUrl() + url);

        webView.setOnFileChooser(new ProgressWebView.FileChooserListener() {
            @Override
            public void onFileChooser(ValueCallback<Uri[]> valueCallback) {
                // The callback is kept in the shared holder so onActivityResult can answer it once
                // the picker returns.
                FileChooserHolder.getInstance().uploadMessageArray = valueCallback;
                openFilePicker();
            }
        });
    }

    public void openFilePicker() {
        // onActivityResult handles picked photos only for request code 100, the same value passed
        // here.
        PhotoPicker.start(this, 9, 100, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*点击取消以后，回调null并将ValueCallback设置为null*/
        if (resultCode == RESULT_CANCELED) {
            // Both the single and the array callback get null and are cleared, so a cancelled pick
            // does not leave the page waiting for an answer.
            if (FileChooserHolder.getInstance().uploadMessage != null) {
                FileChooserHolder.getInstance().uploadMessage.onReceiveValue(null);
                FileChooserHolder.getInstance().uploadMessage = null;
            }
            if (FileChooserHolder.getInstance().uploadMessageArray != null) {
                FileChooserHolder.getInstance().uploadMessageArray.onReceiveValue(null);
                FileChooserHolder.getInstance().uploadMessageArray = null;
            }
        }
        if (resultCode == RESULT_OK && requestCode == 100) {
            // Paths arrive as a string list; the single callback takes only the first, so three
            // picked photos still yield one URI there.
            ArrayList<String> photos = data.getStringArrayListExtra("extra_result_selection_path");

            try {
                if (null != FileChooserHolder.getInstance().uploadMessage) {
                    String tempPath = photos.get(0);
                    Uri result = Uri.fromFile(new File(tempPath));
                    FileChooserHolder.getInstance().uploadMessage.onReceiveValue(result);
                    FileChooserHolder.getInstance().uploadMessage = null;
                } else if (null != FileChooserHolder.getInstance().uploadMessageArray) {
                    /*将File图片地址转换成Uri数据，因为ReceiverValue方法的参数是Uri[]类型，所以我们需要转换，不能直接传值图片地址*/
                    Uri[] result = new Uri[photos.size()];
                    for (int i = 0; i < photos.size(); i++) {
                        String tempPath = photos.get(i);
                        result[i] = Uri.fromFile(new File(tempPath));
                    }
                    // An empty selection is logged instead of being delivered to the page.
                    if (result.length > 0) {
                        FileChooserHolder.getInstance().uploadMessageArray.onReceiveValue(result);
                    } else {
                        com.apkfuns.logutils.LogUtils.json("sourcePath empty or not exists.");
                    }
                }

            } catch (Exception e) {
                // Any exception in this block, for example from a missing or empty path list, is
                // printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each press pops one page of web history while there is any, and only then leaves the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
