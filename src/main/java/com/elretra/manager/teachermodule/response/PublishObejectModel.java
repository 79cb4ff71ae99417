/*
 * Builds a tree of grades, courses, classes and class groups, where each course keeps four
 * separate lists of ClassListBean. ClassListBean rows use item type 1 and expand to GroupListBean
 * rows with item type 2. Both carry a public isSelect flag that callers can change directly or
 * through setSelect. Everything else is read-only.
 */
package com.elretra.manager.teachermodule.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.util.List;

public class PublishObejectModel {
    private List<GradeBean> grade;

    public List<GradeBean> getGrade() { return grade; }

    public static class GradeBean {
        private int grade_id;
        private List<CourseBean> course;

        public int getGrade_id() { return grade_id; }
        public List<CourseBean> getCourse() { return course; }

        public static class CourseBean {
            private int course_id;
            private String course_name;
            private List<ClassListBean> class_list;
            /**
             * All four lists use ClassListBean, so a class in any of them expands to groups and is
             * selected the same way.
             */
            private List<ClassListBean> layeredclass_list;
            private List<ClassListBean> is_danger;
            private List<ClassListBean> is_xuanxiu;

            public int getCourse_id() { return course_id; }
            public String getCourse_name() { return course_name; }
            public List<ClassListBean> getClass_list() { return class_list; }
            public List<ClassListBean> getLayeredclass_list() { return layeredclass_list; }
            public List<ClassListBean> getIs_danger() { return is_danger; }
            public List<ClassListBean> getIs_xuanxiu() { return is_xuanxiu; }

            /**
             * The expandable base keeps its own sub-items. group_list is a separate field, so the
             * groups shown under a class come from the base's list, not from group_list directly.
             */
            public static class ClassListBean extends AbstractExpandableItem<ClassListBean.GroupListBean> implements MultiItemEntity {
                private int class_id;
                private String class_name;
                private List<GroupListBean> group_list;

                /**
                 * Public, so code can change it without setSelect. Both paths write the same
                 * field.
                 */
                public boolean isSelect;

                public boolean isSelect() { return isSelect; }
                public void setSelect(boolean isSelect) { this.isSelect = isSelect; }

                /**
                 * Returns 1 for class rows. GroupListBean returns 2, and the two values must stay
                 * distinct for the adapter to pick the right layout.
                 */
                @Override
                public int getItemType() { return 1; }

                public int getClass_id() { return class_id; }
                public String getClass_name() { return class_name; }
                public List<GroupListBean> getGroup_list() { return group_list; }

                /**
                 * A leaf row that does not expand. Its own isSelect is independent of its
                 * parent's, and nothing here links the two.
                 */
                public static class GroupListBean implements MultiItemEntity {
                    private int class_group_id;
                    private String class_group_name;

                    public boolean isSelect;

                    public boolean isSelect() { return isSelect; }
                    public void setSelect(boolean isSelect) { this.isSelect = isSelect; }

                    @Override
                    public int getItemType() { return 2; }

                    public int getClass_group_id() { return class_group_id; }
                    public String getClass_group_name() { return class_group_name; }
                }
            }
        }
    }
}
