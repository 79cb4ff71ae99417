/*
 * Shows one student's answers either to a classroom lesson or to an exercise, with the mode chosen
 * by the type_id extra, and lets the teacher filter the list or open a detail screen. A
 * school-token request fetches the answer model. Each non-empty question-text and analysis key is
 * then downloaded, one file at a time, into a local folder through an RxJava chain. When that
 * chain completes, the files are read back and merged with the inline text into QuestionTypeModel
 * entries. Those entries, the answer items and the subjective picture keys are saved in the
 * AnswerCache singleton, which onDestroy clears, before the answer list and the picture grid are
 * bound. The top-bar right button opens a popup whose two tabs rebind the list with all items or
 * with wrongItems.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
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
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.ColorRes;
import com.elretra.manager.teachermodule.ResourceIds.DrawableRes;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.QuestionTypeModel;
import com.elretra.manager.teachermodule.response.StuAnswerExerciseModel;
import com.elretra.manager.teachermodule.response.StuAnswerItemModel;
import com.elretra.manager.teachermodule.response.StuAnswerKeTangModel;
import com.elretra.manager.teachermodule.utils.AnswerCache;
import com.elretra.manager.teachermodule.utils.FileUtils2;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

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
 * Views are looked up in initViews and all loading starts from initData. The fields below are
 * filled by the network and download callbacks and then read by the adapters and the filter popup,
 * so most of them hold nothing useful until a load has finished.
 */
public class KeTangFenXiStuAnswerActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton, rightButton;
    private MarqueeTextView titleView;
    private LinearLayout subjectiveLayout, contentLayout, scoreLayout;
    private TextView subjectiveTitle;
    private RecyclerView answerRecyclerView, subjectiveRecyclerView;
    /**
     * title labels the top bar, the subjective section and the detail screen. typeId picks lesson
     * mode when it is 1 (see isKeTangMode). contentId is sent as lesson_id or exercise_id
     * depending on that mode.
     */
    private String title;
    private int typeId, contentId, studentId;
    //作答
    private StuAnswerKeTangModel keTangModel;
    /**
     * Only one of keTangModel and exerciseModel is filled for a given screen, matching the mode
     * chosen in loadData.
     */
    private StuAnswerExerciseModel exerciseModel;
    /**
     * Only wrongItems gets a list here. answerItems stays null until a build method runs, and
     * showAnswers treats null like an empty list, so picking the all tab before loading finishes
     * shows the empty view.
     */
    private List<StuAnswerItemModel> answerItems, wrongItems = new ArrayList<>();
    private BaseAdapter answerAdapter;
    /**
     * Server keys of the student's subjective answer pictures. The grid adapter reads this list by
     * reference, and openPhotoPager turns it into URLs.
     */
    private ArrayList<String> subjectivePicKeys;
    private BaseAdapter subjectiveAdapter;
    /**
     * hasScore is set only by the exercise handler when score_mode is 1, so in lesson mode it
     * stays false. hasPictures turns on the picture grid and changes the answer text that
     * getAnswerText gives for question types other than 1 and 2.
     */
    private boolean hasScore = false, hasPictures = false;
    //筛选弹窗
    private PopupWindow filterPopup;
    private TextView allQuestionTab, errorQuestionTab;
    /**
     * loadingView and emptyView are toggled against contentLayout, so that one of loading, content
     * or empty is what the screen shows.
     */
    private View loadingView, emptyView;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_ketangfenxi_stuanswer_layout;
    }

    @Override
    public void initViews() {
        // Both top-bar buttons send taps to this activity's onClick, which tells them apart by
        // view id.
        backButton = (IconTextView) findView(IdRes2.normal_topbar_back);
        rightButton = (IconTextView) findView(IdRes2.normal_topbar_right2);
        titleView = (MarqueeTextView) findView(IdRes2.normal_topbar_title);
        answerRecyclerView = (RecyclerView) findView(IdRes2.keguan_answer_recyclerView);
        subjectiveLayout = (LinearLayout) findView(IdRes2.zhuguan_answer_layout);
        subjectiveTitle = (TextView) findView(IdRes2.zhuguan_answer_title);
        subjectiveRecyclerView = (RecyclerView) findView(IdRes2.zhuguan_answer_recyclerView);
        contentLayout = (LinearLayout) findView(IdRes2.content_layout);
        scoreLayout = (LinearLayout) findView(IdRes2.lianxi_youfen_layout);
        loadingView = findView(IdRes2.load_data);
        emptyView = findView(IdRes2.empty_data);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Extras must be read first, because title feeds the title view and loadData picks the
        // request from typeId.
        loadIntentExtras();
        // This is the same label that the all-questions tab restores, so the button starts out
        // matching the default filter.
        rightButton.setText("\u5168\u90e8");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextSize(17);
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        // The popup is built before the data arrives because the right button is already clickable
        // and onClick uses filterPopup directly.
        initPopupMenu();
        loadData();
    }

    private void loadIntentExtras() {
        // Missing int extras default to 0, so a screen opened without type_id runs in exercise
        // mode and sends id 0 for any missing content or student.
        title = getIntent().getStringExtra("title");
        typeId = getIntent().getIntExtra("type_id", 0);
        contentId = getIntent().getIntExtra("content_id", 0);
        studentId = getIntent().getIntExtra("student_id", 0);
    }

    private void loadData() {
        // Both branches end in the same build and show steps, but they use different endpoints,
        // models and numbering rules.
        if (isKeTangMode()) {
            requestKeTangAnswers();
        } else {
            requestExerciseAnswers();
        }
    }

    private void requestKeTangAnswers() {
        // Content stays hidden until buildKeTangItems has run, or until a failure shows the empty
        // view.
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // The lesson endpoint takes the lesson id and the student id as string parameters built
        // from the int extras.
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/student_answers_v5")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", contentId + "")
                .addParams("student_id", studentId + "")
                .build().execute(new BaseHttpCallback<BaseModel<StuAnswerKeTangModel>>() {
            @Override
            public void onFail(ws_ret mMsg) {
                // A failed request and an empty response are treated alike: the loading view is
                // swapped for the empty view.
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(BaseModel<StuAnswerKeTangModel> obj) {
                handleModel(obj);
            }

            @Override
            public void onNoData(ws_ret mMsg) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            // subjectivePicKeys is created here because buildKeTangItems only appends to it. Any
            // exception, such as from a null data object, is printed and nothing further runs.
            public void handleModel(BaseModel<StuAnswerKeTangModel> bean) {
                try {
                    keTangModel = bean.getData();
                    subjectivePicKeys = new ArrayList<>();
                    // Question files are downloaded before any list is built, because the build
                    // step reads them from disk.
                    downloadKeTangFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void requestExerciseAnswers() {
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        // The exercise endpoint sends exercise_id in place of lesson_id. Apart from that, the
        // request mirrors the lesson one.
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/record/exercise_answer_v5")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", contentId + "")
                .addParams("student_id", studentId + "")
                .build().execute(new BaseHttpCallback<BaseModel<StuAnswerExerciseModel>>() {
            @Override
            public void onFail(ws_ret mMsg) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(BaseModel<StuAnswerExerciseModel> obj) {
                handleModel(obj);
            }

            @Override
            public void onNoData(ws_ret mMsg) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            public void handleModel(BaseModel<StuAnswerExerciseModel> bean) {
                try {
                    exerciseModel = bean.getData();
                    // A score_mode of 1 is the only value that sets hasScore. That flag later
                    // shows the score layout and makes each badge show score/full score.
                    if (exerciseModel.getScore_mode() == 1) hasScore = true;//有得分
                    downloadExerciseFiles();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Walks the nested exercise model (groups, then the questions in each group) and queues up to
     * three files per question: parent title, title and analysis. Groups with a null or empty
     * question list add nothing. For example, 2 groups of 3 questions with all keys set queue 18
     * downloads.
     */
    private void downloadExerciseFiles() {
        // The same folder is passed to readFileContents later. It ends with "/" because file names
        // are appended to it directly.
        final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        final List<DownloadItem> downList = new ArrayList<>();
        if (exerciseModel.getList() != null && exerciseModel.getList().size() > 0) {
            for (int i = 0; i < exerciseModel.getList().size(); i++) {
                if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                    for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getPid_title_key())) {
                            String key1 = exerciseModel.getList().get(i).getList().get(j).getPid_title_key();
                            DownloadItem download = new DownloadItem();
                            download.setKey(key1);
                            // The local file name is the part of the key after its last "/", so
                            // "a/b/c.html" is saved as "c.html". A key without a slash gives a
                            // lastIndexOf of -1 and is used whole. Two keys that end in the same
                            // name write to the same local file.
                            download.setFileName(key1.substring(key1.lastIndexOf("/") + 1, key1.length()));
                            downList.add(download);
                        }
                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getTitle_key())) {
                            String key2 = exerciseModel.getList().get(i).getList().get(j).getTitle_key();
                            DownloadItem download = new DownloadItem();
                            download.setKey(key2);
                            download.setFileName(key2.substring(key2.lastIndexOf("/") + 1, key2.length()));
                            downList.add(download);
                        }

                        if (!TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getParse_key())) {
                            String key3 = exerciseModel.getList().get(i).getList().get(j).getParse_key();
                            DownloadItem download = new DownloadItem();
                            download.setKey(key3);
                            download.setFileName(key3.substring(key3.lastIndexOf("/") + 1, key3.length()));
                            downList.add(download);
                        }
                    }
                }
            }
        }

        // The list is copied into an array because Flowable.fromArray emits the items in array
        // order.
        DownloadItem[] downloadFiles = new DownloadItem[downList.size()];
        downList.toArray(downloadFiles);
        // Each key is fetched through its own Flowable that emits the item once, on download
        // success. The subscriber below asks for one item at a time, so files arrive in list order
        // before the question list is built. A download failure ends the stream through onError,
        // which hides the loading view and shows the empty view. An empty
        // key list completes at once, and the list is built with no downloads at all.
        Flowable.fromArray(downloadFiles).concatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
            @Override
            public Publisher<DownloadItem> apply(final DownloadItem download) throws Exception {
                return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                    @Override
                    public void subscribe(final FlowableEmitter<DownloadItem> sub) throws Exception {
                        String url = download.getKey();
                        // The stored key is turned into a full download URL by Utils.getFileUrl
                        // before the request is built.
                        url = Utils.getFileUrl(KeTangFenXiStuAnswerActivity.this, url);
                        new OkHttpRequest.Builder().url(url).path(rootDir)
                                .fileName(download.getFileName()).downLoad(new BaseHttpCallback<Object>() {
                                    @Override
                                    public void onFail(ws_ret mMsg) {
                                        // One failed file ends the whole chain, so later files are
                                        // not downloaded and onComplete does not run.
                                        sub.onError(new Exception(mMsg.getMsg()));
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {
                                        // Emitting and then completing the inner Flowable is what
                                        // lets concatMap subscribe to the next download.
                                        sub.onNext(download);
                                        sub.onComplete();
                                    }

                                    @Override
                                    public void onNoData(ws_ret mMsg) {
                                    }

                                    @Override
                                    public void onProgress(long total) {
                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DownloadItem>() {
            // Kept so that each onNext can ask for exactly one more item.
            Subscription subscription;

            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                subscription.request(1);
            }

            @Override
            public void onNext(DownloadItem t) {
                onItemDownloaded(t);
            }

            // Asking for one more item after each emission keeps the pull going until the array
            // runs out and onComplete fires.
            protected void onItemDownloaded(DownloadItem t) {
                subscription.request(1);
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                try {
                    questionTypeList.clear();
                    if (exerciseModel.getList() != null && exerciseModel.getList().size() > 0) {
                        List<String> pathList;
                        // index counts across all groups, so groups of 2 and 3 questions give
                        // positions 0 to 4. buildExerciseItems numbers its items the same way, so
                        // both lists line up by position.
                        int index = 0;
                        for (int i = 0; i < exerciseModel.getList().size(); i++) {
                            if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                                for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                                    QuestionTypeModel questionType = new QuestionTypeModel();
                                    questionType.setPosition(index++);
                                    questionType.setsNumber(exerciseModel.getList().get(i).getList().get(j).getSort());
                                    questionType.setType(exerciseModel.getList().get(i).getQuestion_type());

                                    // When the exercise has question pictures, every question's
                                    // body is the same comma-joined URL list and no analysis is
                                    // set. For example, base "R" with keys [a, b] builds "Ra,Rb,",
                                    // and the substring then drops the final comma to give
                                    // "Ra,Rb".
                                    if (exerciseModel.getQuestion_pic() != null && exerciseModel.getQuestion_pic().size() > 0) {
                                        //图片
                                        List<String> picsKeyList = exerciseModel.getQuestion_pic();
                                        String pathsStr = "", rootUrl = Utils.getFileBaseUrl(KeTangFenXiStuAnswerActivity.this);
                                        if (picsKeyList != null && picsKeyList.size() > 0) {
                                            for (String key : picsKeyList) {
                                                pathsStr += rootUrl + key + ",";
                                            }
                                            pathsStr = pathsStr.substring(0, pathsStr.length() - 1);
                                        }
                                        questionType.setBody(pathsStr);
                                    } else {
                                        //文字
                                        pathList = new ArrayList<>();
                                        // The three entries must stay in the order parent title,
                                        // title, analysis, because contentList is read back by
                                        // index 0, 1 and 2. An empty key adds "" so that the
                                        // indexes still hold.
                                        pathList.add(TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getPid_title_key()) ? "" : exerciseModel.getList().get(i).getList().get(j).getPid_title_key().substring(exerciseModel.getList().get(i).getList().get(j).getPid_title_key().lastIndexOf("/") + 1, exerciseModel.getList().get(i).getList().get(j).getPid_title_key().length()));
                                        pathList.add(TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getTitle_key()) ? "" : exerciseModel.getList().get(i).getList().get(j).getTitle_key().substring(exerciseModel.getList().get(i).getList().get(j).getTitle_key().lastIndexOf("/") + 1, exerciseModel.getList().get(i).getList().get(j).getTitle_key().length()));
                                        pathList.add(TextUtils.isEmpty(exerciseModel.getList().get(i).getList().get(j).getParse_key()) ? "" : exerciseModel.getList().get(i).getList().get(j).getParse_key().substring(exerciseModel.getList().get(i).getList().get(j).getParse_key().lastIndexOf("/") + 1, exerciseModel.getList().get(i).getList().get(j).getParse_key().length()));
                                        final List<String> contentList = readFileContents(rootDir, pathList);
                                        // A null list means some read failed, so the body and
                                        // analysis fall back to the inline text fields alone.
                                        if (contentList != null) {
                                            // The body is the parent title text, then the parent
                                            // file content, then the title text, then the title
                                            // file content, joined with no separator.
                                            questionType.setBody(exerciseModel.getList().get(i).getList().get(j).getPid_title() + contentList.get(0) + exerciseModel.getList().get(i).getList().get(j).getTitle() + contentList.get(1));
                                            questionType.setAnalysis(exerciseModel.getList().get(i).getList().get(j).getParse() + contentList.get(2));
                                        } else {
                                            questionType.setBody(exerciseModel.getList().get(i).getList().get(j).getPid_title() + exerciseModel.getList().get(i).getList().get(j).getTitle());
                                            questionType.setAnalysis(exerciseModel.getList().get(i).getList().get(j).getParse());
                                        }
                                    }
                                    //答案
                                    if (exerciseModel.getList().get(i).getQuestion_type() == 1 || exerciseModel.getList().get(i).getQuestion_type() == 2) {
                                        questionType.setAnswer(exerciseModel.getList().get(i).getList().get(j).getRight_answer());
                                    } else {
                                        questionType.setAnswer("");
                                    }
                                    questionTypeList.add(questionType);
                                }
                            }
                        }
                    }

                    // The question types are cached before buildExerciseItems caches the answer
                    // items, and both use the same positions.
                    AnswerCache.getInstance().saveQuestionTypes(questionTypeList);
                    buildExerciseItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The lesson model is a flat question list, so only the title and analysis keys are queued, at
     * most two files per question. There is no parent title here.
     */
    private void downloadKeTangFiles() {
        final String rootDir = Environment.getExternalStorageDirectory().getPath() + "/K12Cloud2B/ketangfenxi/";
        final List<DownloadItem> downList = new ArrayList<>();
        if (keTangModel.getList() != null && keTangModel.getList().size() > 0) {
            for (int i = 0; i < keTangModel.getList().size(); i++) {
                if (!TextUtils.isEmpty(keTangModel.getList().get(i).getTitle_key())) {
                    String key2 = keTangModel.getList().get(i).getTitle_key();
                    DownloadItem download = new DownloadItem();
                    download.setKey(key2);
                    download.setFileName(key2.substring(key2.lastIndexOf("/") + 1, key2.length()));
                    downList.add(download);
                }

                if (!TextUtils.isEmpty(keTangModel.getList().get(i).getParse_key())) {
                    String key3 = keTangModel.getList().get(i).getParse_key();
                    DownloadItem download = new DownloadItem();
                    download.setKey(key3);
                    download.setFileName(key3.substring(key3.lastIndexOf("/") + 1, key3.length()));
                    downList.add(download);
                }
            }
        }

        DownloadItem[] downloadFiles = new DownloadItem[downList.size()];
        downList.toArray(downloadFiles);

        // Same sequence as the exercise download. Every file must be on disk before onComplete
        // reads them back through readFileContents. A failed download goes to onError,
        // so nothing is built and the empty view is shown.
        Flowable.fromArray(downloadFiles).concatMap(new Function<DownloadItem, Publisher<DownloadItem>>() {
            @Override
            public Publisher<DownloadItem> apply(final DownloadItem download) throws Exception {
                return Flowable.create(new FlowableOnSubscribe<DownloadItem>() {
                    @Override
                    public void subscribe(final FlowableEmitter<DownloadItem> sub) throws Exception {
                        String url = download.getKey();
                        url = Utils.getFileUrl(KeTangFenXiStuAnswerActivity.this, url);
                        new OkHttpRequest.Builder().url(url).path(rootDir)
                                .fileName(download.getFileName()).downLoad(new BaseHttpCallback<Object>() {
                                    @Override
                                    public void onFail(ws_ret mMsg) {
                                        sub.onError(new Exception(mMsg.getMsg()));
                                    }

                                    @Override
                                    public void onSuccess(Object obj) {
                                        sub.onNext(download);
                                        sub.onComplete();
                                    }

                                    @Override
                                    public void onProgress(long total) {
                                    }
                                });
                    }
                }, BackpressureStrategy.BUFFER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DownloadItem>() {
            Subscription subscription;

            @Override
            public void onSubscribe(Subscription s) {
                subscription = s;
                subscription.request(1);
            }

            @Override
            public void onNext(DownloadItem t) {
                onItemDownloaded(t);
            }

            protected void onItemDownloaded(DownloadItem t) {
                subscription.request(1);
            }

            @Override
            public void onError(Throwable throwable) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete() {
                try {
                    // The list is rebuilt from scratch, so positions start again at 0 on each
                    // load.
                    questionTypeList.clear();
                    if (keTangModel.getList() != null && keTangModel.getList().size() > 0) {
                        for (int i = 0; i < keTangModel.getList().size(); i++) {
                            QuestionTypeModel questionType = new QuestionTypeModel();
                            // In lesson mode the position is just the list index, which is the
                            // same number buildKeTangItems gives each answer item.
                            questionType.setPosition(i);

                            List<String> pathList;
                            // As in exercise mode, non-empty question pictures give every question
                            // the same comma-joined URL body instead of file text.
                            if (keTangModel.getQuestion_pic() != null && keTangModel.getQuestion_pic().size() > 0) {
                                //图片
                                List<String> picsKeyList = keTangModel.getQuestion_pic();
                                String pathsStr = "", rootUrl = Utils.getFileBaseUrl(KeTangFenXiStuAnswerActivity.this);
                                if (picsKeyList != null && picsKeyList.size() > 0) {
                                    for (String key : picsKeyList) {
                                        pathsStr += rootUrl + key + ",";
                                    }
                                    pathsStr = pathsStr.substring(0, pathsStr.length() - 1);
                                }
                                questionType.setBody(pathsStr);
                            } else {
                                //文字
                                pathList = new ArrayList<>();
                                // Two entries here, title and then analysis, so the code below
                                // reads contentList indexes 0 and 1 only.
                                pathList.add(TextUtils.isEmpty(keTangModel.getList().get(i).getTitle_key()) ? "" : keTangModel.getList().get(i).getTitle_key().substring(keTangModel.getList().get(i).getTitle_key().lastIndexOf("/") + 1, keTangModel.getList().get(i).getTitle_key().length()));
                                pathList.add(TextUtils.isEmpty(keTangModel.getList().get(i).getParse_key()) ? "" : keTangModel.getList().get(i).getParse_key().substring(keTangModel.getList().get(i).getParse_key().lastIndexOf("/") + 1, keTangModel.getList().get(i).getParse_key().length()));
                                final List<String> contentList = readFileContents(rootDir, pathList);
                                if (contentList != null) {
                                    questionType.setBody(keTangModel.getList().get(i).getTitle() + contentList.get(0));
                                    questionType.setAnalysis(keTangModel.getList().get(i).getParse() + contentList.get(1));
                                } else {
                                    questionType.setBody(keTangModel.getList().get(i).getTitle());
                                    questionType.setAnalysis(keTangModel.getList().get(i).getParse());
                                }
                            }

                            questionType.setsNumber(keTangModel.getList().get(i).getSort());
                            questionType.setType(keTangModel.getList().get(i).getQuestion_type());
                            //答案
                            if (keTangModel.getList().get(i).getQuestion_type() == 1 || keTangModel.getList().get(i).getQuestion_type() == 2) {
                                questionType.setAnswer(keTangModel.getList().get(i).getRight_answer());
                            } else {
                                questionType.setAnswer("");
                            }
                            questionTypeList.add(questionType);
                        }
                    }
                    // Cached before buildKeTangItems so that the question types and the answer
                    // items are both stored once the screen shows.
                    AnswerCache.getInstance().saveQuestionTypes(questionTypeList);
                    buildKeTangItems();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by both download paths and by AnswerCache. Each completed download chain clears it
     * and fills it again.
     */
    private List<QuestionTypeModel> questionTypeList = new ArrayList<>();
    //读文件
    private List<String> readFileContents(String rootDir, List<String> pathList) {
        // Returns one string per path, in the same order. Empty names give "" and the rest are
        // read from rootDir. Any exception drops the whole result and returns null, so callers
        // fall back to the inline text.
        try {
            List<String> contentList = new ArrayList<>();
            File file;
            FileReader reader;
            int chart_read;
            char[] catchOut;
            for (int i = 0; i < pathList.size(); i++) {
                if (!TextUtils.isEmpty(pathList.get(i))) {
                    // Names ending in .html or .json are read with a FileReader in 1024-character
                    // chunks. Every other name is read through FileUtils2.readFile.
                    if (pathList.get(i).endsWith(".html") || pathList.get(i).endsWith(".json")) {
                        // rootDir is the local download folder, and each name is appended to it
                        // directly, so the folder must end with "/".
                        file = new File(rootDir + pathList.get(i));
                        reader = new FileReader(file);
                        catchOut = new char[1024];
                        StringBuffer content = new StringBuffer();
                        while ((chart_read = reader.read(catchOut)) != -1) {
                            // Only the chars actually read are appended, so a last chunk shorter
                            // than 1024 adds no leftover chars from the buffer.
                            content.append(catchOut, 0, chart_read);
                        }
                        contentList.add(content.toString());
                        reader.close();
                    } else {
                        contentList.add(FileUtils2.readFile(rootDir + pathList.get(i)));
                    }
                } else {
                    // The placeholder keeps the indexes aligned with the pathList positions that
                    // the callers rely on.
                    contentList.add("");
                }
            }

            return contentList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private List<StuAnswerItemModel> pendingItems = new ArrayList<>();

    /**
     * Turns the exercise model into answer items, the wrong-item list and the picture keys, caches
     * them, and then shows the content. It must run after the download chain completes, because it
     * relies on questionTypeList having the same positions.
     */
    private void buildExerciseItems() {
        // The key list is made fresh here, unlike lesson mode, where handleModel creates it and
        // the build method only appends.
        subjectivePicKeys = new ArrayList<>();
        if (exerciseModel.getPic() != null && exerciseModel.getPic().size() > 0) {
            hasPictures = true;
            for (int i = 0; i < exerciseModel.getPic().size(); i++) {
                subjectivePicKeys.add(exerciseModel.getPic().get(i).getKey());
            }
        }
        // The keys are cached even when empty, so a reader of AnswerCache gets a list either way.
        AnswerCache.getInstance().savePictureKeys(subjectivePicKeys);
        //item
        answerItems = new ArrayList<>();
        // index runs across all groups in the same nested order that onComplete uses, so item
        // positions match the question-type positions.
        for (int i = 0, index = 0; i < exerciseModel.getList().size(); i++) {
            if (exerciseModel.getList().get(i).getList() != null && exerciseModel.getList().get(i).getList().size() > 0) {
                for (int j = 0; j < exerciseModel.getList().get(i).getList().size(); j++) {
                    StuAnswerItemModel item = new StuAnswerItemModel();
                    item.setPostion(index++);
                    item.setNumber(exerciseModel.getList().get(i).getList().get(j).getSort());
                    item.setJudge(exerciseModel.getList().get(i).getList().get(j).getJudge());
                    item.setQuestionType(exerciseModel.getList().get(i).getQuestion_type());
                    item.setAnswer(exerciseModel.getList().get(i).getList().get(j).getAnswer());
                    item.setPictures(exerciseModel.getList().get(i).getList().get(j).getSubject_answer_pic());
                    item.setQuestionName(exerciseModel.getList().get(i).getQuestion_name());
                    // Score and full score are copied only for scored exercises. Otherwise they
                    // keep whatever default StuAnswerItemModel has.
                    if (hasScore) {
                        item.setScore(exerciseModel.getList().get(i).getList().get(j).getScore());
                        item.setFullscore(exerciseModel.getList().get(i).getList().get(j).getFull_score());
                    }
                    answerItems.add(item);
                }
                // This runs after each non-empty group and rescans everything added so far. The
                // last run leaves wrongItems matching the whole list.
                filterWrongItems();
            }
        }
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        // The score layout follows hasScore, which only the exercise handler can set.
        if (hasScore) {
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }
        // Items are cached before they are shown, so a tap on a row can open the detail screen
        // with data already in place.
        AnswerCache.getInstance().saveAnswerItems(answerItems);
        showAnswers(answerItems);
        // The picture grid is shown only when the model had at least one picture key.
        if (!hasPictures) {
            subjectiveLayout.setVisibility(View.GONE);
        } else {
            subjectiveLayout.setVisibility(View.VISIBLE);
            showSubjectivePictures();
        }
    }

    /**
     * Lesson-mode counterpart of buildExerciseItems, over one flat list. It appends picture keys
     * to the list made in handleModel and names each item's type through getQuestionTypeName, not
     * from a server field.
     */
    private void buildKeTangItems() {
        //pic
        if (keTangModel.getPic() != null && keTangModel.getPic().size() > 0) {
            hasPictures = true;
            for (int i = 0; i < keTangModel.getPic().size(); i++) {
                subjectivePicKeys.add(keTangModel.getPic().get(i).getKey());
            }
        }
        AnswerCache.getInstance().savePictureKeys(subjectivePicKeys);
        //item
        answerItems = new ArrayList<>();
        for (int i = 0; i < keTangModel.getList().size(); i++) {
            StuAnswerItemModel item = new StuAnswerItemModel();
            item.setPostion(i);
            item.setNumber(keTangModel.getList().get(i).getSort());
            item.setJudge(keTangModel.getList().get(i).getJudge());
            item.setQuestionType(keTangModel.getList().get(i).getQuestion_type());
            item.setAnswer(keTangModel.getList().get(i).getAnswer());
            item.setPictures(keTangModel.getList().get(i).getSubject_answer_pic());
            // Lesson items get their type label from the local mapping, while exercise items take
            // question_name from the server.
            item.setQuestionName(getQuestionTypeName(keTangModel.getList().get(i).getQuestion_type()));
            answerItems.add(item);
        }
        // Called once, after all items exist, so wrongItems covers the whole list.
        filterWrongItems();
        contentLayout.setVisibility(View.VISIBLE);
        // In lesson mode hasScore is never set, so this hides the score layout.
        if (hasScore) {
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }
        AnswerCache.getInstance().saveAnswerItems(answerItems);
        showAnswers(answerItems);
        if (!hasPictures) {
            subjectiveLayout.setVisibility(View.GONE);
        } else {
            subjectiveLayout.setVisibility(View.VISIBLE);
            showSubjectivePictures();
        }
        // The loading view is hidden last here, while the exercise build hides it before showing
        // content. Either way it ends up hidden.
        loadingView.setVisibility(View.GONE);
    }

    //答案
    public void showAnswers(final List<StuAnswerItemModel> answerItems) {
        // The parameter hides the field of the same name, so the filter tabs can pass either the
        // full list or wrongItems. An empty or null list hides all content, including the picture
        // section inside contentLayout.
        if (answerItems == null || answerItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is made on every call and captures the list it was given. This is how
        // switching tabs swaps the rows.
        answerAdapter = new BaseAdapter() {
            @Override
            public int getItemCount() {
                return answerItems.size();
            }

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView tvAnswer = (TextView) holder.getView(IdRes2.tv_stu_answer);
                TextView tvAnswerState = (TextView) holder.getView(IdRes2.tv_correct);
                // Each row reads as the question number, the type name in brackets, and then the
                // text from getAnswerText.
                tvAnswer.setText(answerItems.get(position).getNumber() + ".\u3010" + getQuestionTypeName(answerItems.get(position).getQuestionType()) + "\u3011\u5b66\u751f\u7b54\u6848: " + getAnswerText(answerItems.get(position)));
                // The badge depends on question type, mode and judge value. Judge 1 is always
                // green. In lesson mode, judge 2 is gray and the other values are red. In exercise
                // mode, judge 3 is gray only when there is no score.
                if (answerItems.get(position).getQuestionType() == 1) {
                    // Lesson mode never shows scores, only a text badge for each judge value.
                    if (isKeTangMode()) {
                        if (answerItems.get(position).getJudge() == 1) {
                            tvAnswerState.setText("\u6b63\u786e");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 2) {
                            tvAnswerState.setText("\u672a\u4f5c\u7b54");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                        } else if (answerItems.get(position).getJudge() == 3) {
                            tvAnswerState.setText("\u6f0f\u9009");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        } else {
                            tvAnswerState.setText("\u9519\u8bef");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    } else {//练习
                        // With hasScore, every badge shows score/full score, such as "3/5", and
                        // only the color still tells the judge values apart. Judge 1 is green and
                        // the rest are red.
                        if (answerItems.get(position).getJudge() == 1) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u6b63\u786e");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 3) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                            } else {
                                tvAnswerState.setText("\u672a\u4f5c\u7b54");
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                            }
                        } else if (answerItems.get(position).getJudge() == 2) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u6f0f\u9009");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        } else {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u9519\u8bef");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    }
                } else if (answerItems.get(position).getQuestionType() == 2) {
                    if (isKeTangMode()) {
                        if (answerItems.get(position).getJudge() == 1) {
                            tvAnswerState.setText("\u6b63\u786e");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 2) {
                            tvAnswerState.setText("\u672a\u4f5c\u7b54");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                        } else {
                            tvAnswerState.setText("\u9519\u8bef");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    } else {//练习
                        if (answerItems.get(position).getJudge() == 1) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u6b63\u786e");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 3) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                            } else {
                                tvAnswerState.setText("\u672a\u4f5c\u7b54");
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                            }
                        } else {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u9519\u8bef");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    }
                } else {
                    if (isKeTangMode()) {
                        if (answerItems.get(position).getJudge() == 1) {
                            tvAnswerState.setText("\u6b63\u786e");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 2) {
                            tvAnswerState.setText("\u672a\u4f5c\u7b54");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                        } else if (answerItems.get(position).getJudge() == 4) {//已阅
                            tvAnswerState.setText("\u5df2\u9605");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                        } else if (answerItems.get(position).getJudge() == 5) {//未批阅
                            tvAnswerState.setText("\u672a\u6279\u9605");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                        } else {
                            tvAnswerState.setText("\u9519\u8bef");
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    } else {//练习
                        if (answerItems.get(position).getJudge() == 1) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u6b63\u786e");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._289B3C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_green));
                        } else if (answerItems.get(position).getJudge() == 3) {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                            } else {
                                tvAnswerState.setText("\u672a\u4f5c\u7b54");
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                            }
                        } else if (answerItems.get(position).getJudge() == 4) {//已阅
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                            } else {
                                tvAnswerState.setText("\u5df2\u9605");
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                            }
                        } else if (answerItems.get(position).getJudge() == 5) {//未批阅
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                            } else {
                                tvAnswerState.setText("\u672a\u6279\u9605");
                                tvAnswerState.setTextColor(getResources().getColor(ColorRes._333333));
                                tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_gray));
                            }
                        } else {
                            if (hasScore) {
                                tvAnswerState.setText(answerItems.get(position).getScore() + "/" + answerItems.get(position).getFullscore());
                            } else {
                                tvAnswerState.setText("\u9519\u8bef");
                            }
                            tvAnswerState.setTextColor(getResources().getColor(ColorRes._E2443C));
                            tvAnswerState.setBackground(getResources().getDrawable(DrawableRes.bg_rectangle_radius_red));
                        }
                    }
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return LayoutRes2.teach_item_student_answer;
            }
        };

        // The click position is an index into the list on screen. The detail screen gets the
        // item's stored position instead, so a tap in the wrong-items view still opens the right
        // question.
        answerAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(KeTangFenXiStuAnswerActivity.this, KeTangFenXiStuAnswerDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type_id", typeId);
                intent.putExtra("position", answerItems.get(position).getPostion());
                // Passing the score flag lets the detail screen know whether this exercise is
                // scored.
                intent.putExtra("isHasScore", hasScore);
                openActivity(intent);
            }
        });
        // A new layout manager is set each time, together with the new adapter.
        answerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answerRecyclerView.setAdapter(answerAdapter);
    }

    /**
     * Shows the grid of subjective answer pictures under a heading built from the title. The
     * adapter reads subjectivePicKeys at bind time, so later changes to that list show after a
     * notify.
     */
    private void showSubjectivePictures() {
        subjectiveTitle.setText(title + "\u7684\u4e3b\u89c2\u9898\u7b54\u6848");
        // The adapter and grid are set up only on the first call. Later calls just refresh the
        // rows that are already bound.
        if (subjectiveAdapter == null) {
            subjectiveAdapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return subjectivePicKeys.size();
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    final SimpleDraweeView ivPic = (SimpleDraweeView) holder.getView(IdRes2.zhuguan_pic);
                    TextView tvNumber = (TextView) holder.getView(IdRes2.tv_name);
                    RelativeLayout relativeLayout = (RelativeLayout) holder.getView(IdRes2.relativeLayout);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                    // Each cell is a quarter of the screen width less a margin share, and it is 30
                    // pixels taller than it is wide to leave room for the counter text.
                    params.width = getPictureWidth();
                    params.height = getPictureWidth() + 30;
                    params.bottomMargin = 15;
                    relativeLayout.setLayoutParams(params);
                    // The counter is one-based, so the second of five pictures reads "2/5".
                    tvNumber.setText((position + 1) + "/" + subjectivePicKeys.size());
                    // The image URL asks for the view's current width and height, with the key
                    // resolved through Utils.getImageUrl and wrapped as a URI for the Fresco view.
                    ivPic.setImageURI(Utils.toImageUri(Utils.getImageUrl(KeTangFenXiStuAnswerActivity.this, subjectivePicKeys.get(position), ivPic.getWidth(), ivPic.getHeight(), Utils.IMGTYPE.WH)));
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return LayoutRes2.teach_item_zhuguan_answer;
                }
            };

            subjectiveAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openPhotoPager(position);
                }
            });
            // Four columns match the division by 4 in getPictureWidth.
            subjectiveRecyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
            subjectiveRecyclerView.setAdapter(subjectiveAdapter);
        } else {
            subjectiveAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Display width minus 145, then integer-divided by 4. For example, a 1080-pixel display gives
     * (1080 - 145) / 4 = 233 pixels wide, and bound cells become 263 pixels tall.
     */
    private int getPictureWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        int width = (display.getWidth() - 145) / 4;
        return width;
    }

    /**
     * The full key list is turned into photo URLs, and the pager opens at the tapped index.
     */
    private void openPhotoPager(int position) {
        PhotoPagerActivity.launch(this,
                TeacherUtils.buildPhotoUrls(this, subjectivePicKeys), position);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back uses the normal back handling. The right button opens the filter popup.
        if (id == IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == IdRes2.normal_topbar_right2) {//筛选
            // The popup drops below the right button, shifted 100 pixels left and 20 up, and the
            // window is dimmed to half alpha until the dismiss listener restores it.
            filterPopup.showAsDropDown(rightButton, -100, -20);
            setWindowAlpha(this, 0.5f);
        }
    }

    /**
     * 获取答案字母
     */
    private String getAnswerText(StuAnswerItemModel item) {
        // For type 1 the stored answer is shown, except that the unanswered judge value shows a
        // placeholder. That value is 2 in lesson mode and 3 in exercise mode, the same values that
        // get the gray badge.
        if (item.getQuestionType() == 1) {//选择
            if (isKeTangMode()) {
                return item.getJudge() == 2 ? "\u65e0" : item.getAnswer();
            } else {
                return item.getJudge() == 3 ? "\u65e0" : item.getAnswer();
            }
        } else if (item.getQuestionType() == 2) {//判断
            if (isKeTangMode()) {
                // For true/false answers, "0" maps to answerMarks[1] and any other value maps to
                // answerMarks[0]. For example, "1" shows answerMarks[0].
                return item.getJudge() == 2 ? "\u65e0" : item.getAnswer().equals("0") ? AppConstants.answerMarks[1] : AppConstants.answerMarks[0];
            } else {
                return item.getJudge() == 3 ? "\u65e0" : item.getAnswer().equals("0") ? AppConstants.answerMarks[1] : AppConstants.answerMarks[0];
            }
        } else {
            // Other question types show no answer text of their own. The text only depends on
            // whether the picture grid is present.
            return hasPictures ? "\u89c1\u4e0b\u9762\u56fe\u7247" : "\u65e0";
        }
    }

    private void initPopupMenu() {
        // Builds the two-tab filter popup once. Each tab highlights itself, relabels the right
        // button, closes the popup and rebinds the answer list.
        View popupView = LayoutInflater.from(this).inflate(LayoutRes2.item_dialog_top, null);
        filterPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopup.setFocusable(true);

        // Restoring full alpha in the dismiss listener undims the window no matter how the popup
        // was closed.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(KeTangFenXiStuAnswerActivity.this, 1f);
            }
        });
        allQuestionTab = (TextView) popupView.findViewById(IdRes2.all_question);
        errorQuestionTab = (TextView) popupView.findViewById(IdRes2.error_question);
        // The all tab starts highlighted, to match the initial right-button label.
        allQuestionTab.setTextColor(getResources().getColor(ColorRes._D63E3E));
        errorQuestionTab.setTextColor(getResources().getColor(ColorRes._333333));
        allQuestionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButton.setText("\u5168\u90e8");
                allQuestionTab.setTextColor(getResources().getColor(ColorRes._D63E3E));
                errorQuestionTab.setTextColor(getResources().getColor(ColorRes._333333));
                filterPopup.dismiss();
                // Rebinds with the full list. Before loading has finished this is null, and
                // showAnswers then shows the empty view.
                showAnswers(answerItems);
            }
        });

        errorQuestionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightButton.setText("\u9519\u9898");
                allQuestionTab.setTextColor(getResources().getColor(ColorRes._333333));
                errorQuestionTab.setTextColor(getResources().getColor(ColorRes._D63E3E));
                filterPopup.dismiss();
                // Rebinds with wrongItems. If every answer was judged 1 the list is empty, and the
                // whole content area is hidden behind the empty view.
                showAnswers(wrongItems);
            }
        });
    }

    /**
     * 设置窗口透明度
     */
    private void setWindowAlpha(Activity mActivity, float alpha) {
        // Sets the window alpha and adds or removes FLAG_DIM_BEHIND to match. Only an alpha of
        // exactly 1 clears the flag, and any other value sets it.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Every item whose judge is not 1 counts as wrong, including the unanswered, partial, read and
     * unmarked values. The list is cleared first, so repeated calls do not add duplicates.
     */
    private void filterWrongItems() {
        wrongItems.clear();
        if (answerItems.size() > 0) {
            for (int i = 0; i < answerItems.size(); i++) {
                if (answerItems.get(i).getJudge() != 1) {
                    wrongItems.add(answerItems.get(i));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cached questions, answers and picture keys live only as long as this screen.
        AnswerCache.getInstance().clear();
    }

    /**
     * Only type_id 1 selects lesson mode. Every other value, including the default 0, is treated
     * as exercise mode.
     */
    private boolean isKeTangMode() {
        return typeId == 1;
    }

    /**
     * Maps question types 1 to 5 to their own labels, and anything else to one shared fallback
     * label. It is used for row labels in both modes and as the item name in lesson mode.
     */
    private String getQuestionTypeName(int type) {
        if (type == 1) {
            return "\u9009\u62e9";
        } else if (type == 2) {
            return "\u5224\u65ad";
        } else if (type == 3) {
            return "\u586b\u7a7a";
        } else if (type == 4) {
            return "\u89e3\u7b54";
        } else if (type == 5) {
            return "\u4f5c\u6587";
        }
        return "\u5176\u4ed6";
    }

    /**
     * A download job: key is the server path resolved into a URL, and fileName is its last path
     * segment, used as the local file name under rootDir.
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
