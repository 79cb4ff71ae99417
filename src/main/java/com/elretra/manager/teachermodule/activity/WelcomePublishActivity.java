/*
 * Screen for writing a welcome text and publishing it to class devices with a chosen background
 * color and a start and end time. On start it sets up the top bar, presets the time range from now
 * to the coming midnight, reads the publish type from the intent and fetches the class card
 * options, which fill the color grid and may preselect the only available class. Picking a class
 * goes through SelectDeviceActivity and comes back through onActivityResult; both time rows share
 * one picker, and pickerTarget decides which date a selection replaces. Publishing validates the
 * form, posts it, and on success returns RESULT_OK and closes; back always asks for confirmation
 * first.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.SelectColorAdapter;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WelcomePublishActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEdit;
    private IconTextView publishButton, backButton;
    private MarqueeTextView titleText;
    private TextView wordCountText, classNameText, startTimeText, endTimeText, durationText;
    private RelativeLayout selectClassLayout, startTimeLayout, endTimeLayout;
    private RecyclerView colorRecyclerView;
    private ClassCardObjectModel classCardObject;
    private int publishType;
    private SelectColorAdapter colorAdapter;
    /**
     * classIds is set either by the single-class preselect or by the device selection result;
     * background starts as the first server color and follows grid clicks; title is filled only by
     * a successful validateInput; pickerTarget holds "start" or "end" and is set just before the
     * picker is shown.
     */
    private String classIds, background, title, pickerTarget;
    private ConfirmDialog confirmDialog;
    private TimePickerView timePicker;
    /**
     * Both dates are preset by initDefaultTime, so the form starts with a valid range and only the
     * picker replaces them.
     */
    private Date startDate, endDate;
    /**
     * Used only in updateTimeText to turn formatted date strings back into Date objects for the
     * duration.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_welcome_publish;
    }

    @Override
    public void initViews() {
        publishButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        contentEdit = (EditText) findView(ResourceIds.IdRes2.et_content);
        wordCountText = (TextView) findView(ResourceIds.IdRes2.tv_text_num);
        classNameText = (TextView) findView(ResourceIds.IdRes2.tv_class_name);
        startTimeText = (TextView) findView(ResourceIds.IdRes2.tv_start_time);
        endTimeText = (TextView) findView(ResourceIds.IdRes2.tv_end_time);
        durationText = (TextView) findView(ResourceIds.IdRes2.tv_time_length);
        selectClassLayout = (RelativeLayout) findView(ResourceIds.IdRes2.rl_select_calss);
        startTimeLayout = (RelativeLayout) findView(ResourceIds.IdRes2.rl_start_time);
        endTimeLayout = (RelativeLayout) findView(ResourceIds.IdRes2.rl_end_time);
        colorRecyclerView = (RecyclerView) findView(ResourceIds.IdRes2.rv_list);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        selectClassLayout.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("欢迎词");
        publishButton.setText("发布");
        publishButton.setVisibility(View.VISIBLE);
        initDefaultTime();
        // Defaults to 0 when the extra is missing; it must be read before requestClassCardInfo,
        // which sends it as the "type" parameter.
        publishType = getIntent().getIntExtra("publish_type", 0);
        initTimePicker();
        requestClassCardInfo();
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A net insertion of at least one character is checked for emoji. The checked
                // range is from start + before to start + count, e.g. typing two characters at
                // position 3 (before 0, count 2) checks positions 3 to 5.
                if (count - before >= 1) {
                    String emoji = s.subSequence(before + start, start + count).toString();
                    if (TeacherUtils.containsEmoji(emoji)) {
                        Toast.makeText(WelcomePublishActivity.this, "不支的表情或符号", Toast.LENGTH_SHORT).show();
                        ((SpannableStringBuilder) s).delete(before + start, start + count);
                    }
                }
                // Only displays the current length against 100; nothing in this listener caps the
                // input.
                wordCountText.setText(s.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTimePicker() {
        //时间选择器
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        // One picker serves both rows; onClick sets pickerTarget before each show, and any value
        // other than "start" writes endDate.
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Logger.logMessage("time = " + date.getTime());
                if (pickerTarget.equals("start")) {
                    startDate = date;
                } else {
                    endDate = date;
                }
                updateTimeText();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening SelectDeviceActivity; the returned class card
        // object replaces the one loaded from the server, so reopening the selection passes the
        // latest state back.
        if (resultCode == RESULT_OK && requestCode == 101 && data != null) {
            classNameText.setText(data.getStringExtra("class_name"));
            classIds = data.getStringExtra("id");
            classCardObject = (ClassCardObjectModel) data.getSerializableExtra("mClassCardObjectModel");
        }
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. Equal times
     * are rejected too, e.g. start and end both at 10:00 fail the >= test.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            SnackbarUtils.showShortSnackbar(contentEdit, "发布内容不能为空");
            return false;
        } else if (TextUtils.isEmpty(classIds)) {
            SnackbarUtils.showShortSnackbar(contentEdit, "请选择发布设备");
            return false;
        } else if (startDate == null) {
            SnackbarUtils.showShortSnackbar(contentEdit, "请选择开始时间");
            return false;
        } else if (endDate == null) {
            SnackbarUtils.showShortSnackbar(contentEdit, "请选择结束时间");
            return false;
        } else if (startDate.getTime() >= endDate.getTime()) {
            SnackbarUtils.showShortSnackbar(contentEdit, "结束时间必须大于开始时间");
            return false;
        } else {
            title = contentEdit.getText().toString();
        }
        return true;
    }

    private void requestClassCardInfo() {
        showLoading("请稍等...", (LoadingDialog) null);
        // Loads the grade, class and color options for the current publish type; the loading
        // dialog is closed in onAfter, and again in onFail with the server message.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "classcard/notice/object");
        builder.addHeader("k12av", "1.1")
                .addParams("type", "" + publishType)
                .build();
        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel<ClassCardObjectModel>>() {
            @Override
            public void onSuccess(BaseModel<ClassCardObjectModel> response) {
                onModelLoaded(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                WelcomePublishActivity.this.dismissLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                WelcomePublishActivity.this.dismissLoading();
                SnackbarUtils.showShortSnackbar(contentEdit, error.getMsg());
            }

            // A class is preselected only when there is exactly one grade holding exactly one
            // class. The label is grade name plus class name, the row's arrow drawable is removed
            // and the row made unclickable so the selection screen cannot be opened. The color
            // grid is built in either case.
            public void onModelLoaded(BaseModel<ClassCardObjectModel> model) {
                classCardObject = model.getData();
                if (classCardObject.getGrade().size() == 1 && classCardObject.getGrade().get(0).getClass_list().size() == 1) {
                    //默认选择该班级
                    ClassCardObjectModel.GradeBean gradeBean = classCardObject.getGrade().get(0);
                    classNameText.setText(gradeBean.getGrade_name() + gradeBean.getClass_list().get(0).getClass_name());
                    classNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    classIds = "" + gradeBean.getClass_list().get(0).getClass_id();
                    selectClassLayout.setClickable(false);
                }
                initColorList();
            }
        });
    }

    /**
     * With a null or empty color list no grid is built and background stays unset.
     */
    private void initColorList() {
        if (classCardObject.getColor() == null || classCardObject.getColor().size() == 0) {
            return;
        }
        final List<ClassCardObjectModel.ColorBean> colorList = new ArrayList<>();
        for (String color : classCardObject.getColor()) {
            colorList.add(new ClassCardObjectModel.ColorBean(color, false));
        }
        // Colors are laid out three per row.
        colorRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The first color starts selected so background always has a value once the grid exists.
        colorList.get(0).setSelect(true);
        background = colorList.get(0).getColor();
        colorAdapter = new SelectColorAdapter(colorList);
        colorRecyclerView.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClassCardObjectModel.ColorBean colorBean = colorList.get(position);
                // Tapping the already selected color does nothing; otherwise the old item is
                // unflagged and redrawn before the new one is flagged, redrawn and stored as
                // background.
                if (colorAdapter.getSelectedPosition() != position) {
                    colorList.get(colorAdapter.getSelectedPosition()).setSelect(false);
                    adapter.notifyItemChanged(colorAdapter.getSelectedPosition());
                    colorBean.setSelect(true);
                    adapter.notifyItemChanged(position);
                    background = colorBean.getColor();
                }
            }
        });
    }

    private void publishNotice() {
        showLoading("请稍等...", (LoadingDialog) null);
        // Unlike the info request, this uses createSchoolRequest rather than the token variant.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this, "classcard/notice/add");
        builder.addParams("start_time", TeacherUtils.formatDate(startDate));
        builder.addParams("end_time", TeacherUtils.formatDate(endDate));
        // validateInput has already set title from the non-empty content, so this is normally
        // sent.
        if (!TextUtils.isEmpty(title)) {
            builder.addParams("title", title);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("class_ids", classIds)
                .addParams("type", "" + publishType)
                .addParams("background", background)
                .build();
        Logger.logObject("builder=" + new GsonBuilder().create().toJson(builder));
        builder.execute(new BaseHttpCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel response) {
                onPublished(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                WelcomePublishActivity.this.dismissLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                WelcomePublishActivity.this.dismissLoading();
                SnackbarUtils.showShortSnackbar(contentEdit, error.getMsg());
            }

            // On success the caller gets RESULT_OK with an empty intent and this screen closes.
            public void onPublished(BaseModel model) {
                SnackbarUtils.showShortSnackbar(contentEdit, "发布成功");
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 初始化默认时间为当天
     */
    private void initDefaultTime() {
        // Start is the current moment. Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over
        // to 00:00 of the next day while seconds and milliseconds stay from now, e.g. at 14:25:37
        // the end becomes tomorrow 00:00:37.
        startDate = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        endDate = calendar.getTime();

        // Fills the time rows right away, since both dates are now set.
        updateTimeText();
    }

    private void updateTimeText() {
        // Nothing is shown until both dates exist.
        if (endDate == null || startDate == null) {
            return;
        }
        startTimeText.setText(TeacherUtils.formatDate(startDate));
        endTimeText.setText(TeacherUtils.formatDate(endDate));
        // Duration is shown only for a forward range; otherwise the times stay visible and the
        // duration is cleared.
        if (startDate.getTime() < endDate.getTime()) {
            try {
                // Both dates go through TeacherUtils.formatDate and back through dateFormat, then
                // formatDuration receives end first and start second; if parsing fails the
                // duration text keeps its previous value.
                durationText.setText(TeacherUtils.formatDuration(dateFormat.parse(TeacherUtils.formatDate(endDate)), dateFormat.parse(TeacherUtils.formatDate(startDate))));
            } catch (Exception ex) {

            }
        } else {
            durationText.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        // System back and the top bar back button both land here; the activity closes only on the
        // positive button, and cancelling leaves the form as it is.
        confirmDialog = ConfirmDialog.builder(this)
                .setMessage("取消发布，发布设置将被清空")
                .setPositiveButton("确定", (dialog, which) -> {
                    finish();
                })
                .setNegativeButton("取消")
                .build();
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            //发布
            if (!validateInput())  {
                return;
            }
            publishNotice();
        } else if (id == ResourceIds.IdRes2.rl_select_calss) {
            //选择班级
            int mType = 2;

            // The selection screen gets type 2 by default, or 1 when any of the user's groups has
            // id 103 or 104.
            PersonalModel teacherPersonalModel = SessionManager.getInstance().getPersonalInfo(this);
            List<PersonalModel.DetailsEntity.GroupEntity> mGroupEntityList = teacherPersonalModel.getDetails().getGroup();
            for (PersonalModel.DetailsEntity.GroupEntity groupEntity : mGroupEntityList) {
                if (groupEntity.getGroup_id() == 103 || groupEntity.getGroup_id() == 104) {
                    mType = 1;
                }
            }
            Intent selectDeviceIntent = new Intent(this, SelectDeviceActivity.class);
            selectDeviceIntent.putExtra("publish_type", mType);
            // The current class card object is passed along so the selection screen starts from
            // the loaded or previously returned options.
            selectDeviceIntent.putExtra("class_card_object", classCardObject);
            // The result is handled in onActivityResult under the same request code 101.
            startForResult(selectDeviceIntent, 101);
        } else if (id == ResourceIds.IdRes2.rl_start_time) {
            //选择开始时间
            pickerTarget = "start";
            // The picker opens on the currently chosen start time rather than on the current time.
            timePicker.setTitle("选择开始时间");
            if (startDate != null) {
                timePicker.setTime(startDate);
            }
            timePicker.show();
        } else if (id == ResourceIds.IdRes2.rl_end_time) {
            //选择结束时间
            pickerTarget = "end";
            // The same picker is reused for the end time, opening on the current end date.
            timePicker.setTitle("选择结束时间");
            if (endDate != null) {
                timePicker.setTime(endDate);
            }
            timePicker.show();
        }
    }
}
