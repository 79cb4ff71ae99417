/*
 * Shows the recent chat list. Each row has an avatar, name, role badge, last-message preview,
 * time, unread count and send status, and can be swiped open to reveal a delete button. Taps and
 * deletes go to the two listeners by position. Rows coordinate through openedSwipeItems so that
 * one row at most stays tracked as open: starting a swipe closes every open row, and opening a row
 * closes the others before recording it. Set both listeners before the user taps, because the
 * click handlers call them directly.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.RoundStrokeTextView;
import com.elretra.manager.commonmodule.widget.SwipeItemRecyclerView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

public class ImRecentAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so changes the caller makes show after a notify call. getItemCount reads
     * its size each time.
     */
    private ArrayList<SocketMsgModel> messages;
    private Context context;
    private OnItemClickListener itemClickListener;
    private OnDeleteClickListener deleteListener;
    /**
     * Rows that their swipe delegate reported as open. A closing row removes itself, and
     * closeOpenedSwipeItems empties the list.
     */
    private List<SwipeItemRecyclerView> openedSwipeItems = new ArrayList<>();

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    /**
     * Closes each tracked row and then clears the list. It is public, so callers can collapse rows
     * too.
     */
    public void closeOpenedSwipeItems() {
        for (SwipeItemRecyclerView item : openedSwipeItems) {
            item.close();
        }
        openedSwipeItems.clear();
    }

    public ImRecentAdapter(Context context, ArrayList<SocketMsgModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public ImRecentVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so RecyclerView attaches the row itself.
        // viewType is not read because every row uses one layout.
        View view = LayoutInflater.from(context).inflate(ResourceIds.layout.item_im_recent_list, parent, false);
        return new ImRecentVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImRecentVH ivh = (ImRecentVH) holder;
        final SocketMsgModel item = messages.get(position);
        Logger.logMessage("recent adpater = " + messages.get(position));
        final SwipeItemRecyclerView swipeRoot = ivh.swipeRoot;
        SimpleDraweeView avatar = ivh.avatar;
        RoundStrokeTextView role = ivh.role;
        // The handler reports the position this row had when it was bound.
        swipeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
        // Each bind re-enables swiping and replaces the delegate, so a recycled row always reports
        // to this adapter's list.
        swipeRoot.setSwipeAble(true);
        swipeRoot.setDelegate(new SwipeItemRecyclerView.SwipeDelegate() {
            @Override
            public void onSwipeOpened(SwipeItemRecyclerView swipe) {
                // Closing every row first and then adding this one leaves it as the only tracked
                // open row.
                closeOpenedSwipeItems();
                openedSwipeItems.add(swipe);
            }

            @Override
            public void onSwipeClosed(SwipeItemRecyclerView swipe) {
                openedSwipeItems.remove(swipe);
            }

            @Override
            public void onSwipeStarted(SwipeItemRecyclerView swipe) {
                // A new drag collapses any open row before this one moves.
                closeOpenedSwipeItems();
            }
        });

        ivh.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
        // A msg_send_success of 1 hides the status icon. Otherwise an is_resend of 0 shows
        // sending_img, and any other value shows shuaxin.
        if (item.getMsg_send_success()==1){
            ivh.resendImg.setVisibility(View.GONE);
        }else {
            if (item.getIs_resend()==0){//未重新发送
                ivh.resendImg.setVisibility(View.VISIBLE);
                ivh.resendImg.setImageResource(ResourceIds.mipmap.sending_img);
            }else {
                ivh.resendImg.setVisibility(View.VISIBLE);
                ivh.resendImg.setImageResource(ResourceIds.mipmap.shuaxin);
            }
        }
        // A personType of 1 gets the teacher label in _92d152. Every other value gets the parent
        // label in _7cb5ec.
        if (item.getPersonType() == 1) {
            role.setData(context.getResources().getString(ResourceIds.string.teacher), ResourceIds.color._92d152);
        } else {
            role.setData(context.getResources().getString(ResourceIds.string.parent), ResourceIds.color._7cb5ec);
        }
        // A new RoundingParams object is built on each bind and applied to the avatar's hierarchy
        // before the image loads.
        RoundingParams roundingParams = new RoundingParams();
        // Rounds the avatar into a circle.
        roundingParams.setRoundAsCircle(true);
        ivh.avatar.getHierarchy().setRoundingParams(roundingParams);

        // Called after the rounding is set, so the loaded avatar shows round.
        TeacherUtils.loadAvatar(context, item.getName(), item.getSex(), ivh.avatar, item.getAvatar());
        ivh.name.setText(item.getName());
        // Empty or null content shows the placeholder text. Otherwise a msg_type of 1 shows the
        // text, 2 and 3 show fixed image and voice labels, and any other type leaves the text the
        // recycled view already held.
        if (TextUtils.isEmpty(item.getContent())) {
            ivh.content.setText("暂无新消息");
        } else {
            switch (item.getMsg_type()) {
                case 1:
                    ivh.content.setText(item.getContent());
                    break;
                case 2:
                    ivh.content.setText(context.getResources().getString(ResourceIds.string.img_msg));
                    break;
                case 3:
                    ivh.content.setText(context.getResources().getString(ResourceIds.string.voice_msg));
                    break;
            }
        }
        if (TextUtils.isEmpty(item.getMsg_created())) {
            ivh.date.setText(" ");
        } else {
            // The string is parsed and divided by 1000 before formatting, so "5000" passes 5. A
            // non-numeric string throws NumberFormatException.
            Long time = Long.parseLong(item.getMsg_created());
            ivh.date.setText(TeacherUtils.formatTime(time / 1000));
        }
        // The badge shows only for a non-empty count that is not exactly the string "0". The check
        // compares strings, so "00" would still show.
        if (!TextUtils.isEmpty(item.getUnreadCount()) && !"0".equals(item.getUnreadCount())) {
            ivh.unreadCount.setVisibility(View.VISIBLE);
            ivh.unreadCount.setText(item.getUnreadCount());
        } else {
            ivh.unreadCount.setVisibility(View.GONE);
            // Hidden rows also get "0", so a recycled view drops the previous count.
            ivh.unreadCount.setText("0");
        }
    }

    @Override
    public int getItemCount() {
        Logger.logMessage("list size = " + messages.size());
        return messages.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    public interface OnDeleteClickListener {
        void onDelete(int pos);
    }

    /**
     * Looks up the child views once for each inflated row, so binds do not search the view tree.
     */
    class ImRecentVH extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        RoundStrokeTextView role;
        TextView content;
        TextView date;
        TextView delete;
        TextView unreadCount;
        ImageView resendImg;
        SwipeItemRecyclerView swipeRoot;

        public ImRecentVH(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(ResourceIds.id.item_avartar);
            name = (TextView) itemView.findViewById(ResourceIds.id.item_name);
            role = (RoundStrokeTextView) itemView.findViewById(ResourceIds.id.item_role);
            content = (TextView) itemView.findViewById(ResourceIds.id.item_content);
            date = (TextView) itemView.findViewById(ResourceIds.id.item_date);
            delete = (TextView) itemView.findViewById(ResourceIds.id.item_delete);
            unreadCount = (TextView) itemView.findViewById(ResourceIds.id.unread_count);
            resendImg = (ImageView) itemView.findViewById(ResourceIds.id.resend_img);
            swipeRoot = (SwipeItemRecyclerView) itemView.findViewById(ResourceIds.id.item_swipe_root);
        }
    }
}
