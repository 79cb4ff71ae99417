/*
 * Shows one student's answer to one question, with its verdict. loadQuestion reads the question
 * index and a mode flag from the launching Intent, then takes the question and the student's
 * answer from the shared AnswerCache lists at that same index. From them it builds option labels,
 * sets the verdict badge through showJudgeState and shows either the keguan or the zgt layout,
 * depending on question type. refreshContent then renders the question body, the analysis and the
 * option grid. The three BaseAdapter grids are created on first use and later only refreshed.
 * Because loadQuestion touches every bound view, the view lookups in initView must already have
 * run.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.HtmlWrapWebView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.ColorRes;
import com.elretra.manager.teachermodule.ResourceIds.DrawableRes;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.ResourceIds.StringRes;
import com.elretra.manager.teachermodule.response.QuestionTypeModel;
import com.elretra.manager.teachermodule.response.StuAnswerItemModel;
import com.elretra.manager.teachermodule.utils.AnswerCache;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeTangFenXiStuAnswerDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One label per character of the correct answer once commas are removed. It is filled only for
     * type 1, so it stays null for every other type, and the option adapter reads it only when the
     * type is 1.
     */
    private String[] optionLabels;

    /**
     * position indexes both cached lists. typeId chooses between preview mode (value 1) and graded
     * mode. Both default to 0 when the extras are absent.
     */
    private int position, typeId;
    private String title;
    /**
     * When true, graded-mode badges show score/fullscore instead of a word, except for the
     * unanswered state, which always shows its word.
     */
    private boolean hasScore;

    private IconTextView backButton;
    private MarqueeTextView topbarTitle;
    private TextView titleView;
    private RecyclerView optionRecycler;
    private TextView correctView;
    private TextView stuAnswerView;
    private HtmlWrapWebView bodyWebView;
    private LinearLayout parseOpenLayout;

    private IconTextView parseStateIcon;
    private TextView parseStateText;
    private HtmlWrapWebView parseWebView;

    private LinearLayout zgtLayout;
    private LinearLayout keguanLayout;
    private RecyclerView imageRecycler;
    private RecyclerView bodyImageRecycler;

    /**
     * Image paths of the student's answer for types 3 and up, rebuilt by fillImageList. The image
     * adapter, its click handler and getAnswerText all read this one list.
     */
    private List<String> imageUrls = new ArrayList<>();

    private StuAnswerItemModel stuAnswerItem;
    private QuestionTypeModel questionTypeModel;
    /**
     * Each adapter is built the first time its grid is shown and then kept, so later calls only
     * call notifyDataSetChanged on it.
     */
    private BaseAdapter optionAdapter, imageAdapter, bodyImageAdapter;

    @Override
    public int getContentLayout() {
        return LayoutRes2.activity_ketangfenxi_stuanswer_detail;
    }

    @Override
    public void initView() {
        topbarTitle = (MarqueeTextView) findView(IdRes2.normal_topbar_title);
        titleView = (TextView) findView(IdRes2.tv_title);
        optionRecycler = (RecyclerView) findView(IdRes2.recyclerView);
        correctView = (TextView) findView(IdRes2.tv_correct);
        stuAnswerView = (TextView) findView(IdRes2.tv_stu_answer);
        bodyWebView = (HtmlWrapWebView) findView(IdRes2.tv_content);
        parseOpenLayout = (LinearLayout) findView(IdRes2.linear_parse_open);
        parseStateIcon = (IconTextView) findView(IdRes2.icon_parse_state);
        parseStateText = (TextView) findView(IdRes2.tv_parse_state);
        parseWebView = (HtmlWrapWebView) findView(IdRes2.tv_parse);
        zgtLayout = (LinearLayout) findView(IdRes2.linear_zgt);
        keguanLayout = (LinearLayout) findView(IdRes2.keguan_layout);
        imageRecycler = (RecyclerView) findView(IdRes2.recyclerImg);
        bodyImageRecycler = (RecyclerView) findView(IdRes2.recycler_tigan);
        backButton = (IconTextView) findView(IdRes2.normal_topbar_back);

        // Only the expand row and the back button get this activity as click listener. onClick
        // tells them apart by view id.
        parseOpenLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadQuestion();
    }

    private void loadQuestion() {
        // Missing extras fall back to defaults: title null, position 0 (the first cached
        // question), typeId 0 (graded mode) and hasScore false.
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        typeId = getIntent().getIntExtra("type_id", 0);
        hasScore = getIntent().getBooleanExtra("isHasScore", false);

        topbarTitle.setText(title);

        /*
         * 获取答案选项对应的值（如[A,B,C,D]或[A,B]）
         */
        questionTypeModel = AnswerCache.getInstance().getQuestionList().get(position);
        // For choice questions, each character of the correct answer becomes a label once commas
        // are stripped. For example "A,C" becomes "AC" and then ["A","C"], so every label is a
        // single character.
        if (questionTypeModel.getType() == 1) {
            char[] optionChars = questionTypeModel.getAnswer().replace(",", "").toCharArray();
            optionLabels = new String[optionChars.length];
            for (int i = 0; i < optionChars.length; i++) {
                optionLabels[i] = optionChars[i] + "";
            }
        }

        // The same position indexes the student-answer list, so the question list and the answer
        // list must line up entry by entry.
        stuAnswerItem = AnswerCache.getInstance().getStuAnswerList().get(position);

        // showJudgeState reads stuAnswerItem, so it can only run after the assignment above.
        showJudgeState(questionTypeModel.getType());

        // Types 3 and above use the zgt section and hide keguan. Types 1 and 2, and any value
        // below 3, take the other branch.
        if (questionTypeModel.getType() >= 3) {
            zgtLayout.setVisibility(View.VISIBLE);
            keguanLayout.setVisibility(View.GONE);

            // fillImageList must run before getAnswerText, because that method picks "见下面图片" (see
            // the images below) or "无" (none) from the size of imageUrls.
            fillImageList();

            // The zgt layout puts number, type label and answer on one line. For example, sNumber
            // 5 with question type 3 and one image gives "5.【填空】学生答案: 见下面图片".
            stuAnswerView.setText(questionTypeModel.getsNumber() + "." + getQuestionTypeLabel(stuAnswerItem.getQuestionType()) + "学生答案: " + getAnswerText(stuAnswerItem));

            // The image grid is only set up in the zgt branch, so imageRecycler keeps its layout
            // visibility for types 1 and 2.
            showImageGrid();
        } else {
            keguanLayout.setVisibility(View.VISIBLE);
            zgtLayout.setVisibility(View.GONE);

            // The keguan layout splits the header across two views, for example "2.【选择】" here and
            // "学生答案: B" below. The label comes from the answer item's type, while the layout
            // choice above comes from the question model's type.
            titleView.setText(questionTypeModel.getsNumber() + "." + getQuestionTypeLabel(stuAnswerItem.getQuestionType()));
            stuAnswerView.setText("学生答案: " + getAnswerText(stuAnswerItem));
        }

        // This runs after the mode-specific setup so that the body, the analysis and the option
        // grid reflect the model just loaded.
        refreshContent();
    }

    /**
     * Delegates straight to setupImageRecycler.
     */
    private void showImageGrid() {
        setupImageRecycler();
    }

    private void fillImageList() {
        // Cleared first so that a repeated load does not append to earlier paths.
        imageUrls.clear();
        // A non-empty pictures string is added as one entry exactly as it is, without splitting.
        // The cached picture list is used only when that string is empty, and a null cached list
        // leaves imageUrls empty.
        if (!TextUtils.isEmpty(stuAnswerItem.getPictures())) {
            imageUrls.add(stuAnswerItem.getPictures());
        } else {
            if (AnswerCache.getInstance().getPictureList() != null) {
                imageUrls.addAll(AnswerCache.getInstance().getPictureList());
            }
        }
    }

    private void refreshContent() {
        // showBody chooses between the body image grid and the HTML view.
        showBody(questionTypeModel.getBody(), bodyWebView);
        // The analysis view falls back to "暂无解析" (no analysis yet) when the text is empty, and is
        // drawn on the given background colour. Its visibility is switched only in onClick.
        parseWebView.loadHtml(TextUtils.isEmpty(questionTypeModel.getAnalysis()) ? "暂无解析" : questionTypeModel.getAnalysis(), "#f7f7f7");

        // Only choice (1) and true/false (2) questions get an option grid. For other types
        // optionRecycler is left untouched.
        if (questionTypeModel.getType() == 1 || questionTypeModel.getType() == 2) {
            // Six cells per row. A new layout manager is set on every call, even when the adapter
            // is reused.
            optionRecycler.setLayoutManager(new GridLayoutManager(KeTangFenXiStuAnswerDetailActivity.this, 6, GridLayoutManager.VERTICAL, false));
            if (optionAdapter == null) {
                optionAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        // For type 1 each cell shows one answer letter. For type 2 the single cell
                        // shows a tick or cross icon. Every cell uses the same selected background
                        // and white text.
                        IconTextView optionLabelView = (IconTextView) holder.getView(IdRes2.icon_xuanxiang);
                        if (questionTypeModel.getType() == 1) {
                            optionLabelView.setText(optionLabels[position]);
                            optionLabelView.setBackground(getResources().getDrawable(DrawableRes.xuanzeti_selected_bg));
                            optionLabelView.setTextColor(getResources().getColor(ColorRes.white));
                        } else if (questionTypeModel.getType() == 2) {
                            // A correct answer of "1" shows the right icon. Any other value,
                            // including "0", shows the error icon.
                            if (questionTypeModel.getAnswer().equals("1")) {
                                optionLabelView.setText(StringRes.icon_right_normal_copy);
                                optionLabelView.setBackground(getResources().getDrawable(DrawableRes.xuanzeti_selected_bg));
                                optionLabelView.setTextColor(getResources().getColor(ColorRes.white));
                            } else {
                                optionLabelView.setText(StringRes.icon_error_normal_copy);
                                optionLabelView.setBackground(getResources().getDrawable(DrawableRes.xuanzeti_selected_bg));
                                optionLabelView.setTextColor(getResources().getColor(ColorRes.white));
                            }
                        }
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return LayoutRes2.item_xuanzeti;
                    }

                    @Override
                    public int getItemCount() {
                        // Cell count is the number of labels for type 1, exactly one for type 2
                        // and zero otherwise. For example, labels ["A","C"] give two cells.
                        if (questionTypeModel.getType() == 1) {
                            return optionLabels.length;
                        } else if (questionTypeModel.getType() == 2) {
                            return 1;
                        } else
                            return 0;
                    }
                };

                optionRecycler.setAdapter(optionAdapter);
            } else {
                optionAdapter.notifyDataSetChanged();
            }

        }
    }

    private void setupImageRecycler() {
        // The grid is made visible on every call and set to four cells per row.
        imageRecycler.setVisibility(View.VISIBLE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(gridLayoutManager);

        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(IdRes2.img);
                    TextView textView = (TextView) holder.getView(IdRes2.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(IdRes2.relativeLayout);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Cells are sized in code rather than by the layout: width from getImageWidth,
                    // and height 30 px more to leave room for the caption.
                    lp.width = getImageWidth();
                    lp.height = getImageWidth() + 30;
                    lp.bottomMargin = 15;
                    relativeLayout.setLayoutParams(lp);
                    // The request URL is built from the stored path and the drawee's current width
                    // and height, using the WH image type.
                    simpleDraweeView.setImageURI(Utils.toUri(Utils.buildImageUrl(KeTangFenXiStuAnswerDetailActivity.this, imageUrls.get(position), simpleDraweeView.getWidth(), simpleDraweeView.getHeight(), Utils.IMGTYPE.WH)));
                    // The caption is the 1-based index over the total, so the second of three
                    // images reads "2/3".
                    textView.setText((position + 1) + "/" + imageUrls.size());
                }

                @Override
                protected int getLayoutId(int position) {
                    return LayoutRes2.item_ketangfenxi_zhuguanti_detail;
                }

                @Override
                public int getItemCount() {
                    return imageUrls.size();
                }
            };

            imageRecycler.setAdapter(imageAdapter);

            // Tapping any cell opens the photo pager over the whole imageUrls list, starting at
            // the tapped index.
            imageAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity.start(KeTangFenXiStuAnswerDetailActivity.this, TeacherUtils.buildPhotoList(KeTangFenXiStuAnswerDetailActivity.this, imageUrls), position);
                }
            });
        } else imageAdapter.notifyDataSetChanged();
    }

    private int getImageWidth() {
        // Display width is in pixels. For example, 1080 px gives (1080 - 145) / 4 = 233 after
        // integer division, so each cell is 233 by 263 px.
        return (getWindowManager().getDefaultDisplay().getWidth() - 145) / 4;
    }

    private int getBodyImageWidth() {
        // Same formula over three columns. For example, 1080 px gives 935 / 3 = 311 px per cell.
        return (getWindowManager().getDefaultDisplay().getWidth() - 145) / 3;
    }

    private void showBody(String body, HtmlWrapWebView bodyWebView) {
        // A body starting with "http" is read as a comma-separated list of image addresses and
        // shown as a grid. A null body goes to the HTML branch.
        if (body != null && body.startsWith("http")) {
            bodyWebView.setVisibility(View.GONE);
            // Two addresses separated by one comma give two cells, captioned "1/2" and "2/2".
            final String[] urls = body.split(",");
            bodyImageRecycler.setVisibility(View.VISIBLE);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            bodyImageRecycler.setLayoutManager(gridLayoutManager);
            // The adapter closes over the urls array of the call that created it. Later calls only
            // notify it.
            if (bodyImageAdapter == null) {
                bodyImageAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(IdRes2.img);
                        TextView textView = (TextView) holder.getView(IdRes2.tv_name);
                        textView.setText((position + 1) + "/" + urls.length);

                        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(IdRes2.relativeLayout);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.width = getBodyImageWidth();
                        lp.height = getBodyImageWidth() + 30;
                        lp.bottomMargin = 15;
                        relativeLayout.setLayoutParams(lp);
                        simpleDraweeView.setImageURI(Utils.toUri(Utils.buildImageUrl(KeTangFenXiStuAnswerDetailActivity.this, urls[position], simpleDraweeView.getWidth(), simpleDraweeView.getHeight(), Utils.IMGTYPE.WH)));
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return LayoutRes2.item_ketangfenxi_zhuguanti_detail;
                    }

                    @Override
                    public int getItemCount() {
                        return urls.length;
                    }
                };

                bodyImageRecycler.setAdapter(bodyImageAdapter);

                bodyImageAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The pager gets a list view over the same urls array and opens at the
                        // tapped cell.
                        PhotoPagerActivity.start(KeTangFenXiStuAnswerDetailActivity.this, TeacherUtils.buildPhotoList(KeTangFenXiStuAnswerDetailActivity.this, Arrays.asList(urls)), position);
                    }
                });
            } else bodyImageAdapter.notifyDataSetChanged();

        } else {
            // In the HTML branch the image grid is hidden. The model's body is loaded, or "暂无题干"
            // (no question body) when it is empty.
            bodyImageRecycler.setVisibility(View.GONE);
            bodyWebView.setVisibility(View.VISIBLE);
            bodyWebView.loadHtml(TextUtils.isEmpty(questionTypeModel.getBody()) ? "暂无题干" : questionTypeModel.getBody());
        }

    }

    /**
     * Sets the badge text, colour and background from question type, mode and judge code. The
     * codes differ by mode: in preview, 2 means unanswered and 3 means missed options; in graded
     * mode, 3 means unanswered and 2 means missed options. Any code not matched falls through to
     * the red "错误" (wrong) badge.
     */
    private void showJudgeState(int questionType) {
        if (questionType == 1) {
            // Preview mode never shows a score. Each state shows only its word.
            if (isPreviewMode()) {
                if (stuAnswerItem.getJudge() == 1) {
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 2) {
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 3) {
                    correctView.setText("漏选");
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                } else {
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }
            } else {
                // In graded mode hasScore replaces the word with score/fullscore, for example
                // "3/5", and keeps the colour of the state. Unanswered is always shown as a word.
                if (stuAnswerItem.getJudge() == 1) {//对
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 3) {
                    //未作答
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 2) {
                    //漏选
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("漏选");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                } else {
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }

                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }
            }
        } else if (questionType == 2) {
            // True/false has no missed-options state. In preview a code of 3 lands in the wrong
            // branch, and in graded mode a code of 2 does.
            if (isPreviewMode()) {
                if (stuAnswerItem.getJudge() == 1) {//正确
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 2) {//未作答
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else {//错误
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }
            } else {
                if (stuAnswerItem.getJudge() == 1) {//正确
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 3) {
                    //未作答
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else {
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }
            }
        } else {
            // Other types add 4 for "已阅" (reviewed) and 5 for "未批阅" (not marked), both grey, with
            // the same numbers in both modes.
            if (isPreviewMode()) {
                if (stuAnswerItem.getJudge() == 1) {
                    correctView.setText("正确");
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 2) {
                    //未作答
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 4) {
                    //已阅
                    correctView.setText("已阅");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 5) {
                    //未批阅
                    correctView.setText("未批阅");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else {
                    correctView.setText("错误");
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }

            } else {
                // Graded mode for other types. Only correct and wrong switch to score/fullscore
                // under hasScore; the grey states always show their words.
                if (stuAnswerItem.getJudge() == 1) {
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("正确");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._289B3C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                } else if (stuAnswerItem.getJudge() == 3) {
                    //未作答
                    correctView.setText("未作答");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 4) {
                    //已阅
                    correctView.setText("已阅");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else if (stuAnswerItem.getJudge() == 5) {
                    //未批阅
                    correctView.setText("未批阅");
                    correctView.setTextColor(getResources().getColor(ColorRes._333333));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                } else {
                    //错误
                    if (hasScore) {
                        correctView.setText(stuAnswerItem.getScore() + "/" + stuAnswerItem.getFullscore());
                    } else {
                        correctView.setText("错误");
                    }
                    correctView.setTextColor(getResources().getColor(ColorRes._E2443C));
                    correctView.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                }
            }
        }

    }

    /**
     * Returns "无" (none) for whichever judge code means unanswered in the current mode, and
     * otherwise the student's answer in readable form.
     */
    private String getAnswerText(StuAnswerItemModel mItem) {
        if (mItem.getQuestionType() == 1) {
            if (isPreviewMode()) {
                if (mItem.getJudge() == 2) {
                    return "无";
                } else {
                    return mItem.getAnswer();
                }
            } else {
                if (mItem.getJudge() == 3) {
                    return "无";
                } else {
                    return mItem.getAnswer();
                }
            }
        } else if (mItem.getQuestionType() == 2) {
            if (isPreviewMode()) {
                if (mItem.getJudge() == 2) {
                    return "无";
                } else {
                    // An answer of "0" maps to answerMarks[1]. Every other string, including an
                    // empty one, maps to answerMarks[0].
                    if (mItem.getAnswer().equals("0")) {
                        return AppConstants.answerMarks[1];
                    } else {
                        return AppConstants.answerMarks[0];
                    }
                }
            } else {
                if (mItem.getJudge() == 3) {
                    return "无";
                } else {
                    if (mItem.getAnswer().equals("0")) {
                        return AppConstants.answerMarks[1];
                    } else {
                        return AppConstants.answerMarks[0];
                    }
                }
            }
        } else {
            // Types other than 1 and 2 ignore the item's answer text and report only whether
            // imageUrls holds any image.
            if (imageUrls.size() > 0) {
                return "见下面图片";
            } else {
                return "无";
            }
        }
    }

    private boolean isPreviewMode() {
        // True only when the Intent passed type_id 1. A missing extra gives 0, which means graded
        // mode.
        return typeId == 1;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (viewId == IdRes2.linear_parse_open) {
            // The label text itself is the expand state. If it reads "展开" (expand), the analysis
            // is shown and the label becomes "收起" (collapse). Any other text hides the analysis
            // and resets the label, so the label and the visibility must stay in step.
            if (parseStateText.getText().equals("展开")) {
                parseStateIcon.setText(StringRes.icon_indicator_up);
                parseStateText.setText("收起");
                parseWebView.setVisibility(View.VISIBLE);
            } else {
                parseStateIcon.setText(StringRes.icon_indicator_down);
                parseStateText.setText("展开");
                parseWebView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps type numbers 1 to 5 to bracketed labels: choice, true/false, fill-in, solution and
     * essay. Any other number, including 0, gives "【其他】" (other).
     */
    private String getQuestionTypeLabel(int questionType) {
        if (questionType == 1) {
            return "【选择】";
        } else if (questionType == 2) {
            return "【判断】";
        } else if (questionType == 3) {
            return "【填空】";
        } else if (questionType == 4) {
            return "【解答】";
        } else if (questionType == 5) {
            return "【作文】";
        } else {
            return "【其他】";
        }
    }
}
