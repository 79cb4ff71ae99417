/*
 * Groups the service interfaces, each extending IProvider, that modules implement and look up
 * through ARouter: exiting the parent app, exiting the teacher app, and setting server hosts for a
 * user type after login.
 */
package com.elretra.manager.commonmodule.utils;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 各模块通过 ARouter 提供的服务
 */
public class RouterServiceProvider {

    /**
     * 家长端退出登录
     */
    public interface ParentAppExit extends IProvider {
        void exitApp();

        /**
         * Has a default, so implementers write only exitApp, while callers can call exit() just as
         * they do on TeacherAppExit.
         */
        default void exit() {
            exitApp();
        }
    }

    /**
     * 教师端退出登录
     */
    public interface TeacherAppExit extends IProvider {
        void exit();
    }

    /**
     * 登录后按身份初始化服务器地址
     */
    public interface InitFlavorsHost extends IProvider {
        void initHost(int userType);
    }
}
