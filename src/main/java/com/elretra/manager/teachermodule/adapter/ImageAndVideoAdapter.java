/*
 * Shows a feed of billboard posts in a RecyclerView, with one layout for text-only posts and
 * another for posts with attached media. getItemViewType picks the layout from whether a post has
 * picture URLs, and onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and
 * bindItemViewHolder. For media posts, showImages puts a three-column grid inside the cell. In
 * that grid, jpg and png files load through Glide, and any other file is treated as a video whose
 * first frame is grabbed on a background thread and posted back through the handler. setItems and
 * addItems replace or extend the shared items list, and the delete button reports its row to the
 * registered ItemClickListener.
 */
package com.elretra.manager.teachermodule.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.BillboardModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.whj.k12ijkplayer.VideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

/**
 * The item list and the click listener are the only state that callers change; the layout and grid
 * code read the list but never modify it.
 */
public class ImageAndVideoAdapter extends RecyclerView.Adapter {

    ImageView imageView;
    /**
     * A Handler built with the no-argument constructor uses the Looper of the thread that creates
     * the adapter, so runnables posted to it from the frame threads run on that thread.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    imageView.setImageBitmap((Bitmap) msg.obj);
                    break;
            }

            super.handleMessage(msg);
        }
    };
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns subclasses of
        // BaseFriendCircleViewHolder.
        bindItemViewHolder((BaseFriendCircleViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds the title, the two time fields and the delete button that both row layouts share; the
     * subclasses exist so bindItemViewHolder can tell the layouts apart with instanceof.
     */
    static class BaseFriendCircleViewHolder extends RecyclerView.ViewHolder {

        public TextView timeView, dateView, deleteView, titleView;

        BaseFriendCircleViewHolder(View itemView) {
            super(itemView);

            timeView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_time);
            dateView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_time1);
            deleteView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_del);
            titleView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_title);
        }
    }

    static class OnlyWordViewHolder extends BaseFriendCircleViewHolder {

        public OnlyWordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the nested RecyclerView that showImages fills with the media grid.
     */
    static class WordAndImagesViewHolder extends BaseFriendCircleViewHolder {

        RecyclerView imagesRecycler;

        public WordAndImagesViewHolder(View itemView) {
            super(itemView);

            imagesRecycler = (RecyclerView) itemView.findViewById(ResourceIds.IdRes2.recycler);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private List<BillboardModel.ListBean> items;
    private int dimension;

    public ImageAndVideoAdapter(Context context, RecyclerView recyclerView) {

        this.context = context;
        this.recyclerView = recyclerView;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        dimension = Utils.dp2px(44.0F);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public BaseFriendCircleViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 0 (text only) and 1 (has pictures) are the only values getItemViewType
        // returns, so the null branch is not reached through this adapter.
        if (viewType == 0) {
            return new OnlyWordViewHolder(inflater.inflate(ResourceIds.LayoutRes2.item_only_word, parent, false));
        } else if (viewType == 1) {
            return new WordAndImagesViewHolder(inflater.inflate(ResourceIds.LayoutRes2.item_img_video_word, parent, false));
        } else {
            return null;
        }
    }

    public void bindItemViewHolder(@NonNull BaseFriendCircleViewHolder holder, int position) {

        // Guards against binding before setItems or after the list has shrunk, leaving the holder
        // as it was.
        if (holder != null && items != null && position < items.size()) {

            BillboardModel.ListBean item = items.get(position);
            bindItemContent(holder, item, position);

            if (holder instanceof OnlyWordViewHolder) {
                OnlyWordViewHolder onlyWordViewHolder = (OnlyWordViewHolder) holder;
            } else if (holder instanceof WordAndImagesViewHolder) {

                WordAndImagesViewHolder wordAndImagesViewHolder = (WordAndImagesViewHolder) holder;

                List<String> list = new ArrayList<>();
                // getPic_urls is non-null and non-empty here, because view type 1 is only chosen
                // in that case; each entry is resolved to a full URL through Utils.getFileUrl.
                for (String imgData : item.getPic_urls()) {
                    list.add(Utils.getFileUrl(context, imgData));
                }
                showImages(wordAndImagesViewHolder.imagesRecycler, list);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is never called before items is set.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A null or empty picture list selects the text-only layout.
        if (items.get(position).getPic_urls() != null && items.get(position).getPic_urls().size() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    // 刷新列表时需要改变的数据
    private void bindItemContent(BaseFriendCircleViewHolder holder, BillboardModel.ListBean item, final int position) {

        // The upload date must contain a space. For an input like "A B", timeView gets "A" and
        // dateView gets "B".
        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(item.getUpload_date().split(" ")[0]);
        holder.dateView.setText(item.getUpload_date().split(" ")[1]);

        // Only posts flagged with is_myself == 1 show the delete button; all other posts hide it
        // with GONE so it takes no space.
        if (item.getIs_myself() == 1) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // 删除按钮点击
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getItemClickListener() != null) {
                    // The position reported is the one captured when the row was bound, not a
                    // fresh adapter position.
                    getItemClickListener().onItemClick(position);
                }
            }
        });
    }

    /**
     * The given list is kept by reference, so addItems later grows the caller's list in place.
     */
    public void setItems(List<BillboardModel.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItems(List<BillboardModel.ListBean> data) {
        if (data != null) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // New rows are appended after the current end. For example, with 5 items and 3 added,
            // rows 5 to 7 are announced as inserted.
            int start = items.size();
            items.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    public List<BillboardModel.ListBean> getItems() {
        // Returns the live list, or null if nothing has been set yet.
        if (items != null) {
            return items;
        } else {
            return null;
        }
    }

    /**
     * Receives delete-button clicks from bindItemContent; while it is null, those clicks do
     * nothing.
     */
    public ItemClickListener itemClickListener;

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }


    // 以三列网格显示图片和视频
    public void showImages(RecyclerView rv, final List<String> data) {

        // A new layout manager and CommonAdapter are made on every bind, so a recycled cell's grid
        // is replaced completely.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        rv.setLayoutManager(gridLayoutManager);
        CommonAdapter commonAdapter = new CommonAdapter<String>(context, ResourceIds.LayoutRes2.item_image_video, data) {

            @Override
            public void convert(final ViewHolder holder, final String imgData) {

                // The cell's position in the grid is captured once, and both the frame thread and
                // the preview-index calculation use it.
                final int adapterPosition = holder.getAdapterPosition();

                // The type is the text after the last dot, compared without regard to case, so
                // "X.JPG" counts as an image and "clip.mp4" as a video.
                final String type = imgData.substring(imgData.lastIndexOf(".") + 1);
                if ("jpg".equals(type.toLowerCase()) || "png".equals(type.toLowerCase())) {
                    // 图片
                    holder.setVisible(ResourceIds.IdRes2.img_play, false);
                    //加载图片
                    Glide.with(context).load(imgData).centerCrop().into((ImageView) holder.getView(ResourceIds.IdRes2.fiv));
                } else 
                {
                    // 视频：在后台线程中截取首帧
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Frame extraction opens the media source, so it runs off the calling
                            // thread; only the resulting bitmap is handed back through handler.
                            final Bitmap bitmap = extractFrame(imgData,300,300);
                            bitmapCache.put(adapterPosition,bitmap);
                            if (bitmap != null) {
                                // The target view is held in a local captured by the posted
                                // runnable, so each thread's frame goes to its own cell's view.
                                final ImageView target = (ImageView) holder.getView(ResourceIds.IdRes2.fiv);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        target.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        }
                    }).start();


                    // The play overlay appears as soon as the cell is bound, before the frame
                    // thread finishes.
                    holder.setVisible(ResourceIds.IdRes2.img_play, true);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // 跳转预览
                        if ("jpg".equals(type.toLowerCase()) || "png".equals(type.toLowerCase())) {

                            ArrayList<String> photoList = new ArrayList<>();

                            // The preview pager only receives images, so the clicked image's index
                            // among all grid entries is shifted down by the number of videos seen
                            // before it.
                            int default_index = 0, videoCount = 0;

                            // 获取图片索引
                            for (String img_url : getData()) {
                                String suffix = img_url.substring(img_url.lastIndexOf(".") + 1);
                                if ("jpg".equals(suffix.toLowerCase()) || "png".equals(suffix.toLowerCase())) {
                                    photoList.add(img_url);
                                }else {
                                    videoCount += 1;
                                }
                                // For grid data [v.mp4, a.jpg, b.png] and a click on b.png at
                                // position 2, one video has been counted, so default_index becomes
                                // 1, which is b.png in photoList [a.jpg, b.png]. If the same URL
                                // appears twice, the count at the last match is used.
                                if (img_url.equals(imgData)) {
                                    default_index = adapterPosition - videoCount;
                                }
                            }
                            PhotoPagerActivity.start(context, TeacherUtils.buildPhotoList(context , photoList), default_index);

                        } else {

                            // The context must be an Activity here, or the cast throws
                            // ClassCastException.
                            VideoPlayer.with((Activity) context).setTitle("视频").setUrl(imgData).start();
                        }
                    }
                });
            }
        };
        rv.setAdapter(commonAdapter);
    }

    /**
     * Maps a grid cell position to its extracted frame bitmap, or to null when extraction failed;
     * entries are written from the frame threads.
     */
    Map<Integer , Bitmap> bitmapCache = new HashMap<>();

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Bitmap extractFrame(String videoPath, int width, int height) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The overload that takes a header map treats the string as a URL, here with no
                // extra headers. Older releases fall back to the plain path overload.
                retriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoPath);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException ex) {
        } finally {
            try {
                // release runs on both success and failure; any exception it throws is ignored so
                // that the bitmap or null is still returned.
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return null;
    }
}
