/*
 * Carries subject Strings next to question entries. Each question has an int type, answer text,
 * and is_right as a String rather than a boolean, so checks must compare its text.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class DaoxueStuDajuanModel {
    private List<String> subject;
    private List<QuestionsEntity> questions;

    public List<String> getSubject() { return subject; }
    public List<QuestionsEntity> getQuestions() { return questions; }

    public static class QuestionsEntity {
        private int type;
        private String answer;
        private String is_right;

        public int getType() { return type; }
        public String getAnswer() { return answer; }
        public String getIs_right() { return is_right; }
    }
}
