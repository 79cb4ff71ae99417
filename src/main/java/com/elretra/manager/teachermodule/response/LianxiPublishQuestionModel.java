/*
 * Holds a two-level question tree for a list that can expand and collapse. Each group row carries
 * a type id, a type number, a name, a checked flag and a list of QuestionModel rows. Each question
 * can carry AnswerModel options and QuestionChildModel sub-questions with their own options.
 * Groups report item type 0 and questions report 1, which is how a multi-item adapter tells the
 * two row kinds apart. All four classes implement Serializable, so writing a whole tree with Java
 * serialization needs every nested object, including each AnswerModel and each list, to be
 * serializable too.
 */
package com.elretra.manager.teachermodule.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * The expandable base keeps its own sub-item list and expanded flag, typed here as QuestionModel.
 * questionList is a separate field, so the adapter expands a group from the base's sub-items, not
 * from questionList.
 */
public class LianxiPublishQuestionModel extends AbstractExpandableItem<LianxiPublishQuestionModel.QuestionModel> implements MultiItemEntity, Serializable {
    private List<QuestionModel> questionList;
    private int type_id;
    private int type_number;
    private String type_name;
    private boolean isChecked;

    /**
     * Returns 0 for every group row. It must stay different from QuestionModel's 1, or the adapter
     * would bind both kinds of row to the same layout.
     */
    @Override
    public int getItemType() { return 0; }

    public List<QuestionModel> getQuestionList() { return questionList; }
    public void setQuestionList(List<QuestionModel> questionList) { this.questionList = questionList; }
    public int getType_id() { return type_id; }
    public void setType_id(int type_id) { this.type_id = type_id; }
    public int getType_number() { return type_number; }
    public void setType_number(int type_number) { this.type_number = type_number; }
    public String getType_name() { return type_name; }
    public void setType_name(String type_name) { this.type_name = type_name; }
    public boolean isChecked() { return isChecked; }
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }

    /**
     * One question row, item type 1. score is kept as text, and child holds the sub-questions.
     * role and weike can be set through this class but not read back through it.
     */
    public static class QuestionModel implements MultiItemEntity, Serializable {
        private int addQuestionCount;
        private int role;
        private String score;
        private String title;
        private String weike;
        private List<AnswerModel> answer;
        private List<QuestionChildModel> child;
        private boolean isChecked;
        private boolean isShow;

        @Override
        public int getItemType() { return 1; }

        public int getAddQuestionCount() { return addQuestionCount; }
        public void setAddQuestionCount(int addQuestionCount) { this.addQuestionCount = addQuestionCount; }
        public void setRole(int role) { this.role = role; }
        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public void setWeike(String weike) { this.weike = weike; }
        public List<AnswerModel> getAnswer() { return answer; }
        public void setAnswer(List<AnswerModel> answer) { this.answer = answer; }
        public List<QuestionChildModel> getChild() { return child; }
        public void setChild(List<QuestionChildModel> child) { this.child = child; }
        public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
        public void setIsShow(boolean isShow) { this.isShow = isShow; }
    }

    /**
     * A sub-question with the same score, title, weike and answer fields as QuestionModel. It is
     * not a MultiItemEntity, so it has no item type of its own.
     */
    public static class QuestionChildModel implements Serializable {
        private String score;
        private String title;
        private String weike;
        private List<AnswerModel> answer;
        private boolean isChecked;

        public String getScore() { return score; }
        public void setScore(String score) { this.score = score; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public void setWeike(String weike) { this.weike = weike; }
        public List<AnswerModel> getAnswer() { return answer; }
        public void setAnswer(List<AnswerModel> answer) { this.answer = answer; }
        public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
    }

    /**
     * is_answer is an int flag rather than a boolean, and nothing here limits its values.
     */
    public static class AnswerModel implements Serializable {
        private int is_answer;
        private String text;

        public int getIs_answer() { return is_answer; }
        public void setIs_answer(int is_answer) { this.is_answer = is_answer; }
        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
    }
}
