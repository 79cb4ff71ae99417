/*
 * HttpCallBack base with empty before, after, no-data and finished-response hooks, so subclasses
 * override only the callbacks they need.
 */
package com.elretra.manager.commonmodule.callback;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class BaseHttpCallback<Z> extends HttpCallBack<Z> {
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
