/*
 * Shows one notice in detail and lets the viewer like it and read or write comments. When
 * is_myself is set, the viewer also gets a public/private toggle on other people's comments, a
 * reply action, an on/off comment switch and a delete menu. Loading is a chain: the notice detail
 * request, then the vote request if the notice has a vote, then the first comment page if comments
 * are enabled, and the loading indicator is hidden at the end of whichever branch runs. Everything
 * renders in one RecyclerView whose row 0 is the notice header, so comment i sits at adapter
 * position i + 1. Header views are looked up into fields each time row 0 binds, and changes are
 * broadcast to other screens as tagged EventBus messages.
 */
package com.elretra.manager.teachermodule.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.response.CommentModel;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.VoteListModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.ComnmentLayout;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;
import com.elretra.manager.teachermodule.widget.LoadMoreRecyclerView;
import com.elretra.manager.parentmodule.widget.PercentViewWithBound;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teacher/JiaXiaoDetailsActivity")
public class JiaXiaoDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Character limit enforced by CommentLengthWatcher; the same number is shown in its toast.
     */
    int maxCommentLength = 200;
    /**
     * Notice id read from the launching Intent's "id" extra. It is sent to the detail request and
     * echoed back in every EventBus message this screen posts.
     */
    private int noticeId;
    /**
     * Set once the detail request succeeds. Nearly every later method reads it without a null
     * check, so they must run only after loadDetail has delivered.
     */
    JiaXiaoDetailsModel detailsModel;
    /**
     * Stays null when the notice has no vote or the vote request has not returned. bindListHeader
     * then hides the vote block, and goEdit reads it only when exist_vote is set.
     */
    VoteListModel voteModel;
    private BaseAdapter commentAdapter;
    /**
     * Mirrors whether the commit button is active, so the input watcher calls setCommitEnabled
     * only when the text goes between empty and non-empty.
     */
    private boolean commentEnabled;
    /**
     * Default hint chosen in the detail callback. It is restored after a posted comment and each
     * time the comment button is tapped, which also leaves reply mode.
     */
    private String commentHint;
    /**
     * Taken from each comment-list response. It decides whether a viewer without is_myself sees
     * the input bar, and it is forced to 0 once such a viewer posts.
     */
    private int allowComment = 0;

    /**
     * Id of the comment being replied to. startReply sets it, submitComment sends it, and
     * replaceReply uses it to find the row to update.
     */
    private int replyId;

    /**
     * 0 posts a new comment and any other value sends a reply. startReply sets 2; a successful
     * reply and the comment button reset it to 0.
     */
    private int replyMode = 0;
    /**
     * Comments in display order, shared by the list adapter, the paging request (its size is sent
     * as show_num) and every row handler. Newly posted comments are inserted at index 0.
     */
    List<CommentModel.ListEntity> comments = new ArrayList<>();

    private NormalAdapter<JiaXiaoDetailsModel.VoiceEntity> voiceAdapter;
    /**
     * Index of the voice clip last started, or -1 before any; a new click clears that clip's
     * playing flag first.
     */
    private int playingIndex = -1;
    private PopupWindow popupWindow;
    /**
     * Compared with each comment's user_id so the viewer's own comments get no public/private
     * label and no reply tap.
     */
    private int userId;

    /**
     * Kept only when the detail lists external links. bindContent and buildLinkText then turn each
     * link title into a tappable span.
     */
    private List<JiaXiaoDetailsModel.External_Link> externalLinks;

    IconTextView backIcon;
    /**
     * These header views, like the other row-0 widgets below, are assigned in bindListHeader.
     * Until row 0 binds they are null, which is why the comment-count updaters check them.
     */
    private IconTextView zanIcon, commentIcon;
    EditText commentEdit;
    private TextView commentStateText, chooseCountText, allPeopleText;
    TextView commentCountBottomText;
    IconTextView rightIcon;
    TextView commentCountText, zanCountText;
    TextView unreadCountText, readCountText;
    private RelativeLayout unreadLayout, readLayout, commentContainer;
    RecyclerView imgsRecycler, othersRecycler, audioRecycler, voteRecycler;
    LoadMoreRecyclerView recyclerView;
    Button voteButton;
    LinearLayout audioRoot, othersRoot, voteRoot, commentButton, zanLayout;
    ComnmentLayout commentLayout;
    TextView contentText, nameText, timeText, gradesText;
    MarqueeTextView titleText;
    TextView commitButton;
    private Switch commentSwitch;
    SimpleDraweeView iconViewHeader;

    /**
     * removeDialog and editDialog are built once and reused. toggleDialog and switchDialog are
     * rebuilt on every use because their buttons capture the comment index or switch state of that
     * moment.
     */
    private ConfirmDialog editDialog, toggleDialog, switchDialog, removeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so receiverEventBus can close this screen
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_jia_xiao_details;
    }

    @Override
    public void initView() {
        backIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        recyclerView = (LoadMoreRecyclerView) findView(ResourceIds.IdRes2.jiaxiao_details_recyclerview);
        commentLayout = (ComnmentLayout) findView(ResourceIds.IdRes2.jiaxiao_details_buttom);
        commentEdit = (EditText) findView(ResourceIds.IdRes2.jiaxiao_details_buttom_et);
        commitButton = (TextView) findView(ResourceIds.IdRes2.jiaxiao_details_buttom_commit);
    }

    @Override
    public void initData() {
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        // This watcher is added once, for the length limit. The enable/disable watcher is added
        // separately in setupCommentInput.
        commentEdit.addTextChangedListener(new CommentLengthWatcher());
        titleText.setText("家校公告");
        // The relation's user id, used only for the own-comment checks in row binding.
        userId = SessionManager.getInstance().getCurrentRelation(getApplicationContext()).getUser_id();
        Bundle b = getIntent().getExtras();
        noticeId = b.getInt("id");
        rightIcon.setText(getString(ResourceIds.StringRes.icon_ppp));
        // Starts the request chain. Nothing is put into the list until a callback in it calls
        // refreshComments.
        loadDetail();
    }

    /**
     * Fetches the notice detail, then hands off to loadVote or loadComments or renders directly.
     * It is the only path that sets detailsModel.
     */
    public void loadDetail() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "noticep/detail").with(this).addParams("noticep_id", "" + noticeId).notConvert(false).addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<JiaXiaoDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<JiaXiaoDetailsModel> t) {
                handleResult(t);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFail(ws_ret jiangBean) {
                // Failure ends the chain here, so the list is never created and the loading
                // indicator must be hidden explicitly.
                hideLoading();
                showToast(jiangBean.getMsg());
            }

            // Picks the next step of the chain, so exactly one of loadVote, loadComments(3) or
            // refreshComments follows a successful detail. It also sets the input hint for this
            // viewer.
            public void handleResult(BaseModel<JiaXiaoDetailsModel> model) {
                detailsModel = model.getData();
                if (detailsModel.getExternal_link() != null) {
                    externalLinks = detailsModel.getExternal_link();
                }
                // A vote is fetched before comments so voteModel is ready when row 0 first binds
                // and setupVote can render it.
                if (detailsModel.getExist_vote() > 0) {
                    loadVote();
                } else {
                    if (detailsModel.getExist_comment() > 0) {
                        loadComments(3);
                    } else {
                        // With no vote and comments disabled, the list is built right away with
                        // only the header row.
                        refreshComments();
                        hideLoading();
                    }
                }
                // is_myself above 0 gets the plain hint. Any other viewer is told they may post
                // only one comment, and addComment enforces this by clearing allowComment.
                if (detailsModel.getIs_myself() > 0) {
                    commentHint = "写评论";
                } else {
                    commentHint = "您只能评论一条且不可修改删除";
                }
                setCommentHint(commentHint);
            }

            @Override
            public void onNoData(ws_ret jiangBean) {
                super.onNoData(jiangBean);
                hideLoading();
                showToast(jiangBean.getMsg());
            }
        });
    }

    /**
     * Second link of the chain. On success it continues to the comment list or renders directly,
     * mirroring the branch in the detail handler.
     */
    private void loadVote() {
        HttpRequests.createSchoolTokenRequest(this, "vote/show").with(this)
                .addParams("content_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("function_id", getFunctionId())
                .addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<BaseModel<VoteListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<VoteListModel> t) {
                        handleResult(t);
                    }

                    @Override
                    public void onFail(ws_ret jiangBean) {
                        hideLoading();
                        showToast(jiangBean.getMsg());
                    }

                    public void handleResult(BaseModel<VoteListModel> model) {
                        voteModel = model.getData();
                        // Same rule as the detail handler: comments are requested only when the
                        // notice has them enabled, otherwise the header is rendered alone.
                        if (detailsModel.getExist_comment() > 0) {
                            loadComments(3);
                        } else {
                            hideLoading();
                            refreshComments();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret jiangBean) {
                        super.onNoData(jiangBean);
                        hideLoading();
                        showToast(jiangBean.getMsg());
                    }
                });
    }

    /**
     * Paging marker from the comment response. -1 means no further page and disables load-more in
     * refreshComments; 0 marks a fresh first-page request.
     */
    private int lastId = -1;
    /**
     * Server-reported comment total. It feeds the "N条评论" line, while the icon count uses pl_num
     * from the detail.
     */
    private int commentTotal;

    /**
     * type 2 appends the next page when the list reaches its bottom. Any other type (1 after
     * comments are switched on, 3 on first load) resets lastId and replaces the whole list when
     * the result arrives.
     */
    private void loadComments(final int type) {
        if (type == 2) {
            recyclerView.setLoadmore_state(LoadMoreRecyclerView.STATE_LOADING);
        } else {
            lastId = 0;
        }
        // Paging is positional: show_num is the number of comments already held. For example,
        // after a first page of 10 the load-more request sends 10.
        HttpRequests.createSchoolTokenRequest(this, "comment/list_app").with(this)
                .addParams("content_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("function_id", getFunctionId())
                .addParams("show_num", "" + comments.size())
                .addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<BaseModel<CommentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CommentModel> t) {
                        handleResult(t);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after every outcome, so the loading indicator and the load-more
                        // footer state are reset whether or not the page arrived.
                        hideLoading();
                        recyclerView.setLoadmore_state(90);
                    }

                    @Override
                    public void onFail(ws_ret jiangBean) {
                        showToast(jiangBean.getMsg());
                        // On a failed first or refresh load the list is still built, so the notice
                        // header appears even without comments.
                        if (type != 2) {
                            refreshComments();
                        }
                    }

                    public void handleResult(BaseModel<CommentModel> model) {
                        if (type != 2) {
                            // Only a non-append load discards old rows, keeping the positional
                            // show_num consistent with what is displayed.
                            comments.clear();
                        }
                        allowComment = model.getData().getAllow_comment();
                        commentTotal = model.getData().getTotal();
                        comments.addAll(model.getData().getList());
                        // The returned last_id decides in refreshComments whether load-more stays
                        // enabled.
                        lastId = model.getData().getLast_id();
                        refreshComments();
                    }

                    @Override
                    public void onNoData(ws_ret jiangBean) {
                        super.onNoData(jiangBean);
                        showToast(jiangBean.getMsg());
                        // An empty response ends paging: lastId -1 and load-more off. A first load
                        // still renders the header.
                        lastId = -1;
                        recyclerView.setCanLOADMORE(false);
                        if (type != 2) {
                            refreshComments();
                        }
                    }
                });
    }

    /**
     * Builds the list adapter and load-more wiring on the first call and only notifies changes
     * afterwards. Every call re-applies the load-more flag from lastId.
     */
    private void refreshComments() {
        if (commentAdapter == null) {
            commentAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // Row 0 is always the notice header, so the comment for adapter position p is
                    // comments[p - 1].
                    if (position == 0) {
                        bindListHeader(holder, position);
                    } else {
                        final int index = position - 1;
                        SimpleDraweeView iconView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_icon);
                        TextView nameView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_name);
                        final TextView typeView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_type);
                        TextView dateView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_date);
                        TextView contentView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_content);
                        LinearLayout replyLayout = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_content_replay_layout);
                        TextView replyView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_content_replay);
                        TextView stateView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_comment_content_openstate);
                        Utils.loadAvatar(JiaXiaoDetailsActivity.this, comments.get(index).getName(), comments.get(index).getSex() + "", iconView, comments.get(index).getAvatar(), 14);
                        nameView.setText(comments.get(index).getName());
                        // user_type 1 gets a fixed teacher label; any other type gets the name
                        // Utils.getIdentityName returns for its identity code.
                        if (comments.get(index).getUser_type() == 1) {
                            typeView.setText("老师");
                        } else {
                            typeView.setText(Utils.getIdentityName(comments.get(index).getIdentity()));
                        }
                        dateView.setText(Utils.formatTime(String.valueOf(comments.get(index).getCreate_time())));
                        contentView.setText(comments.get(index).getContent());

                        // A comment by the current user never shows the public/private label.
                        if (comments.get(index).getUser_id() == userId) {
                            stateView.setVisibility(View.INVISIBLE);
                        } else {
                            stateView.setVisibility(View.VISIBLE);
                            // Only a viewer with is_myself set sees the label text and can act on
                            // it. Other viewers see the label view visible but with no text or
                            // listener set in this method.
                            if (detailsModel.getIs_myself() > 0) {
                                if (comments.get(index).getIs_show() > 0) {
                                    stateView.setText("公开");
                                    stateView.setBackgroundResource(ResourceIds.DrawableRes.comment_public);
                                } else {
                                    stateView.setText("未公开");
                                    stateView.setBackgroundResource(ResourceIds.DrawableRes.comment_private);
                                }

                                stateView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmToggleComment(index);
                                    }
                                });

                                contentView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Replying to one's own comment is blocked here, so a tap
                                        // on it does nothing.
                                        if (SessionManager.getInstance().getCurrentRelation(JiaXiaoDetailsActivity.this).getUser_id() == comments.get(index).getUser_id()) {
                                            return;
                                        }
                                        // A comment takes one reply at most. Once it has one,
                                        // tapping the content no longer opens the reply input.
                                        if (comments.get(index).getReply() == null || comments.get(index).getReply().size() == 0) {
                                            startReply(index, typeView.getText().toString(), comments.get(index).getComment_id());
                                        }
                                    }
                                });
                            }
                        }
                        // Only the first reply is shown. The prefix is the replier's name for
                        // ordinary viewers and "我" for a viewer with is_myself set.
                        if (comments.get(index).getReply() != null && comments.get(index).getReply().size() > 0) {
                            replyLayout.setVisibility(View.VISIBLE);
                            String pre;
                            if (detailsModel.getIs_myself() == 0) {
                                pre = comments.get(index).getReply().get(0).getName();
                            } else {
                                pre = "我";
                            }
                            // For example, a parent comment named A with identity label B and a
                            // reply "ok" from the owner displays as "我回复AB: ok".
                            replyView.setText(pre + "回复" + nameView.getText() + typeView.getText() + ": " + comments.get(index).getReply().get(0).getContent());
                        } else {
                            replyLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (position == 0) {
                        return ResourceIds.LayoutRes2.item_jiaxiao_details;
                    }
                    return ResourceIds.LayoutRes2.item_jiaxiao_comment_item;
                }

                @Override
                public int getItemCount() {
                    // One extra item for the header row, so an empty comment list still renders
                    // the notice.
                    return comments.size() + 1;
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure off together with a fixed size lets the RecyclerView lay out its rows
            // without remeasuring itself.
            linearLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(commentAdapter);
            recyclerView.setOnButtomListener(new LoadMoreRecyclerView.OnBottomListener() {
                @Override
                public void onBottom() {
                    // Reaching the bottom requests the next page in append mode; it is reachable
                    // only while refreshComments has load-more enabled.
                    loadComments(2);
                }
            });
        } else {
            commentAdapter.notifyDataSetChanged();
        }
        // lastId -1, set by an empty page or by turning comments off, stops further page requests.
        if (lastId == -1) {
            recyclerView.setCanLOADMORE(false);
        } else {
            recyclerView.setCanLOADMORE(true);
        }
    }

    /**
     * Asks for confirmation before flipping one comment's visibility. The current is_show value is
     * captured now and decides both the dialog text and the new status.
     */
    private void confirmToggleComment(final int index) {
        final int status = comments.get(index).getIs_show();
        String title;
        String content;
        if (status > 0) {
            title = "设置此条评论不公开？";
            content = "设置后所有用户将无法看到此评论";
        } else {
            title = "公开此条评论？";
            content = "设置后所有用户都能看到此评论";
        }
        // A fresh dialog each time, because the positive button captures this comment's index and
        // status.
        toggleDialog = ConfirmDialog.create(JiaXiaoDetailsActivity.this);
        toggleDialog.setTitleText(title);
        toggleDialog.setMessageText(content);
        toggleDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toggleCommentVisibility(index, status);
            }
        }).setCancelButton("取消").build();
        toggleDialog.showDialog();
    }

    /**
     * Called whenever adapter row 0 binds. It re-finds every header widget and re-applies all
     * header state from detailsModel and voteModel, so any notifyDataSetChanged redraws the notice
     * from the current model.
     */
    public void bindListHeader(BaseViewHolder holder, int position) {
        iconViewHeader = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.item_xiaonei_index_icon);
        nameText = (TextView) holder.getView(ResourceIds.IdRes2.item_xiaonei_index_name);
        timeText = (TextView) holder.getView(ResourceIds.IdRes2.item_xiaonei_index_time);
        contentText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_content);
        imgsRecycler = (RecyclerView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_imgs);
        othersRoot = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_others_root);
        othersRecycler = (RecyclerView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_others);
        audioRoot = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_audio_root);
        audioRecycler = (RecyclerView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_audio);
        voteRoot = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_vote_root);
        voteRecycler = (RecyclerView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_vote);
        voteButton = (Button) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_vote_btn);
        gradesText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_grades);
        commentButton = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment);
        commentCountText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment_count);
        commentIcon = (IconTextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment_count_icon);
        zanLayout = (LinearLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_zan);
        zanCountText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_zan_count);
        zanIcon = (IconTextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_zan_count_icon);
        unreadCountText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_unread_count);
        readCountText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_read_count);
        unreadLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_unread_layout);
        readLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_read_layout);
        commentCountBottomText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment_count_buttom);
        commentSwitch = (Switch) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment_state);
        chooseCountText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_top_choosecount);
        allPeopleText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_top_allpeople);
        commentStateText = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_details_comment_state_tv);
        commentContainer = (RelativeLayout) holder.getView(ResourceIds.IdRes2.iaxiao_details_comment_layout);
        // show_unread 1 shows the read/unread counters and the comment switch. Otherwise both
        // counters and the switch are hidden.
        if (detailsModel.getShow_unread() == 1) {
            unreadLayout.setVisibility(View.VISIBLE);
            if (detailsModel.getRead().getRead_num() == 0) {
                readLayout.setVisibility(View.GONE);
            } else {
                readLayout.setVisibility(View.VISIBLE);
                // Read count over total recipients; for example 12 readers of 40 recipients shows
                // "12/40".
                String read = detailsModel.getRead().getRead_num() + "/" + detailsModel.getUnread().getAll_num();
                readCountText.setText(read);
            }
            setupCommentSwitch();
        } else {
            unreadLayout.setVisibility(View.GONE);
            readLayout.setVisibility(View.GONE);
            commentStateText.setVisibility(View.GONE);
            commentSwitch.setVisibility(View.GONE);
        }

        // Header click targets all route to this activity's onClick. The commit button in the
        // bottom bar is also wired here, so it has no listener until row 0 binds.
        zanIcon.setClickable(true);
        zanIcon.setOnClickListener(this);
        commentButton.setClickable(true);
        commentButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // The top-bar menu icon, which opens the delete popup, is visible only when is_myself is
        // exactly 1.
        if (detailsModel.getIs_myself() == 1) {
            rightIcon.setClickable(true);
            rightIcon.setOnClickListener(this);
            rightIcon.setVisibility(View.VISIBLE);
        } else {
            rightIcon.setVisibility(View.INVISIBLE);
        }
        bindContent();

        if (detailsModel.getPicture() != null && detailsModel.getPicture().size() > 0) {
            setupPictures(true);
        } else {
            setupPictures(false);
        }
        if (detailsModel.getAttachment() != null && detailsModel.getAttachment().size() > 0) {
            setupAttachments(true);
        } else {
            setupAttachments(false);
        }
        if (detailsModel.getVoice() != null && detailsModel.getVoice().size() > 0) {
            setupVoices(true);
        } else {
            setupVoices(false);
        }
        // The vote block appears only when voteModel holds at least one option. It is always drawn
        // as finished results (type 1, isOver true).
        if (voteModel != null && voteModel.getOption() != null && voteModel.getOption().size() > 0) {
            setupVote(true, 1, true);
        } else {
            setupVote(false, 1, true);
        }
    }

    /**
     * Fills the header's text, counters and comment/like area. It must run after bindListHeader
     * has assigned the widgets.
     */
    public void bindContent() {
        setupCommentInput();
        unreadLayout.setClickable(true);
        unreadLayout.setOnClickListener(this);
        readLayout.setClickable(true);
        readLayout.setOnClickListener(this);

        Utils.loadAvatar(iconViewHeader.getContext(), detailsModel.getTeacher_name(), "" + detailsModel.getSex(), iconViewHeader, detailsModel.getAvatar(), 14);
        nameText.setText(detailsModel.getTeacher_name());
        timeText.setText(Utils.formatTime(String.valueOf(detailsModel.getCreate_time())));

        // Each link title is appended on its own line after the body, and buildLinkText then makes
        // that title tappable. LinkMovementMethod is required for ClickableSpan clicks, and the
        // transparent highlight avoids a tint on tap.
        if (externalLinks != null && externalLinks.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(detailsModel.getContent());
            for (JiaXiaoDetailsModel.External_Link link : externalLinks) {
                sb.append("\n扩展链接:" + link.getTitle());
            }
            contentText.setHighlightColor(getResources().getColor(android.R.color.transparent));
            contentText.setMovementMethod(LinkMovementMethod.getInstance());
            contentText.setText(buildLinkText(HttpUtils.getAllContent(sb.toString())), TextView.BufferType.SPANNABLE);
        } else {
            contentText.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        }
        // Names are joined with "·" and the trailing separator is dropped. For example, ["A", "B"]
        // builds "A·B·" and displays "A·B".
        StringBuffer sb = new StringBuffer();
        for (String s : detailsModel.getObject()) {
            sb.append(s);
            sb.append("·");
        }
        gradesText.setText(sb.toString().substring(0, sb.length() - 1));

        // Unread count over total recipients, such as "28/40".
        String unread = detailsModel.getUnread().getUnread_num() + "/" + detailsModel.getUnread().getAll_num();
        unreadCountText.setText(unread);

        // The like row is always hidden here, though updateZan still keeps its icon and count
        // current.
        zanLayout.setVisibility(View.GONE);
        int CaiGou = detailsModel.getAid();
        // A positive aid hides the whole comment area and button, and the like state is then left
        // untouched.
        if (CaiGou > 0) {
            commentContainer.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        } else {
            // A viewer with is_myself 1 always sees the comment area. Others see it only while
            // comments are enabled, and never with the on/off switch.
            if (detailsModel.getIs_myself() == 1) {
                commentContainer.setVisibility(View.VISIBLE);
                updateCommentCountText();
            } else {
                if (detailsModel.getExist_comment() == 0) {
                    commentContainer.setVisibility(View.GONE);
                } else {
                    commentContainer.setVisibility(View.VISIBLE);
                    commentStateText.setVisibility(View.GONE);
                    commentSwitch.setVisibility(View.GONE);
                    updateCommentCountText();
                }
            }
            commentButton.setVisibility(View.VISIBLE);
            // Initial like state from the detail, drawn without the pop animation.
            updateZan(detailsModel.getDz_status(), detailsModel.getDz_num(), false);
        }
    }

    /**
     * Wraps text and spans each external link's title with a click handler that opens
     * WebViewActivity on its URL, drawn in blue.
     */
    private SpannableStringBuilder buildLinkText(String text) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        for (JiaXiaoDetailsModel.External_Link link : externalLinks) {
            String title = link.getTitle();
            final String url = link.getLink();
            // indexOf finds the first occurrence of the title anywhere in the text, including the
            // notice body, so the span covers that first match.
            final int start = text.indexOf(title);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openActivity(new Intent(JiaXiaoDetailsActivity.this, WebViewActivity.class).putExtra("url", url));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                }
            }, start, start + title.length(), 1);
        }
        return ssb;
    }


    /**
     * Shows the bottom input bar when comments are enabled and this viewer may write: always for
     * is_myself, otherwise only while allowComment is positive. Commit starts disabled until text
     * is typed.
     */
    private void setupCommentInput() {
        if (detailsModel.getExist_comment() > 0) {
            if (detailsModel.getIs_myself() > 0) {
                commentLayout.setVisibility(View.VISIBLE);
            } else {
                if (allowComment > 0) {
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLayout.setVisibility(View.GONE);
                }
            }
            setCommitEnabled(false);
            commentLayout.setCanComment(true);
            // Reacts only to empty/non-empty transitions. For example, typing the first character
            // enables commit, and deleting the last one disables it again.
            commentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        if (!commentEnabled) {
                            setCommitEnabled(true);
                        }
                    } else {
                        if (commentEnabled) {
                            setCommitEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            commentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * isComment decides the icon, and commentCount is the number printed. updateCommentCountText
     * passes is_comment as isComment and pl_num as commentCount. The highlighted icon appears only
     * for non-authors who have commented.
     */
    private void updateCommentCount(int isComment, int commentCount) {
        // With comments disabled the count reads "0" whatever commentCount is passed.
        if (detailsModel.getExist_comment() > 0) {
            if (commentCountText != null) {
                commentCountText.setText("" + commentCount);
            }
        } else {
            if (commentCountText != null) {
                commentCountText.setText("0");
            }
        }
        // The icon exists only after row 0 has bound, so calls made before then skip it.
        if (commentIcon != null) {
            if (detailsModel.getExist_comment() > 0) {
                if (isComment > 0 && detailsModel.getIs_myself() == 0) {
                    commentIcon.setText(getString(ResourceIds.StringRes.icon_comment_checked));
                    commentIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a90e2));
                } else {
                    commentIcon.setText(getString(ResourceIds.StringRes.icon_comment));
                    commentIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._9b9b9b));
                }
            } else {
                commentIcon.setText(getString(ResourceIds.StringRes.icon_comment));
                commentIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._9b9b9b));
            }
        }
    }

    /**
     * zanStatus > 0 selects the liked icon. zanCount is the number written into the count text. The
     * 1 → 1.5 → 1 scale over 500 ms plays only after a user toggle.
     */
    private void updateZan(int zanStatus, int zanCount, boolean shouldAnim) {
        // zanCountText and zanIcon are header widgets, so this runs only after bindListHeader,
        // from bindContent or a like toggle.
        zanCountText.setText("" + zanCount);
        if (zanStatus > 0) {
            zanIcon.setText(getString(ResourceIds.StringRes.icon_zan_checked));
            zanIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._f5a632));
            if (shouldAnim) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(zanIcon, "scaleX", 1F, 1.5F, 1F);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(zanIcon, "scaleY", 1F, 1.5F, 1F);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.play(animator1).with(animator2);
                set.start();
            }
        } else {
            zanIcon.setText(getString(ResourceIds.StringRes.icon_zan));
            zanIcon.setTextColor(getResources().getColor(ResourceIds.ColorRes._9b9b9b));
        }
    }

    /**
     * Sizes thumbnails from the screen width minus 30dp of margin. The grid has as many columns as
     * pictures, capped at 3, and a tap opens the full-screen pager.
     */
    public void setupPictures(boolean canPlay) {
        if (!canPlay) {
            imgsRecycler.setVisibility(View.GONE);
            return;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final int width = wm.getDefaultDisplay().getWidth();
        NormalAdapter<JiaXiaoDetailsModel.PictureEntity> adapter = new NormalAdapter<JiaXiaoDetailsModel.PictureEntity>(detailsModel.getPicture(), ResourceIds.LayoutRes2.item_jiaxiao_top_img) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                int size = getItemCount();
                SimpleDraweeView iconView = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_img_top_img);
                int gap = Utils.dp2px(JiaXiaoDetailsActivity.this, 5.0F);
                int desp = Utils.dp2px(JiaXiaoDetailsActivity.this, 30.0F);
                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                // Example on a 1080px-wide screen at density 3 (30dp = 90px, 5dp = 15px): one
                // picture is 990x495; two are 487px squares ((1080-90-15)/2); three or more are
                // 325px squares.
                if (size == 1) {
                    params.width = width - desp;
                    params.height = params.width / 2;
                } else if (size == 2) {
                    params.width = (width - desp - gap) / 2;
                    params.height = params.width;
                } else {
                    params.width = (width - desp - gap) / 3;
                    params.height = params.width;
                }
                iconView.setLayoutParams(params);
                // Pictures with an empty address keep an empty view. Otherwise the URL is resized
                // to the view's current measured width and height.
                if (!TextUtils.isEmpty(detailsModel.getPicture().get(position).getAddress())) {
                    iconView.setController(Utils.buildController(Utils.buildImageRequest(Utils.getResizedImageUrl(JiaXiaoDetailsActivity.this, detailsModel.getPicture().get(position).getAddress(), iconView.getWidth(), iconView.getHeight(), Utils.IMGTYPE.WH))));
                }
            }

            @Override
            public int getItemCount() {
                return detailsModel.getPicture().size();
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                previewPictures(position);
            }
        });
        // Column count equals the picture count up to 3, matching the per-size widths above.
        int size = detailsModel.getPicture().size() > 3 ? 3 : detailsModel.getPicture().size();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, size);
        gridLayoutManager.setAutoMeasureEnabled(true);
        imgsRecycler.setLayoutManager(gridLayoutManager);
        imgsRecycler.setHasFixedSize(true);
        imgsRecycler.setAdapter(adapter);
    }

    /**
     * Lists attachments with name, type icon and size. Tapping one hands its address, name, id,
     * type and size to TeacherUtils.openAttachment.
     */
    public void setupAttachments(boolean can) {
        if (!can) {
            othersRoot.setVisibility(View.GONE);
            return;
        }
        NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity> adapter = new NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity>(detailsModel.getAttachment(), ResourceIds.LayoutRes2.item_jiaxiao_top_others) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                ImageView iconView = (ImageView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_others_icon);
                TextView titleView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_others_title);
                TextView tv_size = (TextView) holder.getView(ResourceIds.IdRes2.tv_size);
                titleView.setText(detailsModel.getAttachment().get(position).getFname());
                String ftype = detailsModel.getAttachment().get(position).getFtype();
                // fsize is parsed as a whole number of bytes and divided by 1000 with integer
                // division. For example, "2500" shows "2kb" and "800" shows "0kb".
                int sizeKb = Integer.parseInt(detailsModel.getAttachment().get(position).getFsize()) / 1000;
                tv_size.setText(sizeKb + "kb");
                iconView.setImageResource(TeacherUtils.getFileIcon(ftype));
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                TeacherUtils.openAttachment(JiaXiaoDetailsActivity.this, detailsModel.getAttachment().get(position).getAddress(), detailsModel.getAttachment().get(position).getFname(), detailsModel.getAttachment().get(position).getId(), detailsModel.getAttachment().get(position).getFtype(), detailsModel.getAttachment().get(position).getFsize());
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        othersRecycler.setLayoutManager(linearLayoutManager);
        othersRecycler.setHasFixedSize(true);
        othersRecycler.setAdapter(adapter);
    }

    /**
     * Lists voice clips. Playback goes through the shared AudioPlayer, and each clip's isPlaying
     * flag, refreshed through voiceAdapter, drives its progress animation.
     */
    public void setupVoices(boolean can) {
        if (!can) {
            audioRoot.setVisibility(View.GONE);
            return;
        }
        voiceAdapter = new NormalAdapter<JiaXiaoDetailsModel.VoiceEntity>(detailsModel.getVoice(), ResourceIds.LayoutRes2.item_jiaxiao_top_audio) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                AudioProgressView audioView = (AudioProgressView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_audio_title);
                TextView iconView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_audio_icon);
                audioView.setAudioLength(detailsModel.getVoice().get(position).getTime());
                // The animation state comes only from the model flag, so callbacks must set the
                // flag and notify the adapter to change it.
                if (detailsModel.getVoice().get(position).isPlaying()) {
                    audioView.setStartAnim(true);
                } else {
                    audioView.setStartAnim(false);
                }
                audioView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Clears the previous clip's flag before switching, so at most one clip is
                        // marked as playing by this method.
                        if (playingIndex >= 0) {
                            detailsModel.getVoice().get(playingIndex).setPlaying(false);
                        }
                        playingIndex = position;
                        // The player is a shared instance; configuring it with a new URL replaces
                        // whatever it held. The listener flips this clip's flag as playback
                        // prepares, completes or errors.
                        AudioPlayer.getInstance().configure(v.getContext(), Utils.getFullUrl(v.getContext(), detailsModel.getVoice().get(position).getAddress()), true).setListener(new AudioPlayer.PlaybackListener() {
                            @Override
                            public void onCompletion() {
                                detailsModel.getVoice().get(position).setPlaying(false);
                                voiceAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onPrepared() {
                                detailsModel.getVoice().get(position).setPlaying(true);
                                voiceAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String error) {
                                detailsModel.getVoice().get(position).setPlaying(false);
                                voiceAdapter.notifyDataSetChanged();
                            }
                        }).play();
                    }
                });
                // Labels clips by position starting at 1, for example "音频1", "音频2".
                iconView.setText("音频" + (position + 1));
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        audioRecycler.setLayoutManager(linearLayoutManager);
        audioRecycler.setHasFixedSize(true);
        audioRecycler.setAdapter(voiceAdapter);
    }

    /**
     * Renders the vote header (participant count and maximum choices) and an option list. type and
     * isOver pick between the selectable layout and the result layout.
     */
    public void setupVote(boolean can, final int type, final boolean isOver) {
        if (!can) {
            voteRoot.setVisibility(View.GONE);
            return;
        }
        allPeopleText.setText(voteModel.getPlay_num() + "人参与");
        // A vote_type of 0 is shown as single choice ("最多选1项"); any other type shows
        // select_max_num.
        chooseCountText.setText("最多选" + (voteModel.getVote_type() == 0 ? 1 : voteModel.getSelect_max_num()) + "项");
        // Finished votes hide the vote button.
        if (isOver) {
            voteButton.setVisibility(View.GONE);
        } else {
            voteButton.setVisibility(View.VISIBLE);
        }

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return voteModel.getOption().size();
            }

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                // Both this check and getLayoutId use the same condition, so each row's binding
                // matches the layout it was inflated with.
                if (!isOver && type != 1) {
                    TextView titleView = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_others_title);
                    ImageView iconView = (ImageView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_others_radio);
                    titleView.setText("cecececece");
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    TextView rate = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_rate);
                    TextView title = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_title);
                    ImageView iconView = (ImageView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_radio);
                    iconView.setVisibility(View.GONE);
                    PercentViewWithBound percentV = (PercentViewWithBound) holder.getView(ResourceIds.IdRes2.item_jiaxiao_vote_percent);
                    VoteListModel.OptionEntity item = voteModel.getOption().get(position);
                    String value;
                    if (item.getSelect_num() == 0) {
                        value = "0%(0人)";
                    } else {
                        // Percentages are formatted to two decimals, and a ".00" ending is
                        // trimmed. For example, 1 of 3 gives "33.33%(1人)" and 1 of 2 gives
                        // "50%(1人)".
                        DecimalFormat df = new DecimalFormat("#.00");
                        double v = item.getSelect_num() * 1.0 / voteModel.getPlay_num() * 100;
                        String tmp = df.format(v);
                        if (tmp.contains(".00")) {
                            tmp = tmp.substring(0, tmp.length() - 3);
                        }
                        value = tmp + "%(" + item.getSelect_num() + "人)";
                    }
                    rate.setText(value);
                    title.setText((position + 1) + ". " + item.getContent());
                    // Bar segments: no selections or no participants give a full grey bar, and all
                    // participants on this option give a full green bar. Otherwise there are two
                    // segments, such as 3 of 10 giving green "3" and grey "7".
                    if (item.getSelect_num() == 0) {//如果没有任何选择
                        percentV.setSegments(new String[]{String.valueOf(100)}, new String[]{
                                "#d8d8d8"
                        });
                    } else {
                        if (voteModel.getPlay_num() == 0) {//没有人选择
                            percentV.setSegments(new String[]{
                                    "100"
                            }, new String[]{
                                    "#d8d8d8"
                            });
                        } else {
                            if (voteModel.getPlay_num() == item.getSelect_num()) {//如果大家都选择了这一项
                                percentV.setSegments(new String[]{"100"}, new String[]{
                                        "#71d52c"
                                });
                            } else {
                                percentV.setSegments(new String[]{
                                        String.valueOf(item.getSelect_num()),
                                        String.valueOf(voteModel.getPlay_num() - item.getSelect_num())
                                }, new String[]{
                                        "#71d52c",
                                        "#d8d8d8"
                                });
                            }
                        }
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (!isOver && type != 1) {
                    return ResourceIds.LayoutRes2.item_jiaxiao_top_vote_others;
                }
                return ResourceIds.LayoutRes2.item_jiaxiao_top_vote;
            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        voteRecycler.setLayoutManager(linearLayoutManager);
        voteRecycler.setHasFixedSize(true);
        voteRecycler.setAdapter(adapter);
    }

    /**
     * Single click handler for the top bar, header widgets, commit button and popup entries,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any click here first stops voice playback, including clicks on the like icon or the back
        // arrow.
        AudioPlayer.getInstance().stopQuietly();
        AudioPlayer.getInstance().stop();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.item_jiaxiao_details_unread_layout) {
            // An empty unread list only shows a toast, and the screen is not opened.
            if (detailsModel.getUnread().getUnread_num() == 0) {
                showToast("暂无未读人员");
                return;
            }
            // Request code 4 lets onActivityResult pick up the updated is_remind. A positive aid
            // is passed as is_disable.
            openActivityForResult(new Intent(this, UnReadActivity.class).putExtra("TYPE", 10).putExtra("unread", detailsModel.getUnread())
                    .putExtra("is_remind", detailsModel.getIs_remind()).putExtra("noticep_id", detailsModel.getNoticep_id())
                    .putExtra("is_disable", detailsModel.getAid() > 0 ? true : false), 4);
        } else if (id == ResourceIds.IdRes2.item_jiaxiao_details_read_layout) {
            if (detailsModel.getRead().getRead_num() == 0) {
                showToast("暂无已读人员");
                return;
            }
            // The read list opens without a result, so nothing from it flows back.
            openActivity(new Intent(this, UnReadActivity.class).putExtra("TYPE", 11).putExtra("unread", detailsModel.getRead())
                    .putExtra("is_remind", detailsModel.getIs_remind())
                    .putExtra("noticep_id", detailsModel.getNoticep_id())
                    .putExtra("is_disable", detailsModel.getAid() > 0 ? true : false));
        } else if (id == ResourceIds.IdRes2.jiaxiao_details_buttom_commit) {
            // The keyboard is closed before sending, whatever the outcome of submitComment.
            hideKeyboard();
            submitComment();
        } else if (id == ResourceIds.IdRes2.item_jiaxiao_details_comment) {
            onCommentClick();
        } else if (id == ResourceIds.IdRes2.item_jiaxiao_details_zan_count_icon) {
            toggleZan();
        } else if (id == ResourceIds.IdRes2.pop_one) {
            popupWindow.dismiss();
            confirmDelete();
        } else if (id == ResourceIds.IdRes2.pop_two) {
            popupWindow.dismiss();
            confirmEdit();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            showPopupMenu(v);
        }
    }

    /**
     * Ignored while comments are disabled. Otherwise it resets to new-comment mode; setCommentHint
     * also clears any draft text, and the keyboard is forced open.
     */
    private void onCommentClick() {
        if (detailsModel.getExist_comment() == 0) {
            return;
        }
        setCommentHint(commentHint);
        setReplyMode(0);
        commentEdit.requestFocus();
        InputMethodManager manager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Needs dz_permit above 0. It sends the opposite of the current like state and updates the
     * model only after the server accepts.
     */
    private void toggleZan() {
        if (detailsModel.getDz_permit() <= 0) {
            showToast("没有权限");
            return;
        }
        final int status;
        if (detailsModel.getDz_status() > 0) {
            status = 0;
        } else {
            status = 1;
        }
        HttpRequests.createSchoolRequest(this, "noticep/zan").with(this)
                .addParams("noticep_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("status", String.valueOf(status))
                .addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret t) {
                        handleResult(t);
                    }

                    @Override
                    public void onFail(ws_ret jiangBean) {
                        showToast(jiangBean.getMsg());
                    }

                    public void handleResult(ws_ret ret) {
                        // The local count is adjusted rather than refetched, so a like on 7 shows
                        // 8 and an unlike shows 6. The new count is posted with tag 204 and the
                        // notice id.
                        detailsModel.setDz_status(status);
                        detailsModel.setDz_num(status > 0 ? detailsModel.getDz_num() + 1 : detailsModel.getDz_num() - 1);
                        updateZan(detailsModel.getDz_status(), detailsModel.getDz_num(), true);
                        Bundle b = new Bundle();
                        b.putInt("id", noticeId);
                        b.putInt("count", detailsModel.getDz_num());
                        EventBus.getDefault().post(new EventMessage(204, b));
                    }
                });
    }

    /**
     * Uses the comment field's window token, so it closes the keyboard opened for that field.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
    }

    /**
     * Rejects input that is blank after trimming, but sends the untrimmed text. replyMode then
     * chooses between a new comment and a reply.
     */
    private void submitComment() {
        final String content = commentEdit.getText().toString();
        final int noticepId = detailsModel.getNoticep_id();
        final String functionId = getFunctionId();
        if (TextUtils.isEmpty(content.trim())) {
            showToast("评论不能为空");
            return;
        }
        if (replyMode == 0) {
            addComment(content, noticepId, functionId);
        } else {
            // A negative replyId blocks the reply request and shows a toast instead.
            if (replyId < 0) {
                showToast("未获取到当前评论的ID");
                return;
            }
            replyComment(replyId, content, noticepId, functionId);
        }
    }

    /**
     * Sends the inverted is_show value for one comment. On success only that comment's model and
     * row change.
     */
    private void toggleCommentVisibility(final int index, final int status) {
        final int newStatus;
        if (status > 0) {
            newStatus = 0;
        } else {
            newStatus = 1;
        }
        HttpRequests.createSchoolRequest(this, "comment/status").with(this).addHeader("k12av", "1.1")
                .addParams("comment_id", String.valueOf(comments.get(index).getComment_id()))
                .addParams("content_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("function_id", getFunctionId()).addParams("status", String.valueOf(newStatus)).build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret t) {
                        handleResult(t);
                    }

                    @Override
                    public void onFail(ws_ret jiangBean) {
                        showToast(jiangBean.getMsg());
                    }

                    public void handleResult(ws_ret ret) {
                        showToast("修改状态成功");
                        comments.get(index).setIs_show(newStatus);
                        // Adapter positions are offset by the header row, so comment index 3 is
                        // item 4.
                        commentAdapter.notifyItemChanged(index + 1);
                    }
                });
    }

    /**
     * Shows the comment on/off switch for the header, checked when comments are enabled. A change
     * asks for confirmation before calling setCommentAllowed.
     */
    private void setupCommentSwitch() {
        commentStateText.setVisibility(View.VISIBLE);
        commentSwitch.setVisibility(View.VISIBLE);
        commentSwitch.setChecked(detailsModel.getExist_comment() > 0);
        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
                // Programmatic resets to the model state (after cancel or a failed request) fire
                // this listener too; returning when the state already matches keeps them from
                // opening another dialog.
                if ((detailsModel.getExist_comment() > 0) == checked) {
                    return;
                }
                String title = checked ? "开启评论？" : "关闭评论？";
                String content = checked ? "设置所有用户都能评论" : "关闭后不允许再评论，已有评论将保存";
                switchDialog = ConfirmDialog.create(JiaXiaoDetailsActivity.this);
                switchDialog.setTitleText(title);
                switchDialog.setMessageText(content);
                switchDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setCommentAllowed(checked);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling puts the switch back to the model's state, which the guard
                        // above then ignores.
                        commentSwitch.setChecked(detailsModel.getExist_comment() > 0);
                    }
                }).build();
                switchDialog.showDialog();
            }
        });
    }

    /**
     * Refreshes both comment counters. The bottom line shows commentTotal from the list response,
     * and the icon counter shows pl_num from the detail.
     */
    private void updateCommentCountText() {
        if (commentCountBottomText != null) {
            if (detailsModel.getExist_comment() > 0) {
                commentCountBottomText.setVisibility(View.VISIBLE);
                // For example, a total of 5 shows "5条评论". With comments disabled the line stays
                // invisible but keeps its space.
                commentCountBottomText.setText(commentTotal + "条评论");
            } else {
                commentCountBottomText.setVisibility(View.INVISIBLE);
            }
        }
        updateCommentCount(detailsModel.getIs_comment(), detailsModel.getPl_num());
    }

    /**
     * Clearing the text also fires the watchers, so an empty field disables the commit button.
     */
    private void setCommentHint(String text) {
        commentEdit.clearFocus();
        commentEdit.setText("");
        commentEdit.setHint(text);
    }

    /**
     * Replaces the single reply of every comment whose id equals replyId and redraws those rows at
     * i + 1. A missing reply list is created first.
     */
    private void replaceReply(CommentModel.ListEntity.ReplyEntity entity) {
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getComment_id() == replyId) {
                if (comments.get(i).getReply() == null) {
                    comments.get(i).setReply(new ArrayList<CommentModel.ListEntity.ReplyEntity>());
                }
                comments.get(i).getReply().clear();
                comments.get(i).getReply().add(entity);
                commentAdapter.notifyItemChanged(i + 1);
            }
        }
    }

    /**
     * Commit is shown as active or inactive by color and also made clickable or not, so taps on an
     * empty field do nothing.
     */
    private void setCommitEnabled(boolean enabled) {
        commentEnabled = enabled;
        if (commentEnabled) {
            commitButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
            commitButton.setClickable(true);
        } else {
            commitButton.setTextColor(getResources().getColor(ResourceIds.ColorRes.divider_color));
            commitButton.setClickable(false);
        }
    }

    /**
     * Turns commenting on or off for the notice. The model and list change only after the server
     * accepts, and the switch is reset on failure.
     */
    private void setCommentAllowed(final boolean status) {
        HttpRequests.createSchoolRequest(this, "comment/set").with(this).addHeader("k12av", "1.1")
                .addParams("content_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("function_id", String.valueOf(getFunctionId()))
                .addParams("status", String.valueOf(status ? 1 : 0)).execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret t) {
                handleResult(t);
            }

            @Override
            public void onFail(ws_ret jiangBean) {
                showToast(jiangBean.getMsg());
                commentSwitch.setChecked(detailsModel.getExist_comment() > 0);
            }

            public void handleResult(ws_ret ret) {
                showToast("更改状态成功");
                // exist_comment is updated before either branch, so the reload below and any
                // header rebind see the new state.
                detailsModel.setExist_comment(status ? 1 : 0);
                Bundle b = new Bundle();
                // Enabling reloads the first page in reset mode and posts the like count;
                // disabling empties the list, stops paging and posts -1. Both are posted with tag
                // 203 and the notice id.
                if (detailsModel.getExist_comment() == 1) {
                    loadComments(1);
                    b.putInt("id", noticeId);
                    b.putInt("count", detailsModel.getDz_num());
                } else {
                    comments.clear();
                    lastId = -1;
                    refreshComments();
                    b.putInt("id", noticeId);
                    b.putInt("count", -1);
                }
                EventBus.getDefault().post(new EventMessage(203, b));
            }
        });
    }

    /**
     * The function id is the constant "1" for every comment, vote and status request from this
     * screen.
     */
    private String getFunctionId() {
        return String.valueOf(1);
    }

    /**
     * Switches the input to reply mode for one comment. The hint becomes "回复 " plus that comment's
     * name, the identity label and a colon, and the keyboard is forced open. The draft text is
     * left as it was.
     */
    private void startReply(final int index, String type, int replyId) {
        setReplyMode(2);
        this.replyId = replyId;
        String content = "回复 " + comments.get(index).getName() + type + ":";
        commentEdit.requestFocus();
        commentEdit.setHint(content);
        InputMethodManager manager = (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Posts a new comment and, on success, puts the returned entity at the top of the list. It
     * updates both counters and rebuilds the list.
     */
    private void addComment(final String content, int noticepId, String functionId) {
        showLoading();
        HttpRequests.createSchoolRequest(this, "comment/add").with(this)
                .addParams("content", String.valueOf(content))
                .addParams("content_id", String.valueOf(noticepId))
                .addParams("function_id", functionId)
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<CommentModel.ListEntity>>() {
            @Override
            public void onSuccess(BaseModel<CommentModel.ListEntity> t) {
                handleResult(t);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret jiangBean) {
                showToast(jiangBean.getMsg());
            }

            public void handleResult(BaseModel<CommentModel.ListEntity> model) {
                showToast("评论成功");
                CommentModel.ListEntity entity = model.getData();
                // The returned entity gets the logged-in user's id filled in before display,
                // because row binding compares user_id with userId.
                entity.setUser_id(SessionManager.getInstance().getPersonalInfo(JiaXiaoDetailsActivity.this).getUser_id());
                comments.add(0, entity);
                detailsModel.setPl_num(detailsModel.getPl_num() + 1);
                commentTotal++;
                detailsModel.setIs_comment(1);
                updateCommentCount(detailsModel.getIs_comment(), detailsModel.getPl_num());
                // A viewer without is_myself loses the input bar after one comment: allowComment 0
                // hides it when row 0 next rebinds.
                if (detailsModel.getIs_myself() == 0) {
                    allowComment = 0;
                }
                // Resetting the hint clears the draft and disables commit, and refreshComments
                // then redraws the header and the new first row.
                setCommentHint(commentHint);
                refreshComments();
                Bundle b = new Bundle();
                b.putInt("id", noticeId);
                b.putInt("count", detailsModel.getPl_num());
                // Other screens get the new pl_num with tag 203 and the notice id.
                EventBus.getDefault().post(new EventMessage(203, b));
            }
        });
    }

    /**
     * Sends a reply to one comment. On success the reply entity is built locally from the notice's
     * author data, because the response carries only status.
     */
    private void replyComment(int replyId, final String content, final int noticepId, final String functionId) {
        showLoading();
        HttpRequests.createSchoolRequest(this, "comment/reply").with(this)
                .addParams("comment_id", String.valueOf(replyId))
                .addParams("content", String.valueOf(content))
                .addParams("content_id", String.valueOf(noticepId))
                .addParams("function_id", functionId)
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret t) {
                handleResult(t);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret jiangBean) {
                showToast(jiangBean.getMsg());
            }

            public void handleResult(ws_ret ret) {
                showToast("回复成功");
                // The local reply is marked public, timestamped in whole seconds (for example
                // 1700000000123 ms becomes 1700000000), and given user_type 1.
                CommentModel.ListEntity.ReplyEntity entity = new CommentModel.ListEntity.ReplyEntity();
                entity.setIs_show(1);
                entity.setAvatar(detailsModel.getAvatar());
                entity.setContent(String.valueOf(content));
                entity.setCreate_time((int) (System.currentTimeMillis() / 1000));
                entity.setSex(detailsModel.getSex());
                entity.setName(detailsModel.getTeacher_name());
                entity.setUser_type(1);
                replaceReply(entity);
                setReplyMode(0);
                // Leaves reply mode and replaces the hint. setCommentHint also clears the sent
                // text.
                setCommentHint("已回复");
            }
        });
    }

    /**
     * Only submitComment reads the mode, choosing a new comment for 0 and a reply for any other
     * value.
     */
    private void setReplyMode(int mode) {
        replyMode = mode;
    }

    /**
     * Enforces maxCommentLength on the comment field. The check uses the text captured in
     * beforeTextChanged, and any change is corrected in afterTextChanged.
     */
    private class CommentLengthWatcher implements TextWatcher {
        private CharSequence previousText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = commentEdit.getSelectionStart();
            selectionEnd = commentEdit.getSelectionEnd();
            // When the limit is exceeded, the characters over it before the cursor are removed and
            // the cursor is clamped to the new length.
            if (previousText.length() > maxCommentLength) {
                showToast("最多可评论" + maxCommentLength + "字");
                Utils.deleteOverLimit(s, maxCommentLength, selectionEnd);
                // The cursor end is saved before setText, because setText replaces the content and
                // resets the selection.
                int tempS = selectionEnd;
                commentEdit.setText(s);
                commentEdit.setSelection(Math.min(tempS, commentEdit.getText().length()));
            }
        }
    }

    /**
     * Builds the top-bar popup once and reuses it. The second entry is hidden, so the delete entry
     * is the one shown; it routes through onClick.
     */
    private void showPopupMenu(View v) {
        if (popupWindow == null) {
            final LayoutInflater li = LayoutInflater.from(this);
            View view = li.inflate(ResourceIds.LayoutRes2.pop_normal, null);
            LinearLayout pop_one = (LinearLayout) view.findViewById(ResourceIds.IdRes2.pop_one);
            LinearLayout pop_two = (LinearLayout) view.findViewById(ResourceIds.IdRes2.pop_two);
            // Focusable with a transparent background drawable, so tapping outside or pressing
            // back dismisses it.
            popupWindow = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            pop_one.setClickable(true);
            pop_one.setOnClickListener(this);
            pop_two.setVisibility(View.GONE);
        }
        popupWindow.showAsDropDown(v);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the unread list (request code 4) returns data. Its is_remind replaces the model
        // value, and the current value is the default when the extra is missing.
        if (resultCode == RESULT_OK && requestCode == 4) {
            detailsModel.setIs_remind(data.getIntExtra("is_remind", detailsModel.getIs_remind()));
        }
    }

    /**
     * The dialog is built on first use. Confirming calls deleteNotice.
     */
    private void confirmDelete() {
        if (removeDialog == null) {
            removeDialog = ConfirmDialog.create(this);
            removeDialog.setMessageText("确认要删除吗？");
            removeDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteNotice();
                }
            }).setCancelButton("取消").build();
        }
        removeDialog.showDialog();
    }

    /**
     * Warns that editing discards the notice and publishes a new one. Confirming opens the publish
     * screen with the current content.
     */
    private void confirmEdit() {
        if (editDialog == null) {
            editDialog = ConfirmDialog.create(JiaXiaoDetailsActivity.this)
                    .setMessageText("编辑该条家校公告后，原有数据将被清空，并重新发出一条新家校公告，是否确定要编辑该条家校公告？")
                    .setPositiveButton("确定编辑", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goEdit();
                        }
                    }).setCancelButton("取消").build();
        }
        editDialog.showDialog();
    }

    /**
     * Copies the notice into a publish model: text, resource hash, voice clips, vote options,
     * attachments and pictures. Every copied media item is tagged type 1, and the model is handed
     * to JiaXiaoPublishActivity.
     */
    private void goEdit() {
        JiaXiaoPublishModel model = new JiaXiaoPublishModel();
        model.setContent(detailsModel.getContent());
        model.setRes_hash(detailsModel.getResource_hash());
        model.setId(detailsModel.getNoticep_id());
        if (detailsModel.getVoice() != null && detailsModel.getVoice().size() > 0) {
            List<JiaXiaoPublishModel.AudioEntity> list = new ArrayList<>();
            for (int i = 0; i < detailsModel.getVoice().size(); i++) {
                JiaXiaoPublishModel.AudioEntity audioEntity = new JiaXiaoPublishModel.AudioEntity();
                audioEntity.setLength(detailsModel.getVoice().get(i).getTime());
                audioEntity.setUrl(detailsModel.getVoice().get(i).getAddress());
                audioEntity.setSize("" + detailsModel.getVoice().get(i).getFsize());
                audioEntity.setPath(detailsModel.getVoice().get(i).getFname());
                audioEntity.setType(1);
                list.add(audioEntity);
            }
            model.setmAudioFileUrls(list);
        }
        if (detailsModel.getExist_vote() > 0) {
            JiaXiaoPublishModel.VoteEntity voteEntity = new JiaXiaoPublishModel.VoteEntity();
            // Maximum choices use the same rule as the vote display: vote_type 0 means 1,
            // otherwise select_max_num. Options are numbered from 1.
            voteEntity.setmMaxCount(voteModel.getVote_type() == 0 ? 1 : voteModel.getSelect_max_num());
            for (int i = 0; i < voteModel.getOption().size(); i++) {
                JiaXiaoPublishModel.VoteEntity.VoteContentEntity entity = new JiaXiaoPublishModel.VoteEntity.VoteContentEntity();
                entity.setNumber(i + 1);
                entity.setContent(voteModel.getOption().get(i).getContent());
                voteEntity.getmVoteContents().add(entity);
            }
            model.setmVote(voteEntity);
        }
        if (detailsModel.getAttachment() != null && detailsModel.getAttachment().size() > 0) {
            List<JiaXiaoPublishModel.AttachmentEntity> list = new ArrayList<>();
            for (int i = 0; i < detailsModel.getAttachment().size(); i++) {
                JiaXiaoPublishModel.AttachmentEntity attachmentEntity = new JiaXiaoPublishModel.AttachmentEntity();
                attachmentEntity.setSize("" + detailsModel.getAttachment().get(i).getFsize());
                attachmentEntity.setPath(detailsModel.getAttachment().get(i).getAddress());
                attachmentEntity.setName(detailsModel.getAttachment().get(i).getFname());
                attachmentEntity.setFtype(detailsModel.getAttachment().get(i).getFtype());
                attachmentEntity.setType(1);
                list.add(attachmentEntity);
            }
            model.setAttachment(list);
        }
        model.setRes_hash(detailsModel.getResource_hash());
        if (detailsModel.getPicture() != null && detailsModel.getPicture().size() > 0) {
            List<JiaXiaoPublishModel.ImgEntity> list = new ArrayList<>();
            for (int i = 0; i < detailsModel.getPicture().size(); i++) {
                list.add(new JiaXiaoPublishModel.ImgEntity(detailsModel.getPicture().get(i).getAddress(), detailsModel.getPicture().get(i).getFsize(), detailsModel.getPicture().get(i).getFname(), 1));
            }
            model.setmImgFileUrls(list);
        }
        openActivity(new Intent(JiaXiaoDetailsActivity.this, JiaXiaoPublishActivity.class).putExtra("entity", model));
    }

    /**
     * Sends status "1" for the notice. On success it posts tag 200 with no payload and closes the
     * screen.
     */
    private void deleteNotice() {
        showLoading();
        HttpRequests.createSchoolRequest(this, "noticep/status").with(this)
                .addParams("noticep_id", String.valueOf(detailsModel.getNoticep_id()))
                .addParams("status", "1").addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret t) {
                        handleResult(t);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret jiangBean) {
                        showToast(jiangBean.getMsg());
                    }

                    public void handleResult(ws_ret ret) {
                        showToast("删除成功");
                        EventBus.getDefault().post(new EventMessage(200, null));
                        finish();
                    }
                });
    }

    /**
     * Collects every picture address in order, so the pager opens at the tapped index within the
     * full set.
     */
    private void previewPictures(int index) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < detailsModel.getPicture().size(); i++) {
            list.add(detailsModel.getPicture().get(i).getAddress());
        }
        PhotoPagerActivity.start(this, TeacherUtils.toPhotoList(this, list), index);
    }

    /**
     * Back simply finishes, the same as the top-bar back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage messageEvent) {
        int tag = messageEvent.getTag();
        // Tag 205 closes this screen; every other tag is ignored.
        if (tag == 205) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any playing clip from the shared player and removes the EventBus registration made
        // in onCreate.
        AudioPlayer.getInstance().stopQuietly();
        EventBus.getDefault().unregister(this);
    }
}
