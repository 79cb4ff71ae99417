/*
 * Sets up a practice exercise (titled daily practice for type "1", timed quiz for "2", voice
 * practice otherwise) and collects the description, start and end times, the answer-visibility
 * choice, question and answer images and attachments into one LianxiPublishModel. initData reads
 * the intent extras, builds an empty model or loads a passed one, then wires the time picker, the
 * three lists and the view state. New images travel from the photo picker to a crop screen and
 * back into the model, after which the matching adapter is refreshed. The "next" button validates
 * the inputs and forwards everything as extras to one of two follow-up screens, whose result
 * (request 1101) is stored and sent again on the next forward. An EventBus message with code 10122
 * closes the screen.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.bigkoo.pickerview.TimePickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.DialogBuilder2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.LianxiPublishModel;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布日常练习
 */

public class LianXiPublishDailyActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton, nextButton;
    MarqueeTextView titleView;
    EditText contentEdit;
    RecyclerView questionImgsView, fileListView, answerImgsView;
    TextView startTimeView, endTimeView, nameView, showTypeView, answerView;
    LinearLayout answerContainer;
    IconTextView sevenIcon;
    RelativeLayout startTimeLayout, endTimeLayout, answerShowLayout, subjectiveLayout;
    /**
     * Grid adapter for question images; its items are read straight from publishModel's question
     * list, so that list must exist before the adapter binds.
     */
    private BaseAdapter questionAdapter;
    private NormalAdapter attachmentAdapter;
    private BaseAdapter answerAdapter;
    private TimePickerView timePicker;
    /**
     * Filled only when pageState is 2, and forwarded unchanged to the next screen in that same
     * case.
     */
    private LianxiDetailResponse detailResponse;
    /**
     * Request code for the crop screen; the crop launch in onActivityResult passes the literal
     * 10090, so both must change together.
     */
    public static int cropRequestCode = 10090;
    /**
     * startTime and endTime hold epoch milliseconds as strings; imageType remembers whether the
     * current pick targets question or answer images across the picker and crop round trip.
     */
    private String type, answerShow, startTime, endTime, timeType, groupId, imageType, gradeId, time, pushDate;
    /**
     * 1 shows answers as soon as the student finishes and 0 after the exercise ends; -1 appears
     * only when the answer-time screen returns no value, and it blocks the next step.
     */
    private int showType = 1;
    private String showString = "学生做完立即出现";
    /**
     * Stays -1 until the follow-up screen returns a value through request 1101.
     */
    private int fufenKind = -1;
    /**
     * Set only after a time is accepted by the picker, or when an existing exercise is restored
     * with from == 2.
     */
    private boolean startSet = false;
    private boolean endSet = false;
    private boolean contentOverLimit = false;
    /**
     * Single source of truth for dates, images and attachments; every adapter and the validation
     * in onClick read it.
     */
    private LianxiPublishModel publishModel;
    /**
     * from 0 builds an empty model and any other value loads the "entity" extra; pageState and
     * state round-trip through the follow-up screen.
     */
    private int from = 0, state = 0, pageState = 0;
    /**
     * Replaced by the list returned from the follow-up screen and sent back to it on the next
     * forward.
     */
    private List<LianxiPublishQuestionModel> questionList = new ArrayList<>();
    /**
     * Push kind, taken from the detail response when pageState is 2, otherwise defaulting to 1
     * until the follow-up screen returns one.
     */
    private int kind = 1;

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the five views registered in initView reach this method.
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId()== R.id.lianxi_start_time_lt){          //开始时间
            // timeType tells the shared picker's callback which date the selection belongs to.
            timeType = "start";
            timePicker.setTitle("选择开始时间");
            // Preloads the picker with the already chosen date, so it opens on the current value
            // instead of its default.
            if(publishModel.getStartDate()!=null){
                timePicker.setTime(publishModel.getStartDate());
            }
            timePicker.show();
        } else if(view.getId()== R.id.lianxi_end_time_lt){          //结束时间
            timeType = "end";
            timePicker.setTitle("选择结束时间");
            if(publishModel.getEndDate()!=null){
                timePicker.setTime(publishModel.getEndDate());
            }
            timePicker.show();
        } else if(view.getId()==R.id.normal_topbar_right2){     //下一步
            // Checks run in a fixed order (description, start, end, answer time) and stop at the
            // first failure with a snackbar on the related view.
            if(contentEdit.getText().length()<=0){
                SnackbarUtils.showShortSnackbar(contentEdit,"请填写练习说明");
                return;
            }
            if(!startSet){
                SnackbarUtils.showShortSnackbar(startTimeView,"请选择开始时间");
                return;
            }
            if(!endSet){
                SnackbarUtils.showShortSnackbar(endTimeView,"请选择结束时间");
                return;
            }
            // showType becomes -1 only after the answer-time screen returns without a "show_type"
            // extra.
            if(showType==-1){
                SnackbarUtils.showShortSnackbar(endTimeView,"请选择答案显示时间");
                return;
            }
            // Voice practice goes to a different screen and gets a fixed question list, since it
            // has no answer-time row or answer images to configure.
            if (type.equals("3")) {
                Intent intent = new Intent(this, LianXiFaBuActivity.class);
                // The incoming "group_id" extra is passed on as is, separate from the groupId
                // field that is sent under "groupid".
                intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
                intent.putExtra("type", type);
                intent.putExtra("mGradeID", gradeId);
                intent.putExtra("answer_show", answerShow);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("content", contentEdit.getText().toString().trim());
                // Comma-joined paths or URLs, as built by getAnswerImagePaths; an empty string
                // when there are no images.
                intent.putExtra("answer_pic", getAnswerImagePaths());
                // Fixed JSON holding one type entry whose list has a single question with every
                // field blank.
                intent.putExtra("question_data","[{\"type_id\":\"6\",\"type_name\":\"语音\",\"score\":\"\",\"list\":[{\"title\":\"\",\"parse\":\"\",\"option\":\"\",\"answer\":\"\",\"score\":\"\",\"child\":[]}]}]");
                intent.putExtra("question_pic", getQuestionImagePaths());
                intent.putExtra("fufenKind", fufenKind);
                intent.putExtra("num", "");
                intent.putExtra("groupid", groupId);
                intent.putExtra("pageState", pageState);
                intent.putExtra("state", state);
                intent.putExtra("kind", kind);
                intent.putExtra("lists", (Serializable)questionList);
                // An empty id marks a new exercise; otherwise the loaded model's id identifies the
                // one being edited.
                intent.putExtra("exercise_id",from==0?"":publishModel.getId());
                intent.putExtra("mLianxiDetailResponse",pageState==2?detailResponse:null);
                intent.putExtra("time",time);
                intent.putExtra("push_date",pushDate);
                // The follow-up screen's result comes back to onActivityResult under request code
                // 1101.
                startActivityForResult(intent, 1101);
            } else {
                Intent intent = new Intent(this, LianXiFuFenBianJiActivity.class);
                intent.putExtra("group_id", getIntent().getStringExtra("group_id"));
                intent.putExtra("type", type);
                intent.putExtra("mGradeID", gradeId);
                // answerShow may hold picker text or a "0"/"1" value from the model. Any text
                // containing "结束", or the value "0", maps to "0" (show after the exercise ends);
                // everything else maps to "1".
                intent.putExtra("answer_show", answerShow.contains("结束") || answerShow.equals("0") ? "0" : "1");
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("groupid", groupId);
                intent.putExtra("content", contentEdit.getText().toString().trim());
                intent.putExtra("answer_pic", getAnswerImagePaths());
                intent.putExtra("fufenKind", fufenKind);
                intent.putExtra("question_pic", getQuestionImagePaths());
                // Attachments are forwarded only on this branch; the voice branch sends none.
                intent.putExtra("file_att", (Serializable) this.publishModel.getAttachment());
                intent.putExtra("lists", (Serializable)questionList);
                intent.putExtra("pageState", pageState);
                intent.putExtra("mLianxiDetailResponse",pageState==2?detailResponse:null);
                intent.putExtra("state", state);
                intent.putExtra("kind", kind);
                intent.putExtra("exercise_id",from==0?"":publishModel.getId());
                intent.putExtra("time",time);
                intent.putExtra("push_date", pushDate);
                startActivityForResult(intent, 1101);
            }
        } else if (view.getId() == R.id.rl_answer_show) {
            // Only daily practice can change the answer time; its result returns under request
            // code 0.
            if (type.equals("1")) {
                Intent intent1 = new Intent(this, AnswerShowTimeActivity.class);
                intent1.putExtra("show_type", showType);
                startActivityForResult(intent1, 0);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_publish_new;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        nextButton = (IconTextView) findView(R.id.normal_topbar_right2);
        contentEdit = (EditText) findView(R.id.lianxi_publish_edit_view);
        questionImgsView = (RecyclerView) findView(R.id.lianxi_publish_question_imgs_recyclerview);
        fileListView = (RecyclerView) findView(R.id.rv_file_list);
        startTimeView = (TextView) findView(R.id.lianxi_publish_start_time_tv);
        endTimeView = (TextView) findView(R.id.lianxi_publish_end_time_tv);
        nameView = (TextView) findView(R.id.tv_name);
        showTypeView = (TextView) findView(R.id.tv_show_type);
        answerImgsView = (RecyclerView) findView(R.id.lianxi_publish_answer_imgs);
        answerContainer = (LinearLayout) findView(R.id.ll_answer_view);
        sevenIcon = (IconTextView) findView(R.id.icon_seven);
        endTimeLayout = (RelativeLayout) findView(R.id.lianxi_end_time_lt);
        startTimeLayout = (RelativeLayout) findView(R.id.lianxi_start_time_lt);
        answerShowLayout = (RelativeLayout) findView(R.id.rl_answer_show);
        subjectiveLayout = (RelativeLayout) findView(R.id.rl_read_subjective);
        answerView=(TextView)findView(R.id.tv_answer);
        // Only these five views get click handling; every other view stays inert here.
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        answerShowLayout.setOnClickListener(this);
    }

    /**
     * 时间戳转年月日时分格式
     */
    public  String formatTime(String timestamp) {
        // Formats as year, month, day, hour and minute, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // Expects milliseconds; Long.valueOf throws NumberFormatException on a non-numeric string.
        long millis = Long.valueOf(timestamp);
        return sdf.format(new java.util.Date(millis));
    }

    @Override
    public void initData() {
        // All incoming state is read before the model and views are set up, because initViewState
        // and the adapters depend on type, from and pageState.
        type = getIntent().getStringExtra("type");
        answerShow = getIntent().getStringExtra("answer_show");
        from = getIntent().getIntExtra("from", 0);
        groupId = getIntent().getStringExtra("groupid");
        pageState = getIntent().getIntExtra("pageState", 0);
        gradeId = getIntent().getStringExtra("mGradeID");
        // pageState 2 means an existing exercise's details were passed in; kind and push date are
        // taken from them.
        if (pageState == 2) {
            detailResponse = (LianxiDetailResponse) getIntent().getSerializableExtra("mLianxiDetailResponse");
            kind=detailResponse.getPush_type();
            pushDate = detailResponse.getPush_date() + "";
            // push_date is treated as seconds; appending three zeros turns it into milliseconds
            // for formatTime, so "5" becomes "5000".
            if (!TextUtils.isEmpty(pushDate))
                time = formatTime(pushDate+"000");
        }
        // A new exercise starts with empty, non-null image and attachment lists, which the
        // adapters and the path builders iterate without null checks.
        if (this.from == 0) {
            this.publishModel = new LianxiPublishModel();
            this.publishModel.setAnswerImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
            this.publishModel.setAttachment(new ArrayList<JiaXiaoDetailsModel.AttachmentEntity>());
            this.publishModel.setQuestionImgs(new ArrayList<LianxiPublishModel.ImgEntity>());
        } else {
            // Any from value other than 0 uses the model passed as "entity".
            this.publishModel = (LianxiPublishModel) getIntent().getSerializableExtra("entity");
        }
        // The title follows type: "1" and "2" have their own titles, and any other value gets the
        // voice title.
        if (type.equals("1")) {
            titleView.setText("发布日常练习");
        } else if (type.equals("2")) {
            titleView.setText("发布限时测验");
        } else {
            titleView.setText("发布语音练习");
        }
        // Registered here and unregistered in onDestroy; receiverEventBus closes the screen on
        // code 10122.
        EventBus.getDefault().register(this);
        // Runs after publishModel is assigned, because each list setup reads the model's lists.
        initTimePicker();
        initQuestionImages();
        initAttachments();
        initAnswerImages();
        nextButton.setText("下一步");
        initViewState();
        // Added after initViewState, so the description restored from the model is not checked
        // against the 500-character limit.
        contentEdit.addTextChangedListener(new ContentLengthWatcher());
    }

    private void initViewState() {
        // Daily practice: a new exercise defaults to immediate display, while a loaded one maps
        // the model's answer_show, where "0" means after the end and anything else means
        // immediate.
        if (type.equals("1")) {//日常练习
            if (this.from == 0) {
                this.showTypeView.setText("学生做完立即出现");
                answerShow="学生做完立即出现";
            } else {
                // The stored number becomes a string such as "0" or "1", which the next-step
                // mapping turns into "0" or "1".
                answerShow=String.valueOf(this.publishModel.getAnswer_show());
                this.showTypeView.setText(answerShow.equals("0") ? "练习结束后显示" : "学生做完立即出现");
                this.showType = answerShow.equals("0") ? 0 : 1;
            }
        } else if (type.equals("2")) {//限时测验
            // Timed quizzes are marked as teacher-graded, hide the extra icon and always show
            // answers after the end; the text set in answerShow contains the word the next step
            // maps to "0".
            this.nameView.setText("教师批阅");
            this.sevenIcon.setVisibility(View.GONE);
            showTypeView.setText("练习结束后显示");
            answerShow = "练习结束之后";
        } else if (type.equals("3")) {//语音练习
            // Voice practice hides the grading row, the answer-time row and the answer images, and
            // fixes answerShow to "0".
            this.subjectiveLayout.setVisibility(View.GONE);
            answerShowLayout.setVisibility(View.GONE);
            answerView.setVisibility(View.GONE);
            this.answerImgsView.setVisibility(View.GONE);
            answerShow = "0";
        }
        // from == 2 restores an existing exercise: description, displayed dates, raw millisecond
        // times and both set flags, so validation passes without reselecting times.
        if (from == 2) {
            this.contentEdit.setText(this.publishModel.getTitle());
            // The exception is swallowed, so a missing or odd title leaves the cursor where
            // setText put it.
            try {
                this.contentEdit.setSelection(this.publishModel.getTitle().length());
            } catch (Exception e) {
            }
            startTimeView.setText(formatDate(this.publishModel.getStartDate()));
            endTimeView.setText(formatDate(this.publishModel.getEndDate()));
            // Display uses the model's dates, while the forwarded values come from the intent's
            // start_time and end_time extras.
            startTime = getIntent().getStringExtra("start_time");
            endTime = getIntent().getStringExtra("end_time");
            startSet = true;
            endSet = true;
        }
    }


    public void initTimePicker() {
        // Type.ALL lets the user pick both date and time; one picker serves start and end, told
        // apart by timeType.
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date time) {
                Logger.logMessage("time = " + time.getTime());
                // A start later than the end is rejected; Date.after is strict, so a start equal
                // to the end is accepted.
                if (timeType.equals("start")) {
                    if(publishModel.getEndDate()!=null&&time.after(publishModel.getEndDate())){
                        SnackbarUtils.showShortSnackbar(endTimeView,"开始时间不能大于结束时间");
                        return;
                    }
                    startSet = true;
                    publishModel.setStartDate(time);
                    // Stored as an epoch-millisecond string, the form forwarded under
                    // "start_time".
                    startTime = time.getTime()+"";
                    startTimeView.setText(formatDate(time));
                } else {
                    // An end earlier than the start is rejected; an equal end passes because
                    // Date.before is strict.
                    if(publishModel.getStartDate()!=null&&time.before(publishModel.getStartDate())){
                        SnackbarUtils.showShortSnackbar(endTimeView,"结束时间不能小于开始时间");
                        return;
                    }
                    endSet = true;
                    publishModel.setEndDate(time);
                    endTime = time.getTime()+"";
                    endTimeView.setText(formatDate(time));
                }

            }
        });
    }

    /**
     * Formats as "yyyy.MM.dd HH:mm"; used for both time rows and the restored dates.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(date);
    }

    /**
     * 将图片加入到适配器中
     **/
    private void initQuestionImages() {
        // Built once; later calls, such as after a crop result, only refresh the existing adapter.
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    // With no images there is a single item, the add tile, so any position opens
                    // the question picker.
                    if (publishModel.getQuestionImgs() == null || publishModel.getQuestionImgs().size() <= 0) {
                        ImageView addButton = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add);
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickImages("question");
                            }
                        });
                    } else {
                        // Positions below the list size are images; the one position past the end
                        // is the add tile.
                        if (position < publishModel.getQuestionImgs().size()) {
                            SimpleDraweeView imgBg = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView closeButton = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if(publishModel.getQuestionImgs().get(position).getType()==1){
                                imgBg.setImageURI(Utils.parseUri(Utils.getImageUrl(LianXiPublishDailyActivity.this, publishModel.getQuestionImgs().get(position).getUrl(), imgBg.getWidth(), imgBg.getHeight(), Utils.IMGTYPE.WH)));
                            }else {
                                imgBg.setImageURI(Utils.parseUri("file://"+publishModel.getQuestionImgs().get(position).getPath()));
                            }
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes by the position captured at bind time;
                                    // notifyDataSetChanged rebinds every item, so each later tile
                                    // gets its new position.
                                    publishModel.getQuestionImgs().remove(position);
                                    questionAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ImageView addButton = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add);
                            // The cap of 10 counts question images and attachments together, e.g.
                            // 7 images plus 3 attachments hides the add tile.
                            int size = publishModel.getQuestionImgs().size();
                            if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
                                size = size + publishModel.getAttachment().size();
                            }
                            if (size >= 10) {
                                addButton.setVisibility(View.GONE);
                            } else {
                                addButton.setVisibility(View.VISIBLE);
                            }
                            addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickImages("question");
                                }
                            });
                        }
                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    // Chooses the same image-or-add split as onBindItem, so each position gets the
                    // layout whose views it binds.
                    if (publishModel.getQuestionImgs() == null || publishModel.getQuestionImgs().size() <= 0) {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                    if (position < publishModel.getQuestionImgs().size()) {
                        return R.layout.item_jiaxiao_publish_imgs;
                    } else {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                }

                @Override
                public int getItemCount() {
                    // Item count is images plus one add tile, capped at 10: 4 images give 5 items,
                    // 10 or more give exactly 10 with no add tile.
                    if (publishModel.getQuestionImgs() == null || publishModel.getQuestionImgs().size() <= 0) {
                        return 1;
                    }
                    if (publishModel.getQuestionImgs().size() >= 10) {
                        return 10;
                    }
                    return publishModel.getQuestionImgs().size() + 1;
                }
            };
            // Tapping an item previews the question images starting at that position.
            questionAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewImages(position, publishModel.getQuestionImgs());
                }
            });
            // Three-column grid; setHasFixedSize relies on the adapter contents, not the
            // RecyclerView's own size, changing.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            questionImgsView.setHasFixedSize(true);
            questionImgsView.setLayoutManager(layoutManager);
            questionImgsView.setAdapter(questionAdapter);
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 显示附件列表
     */
    private void initAttachments() {
        // With no attachments at setup the list is hidden and no adapter is created; attachments
        // appear only if present when the screen opens.
        if (publishModel.getAttachment() == null || publishModel.getAttachment().size() == 0) {
            this.fileListView.setVisibility(View.GONE);
        } else {
            this.fileListView.setVisibility(View.VISIBLE);
            if (attachmentAdapter == null) {
                // Binds against the model's attachment list, so removing from that list and
                // notifying keeps the rows in step.
                attachmentAdapter = new NormalAdapter<JiaXiaoDetailsModel.AttachmentEntity>(publishModel.getAttachment(), R.layout.item_lianxi_top_others) {

                    @Override
                    protected void onBindItem(BaseViewHolder holder, final int position) {
                        ImageView imageView = (ImageView) holder.getView(R.id.item_lianxi_others_icon);
                        TextView name = (TextView) holder.getView(R.id.item_lianxi_others_title);
                        TextView size = (TextView) holder.getView(R.id.tv_size);
                        IconTextView iconTextView = (IconTextView) holder.getView(R.id.file_publish_vote_delete);
                        iconTextView.setVisibility(View.VISIBLE);
                        name.setText(publishModel.getAttachment().get(position).getFname());
                        imageView.setImageResource(TeacherUtils.getFileIcon(publishModel.getAttachment().get(position).getFtype()));
                        // Shows the size divided by 1000 with integer division, so a size of 2500
                        // shows as "2kb".
                        size.setText(Integer.valueOf(publishModel.getAttachment().get(position).getFsize()) / 1000 + "kb");
                        iconTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The question adapter is refreshed too, because its add-tile
                                // visibility depends on the attachment count.
                                publishModel.getAttachment().remove(position);
                                attachmentAdapter.notifyDataSetChanged();
                                questionAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                attachmentAdapter.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        JiaXiaoDetailsModel.AttachmentEntity file = publishModel.getAttachment().get(position);
                        String encryptAddress = file.getAddress();
                        String fType = file.getFtype();
                        // pdf, ppt and word files get an extension appended to the name shown and
                        // passed on; other types keep their name unchanged.
                        if ("pdf".equals(fType)) {
                            showOpenFileDialog(file.getFname() + ".pdf", String.valueOf(file.getM3u8()), encryptAddress, file.getFtype(), String.valueOf(file.getFsize()));
                        } else if ("ppt".equals(fType)) {
                            showOpenFileDialog(file.getFname() + ".ppt", String.valueOf(file.getM3u8()), encryptAddress, file.getFtype(), String.valueOf(file.getFsize()));
                        } else if ("word".equals(fType)) {
                            showOpenFileDialog(file.getFname() + ".doc", String.valueOf(file.getM3u8()), encryptAddress, file.getFtype(), String.valueOf(file.getFsize()));
                        } else {
                            showOpenFileDialog(file.getFname(), String.valueOf(file.getM3u8()), encryptAddress, file.getFtype(), String.valueOf(file.getFsize()));
                        }
                    }
                });
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                fileListView.setHasFixedSize(true);
                fileListView.setLayoutManager(layoutManager);
                fileListView.setAdapter(attachmentAdapter);
            } else {
                attachmentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button hands the file details to
     * TeacherUtils.openFile.
     */
    private void showOpenFileDialog(final String filename, final String m3u8, final String address, final String fileType, final String fileSize) {
        DialogBuilder2 builder = new DialogBuilder2(this);
        builder.setMessage("确定打开" + filename + "?").setNegativeButton("取消").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                TeacherUtils.openFile(LianXiPublishDailyActivity.this, address, filename, m3u8, fileType, fileSize);
            }
        }).create();
        builder.show();
    }

    /**
     * 添加答案示例图片
     */
    private void initAnswerImages() {
        // Same structure as the question grid, but capped at 9 and independent of attachments.
        if (answerAdapter == null) {
            answerAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    if (publishModel.getAnswerImgs() == null || publishModel.getAnswerImgs().size() <= 0) {
                        ((ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pickImages("answer");
                            }
                        });
                    } else {
                        if (position < publishModel.getAnswerImgs().size()) {
                            SimpleDraweeView imgBg = (SimpleDraweeView) holder.getView(R.id.item_jiaxiao_publish_img_bg);
                            ImageView closeButton = (ImageView) holder.getView(R.id.item_jiaxiao_publish_img_delete);
                            if(publishModel.getAnswerImgs().get(position).getType()==1){
                                imgBg.setImageURI(Utils.parseUri(Utils.getImageUrl(LianXiPublishDailyActivity.this, publishModel.getAnswerImgs().get(position).getUrl(), imgBg.getWidth(), imgBg.getHeight(), Utils.IMGTYPE.WH)));
                            }else {
                                imgBg.setImageURI(Utils.parseUri("file://"+publishModel.getAnswerImgs().get(position).getPath()));
                            }
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    publishModel.getAnswerImgs().remove(position);
                                    answerAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            ((ImageView) holder.getView(R.id.item_jiaxiao_publish_img_add)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    pickImages("answer");
                                }
                            });
                        }
                    }

                }

                @Override
                protected int getLayoutId(int position) {
                    if (publishModel.getAnswerImgs() == null || publishModel.getAnswerImgs().size() <= 0) {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                    if (position < publishModel.getAnswerImgs().size()) {
                        return R.layout.item_jiaxiao_publish_imgs;
                    } else {
                        return R.layout.item_jiaxiao_publish_imgs_add;
                    }
                }

                @Override
                public int getItemCount() {
                    if (publishModel.getAnswerImgs() == null || publishModel.getAnswerImgs().size() <= 0) {
                        return 1;
                    }
                    // 9 or more answer images give exactly 9 items and no add tile; fewer give the
                    // images plus one add tile.
                    if (publishModel.getAnswerImgs().size() >= 9) {
                        return 9;
                    }
                    return publishModel.getAnswerImgs().size() + 1;
                }
            };
            // Tapping an item previews the answer images from that position.
            answerAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    previewImages(position, publishModel.getAnswerImgs());
                }
            });
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            layoutManager.setAutoMeasureEnabled(true);
            answerImgsView.setHasFixedSize(true);
            answerImgsView.setLayoutManager(layoutManager);
            answerImgsView.setAdapter(answerAdapter);
        } else {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the target list in imageType so the crop result in onActivityResult knows where to
     * add the paths.
     */
    private void pickImages(String type) {
        imageType = type;
        // The picker limit is what is left of the 10 shared with attachments: 3 images and 2
        // attachments leave 10 - 5 = 5.
        if (type.equals("question")) {
            if (publishModel.getQuestionImgs() != null && publishModel.getQuestionImgs().size() > 0) {
                int size = publishModel.getQuestionImgs().size();
                if (publishModel.getAttachment() != null && publishModel.getAttachment().size() > 0) {
                    size = size + publishModel.getAttachment().size();
                }
                PhotoPicker
                        .start(this, 10 - size, 1);
            } else {
                PhotoPicker
                        .start(this, 10, 1);
            }

        } else if (type.equals("answer")) {

            // Answer images have their own limit of 9, e.g. 4 existing images leave 5 more.
            if (publishModel.getAnswerImgs() != null && publishModel.getAnswerImgs().size() > 0) {
                PhotoPicker
                        .start(this, 9 - publishModel.getAnswerImgs().size(), 1);
            } else {
                PhotoPicker
                        .start(this, 9, 1);
            }

        }
    }

    private void previewImages(int position, List<LianxiPublishModel.ImgEntity> images) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i=0;i<images.size();i++){
            if(images.get(i).getType()==0){
                urls.add("file://"+images.get(i).getPath());
            }else {
                urls.add(images.get(i).getUrl());
            }
        }
        PhotoPagerActivity.start(this, TeacherUtils.getPreviewUrls(LianXiPublishDailyActivity.this, urls), position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled here, apart from the crop screen, which reports success with
        // result code 101.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1101) {//从下一步页面返回
                // Stores everything the follow-up screen returns, so the next forward sends the
                // edited state back; data is read without a null check.
                pageState = data.getIntExtra("pageState", 0);
                fufenKind = data.getIntExtra("fufenKind", -1);
                state = data.getIntExtra("state",0);
                questionList = (List<LianxiPublishQuestionModel>)data.getSerializableExtra("lists");
                kind = data.getIntExtra("kind", 1);
                time= data.getStringExtra("time");
                pushDate= data.getStringExtra("push_date");
            } else {
                switch (requestCode) {
                    case 0://改变答案显示时间选择
                        if (data != null) {
                            // The answer-time screen returns both a number and display text; text
                            // mentioning the end is shown as the after-end label, anything else is
                            // shown as is.
                            showType = data.getIntExtra("show_type", -1);
                            this.showString = data.getStringExtra("show_string");
                            // answerShow now holds display text, which the next step maps to "0"
                            // or "1" by looking for the word for the end.
                            answerShow = showString;
                            this.showTypeView.setText(showString.contains("结束") ? "练习结束后显示" : showString);
                        }
                        break;
                    case 1:
                        if (data != null) {
                            // Photo-picker result: the selected paths go straight on to the crop
                            // screen and come back under cropRequestCode.
                            ArrayList<String> picPaths = data.getStringArrayListExtra("extra_result_selection_path");
                            Intent cropIntent = new Intent(this, LianXiCaiJianActivity.class);
                            cropIntent.putExtra("lists", picPaths);
                            startActivityForResult(cropIntent, 10090);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == cropRequestCode && resultCode == 101) {
            // The crop result's paths become local images (type 0, no id or URL) and are added to
            // the list chosen by imageType, then only that grid is refreshed.
            ArrayList<String> pathArr = data.getStringArrayListExtra("lists");
            for (int i = 0; i < pathArr.size(); i++) {
                LianxiPublishModel.ImgEntity imgEntity = new LianxiPublishModel.ImgEntity(null,null,pathArr.get(i),0);
                if (imageType.equals("question")) {
                    publishModel.getQuestionImgs().add(imgEntity);
                } else if (imageType.equals("answer")) {
                    publishModel.getAnswerImgs().add(imgEntity);
                }
            }
            if (imageType.equals("question")) {
                initQuestionImages();
            } else if (imageType.equals("answer")) {
                initAnswerImages();
            }
        }

    }

    /**
     * Joins image locations with commas and trims the last comma, e.g. "a" and "b" give "a,b" and
     * no images give "".
     */
    private String getAnswerImagePaths() {
        String relPaths = "";
        for (int i = 0; i < this.publishModel.getAnswerImgs().size(); i++) {
            // On a new page (pageState 0) local paths are used; otherwise a non-empty URL is
            // preferred and the local path is the fallback.
            relPaths = relPaths + (this.pageState == 0?this.publishModel.getAnswerImgs().get(i).getPath():(!TextUtils.isEmpty(this.publishModel.getAnswerImgs().get(i).getUrl())?this.publishModel.getAnswerImgs().get(i).getUrl():this.publishModel.getAnswerImgs().get(i).getPath())) + ",";
        }
        if (TextUtils.isEmpty(relPaths)) {
            return "";
        } else {
            return relPaths.substring(0, relPaths.length() - 1);
        }
    }

    /**
     * Same joining rule as the answer paths, applied to the question images.
     */
    private String getQuestionImagePaths() {
        String relPaths = "";
        for (int i = 0; i < this.publishModel.getQuestionImgs().size(); i++) {
            relPaths = relPaths + (this.pageState == 0?this.publishModel.getQuestionImgs().get(i).getPath():(!TextUtils.isEmpty(this.publishModel.getQuestionImgs().get(i).getUrl())?this.publishModel.getQuestionImgs().get(i).getUrl():this.publishModel.getQuestionImgs().get(i).getPath())) + ",";
        }
        if (TextUtils.isEmpty(relPaths)) {
            return "";
        } else {
            return relPaths.substring(0, relPaths.length() - 1);
        }
    }

    /**
     * Delivered on the main thread, so finish runs there; the subscription lives from initData to
     * onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 10122) {//退出当前页面
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData; super.onDestroy runs before it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Enforces the 500-character limit on the description after each edit.
     */
    private class ContentLengthWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Keeps the text sequence passed before the edit; afterTextChanged checks its length.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // When the text exceeds 500 characters, the characters over the limit before the
            // cursor are deleted. The text is then set again and the cursor put back where it was.
            if (lastText.length() > 500) {
                contentOverLimit = false;
                SnackbarUtils.showShortSnackbar(contentEdit, "练习说明不能超过500字");
                // With 503 characters and the cursor at 503, excess is 3 and characters 500 to 503
                // are deleted.
                int excess = lastText.length() - 500;
                editable.delete(Math.max(0, contentEdit.getSelectionStart() - excess), contentEdit.getSelectionEnd());
                // The cursor is read before setText, which resets the selection, so it can be
                // restored afterwards.
                int index = contentEdit.getSelectionStart();
                contentEdit.setText(editable);
                contentEdit.setSelection(index);
            }
        }
    }
}
