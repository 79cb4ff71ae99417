/*
 * Screen where a manager types the text for handling a repair record and hands it back to the
 * screen that launched it. initData reads the title, record id, state, an optional "tips" flag and
 * a hint from the intent, then attaches a watcher that keeps the text within 200 characters and
 * updates a remaining-count label. Submitting puts the text, id and state into a RESULT_OK intent
 * and finishes. Cancelling asks for confirmation and then goes back.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.DialogBuilder2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.commonmodule.utils.Utils;

/**
 * 报修管理处理理由页面
 */

public class BaoxiuManagerDealActivity extends BaseActivity implements View.OnClickListener {
    EditText editText;
    TextView countView;

    private int recordId, state;
    private boolean showTips;
    private String hint;

    private MarqueeTextView titleView;
    private IconTextView backView, rightView;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_baoxiumanager_deal;
    }

    @Override
    public void initView() {
        editText = (EditText) findView(IdRes2.baoxiumanager_deal_et);
        countView = (TextView) findView(IdRes2.baoxiumanager_deal_left);
        titleView = (MarqueeTextView) findView(IdRes2.normal_topbar_title);
        backView = (IconTextView) findView(IdRes2.normal_topbar_back);
        rightView = (IconTextView) findView(IdRes2.normal_topbar_right2);

        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // "title", "id" and "state" are read from getExtras(), so the caller must supply an extras
        // bundle. "tips" falls back to false and "hint" to null when absent.
        String title = getIntent().getExtras().getString("title");
        recordId = getIntent().getExtras().getInt("id");
        state = getIntent().getExtras().getInt("state");
        showTips = getIntent().getBooleanExtra("tips", false);
        hint = getIntent().getStringExtra("hint");
        titleView.setText(title);
        rightView.setText("提交");
        backView.setText("取消");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setHint(hint);
        editText.addTextChangedListener(new LengthWatcher());
    }

    /**
     * With reset true the result text is an empty string; otherwise it is the current input. The
     * id and state are echoed back unchanged so the caller can tell which record and action the
     * text belongs to.
     */
    private void sendResult(boolean reset) {
        Intent data = new Intent();
        if (reset)
            data.putExtra("result", "");
        else
            data.putExtra("result", editText.getText().toString());
        data.putExtra("id", recordId);
        data.putExtra("state", state);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes2.normal_topbar_back) {
            DialogBuilder2.create(BaoxiuManagerDealActivity.this).setMessage("确认取消处理？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaves without calling setResult, so by the Activity default the caller
                    // receives RESULT_CANCELED and no data.
                    onBackPressed();
                }
            }).setNegativeButton("取消").build().show();

        } else if (id == IdRes2.normal_topbar_right2) {
            // Empty input is rejected only when the caller passed tips=true. Otherwise an empty
            // string is submitted as the result.
            if (showTips) {
                //判断是否为空
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    showMessage(editText, "内容不能为空");
                    return;
                }
            }
            // setResult has to happen before finish so the result reaches the caller's
            // onActivityResult.
            sendResult(false);
            finish();
        }
    }

    //监听文本输入框，判断长度
    private class LengthWatcher implements TextWatcher {

        /**
         * Captured in beforeTextChanged and read in afterTextChanged to size the counter.
         */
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
            // Over 200 chars removes the characters over the limit before the cursor, then puts the
            // text back and restores the cursor so the caret does not jump to the start.
            if (lastText.length() > 200) {
                // While over the limit, the counter is pinned to 0 rather than showing a negative
                // remainder.
                countView.setText("还可以输入" + 0 + "字");
                Utils.deleteOverLimit(s, 200, editText.getSelectionEnd());
                int tempSelectionStart = editText.getSelectionStart();
                editText.setText(s);
                editText.setSelection(tempSelectionStart);
            } else {
                // Remaining count is 200 minus the length. For example, 150 characters shows 50
                // remaining.
                countView.setText("还可以输入" + (200 - lastText.length()) + "字");
            }
        }
    }
}
