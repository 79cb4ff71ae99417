/*
 * Shows one announcement's detail screen: the publisher, the text with clickable extension links,
 * pictures, a questionnaire card, attachments, voice clips, a vote, likes and comments. initData
 * reads the ids from the launching intent and calls loadDetail, and its success builds a
 * RecyclerView adapter of up to three rows. Binding a row stores that row's views in fields and
 * fills them, and binding the comment row starts loadComments and draws the like state. Later
 * methods read those stored view fields along with the shared detail, vote and comments state, so
 * they depend on the rows having been bound first. Posting a comment, submitting a vote or
 * returning from the questionnaire re-fetches data, while toggling a like updates the detail in
 * place.
 */
package com.elretra.manager.parentmodule.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.ImageAdapter;
import com.elretra.manager.parentmodule.audio.AudioPlayer;
import com.elretra.manager.parentmodule.response.AnnDetailsModel;
import com.elretra.manager.parentmodule.response.CommentModel;
import com.elretra.manager.parentmodule.response.VoteListModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.PercentViewWithBound;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered with ARouter under this path so other modules can open the screen by route. The
 * launching extras must carry noticep_id and function_id as ints and startTime and endTime as
 * longs, because initData reads them with getInt and getLong.
 */
@Route(path = "/parent/AnnouncementDetailActivity")
public class AnnouncementDetailActivity extends BaseActivity {
    private RecyclerView announcementRecycler;
    private MaterialRefreshLayout refreshLayout;
    private LinearLayout commentBar;
    private EditText commentInput;
    private TextView commentSend;

    private RecyclerView imageRecycler;
    /**
     * Created once by bindDetailAdapter; once it is non-null, later detail loads only notify it
     * instead of building a new adapter.
     */
    private BaseAdapter detailAdapter;
    private View attachmentView;
    private RecyclerView voiceRecycler;
    private View voteView;
    private LinearLayout voteLayout;
    private RecyclerView voteRecycler;
    private RecyclerView commentRecycler;
    /**
     * View-type ids for the three rows of the detail list: content, enclosures (attachments, voice
     * and vote) and comments. getLayoutId maps each of them to its item layout.
     */
    private final int TYPE_CONTENT = 0;
    private final int TYPE_ENCLOSURE = 1;
    private final int TYPE_COMMENT = 2;
    /**
     * Announcement id as a string, built from the int extra. It is sent as noticep_id for the
     * detail and like requests and as content_id for the vote and comment requests.
     */
    private String noticeId;
    private String functionId;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private TextView teacherName;
    private TextView publishTime;
    private TextView contentView;
    private SimpleDraweeView teacherAvatar;
    private ImageAdapter imageAdapter;
    private long startTime;
    private long endTime;
    private RelativeLayout questionnaireLayout;
    private ImageView questionnaireIcon;
    private TextView questionnaireTitle;
    private TextView questionnaireNote;
    private TextView questionnaireStatus;
    private RecyclerView attachmentRecycler;
    private NormalAdapter attachmentAdapter;
    private ImageView attachmentIcon;
    private TextView attachmentName;
    private String attachmentType;
    private View voiceView;
    private TextView voiceIcon;
    private AudioProgressView voiceProgress;
    private NormalAdapter voiceAdapter;
    /**
     * Index into detail.getVoice() of the clip most recently tapped on this screen, or -1 before
     * any tap. It is used to clear that clip's playing flag when another clip is tapped.
     */
    private int playingPosition = -1;
    private TextView voteSubmit;
    private TextView voteLimit;
    private TextView voteCount;
    private NormalAdapter voteAdapter;
    private ImageView voteIcon;
    private TextView voteTitle;
    private PercentViewWithBound votePercent;
    private TextView voteRate;
    private TextView commentCountLabel;
    private IconTextView zanIcon;
    private TextView zanNum;
    private IconTextView commentIcon;
    private TextView commentNum;
    private NormalAdapter commentAdapter;
    private SimpleDraweeView commentAvatar;
    private TextView commentName;
    private TextView commentRole;
    private TextView commentTime;
    private TextView commentContent;
    private LinearLayout commentReplyLayout;
    private TextView commentReply;
    private String zanNumText;
    private String zanStatusText;
    /**
     * Paging cursor from the last comment response. It starts at "0", and "-1" is treated as the
     * end of the list, which stops load-more in bindDetailAdapter, onRefreshLoadMore and
     * loadComments.
     */
    private String lastIdValue = "0";
    /**
     * Number of comments already held, sent as show_num so the next page can follow on. A first
     * load resets it to 0, and every successful load sets it to comments.size(), e.g. 10 after a
     * first page of 10.
     */
    private int showNumValue = 0;
    private RelativeLayout closedCommentLayout;
    private SimpleDraweeView closedCommentAvatar;
    private TextView closedCommentName;
    private TextView closedCommentRole;
    private TextView closedCommentTime;
    private TextView closedCommentContent;
    private LinearLayout closedReplyLayout;
    private TextView closedCommentReply;
    /**
     * Mirrors whether the send button is enabled, so the text watcher calls setCommentEnabled only
     * when the input switches between empty and non-empty.
     */
    private boolean commentEnabled;
    private List<AnnDetailsModel.External_Link> externalLinks;

    private long createTime = System.currentTimeMillis() / 1000;
    /**
     * Backing list for commentAdapter, which reads it by position. A first load clears and refills
     * it, and load-more appends to it.
     */
    List<CommentModel.ListEntity> comments = new ArrayList<>();
    /**
     * Character limit enforced while typing by the text watcher; the send click separately checks
     * a literal 200.
     */
    int maxCommentLength = 200;
    /**
     * commentCount comes from the detail's pl_num and feeds the small counter next to the comment
     * icon. commentTotal is the total from the comment list response and feeds the "N条评论" header.
     */
    private int commentCount;
    private int commentTotal;
    private TextView commentSubmit;
    /**
     * Closed entry from the comment list response, taken only on a first load. It counts as
     * present only when it is non-null and has a non-empty name.
     */
    CommentModel.ClosedEntity closedComment;
    /**
     * allow_comment from the latest comment list response. A value of 0 makes the send click
     * refuse with the already-commented message, and 1 selects the plain letter icon in
     * bindComments.
     */
    private int allowComment;
    /**
     * Detail and vote responses shared by every binder and click handler. detail is replaced on
     * each loadDetail success and vote on each loadVote success.
     */
    AnnDetailsModel detail;
    VoteListModel vote;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_announcementdetail;
    }

    @Override
    public void initView() {
        // Only the fixed chrome views are looked up here; the views inside the list rows are
        // captured later in onBindItem.
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        announcementRecycler = (RecyclerView) findView(ParentResources.Id.announcementDetail_RecycleView);
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.mRefresh);
        commentBar = (LinearLayout) findView(ParentResources.Id.jiaxiao_details_buttom);
        commentInput = (EditText) findView(ParentResources.Id.anncomment_details_buttom_et);
        commentSend = (TextView) findView(ParentResources.Id.anncomment_details_buttom_commit);
    }

    @Override
    public void initData() {
        // Posts event code 100003 with no payload on the default EventBus as soon as the screen
        // starts.
        EventBus.getDefault().post(new EventMessage2(100003, null));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("家校公告");
        // The send button starts disabled until the text watcher sees input.
        setCommentEnabled(false);
        // Both ids are read as ints and turned into strings for the request parameters; a missing
        // int extra reads as 0, giving "0".
        noticeId = String.valueOf(getIntent().getExtras().getInt("noticep_id"));
        functionId = String.valueOf(getIntent().getExtras().getInt("function_id"));
        startTime = getIntent().getExtras().getLong("startTime");
        endTime = getIntent().getExtras().getLong("endTime");
        // Only the outer list is configured here; each inner RecyclerView is configured when its
        // row binds.
        ParentUtils.initRecyclerView(this, announcementRecycler);
        // The adapter is only created when this request succeeds, and the comment row, likes and
        // vote all depend on that, so nothing in the list shows before the detail arrives.
        loadDetail();
        setupCommentWatcher();
        bindCommentButton();
    }
    /**
     * Fetches the announcement with a school token request. The loading indicator is dismissed on
     * success, failure and onAfter alike, so it closes whichever path runs. It is called again
     * after a comment is posted and after the questionnaire returns OK, and each call refreshes
     * the rows through bindDetailAdapter.
     */
    public void loadDetail() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "noticep/detail").with(this).addParams("noticep_id", noticeId).addHeader("k12av", "1.1").notConvert(false).build().execute(new BaseHttpCallback<BaseModel<AnnDetailsModel>>() {
            @Override
            public void onSuccess(BaseModel<AnnDetailsModel> data) {
                dismissLoading();
                detail = data.getData();
                // externalLinks is only overwritten when the response carries links, so a reload
                // that returns none keeps the previous list.
                if (detail.getExternal_link() != null) {
                    externalLinks = detail.getExternal_link();
                }
                bindDetailAdapter();
                // The bottom comment bar shows only for user type 2 when exist_comment is
                // non-zero; binding the comment row repeats this check.
                if (SessionManager.getInstance().getUserType() == 2 && detail.getExist_comment() != 0) {
                    commentBar.setVisibility(View.VISIBLE);
                } else {
                    commentBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(ws_ret ws) {
                dismissLoading();
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }

            @Override
            public void onAfter() {
                dismissLoading();
            }
        });
    }

    /**
     * Builds the adapter on the first call and only notifies it afterwards, so a reload refreshes
     * the same rows, and rebinding a row re-runs its binder, which fetches the comments and the
     * vote again. Load-more is switched on again unless the comment cursor is already at "-1".
     */
    private void bindDetailAdapter() {
        if (lastIdValue.equals("-1")) {
            refreshLayout.finishRefreshLoadMore();
        } else {
            refreshLayout.setLoadMore(true);
        }
        if (detailAdapter != null) {
            detailAdapter.notifyDataSetChanged();
            return;
        }
        detailAdapter = new BaseAdapter() {

            // Row count is 2 (content and enclosures) when aid is positive, so the comment row
            // never binds and no comments load; otherwise it is 3.
            @Override
            public int getItemCount() {
                if (detail.getAid() > 0) {
                    return 2;
                }
                return 3;
            }

            @Override
            protected int getLayoutId(int viewType) {
                switch (viewType) {
                    case TYPE_CONTENT:
                        return ParentResources.Layout.item_anncontent;
                    case TYPE_ENCLOSURE:
                        return ParentResources.Layout.item_annenclosure;
                    case TYPE_COMMENT:
                        return ParentResources.Layout.item_anncomment;
                }
                return 0;
            }

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                // Rows are chosen by position, not view type: position 0 is content, 1 is
                // enclosures and 2 is comments. Each case first stores the row's views in fields
                // that later methods write to.
                switch (position) {
                    case 0:
                        teacherAvatar = holder.getView(ParentResources.Id.anncontent_icon);
                        teacherName = holder.getView(ParentResources.Id.anncontent_name);
                        publishTime = holder.getView(ParentResources.Id.announcement_time);
                        contentView = holder.getView(ParentResources.Id.anncontent_content);
                        imageRecycler = holder.getView(ParentResources.Id.anncontent_img_recycleview);
                        questionnaireLayout = holder.getView(ParentResources.Id.ann_layout);
                        questionnaireIcon = holder.getView(ParentResources.Id.ann_img);
                        questionnaireTitle = holder.getView(ParentResources.Id.ann_title);
                        questionnaireNote = holder.getView(ParentResources.Id.ann_content);
                        questionnaireStatus = holder.getView(ParentResources.Id.ann_status);
                        bindContent();
                        break;
                    case 1:
                        attachmentView = holder.getView(ParentResources.Id.annencloseure_doc_view);
                        attachmentLayout = holder.getView(ParentResources.Id.annencloseure_doc_ll);
                        attachmentRecycler = holder.getView(ParentResources.Id.annencloseure_doc_recycleview);
                        voiceView = holder.getView(ParentResources.Id.annencloseure_voice_view);
                        voiceRecycler = holder.getView(ParentResources.Id.annencloseure_voice_recycleview);
                        voteView = holder.getView(ParentResources.Id.annencloseure_vote_view);
                        voteLayout = holder.getView(ParentResources.Id.annenclosure_vote_ll);
                        voteSubmit = holder.getView(ParentResources.Id.anncomment_tj);
                        voteLimit = holder.getView(ParentResources.Id.annencloseure_vote_zuiduotoupiao);
                        voteCount = holder.getView(ParentResources.Id.annencloseure_vote_peoplenum);
                        voteRecycler = holder.getView(ParentResources.Id.annencloseure_vote_recycleview);
                        bindEnclosures();
                        break;
                    case 2:
                        commentRecycler = holder.getView(ParentResources.Id.anncomment_comment_recycleview);
                        commentCountLabel = holder.getView(ParentResources.Id.anncomment_comnum_item);
                        zanIcon = holder.getView(ParentResources.Id.anncomment_zan_icon);
                        zanNum = holder.getView(ParentResources.Id.anncomment_zan_num);
                        commentIcon = holder.getView(ParentResources.Id.anncomment_comnumicon);
                        commentNum = holder.getView(ParentResources.Id.anncomment_comnum);
                        RelativeLayout commentRelative = holder.getView(ParentResources.Id.anncomment_relativelayout);
                        closedCommentLayout = holder.getView(ParentResources.Id.anncomment_relativelayout_close);
                        closedCommentAvatar = holder.getView(ParentResources.Id.anncomment_item_ico);
                        closedCommentName = holder.getView(ParentResources.Id.anncomment_item_nam);
                        closedCommentRole = holder.getView(ParentResources.Id.anncomment_item_rol);
                        closedCommentTime = holder.getView(ParentResources.Id.anncomment_item_tim);
                        closedCommentContent = holder.getView(ParentResources.Id.anncomment_item_comten);
                        closedReplyLayout = holder.getView(ParentResources.Id.comment_linear_commen);
                        closedCommentReply = holder.getView(ParentResources.Id.comment_and_commen);

                        if (detail.getAid() > 0) {
                            commentRelative.setVisibility(View.GONE);
                        } else {
                            commentRelative.setVisibility(View.VISIBLE);
                        }
                        // commentCount is refreshed from the detail every time this row binds,
                        // before the comment load that displays it.
                        commentCount = detail.getPl_num();
                        if (SessionManager.getInstance().getUserType() == 2) {
                            // For user type 2, an announcement whose exist_comment is 0 hides the
                            // input bar and also turns load-more off.
                            if (detail.getExist_comment() == 0) {
                                commentBar.setVisibility(View.GONE);
                                refreshLayout.setLoadMore(false);
                            } else {
                                commentBar.setVisibility(View.VISIBLE);
                            }
                        }
                        // A first load (flag 1) resets paging and takes the closed comment. Its
                        // success calls bindComments, which needs the view fields captured just
                        // above.
                        loadComments(1);
                        // Draws the like count and state without the bounce animation, which is
                        // kept for the user's own toggle.
                        updateZanView(detail.getDz_status(), detail.getDz_num(), false);
                        // Only user type 2 can tap to like; for every other type the icon is made
                        // non-clickable.
                        if (SessionManager.getInstance().getUserType() == 2) {
                            zanIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleZan();
                                }
                            });
                        } else {
                            zanIcon.setClickable(false);
                        }
                        break;
                }

            }

        };
        announcementRecycler.setAdapter(detailAdapter);
        // Pull-to-refresh only closes the spinner and reloads nothing, while pulling up requests
        // the next comment page.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                refreshLayout.finishRefreshing();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // With a positive aid there is no comment row, so the load-more footer is closed
                // and load-more is switched off.
                if (detail.getAid() > 0) {
                    refreshLayout.finishRefreshLoadMore();
                    refreshLayout.setLoadMore(false);
                } else {
                    // A "-1" cursor means there are no further pages, so the no-more-data snackbar
                    // is shown and the footer closed instead of sending a request.
                    if (lastIdValue.equals("-1")) {
                        SnackbarUtils.showShortSnackbar(refreshLayout, "没有更多数据");
                        refreshLayout.finishRefreshLoadMore();
                        return;
                    }
                    loadComments(2);
                }
            }
        });
    }

    /**
     * 绑定通知发布者信息和文本内容
     */
    private void bindContent() {
        String sex = String.valueOf(detail.getSex());
        String teacherName2 = detail.getTeacher_name();
        // The avatar is loaded through ParentUtils.loadAvatar with the teacher name, the sex as a
        // string and the avatar address.
        ParentUtils.loadAvatar(this, teacherName2, "" + sex, teacherAvatar, detail.getAvatar(), 20);
        this.teacherName.setText(teacherName2);

        // create_time is turned into a string before Utils.formatTime formats it.
        this.publishTime.setText(Utils.formatTime(String.valueOf(detail.getCreate_time())));

        // With extension links, each title is appended on its own line after a "扩展链接:" label. The
        // whole text then goes through HttpUtils.getAllContent, and buildLinkSpannable makes each
        // title clickable, while LinkMovementMethod lets the spans receive taps. Example: content
        // "Hi" with links A and B becomes "Hi\n扩展链接:A\n扩展链接:B" before processing.
        if (externalLinks != null && externalLinks.size() > 0) {
            StringBuilder linkContent = new StringBuilder();
            linkContent.append(detail.getContent());
            for (AnnDetailsModel.External_Link el : externalLinks) {
                linkContent.append("\n" + "扩展链接:" + el.getTitle());
            }
            contentView.setHighlightColor(getResources().getColor(android.R.color.transparent)); //防止点击后背景变色
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableStringBuilder contentSpan = buildLinkSpannable(HttpUtils.getAllContent(linkContent.toString()));
            contentView.setText(contentSpan, TextView.BufferType.SPANNABLE);
        } else {
            contentView.setText(HttpUtils.getAllContent(detail.getContent()));
        }

        // A questionnaire_id of 0 hides the card. Otherwise the card shows the title, the key note
        // only when it is non-empty, and a state chosen from questionnaire_attend.
        if (detail.getQuestionnaire_id() == 0) {
            questionnaireLayout.setVisibility(View.GONE);
        } else {
            questionnaireLayout.setClickable(true);
            questionnaireLayout.setVisibility(View.VISIBLE);
            questionnaireTitle.setText(detail.getQuestionnaire_title());
            if (detail.getQuestionnaire_key_note().isEmpty()) {
                questionnaireNote.setVisibility(View.GONE);
            } else {
                questionnaireNote.setVisibility(View.VISIBLE);
                questionnaireNote.setText(detail.getQuestionnaire_key_note());
            }
            // Values 0 and 1 show an icon (the bianji or wancheng drawable) and hide the status
            // text. Value 3 hides the icon and shows 未开始 in grey, and 4 shows 已过期 in red. Any
            // other value hides the icon, the status and the key note.
            switch (detail.getQuestionnaire_attend()) {
                case 0:
                    setQuestionnaireView(View.VISIBLE, View.GONE, getResources().getDrawable(ParentResources.Drawable3.bianji), "", 0);
                    break;
                case 1:
                    setQuestionnaireView(View.VISIBLE, View.GONE, getResources().getDrawable(ParentResources.Drawable3.wancheng), "", 0);
                    break;
                case 3:
                    setQuestionnaireView(View.GONE, View.VISIBLE, null, "未开始", getResources().getColor(ParentResources.Color2._9B9B9B));
                    break;
                case 4:
                    setQuestionnaireView(View.GONE, View.VISIBLE, null, "已过期", getResources().getColor(ParentResources.Color2._ff3b30));
                    break;
                default:
                    questionnaireNote.setVisibility(View.GONE);
                    setQuestionnaireView(View.GONE, View.GONE, null, "", 0);
                    break;

            }

            // Opens the questionnaire page with PrefKeys.baseUrl prefixed to the questionnaire
            // URL, using request code 1098 so that onActivityResult reloads the detail when it
            // returns RESULT_OK.
            questionnaireLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AnnouncementDetailActivity.this, AnnWenjuanActivity.class);
                    intent.putExtra("url", PrefKeys.baseUrl + detail.getQuestionnaire_url());
                    openActivityForResult(intent, 1098);
                }
            });
        }
        // With no pictures the method returns before any picture adapter is made.
        if (detail.getPicture().size() == 0) {
            return;
        }
        // Collects only the picture addresses. The photo pager is opened at the tapped position of
        // this same list, so its order matches the grid.
        ArrayList<String> pictures = new ArrayList<>();
        for (int i = 0; i < detail.getPicture().size(); i++) {
            pictures.add(detail.getPicture().get(i).getAddress());
        }
        imageAdapter = new ImageAdapter(this, pictures, imageRecycler, 2);
        imageRecycler.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.start(AnnouncementDetailActivity.this, ParentUtils.toPhotoList(AnnouncementDetailActivity.this, pictures), position);
            }
        });
    }

    /**
     * Sets the icon and status visibility, the icon background (null clears it), the status text
     * and its colour in one call; callers pass 0 as the colour when the status is hidden.
     */
    private void setQuestionnaireView(int iconVisibility, int statusVisibility, Drawable icon, String status, int color) {
        questionnaireIcon.setVisibility(iconVisibility);
        questionnaireStatus.setVisibility(statusVisibility);
        questionnaireIcon.setBackground(icon);
        questionnaireStatus.setText(status);
        questionnaireStatus.setTextColor(color);
    }
    /**
     * Wraps the processed text and, for each external link, finds the first occurrence of its
     * title with indexOf and spans exactly that range with a clickable span. The span opens
     * WebViewActivity with the link URL. Example: a four-letter title found at index 40 covers 40
     * to 44.
     */
    private SpannableStringBuilder buildLinkSpannable(String content) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(content);
        for (AnnDetailsModel.External_Link el : externalLinks) {
            final String title = el.getTitle();
            final String linkUrl = el.getLink();
            int index = content.indexOf(title);
            spannableString.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    openActivity(new Intent(AnnouncementDetailActivity.this, WebViewActivity.class).putExtra("url", linkUrl));

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The super call keeps ClickableSpan's default link styling, such as the
                    // underline; only the colour is then forced to blue.
                    super.updateDrawState(ds);
                    ds.setColor(Color.BLUE);
                }
            }, index, index + title.length(), 1);
        }
        return spannableString;
    }
    /**
     * Each of the three sections in this row is hidden as a pair of views when it is empty:
     * attachments when the list is empty, voice when there are no clips, and the vote when
     * exist_vote is 0. The vote is fetched from the server only when exist_vote is non-zero.
     */
    private void bindEnclosures() {
        ParentUtils.initRecyclerView(this, attachmentRecycler);
        if (detail.getAttachment().size() == 0) {
            attachmentView.setVisibility(View.GONE);
            attachmentLayout.setVisibility(View.GONE);
        } else {
            bindAttachments();
        }
        ParentUtils.initRecyclerView(this, voiceRecycler);
        if (detail.getVoice().size() == 0) {
            voiceView.setVisibility(View.GONE);
            voiceRecycler.setVisibility(View.GONE);
        } else {
            bindVoices();
        }
        ParentUtils.initRecyclerView(this, voteRecycler);
        if (detail.getExist_vote() == 0) {
            voteView.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
        } else {
            loadVote();
            voteSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the selection before posting: the vote must have loaded, status 0
                    // means no permission to vote, and at least one option must be selected.
                    if (vote == null) {
                        return;
                    }
                    if (vote.getStatus() == 0) {
                        SnackbarUtils.showShortSnackbar(voteRecycler, "没有投票权限");
                        return;
                    }
                    // An option is selected when its voteIsNo is false. The ids of the selected
                    // options are joined with trailing commas, e.g. ids 4 and 7 give "4,7,".
                    int selectedCount = 0;
                    StringBuffer sb = new StringBuffer();
                    if (vote.getOption().size() == 0) {
                        SnackbarUtils.showShortSnackbar(voteRecycler, "请先选择再提交");
                        return;
                    } else {
                        for (int v = 0; v < vote.getOption().size(); v++) {
                            if (!vote.getOption().get(v).getvoteIsNo()) {
                                sb.append(vote.getOption().get(v).getOption_id() + ",");
                                selectedCount++;
                            }
                        }
                        if (selectedCount == 0) {
                            SnackbarUtils.showShortSnackbar(voteRecycler, "请先选择再提交");
                            return;
                        }
                    }
                    // Drops the trailing comma, giving "4,7"; the zero-selection return above
                    // guarantees there is one. Single-choice votes (type 0) then reject more than
                    // one selection, and multi-choice votes reject more than select_max_num, e.g.
                    // max 2 with 3 selected shows the limit message and posts nothing.
                    sb.deleteCharAt(sb.length() - 1);
                    // 最多选几个
                    if (vote.getVote_type() == 0) {
                        //单选
                        if (selectedCount > 1) {
                            SnackbarUtils.showShortSnackbar(voteRecycler, "不能超过" + vote.getSelect_max_num() + "项");
                        } else {
                            submitVote(sb);
                        }
                    } else {
                        //多选
                        if (selectedCount > vote.getSelect_max_num())
                            SnackbarUtils.showShortSnackbar(voteRecycler, "不能超过" + vote.getSelect_max_num() + "项");
                        else
                            submitVote(sb);
                    }
                }
            }
            );
        }
    }

    /**
     * Posts the comma-joined option ids for this content and function. On success it reloads the
     * vote, so bindVoteOptions redraws it, showing results when the returned status is 1.
     */
    private void submitVote(StringBuffer sb) {
        HttpRequests.createSchoolRequest(this, "vote/poll").addHeader("k12av", "1.1").with(this)
                .addParams("content_id", noticeId).addParams("function_id", functionId).addParams("option_ids", String.valueOf(sb)).notConvert(false)
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret data) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, "提交成功");
                loadVote();
            }

            @Override
            public void onFail(ws_ret ws) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }
        });
    }

    private void bindAttachments() {
        // Builds one row per attachment with a file icon and name from the entry, and a preview
        // button shown only when ParentUtils.canPreview accepts the file type. The preview button
        // and a tap on the row both open the attachment through ParentUtils.openAttachment with
        // its address, name, position as a string, type and size.
        attachmentAdapter = new NormalAdapter<AnnDetailsModel.AttachmentEntity>(detail.getAttachment(), ParentResources.Layout.item_annenclosure_doc) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                attachmentIcon = holder.getView(ParentResources.Id.annclosure_doc_img);
                attachmentName = holder.getView(ParentResources.Id.annclosure_doc_name);
                attachmentPreview = holder.getView(ParentResources.Id.item_jiaxiao_others_preview);
                // attachmentType is a shared field rewritten on every row bind, so it holds the
                // type of the row being bound at that moment.
                attachmentType = detail.getAttachment().get(position).getFtype();

                attachmentPreview.setVisibility(ParentUtils.canPreview(attachmentType) ? View.VISIBLE : View.GONE);
                if (attachmentPreview.getVisibility() == View.VISIBLE) {
                    attachmentPreview.setClickable(true);
                    attachmentPreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ParentUtils.openAttachment(AnnouncementDetailActivity.this, detail.getAttachment().get(position).getAddress(), detail.getAttachment().get(position).getFname(), position + "", detail.getAttachment().get(position).getFtype(), detail.getAttachment().get(position).getFsize());
                        }
                    });
                }else {
                    attachmentPreview.setClickable(false);
                }
                attachmentIcon.setImageResource(ParentUtils.getFileIcon(attachmentType));
                attachmentName.setText(detail.getAttachment().get(position).getFname());
            }
        };

        attachmentAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String url = detail.getAttachment().get(position).getAddress();
                String oriName = detail.getAttachment().get(position).getFname();
                String type = detail.getAttachment().get(position).getFtype();
                String size = detail.getAttachment().get(position).getFsize();
                ParentUtils.openAttachment(AnnouncementDetailActivity.this, url, oriName, position + "", type, size);
            }
        });
        attachmentRecycler.setAdapter(attachmentAdapter);
    }

    private TextView attachmentPreview;
    private LinearLayout attachmentLayout;

    /**
     * Each voice row shows its clip's duration and animates while that clip's playing flag is set.
     * The label is 音频 for a single clip and 音频1, 音频2 and so on when there are several.
     */
    private void bindVoices() {
        if (voiceAdapter != null) {
            voiceAdapter.notifyDataSetChanged();
        }
        voiceAdapter = new NormalAdapter<AnnDetailsModel.VoiceEntity>(detail.getVoice(), ParentResources.Layout.item_annenclosure_voice) {
            @Override
            protected void onBindItem(final BaseViewHolder holder, final int position) {
                voiceIcon = holder.getView(ParentResources.Id.item_jiaxiao_audio_icon);
                voiceProgress = holder.getView(ParentResources.Id.item_jiaxiao_audio_title);
                voiceProgress.setAudioLength(detail.getVoice().get(position).getTime());
                if (detail.getVoice().get(position).getPlaying()) {
                    voiceProgress.setStartAnim(true);
                } else {
                    voiceProgress.setStartAnim(false);
                }
                voiceProgress.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap clears the previous clip's playing flag, records this position,
                        // resolves the audio URL through Utils.getAudioUrl and plays it with the
                        // shared AudioPlayer instance. The start, stop and error callbacks set or
                        // clear this clip's flag and notify the adapter, so the animation follows
                        // playback.
                        if (playingPosition >= 0) {
                            detail.getVoice().get(playingPosition).setPlaying(false);
                        }
                        playingPosition = position;
                        String path = Utils.getAudioUrl(v.getContext(), detail.getVoice().get(position).getAddress());
                        final AudioPlayer player = AudioPlayer.getInstance();
                        player.init(v.getContext(), path, true)
                                .setListener(new AudioPlayer.PlaybackCallback() {
                                    @Override
                                    public void onStop() {
                                        detail.getVoice().get(position).setPlaying(false);
                                        voiceAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onStart() {
                                        detail.getVoice().get(position).setPlaying(true);
                                        voiceAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(String info) {
                                        detail.getVoice().get(position).setPlaying(false);
                                        voiceAdapter.notifyDataSetChanged();
                                    }
                                }).play();
                    }
                });
                if (detail.getVoice().size() == 1) {
                    voiceIcon.setText("音频");
                } else {
                    voiceIcon.setText("音频" + (position + 1));
                }
            }
        };
        voiceAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                voiceProgress.setStartAnim(!voiceProgress.isAnimating());
            }
        });
        voiceRecycler.setAdapter(voiceAdapter);

    }

    /**
     * Fetches the vote for this content and function. Every option is first marked unselected
     * (voteIsNo true) so a freshly loaded vote starts with nothing chosen, and then the vote is
     * stored and drawn.
     */
    public void loadVote() {
        HttpRequests.createSchoolTokenRequest(this, "vote/show").addHeader("k12av", "1.1").with(this)
                .addParams("content_id", noticeId).addParams("function_id", functionId).notConvert(false)
                .build().execute(new BaseHttpCallback<BaseModel<VoteListModel>>() {
            @Override
            public void onSuccess(BaseModel<VoteListModel> data) {
                for (int i = 0; i < data.getData().getOption().size(); i++) {
                    data.getData().getOption().get(i).setVoteIsNo(true);
                }
                vote = data.getData();
                bindVoteOptions();
            }

            @Override
            public void onNoData(ws_ret ws) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }

            @Override
            public void onFail(ws_ret ws) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }
        });
    }

    /**
     * The max-choice line shows only for multi-choice votes (type other than 0), and the
     * participant count is always set.
     */
    private void bindVoteOptions() {
        if (vote.getVote_type() == 0) {
            voteLimit.setVisibility(View.GONE);
        } else {
            voteLimit.setVisibility(View.VISIBLE);
            voteLimit.setText("最多选" + vote.getSelect_max_num() + "项");
        }
        voteCount.setText(vote.getPlay_num() + "人参与");
        if (voteAdapter != null) {
            voteAdapter.notifyDataSetChanged();
        }
        // Each option row is titled with its 1-based number and content. Status 1 means results
        // mode: the selector and the submit button are hidden, options listed in select_option get
        // a check drawable, and a rate and a bar are drawn. Any other status shows a checked or
        // unchecked radio from voteIsNo and hides the percent views.
        voteAdapter = new NormalAdapter<VoteListModel.OptionEntity>(vote.getOption(), ParentResources.Layout.item_annenclosure_vote) {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                voteIcon = holder.getView(ParentResources.Id.item_annclouse_vote_icon);
                voteTitle = holder.getView(ParentResources.Id.item_annclouse_vote_title);
                votePercent = holder.getView(ParentResources.Id.item_annclouse_vote_percent);
                voteRate = holder.getView(ParentResources.Id.item_annclouse_vote_rate);
                voteTitle.setText((position + 1) + "、" + vote.getOption().get(position).getContent());
                LinearLayout pv = holder.getView(ParentResources.Id.vote_ll_percentview);
                if (vote.getStatus() == 1) {
                    voteIcon.setVisibility(View.GONE);
                    voteSubmit.setVisibility(View.GONE);
                    String select_option = vote.getSelect_option();
                    String[] split = null;
                    // select_option is a comma-separated list of option ids, and each piece is
                    // compared as a string with this option's id, e.g. "3,5" marks options 3 and
                    // 5.
                    if (TextUtils.isEmpty(select_option)) {
                        split = null;
                    } else {
                        split = select_option.split(",");
                    }
                    for (int j = 0; split != null && j < split.length; j++) {
                        if (split[j].equals(String.valueOf(vote.getOption().get(position).getOption_id()))) {
                            Drawable right = getResources().getDrawable(ParentResources.Drawable3.yixuan);
                            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
                            voteTitle.setCompoundDrawables(null, null, right, null);
                        }
                    }
                    if (vote.getPlay_num() != 0) {
                        voteRate.setText(vote.getOption().get(position).getSelect_num() / vote.getPlay_num() + "(" + vote.getOption().get(position).getSelect_num() + ")");
                    }
                    // The rate text is select_num over play_num as a percentage with two decimals,
                    // followed by the head count. Example: 3 of 8 gives 3*1.00/8*100 = 37.5, shown
                    // as "37.50%(3人)". An option with no selections shows "0.00%(0人)".
                    if (vote.getOption().get(position).getSelect_num() == 0) {
                        voteRate.setText("0.00" + "%(" + "0" + "人)");
                    } else {
                        voteRate.setText((new DecimalFormat("#.00").format(vote.getOption().get(position).getSelect_num() * 1.00 / vote.getPlay_num() * 100.00)) + "%(" + vote.getOption().get(position).getSelect_num() + "人)");
                    }

                    // The bar is split in proportion. No selections gives a single grey segment of
                    // play_num, and zero participants gives one grey segment of 100. An option
                    // everyone chose gives one green segment of 100; otherwise the bar is green
                    // for select_num and grey for the rest, e.g. 3 and 5 for 3 of 8.
                    if (vote.getOption().get(position).getSelect_num() == 0) {
                        votePercent.setSegments(new String[]{String.valueOf(vote.getPlay_num())}, new String[]{"#d8d8d8"});
                    } else if (vote.getPlay_num() == 0) {
                        votePercent.setSegments(new String[]{"100"}, new String[]{"#d8d8d8"});
                    } else {
                        if (vote.getPlay_num() == vote.getOption().get(position).getSelect_num()) {
                            votePercent.setSegments(new String[]{"100"}, new String[]{"#71d52c"});
                        } else {
                            votePercent.setSegments(new String[]{String.valueOf(vote.getOption().get(position).getSelect_num()), String.valueOf(vote.getPlay_num() - vote.getOption().get(position).getSelect_num())}, new String[]{"#71d52c", "#d8d8d8"});
                        }
                    }


                } else {
                    voteSubmit.setVisibility(View.VISIBLE);
                    if (vote.getOption().get(position).getvoteIsNo()) {
                        voteIcon.setImageResource(ParentResources.Drawable3.radio_unchecked);
                    } else {
                        voteIcon.setImageResource(ParentResources.Drawable3.radio_checked);
                    }
                    voteIcon.setVisibility(View.VISIBLE);
                    pv.setVisibility(View.GONE);
                    votePercent.setVisibility(View.GONE);
                    voteRate.setVisibility(View.GONE);
                }
            }

        };
        voteRecycler.setAdapter(voteAdapter);
        // In results mode taps do nothing. A single-choice tap clears every option and selects the
        // tapped one. A multi-choice tap toggles the option but refuses to add one once
        // select_max_num are chosen, e.g. with max 2 and two chosen, a third tap only shows the
        // limit message.
        voteAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //0单选
                //1多选
                if (vote.getStatus() == 1) {
                    return;
                }
                if (vote.getVote_type() == 0) {
                    clearVoteSelection();
                    vote.getOption().get(position).setVoteIsNo(false);
                } else {
                    if (vote.getOption().get(position).getvoteIsNo()) {
                        if (countSelectedOptions() >= vote.getSelect_max_num()) {
                            SnackbarUtils.showShortSnackbar(voteRecycler, "不能超过" + vote.getSelect_max_num() + "项");
                            return;
                        } else {
                            vote.getOption().get(position).setVoteIsNo(false);
                        }
                    } else {
                        vote.getOption().get(position).setVoteIsNo(true);
                    }
                }
                voteAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Counts the options whose voteIsNo is false, which is how a selection is stored.
     */
    private int countSelectedOptions() {
        int count = 0;
        for (int z = 0; z < vote.getOption().size(); z++) {
            if (!vote.getOption().get(z).getvoteIsNo()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Marks every option unselected by setting its voteIsNo to true.
     */
    private void clearVoteSelection() {
        for (int i = 0; i < vote.getOption().size(); i++) {
            vote.getOption().get(i).setVoteIsNo(true);
        }
    }

    /**
     * Fills the comment row from the current detail, the latest comment response and the closed
     * comment. The like icon follows the same status mapping as updateZanView, with "0" showing
     * icon_commentzanno. The header adds one for a present closed comment, e.g. a total of 7
     * becomes "8条评论", while the counter beside the icon shows commentCount.
     */
    private void bindComments() {
        zanNumText = String.valueOf(detail.getDz_num());
        zanStatusText = String.valueOf(detail.getDz_status());
        // zanNumText holds the like count converted to a string, so it is never empty. "0" for status
        // means not liked.
        if (TextUtils.isEmpty(zanNumText)) {
            zanNum.setText("0");
        } else {
            zanNum.setText(zanNumText);
        }
        if (zanStatusText.equals("0")) {
            zanIcon.setText(getString(ParentResources.StringRes.icon_commentzanno));
            zanIcon.setTextColor(getResources().getColor(ParentResources.Color2.text_color));
        } else {
            zanIcon.setText(getString(ParentResources.StringRes.icon_commentzanoff));
            zanIcon.setTextColor(getResources().getColor(ParentResources.Color2.zan_checked));
        }
        // allow_comment 1 shows the plain letter icon; any other value shows the selected letter
        // icon in the pl_ed colour.
        if (String.valueOf(allowComment).equals("1")) {
            commentIcon.setText(getString(ParentResources.StringRes.icon_letter));
            commentIcon.setTextColor(getResources().getColor(ParentResources.Color2.text_color));
        } else {
            commentIcon.setText(getString(ParentResources.StringRes.icon_letter_selected));
            commentIcon.setTextColor(getResources().getColor(ParentResources.Color2.pl_ed));
        }
        if (TextUtils.isEmpty(String.valueOf(commentTotal))) {
            if (closedComment != null && !TextUtils.isEmpty(closedComment.getName())) {
                commentNum.setText("1");
                commentCountLabel.setText("1条评论");
            } else {
                commentNum.setText("0");
                commentCountLabel.setText("0条评论");
            }
        } else {
            if (closedComment != null && !TextUtils.isEmpty(closedComment.getName())) {
                String totalplushowNum = String.valueOf(commentTotal + 1);
                commentNum.setText(String.valueOf(commentCount));
                commentCountLabel.setText(totalplushowNum + "条评论");
            } else {
                String totalplushowNum = String.valueOf(commentTotal);
                commentNum.setText(String.valueOf(commentCount));
                commentCountLabel.setText(totalplushowNum + "条评论");
            }
        }
        // With no present closed comment and no listed comments, load-more is switched off and the
        // list widgets are left as they were; otherwise the closed-comment card and the list are
        // drawn.
        if ((closedComment == null || TextUtils.isEmpty(closedComment.getName())) && comments.size() == 0) {
            refreshLayout.setLoadMore(false);
        } else {
            if (closedComment != null && !TextUtils.isEmpty(closedComment.getName())) {
                closedCommentLayout.setVisibility(View.VISIBLE);
                String closedCommentSex = String.valueOf(closedComment.getSex());
                String closedCommentTeacherName = closedComment.getName();
                ParentUtils.loadAvatar(closedCommentAvatar.getContext(), closedCommentTeacherName, closedCommentSex, closedCommentAvatar, closedComment.getAvatar(), 12);
                closedCommentName.setText(closedComment.getName());
                closedCommentRole.setText(ParentUtils.getIdentityName(closedComment.getIdentity()));
                closedCommentTime.setText(Utils.formatTime(String.valueOf(closedComment.getCreate_time())));
                closedCommentContent.setText(closedComment.getContent());

                // Only the first reply is shown, as one HTML line coloured with font tags: the
                // reply author, 回复, the commenter and the identity name, then the reply text.
                if (closedComment.getReply().size() == 0) {
                    closedReplyLayout.setVisibility(View.GONE);
                } else {
                    closedReplyLayout.setVisibility(View.VISIBLE);
                    closedCommentReply.setText(Html.fromHtml("<font color = #4A4A4A>" + closedComment.getReply().get(0).getName()
                            + "  </font><font color = #9B9B9B>" + "回复  " + "</font><font color = #4A4A4A>"
                            + closedComment.getName() + "</font> <font color = #9B9B9B>" + ParentUtils.getIdentityName(closedComment.getIdentity())
                            + "：" + "</font><font color = #4A4A4A>" + closedComment.getReply().get(0).getContent() + "</font>"));
                }
            } else {
                closedCommentLayout.setVisibility(View.GONE);
            }
            // The adapter is made once and holds the comments list itself, so later loads that
            // change that list only need notifyDataSetChanged.
            ParentUtils.initRecyclerView(this, commentRecycler);
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            } else {
                commentAdapter = new NormalAdapter<CommentModel.ListEntity>(comments, ParentResources.Layout.item_anncomment_item) {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        commentAvatar = holder.getView(ParentResources.Id.anncomment_item_icon);
                        commentName = holder.getView(ParentResources.Id.anncomment_item_name);
                        commentRole = holder.getView(ParentResources.Id.anncomment_item_role);
                        commentTime = holder.getView(ParentResources.Id.anncomment_item_time);
                        commentContent = holder.getView(ParentResources.Id.anncomment_item_comtent);
                        commentReplyLayout = holder.getView(ParentResources.Id.comment_linear_comment);
                        commentReply = holder.getView(ParentResources.Id.comment_and_comment);
                        String sex = String.valueOf(comments.get(position).getSex());
                        String teacherName = comments.get(position).getName();
                        ParentUtils.loadAvatar(AnnouncementDetailActivity.this, teacherName, "" + sex, commentAvatar, comments.get(position).getAvatar(), 12);
                        commentName.setText(teacherName);
                        // user_type 1 is labelled 老师, and other user types get
                        // ParentUtils.getIdentityName for their identity; the reply line makes the
                        // same choice.
                        if (comments.get(position).getUser_type() == 1) {
                            commentRole.setText("老师");
                        } else {
                            commentRole.setText(ParentUtils.getIdentityName(comments.get(position).getIdentity()));
                        }
                        commentTime.setText(Utils.formatTime(String.valueOf(comments.get(position).getCreate_time())));
                        commentContent.setText(comments.get(position).getContent());

                        // A null or empty reply list hides the reply line; otherwise only the
                        // first reply is shown.
                        if (comments.get(position).getReply() == null || comments.get(position).getReply().size() == 0) {
                            commentReplyLayout.setVisibility(View.GONE);
                        } else {
                            commentReplyLayout.setVisibility(View.VISIBLE);
                            if (comments.get(position).getUser_type() == 1) {
                                commentReply.setText(Html.fromHtml("<font color = #4A4A4A>" + comments.get(position).getReply().get(0).getName()
                                        + "  </font><font color = #9B9B9B>" + "回复  " + "</font><font color = #4A4A4A>"
                                        + comments.get(position).getName() + "</font> <font color = #9B9B9B>" + "老师："
                                        + "</font><font color = #4A4A4A>" + comments.get(position).getReply().get(0).getContent() + "</font>"));
                            } else {
                                commentReply.setText(Html.fromHtml("<font color = #4A4A4A>" + comments.get(position).getReply().get(0).getName()
                                        + "  </font><font color = #9B9B9B>" + "回复  " + "</font><font color = #4A4A4A>"
                                        + comments.get(position).getName() + "</font> <font color = #9B9B9B>"
                                        + ParentUtils.getIdentityName(comments.get(position).getIdentity())
                                        + "：" + "</font><font color = #4A4A4A>" + comments.get(position).getReply().get(0).getContent() + "</font>"));
                            }
                        }
                    }
                };
                commentRecycler.setAdapter(commentAdapter);
            }
        }
    }

    // flag: 1 首次加载，2 加载更多
    public void loadComments(final int flag) {
        // Flag 1 restarts from show_num 0. Flag 2 stops when the cursor is "-1", and otherwise
        // schedules the load-more footer to close after 500 ms whether or not the request has
        // answered.
        if (flag == 1) {
            showNumValue = 0;
        } else {
            if (lastIdValue.equals("-1")) {
                return;
            }
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.finishRefreshLoadMore();
                }
            }, 500);
        }
        HttpRequests.createSchoolTokenRequest(this, "comment/list_app").addHeader("k12av", "1.1").addParams("content_id", noticeId).addParams("function_id", functionId)
                .addParams("show_num", String.valueOf(showNumValue)).notConvert(false).with(this).build().execute(new BaseHttpCallback<BaseModel<CommentModel>>() {

            @Override
            public void onSuccess(BaseModel<CommentModel> data) {
                // A first load replaces the list and takes the closed comment, while load-more
                // only appends. Either way allow_comment, the total, the show_num count and the
                // cursor are refreshed before bindComments redraws. Example: 10 held plus 10 new
                // gives show_num 20 for the next page.
                if (flag == 1) {
                    if (comments != null) {
                        comments.clear();
                    }
                    closedComment = data.getData().getClosed();
                }
                comments.addAll(data.getData().getList());

                allowComment = data.getData().getAllow_comment();

                commentTotal = data.getData().getTotal();

                showNumValue = comments.size();

                lastIdValue = String.valueOf(data.getData().getLast_id());
                bindComments();
            }

            @Override
            public void onNoData(ws_ret ws) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }

            @Override
            public void onFail(ws_ret ws) {
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }
        });
    }

    /**
     * 绑定评论按钮
     */
    private void bindCommentButton() {
        // Looks up the same view id as commentSend, so this is the send button whose clickability
        // setCommentEnabled controls.
        commentSubmit = (TextView) findViewById(ParentResources.Id.anncomment_details_buttom_commit);
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and empty input does nothing further. Text over
                // 200 characters is refused without being cleared, and with allow_comment 0 the
                // text is cleared and the already-commented message shown.
                hideKeyboard();
                if (!TextUtils.isEmpty(commentInput.getText())) {
                    if (commentInput.getText().toString().length() > 200) {
                        SnackbarUtils.showShortSnackbar(announcementRecycler, "评论不能超过200字");
                        return;
                    }
                    if (allowComment == 0) {
                        SnackbarUtils.showShortSnackbar(announcementRecycler, "您已评论，无法再次评论");
                        resetCommentInput();
                    } else {
                        // submitComment reads the input text while building its request, before
                        // resetCommentInput clears it, so this order keeps the typed comment in
                        // the request.
                        submitComment();
                        resetCommentInput();
                    }
                }
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Posts the input text. On success it posts EventBus code 100005, marks the detail as
        // commented and reloads the detail, which rebinds the rows and fetches the comments again.
        showLoadingDialog("提交中,请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolRequest(this, "comment/add").addHeader("k12av", "1.1").with(this)
                .addParams("content_id", noticeId).addParams("function_id", functionId).addParams("content", commentInput.getText().toString()).build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret data) {
                EventBus.getDefault().post(new EventMessage2(100005, null));
                dismissLoading();
                SnackbarUtils.showShortSnackbar(announcementRecycler, "评论成功");
                detail.setIs_comment(1);
                loadDetail();
            }

            @Override
            public void onFail(ws_ret ws) {
                dismissLoading();
                SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
            }
        });
    }

    /***
     * 切换点赞状态(赞/取消赞)
     */
    private void toggleZan() {
        // Does nothing unless dz_permit is positive. The request asks for the opposite of the
        // current status, e.g. status 0 sends 1, and the count and status change locally only
        // after success: 0 with 5 likes becomes 1 with 6, and 1 with 6 becomes 0 with 5.
        if (detail.getDz_permit() <= 0) {
            return;
        }
        final int requestStatus = detail.getDz_status() == 0 ? 1 : 0;
        HttpRequests.createSchoolRequest(this, "noticep/zan").addParams("noticep_id", noticeId)
                .addParams("status", String.valueOf(requestStatus)).with(this).addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onFail(ws_ret ws) {
                        SnackbarUtils.showShortSnackbar(announcementRecycler, ws.getMsg());
                    }

                    @Override
                    public void onSuccess(ws_ret data) {
                        // flag equals requestStatus (1 for a new like, 0 for an unlike) and
                        // travels as zan_value in the bundle posted with EventBus code 100004.
                        int flag = requestStatus == 0 ? 0 : 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("zan_value", flag);

                        // The count has to change before the status, because both lines read the
                        // old status to decide the direction.
                        detail.setDz_num(detail.getDz_status() == 0 ? detail.getDz_num() + 1 : detail.getDz_num() - 1);
                        detail.setDz_status(detail.getDz_status() == 0 ? 1 : 0);
                        updateZanView(detail.getDz_status(), detail.getDz_num(), true);
                        EventBus.getDefault().post(new EventMessage2(100004, bundle));

                    }
                });
    }


    /**
     * A positive status draws the liked icon in the zan_checked colour and, with showAnim, scales
     * the icon from 1.0 to 1.5 and back on both axes over 500 ms. A status of 0 or below draws the
     * unliked icon.
     */
    private void updateZanView(final int status, int dz_num, boolean showAnim) {
        zanNum.setText(dz_num + "");
        if (status > 0) {
            zanIcon.setText(getString(ParentResources.StringRes.icon_commentzanoff));
            zanIcon.setTextColor(getResources().getColor(ParentResources.Color2.zan_checked));
            if (showAnim) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(zanIcon, "scaleX", 1.0f, 1.5f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(zanIcon, "scaleY", 1.0f, 1.5f, 1.0f);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.play(scaleX).with(scaleY);
                set.start();
            }
        } else {
            zanIcon.setText(getString(ParentResources.StringRes.icon_commentzanno));
            zanIcon.setTextColor(getResources().getColor(ParentResources.Color2.text_color));
        }
    }

    /**
     * Keeps the send button's enabled state in step with whether the input is empty, and trims
     * text past maxCommentLength after each edit.
     */
    public void setupCommentWatcher() {
        commentInput.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart ;
            private int editEnd ;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Holds the CharSequence passed before the edit; afterTextChanged checks its
                // length against the limit.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    if (!commentEnabled) {
                        setCommentEnabled(true);
                    }
                } else {
                    if (commentEnabled) {
                        setCommentEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = commentInput.getSelectionStart();
                editEnd = commentInput.getSelectionEnd();
                if (temp.length() > maxCommentLength) {
                    showMessage("最多可评论" + maxCommentLength + "字");
                    // Moves the cursor back by the overflow, never below 0. Example: with a limit
                    // of 200, 205 characters and the cursor at 205, the new position is 205 - 5 =
                    // 200.
                    int tempSelection = Math.max(0, editStart - (s.length() - maxCommentLength));
                    Utils.deleteOverLimit(s, maxCommentLength, editEnd);
                    // Writing the trimmed text back and then setting the cursor after
                    // Utils.deleteOverLimit keeps the caret near where typing stopped.
                    commentInput.setText(s);
                    commentInput.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * Clears the focus and the text, and sets a hint saying only one comment can be posted and it
     * cannot be edited or deleted.
     */
    private void resetCommentInput() {
        commentInput.clearFocus();
        commentInput.setText("");
        commentInput.setHint("您只能评论一条且不可修改删除");
    }

    /**
     * Enabled uses the circle_point colour and makes the button clickable; disabled uses
     * divider_color and makes it non-clickable.
     */
    private void setCommentEnabled(boolean enabled) {
        commentEnabled = enabled;
        if (commentEnabled) {
            commentSend.setTextColor(getResources().getColor(ParentResources.Color2.circle_point));
            commentSend.setClickable(true);
        } else {
            commentSend.setTextColor(getResources().getColor(ParentResources.Color2.divider_color));
            commentSend.setClickable(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1098 is the request code used when opening the questionnaire; an OK result reloads the
        // detail so the questionnaire state redraws.
        if (resultCode == RESULT_OK && requestCode == 1098) {
            loadDetail();
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each voice tap gets the player through AudioPlayer.getInstance, so the shared instance
        // is released here when the screen is destroyed rather than after each clip.
        AudioPlayer.getInstance().release();
    }
}
