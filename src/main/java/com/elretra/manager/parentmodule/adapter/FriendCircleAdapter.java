/*
 * Shows a feed of posts in a RecyclerView. Each post uses a text-only layout or a
 * text-plus-image-grid layout, chosen by whether it has pictures. setData replaces the list and
 * refreshes everything, while appendData adds items at the end. Every bind first fills the fields
 * both layouts share: content with an expand/collapse toggle for long text, publish time, a delete
 * control on the user's own posts, and a comment icon. It then sets up the image grid for picture
 * posts, where tapping an image opens ImageWatcher over the whole set. Delete taps go to an
 * optional DeleteListener; comment taps go to the context when it implements
 * CommentActionListener.
 */
package com.elretra.manager.parentmodule.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommentListView;
import com.elretra.manager.commonmodule.widget.NineGridView;
import com.elretra.manager.commonmodule.widget.comment.CommentActionListener;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.DynamicModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendCircleAdapter extends RecyclerView.Adapter {

    /**
     * Public, and also reachable through the getter and setter. Delete taps call it with the
     * position captured at bind time.
     */
    public DeleteListener deleteListener;
    private List<DynamicModel.ListBean> data;

    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private ImageWatcher imageWatcher;
    private CommentActionListener commentActionListener;
    private int avatarSize;

    public FriendCircleAdapter(Context context, RecyclerView recyclerView, ImageWatcher imageWatcher) {
        this.context = context;
        this.imageWatcher = imageWatcher;
        this.recyclerView = recyclerView;
        // The cast requires the RecyclerView to already have a LinearLayoutManager; another
        // manager type throws here.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.avatarSize = Utils.dpToPx(44.0F);
        inflater = LayoutInflater.from(context);
        // When the context does not implement the interface, comment-icon taps are ignored.
        if (context instanceof CommentActionListener) {
            this.commentActionListener = (CommentActionListener) context;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseFriendCircleViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Matches getItemViewType: 0 for text-only posts, 1 for posts with pictures. Any other
        // value returns null.
        if (viewType == 0) {
            return new OnlyWordViewHolder(inflater.inflate(ParentResources.Layout.item_recycler_firend_circle_only_word, parent, false));
        } else if (viewType == 1) {
            return new WordAndImagesViewHolder(inflater.inflate(ParentResources.Layout.item_recycler_firend_circle_word_and_images, parent, false));
        }
        return null;
    }

    public void bindHolder(@NonNull final BaseFriendCircleViewHolder holder, final int position) {
        // Also skips positions past the end of the list, so a bind racing with a shorter list does
        // nothing.
        if (holder == null || data == null || position >= data.size()) {
            return;
        }
        final DynamicModel.ListBean bean = data.get(position);
        bindCommonFields(holder, bean, position);
        // Text-only posts need nothing beyond the common fields.
        if (holder instanceof OnlyWordViewHolder) {
            final OnlyWordViewHolder onlyWordViewHolder = (OnlyWordViewHolder) holder;
        } else if (holder instanceof WordAndImagesViewHolder) {
            final WordAndImagesViewHolder wordAndImagesViewHolder = (WordAndImagesViewHolder) holder;
            //处理图片
            final List imageModels = new ArrayList<>();
            for (String pic : bean.getPictures()) {
                imageModels.add(Utils.toImageData(context, pic));
            }
            wordAndImagesViewHolder.imageGrid.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                @Override
                public void onImageClick(int index, View imageView) {
                    // The viewer gets the tapped view, every image view in the grid and the
                    // matching models, so it can page across all pictures of the post.
                    imageWatcher.show((ImageView) imageView, wordAndImagesViewHolder.imageGrid.getImageViews(), imageModels);
                }
            });
            wordAndImagesViewHolder.imageGrid.setAdapter(new NineGridImageAdapter(context, imageModels));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only produces BaseFriendCircleViewHolder subclasses.
        bindHolder((BaseFriendCircleViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty picture list gives type 0. This reads data directly, which works because
        // the RecyclerView asks only when getItemCount is above 0.
        if (data.get(position).getPictures() != null && data.get(position).getPictures().size() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    private void bindCommonFields(final BaseFriendCircleViewHolder holder, final DynamicModel.ListBean bean, final int position) {
        holder.contentView.setText(bean.getContent());
        setupExpandToggle(holder, bean);

        try {
            // A parse or format failure is swallowed, leaving whatever time text the recycled
            // holder showed before.
            Date date = ParentUtils.parseDate(bean.getCreate_time(), "yyyy-MM-dd HH:mm");
            holder.publishTimeView.setText(ParentUtils.formatTime(date));
        } catch (Exception e) {
        }
        // Only posts flagged 1 as the user's own show the delete control.
        if (bean.getIs_myself() == 1) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // The listener captures the position from this bind, so callers get the position the item
        // had when it was last bound.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDeleteListener() != null) {
                    getDeleteListener().onDelete(position);
                }
            }
        });
        holder.praiseOrCommentIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentActionListener != null) {
                    commentActionListener.onComment(position);
                }
            }
        });

        holder.userNameView.setText(bean.getName());
        //处理头像
        Utils.loadAvatar(context, bean.getName(), String.valueOf(0), holder.avatarView, bean.getAvatar(), 16);

        //处理点赞列表
        holder.praiseAndCommentLayout.setVisibility(View.GONE);
    }


    /**
     * The expanded flag lives on the bean, so the state survives view recycling. For short text
     * the line limit is lifted, so a holder recycled from a collapsed long post does not cut the
     * text.
     */
    private void setupExpandToggle(final BaseFriendCircleViewHolder holder, final DynamicModel.ListBean bean) {
        if (Utils.isLongText(bean.getContent())) {
            holder.stateView.setVisibility(View.VISIBLE);
            updateExpandState(holder, bean.isExpanded());
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isExpanded()) {
                        bean.setExpanded(false);
                    } else {
                        bean.setExpanded(true);
                    }
                    updateExpandState(holder, bean.isExpanded());
                }
            });
        } else {
            holder.stateView.setVisibility(View.GONE);
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    /**
     * Collapsed posts show at most 4 lines; expanded ones have no limit.
     */
    private void updateExpandState(BaseFriendCircleViewHolder holder, boolean isExpanded) {
        if (isExpanded) {
            holder.contentView.setMaxLines(Integer.MAX_VALUE);
            holder.stateView.setText("收起");
        } else {
            holder.contentView.setMaxLines(4);
            holder.stateView.setText("全文");
        }
    }

    public void setData(List<DynamicModel.ListBean> data) {
        // The list is stored by reference, so later appendData calls add to the caller's list.
        // Passing null empties the feed, because getItemCount then returns 0.
        this.data = data;
        notifyDataSetChanged();
    }

    public void appendData(List<DynamicModel.ListBean> data) {
        if (data != null) {
            if (this.data == null) {
                this.data = new ArrayList<>();
            }
            this.data.addAll(data);
            // The range starts at the old size. Example: with 10 items, appending 5 gives 15 and
            // notifies an insert of 5 items at position 10.
            notifyItemRangeInserted(this.data.size() - data.size(), data.size());
        }
    }

    public List<DynamicModel.ListBean> getData() {
        if (data != null) {
            return data;
        }
        return null;
    }

    public DeleteListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    //删除
    public interface DeleteListener {
        void onDelete(int position);
    }

    /**
     * Looks up the views both layouts share. findViewById returns null for any id the inflated
     * layout lacks.
     */
    static class BaseFriendCircleViewHolder extends RecyclerView.ViewHolder {

        //头像
        public SimpleDraweeView avatarView;
        //姓名
        public TextView userNameView;
        //评论列表
        public CommentListView commentList;
        public TextView sourceView;
        //发送时间
        public TextView publishTimeView;
        public ImageView praiseOrCommentIcon;
        public TextView locationView;
        public TextView contentView;
        public TextView stateView;
        public TextView deleteView;
        public LinearLayout praiseAndCommentLayout;
        public RelativeLayout deleteLayout;
        public TextView praiseContentView;

        public View lineView;

        BaseFriendCircleViewHolder(View itemView) {
            super(itemView);
            commentList = itemView.findViewById(ParentResources.Id.commentList);
            userNameView = itemView.findViewById(ParentResources.Id.txt_user_name);
            praiseContentView =  itemView.findViewById(ParentResources.Id.praise_content);
            lineView =  itemView.findViewById(ParentResources.Id.view_line);
            avatarView = itemView.findViewById(ParentResources.Id.img_avatar);
            sourceView = itemView.findViewById(ParentResources.Id.txt_source);
            publishTimeView = itemView.findViewById(ParentResources.Id.txt_publish_time);
            praiseOrCommentIcon = itemView.findViewById(ParentResources.Id.img_click_praise_or_comment);
            locationView = itemView.findViewById(ParentResources.Id.txt_location);
            contentView = itemView.findViewById(ParentResources.Id.txt_content);
            stateView = itemView.findViewById(ParentResources.Id.txt_state);
            deleteView = itemView.findViewById(ParentResources.Id.txt_del);
            praiseAndCommentLayout = itemView.findViewById(ParentResources.Id.layout_praise_and_comment);
            deleteLayout = itemView.findViewById(ParentResources.Id.rel_del);
        }
    }

    /**
     * Adds the nine-image grid used only by posts with pictures.
     */
    static class WordAndImagesViewHolder extends BaseFriendCircleViewHolder {
        NineGridView imageGrid;

        public WordAndImagesViewHolder(View itemView) {
            super(itemView);
            imageGrid = itemView.findViewById(ParentResources.Id.nine_grid_view);
        }
    }

    static class OnlyWordViewHolder extends BaseFriendCircleViewHolder {
        public OnlyWordViewHolder(View itemView) {
            super(itemView);
        }
    }
}
