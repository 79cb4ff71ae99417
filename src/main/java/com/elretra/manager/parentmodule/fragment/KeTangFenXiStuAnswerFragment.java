/*
 * Shows one student's per-question results for a lesson record: it fetches the statistics,
 * downloads each question's content files, then builds the question and answer models and fills
 * two lists. A single chain runs from afterView to loadStatistics, handleStatistics,
 * downloadAndParseFiles and, when every download has finished, the subscriber's onComplete, which
 * calls buildAnswerItems. The fields answerModel, pictures, hasScore and hasPictures are written
 * early in that chain and read by the later steps and the adapters, so the steps must run in this
 * order. The built lists go to ParentDataCache. A popup filter lets the user switch the answer
 * list between all items and the items not judged 1.
 */
package com.elretra.manager.parentmodule.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.annotations.Expose;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.KeTangFenXiStuAnswerDetailActivity;
import com.elretra.manager.parentmodule.response.QuestionTypeModel;
import com.elretra.manager.parentmodule.response.StuAnswerItemModel;
import com.elretra.manager.parentmodule.response.StuAnswerModel;
import com.elretra.manager.parentmodule.utils.ParentDataCache;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.utils.TextFileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Fragment whose layout is supplied through viewById and whose views are looked up in bindView
 * before afterView runs.
 */
public class KeTangFenXiStuAnswerFragment extends BaseFragment {
    RecyclerView keguanRecyclerView;
    LinearLayout filterLayout;
    TextView filterText;
    TextView emptyText;
    LinearLayout subjectiveLayout;
    TextView subjectiveTitle;
    RecyclerView subjectiveRecyclerView;
    LinearLayout contentLayout;
    LinearLayout scoreLayout;
    View loadingView;
    View emptyView;
    /**
     * Read from the fragment arguments in afterView and sent as the type_id and content_id request
     * parameters; typeId is also passed on to the detail activity.
     */
    private int typeId;
    private int contentId;

    /**
     * Passed unchanged to the detail activity when an answer row is tapped.
     */
    private String title;

    private BaseAdapter answerAdapter;
    private BaseAdapter pictureAdapter;
    /**
     * Subjective answer picture keys; recreated in handleStatistics, filled in buildAnswerItems
     * and read by the picture adapter and the photo pager.
     */
    private ArrayList<String> pictures;
    private StuAnswerModel answerModel;
    /**
     * Full answer list in question order; each item's postion is its index here, and
     * collectWrongItems builds wrongItems from it.
     */
    private List<StuAnswerItemModel> answerItems;
    private TextView allQuestionView;
    private TextView errorQuestionView;
    /**
     * Created once in initPopupMenu and shown below the filter layout on each click.
     */
    private PopupWindow popupWindow;

    @Override
    public int viewById() {
        return R.layout.fragment_p_ketangfenxi_stuanswer_layout;
    }


    /**
     * The argument keys written here must match the keys afterView reads; a missing key falls back
     * to 0 there (null for the title).
     */
    public static KeTangFenXiStuAnswerFragment newInstance(int typeID, int contentID, String title) {
        Bundle args = new Bundle();
        KeTangFenXiStuAnswerFragment f = new KeTangFenXiStuAnswerFragment();
        args.putInt("type_id", typeID);
        args.putInt("content_id", contentID);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    /**
     * Views must be bound here, because afterView and the network callbacks use these fields
     * without null checks.
     */
    @Override
    public void bindView(View v) {
        keguanRecyclerView = (RecyclerView) $(v, R.id.keguan_answer_recyclerView);
        filterLayout = (LinearLayout) $(v, R.id.ktfx_quanbu_layout);
        filterText = (TextView) $(v, R.id.ktfx_quanbu);
        emptyText = (TextView) $(v, R.id.empty_text);

        subjectiveLayout = (LinearLayout) $(v, R.id.zhuguan_answer_layout);
        subjectiveTitle = (TextView) $(v, R.id.zhuguan_answer_title);
        subjectiveRecyclerView = (RecyclerView) $(v, R.id.zhuguan_answer_recyclerView);

        contentLayout = (LinearLayout) $(v, R.id.content_layout);
        scoreLayout = (LinearLayout) $(v, R.id.lianxi_youfen_layout);

        loadingView = $(v, R.id.load_data);
        emptyView = $(v, R.id.empty_data);

    }

    /**
     * hasScore is set only when the response's score_mode is 1, and hasPictures only when the
     * response carries pictures; both decide which badge text and which sections are shown.
     */
    private boolean hasScore = false;
    private boolean hasPictures = false;

    @Override
    public void afterView() {
        // The default of 0 is used when the fragment was not built through newInstance.
        typeId = getArguments().getInt("type_id", 0);
        contentId = getArguments().getInt("content_id", 0);
        title = getArguments().getString("title");
        emptyText.setText("暂无数据");

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup already exists when this runs, because initPopupMenu is called below
                // within the same afterView, before any click can be handled; the x offset of -80
                // moves the menu left of the anchor.
                popupWindow.showAsDropDown(filterLayout, -80, 0);
                setWindowAlpha(getActivity(), 0.5f);
            }
        });

        // The popup must be built before loadStatistics, since the filter handlers it installs
        // read answerItems and wrongItems once those are filled.
        initPopupMenu();

        loadStatistics();

    }

    /**
     * Sends the statistics request for the current typeId and contentId; a failed or empty
     * response shows the empty view, and a success hands on to the download step.
     */
    private void loadStatistics() {
        // Loading stays visible until buildAnswerItems finishes, or until the request or a
        // download fails, or the request returns no data.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        //客观题答案
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/student_statistics").addHeader("k12av", "1.1")
                .addParams("type_id", "" + typeId)
                .addParams("content_id", "" + contentId)
                .build().execute(new BaseHttpCallback<BaseModel<StuAnswerModel>>() {
            @Override
            public void onSuccess(BaseModel<StuAnswerModel> response) {
                handleStatistics(response);

            }

            @Override
            public void onFail(ws_ret wsret) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            public void handleStatistics(BaseModel<StuAnswerModel> response) {
                try {
                    answerModel = response.getData();
                    // Only score_mode 1 turns on score display; every other value leaves the flag
                    // as it was.
                    if (answerModel.getScore_mode() == 1) {
                        hasScore = true;
                    }
                    // A fresh list, so the pictures appended in buildAnswerItems do not pile up on
                    // an earlier load's pictures.
                    pictures = new ArrayList<>();

                    // The answer list is built only after the downloads complete, so nothing else
                    // is shown yet.
                    downloadAndParseFiles();

                } catch (Exception ex) {
                    // A failure here leaves the loading view shown, since only buildAnswerItems
                    // or a failed download hides it.
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNoData(ws_ret wsret) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the main thread from the download subscriber's onComplete, after questionTypes has
     * been saved; answerModel must be set and getQuestions() must be non-null, or the loop below
     * throws into that caller's catch.
     */
    private void buildAnswerItems() {
        if (answerModel.getPictures() != null && answerModel.getPictures().size() > 0) {
            hasPictures = true;
            for (int i = 0; i < answerModel.getPictures().size(); i++) {
                pictures.add(answerModel.getPictures().get(i));
            }
        }
        // Saved even when empty, so the cache always holds this load's picture list.
        ParentDataCache.getInstance().savePictures(pictures);

        answerItems = new ArrayList<>();
        // One item per question, in server order; postion records the index so the detail screen
        // can be opened at the right question even from the filtered list.
        for (int i = 0; i < answerModel.getQuestions().size(); i++) {
            StuAnswerItemModel item = new StuAnswerItemModel();
            item.setPostion(i);
            item.setNumber(answerModel.getQuestions().get(i).getSort());
            item.setJudge(answerModel.getQuestions().get(i).getJudge());
            item.setQuestionType(answerModel.getQuestions().get(i).getQuestion_type());
            item.setAnswer(answerModel.getQuestions().get(i).getAnswer());
            item.setPictures(answerModel.getQuestions().get(i).getSubject_answer_pic());
            item.setQuestionName(questionTypeName(answerModel.getQuestions().get(i).getQuestion_type()));
            // Score fields are copied only in score mode; otherwise they keep the model's default
            // values.
            if (hasScore) {
                item.setScore(answerModel.getQuestions().get(i).getScore());
                item.setFullscore(answerModel.getQuestions().get(i).getFull_score());
            }
            answerItems.add(item);
        }

        // Must run before showAnswerList and before any filter click, so the wrong-answer filter
        // sees the current items.
        collectWrongItems();

        // Set visible here, but showAnswerList hides it again when answerItems is empty.
        contentLayout.setVisibility(View.VISIBLE);
        if (hasScore) {
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }

        ParentDataCache.getInstance().saveAnswerItems(answerItems);

        // Starts on the full list, matching the popup's initial highlight of the all option.
        showAnswerList(answerItems);

        if (!hasPictures) {
            subjectiveLayout.setVisibility(View.GONE);
        } else {
            subjectiveLayout.setVisibility(View.VISIBLE);
            showSubjectiveAnswers();
        }

        // The only success path that hides the loading view, so an exception anywhere earlier in
        // this method leaves it shown.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Downloads each question's up to three content files (pid title, title, parse) into one
     * folder on external storage, strictly one after another, and turns them into
     * QuestionTypeModel entries when all succeed.
     */
    private void downloadAndParseFiles() {
        final String path = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2C/ketangfenxi/";

        List<DownloadItem> items = new ArrayList<>();
        if (answerModel.getQuestions() != null && answerModel.getQuestions().size() > 0) {
            for (int i = 0; i < answerModel.getQuestions().size(); i++) {

                // Each non-empty key adds one download; a question with all three keys adds three
                // items, so the list can be up to three times the question count.
                if (!TextUtils.isEmpty(answerModel.getQuestions().get(i).getPid_title_key())) {
                    String pid_title_key = answerModel.getQuestions().get(i).getPid_title_key();
                    DownloadItem item = new DownloadItem();
                    item.setKey(pid_title_key);
                    // The local file name is the text after the last slash, e.g. "a/b/q1.html"
                    // gives "q1.html"; a key with no slash gives lastIndexOf -1, so the whole key
                    // is used.
                    item.setFileName(pid_title_key.substring(pid_title_key.lastIndexOf("/") + 1, pid_title_key.length()));
                    items.add(item);
                }

                if (!TextUtils.isEmpty(answerModel.getQuestions().get(i).getTitle_key())) {
                    String title_key = answerModel.getQuestions().get(i).getTitle_key();
                    DownloadItem item = new DownloadItem();
                    item.setKey(title_key);
                    item.setFileName(title_key.substring(title_key.lastIndexOf("/") + 1, title_key.length()));
                    items.add(item);
                }

                if (!TextUtils.isEmpty(answerModel.getQuestions().get(i).getParse_key())) {
                    String parse_key = answerModel.getQuestions().get(i).getParse_key();
                    DownloadItem item = new DownloadItem();
                    item.setKey(parse_key);
                    item.setFileName(parse_key.substring(parse_key.lastIndexOf("/") + 1, parse_key.length()));
                    items.add(item);
                }

            }
        }

        // With no keys at all the array is empty, the flowable completes at once, and onComplete
        // still builds the models from the question text alone.
        final DownloadItem[] array = new DownloadItem[items.size()];
        items.toArray(array);

        // concatMap subscribes to the next download only after the previous inner flowable
        // completes, so the files are fetched in order, one at a time, and the first failure stops
        // the rest.
        Flowable.fromArray(array)
                .concatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
                    @Override
                    public Publisher<DownloadItem> apply(final DownloadItem item) throws Exception {
                        return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                            @Override
                            public void subscribe(final FlowableEmitter<DownloadItem> emitter) throws Exception {
                                // The key is turned into a full URL by Utils.getFileUrl; the file
                                // is written to path plus the item's file name, which is where
                                // readAnswerContents later looks.
                                String url = Utils.getFileUrl(getActivity(), item.getKey());
                                new OkHttpRequest.Builder()
                                        .url(url)
                                        .path(path)
                                        .fileName(item.getFileName())
                                        .downLoad(new BaseHttpCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object response) {
                                        // Each inner flowable emits exactly one item and then
                                        // completes, which lets concatMap move on to the next
                                        // download.
                                        emitter.onNext(item);
                                        emitter.onComplete();
                                    }

                                    @Override
                                    public void onFail(ws_ret wsret) {
                                        // An error here ends the whole chain, so onComplete does
                                        // not run and no answer list is built.
                                        emitter.onError(new Exception(wsret.getMsg()));
                                    }

                                    @Override
                                    public void onProgress(long total) {

                                    }
                                });
                            }
                        }, BackpressureStrategy.BUFFER);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DownloadItem>() {
                    // Kept so onNext can request the next element; the subscriber asks for one
                    // item at a time.
                    Subscription subscription;

                    @Override
                    public void onSubscribe(Subscription s) {
                        this.subscription = s;
                        // Without this first request no item would be delivered and the chain
                        // would stall.
                        subscription.request(1);
                    }

                    @Override
                    public void onNext(DownloadItem item) {
                        // Only asks for the next element; the downloaded item itself is not used
                        // here.
                        requestNext(item);
                    }

                    public void requestNext(DownloadItem item) {
                        subscription.request(1);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failed download replaces the loading view with the empty view.
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Cleared first so a repeated completion does not leave entries from
                            // an earlier load.
                            questionTypes.clear();
                            if (answerModel.getQuestions() != null && answerModel.getQuestions().size() > 0) {
                                for (int i = 0; i < answerModel.getQuestions().size(); i++) {
                                    QuestionTypeModel model = new QuestionTypeModel();
                                    model.setPosition(i);
                                    // When the record has question pictures, every question's body
                                    // is the same comma-joined list of full picture URLs, and no
                                    // analysis is set.
                                    if (answerModel.getQuestion_pictures() != null && answerModel.getQuestion_pictures().size() > 0) {
                                        List<String> questionPictures = answerModel.getQuestion_pictures();
                                        String body = "";

                                        String baseURL = Utils.getUrlPrefix(getActivity());
                                        if (questionPictures != null && questionPictures.size() > 0) {
                                            for (String key : questionPictures) {
                                                body += (baseURL + key) + ",";
                                            }
                                            // Drops the trailing comma; e.g. prefix P with keys x
                                            // and y builds "Px,Py," and then "Px,Py".
                                            body = body.substring(0, body.length() - 1);
                                        }
                                        model.setBody(body);
                                    } else {
                                        // Always three names in the fixed order pid title, title,
                                        // parse, with "" for a missing key, so the contents can be
                                        // read back by index 0, 1 and 2.
                                        List<String> pathItems = new ArrayList<>();
                                        pathItems.add(fileNameOf(answerModel.getQuestions().get(i).getPid_title_key()));
                                        pathItems.add(fileNameOf(answerModel.getQuestions().get(i).getTitle_key()));
                                        pathItems.add(fileNameOf(answerModel.getQuestions().get(i).getParse_key()));

                                        // Null means at least one file could not be read; then all
                                        // three file contents are dropped and only the text fields
                                        // are used.
                                        List<String> fileContents = readAnswerContents(path, pathItems);
                                        if (fileContents != null) {
                                            // Body is pid title text, pid title file, question
                                            // title text and title file joined in that order; the
                                            // analysis is the parse text followed by the parse
                                            // file.
                                            model.setBody(answerModel.getQuestions().get(i).getPid_title() + fileContents.get(0) + answerModel.getQuestions().get(i).getTitle() + fileContents.get(1));
                                            model.setAnalysis(answerModel.getQuestions().get(i).getParse() + fileContents.get(2));
                                        } else {
                                            model.setBody(answerModel.getQuestions().get(i).getPid_title() + answerModel.getQuestions().get(i).getTitle());
                                            model.setAnalysis(answerModel.getQuestions().get(i).getParse());
                                        }
                                    }
                                    model.setsNumber(answerModel.getQuestions().get(i).getSort());
                                    model.setType(answerModel.getQuestions().get(i).getQuestion_type());
                                    // A right answer is stored only for question types 1 and 2;
                                    // every other type gets "".
                                    if (answerModel.getQuestions().get(i).getQuestion_type() == 1 || answerModel.getQuestions().get(i).getQuestion_type() == 2) {
                                        model.setAnswer(answerModel.getQuestions().get(i).getRight_answer());
                                    } else {
                                        model.setAnswer("");
                                    }
                                    questionTypes.add(model);
                                }
                            }

                            // Saved before buildAnswerItems runs.
                            ParentDataCache.getInstance().saveQuestionTypes(questionTypes);

                            buildAnswerItems();

                        } catch (Exception ex) {
                            // A failure in building the models or answer items is only printed,
                            // and the loading view then stays visible.
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Returns the last path segment of a key, or "" when the key is empty or null.
     */
    private String fileNameOf(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // Same rule as the download file names, so "a/b/q1.html" maps to "q1.html" and matches the
        // file written by the downloader.
        return key.substring(key.lastIndexOf("/") + 1, key.length());
    }

    /**
     * Returns one string per name, in the same order, so callers can index the result; an empty
     * name gives "", and any read error returns null instead of a partial list.
     */
    private List<String> readAnswerContents(String basePath, List<String> names) {
        List<String> items = new ArrayList<>();

        try {
            for (int i = 0; i < names.size(); i++) {
                if (!TextUtils.isEmpty(names.get(i))) {
                    // .html and .json files are read directly in 1024-character chunks until read
                    // returns -1; other names are read through TextFileUtils.readText.
                    if (names.get(i).endsWith(".html") || names.get(i).endsWith(".json")) {
                        File file = new File(basePath + names.get(i));
                        FileReader fr = new FileReader(file);
                        char[] carr = new char[1024];
                        StringBuffer contents = new StringBuffer();
                        int hasread = 0;
                        while ((hasread = fr.read(carr)) != -1) {
                            contents.append(carr, 0, hasread);
                        }
                        items.add(contents.toString());
                        fr.close();
                    } else {
                        items.add(TextFileUtils.readText(basePath + names.get(i)));
                    }

                } else {
                    // Keeps the slot so the later entries stay at their indexes.
                    items.add("");
                }
            }
        } catch (Exception ex) {
            // One unreadable file discards the whole result, and the caller falls back to the text
            // fields alone.
            ex.printStackTrace();
            return null;
        }

        return items;
    }

    /**
     * Builds a new adapter on each call, so switching the filter replaces the list rather than
     * updating it; a null or empty list shows the empty view instead.
     */
    public void showAnswerList(final List<StuAnswerItemModel> items) {
        if (items == null || items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            answerAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView va_answer = (TextView) holder.getView(R.id.tv_stu_answer);
                    TextView va_judge = (TextView) holder.getView(R.id.tv_correct);
                    // Row text is the question number, the type name in brackets and the formatted
                    // student answer.
                    va_answer.setText(items.get(position).getNumber() + "." + "【" + items.get(position).getQuestionName() + "】" + "学生答案: " + formatStudentAnswer(items.get(position)));

                    // The badge depends on question type and judge code: judge 1 gets the green
                    // style; judge 2 gets the gray style unless scored; type 1 adds judge 3 and
                    // the other types add judges 4 and 5; any other code gets the red style. In
                    // score mode the badge shows score/fullscore in place of the label, e.g.
                    // "3/5".
                    if (items.get(position).getQuestionType() == 1) { //选择题
                        if (items.get(position).getJudge() == 1) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("正确");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._289B3C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                va_judge.setText("未作答");
                                va_judge.setTextColor(getResources().getColor(R.color._333333));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 3) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("漏选");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        } else {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("错误");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    } else if (items.get(position).getQuestionType() == 2) { //判断题
                        if (items.get(position).getJudge() == 1) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("正确");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._289B3C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                va_judge.setText("未作答");
                                va_judge.setTextColor(getResources().getColor(R.color._333333));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("错误");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    } else {
                        if (items.get(position).getJudge() == 1) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("正确");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._289B3C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_green));
                        } else if (items.get(position).getJudge() == 2) {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                va_judge.setText("未作答");
                                va_judge.setTextColor(getResources().getColor(R.color._333333));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 4) {//已阅
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                va_judge.setText("已阅");
                                va_judge.setTextColor(getResources().getColor(R.color._333333));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else if (items.get(position).getJudge() == 5) {//未批阅
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                                va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                            } else {
                                va_judge.setText("未批阅");
                                va_judge.setTextColor(getResources().getColor(R.color._333333));
                                va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_gray));
                            }
                        } else {
                            if (hasScore) {
                                va_judge.setText(items.get(position).getScore() + "/" + items.get(position).getFullscore());
                            } else {
                                va_judge.setText("错误");
                            }
                            va_judge.setTextColor(getResources().getColor(R.color._E2443C));
                            va_judge.setBackground(getResources().getDrawable(R.drawable.bg_rectangle_radius_red));
                        }
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.p_teach_item_student_answer;
                }
            };


            // The click passes the item's postion, its index in the full list, not the row index;
            // e.g. if the filtered list holds questions 2 and 5, tapping its second row sends 5.
            answerAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), KeTangFenXiStuAnswerDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("type_id", typeId);
                    intent.putExtra("position", items.get(position).getPostion());
                    intent.putExtra("isHasScore", hasScore);
                    startActivity(intent);
                }
            });

            // A new layout manager is set on every call, together with the new adapter.
            keguanRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            keguanRecyclerView.setAdapter(answerAdapter);
        }

    }

    /**
     * Fills the four-column picture grid; the adapter is created on the first call and later calls
     * only refresh it, since it reads the pictures field directly.
     */
    private void showSubjectiveAnswers() {
        subjectiveTitle.setText("主观题答案");
        if (pictureAdapter == null) {
            pictureAdapter = new BaseAdapter() {

                @Override
                public int getItemCount() {
                    return pictures.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.zhuguan_pic);
                    TextView textView = (TextView) holder.getView(R.id.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.relativeLayout);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Width comes from computeItemWidth on every bind, and height is 30 pixels
                    // more than the width, with a 15 pixel bottom margin.
                    layoutParams.width = computeItemWidth();
                    layoutParams.height = computeItemWidth() + 30;
                    layoutParams.bottomMargin = 15;
                    relativeLayout.setLayoutParams(layoutParams);
                    // Shows the one-based position over the total, e.g. the first of three
                    // pictures shows "1/3".
                    textView.setText((position + 1) + "/" + pictures.size());

                    // The image URL is built from the picture key and the view's current width and
                    // height.
                    imageView.setImageURI(Utils.toUri(Utils.getImageUrl(getActivity(), pictures.get(position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));

                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.p_teach_item_zhuguan_answer;
                }
            };

            pictureAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(position);
                }
            });

            // Four columns, which matches the divisor in computeItemWidth.
            subjectiveRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));

            subjectiveRecyclerView.setAdapter(pictureAdapter);
        } else {
            pictureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Screen width minus a fixed 145 pixels, split into four with integer division; e.g. 1080
     * gives (1080 - 145) / 4 = 233.
     */
    private int computeItemWidth() {
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度
        int padding = 145;
        return (screenWidth - padding) / 4;
    }

    /**
     * Opens the full picture list starting at the tapped picture.
     */
    private void openPhotoPager(int position) {
        PhotoPagerActivity.start(getActivity(), ParentUtils.toPictureUris(getActivity(), pictures), position);
    }

    /**
     * For type 1, judge 2 shows "无", otherwise the raw answer. For type 2, "0" maps to
     * answerMarks[1] and anything else to answerMarks[0]; getAnswer() must not be null in that
     * case. Any other type refers to the pictures when the record has any, else "无".
     */
    private String formatStudentAnswer(StuAnswerItemModel item) {
        if (item.getQuestionType() == 1) {
            if (item.getJudge() == 2) {
                return "无";
            } else {
                return item.getAnswer();
            }
        } else if (item.getQuestionType() == 2) { //判断题
            if (item.getJudge() == 2) {
                return "无";
            } else {
                if (item.getAnswer().equals("0")) { //学生答案
                    return AppConstants.answerMarks[1];
                } else {
                    return AppConstants.answerMarks[0];
                }
            }
        } else {
            // hasPictures is set for the whole record, so every non-choice, non-true/false row
            // gets the same text whether or not that question has pictures.
            if (hasPictures) {
                return "见下面图片";
            } else {
                return "无";
            }
        }
    }

    /**
     * Builds the filter popup once: picking an option updates the filter label, swaps which option
     * is highlighted, closes the popup and reloads the list.
     */
    private void initPopupMenu() {
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.item_p_dialog_top, null);

        // The focusable popup closes on an outside touch, and its dismiss listener restores the
        // window alpha set when it was shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {    //监听弹窗的消失事件

            //在弹窗消失时恢复透明度
            @Override
            public void onDismiss() {
                setWindowAlpha(getActivity(), 1f);
            }
        });

        allQuestionView = (TextView) contentView.findViewById(R.id.all_question);
        errorQuestionView = (TextView) contentView.findViewById(R.id.error_question);

        // The all option starts highlighted, matching the full list that buildAnswerItems shows
        // first.
        allQuestionView.setTextColor(getResources().getColor(R.color._D63E3E));
        errorQuestionView.setTextColor(getResources().getColor(R.color._333333));

        allQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText("全部");
                allQuestionView.setTextColor(getResources().getColor(R.color._D63E3E));
                errorQuestionView.setTextColor(getResources().getColor(R.color._333333));
                popupWindow.dismiss();
                // Uses answerItems as built by the last load; before that it is null, and
                // showAnswerList shows the empty view.
                showAnswerList(answerItems);

            }
        });

        errorQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText("错题");
                allQuestionView.setTextColor(getResources().getColor(R.color._333333));
                errorQuestionView.setTextColor(getResources().getColor(R.color._D63E3E));
                popupWindow.dismiss();
                // wrongItems is the field list refreshed by collectWrongItems, so it matches the
                // latest answerItems.
                showAnswerList(wrongItems);
            }
        });
    }

    /**
     * Dims the window while the popup is open: alpha 1 clears FLAG_DIM_BEHIND and any other value
     * sets it, e.g. 0.5 on open and 1 on dismiss.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Initialized up front so the wrong filter has a list to show even before loading ends;
     * collectWrongItems refills it in place.
     */
    private List<StuAnswerItemModel> wrongItems = new ArrayList<>();

    /**
     * Cleared first so repeated builds do not add duplicates; every item whose judge is not 1
     * counts, including unanswered, partly right, reviewed and not yet reviewed items.
     */
    private void collectWrongItems() {
        wrongItems.clear();
        if (answerItems.size() > 0) {
            for (int i = 0; i < answerItems.size(); i++) {
                StuAnswerItemModel item = answerItems.get(i);
                if (item.getJudge() != 1) {
                    wrongItems.add(item);
                }
            }
        }

    }

    /**
     * Filled in the download subscriber's onComplete and saved to ParentDataCache before the
     * answer items are built.
     */
    private List<QuestionTypeModel> questionTypes = new ArrayList<>();

    /**
     * Maps type codes 1 to 5 to their labels; any other code, including 0, gets the fallback
     * label.
     */
    private String questionTypeName(int questionType) {
        if (questionType == 1) {
            return "选择";
        } else if (questionType == 2) {
            return "判断";
        } else if (questionType == 3) {
            return "填空";
        } else if (questionType == 4) {
            return "解答";
        } else if (questionType == 5) {
            return "作文";
        } else {
            return "其他";
        }
    }

    /**
     * Pairs a remote file key with the local file name it is saved under in the download folder.
     */
    class DownloadItem {
        @Expose
        private String key;
        @Expose
        private String fileName;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
