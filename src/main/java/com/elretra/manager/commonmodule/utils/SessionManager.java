/*
 * Process-wide holder of the signed-in session: the user, user type, login mode, network flag, and
 * the course, school, personal, relation and student models. Each save method writes its model
 * through PrefsHelper.putObject under a fixed key and keeps it in a field. Each getter returns the
 * field and, while the field is null, tries to reload it from that key, so values survive a
 * restart. saveUser also notifies the registered UserCallback listeners, and clearSession empties
 * only the in-memory fields.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;

import com.elretra.manager.commonmodule.callback.UserCallback;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.response.SchoolInfoModel;
import com.elretra.manager.commonmodule.response.StudentModel;
import com.elretra.manager.commonmodule.response.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SessionManager {
    private static SessionManager instance;
    /**
     * volatile so that a user saved on one thread is seen by readers on other threads.
     */
    private volatile User user;
    /**
     * Told about every saveUser. As a HashSet it holds each callback once and gives no defined
     * notification order.
     */
    private Set<UserCallback> userListeners = new HashSet<>();
    private CourseModel courseInfo;
    private SchoolInfoModel schoolInfo;
    private PersonalModel personalInfo;
    private RelationModel.ListEntity currentRelation;
    private List<RelationModel.ListEntity> relationList;
    private StudentModel studentInfo;
    /**
     * Read by HttpRequests.getAppHeader, where only 0 gives a non-empty k12app header.
     */
    public int userType;
    /**
     * userType, networkReady and codeLogin live only in memory, start at 0 or false, and are not
     * reset by clearSession.
     */
    public boolean networkReady;
    public boolean codeLogin;

    public boolean getNetworkReady() {
        return networkReady;
    }

    public void setNetworkReady(boolean networkReady) {
        this.networkReady = networkReady;
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static SessionManager getInstance() {
        // Every call takes the class lock, so only one instance is created even when threads race.
        synchronized (SessionManager.class) {
            if (instance == null) {
                instance = new SessionManager();
            }
        }
        return instance;
    }

    /**
     * 查看是否用验证码登录
     *
     * @return 是否用验证码登录
     */
    public boolean getCodeLogin() {
        return codeLogin;
    }

    /**
     * 设置是否用验证码登录
     *
     * @param codeLogin 是否用验证码登录
     */
    public void setCodeLogin(boolean codeLogin) {
        this.codeLogin = codeLogin;
    }

    /**
     * 获取用户类型
     *
     * @return 用户类型
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * 缓存课程信息
     *
     * @param context 上下文
     */
    public void saveCourseInfo(Context context, CourseModel courseInfo) {
        PrefsHelper.putObject(context, "Course_Info", courseInfo);
        this.courseInfo = courseInfo;
    }

    public CourseModel getCourseInfo(Context context) {
        if (this.courseInfo == null) {
            // A missing key leaves the field null, so the next call reads storage again instead of
            // remembering the miss; the other getters below follow the same pattern.
            this.courseInfo = (CourseModel) PrefsHelper.getObject(context, "Course_Info");
        }
        return this.courseInfo;
    }

    /**
     * 缓存学校信息
     *
     * @param context 上下文
     */
    public void saveSchoolInfo(Context context, SchoolInfoModel schoolInfo) {
        PrefsHelper.putObject(context, "School_Info", schoolInfo);
        this.schoolInfo = schoolInfo;
    }

    public SchoolInfoModel getSchoolInfo(Context context) {
        if (this.schoolInfo == null) {
            this.schoolInfo = (SchoolInfoModel) PrefsHelper.getObject(context, "School_Info");
        }
        return this.schoolInfo;
    }

    /**
     * 缓存个人信息
     *
     * @param context 上下文
     */
    public void savePersonalInfo(Context context, PersonalModel personalInfo) {
        PrefsHelper.putObject(context, "key_person_model", personalInfo);
        this.personalInfo = personalInfo;
    }

    public PersonalModel getPersonalInfo(Context context) {
        if (this.personalInfo == null) {
            this.personalInfo = (PersonalModel) PrefsHelper.getObject(context, "key_person_model");
        }
        return this.personalInfo;
    }


    /**
     * 缓存当前用户关系对象
     *
     * @param context 上下文
     */
    public void saveCurrentRelation(Context context, RelationModel.ListEntity relation) {
        PrefsHelper.putObject(context, "key_relation_model", relation);
        this.currentRelation = relation;
    }

    public RelationModel.ListEntity getCurrentRelation(Context context) {
        if (this.currentRelation == null) {
            // HttpRequests depends on this: a null result here makes its school and student header
            // getters throw.
            this.currentRelation = (RelationModel.ListEntity) PrefsHelper.getObject(context, "key_relation_model");
        }
        return this.currentRelation;
    }

    /**
     * 缓存当前用户关系列表
     *
     * @param context 上下文
     */
    public void saveRelationList(Context context, List<RelationModel.ListEntity> list) {
        PrefsHelper.putObject(context, "key_relation_model_list", list);
        this.relationList = list;
    }

    public List<RelationModel.ListEntity> getRelationList(Context context) {
        if (this.relationList == null) {
            // Unchecked cast: the value is whatever saveRelationList wrote, deserialized without
            // any check of its element types.
            this.relationList = (List<RelationModel.ListEntity>) PrefsHelper.getObject(context, "key_relation_model_list");
        }
        return this.relationList;
    }

    /**
     * 缓存学生信息
     *
     * @param context 上下文
     */
    public void saveStudentInfo(Context context, StudentModel studentInfo) {
        PrefsHelper.putObject(context, "Student_Info", studentInfo);
        this.studentInfo = studentInfo;
    }

    public StudentModel getStudentInfo(Context context) {
        if (this.studentInfo == null) {
            this.studentInfo = (StudentModel) PrefsHelper.getObject(context, "Student_Info");
        }
        return this.studentInfo;
    }


    /**
     * 保存用户信息
     *
     * @param context 上下文
     */
    public void saveUser(Context context, User user) {
        // Stored first, then kept in memory, then passed to each listener, even when the user
        // passed in is null.
        PrefsHelper.putObject(context, "Login_Info", user);
        this.user = user;
        for (UserCallback userListener : this.userListeners) {
            userListener.onUserLoaded(this.user);
        }
    }

    /**
     * 获取用户
     *
     * @param context 上下文
     * @return User
     */
    public User getUser(Context context) {
        if (this.user == null) {
            // Used by HttpRequests.getUserToken and getShardUploadUrl; returns null when nothing
            // was saved under Login_Info.
            this.user = (User) PrefsHelper.getObject(context, "Login_Info");
        }
        return this.user;
    }

    public User getUserInfo(Context context) {
        return getUser(context);
    }

    public PersonalModel getPersonalModel(Context context) {
        return getPersonalInfo(context);
    }

    /**
     * Returns the personal info, the same object as getPersonalModel, not the student info.
     */
    public PersonalModel getChildInfo(Context context) {
        return getPersonalInfo(context);
    }

    /**
     * Same object as getCurrentRelation.
     */
    public RelationModel.ListEntity getSchool(Context context) {
        return getCurrentRelation(context);
    }

    /**
     * 清除缓存的会话数据(学生信息除外)
     */
    public void clearSession() {
        // Only memory is cleared; each getter reloads its value from PrefsHelper unless the stored
        // keys are also removed, for example with PrefsHelper.clearAll.
        user = null;
        courseInfo = null;
        personalInfo = null;
        schoolInfo = null;
        currentRelation = null;
        relationList = null;
    }
}
