/*
 * Groups users under one first_letter string: the outer object holds that letter and a list of
 * UserFilterModel entries. Each entry carries its own first_letter, a name, an int sex code, an
 * avatar string, a teacher id and a set of group ids; XiaoNeiModelDeal keeps a list of these
 * entries and removes ids from those sets.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;
import java.util.Set;

public class XiaoNeiUserModel {

    private String first_letter;

    private List<UserFilterModel> lists;

    public String getFirst_letter() {
        return first_letter;
    }

    public void setFirst_letter(String first_letter) {
        this.first_letter = first_letter;
    }

    public List<UserFilterModel> getLists() {
        return lists;
    }

    public void setLists(List<UserFilterModel> lists) {
        this.lists = lists;
    }

    public static class UserFilterModel {
        private String first_letter;
        private String name;
        private int sex;
        private String avatar;
        private int teacher_id;
        /**
         * A Set, so a group id appears at most once per user and one remove takes it out fully.
         * The set is stored as given, so the caller and this object share the same instance.
         */
        private Set<Integer> groupids;

        public String getFirst_letter() {
            return first_letter;
        }

        public UserFilterModel setFirst_letter(String first_letter) {
            this.first_letter = first_letter;
            return this;
        }

        public String getName() {
            return name;
        }

        public UserFilterModel setName(String name) {
            this.name = name;
            return this;
        }

        public int getSex() {
            return sex;
        }

        public UserFilterModel setSex(int sex) {
            this.sex = sex;
            return this;
        }

        public String getAvatar() {
            return avatar;
        }

        public UserFilterModel setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public int getTeacher_id() {
            return teacher_id;
        }

        public UserFilterModel setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
            return this;
        }

        public Set<Integer> getGroupids() {
            return groupids;
        }

        public UserFilterModel setGroupids(Set<Integer> groupids) {
            this.groupids = groupids;
            return this;
        }
    }

}
