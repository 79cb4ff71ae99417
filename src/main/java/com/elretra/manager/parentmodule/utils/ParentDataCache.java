/*
 * Process-wide singleton that carries question, answer and picture lists from a list screen to a
 * detail screen by holding references to them. The list screen saves the three lists and the
 * detail screen reads them by position. Each getter returns null before its save and after clear,
 * which drops all three together.
 */
package com.elretra.manager.parentmodule.utils;

import com.elretra.manager.parentmodule.response.QuestionTypeModel;
import com.elretra.manager.parentmodule.response.StuAnswerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂分析学生作答: 列表页保存的题目、作答和图片, 供详情页按位置读取
 */
public class ParentDataCache {
    private static ParentDataCache instance;
    private List<QuestionTypeModel> questionList;
    private List<StuAnswerItemModel> stuAnswerList;
    private ArrayList<String> pictureUrls;

    /**
     * Creates the single instance lazily; the method is synchronized so concurrent first calls
     * share one object.
     */
    public static synchronized ParentDataCache getInstance() {
        if (instance == null) {
            instance = new ParentDataCache();
        }
        return instance;
    }

    public void saveQuestionTypes(List<QuestionTypeModel> questionTypes) {
        this.questionList = questionTypes;
    }

    public void saveAnswerItems(List<StuAnswerItemModel> answerItems) {
        this.stuAnswerList = answerItems;
    }

    public void savePictures(ArrayList<String> pictures) {
        this.pictureUrls = pictures;
    }

    public List<QuestionTypeModel> getQuestionList() {
        return questionList;
    }

    public List<StuAnswerItemModel> getStuAnswerList() {
        return stuAnswerList;
    }

    public ArrayList<String> getPictureUrls() {
        return pictureUrls;
    }

    public void clear() {
        questionList = null;
        stuAnswerList = null;
        pictureUrls = null;
    }
}
