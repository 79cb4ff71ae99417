/*
 * Carries one push message in a form shared by all providers. Receivers fill the notify id,
 * message id, title, content, extra data and source Target through setters, and listeners read
 * content and extra. Only those two fields have getters, so the rest are visible only through
 * toString.
 */
package com.elretra.manager.commonmodule.push;

import com.elretra.manager.commonmodule.push.utils.Target;

public final class PushMessage {

    /**
     * The ID of the notification bar message
     */
    private int notifyId;
    /**
     * message id
     */
    private String messageId;
    /**
     * The title of the push message.
     */
    private String title;
    /**
     * The content of the push message.
     */
    private String content;
    /**
     * Additional parameters.
     */
    private String extra;
    /**
     * Push target
     * @see  Target
     */
    private Target target;

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Builds a one-line debug form in which content is labelled "message" and unset fields print
     * as null, for example Message{notifyID=0, messageID='null', ...}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Message{");
        sb.append("notifyID=").append(notifyId);
        sb.append(", messageID='").append(messageId).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", message='").append(content).append('\'');
        sb.append(", extra='").append(extra).append('\'');
        sb.append(", target=").append(target);
        sb.append('}');
        return sb.toString();
    }
}
