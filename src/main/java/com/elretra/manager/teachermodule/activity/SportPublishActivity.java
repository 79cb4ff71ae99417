/*
 * Collects a title, optional content and a set of targets, then posts them to activity/add.
 * Targets are picked in SportChooseTargetDeYuActivity, which receives the full candidate list and
 * the current selection and returns the whole list with check marks; onActivityResult keeps only
 * the checked ones in selected. publish needs a non-empty title and at least one target before
 * sending, and the page closes only when the server accepts.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.SportPublishTargetInnerModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes an activity of kind "type" to grades ("localType" 1) or classes (otherwise), chosen in
 * SportChooseTargetDeYuActivity among the targets of "list".
 */
public class SportPublishActivity extends BaseActivity implements View.OnClickListener {

    private EditText titleEdit;
    private EditText contentEdit;
    private TextView targetView;
    /**
     * Extra "type", default 1; forwarded to the picker and sent as the activity kind.
     */
    private int type;
    /**
     * Extra "localType", default 1; forwarded to the picker and sent as object_type.
     */
    private int localType;
    /**
     * Candidate targets from the caller, passed through to the picker as they are.
     */
    private List<SportPublishTargetInnerModel> targetList;
    /**
     * Starts empty, so publish refuses until a target is chosen; replaced whole on each picker
     * result.
     */
    private List<SportPublishTargetInnerModel> selected = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_sport_publish;
    }

    @Override
    public void initData() {
        type = getIntent().getIntExtra("type", 1);
        localType = getIntent().getIntExtra("localType", 1);
        // If the extra is absent this stays null and the picker receives null as its list.
        targetList = (List<SportPublishTargetInnerModel>) getIntent().getSerializableExtra("list");
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        titleEdit = findView(R.id.publish_title);
        contentEdit = findView(R.id.publish_content);
        targetView = findView(R.id.publish_target);
        titleView.setText("发布活动");
        backButton.setOnClickListener(this);
        targetView.setOnClickListener(this);
        findView(R.id.publish_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.publish_target) {
            // Passing the current selection lets the picker show the earlier choices; request code
            // 1 marks the result handled below.
            openActivityForResult(new Intent(this, SportChooseTargetDeYuActivity.class).putExtra("type", type)
                    .putExtra("localType", localType).putExtra("entity", (Serializable) selected)
                    .putExtra("list", (Serializable) targetList), 1);
        } else if (v.getId() == R.id.publish_commit) {
            publish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The picker hands back all its targets, each with its check mark.
            selected = new ArrayList<>();
            for (SportPublishTargetInnerModel target : (List<SportPublishTargetInnerModel>) data.getSerializableExtra("entity")) {
                if (target.isChecked()) selected.add(target);
            }
            StringBuilder names = new StringBuilder();
            for (SportPublishTargetInnerModel target : selected) {
                // Names are joined with "、", e.g. two targets named A and B show as "A、B".
                if (names.length() > 0) names.append("、");
                names.append(target.getName());
            }
            // If nothing is checked the label becomes empty and publish will refuse.
            targetView.setText(names.toString());
        }
    }

    private void publish() {
        String title = titleEdit.getText().toString().trim();
        // Only the title is required; content may be sent empty.
        if (TextUtils.isEmpty(title)) {
            showMessage("请输入标题");
            return;
        }
        if (selected.isEmpty()) {
            showMessage("请选择发布对象");
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (SportPublishTargetInnerModel target : selected) {
            if (ids.length() > 0) ids.append(",");
            // Ids are joined with commas, e.g. targets 3 and 7 give "3,7".
            ids.append(target.getId());
        }
        showLoading();
        HttpRequests.createSchoolRequest(this, "activity/add")
                .addHeader("k12av", "1.1")
                .addParams("type", String.valueOf(type))
                .addParams("object_type", String.valueOf(localType))
                .addParams("object_ids", ids.toString())
                .addParams("title", title)
                .addParams("content", contentEdit.getText().toString().trim())
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        // The page closes only here; on failure the server's message is shown and
                        // the form stays filled for another try.
                        showMessage("发布成功");
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Hides the loading indicator after either outcome.
                        hideLoading();
                    }
                });
    }
}
