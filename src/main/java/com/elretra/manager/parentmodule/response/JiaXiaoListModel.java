/*
 * Holds one page of notices plus a nested PagenationBean with the id for the next page. Each
 * ListBean is read-only except pl_num and dz_num, whose setters let those counts be changed in
 * place without reloading.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Home-school notices with paging. */
public class JiaXiaoListModel {
    private List<ListBean> list;
    /**
     * Null when absent, so getPagenation().getLast_id() needs a null check first.
     */
    private PagenationBean pagenation;

    public List<ListBean> getList() { return list; }
    public PagenationBean getPagenation() { return pagenation; }

    public static class PagenationBean {
        private int last_id;

        public int getLast_id() { return last_id; }
    }

    public static class ListBean {
        private int noticep;
        private int aid;
        private String name;
        private int sex;
        private String avatar;
        private long create_time;
        private String content;
        private String picture;
        /**
         * exist_voice and exist_vote are int flags that read as 0 when absent.
         */
        private int exist_voice;
        private int exist_vote;
        /**
         * An int id; 0 when absent.
         */
        private int questionnaire_id;
        /**
         * Start and end times are held as long, so values above int range fit.
         */
        private long questionnaire_start_time;
        private long questionnaire_end_time;
        private int pl_num;
        private int dz_num;

        public int getNoticep() { return noticep; }
        public int getAid() { return aid; }
        public String getName() { return name; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public long getCreate_time() { return create_time; }
        public String getContent() { return content; }
        public String getPicture() { return picture; }
        public int getExist_voice() { return exist_voice; }
        public int getExist_vote() { return exist_vote; }
        public int getQuestionnaire_id() { return questionnaire_id; }
        public long getQuestionnaire_start_time() { return questionnaire_start_time; }
        public long getQuestionnaire_end_time() { return questionnaire_end_time; }
        public int getPl_num() { return pl_num; }
        /**
         * Stores the value as given. Incrementing, for example from 4 to 5, is up to the caller,
         * as setPl_num(getPl_num() + 1).
         */
        public void setPl_num(int pl_num) { this.pl_num = pl_num; }
        public int getDz_num() { return dz_num; }
        public void setDz_num(int dz_num) { this.dz_num = dz_num; }
    }
}
