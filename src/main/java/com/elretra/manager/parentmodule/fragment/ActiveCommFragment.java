/*
 * Shows a web page in a pull-to-refresh WebView with a native comment box below it, which the
 * page's script opens or hides through a JavaScript bridge named "android". The arguments carry
 * the page url and a comment_index_id. lazyLoad loads the page and wires up refresh and back-key
 * handling. The page calls show_comment to choose new-comment or edit mode. The commit button
 * checks the text, then posts it to comment/add or comment/edit and reloads the page when the
 * server accepts it.
 */
package com.elretra.manager.parentmodule.fragment;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

public class ActiveCommFragment extends BaseLazyFragment implements View.OnClickListener {

    ProgressWebView webView;
    MaterialRefreshLayout refreshLayout;
    LinearLayout commentView;
    EditText commentInput;
    TextView commitButton;

    private String url;
    /**
     * Snapshot of the input taken on each commit click; the same string is validated and then sent
     * as content.
     */
    private String commentText;
    /**
     * Set only by show_comment from the page; true sends the text to comment/edit instead of
     * comment/add.
     */
    private boolean editing;
    /**
     * Read from the arguments and sent with every add and edit request.
     */
    private int commentIndex;
    /**
     * Assigned whenever show_comment enters edit mode, and read only by updateComment.
     */
    private int commentId;


    /**
     * These argument keys must match the ones afterView reads back.
     */
    public static ActiveCommFragment newInstance(String url, int id) {
        Bundle args = new Bundle();
        ActiveCommFragment fragment = new ActiveCommFragment();
        args.putString("url", url);
        args.putInt("comment_index_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.active_comm_layout;
    }

    @Override
    public void afterView() {
        // Arguments come from newInstance; a fragment created any other way has none to read.
        url = getArguments().getString("url");
        commentIndex = getArguments().getInt("comment_index_id");
    }

    @Override
    public void bindView(View view) {
        refreshLayout = $(view, ParentResources.Id.mRefresh);
        webView = $(view, ParentResources.Id.mWebView);
        commentView = $(view, ParentResources.Id.commentView);
        commentInput = $(view, ParentResources.Id.commentInput);
        commitButton = $(view, ParentResources.Id.btnCommit);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // loadContent also registers the JavaScript bridge and the text watcher, so the comment
        // box can react only after this runs.
        loadContent();
        setupRefresh();
        setupKeyListener();
    }

    private void setupKeyListener() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first, non-repeated back press with web history goes back a page.
                // Returning false otherwise lets the host handle the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && webView != null && webView.canGoBack()) {
                    webView.goBack();   //后退
                    return true;    //已处理
                }
                return false;
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // The spinner is closed after a fixed 500 ms, not when the reloaded page finishes.
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    /**
     * Also runs after each saved comment so the page shows the new state. An empty url loads
     * nothing and only shows an error snackbar.
     */
    private void loadContent() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // addJavascriptInterface exposes the object to page script as window.android, so the
            // page can call android.show_comment(...).
            webView.addJavascriptInterface(new CommentJsInterface(), "android");
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.requestFocus();
                            break;
                        case MotionEvent.ACTION_UP:
                            v.requestFocus();
                            break;
                    }
                    // Focus is requested on press and release, and returning false lets the
                    // WebView still process the touch itself.
                    return false;
                }
            });
            commentInput.addTextChangedListener(commentWatcher);
        } else {
            SnackbarUtils.showShortSnackbar(webView, "地址出错！");
        }

    }


    /**
     * Greys out and disables commit while the input is empty, and turns it red and clickable
     * otherwise. At exactly 300 characters it warns with a toast and deletes the current selection
     * range. Longer text is still caught by validateComment when commit is pressed.
     */
    private TextWatcher commentWatcher = new TextWatcher() {
        // Latest text from onTextChanged, which the framework calls before afterTextChanged, so
        // this is set by the time it is read.
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            this.text = charSequence;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (text.toString().length() == 0) {
                commitButton.setTextColor(Color.parseColor("#CCCCCC"));
                commitButton.setClickable(false);
            } else {
                commitButton.setTextColor(Color.parseColor("#D63E3E"));
                commitButton.setClickable(true);
                if (text.toString().length() == 300) {
                    Toast.makeText(getActivity(), "评论不能超过300字", Toast.LENGTH_SHORT).show();
                    editable.delete(commentInput.getSelectionStart(), commentInput.getSelectionEnd());
                }
            }
        }
    };

    class CommentJsInterface {

        @JavascriptInterface
        public void show_comment(int show, String content, int mode, int id) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // show == 1 allows the comment box. mode == 0 means a new comment, shown only
                    // when content is empty. Any other mode means edit mode: content prefills the
                    // input and id becomes the comment id used by updateComment.
                    if (show == 1) { // 1 - 显示评论 其他 - 不显示
                        if (mode == 0) { //0-评论 其他-修改评论
                            editing = false;
                            if (TextUtils.isEmpty(content)) {
                                commentView.setVisibility(View.VISIBLE);
                            } else {
                                commentView.setVisibility(View.GONE);
                            }
                        } else {
                            // Edit mode and the id are recorded even when empty content keeps the
                            // box hidden.
                            editing = true;
                            commentId = id;
                            if (!TextUtils.isEmpty(content)) {
                                commentView.setVisibility(View.VISIBLE);
                                commentInput.setText(content);
                            } else {
                                commentView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        commentView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.btnCommit) {
            // Hides the keyboard on every commit click, whether or not validation passes.
            commentText = commentInput.getText().toString();

            Utils.hideSoftInput(getActivity());
            if (validateComment()) {
                if (editing) {
                    updateComment();
                } else {
                    submitComment();
                }


            }

        }
    }

    /**
     * Rejects null, empty or whitespace-only text, and anything longer than 300 characters. For
     * example, "   " trims to empty and fails, a 301-character string fails the length check, and
     * exactly 300 passes.
     */
    private boolean validateComment() {
        if (TextUtils.isEmpty(commentText) || TextUtils.isEmpty(commentText.trim())) {
            SnackbarUtils.showShortSnackbar(webView, "评论不能为空");
            return false;
        } else {
            if (commentText.length() > 300) {
                SnackbarUtils.showShortSnackbar(webView, "评论不能超过300字");
                return false;
            }
        }
        return true;
    }


    /**
     * Sends content and comment_index_id with the k12av header. Success reloads the page through
     * loadContent, and failure shows the server's message in a snackbar.
     */
    private void submitComment() {
        HttpRequests.createSchoolRequest(getActivity(), "comment/add")
                .with(this)
                .addParams("content", commentText)
                .addParams("comment_index_id", String.valueOf(commentIndex))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        onCommentSaved(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(webView, result.getMsg());
                    }

                    public void onCommentSaved(ws_ret result) {
                        loadContent();
                    }
                });
    }

    /**
     * Same flow as submitComment but posts to comment/edit, adding comment_id from the last
     * edit-mode show_comment call.
     */
    private void updateComment() {
        HttpRequests.createSchoolRequest(getActivity(), "comment/edit")
                .with(this)
                .addParams("content", commentText)
                .addParams("comment_index_id", String.valueOf(commentIndex))
                .addParams("comment_id", String.valueOf(commentId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret data) {
                        onCommentSaved(data);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(webView, result.getMsg());
                    }

                    public void onCommentSaved(ws_ret result) {
                        loadContent();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Destroys the WebView before the view hierarchy goes away so it stops loading and frees
        // its native resources.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
