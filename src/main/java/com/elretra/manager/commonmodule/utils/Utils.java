/*
 * Static helpers shared across the app's modules. Server addresses come from a properties file in
 * assets, loaded once into a shared Properties instance by host, and most address methods are
 * one-line aliases of a few core ones. File keys become full addresses through getFileUrl, which
 * prefers the logged-in user's file address from SessionManager, and the sized-image,
 * image-request and avatar helpers build on it. The rest covers local image compression reported
 * through FileUploadCallback, dp and sp conversion, keyboard hiding, timestamp and duration
 * formatting, random strings, fixed code-to-label tables, and login and logout session
 * bookkeeping.
 */
package com.elretra.manager.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elretra.manager.commonmodule.AppResources;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.User;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

/**
 * 通用工具: 服务器地址、图片地址、尺寸换算、时间格式化、图片压缩等
 */
public class Utils {

    /**
     * 图片裁剪方式: WH 按宽高裁剪
     */
    public enum IMGTYPE {
        /**
         * The only crop mode; sized image addresses get the crop suffix only for this value.
         */
        WH
    }

    /**
     * 图片处理完成的回调。各页面按不同的方法名接收同一事件, 处理完成时全部调用。
     */
    public static abstract class FileUploadCallback {
        /**
         * Every hook is an empty default, so a subclass overrides just the one its page uses;
         * compressImage calls all four with the same path, in the order declared here.
         */
        public void onFileReady(String filePath) {
        }

        public void onResult(String filePath) {
        }

        public void onProcessed(String filePath) {
        }

        public void onPrepared(String filePath) {
        }
    }

    /**
     * Loaded lazily by host and shared by all callers; all access goes through host's
     * synchronization.
     */
    private static Properties hosts;

    /**
     * 服务器地址, 读自随应用发布的 assets/hosts.properties
     */
    public static synchronized String host(String key) {
        // The first call loads the file; if opening or reading fails, hosts stays an empty
        // Properties, so every later key returns null and loading is not retried.
        if (hosts == null) {
            hosts = new Properties();
            try (InputStream in = BaseApplication.getInstance().getAssets().open("hosts.properties")) {
                hosts.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null for any key missing from the file.
        return hosts.getProperty(key);
    }

    // ---------------- 服务器地址 ----------------

    public static String getBaseUrl() {
        return host("baseUrl");
    }

    public static String getServerUrl() {
        return host("serverUrl");
    }

    public static String getServerAddress(Context context) {
        return getServerUrl();
    }

    public static String getFileServerUrl(Context context) {
        return host("fileServerUrl");
    }

    public static String getUploadUrl(Context context) {
        return host("uploadUrl");
    }

    public static String getRegionId() {
        return host("regionId");
    }

    /**
     * 账号类(mobile)页面的地址前缀, 也用作这些页面的 cookie 地址
     */
    public static String getMobilePageUrl() {
        return host("secondaryKey");
    }

    /**
     * getHostUrl, getWebBaseUrl, getUrlPrefix and getRedirectUrlPrefix all return baseUrl; the
     * getUrlPrefix(Context) overload below returns the file prefix instead.
     */
    public static String getHostUrl() {
        return getBaseUrl();
    }

    public static String getWebBaseUrl() {
        return getBaseUrl();
    }

    public static String getUrlPrefix() {
        return getBaseUrl();
    }

    public static String getRedirectUrlPrefix() {
        return getBaseUrl();
    }

    /**
     * 文件(图片、音频、视频)地址前缀
     */
    public static String getUrlPrefix(Context context) {
        // Same as getFileBaseUrl: the file prefix, unlike the no-argument getUrlPrefix, which
        // returns baseUrl.
        return getFileBaseUrl(context);
    }

    /**
     * 登录后用服务器给的文件地址(User.file), 登录前用配置的文件服务器
     */
    public static String getFileBaseUrl(Context context) {
        // The user is read on every call, so the prefix switches as soon as a user with a file
        // address is stored or cleared.
        User user = SessionManager.getInstance().getUser(context);
        return user != null && !TextUtils.isEmpty(user.getFile()) ? user.getFile() : getFileServerUrl(context);
    }

    /**
     * 文件key转为完整地址; 已是完整地址(http、file等)的原样返回
     */
    public static String getFileUrl(Context context, String key) {
        if (TextUtils.isEmpty(key) || key.contains("://")) {
            return key;
        }
        return getFileBaseUrl(context) + key;
    }

    /**
     * This method and the ones below, up to getImageUri, all return getFileUrl's result,
     * getImageUri as a parsed Uri.
     */
    public static String getFullUrl(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String getFullImageUrl(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String getImageUrl(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String getAudioUrl(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String getCachedPath(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String resolvePath(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static String toImageData(Context context, String key) {
        return getFileUrl(context, key);
    }

    public static Uri getImageUri(Context context, String key) {
        // A null key comes back null from getFileUrl, and Uri.parse then throws.
        return Uri.parse(getFileUrl(context, key));
    }

    /**
     * 按控件宽高取缩略图(七牛 imageView2)
     */
    public static String getImageUrl(Context context, String key, int width, int height, IMGTYPE type) {
        String url = getFileUrl(context, key);
        // The suffix is added only for http or https addresses, both sizes positive and type WH;
        // local paths and null pass through untouched.
        if (url != null && url.startsWith("http") && width > 0 && height > 0 && type == IMGTYPE.WH) {
            // Joined with '&' if the address already has a query, otherwise with '?': 'a.jpg' at
            // 200 by 100 becomes 'a.jpg?imageView2/1/w/200/h/100'.
            url += (url.contains("?") ? "&" : "?") + "imageView2/1/w/" + width + "/h/" + height;
        }
        return url;
    }

    /**
     * This method and the five after it delegate unchanged to the sized getImageUrl; the
     * compressImage overload among them only builds an address and does no file work, unlike the
     * path-based compressImage further down.
     */
    public static String getSizedImageUrl(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String getResizedImageUrl(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String getThumbnailUrl(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String buildImageUrl(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String buildSizedImageUrl(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String compressImage(Context context, String key, int width, int height, IMGTYPE type) {
        return getImageUrl(context, key, width, height, type);
    }

    public static String formatImageUrl(String url) {
        // Uses the application instance as the context, for callers that have none.
        return getFileUrl(BaseApplication.getInstance(), url);
    }

    public static String toAbsoluteUrl(String url) {
        return getFileUrl(BaseApplication.getInstance(), url);
    }

    /**
     * 本地微课视频的目录
     */
    public static String getCachePath(Context context) {
        // Drops the last character of AppConstants.videoDir, so a directory constant ending in a
        // separator yields the path without it; an empty constant would throw
        // StringIndexOutOfBoundsException.
        return AppConstants.videoDir.substring(0, AppConstants.videoDir.length() - 1);
    }

    public static String getFileDir(Context context) {
        return getCachePath(context);
    }

    public static String getLocalBaseUrl(Context context) {
        return getCachePath(context);
    }

    // ---------------- 图片 ----------------

    public static Uri parseUri(String url) {
        // parseUri, toUri and toImageUri are the same Uri.parse call.
        return Uri.parse(url);
    }

    public static Uri toUri(String url) {
        return Uri.parse(url);
    }

    public static Uri toImageUri(String url) {
        return Uri.parse(url);
    }

    public static ImageRequest buildImageRequest(String url) {
        // No resize options, so Fresco decodes the image at its full size.
        return ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
    }

    public static ImageRequest buildImageRequest(Context context, String key, int width, int height, IMGTYPE type) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(getFileUrl(context, key)));
        // Resizing is applied only when both sides are positive; ResizeOptions has Fresco
        // downsample while decoding to roughly that size, saving memory for small views.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        return builder.build();
    }

    public static DraweeController buildController(ImageRequest request) {
        // Animated images start playing as soon as they are loaded.
        return Fresco.newDraweeControllerBuilder().setImageRequest(request).setAutoPlayAnimations(true).build();
    }

    public static DraweeController buildController(Uri uri) {
        return Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
    }

    public static void displayImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    public static void loadImage(SimpleDraweeView view, Uri uri) {
        view.setImageURI(uri);
    }

    /**
     * 显示头像; 没有头像时显示姓名最后一个字
     */
    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar, int textSize) {
        // A null or empty avatar falls back to a placeholder drawn from the name.
        if (!TextUtils.isEmpty(avatar)) {
            view.setImageURI(Uri.parse(getFullImageUrl(context, avatar)));
        } else {
            // textSize is in sp and is converted to px before drawing, e.g. 16 sp at a scaled
            // density of 2 gives 32 px.
            view.getHierarchy().setPlaceholderImage(new NameDrawable(name, sp2px(context, textSize)));
            // Clearing the image makes the placeholder show instead of an avatar still set on a
            // reused view.
            view.setImageURI((Uri) null);
        }
    }

    public static void showAvatar(Context context, String name, String sex, SimpleDraweeView view, String avatar, int textSize) {
        loadAvatar(context, name, sex, view, avatar, textSize);
    }

    /**
     * Placeholder drawable: a filled blue circle whose diameter is the smaller side of its bounds,
     * centered, with the name's last character in white at its center.
     */
    private static class NameDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String text;
        private final int textSize;

        NameDrawable(String name, int textSize) {
            // A null or empty name draws only the circle; otherwise only the final character is
            // kept, e.g. a three-character name shows its third.
            this.text = TextUtils.isEmpty(name) ? "" : name.substring(name.length() - 1);
            this.textSize = textSize;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setColor(Color.parseColor("#4a90e2"));
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs sit centered vertically instead of above the center.
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent because the corners outside the circle are left unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * 压缩本地图片(最长边不超过1280, JPEG 80%)到缓存目录, 完成后回调新文件路径
     */
    public static void compressImage(Context context, String path, FileUploadCallback callback) {
        String result = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longer side fits 1280: a 4000×3000 photo needs 4
        // (4000, 2000, then 1000), while a 2560 side stops at 2, because 1280 is not over the
        // limit. An unreadable file reports 0 and keeps 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The second pass decodes at the chosen power-of-two sample size.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // If decoding fails, no file is written and the callbacks receive the original path.
        if (bitmap != null) {
            // A random name in the app's cache directory, so separate calls do not overwrite each
            // other's output.
            File file = new File(context.getCacheDir(), "upload_" + createUuid() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                // Only reached when opening the stream did not throw; an IOException leaves result
                // at the original path.
                result = file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Frees the decoded pixels right after writing, since the bitmap is never handed to
            // callers.
            bitmap.recycle();
        }
        // Everything runs synchronously on the calling thread, then all four hooks fire in order
        // with the same path.
        callback.onFileReady(result);
        callback.onResult(result);
        callback.onProcessed(result);
        callback.onPrepared(result);
    }

    public static void processImage(Context context, String path, FileUploadCallback callback) {
        // processImage and prepareImage are plain aliases of compressImage.
        compressImage(context, path, callback);
    }

    public static void prepareImage(Context context, String path, FileUploadCallback callback) {
        compressImage(context, path, callback);
    }

    // ---------------- 尺寸 ----------------

    public static int dp2px(float dp) {
        // Uses the system resources' display metrics; the Context overloads below read the given
        // context's metrics instead. The cast truncates, e.g. 1.5 dp at density 1.5 is 2.25 and
        // becomes 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // Scales by the user's font size setting as well as by density, then truncates.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the android package; returns 0 when the resource is absent.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        // Falls back to the decor view when nothing has focus, because hiding the keyboard needs a
        // window token.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    // ---------------- 时间 ----------------

    /**
     * 时间戳(秒或毫秒, 以位数区分)转日期
     */
    private static Date toDate(String time) {
        // A non-numeric string throws NumberFormatException.
        long value = Long.parseLong(time);
        // More than 10 digits is read as milliseconds, otherwise as seconds: '1500000000' becomes
        // 1500000000000 ms, while a 13-digit value is used as is.
        return new Date(time.length() > 10 ? value : value * 1000);
    }

    private static String format(Date date, String pattern) {
        // A new formatter is created per call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * type: 6 年-月-日 时:分, 7 年月日 时:分, 8/12 年-月-日, 11 时:分, 其它 年-月-日 时:分
     */
    public static String formatTime(String time, int type) {
        // Type 6 has no case of its own and takes the default pattern, as does any unknown type.
        switch (type) {
            case 7:
                return format(toDate(time), "yyyy年MM月dd日 HH:mm");
            case 8:
            case 12:
                return format(toDate(time), "yyyy-MM-dd");
            case 11:
                return format(toDate(time), "HH:mm");
            default:
                return format(toDate(time), "yyyy-MM-dd HH:mm");
        }
    }

    public static String formatTime(String time) {
        return formatTime(time, 6);
    }

    public static String formatTime(long time) {
        // The long is turned into its string form, so seconds and milliseconds are told apart by
        // digit count here as well.
        return formatTime(String.valueOf(time), 6);
    }

    /**
     * 计时显示 分:秒
     */
    public static String formatTime(int seconds) {
        // An int argument selects this minutes:seconds overload, while a long selects the
        // timestamp overload above, so the argument's type decides the output.
        return formatSeconds(seconds);
    }

    public static String formatDate(String time, int type) {
        return formatTime(time, type);
    }

    public static String formatDate(long time) {
        // Date only, through type 8.
        return formatTime(String.valueOf(time), 8);
    }

    public static String formatTimeRange(long start, long end) {
        // Each end uses the default date-and-time pattern.
        return formatTime(start) + " - " + formatTime(end);
    }

    /**
     * 发布时间: 一分钟内"刚刚", 一小时内"x分钟前", 当天"时:分", 其它"月-日 时:分"
     */
    public static String formatCreateTime(String time) {
        Date date = toDate(time);
        // Future timestamps give a negative diff and so read as just now.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down: 150 s ago shows 2.
            return diff / (60 * 1000L) + "分钟前";
        } else if (format(date, "yyyy-MM-dd").equals(format(new Date(), "yyyy-MM-dd"))) {
            return format(date, "HH:mm");
        }
        // Older posts, including those from earlier years, are shown without the year.
        return format(date, "MM-dd HH:mm");
    }

    public static String formatSeconds(int seconds) {
        // Minutes are not capped at 59: 125 s gives '02:05', and 3725 s gives '62:05'.
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 时长(秒): 时:分:秒, 不足一小时为 分:秒
     */
    public static String formatDuration(long seconds) {
        // From one hour up: 3725 s gives '01:02:05'; shorter durations fall through to
        // minutes:seconds.
        if (seconds >= 3600) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return formatSeconds((int) seconds);
    }

    public static String formatNumber(long seconds) {
        // formatNumber and formatSize both return the duration format for a count of seconds.
        return formatDuration(seconds);
    }

    public static String formatSize(long seconds) {
        return formatDuration(seconds);
    }

    public static String getCurrentTime() {
        // Unix time in whole seconds, as a string.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // ---------------- 其它 ----------------

    public static String createUuid() {
        // 32 hex characters, with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 随机的32位 MD5 字符串
     */
    public static String createHash() {
        try {
            // Hashes a fresh UUID plus nanoTime, so each call gives a different input.
            byte[] digest = MessageDigest.getInstance("MD5").digest((createUuid() + System.nanoTime()).getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign extension, so every byte prints as exactly two hex
                // digits, and 16 bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // The fallback is also 32 hex characters, so the length is the same on both paths.
            return createUuid();
        }
    }

    public static String randomDigits(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each position is drawn independently from 0 to 9, so leading zeros are possible; a
            // length of 0 or less gives an empty string.
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    public static String stringOf(Object value) {
        return String.valueOf(value);
    }

    public static String optionLabel(int index) {
        // No bounds check: an index outside optionLabels throws ArrayIndexOutOfBoundsException.
        return AppConstants.optionLabels[index];
    }

    public static boolean isLongText(String content) {
        // Null counts as short, and the limit is exclusive: exactly 100 characters is not long.
        return content != null && content.length() > 100;
    }

    /**
     * 家长身份名称
     */
    public static String getIdentityName(int identity) {
        // Codes 1 to 6 map to specific relatives; anything else, including 0, shows the generic
        // parent label.
        switch (identity) {
            case 1:
                return "爸爸";
            case 2:
                return "妈妈";
            case 3:
                return "爷爷";
            case 4:
                return "奶奶";
            case 5:
                return "外公";
            case 6:
                return "外婆";
            default:
                return "家长";
        }
    }

    /**
     * 练习状态: 1 未开始, 2 进行中, 3 已结束
     */
    public static String getStatusText(int status) {
        // Only 1 and 2 are matched; 3 and every other value, including 0, read as ended.
        switch (status) {
            case 1:
                return "未开始";
            case 2:
                return "进行中";
            default:
                return "已结束";
        }
    }

    public static int getStatusColor(int status) {
        // Uses the same branches as getStatusText, so the text and color agree for any status.
        switch (status) {
            case 1:
                return AppResources.ColorIds._f5a632;
            case 2:
                return AppResources.ColorIds._92d152;
            default:
                return AppResources.ColorIds._999999;
        }
    }

    public static String getToken(Context context) {
        return HttpRequests.getSchoolToken(context);
    }

    public static void savePersonalInfo(Context context, PersonalModel model) {
        SessionManager.getInstance().savePersonalInfo(context, model);
    }

    /**
     * 登录完成: 账号切换的标记复位, 保存当前用户
     */
    public static void afterLogin(Context context) {
        // Reset before the user and token are copied into the application instance.
        SessionManager.getInstance().setNetworkReady(false);
        // Reads the user saved during login from SessionManager, then the school token from
        // HttpRequests, so both must be stored before this call.
        BaseApplication.getInstance().setUser(SessionManager.getInstance().getUser(context));
        BaseApplication.getInstance().setToken(HttpRequests.getSchoolToken(context));
    }

    /**
     * 退出登录: 清除内存中的会话
     */
    public static void handleLogout(Context context) {
        // Clears the session first, then the application's copies of the user and token, mirroring
        // afterLogin.
        SessionManager.getInstance().clearSession();
        BaseApplication.getInstance().setUser(null);
        BaseApplication.getInstance().setToken(null);
    }

    /**
     * Deletes the characters over limit from a text field's text: those just before end (the
     * cursor), or the tail when the cursor is not that far in.
     */
    public static void deleteOverLimit(Editable s, int limit, int end) {
        // Meant for text longer than limit; at exactly the limit excess is 0, the second branch
        // runs, and its delete range is empty.
        int excess = s.length() - limit;
        if (end < excess) {
            // With limit 10, 13 characters and the cursor at 2, the cursor is fewer than 3
            // characters in, so everything after position 10 is cut instead.
            s.delete(limit, s.length());
        } else {
            // With limit 10, 13 characters and the cursor at 12, excess is 3 and characters 9 to
            // 12 go, the ones just before the cursor.
            s.delete(end - excess, end);
        }
    }
}
