/*
 * Shows a web page inside a ProgressWebView after installing login cookies for it, and lets that
 * page pick files through a native photo picker. initData reads the "url" and "name" extras,
 * removes every stored cookie, sets the code, token, version and user type cookies, then loads
 * PrefKeys.secondaryKey followed by the extra path. When the page asks for files, the chooser
 * callback is parked in the shared FileChooserHolder and PhotoPicker is opened. onActivityResult
 * later hands the picked paths back to that callback as file Uris. Back navigation walks the page
 * history before leaving the activity.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import cn.k12cloud.k12photopicker.PhotoPicker;
import com.apkfuns.logutils.LogUtils;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.utils.ProgressWebView;
import com.whj.webview.upload.FileChooserHolder;

import java.io.File;
import java.util.ArrayList;

public class ChangePasswdActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Path appended to PrefKeys.secondaryKey to build the loaded address; read from the "url"
     * extra.
     */
    String url;
    IconTextView backButton;
    IconTextView exitButton;
    MarqueeTextView titleView;
    ProgressWebView webView;
    /**
     * Page title taken from the "name" extra and shown in titleView.
     */
    String name;

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes.activity_change_passwd;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.webview_back);
        exitButton = (IconTextView) findView(ResourceIds.IdRes.webview_exit);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.webview_title);
        webView = (ProgressWebView) findView(ResourceIds.IdRes.change_pwd_webview);
    }

    @Override
    public void initData() {
        url = getIntent().getStringExtra("url");
        name = getIntent().getStringExtra("name");
        titleView.setText(name);
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.setAcceptCookie(true);
        // Session and persistent cookies are both removed first, so only the values set below go
        // with the page request.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        // Every cookie is set on PrefKeys.secondaryKey, the same base the loaded URL starts with,
        // so they apply to that page.
        cookieManager.setCookie(PrefKeys.secondaryKey, "k12code=" + HttpRequests.getSchoolCode(this));
        cookieManager.setCookie(PrefKeys.secondaryKey, "k12token=" + HttpRequests.getSchoolToken(this));
        cookieManager.setCookie(PrefKeys.secondaryKey, "k12version=v2");

        cookieManager.setCookie(PrefKeys.secondaryKey, "cloud_code=cloud");
        cookieManager.setCookie(PrefKeys.secondaryKey, "cloud_token=" + HttpRequests.getUserToken(this));

        cookieManager.setCookie(PrefKeys.secondaryKey, "user_type=1");

        // Flushes the cookies before loadUrl so the first request already carries them.
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(PrefKeys.secondaryKey + url);
        webView.setOnFileChooser(new ProgressWebView.OnFileChooserListener() {
            @Override
            public void onFileChooser(ValueCallback<Uri[]> mUploadMessage) {
                // The callback is kept in the shared holder because the picked files only come
                // back later, in onActivityResult.
                FileChooserHolder.getInstance().multiCallback = mUploadMessage;
                openFilePicker();
            }
        });
    }

    /**
     * The 100 passed here matches the request code that onActivityResult handles.
     */
    public void openFilePicker() {
        // 打开文件选择器
        PhotoPicker.start(ChangePasswdActivity.this, 9, 100, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel is handled whatever the request code. Null goes to each pending callback so the
        // page is not left waiting on a chooser that will not answer.
        if(resultCode == RESULT_CANCELED) {
            // 取消选择时把空结果交给回调并清空
            if (FileChooserHolder.getInstance().singleCallback != null) {
                FileChooserHolder.getInstance().singleCallback.onReceiveValue(null);
                FileChooserHolder.getInstance().singleCallback = null;
            }
            if (FileChooserHolder.getInstance().multiCallback != null) {
                FileChooserHolder.getInstance().multiCallback.onReceiveValue(null);
                FileChooserHolder.getInstance().multiCallback = null;
            }
        }

        if(resultCode==RESULT_OK&&requestCode==100){  //如果是文件选择请求
            // The picker returns its paths in the "extra_result_selection_path" list.
            ArrayList<String> sourcePathList = data.getStringArrayListExtra("extra_result_selection_path");
            try {
                // 返回的是的是单个file名称 单选
                if (FileChooserHolder.getInstance().singleCallback != null && null != FileChooserHolder.getInstance().singleCallback) {
                    // Only the first path is used. An empty list makes get(0) throw, and the catch
                    // below swallows it.
                    String sourcePath = sourcePathList.get(0);
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    // 设置返回的file名称
                    FileChooserHolder.getInstance().singleCallback.onReceiveValue(uri);
                    FileChooserHolder.getInstance().singleCallback = null;
                }else if(FileChooserHolder.getInstance().multiCallback != null && null != FileChooserHolder.getInstance().multiCallback) {
                    // Each path becomes a file Uri in the same position, so three picked images
                    // give an array of three.
                    Uri []uris = new Uri[sourcePathList.size()];
                    for(int i = 0; i < sourcePathList.size(); i++){
                        String sourcePath = sourcePathList.get(i);
                        Uri uri = Uri.fromFile(new File(sourcePath));
                        uris[i] = uri;
                    }
                    // With nothing picked the callback is not called and stays set in the holder.
                    if(uris.length > 0)
                        FileChooserHolder.getInstance().multiCallback.onReceiveValue(uris);
                    else
                        LogUtils.json("sourcePath empty or not exists.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The top bar back button first steps back in page history; only when there is no history
        // does it fall through to onBackPressed.
        if(id == ResourceIds.IdRes.webview_back){
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        }else if(id == ResourceIds.IdRes.webview_exit){
            // Exit closes the activity at once, whatever page history exists.
            finish();
        }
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
