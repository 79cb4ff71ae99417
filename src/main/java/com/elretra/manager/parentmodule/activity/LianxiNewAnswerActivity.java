/*
 * Runs one timed answering session for an exercise: it flattens the question tree passed in the
 * launching intent into one row per answerable item, shows objective choices as tappable option
 * strips and, when the exercise has subjective parts, a final grid of photo answers. The row list
 * and the elapsed-seconds counter are saved to preferences under keys built from school, user,
 * student and exercise when the screen is destroyed before a successful submit, and are read back
 * on the next visit. Submitting checks every objective row has a selection, serialises the answers
 * to JSON, compresses and uploads each photo, and posts everything once every upload has returned.
 * A successful post clears the saved draft and opens a result screen whose result is passed back
 * to this screen's caller.
 */
package com.elretra.manager.parentmodule.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;
import com.elretra.manager.parentmodule.response.LianxiPutModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.DialogHelper;
import com.elretra.manager.parentmodule.widget.TipDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click listener for the top bar and commit button, and the touch listener that
 * lets the question button be dragged or tapped.
 */
public class LianxiNewAnswerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private RecyclerView answerList;
    private RecyclerView optionRecycler;
    private RecyclerView zhuguanRecycler;
    private TextView questionButton;
    private IconTextView attachButton;
    private Button commitButton;
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private BaseAdapter commitAdapter;
    private BaseAdapter imageAdapter;
    /**
     * Flattened rows, one per answerable item plus one header row for each item that has children;
     * adapter positions index straight into this list.
     */
    private List<LianxiMyAnswerModel.QuestionBean.DetailsBean> detailList = new ArrayList<>();
    /**
     * Rebuilt by collectObjectiveAnswers on each submit; holds one entry per objective row without
     * children.
     */
    private List<LianxiPutModel> putModels = new ArrayList<>();
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    /**
     * Question tree from the intent; it is the source for detailList on a first visit and is
     * forwarded to the stem and attachment screens.
     */
    private LianxiMyAnswerModel answerModel;

    /**
     * answerJson stays empty when the exercise has no objective part, and the empty string is then
     * sent as answer_data.
     */
    private String exerciseId, answerJson = "", questionType;
    /**
     * The next value the title will show; each timer tick displays it and then adds one, so it
     * also counts the seconds sent as size on submit.
     */
    private int elapsedSeconds = 0;
    /**
     * Comma-joined URLs of the uploaded photos, built just before posting.
     */
    private String answerPicUrls = "";

    /**
     * Caps the photo grid; the picker is asked for only the remaining slots.
     */
    private final int maxImages = 9;
    private List<String> imagePaths = new ArrayList<>();
    private SparseArray<String> localImages = new SparseArray<>();
    /**
     * Upload results keyed by the photo's index in imagePaths, so answers that come back out of
     * order still join in selection order.
     */
    private SparseArray<String> uploadedUrls = new SparseArray<>();

    private DisplayMetrics displayMetrics;
    /**
     * downRaw holds the pointer position from the previous drag event, startRaw the position at
     * the press, upRaw the position at release.
     */
    private int downRawX, downRawY, upRawX, upRawY, startRawX, startRawY;
    private boolean showTip = false;
    private TimerTask answerTimerTask;
    /**
     * One timer serves the whole screen; onDestroy cancels it, so it cannot be rescheduled after
     * that.
     */
    private Timer timer = new Timer();
    /**
     * Created on the thread that builds the activity, so ticks posted through it update the title
     * on that thread instead of the timer thread.
     */
    private Handler handler = new Handler();
    /**
     * Stays false while an exit dialog is on screen so repeated back presses do not stack dialogs.
     */
    boolean exitDialogEnabled = true;
    /**
     * Set only after a successful post; it stops onDestroy from writing the draft back after it
     * was cleared.
     */
    private boolean answerSubmitted = false;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_lx_answer_commit;
    }

    @Override
    public void initView() {
        titleView = findView(ParentResources.Id.normal_topbar_title);
        backButton = findView(ParentResources.Id.normal_topbar_back);
        answerList = findView(ParentResources.Id.lx_answer_recycle);
        questionButton = findView(ParentResources.Id.lx_answer_button);
        commitButton = findView(ParentResources.Id.lx_answer_commit_button);
        attachButton = findView(ParentResources.Id.normal_topbar_right2);

        backButton.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initData() {
        // Both models come in as Serializable extras; detailModel's exist_subject and
        // exist_objective flags decide the grid row, the submit path and the result screen.
        detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("modeldetail");
        answerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("model");
        questionType = getIntent().getStringExtra("question_type");
        exerciseId = getIntent().getStringExtra("exercise_id");
        displayMetrics = getResources().getDisplayMetrics();

        // Draft key: school code, user id, student uid and exercise id concatenated, so each
        // student's draft for each exercise is kept apart; it lives in a static field that
        // postAnswer reads later.
        AppConstants.dataKeyName = SessionManager.getInstance().getSchool(this).getSchool_code()
                + SessionManager.getInstance().getUser(this).getUser_id()+ SessionManager.getInstance().getUser(this).getDetails().getStudent_uid()+ exerciseId;

        // Time key is the draft key with "1" appended, so the two preferences never collide.
        AppConstants.timeKeyName = SessionManager.getInstance().getSchool(this).getSchool_code()
                + SessionManager.getInstance().getUser(this).getUser_id()+ SessionManager.getInstance().getUser(this).getDetails().getStudent_uid()+ exerciseId+ "1";

        //操作指导提示，question_type 为 2 时不显示
        showTip = PrefsHelper.getBoolean(this, "LIANXITISHI", false);
        // The tip is shown only on the first visit and never for question type 2; when shown, the
        // timer starts from its button instead of here, so time is not counted while the tip is
        // open.
        if (!showTip && !questionType.equals("2")) {
            showTipDialog();
        } else {
            // Fixed-rate tick every 1000 ms starting at once; the tick only posts to the handler
            // because views must not be touched from the timer thread.
            timer.schedule(answerTimerTask = new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void run() {
                            titleView.setText("作答中 " + Utils.formatTime(elapsedSeconds));
                            elapsedSeconds++;
                        }
                    });

                }
            }, 0, 1000);
        }

        // A missing (-1) or zero saved time leaves the counter at 0; any other value resumes one
        // lower, because the saved value is the next number the title would have shown. Example:
        // saved 31 resumes at 30.
        if(PrefsHelper.getInt(this, AppConstants.timeKeyName, -1)==0||PrefsHelper.getInt(this, AppConstants.timeKeyName, -1)==-1){
        }else {
            elapsedSeconds =PrefsHelper.getInt(this, AppConstants.timeKeyName, -1)-1;
        }
        // No saved draft means a first visit, so rows are built from answerModel; otherwise the
        // saved rows, with their selections, are restored as they were.
        if(PrefsHelper.getObject(this, AppConstants.dataKeyName)==null){
            if (answerModel != null && answerModel.getQuestion() != null && answerModel.getQuestion() != null) {
                for (LianxiMyAnswerModel.QuestionBean question : answerModel.getQuestion()) {
                    if (question != null) {
                        for (LianxiMyAnswerModel.QuestionBean.DetailsBean details : question.getDetails()) {
                            if (details != null) {
                                // An item with children yields a header row that keeps the
                                // children and has no answer list, followed by one row per child;
                                // the header only shows its number and takes no clicks.
                                if (details.getChild() != null && details.getChild().size() != 0) {
                                    detailList.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(null, question.getType_id(), details.getQuestion_item_id(), details.getNumber(), details.getUuid(), details.getOption(), details.getAnswer(),
                                            details.getMy_answer(), details.getIs_right(), details.getVoice_key(), details.getVoice_size(), details.getIf_evaluate(), details.getMy_score(), details.getScore(), details.getWeike(), details.getChild()));

                                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean myChild : details.getChild()) {
                                        List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answers = new ArrayList<>();
                                        if (answers != null) {
                                            answers.clear();
                                        }
                                        // The answer list depends on the parent question's type:
                                        // type 1 gets one unselected entry per option, type 2 gets
                                        // "1" and "0", types 3 and 4 get a single null placeholder
                                        // and show no option strip.
                                        if (question.getType_id() == 1) {
                                            // The option count arrives as a string and is parsed
                                            // here, so a non-numeric value throws. Example: option
                                            // "4" gives four entries labelled by
                                            // Utils.optionLabel(0) to optionLabel(3).
                                            for (int i = 0; i < Integer.parseInt(myChild.getOption()); i++) {
                                                answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List(Utils.optionLabel(i), false));
                                            }
                                        } else if (question.getType_id() == 2) {
                                            answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("1", false));
                                            answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("0", false));
                                        } else if (question.getType_id() == 3 || question.getType_id() == 4) {
                                            answers.add(null);
                                        }
                                        detailList.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(answers, question.getType_id(), myChild.getQuestion_item_id(), myChild.getNumber(), myChild.getUuid(), myChild.getOption(), myChild.getAnswer(),
                                                myChild.getMy_answer(), myChild.getIs_right(), myChild.getVoice_key(), myChild.getVoice_size(), myChild.getIf_evaluate(), myChild.getMy_score(), myChild.getScore(), myChild.getWeike(), null));
                                    }
                                } else {
                                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List> answers = new ArrayList<>();
                                    if (answers != null) {
                                        answers.clear();
                                    }
                                    if (question.getType_id() == 1) {
                                        for (int i = 0; i < Integer.parseInt(details.getOption()); i++) {
                                            answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List(Utils.optionLabel(i), false));
                                        }
                                    } else if (question.getType_id() == 2) {
                                        answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("1", false));
                                        answers.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List("0", false));
                                    } else if (question.getType_id() == 3 || question.getType_id() == 4) {
                                        answers.add(null);
                                    }
                                    detailList.add(new LianxiMyAnswerModel.QuestionBean.DetailsBean(answers, question.getType_id(), details.getQuestion_item_id(), details.getNumber(), details.getUuid(), details.getOption(), details.getAnswer(),
                                            details.getMy_answer(), details.getIs_right(), details.getVoice_key(), details.getVoice_size(), details.getIf_evaluate(), details.getMy_score(), details.getScore(), details.getWeike(), null));
                                }
                            }
                        }
                    }
                }
                // setupAdapter runs only inside the null check, so with no answerModel and no
                // draft the list is left without an adapter.
                setupAdapter();
            }
        }else {
            // The cast relies on the draft having been stored by onDestroy as this same list type.
            detailList.addAll((List<LianxiMyAnswerModel.QuestionBean.DetailsBean>) PrefsHelper.getObject(this, AppConstants.dataKeyName));
            setupAdapter();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupAdapter() {
        //有题目所以显示题目icon
        attachButton.setVisibility(View.VISIBLE);
        attachButton.setText("附件");
        attachButton.setOnClickListener(this);
        // Question type 2 hides the draggable stem button, matching the skipped tip for that type.
        if(questionType.equals("2")){
            questionButton.setVisibility(View.GONE);
        }else{
            questionButton.setVisibility(View.VISIBLE);
            questionButton.setOnTouchListener(this);
        }
        commitButton.setText("提交答案");
        commitButton.setOnClickListener(this);
        if (commitAdapter != null) {
            commitAdapter.notifyDataSetChanged();
        } else {
            commitAdapter = new BaseAdapter() {
                @SuppressLint("SetTextI18n")
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // With a subjective part the adapter has one row more than detailList, and
                    // that extra last position is the photo grid, so it must be checked before
                    // indexing detailList.
                    if (detailModel.getExist_subject() == 1 && position == detailList.size()) {
                        // The grid view is stored in a field because setupImageAdapter attaches
                        // its layout manager and adapter to whatever view this field holds.
                        zhuguanRecycler = holder.getView(ParentResources.Id.recycleZhuguan);
                        setupImageAdapter();
                    } else {

                        TextView lx_commit_num = holder.getView(ParentResources.Id.lx_commit_num);
                        TextView lx_commit_duoxuan = holder.getView(ParentResources.Id.lx_commit_duoxuan);
                        TextView lx_commit_text = holder.getView(ParentResources.Id.lx_commit_text);

                        // optionRecycler is reassigned on every bind, so setupOptionAdapter must
                        // run right after this assignment, before another row is bound.
                        optionRecycler = holder.getView(ParentResources.Id.lx_commit_recycle);
                        lx_commit_num.setText(detailList.get(position).getNumber() + ".");
                        // Header rows get empty text; subjective rows without children show a hint
                        // to photograph the answer.
                        if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                            lx_commit_text.setText("");
                        } else {
                            if (detailList.get(position).getTypeid() == 3 || detailList.get(position).getTypeid() == 4) {
                                lx_commit_text.setText("主观题，请拍照后提交");
                                lx_commit_text.setTextColor(getResources().getColor(ParentResources.Color2._9B9B9B));
                            }
                        }


                        if (detailList.get(position).getTypeid() == 3 || detailList.get(position).getTypeid() == 4) {
                            lx_commit_duoxuan.setVisibility(View.GONE);
                            lx_commit_text.setVisibility(View.VISIBLE);
                            optionRecycler.setVisibility(View.GONE);

                        } else {
                            if (detailList.get(position).getTypeid() == 1) {
                                // A type 1 answer key longer than one character marks a
                                // multiple-answer item: the marker is shown, and clicks then
                                // toggle instead of replacing. Example: key "AC" has length 2, key
                                // "B" does not.
                                if (!detailList.get(position).getAnswer().isEmpty() && detailList.get(position).getAnswer().toString().length() > 1) {
                                    lx_commit_duoxuan.setVisibility(View.VISIBLE);
                                } else {
                                    lx_commit_duoxuan.setVisibility(View.GONE);
                                }
                            } else if (detailList.get(position).getTypeid() == 2) {
                                lx_commit_duoxuan.setVisibility(View.GONE);
                            }
                            lx_commit_text.setText("");
                            lx_commit_text.setVisibility(View.GONE);

                            // Header rows hide the option strip, since their choices live in the
                            // child rows that follow.
                            if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {
                                optionRecycler.setVisibility(View.GONE);

                            } else {
                                optionRecycler.setVisibility(View.VISIBLE);
                                setupOptionAdapter(position);
                            }
                        }
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // The layout choice must use the same test as onBindItem and getItemCount, or
                    // the grid row would be bound with a question layout.
                    if (detailModel.getExist_subject() == 1 && position == detailList.size()) {
                        return ParentResources.Layout.item_lx_zhuguanti;
                    } else {
                        return ParentResources.Layout.item_lx_commit;
                    }
                }

                @Override
                public int getItemCount() {
                    // The +1 is the photo grid row, present only when the exercise has a
                    // subjective part.
                    if (detailModel.getExist_subject() == 1) {
                        return detailList.size() + 1;
                    } else {
                        return detailList.size();
                    }
                }
            };
            ParentUtils.initRecyclerView(this, answerList);
            answerList.setAdapter(commitAdapter);
        }
    }

    //选项adapter
    private void setupOptionAdapter(int position) {
        // Builds a fresh strip adapter for one row; position is captured from the outer bind, so
        // every option click edits that row's answer list in place.
        BaseAdapter optionAdapter = new BaseAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            protected void onBindItem(BaseViewHolder holder, int position1) {
                IconTextView fuwenbeng = holder.getView(ParentResources.Id.item_ex_obj_two_answer);
                fuwenbeng.setTextSize(18);
                // Type 1 shows the option label; type 2 shows a right or wrong icon for the "1"
                // and "0" entries.
                if (detailList.get(position).getTypeid() == 1) {
                    fuwenbeng.setText(detailList.get(position).getAnswer_list().get(position1).getText());
                } else if (detailList.get(position).getTypeid() == 2) {
                    if (detailList.get(position).getAnswer_list().get(position1).getText().equals("1")) {
                        fuwenbeng.setText(getResources().getString(ParentResources.StringRes.icon_ex_right));
                    } else {
                        fuwenbeng.setText(getResources().getString(ParentResources.StringRes.icon_ex_error));
                    }
                }
                // Selection is read from the model on every bind, so the colours always follow
                // detailList rather than view state.
                if (detailList.get(position).getAnswer_list().get(position1).isIs_select()) {
                    fuwenbeng.setBackground(getResources().getDrawable(ParentResources.Drawable2.item_ex_obj_answerl));
                    fuwenbeng.setTextColor(getResources().getColor(ParentResources.Color2.white));
                } else {
                    fuwenbeng.setBackground(getResources().getDrawable(ParentResources.Drawable2.item_ex_obj_answer));
                    fuwenbeng.setTextColor(getResources().getColor(ParentResources.Color2._9B9B9B));
                }
            }

            @Override
            protected int getLayoutId(int position3) {
                return ParentResources.Layout.item_ex_obj_two_answer;
            }

            @Override
            public int getItemCount() {
                // Type 2 always has two entries, "1" and "0", so its count is fixed at 2.
                if (detailList.get(position).getTypeid() == 1) {
                    return detailList.get(position).getAnswer_list().size();
                } else {
                    return 2;
                }

            }
        };

        optionAdapter.setItemClickListener(new ItemClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemClick(int position2) {
                //点击之前先判断有没有子题
                if (detailList.get(position).getChild() != null && detailList.get(position).getChild().size() != 0) {

                } else {
                    // Multiple-answer rows flip only the tapped entry; all other rows select the
                    // tapped entry and clear the rest, so at most one stays selected. Example:
                    // single-choice row with B selected, tap D: B becomes false and D true.
                    for (int i = 0; i < detailList.get(position).getAnswer_list().size(); i++) {
                        if (detailList.get(position).getTypeid() == 1 && !detailList.get(position).getAnswer().isEmpty() && detailList.get(position).getAnswer().length() > 1) {
                            if (i == position2) {
                                detailList.get(position).getAnswer_list().get(i).setIs_select(!detailList.get(position).getAnswer_list().get(i).isIs_select());
                            }
                        } else {
                            if (i == position2) {
                                detailList.get(position).getAnswer_list().get(i).setIs_select(true);
                            } else {
                                detailList.get(position).getAnswer_list().get(i).setIs_select(false);
                            }
                        }
                    }
                    // Only this strip is refreshed, because the change touches just this row's
                    // answer list.
                    optionAdapter.notifyDataSetChanged();
                }
            }
        });
        // Horizontal strip of options, wired after the adapter so it is ready when the row
        // appears.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        optionRecycler.setHasFixedSize(true);
        optionRecycler.setItemAnimator(new DefaultItemAnimator());
        optionRecycler.setLayoutManager(linearLayoutManager);
        optionRecycler.setAdapter(optionAdapter);
    }

    //设置主观题图片adapter
    private void setupImageAdapter() {
        // The grid adapter is built once and later calls only refresh it, so the layout manager is
        // attached to the grid view bound the first time.
        if (imageAdapter == null) {
            imageAdapter = new BaseAdapter() {
                @SuppressLint({"SetTextI18n", "NewApi"})
                @Override
                public void onBindItem(BaseViewHolder holder, int position) {
                    // Positions below imagePaths.size() are photos; the position right after them
                    // is the add tile.
                    if (position < imagePaths.size()) {
                        SimpleDraweeView imageView = holder.getView(ParentResources.Id.imgAnswer);
                        IconTextView del = holder.getView(ParentResources.Id.imgDelete);
                        imageView.setImageURI(Utils.parseUri(Utils.buildImageUrl(LianxiNewAnswerActivity.this,
                                imagePaths.get(position), imageView.getWidth(),
                                imageView.getHeight(), Utils.IMGTYPE.WH)));
                        del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes by the position captured at bind time; the full refresh
                                // that follows rebinds every tile, so the next delete uses current
                                // positions.
                                imagePaths.remove(position);
                                imageAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        ImageView imgAdd = holder.getView(ParentResources.Id.active_img_add);
                        imgAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pickImages();
                            }
                        });
                    }
                }

                @Override
                public int getLayoutId(int position) {
                    if (position < imagePaths.size()) {
                        return ParentResources.Layout.lianxi_img_layout;
                    } else {
                        return ParentResources.Layout.lianxi_img_add_layout;
                    }
                }

                @Override
                public int getItemCount() {
                    // Shows an add tile until the cap is reached. Example: 3 photos give 4 items,
                    // the last being the add tile; 9 photos give 9 items and no add tile.
                    if (imagePaths.size() >= maxImages) {
                        return maxImages;
                    } else {
                        return imagePaths.size() + 1;
                    }
                }
            };
            imageAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping a tile opens the pager at that index of imagePaths.
                    PhotoPagerActivity.start(LianxiNewAnswerActivity.this, imagePaths, position);
                }
            });

            // Four columns of thumbnails.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(LianxiNewAnswerActivity.this, 4);
            gridLayoutManager.setAutoMeasureEnabled(true);
            zhuguanRecycler.setLayoutManager(gridLayoutManager);
            zhuguanRecycler.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void pickImages() {
        // Asks only for the free slots, using request code 10, which onActivityResult handles.
        // Example: 6 photos chosen leaves 3.
        PhotoPicker.pick(this, maxImages - imagePaths.size(), 10);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
       // The commit button asks for confirmation first, since a submitted answer cannot be
       // changed.
       if (id == ParentResources.Id.lx_answer_commit_button) {
        DialogHelper.create(this)
                .setMessage("提交后不可修改，确认提交？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitAnswer();
                    }
                }).setNegativeButton("取消").build().show();
    } else if (id == ParentResources.Id.lx_answer_button) {
        // onPause is called by hand before opening the stem screen; here it only runs the
        // superclass code.
        onPause();
        Intent intent = new Intent(this, LianxiNewTiganActivity.class);
        intent.putExtra("modelAnswer", answerModel);
        launch(intent);

    } else if (id == ParentResources.Id.normal_topbar_right2) {
        onPause();
        Intent intent = new Intent(this, LianxiNewDetailActivity.class);
        intent.putExtra("exercise_id", exerciseId);
        intent.putExtra("model", detailModel);
        intent.putExtra("modelAnswer", answerModel);
        // from_type 2 is passed so the detail screen knows it was opened from this answering
        // screen.
        intent.putExtra("from_type", 2);
        launch(intent);
    } else if (id == ParentResources.Id.normal_topbar_back) {
        confirmExit();
    }
}

    private void submitAnswer() {
        // Every path that stops on a problem hides the loading view itself; paths that post leave
        // it to postAnswer's callbacks.
        showLoading();

        // Three cases: objective and subjective, objective only, or neither objective; each checks
        // what its part needs before posting.
        if (detailModel.getExist_objective() == 1 && detailModel.getExist_subject() == 1) {
            //所有都做了
            collectObjectiveAnswers();
            boolean isOk = true;
            for (LianxiPutModel model : putModels) {
                // Any objective row with no selection blocks the submit and shows a warning.
                if (model.getAnswer().isEmpty()) {
                    isOk = false;
                    break;
                }
            }
            if (isOk) {
                // excludeFieldsWithModifiers with no arguments turns off Gson's default exclusion
                // of static and transient fields, so those fields of LianxiPutModel are serialised
                // too.
                answerJson = new GsonBuilder().excludeFieldsWithModifiers()
                        .create().toJson(putModels);
            } else {
                hideLoading();
                SnackbarUtils.showShortSnackbar(answerList, "还有客观题未答完");
                return;
            }


            if (detailModel.getExist_subject() == 1) {
                // With a subjective part at least one photo is needed before uploading; the post
                // then happens from the last upload's callback.
                if (imagePaths == null || imagePaths.size() == 0) {
                    hideLoading();
                    SnackbarUtils.showShortSnackbar(answerList, "请上传主观题答案");
                } else {
                    for (int i = 0; i < imagePaths.size(); i++) {
                        localImages.append(i, imagePaths.get(i));
                    }

                    uploadImages();
                    return;
                }
            } else {
                postAnswer();
                return;
            }
        } else if (detailModel.getExist_objective() == 1) {
            //只做了客观题
            collectObjectiveAnswers();
            boolean isOk = true;
            for (LianxiPutModel model : putModels) {
                if (model.getAnswer().isEmpty()) {
                    isOk = false;
                    break;
                }
            }
            if (isOk) {
                // Objective-only exercises post straight away since there are no photos to upload.
                answerJson = new GsonBuilder().excludeFieldsWithModifiers()
                        .create().toJson(putModels);
                postAnswer();
                return;
            } else {
                hideLoading();
                SnackbarUtils.showShortSnackbar(answerList, "还有客观题未答完");
                return;
            }

        } else {
            // Without objective questions, answerJson keeps its empty start value and only photos
            // are checked.
            if (detailModel.getExist_subject() == 1 && detailModel.getExist_subject() == 1) {
                if (imagePaths == null || imagePaths.size() == 0) {
                    hideLoading();
                    SnackbarUtils.showShortSnackbar(answerList, "请上传主观题答案");
                } else {
                    for (int i = 0; i < imagePaths.size(); i++) {
                        localImages.append(i, imagePaths.get(i));
                    }
                    uploadImages();
                    return;
                }
            } else {
                // With neither part flagged the answer is posted with empty data and no photos.
                postAnswer();
            }
        }
    }

    /**
     * Post answer to server
     */
    private void postAnswer() {
        // For subjective exercises the photo URLs must be joined first; an empty result stops the
        // post. Uploads that failed do not reach here, since the post only follows a full set of
        // uploads.
        if (detailModel.getExist_subject() == 1) {
            answerPicUrls = joinUploadedUrls();

            if (answerPicUrls.isEmpty()) {
                SnackbarUtils.showShortSnackbar(answerList, "请上传图片再提交");
                hideLoading();
                return;
            }
        }
        // The elapsed seconds go up as size, so time spent across resumed visits is sent in total.
        HttpRequests.request(this, "exercise_new/set_answer").with(this).addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId).addParams("answer_data", answerJson)
                .addParams("answer_pic", answerPicUrls)
                .addParams("size", String.valueOf(elapsedSeconds))
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret data) {
                handleSuccess(data);
            }

            @Override
            public void onFail(ws_ret wsRet) {
                SnackbarUtils.showShortSnackbar(answerList, wsRet.getMsg());
            }

            protected void handleSuccess(ws_ret wsRet) {
                // Both draft entries are removed after success, so reopening this exercise starts
                // with fresh rows and a zero timer.
                if(PrefsHelper.getInt(LianxiNewAnswerActivity.this, AppConstants.timeKeyName, -1)!=0){
                    PrefsHelper.remove(LianxiNewAnswerActivity.this,AppConstants.timeKeyName );
                }
                if(PrefsHelper.getObject(LianxiNewAnswerActivity.this, AppConstants.dataKeyName)!=null){
                    PrefsHelper.remove(LianxiNewAnswerActivity.this,AppConstants.dataKeyName );
                }
                answerSubmitted = true;
                // Broadcast with code 100888 so other screens subscribed to EventBus can react to
                // the submit.
                EventBus.getDefault().post(new EventMessage2(100888));

                SnackbarUtils.showShortSnackbar(answerList, "提交成功！");
                // Exercises with a subjective part and type 1 open one result screen, all others
                // open the other; both use request code 222, which finishes this screen when
                // RESULT_OK comes back.
                if (detailModel.getExist_subject() == 1 && detailModel.getType() == 1) {
                    Intent intent = new Intent(LianxiNewAnswerActivity.this, LianxiNewResultZipiActivity.class);
                    intent.putExtra("exercise_id", exerciseId);
                    intent.putExtra("question_type", questionType);
                    launchForResult(intent, 222);
                } else {
                    Intent intent = new Intent(LianxiNewAnswerActivity.this, LianxiNewResultActivity.class);
                    intent.putExtra("exercise_id", exerciseId);
                    intent.putExtra("question_type", questionType);
                    launchForResult(intent, 222);
                }
            }

            @Override
            public void onNoData(ws_ret wsRet) {
                SnackbarUtils.showShortSnackbar(answerList, wsRet.getMsg());
            }

            @Override
            public void onBefore() {
                // Loading is hidden as soon as the request starts, not when it ends.
                hideLoading();
            }
        });
    }

    /**
     * Starts one compress-then-upload chain per photo; the chains run in parallel and may finish
     * in any order.
     */
    private void uploadImages() {
        uploadedUrls.clear();
        for (int i = 0; i < imagePaths.size(); i++) {
            final int index = i;
            // stripPrefix removes the URI prefix added when the photo was picked, so the
            // compressor gets a plain file path.
            Utils.compressImage(this, stripPrefix(imagePaths.get(i)),
                    new Utils.FileUploadCallback() {
                        @Override
                        public void onResult(String file) {
                            HttpRequests.uploadRequest(LianxiNewAnswerActivity.this, Utils.getUploadUrl(LianxiNewAnswerActivity.this))
                                    .file(file).upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                @Override
                                public void onSuccess(BaseModel<UploadFileModel> object) {
                                    handleUpload(object);
                                }

                                @Override
                                public void onFail(ws_ret wsRet) {
                                    SnackbarUtils.showShortSnackbar(answerList, wsRet.getMsg());
                                    // A failed upload hides loading but stores no URL, so the
                                    // count below never reaches the photo count and no post
                                    // follows.
                                    hideLoading();
                                }

                                void handleUpload(BaseModel<UploadFileModel> uploadFileModelBaseModel) {
                                    // Storing at the photo's own index keeps the order independent
                                    // of which upload finishes first.
                                    uploadedUrls.append(index, uploadFileModelBaseModel.getData().getUrl());

                                    // Posts only when the last missing upload arrives; the count
                                    // check works because each index is stored once per submit
                                    // after the clear above.
                                    if (imagePaths.size() == uploadedUrls.size()) {
                                        postAnswer();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Joins uploaded URLs in ascending index order with commas, dropping the trailing comma.
     * Example: keys 1, 0, 2 holding u1, u0, u2 give "u0,u1,u2"; an empty array gives "".
     */
    private String joinUploadedUrls() {
        if (uploadedUrls.size() == 0) return "";

        StringBuffer buffer = new StringBuffer();
        SparseArray<String> sorted = sortByKey(uploadedUrls);
        for (int i = 0; i < uploadedUrls.size(); i++) {
            int key = sorted.keyAt(i);
            buffer.append(sorted.get(key)).append(",");
        }

        if (sorted.size() != 0)
            buffer.deleteCharAt(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * Returns a copy of source whose entries are appended in ascending key order.
     */
    private SparseArray<String> sortByKey(SparseArray<String> source) {
        SparseArray<String> sorted = new SparseArray<String>();

        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < source.size(); i++) {
            indexes.add(source.keyAt(i));
        }

        Collections.sort(indexes);
        for (int i = 0; i < indexes.size(); i++) {
            int key = indexes.get(i);
            sorted.append(key, source.get(key));
        }
        return sorted;
    }

    /**
     * Rebuilds putModels from scratch so a second submit attempt does not add duplicates.
     */
    private void collectObjectiveAnswers() {
        if (answerJson.isEmpty()) {
            answerJson = "";
        }
        if (putModels != null || putModels.size() != 0) {
            putModels.clear();
        }

        for (LianxiMyAnswerModel.QuestionBean.DetailsBean mode : detailList) {
            // Only choice rows (types 1 and 2) are collected; subjective rows go up as photos and
            // header rows hold no choices of their own.
            if(mode.getTypeid() == 1 || mode.getTypeid() == 2) {
                if (mode.getChild()!=null&&(mode.getChild().size()!=0)) {
                    continue;
                } else {
                    StringBuffer answer = new StringBuffer();
                    // The answer is the concatenated text of selected entries in list order.
                    // Example: B and D selected give "BD"; a true/false row gives "1" or "0";
                    // nothing selected gives "", which submitAnswer rejects.
                    for (LianxiMyAnswerModel.QuestionBean.DetailsBean.Answer_List ans : mode.getAnswer_list()) {
                        if (ans.isIs_select()) {
                            answer.append(ans.getText());
                        }
                    }
                    putModels.add(new LianxiPutModel(mode.getQuestion_item_id(), mode.getNumber(), answer.toString(), "", 0));
                }
            }else{
                continue;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 提交答案成功以后回调的结果
        if (resultCode == RESULT_OK) {
            // Code 222 is the result screen: its "type" extra is passed on to this screen's
            // caller, and this screen closes.
            if (requestCode == 222) {
                setResult(RESULT_OK, new Intent().putExtra("type", data.getIntExtra("type", -1)));
                LianxiNewAnswerActivity.this.finish();
            }
            if(requestCode == 10){
                List<String> fileList = data.getStringArrayListExtra("extra_result_selection_path");
                for (int i = 0; i < fileList.size(); i++) {
                    imagePaths.add("file://" + fileList.get(i));
                }
                setupImageAdapter();
            }
        }


    }

    //操作指导提示对话框
    public void showTipDialog() {
        // Shows the first-visit guide, which cannot be dismissed by back or outside taps, only by
        // its button.
        TipDialog dialog = new TipDialog(this);

        View view = View.inflate(this, ParentResources.Layout.tool_dialog_layout_stu, null);

        // 设置对话框布局
        dialog.setView(view);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 设置提示框不可撤销
        dialog.setCancelable(false);
        dialog.setButton("知道了，下次不再提示", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button stores the flag so the guide never shows again, and starts the timer
                // that initData skipped.
                PrefsHelper.putBoolean(LianxiNewAnswerActivity.this, "LIANXITISHI", true);
                timer.schedule(answerTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                titleView.setText("作答中 " + Utils.formatTime(elapsedSeconds));
                                elapsedSeconds++;
                            }
                        });

                    }
                }, 0, 1000);
                // The tick works like the one in initData: it posts to the handler, which shows
                // the count and then increments it.
                dialog.dismiss();
            }
        }, 5);
        // 显示对话框
        dialog.show();
        dialog.setLayout(WindowManager.LayoutParams.MATCH_PARENT, 6, false);
    }


    private String stripPrefix(String path) {
        // Drops the first eight characters, so the path must be at least that long or substring
        // throws.
        return path.substring(8, path.length());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 退出的时候销毁定时器
    @Override
    protected void onDestroy() {
        // Draft and timer state are handled here rather than in onPause, since onPause is also
        // called by hand before opening other screens.
        super.onDestroy();

        // The counter and draft rows are saved when the screen is destroyed before a successful
        // submit, so a later visit resumes the time and the selections.
        if (!answerSubmitted) {
            // The saved value is the next number to show, which initData reduces by one when
            // resuming.
            PrefsHelper.putInt(this,AppConstants.timeKeyName,elapsedSeconds);
            if(detailList!=null&&detailList.size()!=0){
                PrefsHelper.putObject(this,AppConstants.dataKeyName,detailList);
            }
        }

        // Cancelling the timer stops new ticks, and clearing the handler drops ticks already
        // queued, so none runs against views after destroy.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through the exit dialog.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        // The flag goes false once a dialog is shown and only the cancel button sets it back;
        // confirming finishes the screen.
        if (exitDialogEnabled) {
            DialogHelper.create(this)
                    .setMessage("确定退出此练习吗？再次作答时将累加作答时间。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialogEnabled = true;
                }
            }).setCancelable(false).build().show();
            exitDialogEnabled = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Passes type 777 to the caller when the screen is left through onBackPressed.
        setResult(RESULT_OK, new Intent().putExtra("type", 777));
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action=motionEvent.getAction();
        int screenWidth=displayMetrics.widthPixels;
        int screenHeight=displayMetrics.heightPixels;
       // The stem button is moved by hand and tapped through this listener; it returns true for
       // every event, so no click listener is set on it.
       if(view.getId()==ParentResources.Id.lx_answer_button){
           switch (action){
               case MotionEvent.ACTION_DOWN:
                   downRawX=(int)motionEvent.getRawX();
                   downRawY=(int)motionEvent.getRawY();
                   startRawX=downRawX;
                   startRawY=downRawY;
                   break;
               case MotionEvent.ACTION_MOVE:
                   // 移动的偏移量
                   int moveDeltaX=(int)motionEvent.getRawX()-downRawX;
                   int moveDeltaY=(int)motionEvent.getRawY()-downRawY;
                   // 移动后的坐标，计算方式为：移动后坐标=移动前坐标+偏移量
                   int left=view.getLeft()+moveDeltaX;
                   int bottom=view.getBottom()+moveDeltaY;
                   int right=view.getRight()+moveDeltaX;
                   int top=view.getTop()+moveDeltaY;
                   if(left<0){
                       left=0;
                       right=left+view.getWidth();
                   }
                   if(right>screenWidth){
                       right=screenWidth;
                       left=right-view.getWidth();
                   }
                   if(top<0){
                       top=0;
                       bottom=top+view.getHeight();
                   }
                   if(bottom>screenHeight){
                       bottom=screenHeight;
                       top=bottom-view.getHeight();
                   }
                   // The view is positioned directly with layout instead of through layout
                   // parameters.
                   view.layout(left,top,right,bottom);
                   // Resetting the reference point makes each move use only the change since the
                   // last event, so deltas do not add up.
                   downRawX=(int)motionEvent.getRawX();
                   downRawY=(int)motionEvent.getRawY();
                   view.postInvalidate();
                   break;
               case MotionEvent.ACTION_UP:
                   upRawX=(int)motionEvent.getRawX();
                   upRawY=(int)motionEvent.getRawY();
                   // A release within 5 px of the press on both axes counts as a tap and opens
                   // the stem screen.
                   if(Math.abs(upRawX-startRawX)<5&&Math.abs(upRawY-startRawY)<5){
                       // Uses startRaw, not downRaw, since downRaw has been moved along with the
                       // drag.
                       onPause();
                       Intent intent = new Intent(this, LianxiNewTiganActivity.class);
                       intent.putExtra("modelAnswer", answerModel);
                       launch(intent);
                   }
                   break;
           }
       }

        return true;
    }
}
