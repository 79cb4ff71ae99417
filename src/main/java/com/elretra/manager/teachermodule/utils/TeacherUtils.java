/*
 * Static helpers for the teacher screens: they read the current session from SessionManager, build
 * upload keys and send local files through HttpRequests, map file types and practice types and
 * statuses to resources and labels, and format timestamps, durations and numbers. The upload path
 * runs from createFileKey, whose result is stored as a file's url, to uploadAll, which sends that
 * url as the key and reports once every pending file has finished. The only state held here is
 * scoreEnabled, which setScoreEnabled sets and reset clears on logout or user switch. Many public
 * methods are alternate names that delegate to a single implementation.
 */
package com.elretra.manager.teachermodule.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 教师端工具: 当前用户、文件上传(七牛key)、图片、时间格式化、练习状态
 */
public class TeacherUtils {

    /**
     * 上传文件类型
     */
    public enum TYPE {
        /**
         * Chooses the directory and extension in createFileKey and the kind word in getFileKind;
         * OTHER takes the default branch in both.
         */
        IMG, VIDEO, AUDIO, OTHER
    }

    /**
     * 上传结束(成功或失败)的回调。各页面按不同的方法名接收同一事件, 结束时全部调用。
     */
    public static abstract class UploadCallback {
        /**
         * Each of the four methods has an empty body, so a subclass overrides only the name it
         * listens for; uploadFiles calls all four, in this order, with the same list.
         */
        public void onUploadFinished(List<QiNiuFileModel> files) {
        }

        public void onUploaded(List<QiNiuFileModel> files) {
        }

        public void onUploadComplete(List<QiNiuFileModel> files) {
        }

        public void onComplete(List<QiNiuFileModel> files) {
        }
    }

    /**
     * 上传结束的回调(lambda 写法)
     */
    public interface UploadListener {
        /**
         * Receives the full list given to the upload call, with each file's isuploaded and
         * successed flags set; it runs once, either at once when nothing was pending or after the
         * last pending request finishes.
         */
        void onComplete(List<QiNiuFileModel> files);
    }

    /**
     * Static, so it is shared by every screen; setScoreEnabled sets it and reset puts it back to
     * false.
     */
    private static boolean scoreEnabled;

    // ---------------- 当前用户 ----------------

    public static RelationModel.ListEntity getUserInfo(Context context) {
        // The relation picked for the current session; getLoginUser and getSchoolUser return this
        // same result.
        return SessionManager.getInstance().getCurrentRelation(context);
    }

    public static RelationModel.ListEntity getLoginUser(Context context) {
        return getUserInfo(context);
    }

    public static RelationModel.ListEntity getSchoolUser(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getUserDetails(Context context) {
        return SessionManager.getInstance().getPersonalInfo(context);
    }

    public static User getTokenInfo(Context context) {
        return SessionManager.getInstance().getUser(context);
    }

    /**
     * 聊天消息的客户端id: 学校code + 用户id + 时间
     */
    public static String getClientId(Context context) {
        // getUserInfo is looked up twice, and the three parts are joined with no separator, e.g.
        // school code S, user id 12 and time 1000 give "S121000".
        return getUserInfo(context).getSchool_code() + getUserInfo(context).getUser_id() + System.currentTimeMillis();
    }

    public static void clearLoginInfo(Context context) {
        // Logs out through Utils first, then clears the local flag so the next user starts with
        // scoreEnabled false.
        Utils.handleLogout(context);
        reset();
    }

    public static void setScoreEnabled(Context context, boolean enabled) {
        scoreEnabled = enabled;
    }

    /**
     * 切换身份时清除这里保存的状态
     */
    public static void reset() {
        scoreEnabled = false;
    }

    /**
     * Same effect as reset: scoreEnabled goes back to false.
     */
    public static void onUserSwitched() {
        reset();
    }

    public static boolean isActivityOnTop(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the most recent task; the result is true only when that task's top
        // activity has exactly this fully qualified class name.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                && className.equals(tasks.get(0).topActivity.getClassName());
    }

    public static boolean hasRecordPermission() {
        // Checks against the application instance, so no Activity is needed; it reports the grant
        // state and never asks the user.
        return ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getBaseUrl(Context context) {
        return Utils.getFileBaseUrl(context);
    }

    // ---------------- 上传 ----------------

    /**
     * 上传key: 类型目录/学校code/日期/随机串.扩展名
     */
    public static String createFileKey(Context context, TYPE type) {
        // Example: VIDEO for school code S01 gives "video/S01/" + today as yyyyMMdd + "/" + a hash
        // + ".mp4"; OTHER goes under "file/" with no extension.
        String dir;
        String ext;
        switch (type) {
            case IMG:
                dir = "image/";
                ext = ".jpg";
                break;
            case VIDEO:
                dir = "video/";
                ext = ".mp4";
                break;
            case AUDIO:
                dir = "audio/";
                ext = ".mp3";
                break;
            default:
                dir = "file/";
                ext = "";
                break;
        }
        return dir + HttpRequests.getSchoolCode(context) + "/"
                + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + "/" + Utils.createHash() + ext;
    }

    /**
     * This and the seven methods below return createFileKey unchanged; the result is a relative
     * key with no scheme or host.
     */
    public static String createFileUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String buildFileUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String buildUploadUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String createUploadKey(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String createUploadUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String generateFileKey(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String generateUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    public static String getUploadUrl(Context context, TYPE type) {
        return createFileKey(context, type);
    }

    /**
     * Both hash helpers return Utils.createHash, the same call createFileKey uses for the file
     * name.
     */
    public static String createHash() {
        return Utils.createHash();
    }

    public static String createResourceHash() {
        return Utils.createHash();
    }

    public static String getFileKind(TYPE type) {
        // Gives the kind word for a type; OTHER maps to "other", while createFileKey puts the same
        // type under "file/".
        switch (type) {
            case IMG:
                return "image";
            case VIDEO:
                return "video";
            case AUDIO:
                return "audio";
            default:
                return "other";
        }
    }

    public static String getFileSize(QiNiuFileModel model) {
        // A size string already on the model wins; otherwise the local file's length in bytes is
        // measured, e.g. an empty size and a 2048-byte file give "2048".
        if (!TextUtils.isEmpty(model.getFileSize())) {
            return model.getFileSize();
        }
        return String.valueOf(getFileSize(model.getPath()));
    }

    public static long getFileSize(String path) {
        // A null path gives 0, and File.length also returns 0 for a missing file, so the two cases
        // look the same.
        return path == null ? 0 : new File(path).length();
    }

    public static boolean isAllUploaded(List<QiNiuFileModel> files) {
        // An empty list has nothing to fail, so it returns true.
        for (QiNiuFileModel file : files) {
            if (!file.isSuccessed()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 上传列表中尚未成功的本地文件(from 为 0), key 为 url; 全部结束后回调
     */
    public static void uploadFiles(final List<QiNiuFileModel> files, String token, final UploadCallback callback) {
        // When uploadAll reports, the four callback methods run in this fixed order with the same
        // list, so a subclass sees the event under whichever name it overrides.
        uploadAll(files, new UploadListener() {
            @Override
            public void onComplete(List<QiNiuFileModel> list) {
                callback.onUploadFinished(list);
                callback.onUploaded(list);
                callback.onUploadComplete(list);
                callback.onComplete(list);
            }
        });
    }

    /**
     * upload, uploadToQiNiu and uploadToQiniu with an UploadCallback go through uploadFiles; the
     * UploadListener overloads go straight to uploadAll.
     */
    public static void upload(List<QiNiuFileModel> files, String token, UploadCallback callback) {
        uploadFiles(files, token, callback);
    }

    public static void upload(List<QiNiuFileModel> files, String token, UploadListener listener) {
        uploadAll(files, listener);
    }

    public static void uploadToQiNiu(List<QiNiuFileModel> files, String token, UploadCallback callback) {
        uploadFiles(files, token, callback);
    }

    public static void uploadToQiniu(List<QiNiuFileModel> files, String token, UploadCallback callback) {
        uploadFiles(files, token, callback);
    }

    public static void uploadQiNiuFiles(List<QiNiuFileModel> files, String token, UploadListener listener) {
        uploadAll(files, listener);
    }

    private static void uploadAll(final List<QiNiuFileModel> files, final UploadListener listener) {
        // Files whose from is not 0, or that already succeeded, are marked uploaded and successful
        // with no request; only the rest go into pending.
        final List<QiNiuFileModel> pending = new ArrayList<>();
        for (QiNiuFileModel file : files) {
            if (file.getFrom() == 0 && !file.isSuccessed()) {
                pending.add(file);
            } else {
                file.setIsuploaded(true);
                file.setSuccessed(true);
            }
        }
        // With nothing pending the listener runs synchronously, before this method returns, with
        // the original list.
        if (pending.isEmpty()) {
            listener.onComplete(files);
            return;
        }
        // A one-element array serves as a mutable counter shared by all request callbacks; it
        // starts at the pending count, e.g. 3, and the third done call brings it to 0 and fires
        // the listener.
        final int[] left = {pending.size()};
        Context context = BaseApplication.getInstance();
        for (final QiNiuFileModel file : pending) {
            // One request per pending file: the file's url field is sent as the key parameter and
            // its path as the file body.
            HttpRequests.createUploadRequest(context)
                    .addParams("key", file.getUrl())
                    .file(file.getPath())
                    .upload(new BaseHttpCallback<Object>() {
                        @Override
                        public void onSuccess(Object o) {
                            done(true);
                        }

                        @Override
                        public void onNoData(ws_ret ret) {
                            // An empty response still counts as a successful upload.
                            done(true);
                        }

                        @Override
                        public void onFail(ws_ret ret) {
                            done(false);
                        }

                        // Every outcome marks the file uploaded and records success or failure;
                        // the listener gets the whole input list, skipped files included, not only
                        // the pending ones.
                        private void done(boolean success) {
                            file.setIsuploaded(true);
                            file.setSuccessed(success);
                            // The pre-decrement means only the callback that finishes last sees 0,
                            // so onComplete fires exactly once.
                            if (--left[0] == 0) {
                                listener.onComplete(files);
                            }
                        }
                    });
        }
    }

    // ---------------- 文件 ----------------

    public static int getFileIcon(String fileType) {
        return getFileIconRes(fileType);
    }

    /**
     * 附件图标: 按扩展名区分文档、表格、演示、pdf、视频、音频、图片, 其它为通用图标
     */
    public static int getFileIconRes(String fileType) {
        // Null becomes empty, matches nothing and gets file_other; matching is by substring in
        // this order, so "docx" hits "doc", and a type containing both "doc" and "pdf" gets the
        // word icon.
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        if (type.contains("doc")) {
            return R.drawable.file_word;
        } else if (type.contains("xls")) {
            return R.drawable.file_excel;
        } else if (type.contains("ppt")) {
            return R.drawable.file_ppt;
        } else if (type.contains("pdf")) {
            return R.drawable.file_pdf;
        } else if (type.contains("mp4") || type.contains("mov") || type.contains("avi")) {
            return R.drawable.file_video;
        } else if (type.contains("mp3") || type.contains("amr") || type.contains("wav")) {
            return R.drawable.file_audio;
        } else if (type.contains("jpg") || type.contains("jpeg") || type.contains("png") || type.contains("gif")) {
            return R.drawable.file_image;
        }
        return R.drawable.file_other;
    }

    /**
     * 用系统应用打开附件的完整地址
     */
    public static void openFile(Activity activity, String url, String name, String hash, String fileType, String fileSize) {
        // The url is expanded by Utils.getFullUrl and given to an ACTION_VIEW intent;
        // startActivity throws ActivityNotFoundException when no installed app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.getFullUrl(activity, url)));
        activity.startActivity(intent);
    }

    public static void openAttachment(Activity activity, String url, String name, String hash, String fileType, String fileSize) {
        openFile(activity, url, name, hash, fileType, fileSize);
    }

    // ---------------- 图片 ----------------

    public static Uri toUri(String url) {
        return Uri.parse(url);
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    public static ImageRequest buildRequest(ImageRequest request) {
        return request;
    }

    public static DraweeController buildController(ImageRequest request) {
        return Utils.buildController(request);
    }

    public static void loadImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        // A null url is passed on as a null Uri instead of being parsed.
        view.setImageURI(url == null ? null : Uri.parse(url));
    }

    public static void setImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void loadResizedImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar) {
        // setAvatar delegates here; the name and sex go to Utils.loadAvatar along with a fixed 14.
        Utils.loadAvatar(context, name, sex, view, avatar, 14);
    }

    public static void setAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar) {
        loadAvatar(context, name, sex, view, avatar);
    }

    /**
     * 图片key列表转为完整地址(本地 file:// 与完整地址原样保留)
     */
    public static ArrayList<String> toFullUrls(Context context, List<String> keys) {
        // Keeps the input order with one entry per key; how local and full addresses are handled
        // is up to Utils.getFullImageUrl.
        ArrayList<String> urls = new ArrayList<>();
        for (String key : keys) {
            urls.add(Utils.getFullImageUrl(context, key));
        }
        return urls;
    }

    /**
     * This and the five methods below return toFullUrls as is; getPhotoUrls copies the same list
     * into an array.
     */
    public static ArrayList<String> buildPhotoList(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static ArrayList<String> buildPhotoUrls(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static ArrayList<String> buildPreviewList(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static ArrayList<String> getPreviewUrls(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static ArrayList<String> toPhotoList(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static ArrayList<String> toPhotoUrls(Context context, List<String> keys) {
        return toFullUrls(context, keys);
    }

    public static String[] getPhotoUrls(Context context, List<String> keys) {
        return toFullUrls(context, keys).toArray(new String[0]);
    }

    // ---------------- 文本 ----------------

    public static String md5(String text) {
        try {
            // Each byte is masked to 0..255 and written as two lowercase hex digits, so the result
            // has 32 characters; any exception, a null text included, returns an empty string.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Each character is drawn independently from the 36 lowercase letters and digits; a length
        // of 0 or less gives an empty string.
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * 是否含有 emoji 等补充平面字符
     */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A surrogate half catches characters outside the basic plane, and the 0x2600 to
            // 0x27bf range catches symbols that fit in one char; the first hit returns true, and
            // an empty string returns false.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27bf)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 1 -> 一, 12 -> 十二, 25 -> 二十五
     */
    public static String toChineseNumber(int number) {
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        // More examples: 10 gives 十 and 20 gives 二十, because a zero ones digit adds nothing; 100
        // and above fall through to plain digits, e.g. "100".
        if (number < 10) {
            return digits[number];
        } else if (number < 20) {
            return "十" + (number % 10 == 0 ? "" : digits[number % 10]);
        } else if (number < 100) {
            return digits[number / 10] + "十" + (number % 10 == 0 ? "" : digits[number % 10]);
        }
        return String.valueOf(number);
    }

    public static String formatTypeNumber(int number) {
        return toChineseNumber(number);
    }

    public static String formatTypeNumber(String number) {
        // The string must parse as an int, or Integer.parseInt throws NumberFormatException.
        return toChineseNumber(Integer.parseInt(number));
    }

    // ---------------- 时间 ----------------

    private static Date toDate(String time) {
        // More than 10 characters is read as milliseconds, otherwise as seconds: "1700000000"
        // becomes 1700000000000 ms, while a 13-digit value is used as is; non-numeric text throws
        // NumberFormatException.
        long value = Long.parseLong(time);
        return new Date(time.length() > 10 ? value : value * 1000);
    }

    /**
     * 年-月-日 时:分
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 秒(或毫秒)时间戳按格式输出
     */
    public static String formatDate(String time, String pattern) {
        // A new SimpleDateFormat is made on each call, and it formats in the device's default time
        // zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(toDate(time));
    }

    public static String formatDate(long time, String pattern) {
        // The long is turned back into text so toDate can apply its length rule to pick the unit.
        return formatDate(String.valueOf(time), pattern);
    }

    public static String formatTime(String time, String pattern) {
        return formatDate(time, pattern);
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(String.valueOf(time), pattern);
    }

    /**
     * 秒时间戳: 年-月-日 时:分
     */
    public static String formatTime(long time) {
        // Millisecond values are accepted too, since toDate decides the unit by digit count.
        return formatDate(String.valueOf(time), "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(String time) {
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * 时长(秒)
     */
    public static String formatDuration(long seconds) {
        return Utils.formatDuration(seconds);
    }

    public static String formatDuration(String seconds) {
        // Non-numeric text makes Long.parseLong throw NumberFormatException.
        return Utils.formatDuration(Long.parseLong(seconds));
    }

    public static String formatDuration(Date end, Date start) {
        // End comes first and start second, the same order getTimeSpan takes.
        return getTimeSpan(end, start);
    }

    /**
     * 两个时间相差的 天/小时/分钟, 如 "1天2小时30分钟"
     */
    public static String getTimeSpan(Date end, Date start) {
        // Integer division drops leftover seconds. Example: 95 minutes gives 0 days, 1 hour and 35
        // minutes, so "1小时35分钟"; 1440 minutes gives just "1天", since zero parts are left out;
        // anything under a minute gives "0分钟".
        long minutes = (end.getTime() - start.getTime()) / 60000;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        long mins = minutes % 60;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append(days).append("天");
        }
        if (hours > 0) {
            builder.append(hours).append("小时");
        }
        if (mins > 0 || builder.length() == 0) {
            builder.append(mins).append("分钟");
        }
        return builder.toString();
    }

    // ---------------- 练习 ----------------

    /**
     * 练习类型: 1 日常练习, 2 限时测验, 3 语音练习
     */
    public static String getTypeName(int type) {
        // Any type other than 1 or 2, 0 included, falls to 语音练习.
        switch (type) {
            case 1:
                return "日常练习";
            case 2:
                return "限时测验";
            default:
                return "语音练习";
        }
    }

    public static int getTypeColor(int type) {
        // Uses the same split as getTypeName: 1, 2, and every other value to the third entry.
        switch (type) {
            case 1:
                return R.color._4a90e2;
            case 2:
                return R.color._d63e3e;
            default:
                return R.color._f5a632;
        }
    }

    public static int getTypeBackground(int type) {
        // Follows the same 1, 2 and default split as getTypeName and getTypeColor.
        switch (type) {
            case 1:
                return R.drawable.rectangle_daeff4;
            case 2:
                return R.drawable.rectangle_f9dbdb;
            default:
                return R.drawable.rectangle_faeccd;
        }
    }

    /**
     * 学生作答状态的颜色: 1 已提交(待批阅/未自批), 2 已订正, 3 未提交, 4 未订正, 5 已完成
     */
    public static int getStatusStyle(int status, int mode) {
        // mode matters only for status 1: 0 picks the first colour and any other value the second;
        // status 5 and unknown statuses share the default.
        switch (status) {
            case 1:
                return mode == 0 ? R.color._4a90e2 : R.color._f5a632;
            case 2:
                return R.color._53d548;
            case 3:
                return R.color._9b9b9b;
            case 4:
                return R.color._d63e3e;
            default:
                return R.color._71d52c;
        }
    }

    /**
     * 批阅列表中一个学生的状态标签颜色
     */
    public static int getStatusColor(int state, int status, int lianxiType, String groupId, int power, int answerShow, int teacherType) {
        // Mode is 1 only for status 1 when lianxiType is not 1, e.g. status 1 with lianxiType 2
        // takes the second status-1 colour, the case getStatusText labels 待批阅.
        return getStatusStyle(status, status == 1 && lianxiType != 1 ? 1 : 0);
    }

    /**
     * 批阅列表中一个学生的状态标签文字
     */
    public static String getStatusText(int state, int status, int lianxiType, String groupId, int power, int answerShow) {
        // Status values outside 1 to 4 all read as 已完成, matching the default in getStatusStyle.
        switch (status) {
            case 1:
                return lianxiType == 1 ? "已提交" : "待批阅";
            case 2:
                return "已订正";
            case 3:
                return "未提交";
            case 4:
                return "未订正";
            default:
                return "已完成";
        }
    }
}
