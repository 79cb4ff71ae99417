/*
 * Shows one student's answers to one exercise as a scrollable list with a status header and two
 * photo grids. afterView reads the arguments that newInstance stores, then loadAnswers fetches the
 * answer record. handleResult flattens each question's details, and their child sub-items, into
 * answerItems and fills the two image lists. showContent then draws the header, the list and the
 * photos. The two toggle views switch the list between every row and the rows whose type id is 3,
 * 4 or 5, reusing the same answerItems.
 */
package com.elretra.manager.teachermodule.fragment;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.LianxiPictrueAdapter;
import com.elretra.manager.teachermodule.response.LianXiAnswerChildModel;
import com.elretra.manager.teachermodule.response.LianxiStudentAnswerResultModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Click handling is shared with the two toggle views, which bindView registers. Most fields are
 * filled by the request callback and are only meaningful after handleResult has run.
 */
public class LianXiDaliypiyueFragment extends BaseFragment implements View.OnClickListener {

    private String exerciseId;
    private int studentId;

    /**
     * A value of 1 makes the late label visible in updateStatusViews; any other value hides it.
     */
    private int lateState;
    /**
     * Passed as the first argument to updateSubmitState, where 2 is the only case handled
     * separately.
     */
    private int state;
    private int answerShow;

    LinearLayout rootLayout;

    /**
     * Set in handleResult only. When true, updatePhotoSections shows the first photo footer using
     * answerImages.
     */
    private boolean hasAnswers;
    /**
     * Becomes true when the response's correct list is non-empty. updatePhotoSections and
     * updateStatusViews read it, and it hides the no-correction label outright.
     */
    private boolean hasCorrections = false;

    /**
     * Holds the original image of each subject answer entry, appended in response order.
     */
    private List<String> answerImages = new ArrayList<>();
    /**
     * Holds the strings of the response's correct list, appended in response order, for the second
     * photo grid.
     */
    private List<String> correctImages = new ArrayList<>();

    /**
     * The bundle keys written here must match the ones afterView reads back. For example,
     * newInstance("42", 7, 1, 2, 0) yields exercise 42, student 7, late flag 1, state 2 and
     * answerShow 0.
     */
    public static LianXiDaliypiyueFragment newInstance(String id, int studentId, int late, int states, int showAnswer) {
        Bundle args = new Bundle();
        args.putString("exercise_id", id);
        args.putInt("student_id", studentId);
        args.putInt("late", late);
        args.putInt("state", states);
        args.putInt("answer_show", showAnswer);
        LianXiDaliypiyueFragment fragment = new LianXiDaliypiyueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    TextView timeView;
    TextView noSelfScoreView;
    TextView lateView;
    TextView noCorrectionView;
    TextView countView;
    TextView totalView;

    TextView hideObjectiveView;
    TextView showObjectiveView;

    RecyclerView itemRecycler;

    LinearLayout teacherFootLayout;
    RecyclerView teacherPhotoRecycler;

    LinearLayout correctionFootLayout;
    RecyclerView correctionPhotoRecycler;

    private LianxiStudentAnswerResultModel resultModel;
    private LianxiPictrueAdapter teacherPhotoAdapter;
    private LianxiPictrueAdapter correctionPhotoAdapter;

    /**
     * Flattened rows in display order, with each parent detail directly followed by its children.
     * It stays null until a response with questions arrives.
     */
    private List<LianXiAnswerChildModel> answerItems;
    /**
     * Filled by filterSubjectiveItems only when the user hides the objective rows. It is a new
     * list on each click, so later changes to answerItems do not reach it.
     */
    private List<LianXiAnswerChildModel> subjectiveItems;
    /**
     * Rows whose is_right value is "3", recomputed at the start of every updateStatusViews call.
     * The no-correction label compares its size with answerItems.
     */
    private List<LianXiAnswerChildModel> correctItems;
    /**
     * Copied from the response's is_score flag, with 1 meaning true. Each row gets this value, and
     * it chooses between score and right/wrong display both in fillItem and in the header count.
     */
    private boolean isScored;
    /**
     * Replaced with a new adapter each time setupAnswerList runs, so a toggle click rebuilds the
     * list rather than filtering in place.
     */
    private BaseAdapter childAdapter;
    @Override
    public void onClick(View v) {

        // Hiding swaps which toggle view is visible, so exactly one of the two is shown at a time.
        if (v.getId() == ResourceIds.IdRes2.tv_hind_keguan) {
            hideObjectiveView.setVisibility(View.GONE);
            showObjectiveView.setVisibility(View.VISIBLE);
            // subjectiveItems stays null if answerItems is empty or not loaded, and setupAnswerList
            // then shows an empty list.
            filterSubjectiveItems();
            setupAnswerList(subjectiveItems);
        } else if (v.getId() == ResourceIds.IdRes2.tv_show_keguan) {
            hideObjectiveView.setVisibility(View.VISIBLE);
            showObjectiveView.setVisibility(View.GONE);
            setupAnswerList(answerItems);
        }
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_daliy_piyue;
    }

    /**
     * Each cast assumes the layout's view with that id is of the cast type; a mismatch would throw
     * when the view binds. The listeners are set here so the toggles work even before any data
     * loads.
     */
    @Override
    public void bindView(View view) {
        rootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.root_linear);
        timeView = (TextView) $(view, ResourceIds.IdRes2.tv_time);
        noSelfScoreView = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_nozipi);
        lateView = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_late);
        noCorrectionView = (TextView) $(view, ResourceIds.IdRes2.lianxi_piyue_nodingzheng);
        countView = (TextView) $(view, ResourceIds.IdRes2.tv_count);
        totalView = (TextView) $(view, ResourceIds.IdRes2.tv_total);
        hideObjectiveView = (TextView) $(view, ResourceIds.IdRes2.tv_hind_keguan);
        showObjectiveView = (TextView) $(view, ResourceIds.IdRes2.tv_show_keguan);
        itemRecycler = (RecyclerView) $(view, ResourceIds.IdRes2.itemrecycle);
        teacherFootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.foot_zhuguan_linear);
        teacherPhotoRecycler = (RecyclerView) $(view, ResourceIds.IdRes2.lianxi_zhuguan_photo);
        correctionFootLayout = (LinearLayout) $(view, ResourceIds.IdRes2.foot_dingzheng_linear);
        correctionPhotoRecycler = (RecyclerView) $(view, ResourceIds.IdRes2.lianxi_dingzheng_photo);

        hideObjectiveView.setOnClickListener(this);
        showObjectiveView.setOnClickListener(this);
    }

    /**
     * The arguments exist only when the fragment was made through newInstance; the request below
     * then uses the ids read here.
     */
    @Override
    public void afterView() {

        exerciseId = getArguments().getString("exercise_id");
        studentId = getArguments().getInt("student_id");
        lateState = getArguments().getInt("late");
        state = getArguments().getInt("state");
        answerShow = getArguments().getInt("answer_show");

        loadAnswers();

    }

    /**
     * Sends the student and exercise ids with a fixed protocol header and fills all state from the
     * reply. It can be called again to reload.
     */
    public void loadAnswers() {

        // The progress indicator shown here is dismissed in onAfter below.
        showWaitingProgress();
        HttpRequests.createSchoolTokenRequest(
                getActivity(), "exercise_new/my_answers"
        )
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiStudentAnswerResultModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> response) {
                        // The raw cast hands the typed response to the handler method on this
                        // anonymous callback.
                        handleResult((BaseModel) response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    // Failures show the message as a snackbar anchored to the root layout, and no
                    // list is built.
                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(rootLayout, ret.getMsg());
                    }

                    // Order matters here: the flags and image lists are set before answerItems is
                    // built, and showContent runs last because it reads all of them.
                    public void handleResult(BaseModel<LianxiStudentAnswerResultModel> result) {
                        resultModel = result.getData();

                        // An empty or missing question list goes to onNoData with a code of 0 and
                        // stops, so showContent never runs and the views keep their layout
                        // defaults.
                        if (result == null || result.getData() == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() <= 0) {
                            onNoData(new ws_ret(0, "暂无数据"));
                            return;
                        }

                        if(resultModel.getIs_score() == 1){
                            isScored = true;
                        }else{
                            isScored = false;
                        }

                        // Each correction entry is copied into correctImages. An empty list resets
                        // the flag to false.
                        if(resultModel.getCorrect().size() > 0){
                            hasCorrections = true;
                            for(String correctImage : resultModel.getCorrect()){
                                correctImages.add(correctImage);
                            }
                        }else{
                            hasCorrections = false;
                        }

//                        Subject·answer
                        if(resultModel.getSubject().getAnswer() != null && resultModel.getSubject().getAnswer().size() > 0){
                            // Each answer entry adds its original image, so three entries give
                            // three thumbnails in the first grid.
                            if(resultModel.getSubject().getAnswer().size() > 0){
                                hasAnswers = true;
                                for(LianxiStudentAnswerResultModel.SubjectEntity.AnswerEntity entity : resultModel.getSubject().getAnswer()){
                                    answerImages.add(entity.getOriginal());
                                }
                            }
                        }else{
                            hasAnswers = false;
                        }

                        // A fresh list replaces any earlier one, so a reload does not keep old
                        // rows.
                        answerItems = new ArrayList<>();

                        // Rows come out in question order, then detail order, with each detail's
                        // children directly after it. A detail numbered 3 with two children gives
                        // three rows: the parent, then child A and child B.
                        for (LianxiStudentAnswerResultModel.QuestionEntity question : resultModel.getQuestion()) {
                            for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity detail : question.getDetails()) {
                                LianXiAnswerChildModel item = new LianXiAnswerChildModel();

                                item.setType_id(question.getType_id());

                                // A parent that has children gets an empty type label, so only its
                                // children show the question type. Type ids outside 1 to 4 leave
                                // the label unset.
                                if (detail.getChild().size() > 0) {
                                    item.setType_name("");
                                } else {
                                    switch (question.getType_id()) {
                                        case 1:
                                            item.setType_name("选择题");
                                            break;
                                        case 2:
                                            item.setType_name("判断题");
                                            break;
                                        case 3:
                                            item.setType_name("填空题");
                                            break;
                                        case 4:
                                            item.setType_name("解答题");
                                            break;
                                    }
                                }

                                item.setNumber(detail.getNumber());
                                // The score is the detail's score with a unit suffix appended. An
                                // empty own score shows as zero with the same suffix.
                                item.setScore(detail.getScore() + "分");
                                item.setIs_Assignment(isScored);
                                if(TextUtils.isEmpty(detail.getMy_score())){
                                    item.setMy_score("0分");
                                }else{
                                    item.setMy_score(detail.getMy_score() + "分");
                                }

                                // Type ids 1 and 2 keep the real answers. For type 2, "0" maps to
                                // the cross mark and any other value to the tick, on both the key
                                // and the student's answer.
                                if (question.getType_id() <= 2) {
                                    //客观题，答案解析
                                    if (question.getType_id() == 2) {
                                        //判断题的答案和我的答案，显示X或√
                                        if (detail.getAnswer().equals("0")) {
                                            item.setAnswer("答案X");
                                        } else {
                                            item.setAnswer("答案√");
                                        }

                                        if (detail.getMy_answer().equals("0")) {
                                            item.setMy_answer("X");
                                        } else {
                                            item.setMy_answer("√");
                                        }
                                    } else {
                                        item.setAnswer("答案" + detail.getAnswer() );

                                        item.setMy_answer(detail.getMy_answer());
                                    }
                                } else {
                                    //主观题
                                    item.setAnswer("答案见图片或纸质");
                                    // Top-level rows of type 3 or above show a fixed pointer to
                                    // the images or paper instead of an answer, and no student
                                    // answer.
                                    item.setMy_answer("");
                                }

                                item.setIs_right(detail.getIs_right());

                                // The is_ziti flag marks a row as a parent header. fillItem then
                                // hides its answer texts and its own score or result.
                                if (detail.getChild().size() > 0) {
                                    item.setIs_ziti(true);
                                } else {
                                    item.setIs_ziti(false);
                                }
                                // The parent row is added before its children so the list reads
                                // top-down.
                                answerItems.add(item);

                                if (detail.getChild().size() > 0) {
                                    for (LianxiStudentAnswerResultModel.QuestionEntity.DetailsEntity.ChildEntity child : detail.getChild()) {
                                        // Each child takes its parent question's type id and
                                        // label. The subjective filter therefore keeps or drops
                                        // children together with their parents.
                                        LianXiAnswerChildModel childItem = new LianXiAnswerChildModel();
                                        childItem.setType_id(question.getType_id());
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
                                        childItem.setScore(child.getScore()+"分");
                                        if(TextUtils.isEmpty(child.getMy_score())){
                                            childItem.setMy_score("0分");
                                        }else{
                                            childItem.setMy_score(child.getMy_score() + "分");
                                        }
                                        childItem.setIs_Assignment(isScored);


                                        if (question.getType_id() <= 2) {
                                            //客观题，答案解析
                                            if (question.getType_id() == 2) {
                                                //判断题的答案和我的答案，显示X或√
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
                                                childItem.setAnswer("答案" + child.getAnswer() );

                                                childItem.setMy_answer(child.getMy_answer());
                                            }
                                        } else {
                                            //主观题
                                            childItem.setAnswer("答案见图片或纸质");
                                            // Unlike top-level subjective rows, subjective
                                            // children keep the student's own answer text.
                                            childItem.setMy_answer(child.getMy_answer());
                                        }
                                        childItem.setIs_right(child.getIs_right());
                                        childItem.setIs_ziti(false);
                                        // Children are always plain rows, never headers, so they
                                        // show answers and results.
                                        answerItems.add(childItem);
                                    }
                                }
                            }
                        }
                        // Called only after answerItems is complete.
                        showContent();
                    }


                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }
                });
    }

    /**
     * The guard repeats the handler's empty check so a direct call before data arrives does
     * nothing. The header, the list and the photos are then updated in that order.
     */
    public void showContent() {

        if (resultModel == null || resultModel.getQuestion() == null || resultModel.getQuestion().size() == 0) {
            return;
        }

        updateHeader();
        setupAnswerList(answerItems);
        updatePhotoSections();

    }

    /**
     * The duration from the response's size field is shown in minute or hour format by
     * formatDuration. The click listeners are registered again on the two toggles.
     */
    public void updateHeader() {
        timeView.setText(formatDuration(resultModel.getSize()));
        hideObjectiveView.setOnClickListener(this);
        showObjectiveView.setOnClickListener(this);
        updateStatusViews();
    }

    /**
     * The adapter captures the given list, so later changes to that list show only after the
     * adapter is notified. A null list gives a count of 0 and an empty view.
     */
    public void setupAnswerList(final List<LianXiAnswerChildModel> items) {

        // Each position binds through bindItemViews, and every row uses the same item layout.
        childAdapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                bindItemViews(holder, items, position);
            }

            @Override
            protected int getLayoutId(int position) {
                return ResourceIds.LayoutRes2.lianxi_child_item;
            }

            @Override
            public int getItemCount() {
                return items == null ? 0 : items.size();
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets the RecyclerView size itself to its content when it sits inside
        // another scrolling layout.
        manager.setAutoMeasureEnabled(true);
        itemRecycler.setLayoutManager(manager);

        itemRecycler.setAdapter(childAdapter);
    }

    /**
     * Without answer images, both footers are hidden first. The correction check that follows can
     * still show the second footer when correction images exist.
     */
    public void updatePhotoSections() {

        if (hasAnswers) {
            teacherFootLayout.setVisibility(View.VISIBLE);
            setupTeacherPhotos(answerImages);
        } else {
            teacherFootLayout.setVisibility(View.GONE);
            correctionFootLayout.setVisibility(View.GONE);
        }

        if (hasCorrections) {
            correctionFootLayout.setVisibility(View.VISIBLE);
            setupCorrectionPhotos(correctImages);
        } else {
            correctionFootLayout.setVisibility(View.GONE);
        }
    }

    /**
     * These fields hold the views of the holder most recently bound, and fillItem reads them. They
     * are valid only for the row that bindItemViews is handling at that moment.
     */
    private TextView numberView, nameView, scoreView, answerView, myAnswerView, resultView, myScoreView;

    /**
     * It looks up the seven views of this holder and then fills them. fillItem must run after
     * these assignments, or it writes into the previous row's views.
     */
    public void bindItemViews(BaseViewHolder viewHolder, List<LianXiAnswerChildModel> items, int position) {
        numberView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_xuhao);
        nameView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_name);
        scoreView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_score);
        answerView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_answer);
        myAnswerView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_myanswer);
        resultView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_result);
        myScoreView = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_lianxi_class_piyue_myscore);
        fillItem(items, position);
    }

    /**
     * The number gets a trailing dot, so detail number 5 shows as "5.". The visibility of the
     * other views depends on two flags: whether the row is a parent header and whether the
     * exercise is scored.
     */
    public void fillItem(List<LianXiAnswerChildModel> items, int position) {
        numberView.setText(items.get(position).getNumber() + ".");
        nameView.setText(items.get(position).getType_name());

        if(items.get(position).isIs_ziti()){
            answerView.setVisibility(View.GONE);
            myAnswerView.setVisibility(View.GONE);
        }else{
            answerView.setVisibility(View.VISIBLE);
            myAnswerView.setVisibility(View.VISIBLE);
            answerView.setText(items.get(position).getAnswer());
            myAnswerView.setText(items.get(position).getMy_answer());
        }

        // In scored mode the result text is always hidden. A header row shows only its full score
        // in parentheses, and a normal row also shows the student's score.
        if(items.get(position).isIs_Assignment()){
            if(items.get(position).isIs_ziti()){
                scoreView.setVisibility(View.VISIBLE);
                myScoreView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                scoreView.setText("(" + items.get(position).getScore() + ")");
            }else{
                scoreView.setVisibility(View.VISIBLE);
                myScoreView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.GONE);
                scoreView.setText("("+ items.get(position).getScore() + ")");
                // An empty or "0" is_right counts as not yet self-marked, so the label replaces
                // the score. Any other value shows my_score, such as "8" plus the unit.
                if(items.get(position).getIs_right().isEmpty() || items.get(position).getIs_right().equals("0")){
                    myScoreView.setText("未自批");
                }else{
                    myScoreView.setText(items.get(position).getMy_score());
                }
            }
        }else{
            // In unscored mode a header row hides all three views, and a normal row shows only the
            // right/wrong result.
            if(items.get(position).isIs_ziti()){
                resultView.setVisibility(View.GONE);
                scoreView.setVisibility(View.GONE);
                myScoreView.setVisibility(View.GONE);
            }else{
                resultView.setVisibility(View.VISIBLE);
                scoreView.setVisibility(View.GONE);
                myScoreView.setVisibility(View.GONE);
            }
        }


        // The result text is set even when the view is hidden. "1", "2" and "3" each have their
        // own label and color, and every other value, including empty, falls back to the
        // not-marked label in dark gray.
        if (items.get(position).getIs_right().equals("1")) {
            resultView.setText("错");
            resultView.setTextColor(Color.parseColor("#FE8380"));
        } else if (items.get(position).getIs_right().equals("2")) {
            resultView.setText("半对");
            resultView.setTextColor(Color.parseColor("#FF9500"));
        } else if (items.get(position).getIs_right().equals("3")) {
            resultView.setText("对");
            resultView.setTextColor(Color.parseColor("#69B06C"));
        }
        else {
            resultView.setText("未自批");
            resultView.setTextColor(Color.parseColor("#212121"));
        }


    }

    /**
     * correctItems is refreshed first because the no-correction rule below compares it with
     * answerItems.
     */
    public void updateStatusViews() {

        filterCorrectItems();

        if (lateState == 1) {
            lateView.setVisibility(View.VISIBLE);
        } else {
            lateView.setVisibility(View.GONE);
        }

        // For statuses 1 and 8 this makes the no-self-score label visible. The branch just after
        // it then hides the label for every other status, so it shows only for those two.
        updateSubmitState(state, resultModel.getStatus(), answerShow);

        if (resultModel.getStatus() == 1 || resultModel.getStatus() == 8) {

        } else {
            noSelfScoreView.setVisibility(View.GONE);
        }

        // The no-correction label is hidden when correction images exist or the status is 5 or 8.
        // Otherwise it stays hidden only when every row has is_right "3": with 4 rows, 4 matches
        // hide it, while 3 matches or none show it.
        if (hasCorrections || resultModel.getStatus() == 5) {
            noCorrectionView.setVisibility(View.GONE);
        } else {
            if (resultModel.getStatus() == 8) {
                noCorrectionView.setVisibility(View.GONE);
            } else {

                if (correctItems == null || correctItems.size() == 0) {
                    noCorrectionView.setVisibility(View.VISIBLE);
                } else {

                    if (correctItems.size() == answerItems.size()) {
                        noCorrectionView.setVisibility(View.GONE);
                    } else {
                        noCorrectionView.setVisibility(View.VISIBLE);
                    }
                }

            }

        }

        // The count appears only for statuses 4 and 5. Scored mode shows the student score over
        // the total score. Otherwise it shows correct rows over the question count: 10 questions
        // with 3 errors show "7" and "/10" with the correct label.
        if (4 == resultModel.getStatus() || 5 == resultModel.getStatus()) {
            countView.setVisibility(View.VISIBLE);
            totalView.setVisibility(View.VISIBLE);
            if(isScored){
                totalView.setText("/" + resultModel.getScore() + "\t分");
                countView.setText(resultModel.getStudent_score()+"");
            }else{
                totalView.setText("/" + resultModel.getQuestion_count() + "\t正确");
                countView.setText((resultModel.getQuestion_count() - resultModel.getErr_count())+"");
            }
        } else {
            countView.setVisibility(View.GONE);
            totalView.setVisibility(View.GONE);
        }
    }

    /**
     * Only report states 1 and 8 change the view, and both run the same rule. Under state 2 with
     * answerShow other than 1, the label text also changes to the submitted text. States 4, 5 and
     * any others leave it untouched.
     */
    public void updateSubmitState(int state, int reportState, int answerShow) {

        switch (reportState) {
            case 1:
                switch (state) {
                    case 2:

                        if (answerShow == 1) {
                            noSelfScoreView.setVisibility(View.VISIBLE);
                        }else{
                            noSelfScoreView.setVisibility(View.VISIBLE);
                            noSelfScoreView.setText("已提交");
                        }

                        break;
                    default:
                        noSelfScoreView.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 4:

                break;
            case 5:

                break;
            case 8:
                switch (state) {
                    case 2:

                        if (answerShow == 1) {
                            noSelfScoreView.setVisibility(View.VISIBLE);
                        }else{
                            noSelfScoreView.setVisibility(View.VISIBLE);
                            noSelfScoreView.setText("已提交");
                        }

                        break;
                    default:
                        noSelfScoreView.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    /**
     * The grid has three columns with 15 units of spacing from SpacesItemDecoration. Tapping a
     * thumbnail opens the adapter's current data at the tapped index.
     */
    private void setupTeacherPhotos(List<String> images) {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        teacherPhotoRecycler.setLayoutManager(manager);
        teacherPhotoRecycler.addItemDecoration(new SpacesItemDecoration(15));
        teacherPhotoAdapter = new LianxiPictrueAdapter(images, getActivity());
        teacherPhotoRecycler.setAdapter(teacherPhotoAdapter);

        teacherPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPreview((List<String>) adapter.getData(), position);
            }
        });
    }

    /**
     * Works the same way as the first grid but binds the correction images to the second recycler.
     */
    private void setupCorrectionPhotos(List<String> images) {
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        correctionPhotoRecycler.setLayoutManager(manager);
        correctionPhotoRecycler.addItemDecoration(new SpacesItemDecoration(15));
        correctionPhotoAdapter = new LianxiPictrueAdapter(images, getActivity());
        correctionPhotoRecycler.setAdapter(correctionPhotoAdapter);

        correctionPhotoAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                openPhotoPreview((List<String>) adapter.getData(), position);
            }
        });
    }

    /**
     * The raw strings go through TeacherUtils.buildPhotoList before the pager opens, starting on
     * the given position.
     */
    private void openPhotoPreview(List<String> list, int position) {
        PhotoPagerActivity.launch(
                getContext(),
                TeacherUtils.buildPhotoList(
                        getActivity(),
                        list),
                position);
    }

    /**
     * A single-method test used by ListFilterUtils to decide which items to keep.
     */
    public interface ItemPredicate<T> {
        boolean test(T item);
    }

    public static class ListFilterUtils {
        /**
         * Returns a new list with the matching items in their original order, leaving the input
         * unchanged. An empty input gives an empty list. The cast on trimToSize is valid because
         * the result is always an ArrayList, and it trims the spare capacity.
         */
        public static <T> List<T> filter(List<T> list, ItemPredicate<T> predicate) {
            List<T> filteredList = new ArrayList<>();
            for (T item : list) {
                if (predicate.test(item)) {
                    filteredList.add(item);
                }
            }
            ((ArrayList<T>) filteredList).trimToSize();
            return filteredList;
        }
    }

    /**
     * It returns early on a missing or empty answerItems, leaving subjectiveItems as it was.
     */
    public void filterSubjectiveItems() {


        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }

        final List<Integer> subjectiveTypes = new ArrayList<>();
        subjectiveTypes.add(3);
        subjectiveTypes.add(4);
        subjectiveTypes.add(5);
        // Header rows and child rows are tested by the type id copied from their question. A
        // type-1 question with children therefore drops out entirely, children included.
        subjectiveItems = ListFilterUtils.filter(answerItems, new ItemPredicate<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel item) {
                return subjectiveTypes.contains(item.getType_id());
            }
        });

    }

    /**
     * It keeps rows whose is_right is exactly "3", the value fillItem shows in green. With no rows
     * it returns early, so correctItems can stay null.
     */
    public void filterCorrectItems() {
        if (answerItems == null || answerItems.isEmpty()) {
            return;
        }

        final List<String> correctTypes = new ArrayList<>();
        correctTypes.add("3");
        correctItems = ListFilterUtils.filter(answerItems, new ItemPredicate<LianXiAnswerChildModel>() {
            @Override
            public boolean test(LianXiAnswerChildModel item) {
                return correctTypes.contains(item.getIs_right());
            }
        });

    }

    /**
     * The Formatter appends into this shared builder, so formatDuration clears the builder before
     * each use.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Whole seconds are split into hours, minutes and seconds. 3725 gives 1:02:05, and 125 gives
     * 02:05 because the hour part appears only when it is above zero.
     */
    private String formatDuration(int totalSeconds) {

        int duration = totalSeconds;

        int seconds = duration % 60;
        duration /= 60;
        int minutes = duration % 60;
        duration /= 60;
        int hours = duration;
        // Without this reset, each call's text would be appended after the previous result in the
        // shared builder.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }


}
