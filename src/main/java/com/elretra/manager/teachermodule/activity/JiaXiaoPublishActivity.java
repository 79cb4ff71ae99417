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
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.XiaoNeiTargetModel;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a home-school notice ("type" absent) or a school notice ("type" 1): the text of the
 * "entity" model and the targets chosen in JiaXiaoChooseTargetActivity, or for a school notice the teachers
 * chosen in XiaoNeiUserActivity (its own teachers or a group's).
 */
public class JiaXiaoPublishActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private TextView targetView;
    private JiaXiaoPublishModel model;
    private int type;
    private int visibleType;
    private List<JiaXiaoPublishModel.PublishTargetModel> targets = new ArrayList<>();
    private List<XiaoNeiTargetModel> teachers = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiaxiao_publish;
    }

    @Override
    public void initData() {
        model = (JiaXiaoPublishModel) getIntent().getSerializableExtra("entity");
        type = getIntent().getIntExtra("type", 0);
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        contentEdit = findView(R.id.publish_content);
        targetView = findView(R.id.publish_target);
        titleView.setText(type == 1 ? getString(R.string.function_xiaonei) : getString(R.string.function_jiaxiao));
        if (model != null && model.getContent() != null) {
            contentEdit.setText(model.getContent());
        }
        backButton.setOnClickListener(this);
        targetView.setOnClickListener(this);
        findView(R.id.publish_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.publish_target && type == 1) {
            openActivityForResult(new Intent(this, XiaoNeiUserActivity.class).putExtra("teacherList", (Serializable) teachers), 2);
        } else if (v.getId() == R.id.publish_target) {
            openActivityForResult(new Intent(this, JiaXiaoChooseTargetActivity.class).putExtra("entity", (Serializable) targets).putExtra("type", type), 1);
        } else if (v.getId() == R.id.publish_commit) {
            publish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            visibleType = data.getIntExtra("visible_type", 0);
            targets = (List<JiaXiaoPublishModel.PublishTargetModel>) data.getSerializableExtra("entity");
            StringBuilder names = new StringBuilder();
            for (JiaXiaoPublishModel.PublishTargetModel target : targets) {
                if (names.length() > 0) names.append("、");
                names.append(target.getName());
            }
            targetView.setText(names.toString());
        } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            teachers = (List<XiaoNeiTargetModel>) data.getSerializableExtra("teacherList");
            StringBuilder names = new StringBuilder();
            for (XiaoNeiTargetModel teacher : teachers) {
                if (names.length() > 0) names.append("、");
                names.append(teacher.getName());
            }
            targetView.setText(names.toString());
        }
    }

    private void publish() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入内容");
            return;
        }
        if (type == 1 ? teachers.isEmpty() : targets.isEmpty()) {
            showMessage("请选择发布对象");
            return;
        }
        showLoading();
        HttpRequests.createSchoolRequest(this, type == 1 ? "noticet/add" : "noticep/add")
                .addHeader("k12av", "1.1")
                .addParams("id", model == null ? "0" : String.valueOf(model.getId()))
                .addParams("content", content)
                .addParams("visible_type", String.valueOf(visibleType))
                .addParams("object", new Gson().toJson(type == 1 ? teachers : targets))
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        showMessage("发布成功");
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }
}
