/*
 * Shows the signed-in teacher's profile page, with a styled title, name, KID, school name and
 * avatar read from SessionManager, plus five tappable rows. bindView assigns the views and
 * registers with EventBus. afterView styles the title and fills in the profile. onClick routes
 * each row by view id to an activity or a snackbar. An EventMessage2 with code 10025 reloads only
 * the avatar from the session, and onDestroy unregisters from EventBus.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.AccountSafeActivity;
import com.elretra.manager.teachermodule.activity.ChangePasswdActivity;
import com.elretra.manager.teachermodule.activity.PersonInfoActivity;
import com.elretra.manager.teachermodule.activity.SetSystemActivity;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {


    /**
     * These rows and header views are assigned in bindView and stay null until it runs, so
     * afterView and refreshAvatar depend on bindView having run first.
     */
    LinearLayout infoLayout;
    LinearLayout feedbackLayout;
    LinearLayout kefuLayout;
    LinearLayout safeLayout;
    LinearLayout settingLayout;

    IconTextView backIcon;
    MarqueeTextView titleView;
    TextView usernameText;
    TextView classDesText;
    TextView kidText;
    SimpleDraweeView avatarView;

    @Override
    public void onClick(View view) {
        // Rows are matched by view id, not by field, so an id not listed here does nothing.
        if (view.getId() == ResourceIds.IdRes2.lin_info) {
            navigateTo(PersonInfoActivity.class);
        } else if (view.getId() == ResourceIds.IdRes2.lin_feedback) {
            // The feedback row opens nothing; it only shows a short snackbar, anchored on the
            // title view, saying the feature is not yet available.
            SnackbarUtils.showShortSnackbar(titleView, "此功能暂未开放");
        } else if (view.getId() == ResourceIds.IdRes2.lin_kefu) {
            // The kefu row reuses ChangePasswdActivity and passes a display name meaning help and
            // feedback plus a relative url path as extras.
            Intent intent = new Intent(getActivity(), ChangePasswdActivity.class)
                    .putExtra("name", "帮助与反馈");
            intent.putExtra("url", "app/contact");
            launchIntent(intent);
        } else if (view.getId() == ResourceIds.IdRes2.lin_safe) {
            navigateTo(AccountSafeActivity.class);
        } else if (view.getId() == ResourceIds.IdRes2.lin_setting) {
            navigateTo(SetSystemActivity.class);
        }
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_t_mine;
    }


    @Override
    public void bindView(View view) {
        // The isRegistered guard stops a repeated bindView from registering the same subscriber
        // twice, which EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.backIcon = (IconTextView) $(view, ResourceIds.IdRes2.normal_topbar_back);
        this.titleView = (MarqueeTextView) $(view, ResourceIds.IdRes2.normal_topbar_title);
        this.usernameText = (TextView) $(view, ResourceIds.IdRes2.drawer_username);
        this.classDesText = (TextView) $(view, ResourceIds.IdRes2.user_class_des);
        this.kidText = (TextView) $(view, ResourceIds.IdRes2.drawer_kid);
        this.avatarView = (SimpleDraweeView) $(view, ResourceIds.IdRes2.drawer_icon);
        this.feedbackLayout = (LinearLayout) $(view, ResourceIds.IdRes2.lin_feedback);
        this.kefuLayout = (LinearLayout) $(view, ResourceIds.IdRes2.lin_kefu);
        this.infoLayout = (LinearLayout) $(view, ResourceIds.IdRes2.lin_info);
        this.safeLayout = (LinearLayout) $(view, ResourceIds.IdRes2.lin_safe);
        this.settingLayout = (LinearLayout) $(view, ResourceIds.IdRes2.lin_setting);
        // The shared top bar's back icon is hidden on this page.
        backIcon.setVisibility(View.GONE);

        feedbackLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        safeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        titleView.setText("我的");
        titleView.setTextColor(getResources().getColor(ResourceIds.ColorRes._4a4a4a));
        // setTextSize with a single float is read in sp units.
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // This reads the stored profile from SessionManager, so the page shows whatever profile
        // the session currently holds.
        showPersonalInfo(SessionManager.getInstance().getPersonalInfo(getActivity()));
    }

    /**
     * Expects a non-null model with non-null details. The sex value reaches the avatar loader as
     * text, for example 1 becomes "1".
     */
    public void showPersonalInfo(PersonalModel model) {
        usernameText.setText(model.getDetails().getName());
        kidText.setText("KID：" + model.getKid());
        classDesText.setText(model.getSchool_name());
        TeacherUtils.loadAvatar(getActivity(), model.getDetails().getName(), String.valueOf(model.getDetails().getSex()), avatarView, model.getDetails().getAvatar());
    }

    /**
     * Runs on the main thread because it touches views. Codes other than 10025 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 msg) {
        switch (msg.getCode()) {
            case 10025:
                refreshAvatar();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the session profile for each of the three fields, so the avatar reflects the
     * profile now stored in SessionManager rather than the model last passed to showPersonalInfo.
     */
    private void refreshAvatar() {
        TeacherUtils.loadAvatar(getActivity(), SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName(), String.valueOf(SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getSex()), avatarView, SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getAvatar());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is guarded the same way, so a fragment that never registered is skipped.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
