/*
 * Edits and submits the summary of one lesson, with a 1000-character limit and a counter of the
 * characters still allowed. Text reaches the editor either by typing or from the host
 * KetangDetailActivity, which pushes it through onTextChanged after afterView registers this
 * fragment as its listener. The watcher trims edits that go past the limit. The commit button
 * sends the trimmed text to lesson_new/edit_summary behind a progress indicator, then shows a
 * confirmation dialog that is reused on later submits.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.DialogInterface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.KetangDetailActivity;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;
import com.elretra.manager.commonmodule.utils.Utils;

public class KeTangZongJieFragment extends BaseLazyFragment implements KetangDetailActivity.OnTextListener {

    private EditText contentEdit;
    private TextView leftCountView;
    private Button commitButton;

    private ConfirmDialog successDialog;

    private String hintText = "请输入课堂...";
    /**
     * Latest text pushed by the host activity; afterView puts it into a newly built editor instead
     * of the hint.
     */
    private String summary;
    /**
     * Replaced by the argument in afterView.
     */
    private String lessonId = "1";


    public static KeTangZongJieFragment newInstance(String lessonId) {
        Bundle bundle = new Bundle();
        // The key is spelled lession_id, and afterView reads it with the same spelling.
        bundle.putString("lession_id", lessonId);
        KeTangZongJieFragment fragment = new KeTangZongJieFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_ketang_zongjie;
    }

    @Override
    public void bindView(View views) {
        contentEdit = (EditText) $(views, ResourceIds.IdRes2.zongjie_content);
        leftCountView = (TextView) $(views, ResourceIds.IdRes2.zongjie_left);
        commitButton = (Button) $(views, ResourceIds.IdRes2.zongjie_commit);
    }

    @Override
    public void afterView() {
        lessonId = getArguments().getString("lession_id");
        leftCountView.setText("还可以输1000字");
        contentEdit.addTextChangedListener(new SummaryTextWatcher());
        ((KetangDetailActivity) getActivity()).setListener(this);

        // A summary received before this view was built restores both text and counter; the
        // counter shows 0 once the text is over 1000 characters, e.g. at 1200, and 1000 minus the
        // length otherwise.
        if (TextUtils.isEmpty(summary)) {
            contentEdit.setHint(hintText);
        } else {
            contentEdit.setText(summary);

            if (contentEdit.getText().length() > 1000) {
                leftCountView.setText("还可以输入0字");
            } else {
                leftCountView.setText("还可以输入" + (1000 - contentEdit.getText().length()) + "字");
            }
        }

        commitButton.setClickable(true);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The trimmed text is both the one checked and the one sent, so whitespace-only input
        // counts as empty and is rejected without a request.
        String text = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            SnackbarUtils.showShortSnackbar(contentEdit, "提交内容不能为空");
            return;
        }
        commitSummary(text);
    }

    @Override
    public void onTextChanged(String s) {
        summary = s;

        // Replaces whatever the user typed with the pushed text; the watcher fires for this
        // setText as well.
        contentEdit.setText(summary);
        if (contentEdit.getText().length() > 1000) {
            leftCountView.setText("还可以输入0字");
        } else {
            leftCountView.setText("还可以输入" + (1000 - contentEdit.getText().length()) + "字");
        }
    }

    private void commitSummary(String text) {
        // The progress indicator stays up until onAfter dismisses it.
        showWaitingProgress();

        HttpRequests.createSchoolRequest(getActivity(), "lesson_new/edit_summary")
                .addParams("lesson_id", lessonId)
                .addParams("summary", text)
                .addHeader("k12av", "1.1")
                .execute(new BaseHttpCallback<ws_ret>() {

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        // Shows the message that came back with the failed response.
                        SnackbarUtils.showShortSnackbar(contentEdit, response.getMsg());
                    }

                    @Override
                    public void onSuccess(ws_ret response) {
                        onCommitted(response);
                    }

                    public void onCommitted(ws_ret response) {
                        // The dialog is built on the first successful submit and reused
                        // afterwards; its button only closes it.
                        if (successDialog == null) {
                            successDialog = new ConfirmDialog(getActivity());
                            successDialog.setMessage("提交成功");
                            successDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    successDialog.dismissDialog();
                                }
                            });
                            successDialog.build();
                        }
                        successDialog.showDialog();
                    }
                });
    }

    private class SummaryTextWatcher implements TextWatcher {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Kept so afterTextChanged can measure the text against the 1000 limit.
            lastText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // After an edit that goes past 1000 characters, the characters over the limit are
            // deleted in one pass: those just before the cursor, or the tail of the text when the
            // cursor is not far enough in.
            if (lastText.length() > 1000) {
                leftCountView.setText("还可以输入0字");
                Utils.deleteOverLimit(s, 1000, contentEdit.getSelectionEnd());
                int tempSelection = contentEdit.getSelectionStart();
                // Writing the shortened text back re-enters this watcher; the selection is saved
                // first because setText moves the cursor.
                contentEdit.setText(s);
                // Clamps the saved cursor to the new length, e.g. a cursor at 1005 goes to 1000
                // once the text is cut to 1000.
                contentEdit.setSelection(Math.max(0, Math.min(tempSelection, contentEdit.length())));
            } else {
                // For example, 950 characters shows 还可以输入50字.
                leftCountView.setText("还可以输入" + (1000 - lastText.length()) + "字");
            }
        }
    }
}
