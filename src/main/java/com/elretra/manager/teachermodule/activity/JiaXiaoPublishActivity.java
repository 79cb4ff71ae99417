/*
 * Builds and sends a notice. The text, the chosen recipients, the pictures, the recordings and the
 * vote options are collected from this screen and from the result screens, then posted to
 * noticet/add when type is 1 or noticep/add otherwise. On commit, publish checks the text and the
 * recipients, then uploadNext uploads the local files one at a time and marks each as uploaded,
 * until none remain and send posts the notice. An incoming model fills the fields for editing and
 * its id goes with the request; a new notice sends id 0. On success an EventBus message with code
 * 200 is posted and the screen closes.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.XiaoNeiTargetModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.k12cloud.k12photopicker.PhotoPicker;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a home-school notice ("type" absent) or a school notice ("type" 1): the text of the
 * "entity" model and the targets chosen in JiaXiaoChooseTargetActivity, or for a school notice the teachers
 * chosen in XiaoNeiUserActivity (its own teachers or a group's). The notice also carries pictures (the
 * photo picker), recordings (RecordAudiosActivity) and a vote (its options one a line); those still on the phone
 * (type 0) are uploaded first. Editing (JiaXiaoDetailsActivity.goEdit) hands in all of them with the notice's id.
 */
public class JiaXiaoPublishActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit, voteEdit, voteMaxEdit;
    private TextView targetView, pictureView, audioView;
    /**
     * The notice being edited, or null for a new one; send reads its id.
     */
    private JiaXiaoPublishModel model;
    /**
     * 1 picks the school-notice path (teacher recipients, noticet/add); 0, the default, picks the
     * home-school path.
     */
    private int type;
    /**
     * Set only from the target chooser's result; it stays 0 for a school notice or before targets
     * are chosen, and is sent as visible_type either way.
     */
    private int visibleType;
    private List<JiaXiaoPublishModel.PublishTargetModel> targets = new ArrayList<>();
    private List<XiaoNeiTargetModel> teachers = new ArrayList<>();
    /**
     * An item with type 0 holds a local path still to upload; after its upload it holds the server
     * URL and type 1.
     */
    private List<JiaXiaoPublishModel.ImgEntity> pictures = new ArrayList<>();
    private List<JiaXiaoPublishModel.AudioEntity> audios = new ArrayList<>();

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
        pictureView = findView(R.id.publish_picture);
        audioView = findView(R.id.publish_audio);
        voteEdit = findView(R.id.publish_vote);
        voteMaxEdit = findView(R.id.publish_vote_max);
        titleView.setText(type == 1 ? getString(R.string.function_xiaonei) : getString(R.string.function_jiaxiao));
        if (model != null && model.getContent() != null) {
            contentEdit.setText(model.getContent());
        }
        if (model != null && model.getmImgFileUrls() != null) {
            pictures.addAll(model.getmImgFileUrls());
        }
        if (model != null && model.getmAudioFileUrls() != null) {
            audios.addAll(model.getmAudioFileUrls());
        }
        if (model != null && model.getmVote() != null) {
            StringBuilder options = new StringBuilder();
            for (JiaXiaoPublishModel.VoteEntity.VoteContentEntity option : model.getmVote().getmVoteContents()) {
                // Joins the vote options one per line, the same form send splits them back from.
                options.append(options.length() > 0 ? "\n" : "").append(option.getContent());
            }
            voteEdit.setText(options.toString());
            // select_max_num later sends this field's text exactly as it stands.
            voteMaxEdit.setText(String.valueOf(model.getmVote().getmMaxCount()));
        }
        showMedia();
        backButton.setOnClickListener(this);
        targetView.setOnClickListener(this);
        pictureView.setOnClickListener(this);
        audioView.setOnClickListener(this);
        findView(R.id.publish_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.publish_target && type == 1) {
            // The current picks go along, and the chooser's answer comes back under request code
            // 2.
            openActivityForResult(new Intent(this, XiaoNeiUserActivity.class).putExtra("teacherList", (Serializable) teachers), 2);
        } else if (v.getId() == R.id.publish_target) {
            openActivityForResult(new Intent(this, JiaXiaoChooseTargetActivity.class).putExtra("entity", (Serializable) targets).putExtra("type", type), 1);
        } else if (v.getId() == R.id.publish_picture) {
            // Asks for at most 9 minus the pictures already held, so with 4 attached the picker
            // offers 5.
            PhotoPicker.startPicker(this, 9 - pictures.size(), 3);
        } else if (v.getId() == R.id.publish_audio) {
            openActivityForResult(new Intent(this, RecordAudiosActivity.class).putExtra("entity", (Serializable) audios), 4);
        } else if (v.getId() == R.id.publish_commit) {
            publish();
        }
    }

    private void showMedia() {
        pictureView.setText("图片 " + pictures.size());
        audioView.setText("音频 " + audios.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            visibleType = data.getIntExtra("visible_type", 0);
            // The chooser's list replaces the previous targets entirely, and the summary shows
            // their names joined by 、.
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
        } else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            for (String path : data.getStringArrayListExtra("extra_result_selection_path")) {
                // Each picked file is appended as a local entry (type 0) with its size in bytes
                // and its file name, to be uploaded on commit.
                pictures.add(new JiaXiaoPublishModel.ImgEntity(path, String.valueOf(new File(path).length()), new File(path).getName(), 0));
            }
            showMedia();
        } else if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
            // The recording screen receives the whole list and returns it, so its result replaces
            // the old one.
            audios = (List<JiaXiaoPublishModel.AudioEntity>) data.getSerializableExtra("entity");
            showMedia();
        }
    }

    private void publish() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage("请输入内容");
            return;
        }
        // Recipients are checked on the list that matches type: teachers for a school notice,
        // targets otherwise.
        if (type == 1 ? teachers.isEmpty() : targets.isEmpty()) {
            showMessage("请选择发布对象");
            return;
        }
        // The loading view stays up until an upload fails or the final send finishes.
        showLoading();
        uploadNext(content);
    }

    /** Uploads the first picture or recording still on the phone; once none is left, the notice goes. */
    private void uploadNext(String content) {
        // Pictures go before recordings. Each success marks its item type 1 and calls back here,
        // so the loop finds the next local file: two local pictures and one recording make three
        // uploads, then one send.
        for (JiaXiaoPublishModel.ImgEntity picture : pictures) {
            if (picture.getType() == 0) {
                upload(picture.getUrl(), content, picture, null);
                return;
            }
        }
        for (JiaXiaoPublishModel.AudioEntity audio : audios) {
            if (audio.getType() == 0) {
                upload(audio.getPath(), content, null, audio);
                return;
            }
        }
        // Reached only when no item has type 0, so every picture and recording now carries a
        // server URL.
        send(content);
    }

    private void upload(final String path, final String content, final JiaXiaoPublishModel.ImgEntity picture, final JiaXiaoPublishModel.AudioEntity audio) {
        HttpRequests.createTokenPostRequest(this, Utils.getUploadUrl(this)).file(path).upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
            @Override
            public void onSuccess(BaseModel<UploadFileModel> t) {
                if (picture != null) {
                    picture.setUrl(t.getData().getUrl());
                    picture.setType(1);
                } else {
                    // audio is the non-null one whenever picture is null, because uploadNext
                    // passes exactly one of them.
                    audio.setUrl(t.getData().getUrl());
                    // The size is taken from the local file at path.
                    audio.setSize(String.valueOf(new File(path).length()));
                    audio.setType(1);
                }
                uploadNext(content);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed upload stops the chain; items already uploaded keep type 1, so the next
                // commit uploads only the rest.
                hideLoading();
                showMessage(ret.getMsg());
            }
        });
    }

    /** The pictures and recordings go as noticep/detail answers them (address, fname, fsize, time); the vote as its option texts. */
    private void send(String content) {
        JsonArray picture = new JsonArray();
        for (JiaXiaoPublishModel.ImgEntity p : pictures) {
            JsonObject o = new JsonObject();
            o.addProperty("address", p.getUrl());
            o.addProperty("fname", p.getName());
            o.addProperty("fsize", p.getSize());
            picture.add(o);
        }
        JsonArray voice = new JsonArray();
        for (JiaXiaoPublishModel.AudioEntity a : audios) {
            JsonObject o = new JsonObject();
            o.addProperty("address", a.getUrl());
            // The file name comes from the recording's local path, not from its uploaded URL.
            o.addProperty("fname", new File(a.getPath()).getName());
            o.addProperty("fsize", a.getSize());
            o.addProperty("time", a.getLength());
            voice.add(o);
        }
        JsonArray option = new JsonArray();
        // Blank lines and surrounding spaces are dropped: the text "是\n\n 否 " gives the options 是
        // and 否.
        for (String line : voteEdit.getText().toString().split("\n")) {
            if (line.trim().length() > 0) {
                option.add(line.trim());
            }
        }
        HttpRequests.createSchoolRequest(this, type == 1 ? "noticet/add" : "noticep/add")
                .addHeader("k12av", "1.1")
                .addParams("id", model == null ? "0" : String.valueOf(model.getId()))
                .addParams("content", content)
                .addParams("visible_type", String.valueOf(visibleType))
                .addParams("object", new Gson().toJson(type == 1 ? teachers : targets))
                .addParams("picture", picture.toString())
                .addParams("voice", voice.toString())
                .addParams("option", option.toString())
                .addParams("select_max_num", voteMaxEdit.getText().toString())
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        showMessage("发布成功");
                        EventBus.getDefault().post(new EventMessage(200, null));
                        finish();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Loading is hidden here, not in onSuccess or onFail.
                        hideLoading();
                    }
                });
    }
}
