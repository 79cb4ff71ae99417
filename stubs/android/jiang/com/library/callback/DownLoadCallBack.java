// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): download callback (onSuccess gets the saved file's path).
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class DownLoadCallBack<T> extends HttpCallBack<T> {
    @Override
    public void onBefore() {
    }

    @Override
    public void onAfter() {
    }

    @Override
    public void onNoData(ws_ret ret) {
    }

    @Override
    public void onFinishResponse(Response response) {
    }
}
