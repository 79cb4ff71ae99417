/*
 * Shows the logged-in user's name, kid, class, school and avatar, read from SessionManager.
 * Tapping the avatar area opens PhotoPicker, and tapping the avatar image opens a full-screen
 * preview. The picked photo flows through uploadImage, then saveAvatar, then updateLocalAvatar,
 * which saves the new URL in the session and redraws. A loading indicator stays up across both
 * requests until one of them finishes or fails.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private TextView nameView;
    private TextView kidView;
    private TextView classView;
    private TextView schoolView;
    private SimpleDraweeView avatarView;

    private RelativeLayout avatarLayout;

    /**
     * A copy of the session's personal details. The preview click and loadAvatar read it, so
     * updateLocalAvatar replaces it after a save to keep both current.
     */
    private PersonalModel.DetailsEntity details;

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_info;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        nameView = (TextView) findView(R.id._userName);
        kidView = (TextView) findView(R.id._kid);
        classView = (TextView) findView(R.id._className);
        schoolView = (TextView) findView(R.id._schoolName);
        avatarView = (SimpleDraweeView) findView(R.id._avator);
        avatarLayout = (RelativeLayout) findView(R.id.avator_layout);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("个人信息");

        setListeners();

        details = SessionManager.getInstance().getPersonalInfo(this).getDetails();
        PersonalModel personalModel = SessionManager.getInstance().getPersonalInfo(this);


        nameView.setText(details.getName());
        kidView.setText(String.valueOf(SessionManager.getInstance().getUser(this).getKid()));
        // The class text is the grade name followed by the class name. It is set only when the
        // grade name is non-empty, and the school name follows the same rule.
        if (!TextUtils.isEmpty(personalModel.getDetails().getGrade_name())) {
            classView.setText(personalModel.getDetails().getGrade_name() +
                    personalModel.getDetails().getClass_name());
        }

        if (!TextUtils.isEmpty(personalModel.getSchool_name())) {
            schoolView.setText(personalModel.getSchool_name());
        }

        loadAvatar(details.getAvatar());
    }

    private void setListeners() {
        avatarLayout.setClickable(true);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the photo picker from this activity. Its result comes back to
                // onActivityResult with request code 1.
                PhotoPicker.pick(PersonInfoActivity.this, 1, 1);
            }
        });

        avatarView.setClickable(true);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no avatar, tapping does nothing. Otherwise the preview opens on a one-item
                // list at index 0.
                if (TextUtils.isEmpty(details.getAvatar()))
                    return;

                ArrayList<String> list = new ArrayList<>();
                list.add(details.getAvatar());
                PhotoPagerActivity.launch(PersonInfoActivity.this,
                        ParentUtils.toPhotoList(PersonInfoActivity.this, list), 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and exactly one selected path starts an upload. Zero
        // or several paths are ignored.
        if (requestCode == 1 &&
                resultCode == RESULT_OK) {
            if (data.hasExtra("extra_result_selection_path")) {
                List<String> photos =
                        data.getStringArrayListExtra("extra_result_selection_path");
                if (photos != null && photos.size() == 1) {
                    uploadImage(photos.get(0));
                }
            }
        }
    }

    private void uploadImage(String filePath) {
        // Loading is shown here and hidden on every ending path: upload failure, a null upload
        // response, save failure and save success.
        showLoading();
        HttpRequests.createTokenPostRequest(this, Utils.getUploadUrl(this))
                .file(filePath)
                .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UploadFileModel> o) {
                        handleUpload(o);
                    }

                    @Override
                    public void onFail(ws_ret m) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(avatarLayout, m.getMsg());
                    }

                    public void handleUpload(BaseModel<UploadFileModel> m) {
                        // A non-null response passes the uploaded URL to saveAvatar. The loading
                        // indicator stays up through that second request.
                        if (m != null) {
                            saveAvatar(m.getData().getUrl());
                        } else {
                            hideLoading();
                            SnackbarUtils.showShortSnackbar(avatarLayout, "上传失败");
                        }
                    }
                });
    }

    private void saveAvatar(final String avatar) {
        HttpRequests.createSchoolRequest(this, "school_public/save_avatar")
                .addParams("avatar", avatar)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleSave(o);
                    }

                    @Override
                    public void onFail(ws_ret m) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(avatarLayout, m.getMsg());
                    }

                    // After the server saves the avatar, loading is hidden, the session copy is
                    // updated, and the avatar view is redrawn with the new URL.
                    public void handleSave(ws_ret m) {
                        hideLoading();
                        updateLocalAvatar(avatar);

                        loadAvatar(avatar);
                    }
                });
    }

    private void updateLocalAvatar(String avatar) {
        // Writes the new URL into the session's personal info and refreshes details. It then posts
        // EventMessage2 with code 10025 so other subscribers can react.
        PersonalModel personalModel = SessionManager.getInstance().getPersonalInfo(this);
        personalModel.getDetails().setAvatar(avatar);
        SessionManager.getInstance().savePersonalInfo(this, personalModel);

        details = personalModel.getDetails();

        EventBus.getDefault().post(new EventMessage2(10025));
    }

    /**
     * The URL is passed in rather than read from details, so the same method draws both the stored
     * avatar and a newly saved one. The name and sex come from details.
     */
    private void loadAvatar(final String url) {
        ParentUtils.showAvatar(this,
                details.getName(), details.getSex() + "", avatarView,
                url, 20);
    }
}
