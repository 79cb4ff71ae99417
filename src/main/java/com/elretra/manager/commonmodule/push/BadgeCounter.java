/*
 * Keeps the app-wide badge count in one shared instance and pushes each new value to registered
 * listeners. init registers a listener that forwards counts to a BadgeCallback, so it must run
 * before setBadgeCount for those changes to reach the callback.
 */
package com.elretra.manager.commonmodule.push;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Description: 徽章管理
 * 设置徽章数量并通知监听者
 */
public class BadgeCounter {

    public static BadgeCounter INSTANCE = new BadgeCounter();

    private int badgeCount = 0;

    /**
     * This is a HashSet, so an equal listener is kept only once and the notification order is not
     * defined.
     */
    private Set<BadgeListener> listeners = new HashSet<>();

    private BadgeCounter(){

    }

    /**
     * 设置总的badge count
     * @param count 数量，负数按0处理
     */
    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * A negative count is stored as 0, so -3 notifies listeners with 0. Listeners run on the
     * calling thread for every call, even when the value is unchanged.
     */
    public void setBadgeCount(int count) {

        // 更新内存里的
        badgeCount = (count < 0) ? 0: count;

        if (listeners.size() > 0) {
            Iterator<BadgeListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onBadgeChanged(badgeCount);
            }
        }
    }

    /**
     * 添加badge count的监听
     * @param listener 监听
     */
    /**
     * 角标数变化时交给 callback 显示在桌面图标上
     */
    public void init(final BadgeCallback callback) {
        addListener(new BadgeListener() {
            @Override
            public void onBadgeChanged(int count) {
                callback.setBadgeCount(count);
            }
        });
    }

    public void addListener(BadgeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
