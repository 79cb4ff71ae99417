/*
 * Subclasses the push agent's PushEventReceiver and turns its token, payload and
 * notification-opened events into PushListener calls with messages tagged Target.EMUI. The
 * listener and the last token are static, because receiver instances are created by the system and
 * cannot be handed a listener directly.
 */
package com.elretra.manager.commonmodule.push.emui;

import android.content.Context;
import android.os.Bundle;

import com.elretra.manager.commonmodule.push.PushListener;
import com.elretra.manager.commonmodule.push.PushMessage;
import com.elretra.manager.commonmodule.push.utils.Target;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.nio.charset.Charset;

/**
 * 接收华为推送的消息并转给 PushListener
 */
public class EMHuaweiPushReceiver extends PushEventReceiver {
    /**
     * Must be set through setPushListener before events arrive; while it is null, events are
     * dropped.
     */
    private static PushListener pushListener;
    private static String token;

    public static PushListener getPushListener() {
        return pushListener;
    }

    public static void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    public static String getToken() {
        return token;
    }

    @Override
    public void onToken(Context context, String newToken, Bundle extras) {
        // The token is cached even when no listener is set, so getToken can return it later.
        token = newToken;
        if (pushListener != null) {
            pushListener.onTokenReceived(context, newToken);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        if (pushListener != null) {
            // The raw payload bytes are decoded as UTF-8 and become the message content.
            pushListener.onCustomMessage(context, toMessage(new String(msg, Charset.forName("UTF-8"))));
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Only NOTIFICATION_OPENED is forwarded; the content comes from the extras key "pushMsg".
        if (pushListener != null && event == Event.NOTIFICATION_OPENED) {
            pushListener.onNotificationClicked(context, toMessage(extras.getString("pushMsg")));
        }
    }

    /**
     * Only content and target are filled; id, title and extra stay unset.
     */
    private static PushMessage toMessage(String content) {
        PushMessage message = new PushMessage();
        message.setContent(content);
        message.setTarget(Target.EMUI);
        return message;
    }
}
