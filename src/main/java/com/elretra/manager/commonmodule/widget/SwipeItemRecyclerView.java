/*
 * Lays its children side by side: the content at x = 0 and each menu child to its right, outside
 * the visible width. It reveals them by changing its own scrollX. Horizontal drags past the touch
 * slop are intercepted from the children, move the scroll within 0..menuWidth(), and on release
 * settle open or closed through a Scroller animated in computeScroll. downX, downY, lastX,
 * dragging and opened are shared by onInterceptTouchEvent and onTouchEvent, and swiping stays off
 * until setSwipeAble(true).
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose other children are a menu hidden on the
 * right, shown by dragging the row to the left. The delegate hears when a drag starts and when
 * the user leaves the menu open or closed.
 */
public class SwipeItemRecyclerView extends ViewGroup {

    /**
     * Every callback is an empty default, so a delegate overrides only what it needs.
     */
    public abstract static class SwipeDelegate {
        public void onSwipeStarted(SwipeItemRecyclerView view) {
        }

        public void onOpened(SwipeItemRecyclerView view) {
        }

        public void onClosed(SwipeItemRecyclerView view) {
        }

        public void onSwipeOpened(SwipeItemRecyclerView view) {
        }

        public void onSwipeClosed(SwipeItemRecyclerView view) {
        }
    }

    private final Scroller scroller;
    /**
     * The distance in pixels that a finger must move before a drag starts.
     */
    private final int touchSlop;
    private SwipeDelegate delegate;
    private boolean swipeAble;
    private boolean dragging;
    /**
     * Whether the row last settled open. It changes in settle, close and setSwipeAble(false).
     */
    private boolean opened;
    private float downX;
    private float downY;
    /**
     * The x of the previous move event, used to scroll by each move's delta.
     */
    private float lastX;

    public SwipeItemRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeItemRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(SwipeDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
        // Disabling snaps straight to closed with no animation and no delegate callback.
        if (!swipeAble) {
            scroller.abortAnimation();
            scrollTo(0, 0);
            opened = false;
        }
    }

    /**
     * Closes the menu without telling the delegate; the caller keeps track itself.
     */
    public void close() {
        opened = false;
        smoothScrollTo(0);
    }

    public void closeMenu() {
        close();
    }

    /**
     * Sums the measured widths of every child after the first. With only the content child it is
     * 0, which pins drags at 0.
     */
    private int menuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        View content = getChildAt(0);
        // The content is measured against the row's own specs, and its height becomes the height
        // of the row and of every menu child.
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // A menu child with a fixed width keeps it exactly, while a match_parent or
            // wrap_content width gets an unspecified spec and picks its own size.
            int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width);
            menu.measure(widthSpec, heightSpec);
        }
        // The height ignores heightMeasureSpec and always equals the content's measured height.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed from x = 0 onward, so a 200 px menu after 1080 px of content
            // spans 1080..1280 and shows once scrollX reaches 200.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only when the move passes the slop and is more horizontal than vertical,
        // which leaves vertical gestures to the list.
        if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // lastX is reset to the current x so that the first scrolled move does not jump by the
            // slop distance.
            lastX = ev.getX();
            cancelLongPress();
            setPressed(false);
            // Asks the parent not to intercept the rest of the gesture, so the list does not
            // scroll while the row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            // The delegate hears about a drag start only when the row is closed.
            if (!opened && delegate != null) {
                delegate.onSwipeStarted(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeAble) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDragIfHorizontal(ev)) {
                // Returning true hands the rest of the gesture to onTouchEvent, and the child that
                // had it receives a cancel.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeAble) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                super.onTouchEvent(ev);
                // Claiming the down event keeps the later events of a gesture that no child
                // consumed, while super still handles the pressed state.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfHorizontal(ev)) {
                    // A finger moving 30 px to the left makes lastX - x = 30, which raises scrollX
                    // by 30 before the value is clamped to 0..menuWidth().
                    int target = getScrollX() + (int) (lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, menuWidth())), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Settles by the halfway point: with a 200 px menu, a release at scrollX 120
                    // opens it and one at 90 closes it, using integer division.
                    settle(getScrollX() > menuWidth() / 2);
                    return true;
                }
                break;
            default:
                break;
        }
        // Taps and other gestures that never became drags fall through to the TextView-like
        // default handling, so clicks still work.
        return super.onTouchEvent(ev);
    }

    private void settle(boolean open) {
        smoothScrollTo(open ? menuWidth() : 0);
        // The delegate is told only when the open state actually changes, first through
        // onSwipeOpened or onSwipeClosed and then through onOpened or onClosed.
        if (open != opened) {
            opened = open;
            if (delegate != null) {
                if (open) {
                    delegate.onSwipeOpened(this);
                    delegate.onOpened(this);
                } else {
                    delegate.onSwipeClosed(this);
                    delegate.onClosed(this);
                }
            }
        }
    }

    private void smoothScrollTo(int x) {
        // Any running animation is aborted so two animations never fight. The new one starts from
        // the current scrollX and uses the Scroller's default duration.
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Runs each frame after invalidate, scrolling to the Scroller's current x until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
