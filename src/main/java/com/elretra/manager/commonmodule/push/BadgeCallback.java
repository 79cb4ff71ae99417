/*
 * Single-method callback; setBadgeCount receives the number to display on the app icon.
 */
package com.elretra.manager.commonmodule.push;

/**
 * 桌面图标角标数量的显示者
 */
public interface BadgeCallback {
    void setBadgeCount(int count);
}
