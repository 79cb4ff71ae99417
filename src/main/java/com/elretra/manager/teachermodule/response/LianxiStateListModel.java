/*
 * Pairs the two tab counts with a list of ListBean rows. Each row carries string ids, a title, a
 * status, a correction flag, a type, and start and end times as strings. The class has only
 * getters, so every field that is not filled keeps its Java default: 0 for the counts and null for
 * the list.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

/**
 * Reply of exercise_new/list: one page of exercises in a state, with the counts shown on the tabs.
 */
public class LianxiStateListModel {
    private int running_count;
    private int unstarted_count;
    /**
     * Null if the field was never filled, so iterating it needs a null check first.
     */
    private List<ListBean> list;

    public int getRunning_count() {
        return running_count;
    }

    public int getUnstarted_count() {
        return unstarted_count;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        /**
         * The ids are strings here, while ObjectListModel takes class_id and class_group_id as
         * ints, so passing them on needs Integer.parseInt, which throws on null or non-numeric
         * text.
         */
        private String exercise_id;
        private String title;
        private String class_id;
        private String class_group_id;
        private int status;
        private int need_correct;
        /**
         * The times stay as strings, unlike the long times in LianxiShouYeIndexModel.
         */
        private String start_time;
        private String end_time;
        private int type;

        public String getExercise_id() {
            return exercise_id;
        }

        public String getTitle() {
            return title;
        }

        public String getClass_id() {
            return class_id;
        }

        public String getClass_group_id() {
            return class_group_id;
        }

        public int getStatus() {
            return status;
        }

        /** The exercise's type (1 daily, 2 time-limited, 3 voice), which the class detail reads as "type". */
        public int getType() {
            return type;
        }

        public int getNeed_correct() {
            return need_correct;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
