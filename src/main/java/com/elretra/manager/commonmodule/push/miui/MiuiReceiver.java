/*
 * Subclasses the MiPush PushMessageReceiver and forwards pass-through messages, notification
 * arrivals and clicks, and a successful registration to the static PushListener, tagging each
 * message Target.MIUI. For notifications the extra map is serialized to a JSON string and used as
 * the content; pass-through messages keep their own content.
 */
package com.elretra.manager.commonmodule.push.miui;

import android.content.Context;

import com.elretra.manager.commonmodule.push.PushListener;
import com.elretra.manager.commonmodule.push.PushMessage;
import com.elretra.manager.commonmodule.push.utils.Target;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;

/**
 * 接收小米推送的消息并转给 PushListener
 */
public class MiuiReceiver extends PushMessageReceiver {
    private static PushListener pushListener;

    public static PushListener getPushListener() {
        return pushListener;
    }

    public static void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (pushListener != null) {
            // Pass-through content is forwarded unchanged.
            pushListener.onCustomMessage(context, toMessage(message, message.getContent()));
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (pushListener != null) {
            // The extra map is wrapped in a JSONObject and turned into a string, so content and
            // extra hold the same JSON.
            pushListener.onMessageReceived(context, toMessage(message, new JSONObject(message.getExtra()).toString()));
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (pushListener != null) {
            pushListener.onNotificationClicked(context, toMessage(message, new JSONObject(message.getExtra()).toString()));
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // A token is reported only for the register command with result code 0 and at least one
        // argument; the first argument is passed as the token, and other commands are ignored.
        if (pushListener != null && MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == 0 && !message.getCommandArguments().isEmpty()) {
            pushListener.onTokenReceived(context, message.getCommandArguments().get(0));
        }
    }

    private static PushMessage toMessage(MiPushMessage miPushMessage, String content) {
        PushMessage message = new PushMessage();
        message.setNotifyId(miPushMessage.getNotifyId());
        message.setMessageId(miPushMessage.getMessageId());
        message.setTitle(miPushMessage.getTitle());
        message.setContent(content);
        // The extra map is serialized the same way for every message kind.
        message.setExtra(new JSONObject(miPushMessage.getExtra()).toString());
        message.setTarget(Target.MIUI);
        return message;
    }
}
