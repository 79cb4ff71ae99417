/*
 * Orders teachers by their first_letter field with "#" placed after every other letter, then
 * breaks ties by comparing names converted to pinyin.
 */
package com.elretra.manager.teachermodule.utils;

import com.elretra.manager.teachermodule.response.TeacherModel;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * 老师按首字母排序("#" 排最后), 同一字母内按姓名拼音
 */
public class PinyinComparator implements Comparator<TeacherModel.TeacherEntity> {

    @Override
    public int compare(TeacherModel.TeacherEntity o1, TeacherModel.TeacherEntity o2) {
        String l1 = o1.getFirst_letter();
        String l2 = o2.getFirst_letter();
        // For example, "#" against "B" returns 1, so "#" sorts last. Two letters other than "#"
        // compare as plain strings.
        if (!l1.equals(l2)) {
            if ("#".equals(l1)) {
                return 1;
            } else if ("#".equals(l2)) {
                return -1;
            }
            return l1.compareTo(l2);
        }
        return toPinyin(o1.getName()).compareTo(toPinyin(o2.getName()));
    }

    private static String toPinyin(String name) {
        StringBuilder builder = new StringBuilder();
        if (name != null) {
            for (char c : name.toCharArray()) {
                // Uses the first reading the library gives for each character. Characters with no
                // pinyin are lower-cased, so "Amy" becomes "amy".
                String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
                builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toLowerCase());
            }
        }
        return builder.toString();
    }
}
