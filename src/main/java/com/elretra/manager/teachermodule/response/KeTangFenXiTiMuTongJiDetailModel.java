package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KeTangFenXiTiMuTongJiDetailModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String student_name;
        private List<String> pictures;
        private List<QuestionsEntity> questions;

        public String getStudent_name() { return student_name; }
        public List<String> getPictures() { return pictures; }
        public List<QuestionsEntity> getQuestions() { return questions; }

        public static class QuestionsEntity {
            private int question_item_id;
            private String pictures;

            public int getQuestion_item_id() { return question_item_id; }
            public String getPictures() { return pictures; }
        }
    }
}
