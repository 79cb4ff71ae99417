/*
 * Lets the user edit a remark of at most 1000 characters and returns it to the caller. initData
 * puts any "content" extra into the input and sets the remaining-count hint; WordLimitWatcher then
 * keeps the count current and cuts characters added past 1000 on each edit. Confirm refuses empty
 * text, and otherwise returns the trimmed text as "result" with RESULT_OK. Back, from either the
 * button or the system key, asks for confirmation first and then finishes without setting a
 * result.
 */
package com.elretra.manager.teachermodule.activity;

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
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

/**
 * 类描述：习题备注
 */

public class KeTangXiTiMarkActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentInput;
    private TextView countHint;
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private IconTextView confirmButton;
    private String hintText = "请输入习题备注...";
    private String initialContent;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketangxitu_mark;
    }

    @Override
    public void initView() {
        contentInput = findView(ResourceIds.IdRes2.content);
        countHint = findView(ResourceIds.IdRes2.left);
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        confirmButton = findView(ResourceIds.IdRes2.normal_topbar_right2);

        backButton.setOnClickListener(KeTangXiTiMarkActivity.this);
        confirmButton.setOnClickListener(KeTangXiTiMarkActivity.this);
    }

    @Override
    public void initData() {
        initialContent = getIntent().getStringExtra("content");

        titleView.setText("习题备注");
        confirmButton.setText("确定");
        confirmButton.setVisibility(View.VISIBLE);
        backButton.setText("取消");
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        countHint.setText("还可以输1000字");
        // The watcher is added before the initial text is set, so the count hint also reacts to
        // that first setText.
        contentInput.addTextChangedListener(new WordLimitWatcher());
        if (TextUtils.isEmpty(initialContent)) {
            contentInput.setHint(hintText);
        } else {
            contentInput.setText(initialContent);
            // If the text is still longer than 1000 at this point, the hint is held at 0 instead
            // of showing a negative number.
            if (contentInput.getText().length() > 1000) {
                countHint.setText("还可以输入0字");
            } else {
                // For example, an initial remark of 250 characters gives "还可以输入750字".
                countHint.setText("还可以输入"+ (1000 - contentInput.getText().length()) + "字");
            }

        }
    }
    @Override
    public void onBackPressed() {
        // Both the top bar button (through onClick) and the system back key come here. Only the
        // dialog's positive button calls finish; the negative one just closes the dialog.
        ConfirmDialog.create(this)
                .setMessage("确定取消?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消")
                .build().show();

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        } else         if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            // The text is trimmed before the empty check, so input made only of spaces counts as
            // empty, and the returned result has no leading or trailing whitespace.
            String text = contentInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showMessage(contentInput, "内容不能为空");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result", text);
            // The caller receives RESULT_OK only from this path; every other exit finishes without
            // a result.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private class WordLimitWatcher implements TextWatcher {

        private CharSequence tempBeforeText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Stores a copy of the text, since an Editable is changed in place; so afterTextChanged
            // can compare the text before the edit with the text after it.
            tempBeforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 1000) {
                countHint.setText("还可以输入0字");
                // Only the characters this edit added beyond the limit are removed, just before the cursor.
                int excess = s.length() - Math.max(1000, tempBeforeText.length());
                // Requiring the cursor to be at least excess keeps the start of the delete range
                // from falling below 0. When the condition fails, nothing is cut.
                if (excess > 0 && contentInput.getSelectionStart() >= excess) {
                    s.delete(contentInput.getSelectionStart() - excess, contentInput.getSelectionEnd());
                    // The cursor position is saved before setText, which resets it, and is
                    // restored right after.
                    int tempSelection = contentInput.getSelectionStart();
                    // Calling setText inside afterTextChanged fires this watcher again; the text
                    // does not grow then, so nothing more is removed.
                    contentInput.setText(s);
                    contentInput.setSelection(tempSelection);
                }
            } else {
                // Below the limit, the hint shows the characters left; for example, 400 characters
                // give "还可以输入600字".
                countHint.setText("还可以输入"+ (1000 - s.length()) + "字");
            }
        }
    }
}
