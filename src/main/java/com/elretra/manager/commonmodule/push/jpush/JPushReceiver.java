/*
 * Broadcast receiver that maps four JPush actions (registration id, custom message, notification
 * received, notification opened) to the matching PushListener call and ignores every other action.
 * Each message is built by toMessage from the intent extras and tagged Target.JPUSH. The listener
 * is static and set through setPushListener, and with none set every broadcast is dropped.
 */
package com.elretra.manager.commonmodule.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.elretra.manager.commonmodule.push.PushListener;
import com.elretra.manager.commonmodule.push.PushMessage;
import com.elretra.manager.commonmodule.push.utils.Target;

/**
 * 接收极光推送的广播并转给 PushListener
 */
public class JPushReceiver extends BroadcastReceiver {
    private static PushListener pushListener;

    public static PushListener getPushListener() {
        return pushListener;
    }

    public static void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Events that arrive while no listener is set are not queued; they are lost.
        if (pushListener == null) {
            return;
        }
        // An empty Bundle stands in for missing extras, so the getString calls below return null
        // instead of failing.
        Bundle bundle = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            // The registration id is passed on as the token.
            pushListener.onTokenReceived(context, bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            // 自定义(透传)消息
            pushListener.onCustomMessage(context, toMessage(bundle, bundle.getString(JPushInterface.EXTRA_MESSAGE)));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            // For notifications the content is the EXTRA_EXTRA string, the same value that
            // toMessage also puts in extra.
            pushListener.onMessageReceived(context, toMessage(bundle, bundle.getString(JPushInterface.EXTRA_EXTRA)));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            // Same content choice as for a received notification.
            pushListener.onNotificationClicked(context, toMessage(bundle, bundle.getString(JPushInterface.EXTRA_EXTRA)));
        }
    }

    private static PushMessage toMessage(Bundle bundle, String content) {
        PushMessage message = new PushMessage();
        // getInt yields 0 when no notification id is present; missing string keys give null.
        message.setNotifyId(bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        message.setMessageId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
        message.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
        message.setContent(content);
        message.setExtra(bundle.getString(JPushInterface.EXTRA_EXTRA));
        message.setTarget(Target.JPUSH);
        return message;
    }
}
