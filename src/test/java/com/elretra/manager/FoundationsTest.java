/*
 * Checks two rules the app relies on, under Robolectric so the database helper gets an Android
 * context. One test sorts teachers with PinyinComparator and compares the joined names. The other
 * stores 25 messages between p1 and t7 through DBHelper, then checks counting, paged history and
 * image lookup.
 */
package com.elretra.manager;

import static org.junit.Assert.assertEquals;

import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the teacher's contact list and the parent's chat screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationsTest {

    private static TeacherModel.TeacherEntity teacher(String letter, String name) {
        TeacherModel.TeacherEntity teacher = new TeacherModel.TeacherEntity();
        teacher.setFirst_letter(letter);
        teacher.setName(name);
        return teacher;
    }

    @Test
    public void teachersSortByLetterThenPinyinWithHashLast() {
        List<TeacherModel.TeacherEntity> teachers = new ArrayList<>(Arrays.asList(
                teacher("#", "123"), teacher("Z", "赵老师"), teacher("L", "李老师"), teacher("Z", "张老师")));
        // "#" precedes letters in character order (35 against 76 for "L"), yet "123" must come
        // last; within "Z", 张 (zhang) precedes 赵 (zhao) by pinyin.
        teachers.sort(new PinyinComparator());
        StringBuilder names = new StringBuilder();
        for (TeacherModel.TeacherEntity t : teachers) {
            names.append(t.getName()).append(' ');
        }
        assertEquals("李老师 张老师 赵老师 123 ", names.toString());
    }

    @Test
    public void chatHistoryPagesNewestFirstAndFindsImages() {
        DBHelper store = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // Odd i go from t7 to p1 and even i the other way; only i = 10 and 20 are type "2" image
        // messages, and dates rise from 1001 to 1025 with i.
        for (int i = 1; i <= 25; i++) {
            Message message = new Message();
            message.setMsgid("m" + i);
            message.setFromMe(i % 2 == 0);
            message.setSendid(i % 2 == 0 ? "p1" : "t7");
            message.setRecid(i % 2 == 0 ? "t7" : "p1");
            message.setType(i % 10 == 0 ? "2" : "1");
            message.setContent(i % 10 == 0 ? "img" + i + ".png" : "text " + i);
            message.setDate(String.valueOf(1000 + i));
            store.insertMessage2Table(message);
        }
        assertEquals(1, store.getMessageCountById("t7"));
        // Page 0 holds the 20 newest of 25 messages, m6 to m25, listed oldest first; page 1 holds
        // the rest, m1 to m5.
        List<Message> newest = store.getHistoryMessage("t7", 0);
        assertEquals(20, newest.size());
        assertEquals("m6", newest.get(0).getMsgid());
        assertEquals("m25", newest.get(19).getMsgid());
        assertEquals(5, store.getHistoryMessage("t7", 1).size());
        assertEquals(Arrays.asList("img10.png", "img20.png"), store.getMsgImgs("t7"));
        // m20 is the second of the two images, so its position counting from 0 is 1.
        assertEquals(1, store.getImgPosition("m20", "t7"));
    }
}
