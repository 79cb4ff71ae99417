/*
 * Displays the comments attached to one item, lets the user post a new comment and lets them
 * delete their own. The item is identified by three intent extras read in readIntentExtras, and
 * loadComments sends them, so they must be read before it runs. initListeners wires the back
 * button, titles the page, starts the first load and attaches the text watcher; the watcher copies
 * the input into commentText, which both gates the post button and supplies the post request.
 * After a post the list is fetched again, while a delete drops the row locally; both post an
 * EventBus message, and the screen closes once the last comment is deleted.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.PingLunListModel;
import com.elretra.manager.teachermodule.response.PingLunModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PingLunActivity extends BaseActivity {
    RecyclerView recyclerView;
    EditText contentInput;
    TextView postButton;
    /**
     * Backing list for the adapter: loadComments replaces its contents and deleteComment removes
     * from it, so the positions the adapter binds are indexes into this list.
     */
    List<PingLunListModel.ListEntity> commentList = new ArrayList<>();
    BaseAdapter adapter;
    /**
     * Mirror of the input box kept by the text watcher; it starts empty, so the post button does
     * nothing until text is typed.
     */
    String commentText = "";
    /**
     * Filled from the "id" extra and sent as comment_index_id by the list, add and delete
     * requests; getStringExtra gives null when the extra is absent, which replaces this empty
     * default.
     */
    String commentIndexId = "";
    String contentId = "";
    String functionId = "";
    private IconTextView backButton;
    private TextView titleView;
    private IconTextView rightButton;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_pinglun;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        // contentInput and postButton are looked up in bindViews, so it has to run before
        // setupTextWatcher attaches to them.
        bindViews();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) this.findViewById(ResourceIds.IdRes2.pinglun_recycler);
        contentInput = (EditText) this.findViewById(ResourceIds.IdRes2.edpost);
        postButton = (TextView) this.findViewById(ResourceIds.IdRes2.tvpost);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commentText is only updated by the watcher, so an empty box makes this click do
                // nothing; text made only of spaces still counts and is posted.
                if (0 != commentText.length()) {
                    //发送评论内容
                    submitComment();
                }
            }
        });
    }


    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PingLunActivity.this.onBackPressed();
            }
        });
        titleView.setText("评论");
        // The first fetch starts here and sends the ids taken from the extras, so readIntentExtras
        // must already have run.
        loadComments();
        setupTextWatcher();
    }


    void readIntentExtras() {
        commentIndexId = getIntent().getStringExtra("id");
        functionId = getIntent().getStringExtra("function_id");
        contentId = getIntent().getStringExtra("content_id");
    }

    private void setupTextWatcher() {

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Kept in sync on every edit, including the setText("") after a successful post,
                // which resets it to empty and turns the button grey.
                commentText = charSequence.toString();
                // Warning only: each edit that leaves 400 or more characters shows the toast
                // again, and the text stays as typed.
                if (commentText.length() >= 400) {
                    Toast.makeText(PingLunActivity.this, "评论内容不得超过400个字", Toast.LENGTH_SHORT).show();
                }
                // Blue for non-empty input and grey for empty, matching the emptiness check in the
                // post button's click handler.
                if (charSequence.length() != 0) {
                    postButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._007AFF));
                } else {
                    postButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._9B9B9B));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void loadComments() {
        // The spinner shown here is hidden again by onAfter.
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "comment/list_app")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("content_id", contentId)
                .addParams("function_id", functionId)
                .build().execute(new BaseHttpCallback<BaseModel<PingLunListModel>>() {
            @Override
            public void onSuccess(BaseModel<PingLunListModel> object) {
                onResponse(object);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showMessage(recyclerView, ws_ret.getMsg());
            }

            @Override
            public void onAfter() {
                hideLoading();
            }

            public void onResponse(BaseModel<PingLunListModel> response) {
                // Clearing before addAll makes a reload after posting replace the rows instead of
                // appending a second copy of them.
                commentList.clear();
                commentList.addAll(response.getData().getList());
                refreshList();
            }
        });
    }

    private void submitComment() {
        showLoading();
        // Only comment_index_id and the current text are sent; the new comment is not added
        // locally but appears through the reload in onResponse.
        HttpRequests.createSchoolRequest(this, "comment/add")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("content", commentText)
                .build().execute(new BaseHttpCallback<BaseModel<PingLunModel>>() {
            @Override
            public void onSuccess(BaseModel<PingLunModel> object) {
                onResponse(object);
            }

            @Override
            public void onAfter() {
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showMessage(recyclerView, ws_ret.getMsg());
                Log.i("qqq", "onFail: 333 " + ws_ret.getMsg());
            }

            public void onResponse(BaseModel<PingLunModel> response) {
                // Clearing the box also fires the watcher, which sets commentText back to empty,
                // so a second tap cannot post the same text again.
                contentInput.setText("");
                loadComments();
                // Other EventBus subscribers are told a comment was added, using event code 111
                // with no payload.
                EventBus.getDefault().post(new EventMessage(111, null));
                Log.i("qqq", "onSuccess: 333 ");
            }
        });
    }

    /**
     * position is the adapter position captured when the row was bound; it is used to remove that
     * row from commentList once the server confirms the delete.
     */
    private void deleteComment(String commentId, final int position) {
        showLoading();
        HttpRequests.createSchoolRequest(this, "comment/del")
                .addHeader("k12av", "1.1")
                .addParams("comment_index_id", commentIndexId)
                .addParams("comment_id", commentId)
                .build().execute(new BaseHttpCallback<BaseModel<ws_ret>>() {
            @Override
            public void onSuccess(BaseModel<ws_ret> object) {
                onResponse(object);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showMessage(recyclerView, ws_ret.getMsg());
                Log.i("qqq", "onFail: " + ws_ret.getMsg());
            }

            @Override
            public void onAfter() {
                hideLoading();
            }

            public void onResponse(BaseModel<ws_ret> response) {
                Log.i("qqq", "onSuccess: ");
                showMessage(recyclerView, "评论已删除");
                // Other EventBus subscribers are told a comment was removed, using event code 222
                // with no payload.
                EventBus.getDefault().post(new EventMessage(222, null));
                // The row is dropped locally without a reload; with three comments and position 1,
                // the list shrinks to two and the adapter redraws.
                commentList.remove(position);
                adapter.notifyDataSetChanged();
                // Deleting the last remaining comment closes the screen instead of leaving an
                // empty list.
                if (0 == commentList.size()) {
                    finish();
                }
            }
        });
    }

    /**
     * The first call builds the layout manager and the adapter over commentList; later calls only
     * notify the existing adapter that the data changed.
     */
    private void refreshList() {
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            // The adapter reads commentList directly, so any change to that list shows only after
            // a notify call.
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.LayoutRes2.item_pinglun;
                }

                @Override
                public int getItemCount() {
                    return commentList.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.avatar);
                    TextView nameView = (TextView) holder.getView(ResourceIds.IdRes2.name);
                    TextView timeView = (TextView) holder.getView(ResourceIds.IdRes2.time);
                    TextView contentView = (TextView) holder.getView(ResourceIds.IdRes2.content);
                    LinearLayout ll = (LinearLayout) holder.getView(ResourceIds.IdRes2.linear);

                    // The click handler captures this bind's position and looks the comment up in
                    // commentList again at click time.
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only comments flagged as the user's own (is_myself equal to 1) open
                            // the delete dialog; taps on other people's comments do nothing.
                            if (1 == commentList.get(position).getIs_myself()) {
                                //删除指定评论
                                AlertDialog.Builder builder = new AlertDialog.Builder(PingLunActivity.this);
                                builder.setMessage("您确定要删除这条评论吗？");
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The numeric comment id is turned into a string by
                                        // concatenation before it is sent.
                                        deleteComment(commentList.get(position).getComment_id() + "", position);
                                    }
                                });
                                builder.show();
                            }
                        }
                    });

                    // Sex code 0 maps to "女" and any other value to "男"; the result is passed to
                    // loadAvatar together with the name and the avatar value.
                    com.elretra.manager.commonmodule.utils.Utils.loadAvatar(PingLunActivity.this,
                            commentList.get(position).getName(),
                            commentList.get(position).getSex() == 0 ? "女" : "男",
                            avatarView, commentList.get(position).getAvatar(), 20);
                    nameView.setText(commentList.get(position).getName());
                    timeView.setText(TeacherUtils.formatTime(commentList.get(position).getCreate_time()));
                    contentView.setText(commentList.get(position).getContent());
                }
            };
        }

        // Runs on every refresh, setting the same adapter again when it already exists.
        recyclerView.setAdapter(adapter);
    }
}
