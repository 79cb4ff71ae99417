/*
 * Renders a chat between the signed-in parent and one teacher as a ListView adapter, with a sent
 * layout for the parent's own messages and a received layout for the teacher's. Each row is
 * recycled through a ChatViewHolder, and a timestamp header appears only when a message is more
 * than a minute after the one before it. Each row shows one of three kinds of message: text, image
 * or voice. Voice rows share the playingPosition field and the singleton AudioPlayer, whose
 * callbacks flip the message's play flag and redraw the list. Failed sends call back to the host
 * through OnResendListener.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.commonmodule.widget.AudioProgressViewRight;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.audio.AudioPlayer;
import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.greenDao.ormModel.Teacher;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages list is used as given, so the host changes it and then calls notifyDataSetChanged;
 * it must stay in chat order, since date headers compare each message with the one before it.
 */
public class ChatMessageAdapter extends BaseAdapter {
    private List<Message> messages;
    private Context context;
    private String selfName;
    private String selfAvatar;
    private int selfSex;
    private Teacher teacher;
    private OnResendListener listener;
    /**
     * Index of the voice message most recently tapped, or -1 before any tap; used to clear the old
     * play flag when a new clip starts.
     */
    private int playingPosition = -1;
    private DBHelper dbHelper;

    /**
     * Reads the user's name, avatar and sex once, so later profile changes show only in a new
     * adapter; DBHelper is taken with the application context so the singleton does not hold the
     * activity.
     */
    public ChatMessageAdapter(List<Message> messages, Teacher teacher, Context context) {
        this.messages = messages;
        this.context = context;
        this.selfName = ParentUtils.getUserInfo(context).getDetails().getName();
        this.selfAvatar = ParentUtils.getUserInfo(context).getDetails().getAvatar();
        this.selfSex = ParentUtils.getUserInfo(context).getDetails().getSex();
        this.teacher = teacher;
        this.dbHelper = DBHelper.getInstance(context.getApplicationContext());
    }

    public void setOnResendListener(OnResendListener listener) {
        this.listener = listener;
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

    /**
     * Two row types let ListView keep sent and received views in separate recycle pools, so a
     * recycled view always has the same layout as the message it is given.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 is a message from the parent (sent layout) and 1 is from the teacher (received
     * layout); this must agree with the layout choice in getView.
     */
    @Override
    public int getItemViewType(int position) {
        if (messages.get(position).getFromMe()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        final Message message = messages.get(position);
        final boolean fromMe = message.getFromMe();
        ChatViewHolder cvh;
        // Only a new view is inflated and wired; a recycled one reuses its holder, and the
        // matching view type makes its fromMe equal to this message's.
        if (null == converView) {
            cvh = new ChatViewHolder();
            if (fromMe) {
                converView = LayoutInflater.from(context).inflate(ParentResources.Layout.item_chat_send_layout, null);
            } else {
                converView = LayoutInflater.from(context).inflate(ParentResources.Layout.item_chat_rec_layout, null);
            }

            cvh.fromMe = fromMe;

            findViews(cvh, converView);

            converView.setTag(cvh);
        } else {
            cvh = (ChatViewHolder) converView.getTag();
        }

        // Dates are millisecond strings; a header is shown if the gap to the previous message is
        // over 60,000 ms. For example, 1,070,000 after 1,000,000 is a gap of 70,000, so a header
        // shows and formatTime gets "1070" seconds. The first row always shows one.
        if (position > 0) {
            if (Long.parseLong(message.getDate()) - Long.parseLong(messages.get(position - 1).getDate()) > 60 * 1000) {
                cvh.dateView.setVisibility(View.VISIBLE);
                cvh.dateView.setText(ParentUtils.formatTime(String.valueOf(Long.parseLong(message.getDate()) / 1000)));
            } else {
                cvh.dateView.setVisibility(View.GONE);
            }
        } else {
            cvh.dateView.setVisibility(View.VISIBLE);
            cvh.dateView.setText(ParentUtils.formatTime(String.valueOf(Long.parseLong(message.getDate()) / 1000)));
        }

        bindNameAndAvatar(cvh, position);

        // An empty or null type is treated as text ("1"); any type other than 1, 2 or 3 matches no
        // case, so the recycled row keeps whatever visibility and content it had before.
        String msgType = TextUtils.isEmpty(message.getType()) ? "1" : message.getType();
        switch (msgType) {
            case "1":
                cvh.textView.setVisibility(View.VISIBLE);
                cvh.imageView.setVisibility(View.GONE);
                cvh.voiceLayout.setVisibility(View.GONE);
                // The voice views exist only in one layout each, so only the one that findViews
                // filled in is touched; the other is null in this holder.
                if (cvh.fromMe) {
                    cvh.rightVoiceView.setVisibility(View.GONE);
                } else {
                    cvh.leftVoiceView.setVisibility(View.GONE);
                    cvh.voiceTipView.setVisibility(View.GONE);
                }
                cvh.textView.setText(message.getContent());

                bindSendStatus(cvh, message, position);
                break;
            case "2":
                cvh.textView.setVisibility(View.GONE);
                cvh.imageView.setVisibility(View.VISIBLE);
                cvh.voiceLayout.setVisibility(View.GONE);
                if (cvh.fromMe) {
                    cvh.rightVoiceView.setVisibility(View.GONE);
                } else {
                    cvh.leftVoiceView.setVisibility(View.GONE);
                    cvh.voiceTipView.setVisibility(View.GONE);
                }
                cvh.imageView.setImageURI(ParentUtils.toUri(ParentUtils.getImageUrl(context, message.getContent(), cvh.imageView.getWidth(), cvh.imageView.getHeight(), ParentUtils.IMGTYPE.WH)));
                // The index passed on is this image's place among the teacher's chat images in the
                // database, so the photo pager opens on this picture.
                cvh.imageView.setOnClickListener(new ImageClickListener(dbHelper.getImgPosition(message.getMsgid(), teacher.getUserid())));

                bindSendStatus(cvh, message, position);
                break;
            case "3":
                cvh.textView.setVisibility(View.GONE);
                cvh.imageView.setVisibility(View.GONE);
                cvh.voiceLayout.setVisibility(View.VISIBLE);
                android.view.ViewGroup.LayoutParams params = cvh.voiceLayout.getLayoutParams();
                //动态计算宽度
                params.width = (int) (1.0 * this.getVoiceBubbleWidth(context) / 60 * (message.getVoice_length() >= 15 ? message.getVoice_length() : 15));
                cvh.voiceLayout.setLayoutParams(params);
                if (cvh.fromMe) {
                    cvh.rightVoiceView.setVisibility(View.VISIBLE);
                    if (message.getVoice_length() > 0) {
                        cvh.rightVoiceView.setAudioLength(message.getVoice_length());
                    }
                    cvh.rightVoiceView.setClickable(true);
                    // The animation follows the message's isPlay flag, which the playback
                    // callbacks set, so a redraw shows which clip is playing.
                    if (messages.get(position).isPlay()) {
                        cvh.rightVoiceView.setStartAnim(true);
                    } else {
                        cvh.rightVoiceView.setStartAnim(false);
                    }
                    cvh.rightVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The previous clip's flag is cleared before the new index is stored,
                            // so at most one message is marked as playing after the next redraw.
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;
                            // Each callback updates the message at the captured position and calls
                            // notifyDataSetChanged, so the list must not be reordered while a clip
                            // plays.
                            AudioPlayer.getInstance().init(v.getContext(), ParentUtils.getVoiceUrl(v.getContext(), messages.get(position).getContent()), true).setListener(new AudioPlayer.PlaybackCallback() {
                                @Override
                                public void onStop() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String msg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                } else {
                    cvh.leftVoiceView.setVisibility(View.VISIBLE);
                    // An unread incoming voice clip shows a tip marker until it is tapped.
                    if (message.getIsRead() == 0) {
                        cvh.voiceTipView.setVisibility(View.VISIBLE);
                    } else {
                        cvh.voiceTipView.setVisibility(View.GONE);
                    }
                    if (message.getVoice_length() > 0) {
                        cvh.leftVoiceView.setAudioLength(message.getVoice_length());
                    }
                    cvh.leftVoiceView.setClickable(true);
                    if (messages.get(position).isPlay()) {
                        cvh.leftVoiceView.setStartAnim(true);
                    } else {
                        cvh.leftVoiceView.setStartAnim(false);
                    }
                    cvh.leftVoiceView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The message is marked read and saved before playback starts, so the
                            // unread marker stays off after the next redraw and across restarts.
                            message.setIsRead(1);
                            dbHelper.updateMsgStatusOrResend(message);
                            if (playingPosition >= 0) {
                                messages.get(playingPosition).setIsPlay(false);
                            }
                            playingPosition = position;
                            AudioPlayer.getInstance().init(v.getContext(), ParentUtils.getVoiceUrl(v.getContext(), messages.get(position).getContent()), true).setListener(new AudioPlayer.PlaybackCallback() {
                                @Override
                                public void onStop() {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart() {
                                    messages.get(position).setIsPlay(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onError(String msg) {
                                    messages.get(position).setIsPlay(false);
                                    notifyDataSetChanged();
                                }
                            }).play();
                        }
                    });
                }

                bindSendStatus(cvh, message, position);
                break;
        }
        return converView;
    }

    /**
     * The space for voice bubbles is the screen width minus 120 dp; on a 1080 px screen at density
     * 3, this is 1080 − 360 = 720 px.
     */
    private int getVoiceBubbleWidth(Context context) {
        int screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        return screenWidth - ParentUtils.dp2px(context, 120.0F);
    }

    private void bindNameAndAvatar(ChatViewHolder cvh, int position) {
        if (cvh.fromMe) {
            // The parent's name gets a suffix from the message's parent type, with null read as 0.
            cvh.nameView.setText(selfName + ParentUtils.getParentTypeName(messages.get(position).getPType() == null ? 0 : messages.get(position).getPType()));
            ParentUtils.loadAvatar(context, selfName, selfSex + "", cvh.avatarView, selfAvatar, 20);
        } else {
            cvh.nameView.setText(teacher.getName());
            ParentUtils.loadAvatar(context, teacher.getName(), teacher.getSex() + "", cvh.avatarView, teacher.getAvatar(), 20);
        }
    }

    /**
     * Only sent rows have a progress bar and resend views, so received rows are skipped. Status 0
     * shows the spinner. The resend flag shows a failure icon and a text chosen by type: "image
     * failed", "voice failed", or the text content quoted in a network-failure note.
     */
    private void bindSendStatus(ChatViewHolder cvh, Message message, int position) {
        if (cvh.fromMe) {
            if (message.getStatus() == 0) {
                cvh.progressBar.setVisibility(View.VISIBLE);
            } else {
                cvh.progressBar.setVisibility(View.GONE);
            }

            if (message.getIsResend()) {
                cvh.sendStatusView.setVisibility(View.VISIBLE);
                cvh.sendFailView.setVisibility(View.VISIBLE);
                if ("2".equals(message.getType())) {
                    cvh.sendFailView.setText("图片发送失败");
                } else if ("3".equals(message.getType())) {
                    cvh.sendFailView.setText("语音发送失败");
                } else {
                    cvh.sendFailView.setText("可能由网络原因，" + "\"" + message.getContent() + "\"" + "的消息发送失败");
                }
                cvh.sendStatusView.setOnClickListener(new ResendClickListener(position));
            } else {
                cvh.sendStatusView.setVisibility(View.GONE);
                cvh.sendFailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The send-status and right voice views are looked up only for the sent layout, and the voice
     * tip and left voice view only for the received layout, so cvh.fromMe must be set before this
     * call.
     */
    private void findViews(ChatViewHolder cvh, View converView) {
        cvh.dateView = (TextView) converView.findViewById(ParentResources.Id.date);
        cvh.nameView = (TextView) converView.findViewById(ParentResources.Id.name);
        cvh.avatarView = (SimpleDraweeView) converView.findViewById(ParentResources.Id.avatar);
        cvh.textView = (TextView) converView.findViewById(ParentResources.Id.text_message);
        cvh.imageView = (SimpleDraweeView) converView.findViewById(ParentResources.Id.img_message);
        cvh.messageLayout = (RelativeLayout) converView.findViewById(ParentResources.Id.rlMessage);
        cvh.voiceLayout = (RelativeLayout) converView.findViewById(ParentResources.Id.rlVoice);
        if (cvh.fromMe) {
            cvh.sendStatusView = (ImageView) converView.findViewById(ParentResources.Id.sendStatus);
            cvh.progressBar = (ProgressBar) converView.findViewById(ParentResources.Id.progressbar);
            cvh.sendFailView = (TextView) converView.findViewById(ParentResources.Id.sendFalseContent);
            cvh.rightVoiceView = (AudioProgressViewRight) converView.findViewById(ParentResources.Id.voice_message_right);
        } else {
            cvh.voiceTipView = (TextView) converView.findViewById(ParentResources.Id.voiceTip);
            cvh.leftVoiceView = (AudioProgressView) converView.findViewById(ParentResources.Id.voice_message_left);
        }
    }

    /**
     * Caches one row's child views; fromMe records which layout the row was inflated from.
     */
    class ChatViewHolder {
        TextView dateView;
        TextView nameView;
        SimpleDraweeView avatarView;

        TextView textView;
        SimpleDraweeView imageView;
        RelativeLayout messageLayout;

        RelativeLayout voiceLayout;
        AudioProgressViewRight rightVoiceView;
        AudioProgressView leftVoiceView;
        TextView voiceTipView;

        ImageView sendStatusView;
        TextView sendFailView;
        ProgressBar progressBar;
        boolean fromMe = true;
    }

    /**
     * Passes the row position to the host's resend listener, if one is set.
     */
    private class ResendClickListener implements View.OnClickListener {
        private int position;

        public ResendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onResend(position);
            }
        }
    }

    /**
     * Opens the photo pager on every stored image in this teacher's chat, starting at the given
     * index.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Image paths come from the database rather than the adapter's list, so the pager also
            // covers images not yet loaded into the list.
            ArrayList<String> imgs = dbHelper.getMsgImgs(String.valueOf(teacher.getUserid()));
            //重新包装原图地址和缩略图
            PhotoPagerActivity.start(context, ParentUtils.wrapImageUrls(context, imgs), position);
        }
    }

    /**
     * Told the list position of a failed sent message that the user tapped to resend.
     */
    public interface OnResendListener {
        void onResend(int position);
    }
}
