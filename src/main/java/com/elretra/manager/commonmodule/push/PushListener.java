package com.elretra.manager.commonmodule.push;

import android.content.Context;

/**
 * Description: Interface that the user needs to implement, one interface for the callbacks of all push providers
 */
public interface PushListener {

    /**
     * Called with the push token.
     *
     * @param token   refer to cuid
     */
    void onTokenReceived(Context context, String token);

    /**
     * Called when push is registered or resumed.
     */
    void onRegistered(Context context);

    /**
     * Called when push is stopped.
     */
    void onUnregistered(Context context);

    /**
     * Called with a received push message.
     */
    void onMessageReceived(Context context, PushMessage message);

    /**
     * Called when a notification is clicked.
     */
    void onNotificationClicked(Context context, PushMessage message);

    /**
     * 自定义消息内容
     */
    void onCustomMessage(Context context, PushMessage message);

    /**
     * 设置别名时的回调
     * @param success 设置结果
     */
    void onAliasSet(Context context, String success);
}
