/*
 * Shows a teacher one student's answers to a timed exercise, then routes the teacher to marking.
 * afterView reads the fragment arguments, registers with EventBus and calls loadAnswers, which
 * requests "exercise_new/my_answers" for the student and exercise. On success handleResponse fills
 * the shared state: the scoring flag, the answer and correction photo lists, and allAnswerItems, a
 * flat row list where each question detail is followed by its child rows. showResult then filters
 * the subjective and marked rows, sets the status labels and buttons, binds the row list and shows
 * the photo grids. An EventBus message with code 220 sets needsRefresh and runs the whole load
 * again, reusing the same fields.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.LianxiCorrectActivity;
import com.elretra.manager.teachermodule.adapter.LianxiPictrueAdapter;
import com.elretra.manager.teachermodule.response.LianXiAnswerChildModel;
import com.elretra.manager.teachermodule.response.LianxiStudentAnswerResultModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds every view reference and all loaded state as fields. These fields are shared by the
 * network callback, the view-setup methods and the click handler, so they assume a single load at
 * a time.
 */
public class LianxiLimiteTimeFragment extends BaseFragment implements View.OnClickListener {
    LinearLayout rootLayout;
    TextView timeText;
    TextView notSubmittedText;
    TextView noCorrectionText;
    TextView lateText;
    TextView countText;
    TextView totalText;
    TextView hideObjectiveText;
    TextView showObjectiveText;
    RecyclerView itemRecycler;
    LinearLayout subjectiveFootLayout;
    RecyclerView subjectivePhotoList;
    LinearLayout correctionFootLayout;
    RecyclerView correctionPhotoList;
    TextView markButton;
    TextView remarkButton;
    private BaseAdapter objectiveAdapter;
    /**
     * Subset of subjectiveItems whose is_right is "1", "2" or "3". It is written only by
     * filterObjectives and drives hasMarkedSubjective.
     */
    private List<LianXiAnswerChildModel> markedSubjectiveItems;
    /**
     * Read by updateStatusViews. For status 2 or 4 without correction photos, it picks between the
     * mark button (false) and the remark button (true).
     */
    private boolean hasMarkedSubjective = false;
    private LianxiPictrueAdapter subjectivePhotoAdapter;
    private LianxiPictrueAdapter correctionPhotoAdapter;

    /**
     * Data of the last response, assigned at the start of handleResponse. All later view methods
     * read status, scores, counts and questions from it.
     */
    private LianxiStudentAnswerResultModel resultModel;
    /**
     * Rows with type id 3, 4 or 5, built by filterObjectives. It stays null until a load yields
     * rows, and it also backs the list while the objective rows are hidden.
     */
    private List<LianXiAnswerChildModel> subjectiveItems;
    /**
     * Rows whose is_right is "3", built by filterCorrectItems. updateStatusViews compares its size
     * to allAnswerItems to decide whether noCorrectionText shows.
     */
    private List<LianXiAnswerChildModel> correctItems;

    /**
     * Filled from the arguments in afterView, except studentName, which comes from the response
     * and is needed by the marking intents.
     */
    private String exerciseId, studentName, classId, classGroupId, groupId;
    /**
     * state equal to 3 is the precondition for both marking buttons. late equal to 1 shows
     * lateText, and a nonzero teacherType hides both buttons. These come from the arguments and
     * are not changed by a reload.
     */
    private int studentId, status, teacherType, power, state, answerShow, late;

    /**
     * Packs the arguments under the exact keys afterView reads back, with teacherType stored as
     * "mTeacherType". The parameters are positional and their order differs from the Bundle's key
     * order, so callers must match the signature, not the key list.
     */
    public static LianxiLimiteTimeFragment newInstance(String exerciseId, int student_id, String classId, int status, int power, int late, int state, String groupId, String classGroupId, int answerShow, int teacherType) {
        LianxiLimiteTimeFragment fragment = new LianxiLimiteTimeFragment();
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putString("class_id", classId);
        args.putString("class_group_id", classGroupId);
        args.putString("group_id", groupId);
        args.putInt("student_id", student_id);
        args.putInt("power", power);
        args.putInt("status", status);
        args.putInt("mTeacherType", teacherType);
        args.putInt("state", state);
        args.putInt("late", late);
        args.putInt("answer_show", answerShow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Each branch that changes the list calls setupObjectiveList, which builds a new adapter
        // around the given list rather than swapping data in an existing one.
        int id = view.getId();
        if (id == ResourceIds.IdRes2.tv_hind_keguan) {
            hideObjectiveText.setVisibility(View.GONE);
            showObjectiveText.setVisibility(View.VISIBLE);
            setupObjectiveList(subjectiveItems);
        } else if (id == ResourceIds.IdRes2.tv_show_keguan) {
            hideObjectiveText.setVisibility(View.VISIBLE);
            showObjectiveText.setVisibility(View.GONE);
            // The "show" action restores the full list built from the response. The "hide" action
            // above swaps in subjectiveItems instead. So the two buttons only toggle which list
            // backs the same RecyclerView.
            setupObjectiveList(allAnswerItems);
        } else if (id == ResourceIds.IdRes2.foot_bnt_piyue) {
            // Both marking buttons refuse when subjectiveItems (type ids 3, 4 and 5) is empty.
            // It is also null until filterObjectives has run on a loaded response.
            if (subjectiveItems == null || subjectiveItems.size() == 0) {
                Toast.makeText(getActivity(), "云端学苑：没有主观题", Toast.LENGTH_LONG).show();
                return;
            }
            // state comes from the arguments, so a reload through event 220 does not lift this
            // block. Only a fragment created with state 3 can open marking.
            if (state != 3) {
                Toast.makeText(getActivity(), "未到练习结束时间,还不可以批阅", Toast.LENGTH_LONG).show();
                return;
            }
            // Extras are passed under fixed keys, including the spelling "lainxi_type". Renaming
            // one changes what the receiving activity is given.
            Intent intent = new Intent(getActivity(), LianxiCorrectActivity.class);
            intent.putExtra("student_id", studentId);
            intent.putExtra("student_name", studentName);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("class_id", classId);
            intent.putExtra("class_group_id", classGroupId);
            // resultModel must already be loaded here. The subjectiveItems check above only passes
            // after a successful response, so resultModel is set by then.
            intent.putExtra("status", resultModel.getStatus());
            // 0 marks a first marking. The remark branch below sends 1, or 2 when correction
            // photos exist.
            intent.putExtra("lainxi_type", 0);
            startActivity(intent);
        } else if (id == ResourceIds.IdRes2.foot_bnt_againpiyue) {
            // Same two guards as the first marking button: there must be subjective rows, and
            // state must be 3.
            if (subjectiveItems == null || subjectiveItems.size() == 0) {
                Toast.makeText(getActivity(), "云端学苑：没有主观题", Toast.LENGTH_LONG).show();
                return;
            }
            if (state != 3) {
                Toast.makeText(getActivity(), "未到练习结束时间,还不可以批阅", Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(getActivity(), LianxiCorrectActivity.class);
            intent.putExtra("student_id", studentId);
            intent.putExtra("student_name", studentName);
            intent.putExtra("class_id", classId);
            intent.putExtra("class_group_id", classGroupId);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("status", resultModel.getStatus());
            // 2 when correction photos exist, otherwise 1
            intent.putExtra("lainxi_type", hasCorrectPictures ? 2 : 1);
            startActivity(intent);
        }
    }

    @Override
    public int viewById() {
        // Layout that every view id looked up in bindView must belong to.
        return ResourceIds.LayoutRes2.fragment_timelimit_piyue;
    }

    @Override
    public void bindView(View view) {
        // Looks up each view through the base class helper. The click listeners set here are set
        // again in setupResultViews after each load.
        rootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.linear_root);
        timeText = (TextView) $(view, ResourceIds.IdRes2.tv_time);
        notSubmittedText = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_nozipi);
        lateText = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_late);
        noCorrectionText = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_nodingzheng);
        countText = (TextView) $(view, ResourceIds.IdRes2.tv_count);
        totalText = (TextView) $(view, ResourceIds.IdRes2.tv_total);
        hideObjectiveText = (TextView) $(view, ResourceIds.IdRes2.tv_hind_keguan);
        showObjectiveText = (TextView) $(view, ResourceIds.IdRes2.tv_show_keguan);
        itemRecycler = (RecyclerView) $(view, ResourceIds.IdRes2.itemrecycle);
        subjectiveFootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.foot_zhuguan_linear);
        subjectivePhotoList = (RecyclerView) $(view, ResourceIds.IdRes2.lianxi_zhuguan_photo);
        correctionFootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.foot_dingzheng_linear);
        correctionPhotoList = (RecyclerView) $(view, ResourceIds.IdRes2.lianxi_dingzheng_photo);
        markButton = (TextView) $(view, ResourceIds.IdRes2.foot_bnt_piyue);
        remarkButton = (TextView) $(view, ResourceIds.IdRes2.foot_bnt_againpiyue);
        hideObjectiveText.setOnClickListener(this);
        showObjectiveText.setOnClickListener(this);
        markButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Registered here and unregistered in onDestroy, so receiverEventBus can trigger reloads
        // for the whole life of the fragment.
        EventBus.getDefault().register(this);
        // Reads back the keys written by newInstance, so the fragment must be created through it.
        exerciseId = getArguments().getString("exercise_id");
        studentId = getArguments().getInt("student_id");
        teacherType = getArguments().getInt("mTeacherType");
        classId = getArguments().getString("class_id");
        classGroupId = getArguments().getString("class_group_id");
        groupId = getArguments().getString("group_id");
        power = getArguments().getInt("power");
        status = getArguments().getInt("status");
        late = getArguments().getInt("late");
        state = getArguments().getInt("state");
        answerShow = getArguments().getInt("answer_show");
        // Runs last because the request uses studentId and exerciseId, which are read just above.
        loadAnswers();
    }

    public void loadAnswers() {
        // The progress shown here is dismissed in onAfter.
        showWaitingProgress();
        HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiStudentAnswerResultModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> response) {
                        // All parsing and view updates run from this callback through
                        // handleResponse.
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // Only a snackbar is shown on failure. The views and lists keep what the
                        // previous load left.
                        showSnackBar(rootLayout, result.getMsg());
                    }

                    // Turns the response into the shared fields and the flat row list, then calls
                    // showResult. Nothing on screen changes until that final call.
                    public void handleResponse(BaseModel<LianxiStudentAnswerResultModel> model) {
                        resultModel = model.getData();
                        // A response with no questions goes to onNoData and returns before any
                        // field other than resultModel is touched. The earlier rows and photos
                        // stay in place.
                        if (model == null || resultModel == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() <= 0) {
                            onNoData(new ws_ret(0, "暂无数据"));
                            return;
                        }
                        studentName = resultModel.getStudent_name();
                        // Reloads reuse the same picture lists, so they are emptied before
                        // refilling. Without this, each reload would append duplicate photos.
                        if (correctPictures != null && correctPictures.size() > 0) {
                            correctPictures.clear();
                        }
                        if (answerPictures != null && answerPictures.size() > 0) {
                            answerPictures.clear();
                        }
                        // is_score equal to 1 switches every row and the totals to score mode. Any
                        // other value shows right/wrong results and a correct count instead.
                        if (resultModel.getIs_score() == 1) {
                            isScored = true;
                        } else {
                            isScored = false;
                        }
                        // Correction photo URLs are copied into correctPictures. The flag later
                        // chooses the remark button and the "lainxi_type" value 2.
                        if (resultModel.getCorrect().size() > 0) {
                            hasCorrectPictures = true;
                            for (String correctPhoto : resultModel.getCorrect()) {
                                correctPictures.add(correctPhoto);
                            }
                        } else {
                            hasCorrectPictures = false;
                        }
                        if (resultModel.getSubject().getAnswer() != null && resultModel.getSubject().getAnswer().size() > 0) {
                            hasAnswers = true;
                            for (LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity answerPhotos : resultModel.getSubject().getAnswer()) {
                                // Prefers the annotated image when its URL is non-empty, otherwise
                                // the student's original. Either way, there is one picture per
                                // answer entry.
                                if (!answerPhotos.getPostil().isEmpty()) {
                                    answerPictures.add(answerPhotos.getPostil());
                                } else {
                                    answerPictures.add(answerPhotos.getOriginal());
                                }
                            }
                        } else {
                            hasAnswers = false;
                        }
                        // A new list on each load, so an adapter built on the old list keeps its
                        // rows until setupObjectiveList is called again.
                        allAnswerItems = new ArrayList<>();
                        for (LianxiStudentAnswerResultModel.QuestionEntity question : resultModel.getQuestion()) {
                            for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity detail : question.getDetails()) {
                                LianXiAnswerChildModel answerChildModel = new LianXiAnswerChildModel();
                                answerChildModel.setType_id(question.getType_id());
                                // A detail with children is a parent row: its type name is blank,
                                // and is_ziti is set true further down, which hides its answer
                                // columns in bindItem.
                                if (detail.getChild().size() > 0) {
                                    answerChildModel.setType_name("");
                                } else {
                                    // Only type ids 1 to 4 get a name. Any other id, such as 5,
                                    // keeps whatever type name the new model starts with.
                                    switch (question.getType_id()) {
                                        case 1:
                                            answerChildModel.setType_name("选择题");
                                            break;
                                        case 2:
                                            answerChildModel.setType_name("判断题");
                                            break;
                                        case 3:
                                            answerChildModel.setType_name("填空题");
                                            break;
                                        case 4:
                                            answerChildModel.setType_name("解答题");
                                            break;
                                    }
                                }
                                answerChildModel.setNumber(detail.getNumber());
                                // Score text gets the unit appended. For example, a score of 5
                                // becomes "5分".
                                answerChildModel.setScore(detail.getScore() + "分");
                                answerChildModel.setIs_Assignment(isScored);
                                // An empty or null my_score shows as "0分" instead of a bare unit.
                                if (TextUtils.isEmpty(detail.getMy_score())) {
                                    answerChildModel.setMy_score("0分");
                                } else {
                                    answerChildModel.setMy_score(detail.getMy_score() + "分");
                                }
                                // Types above 2 are answered on paper or in pictures, so a fixed
                                // answer text is shown. Parent rows blank the student answer,
                                // while child rows keep theirs.
                                if (question.getType_id() > 2) {
                                    answerChildModel.setAnswer("答案见图片或纸质");
                                    answerChildModel.setMy_answer("");
                                } else if (question.getType_id() == 2) {
                                    // For true/false questions, "0" means false and any other
                                    // value means true. For example, answer "1" with my_answer "0"
                                    // shows "答案√" and "X".
                                    if (detail.getAnswer().equals("0")) {
                                        answerChildModel.setAnswer("答案X");
                                    } else {
                                        answerChildModel.setAnswer("答案√");
                                    }
                                    if (detail.getMy_answer().equals("0")) {
                                        answerChildModel.setMy_answer("X");
                                    } else {
                                        answerChildModel.setMy_answer("√");
                                    }
                                } else {
                                    // Type 1 and any other id below 2 show the raw answer text
                                    // with the "答案" prefix.
                                    answerChildModel.setAnswer("答案" + detail.getAnswer());
                                    answerChildModel.setMy_answer(detail.getMy_answer());
                                }
                                if (detail.getChild().size() > 0) {
                                    answerChildModel.setIs_ziti(true);
                                } else {
                                    answerChildModel.setIs_ziti(false);
                                }
                                answerChildModel.setIs_right(detail.getIs_right());
                                allAnswerItems.add(answerChildModel);
                                // Children are appended right after their parent, so the flat list
                                // reads parent, then its children, then the next detail.
                                if (detail.getChild().size() > 0) {
                                    for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity.ChildEntity child : detail.getChild()) {
                                        LianXiAnswerChildModel childItem = new LianXiAnswerChildModel();
                                        childItem.setType_id(question.getType_id());
                                        // Child rows always get a type name for ids 1 to 4, even
                                        // though their parent's name was blanked.
                                        switch (question.getType_id()) {
                                            case 1:
                                                childItem.setType_name("选择题");
                                                break;
                                            case 2:
                                                childItem.setType_name("判断题");
                                                break;
                                            case 3:
                                                childItem.setType_name("填空题");
                                                break;
                                            case 4:
                                                childItem.setType_name("解答题");
                                                break;
                                        }
                                        childItem.setNumber(child.getNumber());
                                        childItem.setScore(child.getScore() + "分");
                                        if (TextUtils.isEmpty(child.getMy_score())) {
                                            childItem.setMy_score("0分");
                                        } else {
                                            childItem.setMy_score(child.getMy_score() + "分");
                                        }
                                        // Children share the same isScored flag, so parent and
                                        // child rows render in the same mode.
                                        childItem.setIs_Assignment(isScored);
                                        if (question.getType_id() > 2) {
                                            childItem.setAnswer("答案见图片或纸质");
                                            childItem.setMy_answer(child.getMy_answer());
                                        } else if (question.getType_id() == 2) {
                                            if (child.getAnswer().equals("0")) {
                                                childItem.setAnswer("答案X");
                                            } else {
                                                childItem.setAnswer("答案√");
                                            }
                                            if (child.getMy_answer().equals("0")) {
                                                childItem.setMy_answer("X");
                                            } else {
                                                childItem.setMy_answer("√");
                                            }
                                        } else {
                                            childItem.setAnswer("答案" + child.getAnswer());
                                            childItem.setMy_answer(child.getMy_answer());
                                        }
                                        childItem.setIs_right(child.getIs_right());
                                        // Child rows are always leaf rows, so their answer columns
                                        // stay visible.
                                        childItem.setIs_ziti(false);
                                        allAnswerItems.add(childItem);
                                    }
                                }
                            }
                        }
                        // Views are only updated after the whole list is built.
                        showResult();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                    }
                });
    }

    /**
     * This is the order of steps. filterObjectives must run before updateStatusViews, which reads
     * hasMarkedSubjective, and the list starts by showing all items.
     */
    public void showResult() {
        // Second guard against an empty response, so the view methods below can read resultModel
        // and its questions.
        if (resultModel == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() == 0) {
            return;
        }
        filterObjectives();
        setupResultViews();
        setupObjectiveList(allAnswerItems);
        updatePhotoSections();
    }

    /**
     * Shows the recorded time from the response's size field in the format described at
     * formatTime. It then re-attaches listeners and applies the status rules.
     */
    public void setupResultViews() {
        timeText.setText(formatTime(resultModel.getSize()));
        hideObjectiveText.setOnClickListener(this);
        showObjectiveText.setOnClickListener(this);
        markButton.setOnClickListener(this);
        remarkButton.setOnClickListener(this);
        updateStatusViews();
    }

    /**
     * The anonymous adapter captures the given list as final, so it keeps showing that exact list
     * object. A new LinearLayoutManager is also set on every call.
     */
    public void setupObjectiveList(final List<LianXiAnswerChildModel> items) {
        objectiveAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                findItemViews(holder, items, position);
            }

            @Override
            protected int getLayoutId(int viewType) {
                return ResourceIds.LayoutRes2.lianxi_child_item;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Lets the list measure to the height of its content.
        layoutManager.setAutoMeasureEnabled(true);
        itemRecycler.setLayoutManager(layoutManager);
        itemRecycler.setAdapter(objectiveAdapter);
    }

    /**
     * The correction section is set GONE in the first else branch, but the second if decides it
     * again from hasCorrectPictures, so that flag alone controls it.
     */
    public void updatePhotoSections() {
        if (hasAnswers) {
            subjectiveFootLayout.setVisibility(View.VISIBLE);
            setupSubjectPhotos(answerPictures);
        } else {
            subjectiveFootLayout.setVisibility(View.GONE);
            correctionFootLayout.setVisibility(View.GONE);
        }
        if (hasCorrectPictures) {
            correctionFootLayout.setVisibility(View.VISIBLE);
            setupCorrectionPhotos(correctPictures);
        } else {
            correctionFootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Views of the row currently being bound. findItemViews stores them and bindItem reads them
     * straight away, so the two must run together for the same holder.
     */
    private TextView itemNumberView;
    private TextView itemNameView;
    private TextView itemScoreView;
    private TextView itemAnswerView;
    private TextView itemMyAnswerView;
    private TextView itemResultView;
    private TextView itemMyScoreView;

    /**
     * Called from the adapter's onBindItem for each visible row. It resolves that row's views and
     * binds the item at the position.
     */
    public void findItemViews(BaseViewHolder holder, List<LianXiAnswerChildModel> list, int position) {
        itemNumberView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_xuhao);
        itemNameView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_name);
        itemScoreView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_score);
        itemAnswerView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_answer);
        itemMyAnswerView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_myanswer);
        itemResultView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_result);
        itemMyScoreView = (TextView) holder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_myscore);
        bindItem(list, position);
    }

    /**
     * The rules depend on two flags per row. is_ziti marks a parent row whose answers are hidden,
     * and is_Assignment marks score mode.
     */
    public void bindItem(List<LianXiAnswerChildModel> list, int position) {
        itemNumberView.setText(list.get(position).getNumber() + ".");
        itemNameView.setText(list.get(position).getType_name());
        if (list.get(position).isIs_ziti()) {
            itemAnswerView.setVisibility(View.GONE);
            itemMyAnswerView.setVisibility(View.GONE);
        } else {
            itemAnswerView.setVisibility(View.VISIBLE);
            itemMyAnswerView.setVisibility(View.VISIBLE);
            itemAnswerView.setText(list.get(position).getAnswer());
            itemMyAnswerView.setText(list.get(position).getMy_answer());
        }
        // In score mode a parent row shows only its full score, for example "(10分)". A leaf row
        // shows the full score and its own score, hiding the result text.
        if (list.get(position).isIs_Assignment()) {
            if (list.get(position).isIs_ziti()) {
                itemScoreView.setVisibility(View.VISIBLE);
                itemMyScoreView.setVisibility(View.GONE);
                itemResultView.setVisibility(View.GONE);
                itemScoreView.setText("(" + list.get(position).getScore() + ")");
            } else {
                itemScoreView.setVisibility(View.VISIBLE);
                itemMyScoreView.setVisibility(View.VISIBLE);
                itemResultView.setVisibility(View.GONE);
                itemScoreView.setText("(" + list.get(position).getScore() + ")");
                // A leaf with is_right empty or "0" counts as not yet marked, so "未批" replaces its
                // score.
                if (list.get(position).getIs_right().isEmpty() || list.get(position).getIs_right().equals("0")) {
                    itemMyScoreView.setText("未批");
                } else {
                    itemMyScoreView.setText(list.get(position).getMy_score());
                }
            }
        } else {
            // Without scores, leaf rows show the result text and parent rows show none of the
            // three fields.
            if (list.get(position).isIs_ziti()) {
                itemResultView.setVisibility(View.GONE);
                itemScoreView.setVisibility(View.GONE);
                itemMyScoreView.setVisibility(View.GONE);
            } else {
                itemResultView.setVisibility(View.VISIBLE);
                itemScoreView.setVisibility(View.GONE);
                itemMyScoreView.setVisibility(View.GONE);
            }
        }
        // The result text is set for every row, even where it was just hidden. "1" is wrong, "2"
        // is half right, "3" is right, and any other value is unmarked.
        if (list.get(position).getIs_right().equals("1")) {
            itemResultView.setText("错");
            itemResultView.setTextColor(Color.parseColor("#FE8380"));
        } else if (list.get(position).getIs_right().equals("2")) {
            itemResultView.setText("半对");
            itemResultView.setTextColor(Color.parseColor("#FF9500"));
        } else if (list.get(position).getIs_right().equals("3")) {
            itemResultView.setText("对");
            itemResultView.setTextColor(Color.parseColor("#69B06C"));
        } else {
            itemResultView.setText("未批");
            itemResultView.setTextColor(Color.parseColor("#212121"));
        }
    }

    /**
     * filterCorrectItems runs first because the noCorrectionText rule below reads correctItems.
     */
    public void updateStatusViews() {
        filterCorrectItems();
        // Before the exercise ends, the mark button is greyed and relabelled. Its visibility is
        // still decided by the rules below.
        if (state != 3) {
            markButton.setText("请等待练习结束后批阅");
            markButton.setBackgroundColor(ContextCompat.getColor(getActivity(), ResourceIds.ColorRes._e5e5e5));
        }
        if (late == 1) {
            lateText.setVisibility(View.VISIBLE);
        } else {
            lateText.setVisibility(View.GONE);
        }
        // During state 2, a status of 1 shows the submitted label. Other statuses leave the label
        // as the layout or an earlier load set it.
        if (state == 2) {
            if (resultModel.getStatus() == 1) {
                notSubmittedText.setVisibility(View.VISIBLE);
                notSubmittedText.setText("已提交");
            }
        } else if (state == 3) {
            // needsRefresh is only ever set to true, by an event with code 220. After such an
            // event, every later load hides this label when state is 3.
            if (needsRefresh) {
                notSubmittedText.setVisibility(View.GONE);
            } else if (resultModel.getStatus() == 1) {
                notSubmittedText.setVisibility(View.VISIBLE);
                if (teacherType != 0) {
                    notSubmittedText.setText("待任课批阅");
                } else {
                    notSubmittedText.setText("待批阅");
                }
                notSubmittedText.setTextColor(Color.parseColor("#69B06C"));
                notSubmittedText.setBackgroundResource(ResourceIds.DrawableRes.bg_daipiyue);
            }
        }
        // Status 5 hides both buttons. This applies before the status 2/4 branch, which does not
        // cover 5.
        if (resultModel.getStatus() == 5) {
            markButton.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
        }
        // Correction photos always mean remarking. Otherwise any marked subjective row chooses
        // remark over mark. noCorrectionText shows unless every row is "3": with 10 rows and 10
        // right it hides, but with 9 right it shows.
        if (resultModel.getStatus() == 2 || resultModel.getStatus() == 4) {
            if (hasCorrectPictures) {
                markButton.setVisibility(View.GONE);
                remarkButton.setVisibility(View.VISIBLE);
                noCorrectionText.setVisibility(View.GONE);
            } else {
                if (hasMarkedSubjective) {
                    markButton.setVisibility(View.GONE);
                    remarkButton.setVisibility(View.VISIBLE);
                } else {
                    markButton.setVisibility(View.VISIBLE);
                    remarkButton.setVisibility(View.GONE);
                }
                if (correctItems == null || correctItems.size() == 0) {
                    noCorrectionText.setVisibility(View.VISIBLE);
                } else if (correctItems.size() == allAnswerItems.size()) {
                    noCorrectionText.setVisibility(View.GONE);
                } else {
                    noCorrectionText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            noCorrectionText.setVisibility(View.GONE);
        }
        // For status 4 or 5, totals are shown. With scores, it shows the student score over the
        // full score. Without them, for example, question_count 10 and err_count 3 give "7" over
        // "/10\t正确".
        if ((4 == resultModel.getStatus()) || (5 == resultModel.getStatus())) {
            countText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            if (isScored) {
                totalText.setText("/" + resultModel.getScore() + "\t分");
                countText.setText(resultModel.getStudent_score() + "");
            } else {
                totalText.setText("/" + resultModel.getQuestion_count() + "\t正确");
                countText.setText((resultModel.getQuestion_count() - resultModel.getErr_count()) + "");
            }
        } else {
            countText.setVisibility(View.GONE);
            totalText.setVisibility(View.GONE);
        }
        // A nonzero teacherType hides both buttons. It overrides every rule above, so it has to
        // stay after them.
        if (teacherType != 0) {
            markButton.setVisibility(View.GONE);
            remarkButton.setVisibility(View.GONE);
        }
        // Guard kept before the loop, which indexes the question list.
        if (resultModel.getQuestion() == null || resultModel.getQuestion().size() == 0) {
            return;
        }
        // The hide button is made visible when any question has type 1 or 2. Nothing here hides
        // it, so otherwise its visibility is whatever the layout or earlier clicks left.
        for (int h = 0; h < resultModel.getQuestion().size(); h++) {
            if (resultModel.getQuestion().get(h).getType_id() == 1 || resultModel.getQuestion().get(h).getType_id() == 2) {
                hideObjectiveText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Three-column grid with spacing 15. A tap opens the full photo list at the tapped index.
     */
    private void setupSubjectPhotos(List<String> photos) {
        GridLayoutManager subjectPhotoLayoutManager = new GridLayoutManager(getActivity(), 3);
        subjectivePhotoList.setLayoutManager(subjectPhotoLayoutManager);
        SpacesItemDecoration subjectDecoration = new SpacesItemDecoration(15);
        subjectivePhotoList.addItemDecoration(subjectDecoration);
        subjectivePhotoAdapter = new LianxiPictrueAdapter(photos, getActivity());
        subjectivePhotoList.setAdapter(subjectivePhotoAdapter);
        subjectivePhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes the adapter's whole list with the tapped index, so the pager can page
                // through every photo.
                openPhotoPager(adapter.getData(), position);
            }
        });
    }

    /**
     * Same setup as the answer photos, but with spacing 5 for the correction grid.
     */
    private void setupCorrectionPhotos(List<String> photos) {
        GridLayoutManager correctionPhotoLayoutManager = new GridLayoutManager(getActivity(), 3);
        correctionPhotoList.setLayoutManager(correctionPhotoLayoutManager);
        SpacesItemDecoration correctionDecoration = new SpacesItemDecoration(5);
        correctionPhotoList.addItemDecoration(correctionDecoration);
        correctionPhotoAdapter = new LianxiPictrueAdapter(photos, getActivity());
        correctionPhotoList.setAdapter(correctionPhotoAdapter);
        correctionPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPager(adapter.getData(), position);
            }
        });
    }

    private void openPhotoPager(List<String> photos, int position) {
        // Photo URLs go through TeacherUtils.buildPhotoList before the pager opens at the given
        // position.
        PhotoPagerActivity.start(getActivity(), TeacherUtils.buildPhotoList(getActivity(), photos), position);
    }

    // Formats seconds as h:mm:ss, or mm:ss when under an hour
    private String formatTime(int timeInSeconds) {
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05".
        // 125 seconds gives "02:05".
        int seconds = timeInSeconds % 60;
        int minutes = (timeInSeconds / 60) % 60;
        int hours = timeInSeconds / 3600;
        // The Formatter appends to the shared builder. Clearing it first keeps earlier output out
        // of the returned text.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Shared by every formatTime call and formatted with the default locale.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    private boolean isScored;
    private boolean hasAnswers;
    private boolean hasCorrectPictures;
    /**
     * Starts false and is set true only by receiverEventBus. It changes the state-3 label in
     * updateStatusViews.
     */
    private boolean needsRefresh = false;
    /**
     * Both lists are created once and cleared at the start of each successful load. The photo
     * adapters are handed these same list objects.
     */
    private List<String> answerPictures = new ArrayList<>();
    private List<String> correctPictures = new ArrayList<>();
    /**
     * Null until the first successful load. Each load replaces it with a new list.
     */
    private List<LianXiAnswerChildModel> allAnswerItems;

    /**
     * Collects the rows with type ids 3, 4 or 5, which the marking buttons treat as subjective. It
     * sets hasMarkedSubjective when any of them carries is_right "1", "2" or "3", that is, when any
     * has been marked with any result.
     */
    public boolean filterObjectives() {
        // With no rows yet, the previous flag is returned unchanged.
        if (allAnswerItems == null || allAnswerItems.isEmpty()) {
            return hasMarkedSubjective;
        }
        // Type ids are autoboxed for contains, so each row's int type id is compared by value.
        final List<Integer> subjectiveTypeIds = new ArrayList<>();
        subjectiveTypeIds.add(3);
        subjectiveTypeIds.add(4);
        subjectiveTypeIds.add(5);
        subjectiveItems = ChildItemFilters.filter(allAnswerItems, new ChildItemFilter<LianXiAnswerChildModel>() {
            @Override
            public boolean matches(LianXiAnswerChildModel item) {
                return subjectiveTypeIds.contains(item.getType_id());
            }
        });
        if (subjectiveItems != null && !subjectiveItems.isEmpty()) {
            final List<String> markedFlags = new ArrayList<>();
            markedFlags.add("1");
            markedFlags.add("2");
            markedFlags.add("3");
            // markedSubjectiveItems is only reassigned when some items match the type ids. If a
            // reload finds none, the previous list and its flag carry over.
            markedSubjectiveItems = ChildItemFilters.filter(subjectiveItems, new ChildItemFilter<LianXiAnswerChildModel>() {
                @Override
                public boolean matches(LianXiAnswerChildModel item) {
                    return markedFlags.contains(item.getIs_right());
                }
            });
        }
        // The flag is recomputed from whatever markedSubjectiveItems now holds.
        if (markedSubjectiveItems != null && markedSubjectiveItems.size() != 0) {
            hasMarkedSubjective = true;
        } else {
            hasMarkedSubjective = false;
        }
        return hasMarkedSubjective;
    }

    /**
     * Collects the rows marked right ("3") using the filter helper from LianXiDaliypiyueFragment.
     * With no rows, it returns and leaves correctItems as it was.
     */
    public void filterCorrectItems() {
        if (allAnswerItems == null || allAnswerItems.isEmpty()) {
            return;
        }
        final List<String> correctAnswerFlags = new ArrayList<>();
        correctAnswerFlags.add("3");
        correctItems = LianXiDaliypiyueFragment.ListFilterUtils.filter(allAnswerItems, new LianXiDaliypiyueFragment.ItemPredicate<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel item) {
                return correctAnswerFlags.contains(item.getIs_right());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (eventMessage.getCode() == 220) {
            needsRefresh = true;
            loadAnswers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in afterView, so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    // Returns a trimmed list of the items accepted by the predicate
    public static class ChildItemFilters {
        /**
         * Keeps the source order and returns a new list. The source must be non-null, since it is
         * iterated directly.
         */
        public static <T> List<T> filter(List<T> source, ChildItemFilter<T> predicate) {
            ArrayList<T> filtered = new ArrayList<>();
            for (T item : source) {
                if (predicate.matches(item)) {
                    filtered.add(item);
                }
            }
            filtered.trimToSize();
            return filtered;
        }
    }

    /**
     * Single-method predicate used by filterObjectives to pick rows by type id or by mark flag.
     */
    public interface ChildItemFilter<T> {
        boolean matches(T item);
    }
}
