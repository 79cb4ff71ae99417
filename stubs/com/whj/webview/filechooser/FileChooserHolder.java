// Stand-in for the maker's webview module (com.whj.webview.filechooser): keeps a WebView's file-chooser callback until the chosen files come back.
package com.whj.webview.filechooser;

import android.net.Uri;
import android.webkit.ValueCallback;

public class FileChooserHolder {
    private static final FileChooserHolder INSTANCE = new FileChooserHolder();

    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    public static FileChooserHolder getInstance() {
        return INSTANCE;
    }
}
