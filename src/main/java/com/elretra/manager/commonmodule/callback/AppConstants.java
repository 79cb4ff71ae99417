/*
 * Shared constants: storage paths under the external storage root, key names, and label tables for
 * question types, options and answer marks.
 */
package com.elretra.manager.commonmodule.callback;

import android.os.Environment;

import java.io.File;

/**
 * 常量类
 */
public class AppConstants {
    /**
     * Evaluated when the class loads; the path ends with a separator, so file names can be
     * appended directly.
     */
    public static final String appStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator + "k12WeiKe" + File.separator;
    public static final String videoDir = appStorageDir + "video" + File.separator;

    /**
     * Not final, so these key names can be reassigned at runtime.
     */
    public static String dataKeyName = "DATAKEY";
    public static String timeKeyName = "TIMEKEY";

    public static final String[] questionTypes = {"选择题", "判断题", "填空题", "解答题"};
    public static final String[] optionLabels = new String[]{"A", "B", "C", "D", "E", "F", "G"};
    /**
     * Four ids, the same length as questionTypes.
     */
    public static final int[] questionTypeIds = new int[]{1, 2, 3, 4};
    public static final String[] answerMarks = {"√", "X"};

}
