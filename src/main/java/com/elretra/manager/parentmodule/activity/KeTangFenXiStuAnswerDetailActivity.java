/*
 * Shows one question of a classroom analysis together with one student's answer to it.
 * loadQuestion reads the position, type id, title and score flag from the intent. It then takes
 * the question and the student answer at that same position from the two ParentDataCache lists, so
 * both lists must be filled and aligned before this screen opens. The question type picks the
 * layout: types 1 (choice) and 2 (true/false) use the objective section with an option grid, and
 * type 3 and above use the subjective section with a grid of answer pictures. bindJudgeState
 * styles the result badge, bindContent fills the body and analysis views, and tapping the parse
 * header toggles the analysis panel.
 */
package com.elretra.manager.parentmodule.activity;

import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.HtmlWrapWebView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.QuestionTypeModel;
import com.elretra.manager.parentmodule.response.StuAnswerItemModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.utils.ParentDataCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeTangFenXiStuAnswerDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index into both cached lists. It defaults to 0 when the extra is missing.
     */
    private int position;
    private int typeId;
    private String title;

    /**
     * When true, the result badge shows score/fullscore instead of a word for correct,
     * missed-selection and wrong answers.
     */
    private boolean hasScore;

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private TextView questionTitleView;
    private RecyclerView optionRecycler;
    private TextView correctView;
    private TextView stuAnswerView;
    private HtmlWrapWebView bodyWebView;
    private LinearLayout parseOpenLayout;
    private IconTextView parseStateIcon;
    private TextView parseStateText;
    private HtmlWrapWebView parseWebView;

    private LinearLayout subjectiveLayout;
    private LinearLayout objectiveLayout;
    private RecyclerView imageRecycler;
    private RecyclerView bodyImageRecycler;

    /**
     * Holds one label per character of the correct choice answer, with commas stripped. It is only
     * filled for type 1 questions and is read by the option grid.
     */
    private String[] optionLabels;
    private QuestionTypeModel questionModel;
    private StuAnswerItemModel stuAnswerModel;

    private BaseAdapter choiceAdapter;
    private BaseAdapter pictureAdapter;
    /**
     * Picture sources for a subjective answer. collectPictures fills it; the picture grid and
     * getAnswerText read it.
     */
    private List<String> pictureUrls = new ArrayList<>();
    private BaseAdapter bodyImageAdapter;

    @Override
    public int getLayoutResId() {
        return ParentResources.Layout.activity_ketangfenxi_stuanswer_detail;
    }

    @Override
    public void initView() {
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        questionTitleView = (TextView) findView(ParentResources.Id.tv_title);
        optionRecycler = (RecyclerView) findView(ParentResources.Id.recyclerView);

        correctView = (TextView) findView(ParentResources.Id.tv_correct);
        stuAnswerView = (TextView) findView(ParentResources.Id.tv_stu_answer);
        bodyWebView = (HtmlWrapWebView) findView(ParentResources.Id.tv_content);
        parseOpenLayout = (LinearLayout) findView(ParentResources.Id.linear_parse_open);
        parseStateIcon = (IconTextView) findView(ParentResources.Id.icon_parse_state);
        parseStateText = (TextView) findView(ParentResources.Id.tv_parse_state);
        parseWebView = (HtmlWrapWebView) findView(ParentResources.Id.tv_parse);

        subjectiveLayout = (LinearLayout) findView(ParentResources.Id.linear_zgt);
        objectiveLayout = (LinearLayout) findView(ParentResources.Id.keguan_layout);
        imageRecycler = (RecyclerView) findView(ParentResources.Id.recyclerImg);
        bodyImageRecycler = (RecyclerView) findView(ParentResources.Id.recycler_tigan);

        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        parseOpenLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        loadQuestion();
    }

    private void loadQuestion() {
        title = getIntent().getStringExtra("title");
        position = getIntent().getIntExtra("position", 0);
        typeId = getIntent().getIntExtra("type_id", 0);
        hasScore = getIntent().getBooleanExtra("isHasScore", false);
        titleView.setText(title);

        // get throws IndexOutOfBoundsException when the cache holds fewer than position+1 entries,
        // for example when it is empty.
        questionModel = ParentDataCache.getInstance().getQuestionList().get(position);

        if (questionModel.getType() == 1) {
            // An answer of "A,C" loses its commas to become "AC", giving the labels "A" and "C".
            // Each single character becomes one label.
            char[] options = questionModel.getAnswer().replace(",", "").toCharArray();
            optionLabels = new String[options.length];
            for (int i = 0; i < options.length; i++) {
                optionLabels[i] = options[i] + "";
            }
        }

        stuAnswerModel = ParentDataCache.getInstance().getStuAnswerList().get(position);
        // The badge branches on questionModel's type, while getAnswerText later branches on the
        // student answer's own question type.
        bindJudgeState(questionModel.getType());

        // Every type of 3 or more counts as subjective. Anything below 3, including 0, takes the
        // objective branch.
        if (questionModel.getType() >= 3) {
            subjectiveLayout.setVisibility(View.VISIBLE);
            objectiveLayout.setVisibility(View.GONE);
            // This must run before the answer text is built, because getAnswerText picks between
            // its two subjective texts from the size of pictureUrls.
            collectPictures();

            // In this branch the number, question name and answer text go into one label. The
            // objective branch splits them across questionTitleView and stuAnswerView.
            stuAnswerView.setText(questionModel.getsNumber() + ".【" + stuAnswerModel.getQuestionName() + "】" + "学生答案: " + getAnswerText(stuAnswerModel));
            showPictureSection();
        } else {
            objectiveLayout.setVisibility(View.VISIBLE);
            subjectiveLayout.setVisibility(View.GONE);

            questionTitleView.setText(questionModel.getsNumber() + ".【" + stuAnswerModel.getQuestionName() + "】");
            stuAnswerView.setText("学生答案: " + getAnswerText(stuAnswerModel));
        }

        // Runs for both branches. It also fills the option grid when the type is 1 or 2.
        bindContent();
    }

    private void showPictureSection() {
        bindPictureList();
    }

    private void collectPictures() {
        // Cleared first so that a repeated call does not append to earlier entries.
        pictureUrls.clear();
        if (!TextUtils.isEmpty(stuAnswerModel.getPictures())) {
            // A non-empty pictures string is added as one whole entry, not split. Only when it is
            // empty does the list fall back to the cache's picture list. When both are absent, the
            // list stays empty.
            pictureUrls.add(stuAnswerModel.getPictures());
        } else if (ParentDataCache.getInstance().getPictureUrls() != null) {
            pictureUrls.addAll(ParentDataCache.getInstance().getPictureUrls());
        }
    }

    private void bindContent() {
        bindBody(questionModel.getBody(), bodyWebView);// 题干
        // A missing analysis shows the placeholder 暂无解析 (no analysis). The colour value is passed
        // as the second argument.
        parseWebView.loadHtml(TextUtils.isEmpty(questionModel.getAnalysis()) ? "暂无解析" : questionModel.getAnalysis(), "#f7f7f7");//解析

        if (questionModel.getType() == 1 || questionModel.getType() == 2) {//选择、判断
            // Shows six options per row. A new layout manager is set on each call, even when the
            // adapter already exists.
            optionRecycler.setLayoutManager(new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false));
            if (choiceAdapter == null) {
                // Created once and reused; a later call only refreshes it. The item count and each
                // cell read questionModel and optionLabels at bind time, so they reflect whatever
                // those fields hold when refreshed.
                choiceAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTextView = (IconTextView) holder.getView(ParentResources.Id.icon_xuanxiang);
                        if (questionModel.getType() == 1) {//选择
                            // Cells show the labels of the correct answer, all drawn with the
                            // selected background. The student's own choice appears only in the
                            // answer text.
                            iconTextView.setText(optionLabels[position]);
                            iconTextView.setBackground(getResources().getDrawable(ParentResources.Drawable2.xuanzeti_selected_bg));
                            iconTextView.setTextColor(getResources().getColor(ParentResources.Color2.white));
                        } else if (questionModel.getType() == 2) {//判断
                            // An answer of "1" marks the statement as true and shows the right
                            // icon. Any other value shows the wrong icon.
                            if (questionModel.getAnswer().equals("1")) {//正确
                                iconTextView.setText(ParentResources.StringRes.icon_right);
                                iconTextView.setBackground(getResources().getDrawable(ParentResources.Drawable2.xuanzeti_selected_bg));
                                iconTextView.setTextColor(getResources().getColor(ParentResources.Color2.white));
                            } else {//错误
                                iconTextView.setText(ParentResources.StringRes.icon_wrong);
                                iconTextView.setBackground(getResources().getDrawable(ParentResources.Drawable2.xuanzeti_selected_bg));
                                iconTextView.setTextColor(getResources().getColor(ParentResources.Color2.white));
                            }
                        }
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ParentResources.Layout.item_xuanzeti;
                    }

                    @Override
                    public int getItemCount() {
                        // Type 1 gives one cell per label, for example 2 for "AC". Type 2 always
                        // gives one cell, and any other type gives none.
                        int count = 0;
                        if (questionModel.getType() == 1) {
                            count = optionLabels.length;
                        } else if (questionModel.getType() == 2) {
                            count = 1;
                        }
                        return count;
                    }
                };
                optionRecycler.setAdapter(choiceAdapter);
            } else {
                choiceAdapter.notifyDataSetChanged();
            }
        }
    }

    private void bindPictureList() {
        imageRecycler.setVisibility(View.VISIBLE);
        // Shows four pictures per row.
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(manager);
        if (pictureAdapter == null) {
            pictureAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(ParentResources.Id.img);
                    TextView nameView = (TextView) holder.getView(ParentResources.Id.tv_name);
                    RelativeLayout imgBackground = (RelativeLayout) holder.getView(ParentResources.Id.relativeLayout);
                    // Each cell is sized from the screen width. On a 1080-pixel display,
                    // getQuarterImageWidth gives (1080-145)/4 = 233, so the cell is 233 by 263
                    // with a 15-pixel bottom margin.
                    RelativeLayout.LayoutParams imgBack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imgBack.width = getQuarterImageWidth();
                    imgBack.height = getQuarterImageWidth() +30;
                    imgBack.bottomMargin = 15;

                    imgBackground.setLayoutParams(imgBack);
                    draweeView.setImageURI(Utils.toUri(Utils.getImageUrl(KeTangFenXiStuAnswerDetailActivity.this,
                            pictureUrls.get(position), draweeView.getWidth(), draweeView.getHeight(), Utils.IMGTYPE.WH)));
                    // The label is 1-based: the first of three pictures reads 1/3.
                    nameView.setText((position + 1) + "/" + pictureUrls.size());
                }

                @Override
                protected int getLayoutId(int position) {
                    return ParentResources.Layout.item_ketangfenxi_zhuguanti_detail;
                }

                @Override
                public int getItemCount() {
                    return pictureUrls.size();
                }
            };
            imageRecycler.setAdapter(pictureAdapter);
            // A tap opens the full-screen photo pager on the whole list, converted by
            // ParentUtils.toPhotoPaths, starting at the tapped index.
            pictureAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PhotoPagerActivity.start(KeTangFenXiStuAnswerDetailActivity.this, ParentUtils.toPhotoPaths(KeTangFenXiStuAnswerDetailActivity.this, pictureUrls), position);
                }
            });
        } else {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Integer division truncates: a 720-pixel screen gives (720-145)/4 = 143.
     */
    private int getQuarterImageWidth() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        return (width-145) / 4;
    }

    /**
     * Applies the same rule in thirds for the three-column body grid: a 1080-pixel screen gives
     * (1080-145)/3 = 311.
     */
    private int getThirdImageWidth() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        return (width-145) / 3;
    }

    private void bindBody(String body, HtmlWrapWebView bodyWebView) {
        // A body starting with http is taken as a comma-separated list of image URLs and shown as
        // a picture grid instead of HTML. A body of two URLs gives two cells, labelled 1/2 and
        // 2/2.
        if (body != null && body.startsWith("http")) {
            bodyWebView.setVisibility(View.GONE);
            final String[] urls = body.split(",");
            bodyImageRecycler.setVisibility(View.VISIBLE);
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            bodyImageRecycler.setLayoutManager(manager);
            // The adapter and its click listener keep the urls array from the call that created
            // them. When the adapter already exists, only notifyDataSetChanged runs.
            if (bodyImageAdapter == null) {
                bodyImageAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(ParentResources.Id.img);
                        TextView nameView = (TextView) holder.getView(ParentResources.Id.tv_name);
                        nameView.setText((position + 1) + "/" + urls.length);
                        RelativeLayout imgBackground = (RelativeLayout) holder.getView(ParentResources.Id.relativeLayout);
                        RelativeLayout.LayoutParams imgBack = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // Cells use the one-third width, so a 1080-pixel screen gives cells of 311
                        // by 341.
                        imgBack.width = getThirdImageWidth();
                        imgBack.height = getThirdImageWidth() +30;
                        imgBack.bottomMargin = 15;
                        imgBackground.setLayoutParams(imgBack);
                        Uri uri = Utils.toUri(Utils.getImageUrl(KeTangFenXiStuAnswerDetailActivity.this,
                                urls[position], draweeView.getWidth(), draweeView.getHeight(), Utils.IMGTYPE.WH));
                        draweeView.setImageURI(uri);
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ParentResources.Layout.item_ketangfenxi_zhuguanti_detail;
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
                        // Arrays.asList wraps urls as a fixed-size list so the photo pager gets
                        // the same order and indices as the grid.
                        PhotoPagerActivity.start(KeTangFenXiStuAnswerDetailActivity.this, ParentUtils.toPhotoPaths(KeTangFenXiStuAnswerDetailActivity.this, Arrays.asList(urls)), position);
                    }
                });
            } else {
                bodyImageAdapter.notifyDataSetChanged();
            }

        } else {
            bodyImageRecycler.setVisibility(View.GONE);
            bodyWebView.setVisibility(View.VISIBLE);
            // Reads questionModel.getBody() instead of the body parameter; both are the same value
            // from bindContent. A null body also reaches this branch and shows the placeholder.
            bodyWebView.loadHtml(TextUtils.isEmpty(questionModel.getBody()) ? "暂无题干" : questionModel.getBody());
        }
    }

    /**
     * Maps the student answer's judge code to the badge text, colour and background. Codes 1
     * (correct) and 2 (unanswered) mean the same for every type. Code 3 (missed selection) is only
     * recognised for type 1, and 4 (read) and 5 (not reviewed) only for types other than 1 and 2.
     * Any other code is styled as wrong.
     */
    private void bindJudgeState(int type) {
        //根据题型确定状态
        if (type == 1) {//选择
            if (stuAnswerModel.getJudge() == 1) {//正确
                // With scores the badge reads, for example, 2/5 from getScore and getFullscore.
                // The unanswered case always shows text, whatever hasScore is.
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("正确");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._289B3C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_green));
            } else if (stuAnswerModel.getJudge() == 2) {//未作答
                correctView.setText("未作答");
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._333333));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));
            } else if (stuAnswerModel.getJudge() == 3) {//漏选
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("漏选");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._E2443C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_red));
            } else {//错误
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("错误");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._E2443C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_red));
            }
        } else if (type == 2) {//判断
            // For true/false, a code of 3 has no branch of its own and falls through to the wrong
            // case.
            if (stuAnswerModel.getJudge() == 1) {//正确
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("正确");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._289B3C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_green));
            } else if (stuAnswerModel.getJudge() == 2) {//未作答
                correctView.setText("未作答");
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._333333));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));
            } else {//错误
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("错误");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._E2443C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_red));
            }
        } else {//其他
            if (stuAnswerModel.getJudge() == 1) {//正确
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("正确");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._289B3C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_green));
            } else if (stuAnswerModel.getJudge() == 2) {//未作答
                correctView.setText("未作答");
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._333333));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));
            } else if (stuAnswerModel.getJudge() == 4) {//已阅
                correctView.setText("已阅");
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._333333));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));
            } else if (stuAnswerModel.getJudge() == 5) {//未批阅
                correctView.setText("未批阅");
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._333333));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_gray));
            } else {//错误
                if (hasScore) {
                    correctView.setText(stuAnswerModel.getScore() + "/" + stuAnswerModel.getFullscore());
                } else {
                    correctView.setText("错误");
                }
                correctView.setTextColor(getResources().getColor(ParentResources.Color2._E2443C));
                correctView.setBackground(getResources().getDrawable(ParentResources.Drawable2.bg_rectangle_radius_red));
            }
        }
    }

    /**
     * Branches on the student answer's own question type, not on questionModel. Code 2
     * (unanswered) gives 无 (none) for both choice and true/false.
     */
    private String getAnswerText(StuAnswerItemModel stuAnswerModel) {
        if (stuAnswerModel.getQuestionType() == 1) {//选择
            if (stuAnswerModel.getJudge() == 2) return "无";//根据判定状态设置答案
            return stuAnswerModel.getAnswer();
        } else if (stuAnswerModel.getQuestionType() == 2) {//判断
            if (stuAnswerModel.getJudge() == 2) return "无";
            // An answer of "0" maps to answerMarks[1]; any other value maps to answerMarks[0].
            return stuAnswerModel.getAnswer().equals("0") ? AppConstants.answerMarks[1] : AppConstants.answerMarks[0];
        } else {//主观题
            // Reads pictureUrls, so the result reflects the most recent collectPictures run.
            if (pictureUrls.size() > 0) {
                return "见下面图片";
            } else {
                return "无";
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.normal_topbar_back) {
            onBackPressed();
        } else if (id == ParentResources.Id.linear_parse_open) {
            // The panel's state is carried by the label text. When the label reads 展开 (expand),
            // the panel opens and the label becomes 收起; any other text closes it and restores 展开.
            // Changing either label string means changing both places.
            if (parseStateText.getText().equals("展开")) {
                parseStateIcon.setText(ParentResources.StringRes.icon_indicator_up);
                parseStateText.setText("收起");
                parseWebView.setVisibility(View.VISIBLE);
            } else {
                parseStateIcon.setText(ParentResources.StringRes.icon_indicator_down);
                parseStateText.setText("展开");
                parseWebView.setVisibility(View.GONE);
            }
        }
    }
}
