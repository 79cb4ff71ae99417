// Stand-in for the ImageWatcher library (ch.ielse.view.imagewatcher): a full-screen overlay that pages through pictures.
package ch.ielse.view.imagewatcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hidden until {@link #show}; then shows the tapped picture full screen, loads every url through the
 * {@link Loader} and lets the user swipe to the others. A tap or back closes it.
 */
public class ImageWatcher extends FrameLayout {

    /** Loads a url and reports the result through the callback. */
    public interface Loader {
        void load(Context context, String url, LoadCallback lc);
    }

    /** How a {@link Loader} hands its result back to the watcher. */
    public interface LoadCallback {
        void onResourceReady(Bitmap resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, String url, int pos);
    }

    private final ViewPager pager;
    private Loader loader;
    private OnPictureLongPressListener longPressListener;
    private int errorImageRes;
    private List<ImageView> thumbs = new ArrayList<>();
    private List<String> urls = new ArrayList<>();

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        setVisibility(GONE);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Height of a translucent status bar, kept clear above the pictures. */
    public void setTranslucentStatus(int statusBarHeight) {
        pager.setPadding(0, statusBarHeight, 0, 0);
    }

    public void setErrorImageRes(int resId) {
        errorImageRes = resId;
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        longPressListener = listener;
    }

    public void setLoader(Loader loader) {
        this.loader = loader;
    }

    /**
     * Opens the watcher on the picture {@code clicked}, one of {@code imageGroup}, whose urls are
     * {@code urlList} in the same order.
     */
    public void show(ImageView clicked, List<ImageView> imageGroup, List<String> urlList) {
        thumbs = imageGroup != null ? new ArrayList<>(imageGroup) : new ArrayList<ImageView>();
        urls = new ArrayList<>(urlList);
        pager.setAdapter(new Pages());
        pager.setCurrentItem(Math.max(thumbs.indexOf(clicked), 0), false);
        setVisibility(VISIBLE);
    }

    /** Closes the watcher; true if it was showing (the back press is used up). */
    public boolean handleBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        pager.setAdapter(null);
        return true;
    }

    private class Pages extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position < thumbs.size() && thumbs.get(position) != null) {
                page.setImageDrawable(thumbs.get(position).getDrawable());
            }
            final String url = urls.get(position);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPressed();
                }
            });
            page.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longPressListener != null) {
                        longPressListener.onPictureLongPress(page, url, position);
                    }
                    return true;
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (loader != null) {
                loader.load(getContext(), url, new LoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        page.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        if (placeholder != null) {
                            page.setImageDrawable(placeholder);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        if (errorImageRes != 0) {
                            page.setImageResource(errorImageRes);
                        } else {
                            page.setImageDrawable(errorDrawable);
                        }
                    }
                });
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
