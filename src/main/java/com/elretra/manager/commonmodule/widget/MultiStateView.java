package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;

/**
 * Shows one of four states over the same area: the content (its child in the layout), a loading
 * spinner, an empty view or an error view. The state views are built once, so their children can
 * be looked up at any time.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(R.layout.multistate_loading, this, false);
        emptyView = inflater.inflate(R.layout.multistate_empty, this, false);
        errorView = inflater.inflate(R.layout.multistate_error, this, false);
        // super.addView skips the override below, so the built-in state views never become the
        // content.
        super.addView(loadingView, -1, loadingView.getLayoutParams());
        super.addView(emptyView, -1, emptyView.getLayoutParams());
        super.addView(errorView, -1, errorView.getLayoutParams());
        // The state starts as CONTENT, so all three state views start hidden.
        showState();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first child given from outside is the content.
        if (contentView == null) {
            // Only the first outside child counts as content; later children are added but never
            // shown or hidden by state.
            contentView = child;
        }
        super.addView(child, index, params);
        // Reapplies the current state, so new content starts hidden unless the state is CONTENT.
        showState();
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        // Setting the current state again does nothing.
        if (state != viewState) {
            viewState = state;
            showState();
        }
    }

    public View getView(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case EMPTY:
                return emptyView;
            case ERROR:
                return errorView;
            default:
                // CONTENT returns null until a child has been added.
                return contentView;
        }
    }

    public void setEmptyMsg(String msg) {
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(msg);
    }

    public void setEmptyIcon(String icon) {
        ((TextView) emptyView.findViewById(R.id.empty_icon_text)).setText(icon);
    }

    /**
     * Hides the icon of the empty view, leaving only its message.
     */
    public void setIconVisibility() {
        emptyView.findViewById(R.id.empty_icon_text).setVisibility(View.GONE);
    }

    private void showState() {
        // Before any content is added, only the three state views are switched.
        if (contentView != null) {
            contentView.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
        }
        loadingView.setVisibility(viewState == ViewState.LOADING ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(viewState == ViewState.EMPTY ? View.VISIBLE : View.GONE);
        errorView.setVisibility(viewState == ViewState.ERROR ? View.VISIBLE : View.GONE);
    }
}
