package com.elretra.manager.commonmodule.callback;

/**
 * 请求回调, 只需实现 onSuccess 和 onFail
 */
public abstract class ResponseCallback<T> extends BaseHttpCallback<T> {
}
