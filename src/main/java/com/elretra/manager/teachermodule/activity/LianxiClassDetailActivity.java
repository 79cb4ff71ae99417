/*
 * Shows one exercise's detail for a class or class group as a set of tabs, with edit and delete
 * actions on the exercise. initData reads the intent extras and calls loadDetail, which fetches
 * "exercise_new/info". Its success handler calls loadPower for "exercise_new/power", and that
 * callback's onAfter posts to initTabsHandler, which builds the fragments, the adapter and the
 * pager on the main thread. The cached detailResponse feeds the tab layout, the edit menu and
 * buildPublishModel. EventBus events can close the screen, refresh the cached detail, or store
 * micro-lecture data that onActivityResult later forwards to AddWeiKeActivity.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.LianxiClassPiYueFragment;
import com.elretra.manager.teachermodule.fragment.LianxiDetailFragment;
import com.elretra.manager.teachermodule.fragment.LianxiFenxiFragment;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.response.AddWeiKeEvent;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.LianxiPublishModel;
import com.elretra.manager.teachermodule.response.ObjectListModel;
import com.elretra.manager.teachermodule.response.PowerModel;
import com.elretra.manager.teachermodule.response.PublishObjectResquest;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.EditextLianxiDialog;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;
import com.elretra.manager.teachermodule.widget.ObjectListPopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/teacher/LianxiClassDetailActivity")
public class LianxiClassDetailActivity extends BaseActivity implements View.OnClickListener, ObjectListPopup.OnObjectSelectedListener {
    /**
     * Views looked up in initView. The three top-bar views route their clicks to onClick.
     */
    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView rightButton;
    TabPageIndicator tabIndicator;
    NoScrollViewPager viewPager;

    /**
     * Parallel to pageModels: the fragment at index i belongs to the tab at index i. Both lists
     * are only appended to in initFragments, and the adapter reads both by position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    private PageFragmentAdapter pagerAdapter;
    private String title;
    private String exerciseId;
    private String classGroupId, classId;
    private String courseId;
    private String gradeId;
    private String groupId, responseGroupId;
    private String fromPush;
    /**
     * Starts at -1 and is read from the extras in initData. initFragments then replaces it with
     * the detail's status. The value is passed to the menu dialog and to each fragment.
     */
    private int state = -1;
    private int type;
    private String answerShow;
    private String startTime;
    private String endTime;

    private LianxiClassPiYueFragment piYueFragment;
    private LianxiDetailFragment detailFragment;
    private LianxiFenxiFragment analysisFragment;
    private int power;
    RelativeLayout topBar;
    /**
     * Read from the "need_correct" extra and passed unchanged to the marking and detail fragments.
     */
    private int needCorrect = -1;
    private ObjectListPopup objectPopup;
    /**
     * Null until the first detail request succeeds. Later replaced by reloadDetail and by the
     * detail fragment's onDetailLoaded callback. The edit menu and buildPublishModel both read it.
     */
    private LianxiDetailResponse detailResponse;
    private ConfirmDialog deleteDialog;
    /**
     * Set by the detail fragment's object-list callback. onClick uses its size to decide whether
     * the title opens the popup when groupId is "106".
     */
    private List<ObjectListModel> objectList;
    private int teacherType;

    List<PublishObjectResquest.ClassBean> classList = new ArrayList<>();
    /**
     * Refilled by buildPublishModel before each edit, then sent as the "entity" extra to the
     * publish screen.
     */
    private LianxiPublishModel publishModel = new LianxiPublishModel();
    /**
     * Sent as the "from" extra when opening the publish screen. Nothing in this class reassigns it
     * from 2.
     */
    private int publishFrom = 2;
    private ArrayList<String> pendingPaths = new ArrayList<>();
    /**
     * Replaced by each AddWeiKeEvent. onActivityResult for request 6 appends the picked videos to
     * it, so an event must arrive before that result.
     */
    public List<JiaXiaoPublishModel.AttachmentEntity> weikeAttachments;

    /**
     * Copied from the latest AddWeiKeEvent and forwarded unchanged as extras to AddWeiKeActivity.
     */
    public String weikeNumber;
    public String weikeCourseId;
    public int weikeFromType;
    public String weikeUuid;
    public String weikeClassId, weikeGradeId, weikeExerciseId;

    /**
     * Created without an explicit Looper, so it runs on the thread that built the activity. This
     * moves tab setup out of the network callback and onto the UI queue.
     */
    private Handler initTabsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("test5", "ui");
            // Fragments and page models must be filled before the adapter is created, because the
            // adapter reads those two lists for its count, titles and pages.
            initFragments();
            initAdapter();
            tabIndicator.setVisibility(View.VISIBLE);
            viewPager.setAdapter(pagerAdapter);
            // The offscreen limit equals the tab count, so every tab's fragment is kept alive
            // while the user switches tabs.
            viewPager.setOffscreenPageLimit(pageModels.size());
            tabIndicator.setVisibility(View.VISIBLE);
            // Binds the indicator to the pager and selects the first tab, which is always the
            // detail tab.
            tabIndicator.setViewPager(viewPager, 0);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId() == R.id.normal_topbar_title) {
            topBar = (RelativeLayout) findViewById(R.id.all_topbar);
            // For group "106" the popup only opens when there are at least two objects to choose
            // from.
            if (groupId.equals("106")) {
                if (objectList == null || objectList.size() < 2) {
                    return;
                }
            }
            if (objectPopup != null) {
                objectPopup.show(topBar);
            }
        } else if (view.getId() == R.id.normal_topbar_right2) {

            // The menu button only becomes visible in onDetailLoaded, which also stores
            // detailResponse, so a click here has a detail to read.
            new EditextLianxiDialog(this, state, detailResponse.getHave_stem()) {
                @Override
                public void onEditClick() {
                    super.onEditClick();
                    // Asks for confirmation before editing. The positive button builds the edit
                    // payload and opens the publish screen.
                    deleteDialog = ConfirmDialog.create(LianxiClassDetailActivity.this)
                            .setMessage("编辑本次练习？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Must run before the extras are filled. It rewrites
                                    // publishModel and sets startTime and endTime to millisecond
                                    // strings, and those are the values sent below.
                                    buildPublishModel();
                                    deleteDialog.getDialog().dismiss();
                                    Intent intent = new Intent(LianxiClassDetailActivity.this, LianXiPublishDailyActivity.class);
                                    intent.putExtra("from", publishFrom);
                                    intent.putExtra("group_id", groupId);
                                    intent.putExtra("type", String.valueOf(type));
                                    intent.putExtra("entity", publishModel);
                                    intent.putExtra("answer_show", answerShow);
                                    intent.putExtra("start_time", startTime);
                                    intent.putExtra("end_time", endTime);
                                    intent.putExtra("mGradeID", gradeId);
                                    intent.putExtra("groupid", responseGroupId);
                                    intent.putExtra("mLianxiDetailResponse", detailResponse);
                                    intent.putExtra("pageState", 2);
                                    LianxiClassDetailActivity.this.startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消")
                            .build();
                    deleteDialog.show();
                    // Closes the menu dialog while the confirmation dialog stays open.
                    dismiss();
                }

                @Override
                public void onDeleteClick() {
                    super.onDeleteClick();
                    // Asks for confirmation before deleting. Only the positive button calls
                    // deleteExercise.
                    deleteDialog = ConfirmDialog.create(LianxiClassDetailActivity.this);
                    deleteDialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteExercise();
                        }
                    });
                    deleteDialog.setNegativeButton("取消");
                    deleteDialog.setMessage("确定删除此练习吗？删除后所有数据都将消失");
                    deleteDialog.build();
                    deleteDialog.show();
                    dismiss();
                }
            }.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_class_detail;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        tabIndicator = (TabPageIndicator) findView(R.id.indicator);
        viewPager = (NoScrollViewPager) findView(R.id.viewpager);
        topBar = (RelativeLayout) findView(R.id.all_topbar);

        backButton.setOnClickListener(this);
        titleText.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {

        EventBus.getDefault().register(this);

        // getExtras() must be non-null, so this screen expects to be started with a bundle.
        needCorrect = getIntent().getExtras().getInt("need_correct");
        exerciseId = getIntent().getExtras().getString("exercise_id");
        classGroupId = getIntent().getExtras().getString("class_group_id");
        classId = getIntent().getExtras().getString("class_id");
        title = getIntent().getExtras().getString("title");
        courseId = getIntent().getExtras().getString("course_id");
        gradeId = getIntent().getExtras().getString("grade_id");
        type = getIntent().getExtras().getInt("type");
        teacherType = getIntent().getExtras().getInt("mTeacherType");

        // These three are read with getStringExtra, so a missing key gives null rather than a
        // default.
        answerShow = getIntent().getStringExtra("answer_show");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");

        groupId = getIntent().getExtras().getString("group_id");

        state = getIntent().getExtras().getInt("state");
        fromPush = getIntent().getExtras().getString("from_push", "");

        // The menu button stays hidden until the detail fragment reports its data. The title shows
        // the intent's title with a down-arrow icon until the detail arrives.
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText(title + "\t" + getString(R.string.icon_indicator_down));

        rightButton.setText(getString(R.string.icon_add));

        // Hidden until initTabsHandler builds the tabs and shows it again.
        tabIndicator.setVisibility(View.GONE);
        // For a push with from_push "101", groupId is recomputed from the user's session groups.
        // "105" wins over "102", and "106" is the fallback. For example, groups [102, 105] give
        // "105".
        if (!TextUtils.isEmpty(fromPush) && fromPush.equals("101")) {//如果是推送过来的作业。进行判断
            if (hasGroup105()) {
                groupId = "105";
            } else if (hasGroup102()) {
                groupId = "102";
            } else {
                groupId = "106";

            }
        }
        // Starts the detail → power → tabs chain described above.
        loadDetail();

    }


    /**
     * Converts the cached detail into publishModel for the edit screen, so detailResponse and its
     * answer and resource lists must be non-null. Answer URLs are first wrapped as
     * already-uploaded image files, then unwrapped into ImgEntity URLs.
     */
    private void buildPublishModel() {
        LianxiDetailResponse detailWrapResponse = detailResponse;
        publishModel.setId(exerciseId);

        List<QiNiuFileModel> answerFiles = new ArrayList<>();
        for (int i = 0; i < detailWrapResponse.getAnswer().size(); i ++) {
            QiNiuFileModel qiNiuModel = new QiNiuFileModel();
            qiNiuModel.setType(TeacherUtils.TYPE.IMG);
            qiNiuModel.setSuccessed(true);
            qiNiuModel.setHasConnected(true);
            qiNiuModel.setIsuploaded(true);
            qiNiuModel.setUrl(detailWrapResponse.getAnswer().get(i));
            qiNiuModel.setFileHZ("jpg");
            qiNiuModel.setFrom(1);
            answerFiles.add(qiNiuModel);
        }

        List<String> questionQINius = new ArrayList<>();
        List<LianxiDetailResponse.ResourceBean> attachment = new ArrayList<>();
        // Resources are split by file type. "picture" resources become question images by file
        // key, and all others become attachments. For example, [picture a, video b] gives question
        // images [a] and attachments [b].
        for (LianxiDetailResponse.ResourceBean resource : detailResponse.getResource()) {
            if (resource.getFile_type().equals("picture")) {
                questionQINius.add(resource.getFile_key());
            } else {
                attachment.add(resource);
            }
        }

        List<LianxiPublishModel.ImgEntity> mQuestionPicUrls = new ArrayList<>();
        List<LianxiPublishModel.ImgEntity> mAnswerPicUrls = new ArrayList<>();
        List<JiaXiaoDetailsModel.AttachmentEntity> mAttachment = new ArrayList<>();

        for (int i = 0; i < questionQINius.size(); i++) {
            LianxiPublishModel.ImgEntity imgEntity = new LianxiPublishModel.ImgEntity();
            imgEntity.setPath("");
            imgEntity.setType(1);
            imgEntity.setUrl(questionQINius.get(i));
            imgEntity.setSize("100");
            mQuestionPicUrls.add(imgEntity);
        }
        publishModel.setQuestionImgs(mQuestionPicUrls);

        for (int i = 0; i < answerFiles.size(); i++) {
            LianxiPublishModel.ImgEntity imgEntity = new LianxiPublishModel.ImgEntity();
            imgEntity.setPath("");
            imgEntity.setSize("100");
            imgEntity.setType(1);
            imgEntity.setUrl(answerFiles.get(i).getUrl());
            mAnswerPicUrls.add(imgEntity);
        }

        publishModel.setAnswerImgs(mAnswerPicUrls);

        for (int i = 0; i < attachment.size(); i++) {
            // Copies each non-picture resource's key, title, size, type and m3u8 field into an
            // attachment entity. The size is converted to a string.
            JiaXiaoDetailsModel.AttachmentEntity entity = new JiaXiaoDetailsModel.AttachmentEntity();
            entity.setAddress(attachment.get(i).getFile_key());
            entity.setFname(attachment.get(i).getTitle());
            entity.setFsize(attachment.get(i).getFile_size() + "");
            entity.setFtype(attachment.get(i).getFile_type());
            entity.setM3u8(attachment.get(i).getM3u8());
            mAttachment.add(entity);
        }
        publishModel.setAttachment(mAttachment);

        // The detail stores times in seconds. Multiplying by the long 1000L gives milliseconds in
        // long arithmetic, so 1,000 s becomes 1,000,000 ms.
        publishModel.setEndDate(new Date(detailResponse.getEnd_time() * 1000L));
        publishModel.setStartDate(new Date(detailResponse.getStart_time() * 1000L));
        // Overwrites the start and end times read from the intent. The edit intent sends these
        // millisecond strings.
        startTime = String.valueOf(detailResponse.getStart_time() * 1000L);
        endTime = String.valueOf(detailResponse.getEnd_time() * 1000L);
        publishModel.setRes_hash("");
        publishModel.setTitle(detailWrapResponse.getContent());
        publishModel.setAnswer_show(detailWrapResponse.getAnswer_show());

    }

    /**
     * 获取练习详情接口
     */
    public void loadDetail() {
        // The loading dialog stays up through the power request. It is hidden in loadPower's
        // callbacks, or here on failure or no data. A failed detail request never builds the tabs.
        showLoading("加载中...", (LoadingDialog) null);

        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "exercise_new/info");
        builder.with(this)
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("group_id", groupId)
                .build();
        // handleDetail runs on success. The other two callbacks only hide the dialog, and onNoData
        // also shows a snackbar.
        builder.execute(new BaseHttpCallback<BaseModel<LianxiDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailResponse> o) {
                        handleDetail(o);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(viewPager, "暂无数据");
                    }

                    // Stores the detail and keeps its group id as responseGroupId, which the edit
                    // intent sends as "groupid". The title is replaced with grade name plus object
                    // name, and then the power request starts.
                    private void handleDetail(BaseModel<LianxiDetailResponse> obj) {
                        detailResponse = obj.getData();
                        responseGroupId = "" + detailResponse.getGroup_id();
                        titleText.setText(detailResponse.getGrade_name() + detailResponse.getObject_name());

                        loadPower(); //获取当前老师在的练习中的权限

                        // Scoring is enabled only when the detail's score is exactly 1.
                        boolean isScore = obj.getData().getScore() == 1;

                        TeacherUtils.setScoreEnabled(LianxiClassDetailActivity.this, isScore);
                    }
                });
    }

    /**
     * 重新获取练习详情接口，只更新详情数据
     */
    public void reloadDetail() {
        // Started by EventBus code 55 with the same parameters as loadDetail. Unlike loadDetail,
        // it does not start loadPower.
        showLoading("加载中...", (LoadingDialog) null);

        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "exercise_new/info");
        builder.with(this)
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("group_id", groupId)
                .build();
        builder.execute(new BaseHttpCallback<BaseModel<LianxiDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailResponse> o) {
                        handleDetail(o);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(viewPager, "暂无数据");
                    }

                    // A reload only replaces the cached detail. Tabs and title are not rebuilt,
                    // and the loading dialog is hidden on success.
                    private void handleDetail(BaseModel<LianxiDetailResponse> obj) {
                        detailResponse = obj.getData();
                        hideLoading();
                    }
                });
    }

    /**
     * 获取老师在当前班级拥有的权限
     */
    private void loadPower() {

        // class_group_id takes priority over class_id. When both are empty, neither is sent, and
        // only exercise_id identifies the request.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "exercise_new/power");

        if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", "" + classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", "" + classId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<PowerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PowerModel> o) {
                        handlePower(o);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                    }

                    // Hides the dialog and queues tab construction. Because this runs from onAfter
                    // rather than from onSuccess, tab setup is not tied to the power request
                    // having succeeded.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                        postInitFragments();
                    }

                    // Leaves power at its default of 0 when the response or its data is null.
                    public void handlePower(BaseModel<PowerModel> obj) {
                        if (obj != null && obj.getData() != null) {
                            power = obj.getData().getPower();
                        }
                    }
                });
    }

    /**
     * fragment 加载
     */
    private void postInitFragments() {
        // Posts an empty message so that initFragments and the pager setup run on the handler's
        // thread after this callback returns.
        initTabsHandler.obtainMessage().sendToTarget();
    }

    private void initAdapter() {
        // Every override reads pageModels and fragments by position, so the two lists must have
        // the same length and order.
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getTitle(int position) {
                return pageModels.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }
        };

    }


    /**
     * 初始化fragment
     */
    private void initFragments() {
        // Takes the status from the detail, replacing the value from the intent before it is
        // passed to the fragments.
        state = detailResponse.getStatus();

        // The analysis fragment exists only when type is not 3. Each branch below adds it only in
        // that case, so a null fragment is never placed in a tab.
        if (type != 3) {
            // A score above 0 is passed to the fragments as 1, and 0 otherwise.
            analysisFragment = LianxiFenxiFragment.newInstance(exerciseId, gradeId, classId, classGroupId, courseId, groupId, state, detailResponse.getHave_stem(),
                    detailResponse.getScore() > 0 ? 1 : 0, detailResponse.getAnswer_show(),type);
        }
        piYueFragment = LianxiClassPiYueFragment.newInstance(exerciseId, classId, power, needCorrect,
                groupId, classGroupId, gradeId, state, type, detailResponse.getAnswer_show(), detailResponse.getScore() > 0 ? 1 : 0, teacherType);

        detailFragment = LianxiDetailFragment.newInstance(exerciseId, groupId, state, needCorrect);
        // Fires when the detail fragment has its data. It shows the menu button with the menu icon
        // and refreshes the cached detail.
        detailFragment.setDetailListener(new LianxiDetailFragment.DetailListener() {
            @Override
            public void onDetailLoaded(LianxiDetailResponse response) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.icon_menu_lianxi));
                detailResponse = response;
            }
        });
        //对象列表回调：设置标题并创建下拉弹窗
        detailFragment.setObjectListListener(new LianxiDetailFragment.ObjectListListener() {
            @Override
            public void onObjectListReady(List<ObjectListModel> objectList) {
                // && binds tighter than ||, so this reads as (push "101" and the user is in group
                // 105) or (not a push and groupId is "105"). In both cases an "全部班级" entry with -1
                // ids is put first, and gradeId must parse as an integer.
                if (!TextUtils.isEmpty(fromPush) && fromPush.equals("101") && hasGroup105()
                        || TextUtils.isEmpty(fromPush) && groupId.equals("105")) {
                    objectList.add(0, new ObjectListModel(exerciseId, -1, -1, Integer.valueOf(gradeId), "全部班级"));
                    titleText.setText("全部班级" + "\t"
                            + getString(R.string.icon_indicator_down));
                } else if (!groupId.equals("106") || objectList.size() >= 2) {
                    for (ObjectListModel objectModel : objectList) {
                        // The branch taken depends only on classId and groupId, so it is the same
                        // for every element. Unless classId is "0" and groupId is "102", the loop
                        // looks for the entry whose class id or class group id matches ours.
                        if (!"0".equals(classId) || !groupId.equals("102")) {
                            if ((classId != null && classId.equals(objectModel.getClass_id() + ""))

                                    || (classGroupId != null && classGroupId.equals(objectModel.getClass_group_id() + ""))) {

                                titleText.setText(objectModel.getName() + "\t"
                                        + getString(R.string.icon_indicator_down));

                                // When no class group id was passed in, the matched entry's id is
                                // adopted and broadcast as event 219. A -1 id is not adopted.
                                if (TextUtils.isEmpty(classGroupId) && objectModel.getClass_group_id() != -1) {

                                    classGroupId = "" + objectModel.getClass_group_id();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("class_group_id", classGroupId);
                                    EventBus.getDefault().post(new EventMessage(219, bundle));
                                }
                                break;
                            }
                        } else {
                            // When classId is "0" and groupId is "102", the first entry sets the
                            // title. It is posted as event 215, the popup is created, and the
                            // method returns from inside the loop.
                            titleText.setText(objectModel.getName() + "\t"
                                    + getString(R.string.icon_indicator_down));
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("object_model", objectList.get(0));
                            EventBus.getDefault().post(new EventMessage(215, bundle));
                            objectPopup = ObjectListPopup.create(LianxiClassDetailActivity.this, objectList);
                            objectPopup.setOnObjectSelectedListener(LianxiClassDetailActivity.this);

                            LianxiClassDetailActivity.this.objectList = objectList;
                            return;

                        }
                    }
                } else {
                    // Group "106" with fewer than two objects shows the first name without the
                    // down arrow, so the list must hold at least one entry.
                    titleText.setText(objectList.get(0).getName());
                }

                objectPopup = ObjectListPopup.create(LianxiClassDetailActivity.this, objectList);
                objectPopup.setOnObjectSelectedListener(LianxiClassDetailActivity.this);

                LianxiClassDetailActivity.this.objectList = objectList;
            }
        });

        PageModel pageDetail = new PageModel(0, "详情");
        PageModel pageAnalysis = new PageModel(0, "分析");
        PageModel pageJob = new PageModel(0, "完成情况");
        PageModel pageStudent = new PageModel(0, "学生");

        // Group "106" always gets the detail tab, plus the completion tab unless state is 1.
        if (groupId != null && groupId.equals("106")) {
            pageModels.add(pageDetail);
            fragments.add(detailFragment);
            if (state != 1) {
                pageModels.add(pageJob);
                fragments.add(piYueFragment);
            }
        } else {
            // Other groups choose tabs by state and type. For example, state 2 with type 1 gives
            // detail, analysis and completion; with type 2 it gives detail, "题目" and completion. A
            // state other than 1, 2 or 3 adds no tabs.
            switch (state) {
                case 1:
                    pageModels.add(pageDetail);
                    fragments.add(detailFragment);
                    if (type != 3) {
                        pageAnalysis.setName("题目");
                        pageModels.add(pageAnalysis);
                        fragments.add(analysisFragment);
                    }
                    break;
                case 2:
                    pageModels.add(pageDetail);
                    fragments.add(detailFragment);

                    switch (type) {
                        case 1:
                            // With answer_show 1 the second tab keeps the name "分析". Otherwise it
                            // is renamed "题目". Both cases use the same fragment.
                            if (detailResponse.getAnswer_show() == 1) {
                                //给答案
                                pageModels.add(pageAnalysis);
                                fragments.add(analysisFragment);
                            } else {
                                //不给答案显示页面
                                pageAnalysis.setName("题目");
                                pageModels.add(pageAnalysis);
                                fragments.add(analysisFragment);
                            }
                            break;
                        case 2:
                            pageAnalysis.setName("题目");
                            pageModels.add(pageAnalysis);
                            fragments.add(analysisFragment);
                            break;
                        case 3:
                            //什么都不用加
                            break;
                    }

                    pageModels.add(pageJob);
                    fragments.add(piYueFragment);
                    break;
                case 3:
                    pageModels.add(pageDetail);
                    fragments.add(detailFragment);
                    if (type != 3) {
                        pageModels.add(pageAnalysis);
                        fragments.add(analysisFragment);
                    }
                    pageModels.add(pageJob);
                    fragments.add(piYueFragment);
                    break;
            }
        }
    }

    /**
     * Returns true when any group of the logged-in user has id 105. Ids are compared through
     * String.valueOf, and a null or empty group list gives false. The session's personal info and
     * details must be non-null.
     */
    private boolean hasGroup105() {
        List<PersonalModel.DetailsEntity.GroupEntity> group = SessionManager.getInstance().getPersonalInfo(context).getDetails().getGroup();

        //判断角色
        if (group == null || group.size() == 0) {
            return false;
        }
        for (PersonalModel.DetailsEntity.GroupEntity e : group) {
            if ("105".equals(String.valueOf(e.getGroup_id()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as hasGroup105, for group id 102.
     */
    private boolean hasGroup102() {
        List<PersonalModel.DetailsEntity.GroupEntity> group = SessionManager.getInstance().getPersonalInfo(context).getDetails().getGroup();

        //判断角色
        if (group == null || group.size() == 0) {
            return false;
        }
        for (PersonalModel.DetailsEntity.GroupEntity e : group) {
            if ("102".equals(String.valueOf(e.getGroup_id()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the main thread and receives every posted object. Only EventMessage codes 212, 10122
     * and 55, and AddWeiKeEvent, are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(Object msg) {
        if (msg instanceof EventMessage) {
            EventMessage event = (EventMessage) msg;
            if (event.getCode() == 212) {
                finish();
            } else if (event.getCode() == 10122) {
                this.finish();
            } else if (event.getCode() == 55) {
                reloadDetail();
            }
        }
        // Stores the micro-lecture context from the event. onActivityResult for request 6 reads
        // these fields to start AddWeiKeActivity.
        if (msg instanceof AddWeiKeEvent) {
            weikeAttachments = new ArrayList<>();
            AddWeiKeEvent event = (AddWeiKeEvent) msg;
            weikeFromType = event.from_type;
            weikeNumber = event.number;
            weikeCourseId = event.course_id;
            weikeUuid = event.uuid;
            weikeClassId = event.class_id;
            weikeGradeId = event.grade_id;
            weikeAttachments = event.attachments;
            weikeExerciseId = event.mExerciseID;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    private void deleteExercise() {
        showLoading("提交中...", (LoadingDialog) null);
        // Uses the plain school request, and does not send group_id, unlike the exercise_new
        // calls.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this, "exercise/del_v3_1");
        builder.addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleDelete(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(tabIndicator, error.getMsg());
                    }

                    // Shows the server message, broadcasts event 210 with state 1, and then closes
                    // this screen.
                    private void handleDelete(ws_ret obj) {
                        showMessage(tabIndicator, obj.getMsg());
                        Bundle bundle = new Bundle();
                        bundle.putInt("state", 1);
                        EventBus.getDefault().post(new EventMessage(210, bundle));
                        finish();
                    }
                });
    }

    /**
     * 接收页面返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data is ignored for every request code.
        if (data == null) return;

        // For request 1 with result 2, both the marking fragment and the detail fragment receive
        // the result. Any other request 1 result goes only to the detail fragment.
        if (requestCode == 1 && resultCode == 2) {
            piYueFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 1) {
            detailFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 6) {//视频
            // The URI list and the path list are parallel: the entry at i in one belongs to the
            // entry at i in the other.
            List<Uri> dataList = data.getParcelableArrayListExtra("extra_result_selection");
            List<String> mSelectPath = (List<String>) data.getSerializableExtra("extra_result_selection_path");
            for (int i = 0; i < dataList.size(); i++) {
                // The size comes from the provider's OpenableColumns.SIZE column of the first
                // cursor row.
                Cursor returnCursor = getContentResolver().query(dataList.get(i), null, null, null, null);
                assert returnCursor != null;
                returnCursor.moveToFirst();
                String path = mSelectPath.get(i);
                JiaXiaoPublishModel.AttachmentEntity attachmentEntity = new JiaXiaoPublishModel.AttachmentEntity();
                try {
                    attachmentEntity.setPath(path);
                    // The name is the text after the last "/". For example, "/sdcard/a/v.mp4"
                    // gives "v.mp4".
                    attachmentEntity.setName(path.substring(path.lastIndexOf("/") + 1));
                    attachmentEntity.setSize(returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.SIZE)));
                    attachmentEntity.setFtype("mp4");
                    attachmentEntity.setType(0);

                    weikeAttachments.add(attachmentEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent i = new Intent(this, AddWeiKeActivity.class);
            i.putExtra("from_type", weikeFromType);
            i.putExtra("number", weikeNumber);
            i.putExtra("course_id", weikeCourseId);
            i.putExtra("uuid", weikeUuid);
            i.putExtra("class_id", weikeClassId);
            i.putExtra("grade_id", weikeGradeId);
            // The cast requires the list held in weikeAttachments to be Serializable at runtime.
            i.putExtra("entity", (Serializable) weikeAttachments);
            i.putExtra("mExerciseID", weikeExerciseId);
            startActivity(i);
        }
    }

    @Override
    public void onObjectSelected(String objectName) {
        titleText.setText(objectName + "\t" + getString(R.string.icon_indicator_down));
    }


}
