/*
 * Holds one vote's settings and results as Gson-mapped fields: play_num, select_max_num, status
 * and vote_type ints, a select_option string and a list of OptionEntity entries with content,
 * option_id and select_num. Each OptionEntity also carries a checked flag without @Expose, so that
 * flag sits outside the mapped JSON.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class VoteListModel {
    @Expose
    private int play_num;
    @Expose
    private int select_max_num;
    @Expose
    private int status;
    @Expose
    private int vote_type;
    /**
     * Null when the JSON has no option key, so check it before iterating.
     */
    @Expose
    private List<OptionEntity> option;
    /**
     * Kept as a String, unlike the int fields around it, and null when the JSON lacks the key.
     */
    @Expose
    private String select_option;

    public String getSelect_option() {
        return select_option;
    }

    public void setSelect_option(String select_option) {
        this.select_option = select_option;
    }

    public void setPlay_num(int play_num) {
        this.play_num = play_num;
    }

    public void setSelect_max_num(int select_max_num) {
        this.select_max_num = select_max_num;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVote_type(int vote_type) {
        this.vote_type = vote_type;
    }

    public void setOption(List<OptionEntity> option) {
        this.option = option;
    }

    public int getPlay_num() {
        return play_num;
    }

    public int getSelect_max_num() {
        return select_max_num;
    }

    public int getStatus() {
        return status;
    }

    public int getVote_type() {
        return vote_type;
    }

    public List<OptionEntity> getOption() {
        return option;
    }

    /**
     * Static nested, so entries can be made with new VoteListModel.OptionEntity() without an outer
     * instance.
     */
    public static class OptionEntity {
        private boolean checked;
        @Expose
        private String content;
        @Expose
        private int option_id;
        @Expose
        private int select_num;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setOption_id(int option_id) {
            this.option_id = option_id;
        }

        public void setSelect_num(int select_num) {
            this.select_num = select_num;
        }

        public String getContent() {
            return content;
        }

        public int getOption_id() {
            return option_id;
        }

        public int getSelect_num() {
            return select_num;
        }
    }
}
