/*
 * Lists uploaded entries, each with an upload date, a description and, when it has pictures, a
 * grid of images. The view type is chosen per row by whether the entry has picture URLs, and both
 * holders share the date, description and edit views bound by bindCommon. The mode given to the
 * constructor shows or hides the edit button, and edit taps reach the registered ItemEditListener
 * with the row position and entry id. Tapping an image opens it in the shared ImageWatcher along
 * with the other images of that entry. Data comes in through setData and grows through addData.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ielse.view.imagewatcher.ImageWatcher;

import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.NineGridView;
import com.elretra.manager.parentmodule.adapter.NineGridImageAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.NormativeStudentsModel;

import java.util.ArrayList;
import java.util.List;

public class NormativeStudentsAdapter extends RecyclerView.Adapter {

    /**
     * View type for entries without pictures; the same value 0 is compared against mode.
     */
    private static final int MODE_ONLY_WORD = 0;
    private static final int MODE_WORD_AND_IMAGES = 1;
    private ImageWatcher imageWatcher;
    private LayoutInflater inflater;
    private Context context;
    private List<NormativeStudentsModel.Info> infos;
    /**
     * 0 hides the edit button on every row; any other value shows it.
     */
    private int mode;

    /**
     * The list starts unset, so getItemCount reports 0 until setData is called.
     */
    public NormativeStudentsAdapter(Context context, RecyclerView recyclerView,
                                    ImageWatcher imageWatcher, int mode) {
        this.context = context;
        this.mode = mode;
        this.imageWatcher = imageWatcher;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    public BaseNViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType: 0 inflates the text-only layout and 1 the
        // text-and-images layout.
        if (viewType == MODE_ONLY_WORD) {
            return new OnlyWordViewHolder(inflater.inflate(
                    ResourceIds.LayoutRes2.item_normativestudents_only_word,
                    parent, false));
        } else if (viewType == MODE_WORD_AND_IMAGES) {
            return new WordAndImagesViewHolder(inflater.inflate(
                    ResourceIds.LayoutRes2.item_normativestudents_word_and_images,
                    parent, false));
        }
        return null;
    }

    public void bindViewHolder(@NonNull BaseNViewHolder holder, int position) {
        // Guards against binding before setData or after the list shrank.
        if (holder == null || infos == null || position >= infos.size()) {
            return;
        }

        // The shared fields are bound for both holder types before the image grid is handled.
        final NormativeStudentsModel.Info info = infos.get(position);
        bindCommon(holder, info, position);

        if (holder instanceof WordAndImagesViewHolder) {
            final WordAndImagesViewHolder wordHolder = (WordAndImagesViewHolder) holder;
            // Every URL is expanded to a full image URL, keeping the original order so tap indexes
            // match.
            final List images = new ArrayList<>();
            for (String url : info.getPic_urls()) {
                images.add(Utils.getFullImageUrl(context, url));
            }

            // The watcher gets the tapped view, all image views in the grid and the full URL list,
            // so it can page between the entry's images.
            wordHolder.nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                @Override
                public void onImageClick(int i, View imageView) {
                    imageWatcher.show((ImageView) imageView, wordHolder.nineGridView.getImageViews(), images);
                }
            });
            // A new grid adapter is set on each bind, replacing any images a recycled holder
            // showed.
            wordHolder.nineGridView.setAdapter(new NineGridImageAdapter(context, images));

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates extends BaseNViewHolder, which makes the cast hold.
        bindViewHolder((BaseNViewHolder) holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    private void bindCommon(BaseNViewHolder holder, final NormativeStudentsModel.Info info, final int position) {
        holder.timeView.setText(info.getUpload_date());
        holder.contentView.setText(info.getDescribes());
        if (mode == 0) {
            holder.editView.setVisibility(View.GONE);
        } else {
            holder.editView.setVisibility(View.VISIBLE);
        }
        // The listener captures the position and entry from this bind; the listener itself is
        // looked up at click time, so setting it later still works.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getListener() != null) {
                    getListener().onEditClick(position, info.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (infos != null) {
            return infos.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an entry with 3 picture URLs gives type 1; a null or empty list gives type 0.
        if (infos.get(position).getPic_urls() != null && infos.get(position).getPic_urls().size() > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * The list is held as given, not copied; addData adds into this same list, so it must be
     * mutable.
     */
    public void setData(List<NormativeStudentsModel.Info> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so changes to it change the adapter's data without a notify.
     */
    public List<NormativeStudentsModel.Info> getData() {
        if (infos != null) {
            return infos;
        }
        return null;
    }

    /**
     * Appends only when a list already exists; with no prior setData the new items are dropped.
     * Only the added range is notified, so existing rows are not rebound.
     */
    public void addData(List<NormativeStudentsModel.Info> infos) {
        if (this.infos != null) {
            if (this.infos == null) {
                this.infos = new ArrayList<>();
            }
            // Example: with 10 existing entries and 5 added, rows 10 to 14 are announced as
            // inserted.
            int insertStart = this.infos.size();
            this.infos.addAll(infos);
            notifyItemRangeInserted(insertStart, infos.size());
        }
    }

    /**
     * Holds the views every row layout has; both layouts must define the time, edit and content
     * ids.
     */
    static class BaseNViewHolder extends RecyclerView.ViewHolder {
        public TextView timeView;
        public TextView editView;
        public TextView contentView;

        BaseNViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_time);
            editView = (TextView) itemView.findViewById(ResourceIds.IdRes2.tv_edit);
            contentView = (TextView) itemView.findViewById(ResourceIds.IdRes2.txt_content);
        }
    }

    /**
     * Adds the image grid, present only in the text-and-images layout.
     */
    static class WordAndImagesViewHolder extends BaseNViewHolder {
        NineGridView nineGridView;

        public WordAndImagesViewHolder(View itemView) {
            super(itemView);
            nineGridView = (NineGridView) itemView.findViewById(ResourceIds.IdRes2.nine_grid_view);
        }
    }

    static class OnlyWordViewHolder extends BaseNViewHolder {
        public OnlyWordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Set through setItemEditListener; edit taps do nothing while it is null.
     */
    public ItemEditListener listener;

    public ItemEditListener getListener() {
        return listener;
    }

    public void setItemEditListener(ItemEditListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the adapter position at bind time and the entry's id.
     */
    public interface ItemEditListener {
        void onEditClick(int position, int Id);
    }
}
