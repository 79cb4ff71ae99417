/*
 * ListView adapter for one chat conversation, held as a shared list of SocketMsgModel. getView
 * chooses the send or receive layout by is_frome_me, and two view types keep the two kinds of
 * recycled rows apart. It then fills the time line, the sender, the body by message type and, for
 * the user's own messages, the send state. Voice taps go to playVoice, which plays through the
 * shared AudioPlayer and keeps at most one message marked as playing. Image taps open all of the
 * conversation's images in PhotoPagerActivity, and resend taps report the row position to the
 * ResendListener.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows of a conversation: sent messages on the right, received on the left. Message type 1 is
 * text, 2 an image (a "file" path until uploaded), 3 a voice clip. A failed send shows the resend
 * icon, which reports the row to the ResendListener.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so whatever the caller puts in this list is what gets drawn.
     */
    private List<SocketMsgModel> messages;
    private Context context;
    private ResendListener resendListener;
    /**
     * Position of the message playVoice last started, or -1 if none; playVoice uses it to clear
     * that message's play flag when another one starts.
     */
    private int playingPosition = -1;

    public MessageAdapter(List<SocketMsgModel> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    public void setResendListener(ResendListener listener) {
        this.resendListener = listener;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types matching getItemViewType: 0 for the user's own messages and 1 for
        // received ones.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).is_frome_me() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SocketMsgModel message = messages.get(position);
        final boolean fromMe = message.is_frome_me();
        ViewHolder holder;
        // Because of the view types, a recycled convertView always comes from the same layout, so
        // its tagged holder fits that layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(fromMe ? ResourceIds.layout.item_chat_send_layout : ResourceIds.layout.item_chat_rec_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A time line is shown above the first message and after a gap of more than a minute.
        long created = Long.parseLong(message.getMsg_created());
        // msg_created must be a numeric string in milliseconds. For example, 1500000060001
        // following 1500000000000 is a gap of 60001, which is more than 60000, so the line shows;
        // a gap of exactly 60000 does not. formatTime is given seconds.
        if (position == 0 || created - Long.parseLong(messages.get(position - 1).getMsg_created()) > 60 * 1000) {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.dateView.setText(TeacherUtils.formatTime(created / 1000));
        } else {
            holder.dateView.setVisibility(View.GONE);
        }

        if (fromMe) {
            String name = TeacherUtils.getUserInfo(context).getName();
            holder.nameView.setText(name);
            // The user's own messages take the name, sex and avatar from the stored user info, not
            // from the message.
            Utils.loadAvatar(context, name, TeacherUtils.getUserDetails(context).getDetails().getSex() + "", holder.avatarView,
                    TeacherUtils.getUserDetails(context).getDetails().getAvatar(), 20);
        } else {
            holder.nameView.setText(message.getName());
            Utils.loadAvatar(context, message.getName(), message.getSex(), holder.avatarView, message.getAvatar(), 20);
        }

        // Type 2 shows only the image and type 3 only the voice row; type 1 and any other value
        // show as text.
        holder.textView.setVisibility(message.getMsg_type() == 2 || message.getMsg_type() == 3 ? View.GONE : View.VISIBLE);
        holder.imageView.setVisibility(message.getMsg_type() == 2 ? View.VISIBLE : View.GONE);
        holder.voiceLayout.setVisibility(message.getMsg_type() == 3 ? View.VISIBLE : View.GONE);
        if (!fromMe) {
            // The unread tip is set only for received messages, and shows for a voice clip that
            // has not been played yet.
            holder.voiceTipView.setVisibility(message.getMsg_type() == 3 && !message.is_read() ? View.VISIBLE : View.GONE);
        }
        switch (message.getMsg_type()) {
            case 2:
                // Content starting with "file" is a local URI and is loaded directly. Any other
                // content is a server path, turned into a URL sized to the view's current width
                // and height.
                holder.imageView.setImageURI(message.getContent().startsWith("file") ? Uri.parse(message.getContent())
                        : Utils.toUri(Utils.getImageUrl(context, message.getContent(), holder.imageView.getWidth(), holder.imageView.getHeight(), Utils.IMGTYPE.WH)));
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImages(message);
                    }
                });
                break;
            case 3:
                // Only a positive length is passed to the voice view.
                if (message.getVoice_length() > 0) {
                    holder.voiceView.setAudioLength(message.getVoice_length());
                }
                // The animation follows isPlay, which the playVoice callbacks switch on and off
                // before redrawing.
                holder.voiceView.setStartAnim(message.isPlay());
                holder.voiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured at bind time; since the listener is set again
                        // on every bind, a recycled row plays its current message.
                        playVoice(position);
                    }
                });
                break;
            default:
                holder.textView.setText(message.getContent());
                break;
        }

        if (fromMe) {
            // Send states: success 1 hides both indicators. Any other success value shows the
            // resend icon when is_resend is 1, and otherwise shows the spinner.
            boolean failed = message.getMsg_send_success() != 1 && message.getIs_resend() == 1;
            holder.progressBar.setVisibility(message.getMsg_send_success() != 1 && !failed ? View.VISIBLE : View.GONE);
            holder.sendStatusView.setVisibility(failed ? View.VISIBLE : View.GONE);
            // The listener is set again on each bind, so it reports the row's current position.
            holder.sendStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resendListener != null) {
                        resendListener.onResend(position);
                    }
                }
            });
        }
        return convertView;
    }

    private void playVoice(final int position) {
        final SocketMsgModel message = messages.get(position);
        // Marked read first, so the unread tip is gone once the player callbacks redraw the list.
        message.setIs_read(true);
        // The bounds check covers a list that has shrunk since the earlier play.
        if (playingPosition >= 0 && playingPosition < messages.size()) {
            messages.get(playingPosition).setIsPlay(false);
        }
        playingPosition = position;
        String content = message.getContent();
        // Content starting with "/" is used as a local file path as it stands; anything else is
        // turned into a server audio URL.
        String url = content.startsWith("/") ? content : Utils.getAudioUrl(context, content);
        AudioPlayer.getInstance().configure(context, url, false).setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onCompletion() {
                message.setIsPlay(false);
                notifyDataSetChanged();
            }

            @Override
            public void onError(String e) {
                message.setIsPlay(false);
                notifyDataSetChanged();
            }

            @Override
            public void onPrepared() {
                // isPlay becomes true only once the player is prepared, so the animation starts
                // together with the sound; completion or an error turns it off again.
                message.setIsPlay(true);
                notifyDataSetChanged();
            }
        }).play();
    }

    /**
     * Opens the conversation's images in the viewer, starting at the tapped one.
     */
    private void showImages(SocketMsgModel tapped) {
        ArrayList<String> images = new ArrayList<>();
        // The index counts only image messages. For example, with [text, image A, voice, image B]
        // and B tapped, images is [A, B] and index is 1.
        int index = 0;
        for (SocketMsgModel message : messages) {
            if (message.getMsg_type() == 2) {
                // Compared by reference, so only the very object that was tapped matches, even if
                // another message has the same content.
                if (message == tapped) {
                    index = images.size();
                }
                images.add(message.getContent());
            }
        }
        PhotoPagerActivity.start(context, TeacherUtils.buildPhotoList(context, images), index);
    }

    static class ViewHolder {
        TextView dateView;
        TextView nameView;
        SimpleDraweeView avatarView;
        TextView textView;
        SimpleDraweeView imageView;
        RelativeLayout voiceLayout;
        AudioProgressView voiceView;
        TextView voiceTipView;
        ImageView sendStatusView;
        ProgressBar progressBar;

        ViewHolder(View view) {
            dateView = (TextView) view.findViewById(ResourceIds.id.date);
            nameView = (TextView) view.findViewById(ResourceIds.id.name);
            avatarView = (SimpleDraweeView) view.findViewById(ResourceIds.id.avatar);
            textView = (TextView) view.findViewById(ResourceIds.id.text_message);
            imageView = (SimpleDraweeView) view.findViewById(ResourceIds.id.img_message);
            voiceLayout = (RelativeLayout) view.findViewById(ResourceIds.id.rlVoice);
            // The voice view has different ids in the send and receive layouts, so the holder uses
            // whichever one this view contains.
            voiceView = (AudioProgressView) view.findViewById(view.findViewById(ResourceIds.id.voice_message_right) != null
                    ? ResourceIds.id.voice_message_right : ResourceIds.id.voice_message_left);
            voiceTipView = (TextView) view.findViewById(ResourceIds.id.voiceTip);
            // The send icon and the progress bar are used only for the user's own messages.
            sendStatusView = (ImageView) view.findViewById(ResourceIds.id.sendStatus);
            progressBar = (ProgressBar) view.findViewById(ResourceIds.id.progressbar);
        }
    }

    public interface ResendListener {
        void onResend(int position);
    }
}
