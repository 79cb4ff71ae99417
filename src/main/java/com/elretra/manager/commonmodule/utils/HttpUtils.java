/*
 * Starts OkHttpRequest builders for school requests: get delegates to
 * HttpRequests.createSchoolTokenRequest and post to createSchoolRequest, and the builders are
 * returned unsent for the caller to finish.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;

/**
 * 学校接口的 GET / POST 请求
 */
public class HttpUtils {

    public static OkHttpRequest.Builder get(Context context, String url) {
        return HttpRequests.createSchoolTokenRequest(context, url);
    }

    public static OkHttpRequest.Builder post(Context context, String url) {
        return HttpRequests.createSchoolRequest(context, url);
    }
}
