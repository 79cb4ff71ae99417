/*
 * Shares one holder for three lists: question models, student answer items and picture key
 * strings. Callers fetch it with getInstance and replace each list through its save method, and
 * clear swaps in three new empty lists.
 */
package com.elretra.manager.teachermodule.utils;

import com.elretra.manager.teachermodule.response.QuestionTypeModel;
import com.elretra.manager.teachermodule.response.StuAnswerItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 课堂分析中学生作答的内存缓存: 题目、作答、主观题图片, 供详情页按位置读取
 */
public class AnswerCache {
    private static AnswerCache instance;

    private List<QuestionTypeModel> questionList = new ArrayList<>();
    private List<StuAnswerItemModel> stuAnswerList = new ArrayList<>();
    private ArrayList<String> pictureList = new ArrayList<>();

    public static synchronized AnswerCache getInstance() {
        if (instance == null) {
            instance = new AnswerCache();
        }
        return instance;
    }

    public void saveQuestionTypes(List<QuestionTypeModel> questions) {
        // Like the other save methods, keeps the caller's list itself, not a copy, so later edits
        // to it show through the getter, and saving null makes the getter return null until the
        // next save or clear.
        questionList = questions;
    }

    public List<QuestionTypeModel> getQuestionList() {
        return questionList;
    }

    public void saveAnswerItems(List<StuAnswerItemModel> answers) {
        stuAnswerList = answers;
    }

    public List<StuAnswerItemModel> getStuAnswerList() {
        return stuAnswerList;
    }

    public void savePictureKeys(ArrayList<String> keys) {
        pictureList = keys;
    }

    public ArrayList<String> getPictureList() {
        return pictureList;
    }

    public void clear() {
        // Assigns new lists rather than emptying the old ones, so a list a caller fetched earlier
        // keeps its contents.
        questionList = new ArrayList<>();
        stuAnswerList = new ArrayList<>();
        pictureList = new ArrayList<>();
    }
}
