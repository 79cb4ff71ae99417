/*
 * Reports the data rows plus one footer row whenever enableLoadMore() is true, and uses each row's
 * layout id as its view type. A scroll listener watches for the footer coming into view on a
 * downward scroll, sets loading, and posts a footer refresh followed by onLoadMore. The caller
 * ends that round with finishLoadMore, or with showNoMore when the data is exhausted. The loading
 * and noMore flags decide both whether another load may fire and what the footer shows.
 */
package com.elretra.manager.commonmodule.widget.refresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A list adapter whose rows name their own layouts, with a footer row that asks for the next page
 * when the list is scrolled to its end. Load-more stays off until setLoadMore(true); showNoMore()
 * ends it until setLoadEnd(false). Each hook has a second name (bindItemView, getDataSize,
 * onItemViewClick, supportLoadMore) and either may be overridden.
 */
public abstract class BaseLoadMoreAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * -1 keeps the footer type apart from the layout resource ids that serve as the other view
     * types.
     */
    private static final int TYPE_FOOTER = -1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Set by setLoadMore and separate from enableLoadMore(). The footer row exists whenever
     * enableLoadMore() is true, but loading is triggered only when this flag is also true.
     */
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean noMore;

    public abstract int getItemLayoutId(int position);

    public void onBindItem(BaseViewHolder holder, int position) {
        bindItemView(holder, position);
    }

    public void bindItemView(BaseViewHolder holder, int position) {
    }

    public int getDataCount() {
        return getDataSize();
    }

    public int getDataSize() {
        return 0;
    }

    public void onItemClick(View v, int position) {
        onItemViewClick(v, position);
    }

    public void onItemViewClick(View v, int position) {
    }

    public boolean enableLoadMore() {
        return supportLoadMore();
    }

    public boolean supportLoadMore() {
        return false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void setLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyFooter();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setLoadMore(enabled);
    }

    public void setLoadEnd(boolean end) {
        noMore = end;
        notifyFooter();
    }

    public void setNoMoreData(boolean noMoreData) {
        setLoadEnd(noMoreData);
    }

    public void showNoMore() {
        loading = false;
        setLoadEnd(true);
    }

    public void showNoMoreData() {
        showNoMore();
    }

    public void finishLoadMore() {
        loading = false;
        notifyFooter();
    }

    public void loadMoreComplete() {
        finishLoadMore();
    }

    private void notifyFooter() {
        if (enableLoadMore()) {
            // The footer always sits right after the data, so with 20 data rows it is at position
            // 20.
            notifyItemChanged(getDataCount());
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (enableLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (enableLoadMore() && position == getDataCount()) {
            return TYPE_FOOTER;
        }
        // The layout id doubles as the view type and is inflated directly in onCreateViewHolder.
        return getItemLayoutId(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, 24, 0, 24);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(footer);
        }
        // Every non-footer view type is treated as a layout resource id.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            // The no-more message wins over the loading message. INVISIBLE keeps the footer's
            // height when neither applies.
            footer.setText(noMore ? "没有更多了" : loading ? "加载中..." : "");
            footer.setVisibility(noMore || loading ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time so that it stays correct after inserts or
                // removals. It can be RecyclerView.NO_POSITION while the row is being removed.
                onItemClick(v, holder.getAdapterPosition());
            }
        });
        onBindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView rv, int dx, int dy) {
                // Any disabled flag, an in-flight load, exhausted data, a missing listener or a
                // layout manager that is not linear skips the check.
                if (!enableLoadMore() || !loadMoreEnabled || loading || noMore || onLoadMoreListener == null
                        || !(rv.getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                int last = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                // The check fires only on downward scrolls with the last item visible. With 20
                // rows plus the footer, that means a last visible position of 20.
                if (dy > 0 && last >= getItemCount() - 1) {
                    // loading is set at once, so further scroll events cannot fire a second
                    // request before this one runs.
                    loading = true;
                    // The refresh and callback are posted because RecyclerView rejects adapter
                    // change notifications made inside a scroll callback.
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyFooter();
                            onLoadMoreListener.onLoadMore();
                        }
                    });
                }
            }
        });
    }
}
