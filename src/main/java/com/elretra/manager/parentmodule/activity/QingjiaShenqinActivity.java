/*
 * Lets a parent submit a new leave request or edit an existing one. initData wires the submit
 * button and starts a phone-number request, and that request's onBefore hook runs initTimes.
 * initTimes builds leaveEntity from a serialized "model" extra (edit mode, with isAdd false), or
 * else with default times of 07:00 and 22:00 on the next day in UTC+8. The time pickers and
 * RemarkWatcher write the chosen times and remark into leaveEntity, and validateInput checks it.
 * After a confirm dialog, submitLeave sends it to the add or edit endpoint, and on success an
 * EventBus message with code 10013 is posted and the screen closes.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.QingjiaListModel;
import com.elretra.manager.parentmodule.response.QingjiaMyphoneModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.DialogHelper;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 申请请假
 */
public class QingjiaShenqinActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton, rightButton1, rightButton2;
    private MarqueeTextView titleText;
    RelativeLayout beginTimeLayout, endTimeLayout;
    TextView beginTimeText;
    TextView endTimeText;
    EditText remarkEdit;
    TextView countText;
    EditText phoneEdit;

    /**
     * Either "start" or "end". onClick sets it just before a picker opens, and the select listener
     * reads it to decide which time in leaveEntity receives the chosen date.
     */
    private String pickerType;

    /**
     * The leave being created or edited. initTimes fills it, and the pickers, the remark watcher
     * and validateInput (for mobile) update it. Its times may be in seconds or in milliseconds,
     * and this class tells them apart by digit count.
     */
    private QingjiaListModel.ListEntity leaveEntity;
    /**
     * Set to false by initTimes when a model entity is passed in. That switches submitLeave to the
     * edit endpoint and changes the text of the back dialog.
     */
    private boolean isAdd = true;
    private boolean isModel;
    /**
     * %1$s receives the remaining character count; for example, a 15-character remark gives 200 -
     * 15 = 185.
     */
    private String hintFormat = "还可以输入%1$s字"; // 备注格式
    private String currentYear; // 当前年份
    /**
     * Captured once in initTimes. validateInput compares the start time against this value, not
     * against the time the user submits.
     */
    private long nowTime;
    private long defaultBeginTime; // 默认开始时间
    private long defaultEndTime; //默认结束时间
    private DialogHelper dialog;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_qingjia_shenqing;
    }

    @Override
    public void initViews() {
        beginTimeLayout = (RelativeLayout) findView(ParentResources.Id.begin_time_lt);
        endTimeLayout = (RelativeLayout) findView(ParentResources.Id.end_time_lt);
        beginTimeText = (TextView) findView(ParentResources.Id.begin_time_tv);
        endTimeText = (TextView) findView(ParentResources.Id.end_time_tv);
        remarkEdit = (EditText) findView(ParentResources.Id.leave_edit);
        countText = (TextView) findView(ParentResources.Id.count_tv);
        phoneEdit = (EditText) findView(ParentResources.Id.phone_number_edittext);

        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton1 = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        rightButton2 = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);

        beginTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void initData() {
        titleText.setText("我要请假");

        rightButton2.setText("提交");
        rightButton2.setTextSize(16);
        rightButton2.setVisibility(View.VISIBLE);
        rightButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // The confirm dialog appears only when every check in validateInput passes. That
                // call also copies the phone field into leaveEntity.
                if (validateInput()) {
                    DialogHelper.create(QingjiaShenqinActivity.this)
                            .setMessage("请确认请假时间是否正确"
                                    + Utils.formatTime(String.valueOf(leaveEntity.getBegin_time()), 7)
                                    + " - " + Utils.formatTime(String.valueOf(leaveEntity.getEnd_time()), 7))
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The loading indicator shown here is dismissed in the onAfter
                                    // callback of submitLeave.
                                    showLoading();
                                    submitLeave();
                                }
                            })
                            .setDismissButton("取消")
                            .build()
                            .show();
                }
            }
        });

        // This call is also what sets up the form: its onBefore callback runs initTimes, which
        // creates leaveEntity and the remark watcher that the click handlers depend on.
        loadPhoneNumber();
    }

    // 获取加载的手机号
    public void loadPhoneNumber() {
        // Requests the parent's phone number with the school token and the API version header. A
        // successful result prefills phoneEdit, while failure or no data leaves the field as it
        // was for manual entry.
        OkHttpRequest.Builder builder = HttpRequests.
                createSchoolTokenRequest(this, "student_leave/my_telephone").addHeader("k12av", "1.1");
        builder.with(this).build().execute(new BaseHttpCallback<BaseModel<QingjiaMyphoneModel>>() {
            @Override
            public void onSuccess(BaseModel<QingjiaMyphoneModel> result) {
                setPhone(result);
            }

            @Override
            public void onBefore() {
                initTimes();
            }

            @Override
            public void onFail(ws_ret ws_ret) {

            }

            @Override
            public void onNoData(ws_ret ws_ret) {

            }
        });
    }

    // 当天零点（东八区）的时间戳
    public static long todayStartMillis() {
        // For example, at 18:00 UTC the shifted value is 02:00 of the next day in UTC+8.
        // Truncating gives that day's midnight, and subtracting 8 hours returns 16:00 UTC, which
        // is the UTC+8 midnight just passed.
        Date d = new java.util.Date();
        // Shifts the epoch millis forward 8 hours to UTC+8 wall-clock time, truncates to that day's
        // midnight and then steps back 8 hours, giving local midnight at any hour of the day.
        long local = d.getTime() + (8 * 60 * 60 * 1000);
        return local - local % (24 * 60 * 60 * 1000) - (8 * 60 * 60 * 1000);
    }

    private void setPhone(BaseModel<QingjiaMyphoneModel> model) {
        if (model != null) {
            phoneEdit.setText(model.getData().getMobile());
        }
    }

    private void initTimes() {
        long todayStart = todayStartMillis();
        // 31 hours after UTC+8 midnight is 07:00 the next day. The end default adds 46 hours,
        // which is 22:00 the next day.
        defaultBeginTime = todayStart + (31 * 60 * 60 * 1000);
        defaultEndTime = todayStart + (46 * 60 * 60 * 1000);

        nowTime = System.currentTimeMillis();
        Date date = new Date(nowTime);
        // configPicker uses this year string to limit the time pickers to this year and the next.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        currentYear = sf.format(date);
        // Expects a boolean "isModel" extra. When it is true, a Serializable "model" extra carries
        // the leave to edit.
        isModel = getIntent().getExtras().getBoolean("isModel");

        // The watcher is added before the edit-mode setText, so setting the stored remark also
        // passes through the watcher and writes back into leaveEntity.
        remarkEdit.addTextChangedListener(new RemarkWatcher());

        if (isModel) {
            leaveEntity = (QingjiaListModel.ListEntity) getIntent().getExtras().getSerializable("model");
        }

        // This branch is also reached when isModel is true but the "model" extra is null, and the
        // screen then behaves as a new request.
        if (leaveEntity == null) {
            leaveEntity = new QingjiaListModel.ListEntity();
            beginTimeText.setText(formatDate(defaultBeginTime));
            endTimeText.setText(formatDate(defaultEndTime));
            leaveEntity.setBegin_time(defaultBeginTime);
            leaveEntity.setEnd_time(defaultEndTime);
            // 200 is the same remark limit that RemarkWatcher enforces.
            countText.setText(formatCountText(200));
        } else {
            isAdd = false;
            beginTimeText.setText(Utils.formatTime(String.valueOf(leaveEntity.getBegin_time()), 6));
            endTimeText.setText(Utils.formatTime(String.valueOf(leaveEntity.getEnd_time()), 6));
            remarkEdit.setText(leaveEntity.getRemark());
            // Replaces the count the watcher wrote while setText ran, using the length of the
            // stored remark.
            countText.setText(formatCountText(200 - leaveEntity.getRemark().length()));
        }
    }

    private void configPicker(TimePickerView pvTime) {
        // Allows picks only from the current year Y through Y + 1.
        pvTime.setRange(Integer.parseInt(currentYear), Integer.parseInt(currentYear) + 1);

        pvTime.setCyclic(false);
        //设置选中回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Chosen dates are stored in milliseconds, so after any pick the
                // seconds-or-milliseconds checks elsewhere take the millisecond branch.
                if (pickerType.equals("start")) {
                    leaveEntity.setBegin_time(date.getTime());
                    beginTimeText.setText(formatDate(date.getTime()));
                } else {
                    leaveEntity.setEnd_time(date.getTime());
                    endTimeText.setText(formatDate(date.getTime()));
                }
            }
        });
        // 设置打开
        pvTime.show();
    }

    private String formatCountText(int count) {
        return String.format(hintFormat, count);
    }

    // 格式化时间显示
    private String formatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return dateFormat.format(new Date(time));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ParentResources.Id.begin_time_lt) {
            TimePickerView pvTime = new TimePickerView(QingjiaShenqinActivity.this, TimePickerView.Type.ALL);
            pvTime.setTitle("选择开始时间");
            pickerType = "start"; // 开始时间
            configPicker(pvTime);

            // A stored value with more than 10 digits is already in milliseconds. A shorter value
            // is in seconds and is multiplied by 1000, so a 10-digit server time becomes 13
            // digits. configPicker has already shown the picker by this point, so setTime runs on
            // an open picker.
            if (leaveEntity.getBegin_time() != 0) {
                pvTime.setTime(new Date(String.valueOf(leaveEntity.getBegin_time()).length() > 10 ? leaveEntity.getBegin_time() : leaveEntity.getBegin_time() * 1000));
            } else {
                // Zero means no start time yet, so the next-morning default is preselected.
                pvTime.setTime(new Date(defaultBeginTime));
            }
            hideKeyboard();
        } else if (id == ParentResources.Id.end_time_lt) {
            TimePickerView pvTime = new TimePickerView(QingjiaShenqinActivity.this, TimePickerView.Type.ALL);
            pvTime.setTitle("选择结束时间");
            pickerType = "end";
            configPicker(pvTime);

            if (leaveEntity.getEnd_time() != 0) {
                pvTime.setTime(new Date(String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() : leaveEntity.getEnd_time() * 1000));
            } else {
                pvTime.setTime(new Date(defaultEndTime));
            }
            hideKeyboard();
        }
    }

    private boolean validateInput() {
        // Converts both times to milliseconds by the same digit-count rule as onClick, so they can
        // be compared with nowTime, which is in milliseconds.
        long startTime = String.valueOf(leaveEntity.getBegin_time()).length() > 10 ? leaveEntity.getBegin_time() : leaveEntity.getBegin_time() * 1000;
        long endTime = String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() : leaveEntity.getEnd_time() * 1000;
        // The phone field has no watcher, so the entity's mobile is up to date only after this
        // copy.
        leaveEntity.setMobile(phoneEdit.getText().toString());

        // The checks run in this order, and the first one that fails shows its message and returns
        // false.
        if (startTime == 0) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "请填写开始时间");
            return false;
        }

        if (endTime == 0) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "请填写结束时间");
            return false;
        }

        // Both this check and the next use >=, so equal times fail.
        if (nowTime >= startTime) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "开始时间必须大于当前时间");
            return false;
        }

        if (startTime >= endTime) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "结束时间必须大于开始时间");
            return false;
        }

        // The remark reaches the entity only through RemarkWatcher, so a remark field left
        // untouched on a new request is empty here and fails.
        if (TextUtils.isEmpty(leaveEntity.getRemark())) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "请输入请假事由");
            return false;
        }

        if (TextUtils.isEmpty(leaveEntity.getMobile())) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "请填写手机号");
            return false;
        }

        if (!ParentUtils.isMobileNumber(leaveEntity.getMobile())) {
            SnackbarUtils.showShortSnackbar(remarkEdit, "请输入正确的手机号");
            return false;
        }

        return true;
    }

    private void submitLeave() {
        OkHttpRequest.Builder builder;
        // isAdd chooses the endpoint, and edits also identify the record by student_leave_id.
        if (isAdd) {
            builder = HttpRequests.createSchoolRequest(this, "student_leave/add");
        } else {
            builder = HttpRequests.createSchoolRequest(this, "student_leave/edit");
        }
        builder.addHeader("k12av", "1.1");
        if (!isAdd) {
            builder.addParams("student_leave_id", leaveEntity.getStudent_leave_id() + "");
        }

        builder.addParams("remark", leaveEntity.getRemark());
        // Times are sent in seconds: a value with more than 10 digits is divided by 1000, so 13
        // digits of milliseconds become 10 digits of seconds. Shorter values are sent unchanged.
        builder.addParams("begin_time", String.valueOf(String.valueOf(leaveEntity.getBegin_time()).length() > 10 ? leaveEntity.getBegin_time() / 1000 : leaveEntity.getBegin_time()));
        builder.addParams("end_time", String.valueOf(String.valueOf(leaveEntity.getEnd_time()).length() > 10 ? leaveEntity.getEnd_time() / 1000 : leaveEntity.getEnd_time()));
        builder.addParams("mobile", leaveEntity.getMobile());

        builder.build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret result) {
                handleResult(result);
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                SnackbarUtils.showShortSnackbar(remarkEdit, ws_ret.getMsg());
            }

            @Override
            public void onAfter() {
                // Closes the loading indicator opened by the confirm dialog's positive button.
                dismissLoading();
            }

            private void handleResult(ws_ret result) {
                // 通知列表刷新
                Bundle bundle = new Bundle();
                bundle.putString("shenqing", "shenqing");
                // Posts code 10013 with a "shenqing" key. The cancel screen posts the same code
                // with a "xiaojia" key, so receivers can tell the two apart by key.
                EventBus.getDefault().post(new EventMessage2<Bundle>(10013, bundle));
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation first. The top-bar back
        // button also comes here, and the message depends on whether a new request or an edit is
        // being abandoned.
        String actionTip = isAdd ? "取消后，所有内容将清空" : "取消编辑,此次请假内容将不变";
        dialog = DialogHelper.create(this)
                .setMessage("取消本次请假？\n" + actionTip)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setDismissButton("取消").build();

        dialog.show();
    }

    private class RemarkWatcher implements TextWatcher {
        /**
         * Set in beforeTextChanged and checked in afterTextChanged to decide whether to trim the
         * text and what count to show.
         */
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // previousText is the text before this edit. The cap is therefore enforced one
            // keystroke late, and the check removes every character over the limit before the cursor.
            if (previousText.length() > 200) {
                hideKeyboard();
                SnackbarUtils.showShortSnackbar(remarkEdit, "请假事由不得超过200字");
                // Deletes as many characters as exceed the limit, ending at the selection end.
                // A start that would fall before position 0 begins at 0 instead.
                int excess = s.length() - 200;
                int deleteStart = Math.max(0, remarkEdit.getSelectionEnd() - excess);
                s.delete(deleteStart, deleteStart + excess);
                // Saves the cursor position so it can be restored after setText, which resets the
                // selection.
                int tempSelection = remarkEdit.getSelectionStart();
                remarkEdit.setText(s);
                remarkEdit.setSelection(tempSelection);
                countText.setText(formatCountText(0));
            } else {
                countText.setText(formatCountText(200 - previousText.length()));
            }

            // Runs after every edit, including a trim, so leaveEntity's remark follows each change
            // in the field.
            leaveEntity.setRemark(s.toString());
        }
    }

    private void hideKeyboard() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
}
