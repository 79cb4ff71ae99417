/*
 * Three-level grouping of teachers: each ListEntityX is a group with an id, a name and
 * teacher_num, split into ListEntity buckets keyed by first_letter. Each bucket's DetailEntity
 * rows hold a teacher's avatar, name, sex and id.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class XiaoNeiOwnGroupModel {
    private List<ListEntityX> list;

    public List<ListEntityX> getList() { return list; }

    public static class ListEntityX {
        private int group_id;
        /**
         * Held as its own number and not derived from the detail lists here, so it can differ from
         * the count of DetailEntity rows.
         */
        private int teacher_num;
        private String group_name;
        private List<ListEntity> list;

        public int getGroup_id() { return group_id; }
        public int getTeacher_num() { return teacher_num; }
        public String getGroup_name() { return group_name; }
        public List<ListEntity> getList() { return list; }

        public static class ListEntity {
            private String first_letter;
            private List<DetailEntity> detail;

            public String getFirst_letter() { return first_letter; }
            public List<DetailEntity> getDetail() { return detail; }

            public static class DetailEntity {
                private String avatar;
                private String name;
                private int sex;
                private int teacher_id;

                public String getAvatar() { return avatar; }
                public String getName() { return name; }
                public int getSex() { return sex; }
                public int getTeacher_id() { return teacher_id; }
            }
        }
    }
}
