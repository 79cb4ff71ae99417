/*
 * Form for creating a new repair request or editing an existing one, then sending it to the school
 * server. initData reads an optional parcelable "model": a null model starts a new request with
 * the first priority, and a present one switches to edit mode with the stored remark, reviewer and
 * rank. The remark watcher caps the text at 200 characters and copies every change into model. The
 * reviewer comes back from BaoxiuShenherenActivity under request code 1, and the priority comes
 * from an ActionSheet that sets rank. Submit validates the model, posts to the add or edit
 * endpoint depending on isNew, broadcasts EventBus messages on success and finishes. Back, whether
 * from the system or the top bar, always asks for confirmation first.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.DialogBuilder2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.ResourceIds.StringRes;
import com.elretra.manager.teachermodule.ResourceIds.StyleIds;
import com.elretra.manager.teachermodule.response.FixPublishModel;
import com.elretra.manager.teachermodule.widget.ActionSheet;
import com.elretra.manager.commonmodule.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 我要报修
 */

public class BaoxiuPublishActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    EditText editText;
    TextView countView;
    RelativeLayout priorityLayout;
    TextView priorityView;
    RelativeLayout priorityLayoutAlt;
    RelativeLayout reviewerLayout;
    TextView reviewerView;

    /**
     * The %1$s slot takes the remaining count; for example, formatCountHint(200) puts 200 into the
     * sentence.
     */
    private String countFormat = "还可以输入%1$s字";
    private FixPublishModel model;

    /**
     * Parallel to priorityValues: index 0 is the normal name with rank 1, and index 1 is the
     * urgent name with rank 2.
     */
    private static final String[] priorityNames = new String[]{
            "一般",
            "紧急"

    };
    private static final int[] priorityValues = new int[]{1, 2};

    /**
     * Chooses the endpoint, whether manage_repair_id is sent, the back-dialog wording and which
     * second EventBus message is posted.
     */
    private boolean isNew = true;

    private MarqueeTextView titleView;
    private IconTextView backView, submitView;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_fix_publish;
    }

    @Override
    public void initView() {
        editText = findView(IdRes2.leave_edit);
        countView = findView(IdRes2.count_tv);
        priorityLayout = findView(IdRes2.priority_level_lt);
        priorityView = findView(IdRes2.priority_level_tv);
        // Looks up the same id as priorityLayout, so both fields refer to one view. The click
        // listener is attached through this field.
        priorityLayoutAlt = findView(IdRes2.priority_level_lt);
        reviewerLayout = findView(IdRes2.shenheren_lt);
        reviewerView = findView(IdRes2.shenheren_tv);

        titleView = findView(IdRes2.normal_topbar_title);
        backView = findView(IdRes2.normal_topbar_back);
        submitView = findView(IdRes2.normal_topbar_right2);

        titleView.setText("我要报修");
        submitView.setText("提交");

        priorityLayoutAlt.setOnClickListener(this);
        reviewerLayout.setOnClickListener(this);
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTheme(StyleIds.ActionSheetStyleIOS7);

        backView.setText(getResources().getString(StringRes.cancel));
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        model = getIntent().getParcelableExtra("model");
        fillForm();
    }

    private void fillForm() {
        // Attached before the edit branch calls setText, so the prefilled remark passes through
        // the watcher and is written back into model.
        editText.addTextChangedListener(new RemarkWatcher());
        if (model == null) {
            model = new FixPublishModel();
            countView.setText(formatCountHint(200));
            priorityView.setText(priorityNames[0]);
            rank = priorityValues[0];
        } else {
            isNew = false;
            editText.setText(model.getRemark());
            // In edit mode the counter starts from the stored remark. A 180-character remark shows
            // 20 remaining, and getRemark must not be null here.
            countView.setText(formatCountHint(200 - model.getRemark().length()));
            reviewerView.setText(model.getShenHeRenName());
            rank = model.getRank();
            // Only rank 1 maps to the first name; any other stored rank displays as the second.
            priorityName = (rank == 1) ? priorityNames[0] : priorityNames[1];
            priorityView.setText(priorityName);
        }
    }

    private String formatCountHint(int leftCount) {
        return String.format(countFormat, leftCount);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The reviewer id and name are kept in model because validateForm checks the
                    // id and submitForm sends it as auditor_teacher_id.
                    model.setShenHeRenId(data.getStringExtra("choosePersonId"));
                    model.setShenHeRenName(data.getStringExtra("choosePersonName"));
                    reviewerView.setText(data.getStringExtra("choosePersonName"));
                    break;
            }
        }
    }

    /**
     * Checks the remark first and returns early, so at most one snackbar is shown. The reviewer
     * check runs only when a remark exists.
     */
    private boolean validateForm() {
        boolean isValidate = true;
        if (TextUtils.isEmpty(model.getRemark())) {
            SnackbarUtils.showShortSnackbar(editText, "请填写报修描述");
            isValidate = false;
            return isValidate;
        }
        if (TextUtils.isEmpty(model.getShenHeRenId())) {
            SnackbarUtils.showShortSnackbar(editText, "请选择审核人");
            isValidate = false;
        }
        return isValidate;
    }


    /**
     * 提交
     */
    private void submitForm() {
        OkHttpRequest.Builder builder = null;
        if (isNew) {
            builder = HttpRequests.createSchoolRequest(this, "manage/repair/add");
        } else {
            builder = HttpRequests.createSchoolRequest(this, "manage/repair/edit");
        }
        builder.addHeader("k12av", "1.1");
        // Only an edit sends the existing record id; the add endpoint gets just remark, rank and
        // reviewer.
        if (!isNew)
            builder.addParams("manage_repair_id", model.getId());
        builder.addParams("remark", model.getRemark());
        // rank is sent as its numeric string, 1 or 2 from priorityValues, or the model's rank when
        // editing.
        builder.addParams("rank", String.valueOf(rank));
        builder.addParams("auditor_teacher_id", model.getShenHeRenId());
        builder.build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret response) {
                handleResult(response);
            }

            @Override
            public void onFail(ws_ret result) {
                SnackbarUtils.showShortSnackbar(editText, result.getMsg());
            }

            public void handleResult(ws_ret ws_ret) {
                SnackbarUtils.showShortSnackbar(editText, "提交成功");
                // The first message is posted on every successful submit. The second differs
                // between a new request and an edit, so subscribers can tell the two apart.
                EventBus.getDefault().post(new EventMessage(600003, null));
                if (isNew)
                    EventBus.getDefault().post(new EventMessage(500001, null));
                else
                    EventBus.getDefault().post(new EventMessage(500002, null));
                finish();
            }

            @Override
            public void onAfter() {
                // Closes the spinner opened in onClick just before submitForm was called.
                hideLoading();
            }
        });
    }

    private String priorityName;
    /**
     * Written by fillForm and onPrioritySelected and read only by submitForm. It is kept outside
     * model, so the picker's choice is sent even though model's rank is not updated.
     */
    private int rank;

    @Override
    public void onPrioritySelected(ActionSheet sheet, int index) {
        priorityView.setText(priorityNames[index]);
        rank = priorityValues[index];
    }

    @Override
    public void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    private void showPriorityPicker() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(StringRes.cancel))
                .setOtherButtonTitles(priorityNames)
                .setCancelableOnTouchOutside(true)
                .setListener(this).show();
    }

    private DialogBuilder2 dialog;

    /**
     * Overrides the system back as well, so leaving always goes through this dialog. Only the
     * positive button finishes, which discards anything unsent.
     */
    @Override
    public void onBackPressed() {
        String content;
        if (isNew) {
            content = "取消本次报修,所有内容将清空";
        } else {
            content = "取消本次编辑,此次报修内容将不变";
        }
        dialog = DialogBuilder2.create(this)
                .setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消")
                .build();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes2.normal_topbar_back) {
            onBackPressed();

        } else if (id == IdRes2.normal_topbar_right2) {
            if (validateForm()) {
                showLoading();
                submitForm();
            }

        } else if (id == IdRes2.shenheren_lt) {
            // Passes the current reviewer so the picker can start from it. Function id 16 matches
            // the repair entry checked on the index screen, and request code 1 is the one
            // onActivityResult handles.
            openActivityForResult(new Intent(this, BaoxiuShenherenActivity.class)
                    .putExtra("choosePersonId", model.getShenHeRenId())
                    .putExtra("choosePersonName", model.getShenHeRenName())
                    .putExtra("functionId", String.valueOf(16)), 1);

        } else if (id == IdRes2.priority_level_lt) {
            showPriorityPicker();
        }
    }


    /**
     * Works like the length watcher on the handling screen, and additionally shows a snackbar when
     * over the limit.
     */
    private class RemarkWatcher implements TextWatcher {

        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 200) {
                SnackbarUtils.showShortSnackbar(editText, "你输入的报修内容描述超过了200个字数限制");
                Utils.deleteOverLimit(s, 200, editText.getSelectionEnd());
                int tempSelectionStart = editText.getSelectionStart();
                editText.setText(s);
                editText.setSelection(tempSelectionStart);
                countView.setText(formatCountHint(0));
            } else {
                countView.setText(formatCountHint(200 - lastText.length()));
            }
            // Runs on every change, including the prefill in fillForm. validateForm and submitForm
            // read the remark from model, not from the EditText.
            model.setRemark(s.toString());
        }

    }

}
