/*
 * Wraps a horizontal RecyclerView with a PagerSnapHelper so that each scroll settles on one page.
 * setBannerData installs the subclass's adapter. For two or more urls it jumps to a large middle
 * position and starts a main-thread Handler loop that smooth-scrolls one position further every
 * three seconds. currentPosition is shared by that loop and by a scroll listener that resyncs it
 * whenever scrolling stops. autoPlaying records whether the loop should run, so window visibility
 * changes can pause and resume it.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A banner of pages that snap one at a time and turn by themselves every few seconds while more
 * than one page is shown. Subclasses supply the adapter that draws the pages.
 */
public abstract class RecyclerViewBannerBase extends FrameLayout {

    private static final long INTERVAL_MS = 3000;

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * This interface and OnBannerClickListener add no methods. A listener of any of the three
     * interfaces can be passed to setBannerData.
     */
    public interface ItemClickListener extends OnBannerItemClickListener {
    }

    public interface OnBannerClickListener extends OnBannerItemClickListener {
    }

    protected RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentPosition;
    private boolean autoPlaying;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // The position is incremented before scrolling, so each turn aims one page to the
            // right. The runnable reposts itself, so it runs until its callbacks are removed.
            recyclerView.smoothScrollToPosition(++currentPosition);
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public RecyclerViewBannerBase(Context context) {
        this(context, null);
    }

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Once scrolling stops, the first visible page is adopted, so after a manual swipe
                // the next automatic turn continues from the page actually shown.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        currentPosition = first;
                    }
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract RecyclerView.Adapter createAdapter(Context context, List<String> urls, OnBannerItemClickListener listener);

    public void setBannerData(List<String> urls, OnBannerItemClickListener listener) {
        // Stopping first leaves at most one pending nextPage when the data is replaced.
        stopPlay();
        recyclerView.setAdapter(createAdapter(getContext(), urls, listener));
        if (urls.size() > 1) {
            // Starts in the middle of the endless list, on the first url.
            currentPosition = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % urls.size();
            // For 4 urls, Integer.MAX_VALUE / 2 is 1073741823, which leaves remainder 3, so the
            // start position is 1073741820, a multiple of the url count.
            layoutManager.scrollToPosition(currentPosition);
            startPlay();
        } else {
            // With one url or none there is no loop and no jump.
            currentPosition = 0;
        }
    }

    /**
     * Another name for setBannerData.
     */
    public void setBanners(List<String> urls, OnBannerItemClickListener listener) {
        setBannerData(urls, listener);
    }

    private void startPlay() {
        autoPlaying = true;
        handler.postDelayed(nextPage, INTERVAL_MS);
    }

    private void stopPlay() {
        autoPlaying = false;
        handler.removeCallbacks(nextPage);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Removing before reposting keeps at most one callback pending. A hidden window pauses the
        // loop, while autoPlaying is kept so the loop resumes when the window is visible again.
        handler.removeCallbacks(nextPage);
        if (visibility == View.VISIBLE && autoPlaying) {
            handler.postDelayed(nextPage, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the loop but leaves autoPlaying set.
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }
}
