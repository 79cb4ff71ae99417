package com.elretra.manager.commonmodule.push;

/**
 * Description: Badge Listener
 */
public interface BadgeListener {
    /**
     * called when the badge count changes
     * @param count the new badge count
     */
    void onBadgeChanged(int count);
}
