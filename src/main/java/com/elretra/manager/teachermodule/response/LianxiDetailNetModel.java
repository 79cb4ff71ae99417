/*
 * Nested question tree whose ListEntity items each carry number, accuracy, weike, uuid and
 * multiple, plus child entries with the same five fields. Only ChildEntity is Serializable and
 * only it has a constructor, so children can be built in code and passed on while the rest of the
 * tree stays read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class LianxiDetailNetModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() { return question; }

    public static class QuestionEntity {
        private List<ListEntity> list;

        public List<ListEntity> getList() { return list; }

        public static class ListEntity {
            private String number;
            private String accuracy;
            private String weike;
            private String uuid;
            private int multiple;
            private List<ChildEntity> child;

            public String getNumber() { return number; }
            public String getAccuracy() { return accuracy; }
            public String getWeike() { return weike; }
            public String getUuid() { return uuid; }
            public int getMultiple() { return multiple; }
            public List<ChildEntity> getChild() { return child; }

            /**
             * Mirrors the five fields of the enclosing ListEntity, so a parent's values can be
             * copied into a child one-to-one.
             */
            public static class ChildEntity implements Serializable {
                private String number;
                private String accuracy;
                private String weike;
                private String uuid;
                private int multiple;

                /**
                 * Sets every field at once; there are no setters, so a built child never changes.
                 */
                public ChildEntity(String number, String accuracy, String weike, String uuid, int multiple) {
                    this.number = number;
                    this.accuracy = accuracy;
                    this.weike = weike;
                    this.uuid = uuid;
                    this.multiple = multiple;
                }

                public String getNumber() { return number; }
                public String getAccuracy() { return accuracy; }
                public String getWeike() { return weike; }
                public String getUuid() { return uuid; }
                public int getMultiple() { return multiple; }
            }
        }
    }
}
