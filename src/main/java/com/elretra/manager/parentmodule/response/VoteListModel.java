/*
 * Holds a vote's settings and its option list. Every value is read-only except each option's
 * voteIsNo, which is flipped while choosing.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/**
 * A notice's vote (status 1 voted, vote_type 0 single choice). voteIsNo is the client-side
 * state of an option: true while not chosen.
 */
public class VoteListModel {
    private int status;
    private int vote_type;
    /**
     * select_max_num and play_num are ints taken as given; nothing in this class enforces either.
     */
    private int select_max_num;
    private int play_num;
    /**
     * One string, not a list, and its format isn't defined here.
     */
    private String select_option;
    private List<OptionEntity> option;

    public int getStatus() { return status; }
    public int getVote_type() { return vote_type; }
    public int getSelect_max_num() { return select_max_num; }
    public int getPlay_num() { return play_num; }
    public String getSelect_option() { return select_option; }
    public List<OptionEntity> getOption() { return option; }

    public static class OptionEntity {
        private int option_id;
        private String content;
        private int select_num;
        /**
         * A boolean defaults to false, which here means chosen, so an option whose state was never
         * set reads as already chosen.
         */
        private boolean voteIsNo;

        public int getOption_id() { return option_id; }
        public String getContent() { return content; }
        public int getSelect_num() { return select_num; }
        public boolean getvoteIsNo() { return voteIsNo; }
        public void setVoteIsNo(boolean voteIsNo) { this.voteIsNo = voteIsNo; }
    }
}
