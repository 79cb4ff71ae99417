/*
 * Parent-side helpers built on the inherited Utils and on SessionManager. Many methods are aliases
 * that forward to one implementation: the user getters all return the same SessionManager personal
 * info, and the image-list builders all go through toPhotoList. Logout shuts down chat before
 * clearing the session and stored preferences, and navigateToLogin also finishes every screen and
 * opens the login route. The remaining helpers choose list layouts, attachment icons and preview
 * support, and format dates and Chinese numerals.
 */
package com.elretra.manager.parentmodule.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.WindowManager;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.service.WebSocketService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 家长端工具: 当前用户、聊天地址、图片地址、列表布局、附件、退出登录。
 * 通用的地址、图片、时间、尺寸方法继承自 Utils。
 */
public class ParentUtils extends Utils {

    /**
     * 本地图片压缩完成的回调
     */
    public interface OnImageReadyListener {
        /**
         * Called by prepareImage with the path handed back by compressImage's callback.
         */
        void onImageReady(String filePath);
    }

    // ---------------- 当前用户 ----------------

    /**
     * 个人信息(家长或学生), 登录后保存在 SessionManager
     */
    public static PersonalModel getUserInfo(Context context) {
        return SessionManager.getInstance().getPersonalInfo(context);
    }

    /**
     * This alias and the getters below it, through getParentInfo, each return the same object as
     * getUserInfo.
     */
    public static PersonalModel getPersonalModel(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getStudentInfo(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getChildInfo(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getCurrentChild(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getCurrentUser(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getLoginInfo(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getLoginModel(Context context) {
        return getUserInfo(context);
    }

    public static PersonalModel getParentInfo(Context context) {
        return getUserInfo(context);
    }

    /**
     * 当前登录的学校身份(school_code, school_token, user_id)
     */
    public static RelationModel.ListEntity getAccountInfo(Context context) {
        return SessionManager.getInstance().getCurrentRelation(context);
    }

    /**
     * 聊天 socket 地址, 由服务器在个人信息中下发(im_server)
     */
    public static String getSocketUrl(Context context) {
        // The personal info is dereferenced without a check, so this needs login to have stored it
        // first.
        return getUserInfo(context).getIm_server();
    }

    /**
     * 聊天中自己名字后的身份, 如 "的妈妈"
     */
    public static String getParentTypeName(int ptype) {
        // getIdentityName is inherited from Utils; this method only prepends the possessive
        // character.
        return "的" + getIdentityName(ptype);
    }

    public static String getVersionName(Context context) {
        return AppManager.getInstance().getVersionName(context);
    }

    public static boolean isMobileNumber(String mobile) {
        // Needs exactly 11 digits starting with 1. For example 13800000000 passes, while
        // 1380000000 (10 digits) or a leading 2 fails; null returns false.
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    // ---------------- 页面状态 ----------------

    /**
     * 恢复当前身份的用户类型(应用重启后直接进入首页时)
     */
    public static void initUserState(Context context) {
        // When no relation is stored, the user type is left untouched.
        RelationModel.ListEntity relation = getAccountInfo(context);
        if (relation != null) {
            SessionManager.getInstance().setUserType(relation.getUser_type());
        }
    }

    /**
     * 进入首页: 账号切换的标记复位, 保存当前用户
     */
    public static void initAppState(Context context) {
        // Delegates entirely to the inherited afterLogin.
        afterLogin(context);
    }

    /**
     * 班牌页面保持屏幕常亮
     */
    public static void setupActivity(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void closeActivity(FragmentActivity activity) {
        activity.finish();
    }

    /**
     * 退出登录: 断开聊天、停止聊天服务、清除会话和保存的登录信息
     */
    public static void logout(Context context) {
        WebSocketService.closeSocket(true);
        context.stopService(new Intent(context, WebSocketService.class));
        handleLogout(context);
        PrefsHelper.clearAll(context);
    }

    /**
     * 退出登录并关闭所有页面, 打开登录页
     */
    public static void navigateToLogin(Activity activity) {
        logout(activity);
        // Tracked screens are finished before the route is opened, so the login page starts on an
        // emptied stack.
        AppManager.getInstance().finishAllActivity();
        ARouter.getInstance().build("/loginK/LoginActivity").navigation();
    }

    // ---------------- 列表 ----------------

    public static void initRecyclerView(Context context, RecyclerView recyclerView) {
        // LinearLayoutManager defaults to a vertical list; setupRecyclerView and setupListLayout
        // forward here.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    public static void setupRecyclerView(Context context, RecyclerView recyclerView) {
        initRecyclerView(context, recyclerView);
    }

    public static void setupListLayout(Context context, RecyclerView recyclerView) {
        initRecyclerView(context, recyclerView);
    }

    public static void setupGridRecyclerView(Context context, RecyclerView recyclerView, int spanCount) {
        // Vertical grid with spanCount columns; setupGridLayout forwards here.
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
    }

    public static void setupGridLayout(Context context, RecyclerView recyclerView, int spanCount) {
        setupGridRecyclerView(context, recyclerView, spanCount);
    }

    // ---------------- 图片、语音 ----------------

    /**
     * 图片key列表转为完整地址, 供大图浏览
     */
    public static ArrayList<String> toPhotoList(Context context, List<String> keys) {
        // Null keys give an empty list, never null; each key is resolved through the inherited
        // getFileUrl, keeping order.
        ArrayList<String> urls = new ArrayList<>();
        if (keys != null) {
            for (String key : keys) {
                urls.add(getFileUrl(context, key));
            }
        }
        return urls;
    }

    /**
     * This method and the five after it are plain aliases of toPhotoList.
     */
    public static ArrayList<String> toImageUrls(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static ArrayList<String> toPhotoPaths(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static ArrayList<String> buildImageList(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static ArrayList<String> buildPhotoUrls(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static ArrayList<String> toPictureUris(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static ArrayList<String> wrapImageUrls(Context context, List<String> keys) {
        return toPhotoList(context, keys);
    }

    public static String getVoiceUrl(Context context, String key) {
        return getAudioUrl(context, key);
    }

    public static void prepareImage(Context context, String path, final OnImageReadyListener listener) {
        // compressImage is inherited from Utils; listener is called without a null check, and the
        // path is forwarded unchanged.
        compressImage(context, path, new FileUploadCallback() {
            @Override
            public void onFileReady(String filePath) {
                listener.onImageReady(filePath);
            }
        });
    }

    /**
     * 上传文件名前缀: 学校code/类型/
     */
    public static String getFilePrefix(Context context, String type) {
        // For example, school code A1 and type image give A1/image/.
        return getUserInfo(context).getSchool_code() + "/" + type + "/";
    }

    // ---------------- 附件 ----------------

    public static int getFileIcon(String fileType) {
        // Null becomes an empty string, and matching is a lowercase substring test, so PDF or
        // .docx match. Order decides ties: mydoc.pdf contains doc and gets the Word icon.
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
        // Anything unmatched, including null and txt, gets the generic icon.
        return R.drawable.file_other;
    }

    /**
     * 文档、表格、演示、pdf、文本和图片可以预览
     */
    public static boolean canPreview(String fileType) {
        String type = fileType == null ? "" : fileType.toLowerCase(Locale.ROOT);
        // Same lowercase substring rule, written as a regex spanning the whole string; DOCX
        // matches, mp4 does not.
        return type.matches(".*(doc|xls|ppt|pdf|txt|jpg|jpeg|png|gif).*");
    }

    /**
     * 用系统应用打开附件的完整地址
     */
    public static void openAttachment(Activity activity, String url, String name, String position, String fileType, String fileSize) {
        try {
            // The url is expanded through the inherited getFullUrl before being parsed into a VIEW
            // intent.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getFullUrl(activity, url))));
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles the URI; the user sees a short toast instead of
            // a crash.
            Toast.makeText(activity, "附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------- 时间、数字 ----------------

    public static Date parseDate(String time, String pattern) {
        try {
            // Builds a new formatter on every call with the Chinese locale; text that does not
            // match the pattern returns null, so callers must check the result.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 发布时间: 刚刚、x分钟前、当天时:分、月-日 时:分
     */
    public static String formatTime(Date date) {
        // Passes epoch milliseconds as a string to the inherited formatCreateTime; a null date
        // gives an empty string.
        return date == null ? "" : formatCreateTime(String.valueOf(date.getTime()));
    }

    /**
     * 题型序号: 1 -> 一, 12 -> 十二
     */
    public static String formatNumber(int number) {
        // Covers 0 to 99 with Chinese numerals; for example 7 gives 七.
        String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (number < 10) {
            return digits[number];
        } else if (number < 20) {
            // Teens drop the leading one: 10 gives 十 and 12 gives 十二.
            return "十" + (number % 10 == 0 ? "" : digits[number % 10]);
        } else if (number < 100) {
            // Tens digit, then ten, with the unit left out when it is zero: 40 gives 四十, 47 gives
            // 四十七.
            return digits[number / 10] + "十" + (number % 10 == 0 ? "" : digits[number % 10]);
        }
        // 100 and above come back as Arabic digits, so 120 stays 120.
        return String.valueOf(number);
    }
}
