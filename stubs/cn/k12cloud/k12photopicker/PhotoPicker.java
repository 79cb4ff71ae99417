// Stand-in for the maker's photo picker module (cn.k12cloud.k12photopicker): lets the user choose images or videos through the system picker; the caller's onActivityResult gets the file paths in "extra_result_selection_path" and the Uris in "extra_result_selection".
package cn.k12cloud.k12photopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.k12cloud.k12photopicker.ui.PhotoPickerActivity;

public final class PhotoPicker {
    private static final String IMAGES = "image/*";
    private static final String VIDEOS = "video/*";

    private PhotoPicker() {
    }

    private static Intent intent(Context context, int maxCount, String mimeType) {
        return new Intent(context, PhotoPickerActivity.class)
                .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(PhotoPickerActivity.EXTRA_MIME_TYPE, mimeType);
    }

    /** Up to maxCount images; the result comes back with requestCode. */
    public static void start(Activity activity, int maxCount, int requestCode) {
        activity.startActivityForResult(intent(activity, maxCount, IMAGES), requestCode);
    }

    /** mediaType 2 picks videos, any other value images. */
    public static void start(Activity activity, int maxCount, int requestCode, int mediaType) {
        activity.startActivityForResult(intent(activity, maxCount, mediaType == 2 ? VIDEOS : IMAGES), requestCode);
    }

    public static void start(Fragment fragment, int maxCount, int requestCode) {
        fragment.startActivityForResult(intent(fragment.getActivity(), maxCount, IMAGES), requestCode);
    }

    public static void pick(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode);
    }

    public static void pick(Fragment fragment, int maxCount, int requestCode) {
        start(fragment, maxCount, requestCode);
    }

    public static void pickImages(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode);
    }

    public static void pickPhotos(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode);
    }

    public static void selectImages(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode);
    }

    public static void startPicker(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode);
    }

    public static void selectVideos(Activity activity, int maxCount, int requestCode) {
        start(activity, maxCount, requestCode, 2);
    }
}
