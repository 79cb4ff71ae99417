/*
 * Shows the classroom-analysis statistics for one question, which is taken from the shared
 * AnswerCache list at the index passed in the launching intent. initQuestion reads the intent
 * extras, turns a choice answer into option letters, and for types 3 to 5 starts a request for
 * students' submitted pictures. showQuestionInfo then fills in the header, the rate, the body and
 * the analysis, and sets up the option grid and the per-student answer list. When the request
 * returns, buildPictureLists fills two parallel lists (pictures and student names) that
 * showStudentPictures binds into a four-column grid. onClick toggles the collapsible answer-detail
 * and analysis sections.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.HtmlWrapWebView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeTangFenXiTiMuTongJiDetailModel;
import com.elretra.manager.teachermodule.response.QuestionTypeModel;
import com.elretra.manager.teachermodule.utils.AnswerCache;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own click listener; initView registers it on the back icon and on the two
 * expand/collapse rows, and onClick tells them apart by view id.
 */
public class KeTangFenXiTiMuTongJiDetailActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backIcon;
    private MarqueeTextView topbarTitle;
    private TextView titleText;
    private RecyclerView optionRecycler;
    private TextView correctLabel;
    private TextView percentText;
    private HtmlWrapWebView bodyWebView;
    private LinearLayout parseOpenLayout;
    private IconTextView parseStateIcon;//展开或收起
    private TextView parseStateText;
    private HtmlWrapWebView parseWebView;
    private LinearLayout openLayout;
    private IconTextView stateIcon;
    private TextView stateText;
    private RecyclerView detailRecycler;
    private RecyclerView imageRecycler;
    private RecyclerView tiganRecycler;
    private RelativeLayout zgtLayout;

    private String title;
    /**
     * Index of this question in AnswerCache's question list; it selects questionModel in
     * initQuestion.
     */
    private int position;
    private String typeId;
    private String contentId;
    private String questionItemId;
    private QuestionTypeModel questionModel;
    private KeTangFenXiTiMuTongJiDetailModel detailModel;
    /**
     * Set only for type 1: one single-character string per character of the correct answer, read
     * by the option grid.
     */
    private String[] answers;//选项
    private BaseAdapter optionAdapter;//选择题选项列表
    private BaseAdapter studentAdapter;//主观题交卷列表
    private BaseAdapter imageAdapter;//题干图片列表
    private BaseAdapter answerAdapter;//学生答案列表
    private List<String> pictureList;//单个学生的图片列表
    /**
     * Holds one entry per student who has pictures for this question, and stays index-aligned with
     * studentNames; the student grid binds both by the same position.
     */
    private List<List<String>> pictureLists;//各学生的图片列表
    private List<String> studentNames;
    /**
     * When true the rate label reads as a score rate instead of a correct rate.
     */
    private boolean hasScore;

    private View parseLine;
    private View detailLine;

    @Override
    public int getLayoutResId() {
        return ResourceIds.LayoutRes2.activity_ke_tang_fen_xi_ti_mu_tong_ji_detail;
    }

    @Override
    public void initView() {
        // Each lookup is cast to the widget type the layout is expected to hold, so changing a
        // view type in the layout needs a matching change here.
        backIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        topbarTitle = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        titleText = (TextView) findView(ResourceIds.IdRes2.tv_title);
        optionRecycler = (RecyclerView) findView(ResourceIds.IdRes2.recyclerView);
        correctLabel = (TextView) findView(ResourceIds.IdRes2.tv_correct_name);
        percentText = (TextView) findView(ResourceIds.IdRes2.tv_percent);
        bodyWebView = (HtmlWrapWebView) findView(ResourceIds.IdRes2.tv_content);
        parseOpenLayout = (LinearLayout) findView(ResourceIds.IdRes2.linear_parse_open);
        parseStateIcon = (IconTextView) findView(ResourceIds.IdRes2.icon_parse_state);
        parseStateText = (TextView) findView(ResourceIds.IdRes2.tv_parse_state);
        parseWebView = (HtmlWrapWebView) findView(ResourceIds.IdRes2.tv_parse);
        openLayout = (LinearLayout) findView(ResourceIds.IdRes2.linear_open);
        stateIcon = (IconTextView) findView(ResourceIds.IdRes2.icon_state);
        stateText = (TextView) findView(ResourceIds.IdRes2.tv_state);
        detailRecycler = (RecyclerView) findView(ResourceIds.IdRes2.detailRecycler);
        zgtLayout = (RelativeLayout) findView(ResourceIds.IdRes2.linear_zgt);
        imageRecycler = (RecyclerView) findView(ResourceIds.IdRes2.recyclerImg);
        tiganRecycler = (RecyclerView) findView(ResourceIds.IdRes2.recycler_tigan);
        parseLine = findView(ResourceIds.IdRes2.line_parse);
        detailLine = findView(ResourceIds.IdRes2.line_detail);

        backIcon.setOnClickListener(this);
        openLayout.setOnClickListener(this);
        parseOpenLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // All setup runs from the intent and the cache, so it runs once per launch.
        initQuestion();
    }

    private void initQuestion() {
        title = getIntent().getStringExtra("title");
        // Defaults to 0 when the extra is absent, which then selects the first cached question.
        position = getIntent().getIntExtra("position", 0);//该题的position
        typeId = getIntent().getStringExtra("type_id");
        contentId = getIntent().getStringExtra("content_id");
        questionItemId = getIntent().getStringExtra("question_item_id");
        hasScore = getIntent().getBooleanExtra("isHasScore", false);
        topbarTitle.setText(title);
        // Fails if the cache list is shorter than position, so the caller must fill AnswerCache
        // before it launches this screen.
        questionModel = AnswerCache.getInstance().getQuestionList().get(position);
        if (questionModel.getType() == 1) {//选择题
            // Each character becomes one option chip; for example an answer of "AC" gives answers
            // = ["A", "C"] and two chips.
            char[] answerChars = questionModel.getAnswer().toCharArray();
            answers = new String[answerChars.length];
            for (int i = 0; i < answerChars.length; i++) {
                answers[i] =  (answerChars[i]) + "";
            }
        }
        // Types 3, 4 and 5 (fill-in, worked answer and composition, going by getTypeLabel) are the
        // only ones that fetch student pictures. Both branches leave the detail list visible.
        if (questionModel.getType() == 3 || questionModel.getType() == 4 || questionModel.getType() == 5) {
            detailRecycler.setVisibility(View.VISIBLE);
            requestStudentDetail();
        } else {
            detailRecycler.setVisibility(View.VISIBLE);
        }
        showQuestionInfo();
    }

    private void requestStudentDetail() {
        // Sends type_id and content_id from the intent together with a fixed header. The request
        // is tagged with this activity.
        HttpRequests.createSchoolTokenRequest(this, "lesson_record/exercise_student_detail").tag(this)
                .addHeader("k12av", "1.1")
                .addParams("type_id", String.valueOf(typeId))
                .addParams("content_id", String.valueOf(contentId))
                .build().execute(new BaseHttpCallback<BaseModel<KeTangFenXiTiMuTongJiDetailModel>>() {
            // The lists must be built before showStudentPictures runs, because its adapter reads
            // pictureLists and studentNames directly.
            public void handleModel(BaseModel<KeTangFenXiTiMuTongJiDetailModel> result) {
                detailModel = result.getData();
                buildPictureLists();
                showStudentPictures();
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onSuccess(BaseModel<KeTangFenXiTiMuTongJiDetailModel> o) {
                handleModel(o);
            }

            @Override
            public void onNoData(ws_ret result) {
                // Empty-data and failure results both surface the server message anchored to the
                // expand row. The picture grid then stays unpopulated.
                showMessage(openLayout, result.getMsg());
            }

            @Override
            public void onFail(ws_ret result) {
                showMessage(openLayout, result.getMsg());
            }
        });
    }

    private void buildPictureLists() {
        // Both lists are recreated on every response, so a later response replaces earlier results
        // rather than adding to them.
        pictureLists = new ArrayList<>();
        studentNames = new ArrayList<>();
        if (detailModel.getList() != null && detailModel.getList().size() != 0) {
            for (int i = 0; i < detailModel.getList().size(); i++) {
                //图片列表
                pictureList = new ArrayList<>();
                if (detailModel.getList().get(i).getQuestions() != null && detailModel.getList().get(i).getQuestions().size() != 0) {
                    for (int j = 0; j < detailModel.getList().get(i).getQuestions().size(); j++) {
                        // Matches by comparing the string form of each submitted question's item
                        // id with the question_item_id extra.
                        if (questionItemId.equals(String.valueOf(detailModel.getList().get(i).getQuestions().get(j).getQuestion_item_id()))) {
                            // Prefers this question's comma-separated picture string; for example
                            // "a.jpg,b.jpg" gives two entries.
                            if (!TextUtils.isEmpty(detailModel.getList().get(i).getQuestions().get(j).getPictures())) {//优先取该题的图片
                                pictureList.addAll(Arrays.asList(detailModel.getList().get(i).getQuestions().get(j).getPictures().split(",")));
                                pictureLists.add(pictureList);
                            } else if (detailModel.getList().get(i).getPictures() != null && detailModel.getList().get(i).getPictures().size() != 0) {
                                pictureList.addAll(detailModel.getList().get(i).getPictures());
                                pictureLists.add(pictureList);
                            } else {
                                // With no pictures at all, no entry is added and the name is
                                // skipped too, which keeps studentNames aligned with pictureLists.
                                break;
                            }
                            // A name is added only after a picture list was added for the same
                            // student, so index i in both lists refers to one student.
                            studentNames.add(detailModel.getList().get(i).getStudent_name());
                        }
                    }
                }
            }
        }
    }

    private int getThreeColumnWidth() {
        // Worked example: a 1080-pixel-wide display gives (1080 - 145) / 3 = 311 pixels per cell.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        return (w - 145) / 3;
    }

    private void showQuestionBody(String bodyString, HtmlWrapWebView webView) {
        // A body that begins with "http" is treated as a comma-separated list of image URLs and
        // shown as a three-column grid in place of the web view.
        if (bodyString != null && bodyString.startsWith("http")) {//图片地址
            webView.setVisibility(View.GONE);
            tiganRecycler.setVisibility(View.VISIBLE);
            final String[] urls = bodyString.split(",");
            GridLayoutManager manager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            tiganRecycler.setLayoutManager(manager);
            // The adapter is built only once, and it keeps the urls array from the call that
            // created it.
            if (imageAdapter == null) {
                imageAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        SimpleDraweeView image = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.img);
                        TextView name = (TextView) holder.getView(ResourceIds.IdRes2.tv_name);
                        // Shows the position as a counter; for example the first of three images
                        // reads "1/3".
                        name.setText(position + 1 + "/" + urls.length);
                        RelativeLayout relativeLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.relativeLayout);
                        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams
                                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        lay.width = getThreeColumnWidth();
                        // Each cell is as wide as one column and 30 pixels taller, with a 15-pixel
                        // bottom gap.
                        lay.height = getThreeColumnWidth() + 30;
                        lay.bottomMargin = 15;
                        relativeLayout.setLayoutParams(lay);
                        image.setImageURI(Utils.toUri(Utils.buildImageUrl(KeTangFenXiTiMuTongJiDetailActivity.this, urls[position], image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ResourceIds.LayoutRes2.item_ketangfenxi_zhuguanti_detail;
                    }

                    @Override
                    public int getItemCount() {
                        return urls.length;
                    }
                };
                tiganRecycler.setAdapter(imageAdapter);

                imageAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        //图片点击
                        PhotoPagerActivity.launch(KeTangFenXiTiMuTongJiDetailActivity.this, TeacherUtils.buildPhotoList(KeTangFenXiTiMuTongJiDetailActivity.this, Arrays.asList(urls)),position);
                    }
                });
            }
        } else {//文本
            tiganRecycler.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            // Reads the body from questionModel, not from the parameter; the only caller passes
            // that same value. An empty body shows a placeholder text.
            webView.setHtml(TextUtils.isEmpty(questionModel.getBody()) ? "暂无题干" : questionModel.getBody());
        }
    }

    private void showQuestionInfo() {
        if (hasScore) {
            // The label wording depends on hasScore; the number shown in percentText is the same
            // either way.
            correctLabel.setText("得分率:");
        } else {
            correctLabel.setText("正确率:");
        }
        // For example, sNumber 3 with type 1 gives "3.【选择】".
        titleText.setText(questionModel.getsNumber() + "." + getTypeLabel(questionModel.getType()));
        percentText.setText(questionModel.getRate() + "%");
        showQuestionBody(questionModel.getBody(), bodyWebView);
        // Shows a placeholder when there is no analysis, on a light grey background.
        parseWebView.setHtml(TextUtils.isEmpty(questionModel.getAnalysis()) ? "暂无解析" : questionModel.getAnalysis(), "#f7f7f7");

        // Choice and true/false questions get a four-column grid of correct-answer chips and a
        // list built from getAnswerList. Other types use getSubjectAnswerList.
        if (questionModel.getType() == 1 || questionModel.getType() == 2) {
            GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            optionRecycler.setLayoutManager(manager);
            if (optionAdapter == null) {
                optionAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        IconTextView iconText = (IconTextView) holder.getView(ResourceIds.IdRes2.icon_xuanxiang);
                        if (questionModel.getType() == 1) {
                            // Every chip for a choice question is drawn in the selected style,
                            // because each one is a correct answer.
                            iconText.setText(answers[position]);
                            iconText.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.xuanzeti_selected_bg));
                            iconText.setTextColor(getResources().getColor(ResourceIds.ColorRes.white));
                        } else if (questionModel.getType() == 2) {//判断题1/0；正确错误
                            // A true/false answer of "1" shows the right icon, and any other value
                            // shows the wrong icon.
                            if (questionModel.getAnswer().equals("1")) {//正确
                                iconText.setText(ResourceIds.StringRes.icon_right_normal_copy);
                                iconText.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.xuanzeti_selected_bg));
                                iconText.setTextColor(getResources().getColor(ResourceIds.ColorRes.white));
                            } else {
                                iconText.setText(ResourceIds.StringRes.icon_error_normal_copy);
                                iconText.setBackground(getResources().getDrawable(ResourceIds.DrawableRes.xuanzeti_selected_bg));
                                iconText.setTextColor(getResources().getColor(ResourceIds.ColorRes.white));
                            }
                        }

                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ResourceIds.LayoutRes2.item_xuanzeti;
                    }

                    @Override
                    public int getItemCount() {
                        // The count follows the type: one chip per answer letter for type 1, a
                        // single chip for type 2, and none otherwise.
                        if (questionModel.getType() == 1) {
                            return answers.length;
                        } else if (questionModel.getType() == 2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
                optionRecycler.setAdapter(optionAdapter);
            } else {
                optionAdapter.notifyDataSetChanged();
            }

            LinearLayoutManager managerRecycer = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            managerRecycer.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(managerRecycer);
            if (answerAdapter == null) {
                answerAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTitle = (IconTextView) holder.getView(ResourceIds.IdRes2.icon_title);
                        TextView nameTitle = (TextView) holder.getView(ResourceIds.IdRes2.tv_name);
                        // A student answer of "1" or "0" is drawn as the right or wrong icon, and
                        // any other text (for example an option letter) is shown as it is.
                        if (questionModel.getAnswerList().get(position).getText().equals("1")) {//正确
                            iconTitle.setText(ResourceIds.StringRes.icon_right_normal_copy);
                        } else if (questionModel.getAnswerList().get(position).getText().equals("0")) {//错误
                            iconTitle.setText(ResourceIds.StringRes.icon_error_normal_copy);
                        } else {
                            iconTitle.setText(questionModel.getAnswerList().get(position).getText());//选项
                        }
                        nameTitle.setText(questionModel.getAnswerList().get(position).getStudent());
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ResourceIds.LayoutRes2.item_dati_detail;
                    }

                    @Override
                    public int getItemCount() {
                        return questionModel.getAnswerList().size();
                    }
                };
                detailRecycler.setAdapter(answerAdapter);
            } else {
                answerAdapter.notifyDataSetChanged();
            }
        } else {//主观题
            // Uses the same item layout and icon mapping as the objective branch, but reads the
            // subjective answer list.
            detailRecycler.setVisibility(View.VISIBLE);
            LinearLayoutManager managerRecycer = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            managerRecycer.setAutoMeasureEnabled(true);
            detailRecycler.setLayoutManager(managerRecycer);
            if (answerAdapter == null) {
                answerAdapter = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        IconTextView iconTitle = (IconTextView) holder.getView(ResourceIds.IdRes2.icon_title);
                        TextView nameTitle = (TextView) holder.getView(ResourceIds.IdRes2.tv_name);
                        if (questionModel.getSubjectAnswerList().get(position).getText().equals("1")) {//正确
                            iconTitle.setText(ResourceIds.StringRes.icon_right_normal_copy);
                        } else if (questionModel.getSubjectAnswerList().get(position).getText().equals("0")) {//错误
                            iconTitle.setText(ResourceIds.StringRes.icon_error_normal_copy);
                        } else {
                            iconTitle.setText(questionModel.getSubjectAnswerList().get(position).getText());//选项
                        }
                        nameTitle.setText(questionModel.getSubjectAnswerList().get(position).getStudent());
                    }

                    @Override
                    protected int getLayoutId(int position) {
                        return ResourceIds.LayoutRes2.item_dati_detail;
                    }

                    @Override
                    public int getItemCount() {
                        return questionModel.getSubjectAnswerList().size();
                    }
                };
                detailRecycler.setAdapter(answerAdapter);
            } else {
                answerAdapter.notifyDataSetChanged();
            }
        }
    }

    private int getFourColumnWidth() {
        // Worked example: a 1080-pixel-wide display gives (1080 - 145) / 4 = 233 pixels per cell.
        int w = getWindowManager().getDefaultDisplay().getWidth();
        return (w - 145) / 4;
    }

    private void showStudentPictures() {
        // Called only from the response handler, after buildPictureLists, so both lists are
        // non-null here.
        imageRecycler.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        imageRecycler.setLayoutManager(manager);
        if (studentAdapter == null) {
            studentAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView image = (SimpleDraweeView) holder.getView(ResourceIds.IdRes2.img);
                    TextView textView = (TextView) holder.getView(ResourceIds.IdRes2.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.relativeLayout);
                    RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    lay.width = getFourColumnWidth();
                    lay.height = getFourColumnWidth() + 30;
                    lay.bottomMargin = 15;
                    relativeLayout.setLayoutParams(lay);
                    // Each student's cell previews only the first picture. get(0) is safe because
                    // buildPictureLists adds only non-empty lists.
                    image.setImageURI(Utils.toUri(Utils.buildImageUrl(KeTangFenXiTiMuTongJiDetailActivity.this, pictureLists.get(position).get(0), image.getWidth(), image.getHeight(), Utils.IMGTYPE.WH)));
                    // Appends the count with no separator, for example a name followed by "3张" for
                    // three pictures.
                    textView.setText(studentNames.get(position) + pictureLists.get(position).size() + "张");
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_ketangfenxi_zhuguanti_detail;
                }

                @Override
                public int getItemCount() {
                    return pictureLists.size();
                }
            };
            imageRecycler.setAdapter(studentAdapter);
            studentAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    //图片点击
                    PhotoPagerActivity.launch(KeTangFenXiTiMuTongJiDetailActivity.this, TeacherUtils.buildPhotoList(KeTangFenXiTiMuTongJiDetailActivity.this, pictureLists.get(position)), 0);
                }
            });
        } else {
            studentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {//返回
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.linear_open) {//展开收起点击
            // The label text itself holds the state: "展开" means collapsed, and any other text is
            // treated as expanded.
            if (stateText.getText().equals("展开")) {
                stateIcon.setText(ResourceIds.StringRes.icon_indicator_up);
                stateText.setText("收起");
                // For choice and true/false questions only the answer list and its divider are
                // toggled. For other types the picture section and the answer list are toggled.
                if (questionModel.getType() == 1 || questionModel.getType() == 2) {//如果是选择判断则不显示主观题图片缩略图
                    detailRecycler.setVisibility(View.VISIBLE);
                    detailLine.setVisibility(View.VISIBLE);
                } else {
                    zgtLayout.setVisibility(View.VISIBLE);
                    detailRecycler.setVisibility(View.VISIBLE);
                }

            } else {
                stateIcon.setText(ResourceIds.StringRes.icon_indicator_down);
                stateText.setText("展开");
                if (questionModel.getType() == 1 || questionModel.getType() == 2) {//如果是选择判断则不显示主观题图片缩略图
                    detailRecycler.setVisibility(View.GONE);
                    detailLine.setVisibility(View.GONE);
                } else {
                    zgtLayout.setVisibility(View.GONE);
                    detailRecycler.setVisibility(View.GONE);
                }
            }
        } else if (id == ResourceIds.IdRes2.linear_parse_open) {//解析展开收起点击
            // The analysis toggle works the same way and shows or hides the analysis web view with
            // its divider.
            if (parseStateText.getText().equals("展开")) {
                parseStateIcon.setText(ResourceIds.StringRes.icon_indicator_up);
                parseStateText.setText("收起");
                parseWebView.setVisibility(View.VISIBLE);
                parseLine.setVisibility(View.VISIBLE);
            } else {
                parseStateIcon.setText(ResourceIds.StringRes.icon_indicator_down);
                parseStateText.setText("展开");
                parseWebView.setVisibility(View.GONE);
                parseLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the numeric type to a bracketed label, and any code outside 1 to 5 gets the "other"
     * label.
     */
    private String getTypeLabel(int type) {
        if (type == 1) {
            return "【选择】";
        } else if (type == 2) {
            return "【判断】";
        } else if (type == 3) {
            return "【填空】";
        } else if (type == 4) {
            return "【解答】";
        } else if (type == 5) {
            return "【作文】";
        }
        return "【其他】";
    }
}
