// Stand-in for the maker's unserved HTTP library (android.jiang.com.library): request callback; T is read from the subclass's type argument.
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class HttpCallBack<T> {
    /** Main thread, before the request is sent. */
    public abstract void onBefore();

    /** Main thread, after onSuccess, onFail or onNoData. */
    public abstract void onAfter();

    /** Main thread, HTTP 200: the reply parsed into T (or the file path for a download). */
    public abstract void onSuccess(T t);

    /** Main thread, any other status or a network error. */
    public abstract void onFail(ws_ret ret);

    /** Main thread, HTTP 204. */
    public abstract void onNoData(ws_ret ret);

    /** Network thread, every reply; its body can still be read. */
    public abstract void onFinishResponse(Response response);

    /** Main thread, download progress in percent. */
    public void onProgress(long progress) {
    }
}
