// Stand-in for the maker's webview module (com.whj.webview.upload): keeps a WebView's file-chooser callback until the chosen files come back.
package com.whj.webview.upload;

import android.net.Uri;
import android.webkit.ValueCallback;

public class FileChooserHolder {
    private static final FileChooserHolder INSTANCE = new FileChooserHolder();

    public ValueCallback<Uri> singleCallback;
    public ValueCallback<Uri[]> multiCallback;

    public static FileChooserHolder getInstance() {
        return INSTANCE;
    }
}
