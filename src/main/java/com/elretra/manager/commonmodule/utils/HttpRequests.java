/*
 * Builds OkHttpRequest.Builder instances for server calls, each preset with a type number, a
 * target URL and, for most of them, identity headers. Most builders send to the fixed address
 * PrefKeys.primaryKey and put the real interface path in the "k12url" header. The school and
 * student variants add the school code, a token and an app marker, read from SessionManager's
 * current relation and user type. The header getters throw NullPointerException when no current
 * relation is stored, so those builders fail at creation until a relation has been saved. The
 * short-named methods near the end forward to the create methods.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;
import android.support.annotation.NonNull;

import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;

public class HttpRequests {

    private static boolean debugEnabled = false;

    /**
     * 创建服务器接口请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createSchoolRequest(@NonNull Context context, String url) {
        // Type 60 here, against type 30 in createSchoolTokenRequest; otherwise the two build the
        // same URL and headers.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.url(PrefKeys.primaryKey).
                addHeader("k12url", url);
        // getSchoolCode and getSchoolToken throw NullPointerException when SessionManager has no
        // current relation, so this builder is never returned without these headers.
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12token", getSchoolToken(context));
        builder.addHeader("k12app", getAppHeader());
        return builder;
    }

    /**
     * 创建服务器接口请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createSchoolTokenRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(PrefKeys.primaryKey)
                .addHeader("k12url", url);
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12token", getSchoolToken(context));
        builder.addHeader("k12app", getAppHeader());
        return builder;
    }

    /**
     * 创建学生请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createStudentRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(PrefKeys.primaryKey)
                .addHeader("k12url", url);
        builder.addHeader("k12code", getSchoolCode(context));
        // Uses the current relation's student token instead of the school token, and always sends
        // an empty k12app header whatever the user type.
        builder.addHeader("k12token", getStudentToken(context));
        builder.addHeader("k12app", "");
        return builder;
    }

    /**
     * 创建学生请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createStudentPostRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        // Same headers as createStudentRequest, with type 60 instead of 30.
        builder.setType(60);
        builder.url(PrefKeys.primaryKey)
                .addHeader("k12url", url);
        builder.addHeader("k12code", getSchoolCode(context));
        builder.addHeader("k12token", getStudentToken(context));
        builder.addHeader("k12app", "");
        return builder;
    }


    /**
     * 获取app 请求头
     *
     * @return str
     */
    private static String getAppHeader() {
        // Only user type 0 gets "s"; types 1 and 2, and any other value, all give an empty string.
        if (SessionManager.getInstance().getUserType() == 0) {
            return "s";
        } else if (SessionManager.getInstance().getUserType() == 1) {
            return "";
        } else if (SessionManager.getInstance().getUserType() == 2) {
            return "";
        }

        return "";
    }


    /**
     * 创建文件请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createFileRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // Goes straight to the file server address, joined with url by plain concatenation, and
        // adds no k12 headers.
        builder.url(Utils.getFileServerUrl(context) + url);
        return builder;
    }

    /**
     * 构建不带学校信息的请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createApiRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // Sends the path in k12url like the school requests, but adds no code, token or app
        // headers, so it needs no stored relation.
        builder.url(PrefKeys.primaryKey)
                .addHeader("k12url", url);
        return builder;
    }

    /**
     * 构建直接访问地址的请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createRawRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // url is used as the full address and no headers are added.
        builder.url(url);
        return builder;
    }

    /**
     * 创建没有schoolcode的请求
     *
     * @param context 上下文
     * @param url     url
     * @return Builder
     */
    public static OkHttpRequest.Builder createNoCodeRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        // Like createApiRequest but with type 60.
        builder.setType(60);
        builder.url(PrefKeys.primaryKey)
                .addHeader("k12url", url);
        return builder;
    }


    /**
     * 用户token
     *
     * @param context 上下文
     * @return str
     */
    public static String getUserToken(Context context) {
        // Returns "" when no user is stored, unlike the school getters below, which throw.
        User user = SessionManager.getInstance().getUser(context.getApplicationContext());
        if (user == null)
            return "";
        return user.getToken();
    }

    /**
     * 获取学校token
     *
     * @param context 上下文
     * @return str
     */
    public static String getSchoolToken(Context context) {
        // The relation comes from memory or, failing that, from the stored copy; when both are
        // missing this throws instead of returning null.
        RelationModel.ListEntity currentRelation = SessionManager.getInstance().getCurrentRelation(context.getApplicationContext());
        if (currentRelation == null)
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");

        return currentRelation.getSchool_token();
    }

    /**
     * 获取学生token
     *
     * @param context 上下文
     * @return str
     */
    public static String getStudentToken(Context context) {
        // Same lookup and failure as getSchoolToken, returning the relation's student token.
        RelationModel.ListEntity currentRelation = SessionManager.getInstance().getCurrentRelation(context.getApplicationContext());
        if (currentRelation == null)
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");

        return currentRelation.getStudentToken();

    }

    /**
     * 获取学校code
     *
     * @param context 上下文
     * @return str
     */
    public static String getSchoolCode(Context context) {
        RelationModel.ListEntity currentRelation = SessionManager.getInstance().getCurrentRelation(context.getApplicationContext());
        if (currentRelation == null)
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");

        return currentRelation.getSchool_code();
    }

    public static OkHttpRequest.Builder createTokenPostRequest(@NonNull Context context, String url) {
        // Sends to url directly and carries the school token in a plain "token" header rather than
        // in the k12 headers.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.addHeader("token", getSchoolToken(context));
        builder.url(url);
        return builder;
    }

    /**
     * 创建IM请求
     *
     * @param context 上下文
     * @param url     接口地址
     * @return Builder
     */
    public static OkHttpRequest.Builder createImRequest(@NonNull Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        // The IM base address comes from the stored personal info, which must be saved first; a
        // null PersonalModel makes the chained getIm_url call throw NullPointerException.
        builder.notConvert(false);
        builder.url(SessionManager.getInstance().getPersonalInfo(context).getIm_url() + url);
        return builder;
    }


    /**
     * 文件上传
     *
     * @param context 上下文
     * @return Builder
     */
    public static OkHttpRequest.Builder createUploadRequest(@NonNull Context context) {
        // Same token header as createTokenPostRequest, aimed at the shard upload address derived
        // from the stored user.
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);
        builder.addHeader("token", getSchoolToken(context));
        builder.url(getShardUploadUrl(context));
        return builder;
    }

    /**
     * 同名的旧写法: get/post 为学校接口的 GET/POST, newRequest 为学生接口, request 为学校接口(POST),
     * uploadRequest 为带 token 的上传, createRequestByUrl 直接访问地址
     */
    public static OkHttpRequest.Builder get(@NonNull Context context, String url) {
        // get goes through the type 30 school builder, while post and request use the type 60 one.
        return createSchoolTokenRequest(context, url);
    }

    public static OkHttpRequest.Builder post(@NonNull Context context, String url) {
        return createSchoolRequest(context, url);
    }

    public static OkHttpRequest.Builder request(@NonNull Context context, String url) {
        return createSchoolRequest(context, url);
    }

    public static OkHttpRequest.Builder newRequest(@NonNull Context context, String url) {
        return createStudentRequest(context, url);
    }

    public static OkHttpRequest.Builder uploadRequest(@NonNull Context context, String url) {
        return createTokenPostRequest(context, url);
    }

    public static OkHttpRequest.Builder createRequestByUrl(@NonNull Context context, String url) {
        return createRawRequest(context, url);
    }

    public static String getServerUrl(Context context) {
        return Utils.getServerAddress(context);
    }

    public static String getShardUploadUrl(Context context) {
        // Appends "shard_upload" to the stored user's file_up address, so a saved user is
        // required; if file_up is "host/up/" the result is "host/up/shard_upload".
        return SessionManager.getInstance().getUser(context).getFile_up() + "shard_upload";
    }

}
