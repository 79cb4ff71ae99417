/*
 * Shows the signed-in user's profile page. bindView looks up the views and wires the clicks.
 * afterView switches sections by the session's user type and fills the header from the
 * PersonalModel the session stores. onClick then sends each row to a screen. User type 2 gets a
 * different header text layout, the child section, and no click listener on the info row. The
 * fragment stays registered with EventBus from bindView until onDestroy, so event code 10025 can
 * redraw just the avatar.
 */
package com.elretra.manager.parentmodule.fragment;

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
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.AccountSecurityActivity;
import com.elretra.manager.parentmodule.activity.ChangePassActivity;
import com.elretra.manager.parentmodule.activity.ChildInfoActivity;
import com.elretra.manager.parentmodule.activity.ParentInfoActivity;
import com.elretra.manager.parentmodule.activity.PersonInfoActivity;
import com.elretra.manager.parentmodule.activity.SystemSetActivity;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = MineFragment.class.getSimpleName();
    IconTextView backIcon;
    MarqueeTextView titleView;
    TextView usernameView;
    TextView classDesView;
    TextView kidView;
    SimpleDraweeView avatarView;
    LinearLayout zinvLayout;
    IconTextView identityIcon;
    LinearLayout parentInfoLayout;
    LinearLayout childLayout;
    LinearLayout feedbackLayout;
    LinearLayout kefuLayout;
    LinearLayout safeLayout;
    LinearLayout settingLayout;
    LinearLayout infoLayout;

    @Override
    public void onClick(View v) {
        // The info row opens the personal screen only for users whose type is not 2. bindView also
        // gives this row no listener for type 2, so this check is a second guard on the same rule.
        if (v.getId() == R.id.lin_info) {//用户信息
            if (SessionManager.getInstance().getUserType() != 2) {
                navigateTo(PersonInfoActivity.class);
            }

        } else if (v.getId() == R.id.lin_zinv) {
            // The same row leads to different screens by user type: type 2 opens child info, and
            // any other type opens the same personal info screen as the info row.
            if (SessionManager.getInstance().getUserType() == 2) {
                //孩子
                navigateTo(ChildInfoActivity.class);
            } else {
                navigateTo(PersonInfoActivity.class);
            }
        } else if (v.getId() == R.id.lin_parent_info) {
            //家长信息
            navigateTo(ParentInfoActivity.class);
        } else if (v.getId() == R.id.lin_feedback) {
            //反馈与建议
            SnackbarUtils.showShortSnackbar(titleView, "此功能暂未开放");
        } else if (v.getId() == R.id.lin_kefu) {
            //联系客服
            Intent mIntent = new Intent(getActivity(), ChangePassActivity.class);
            // The contact row opens ChangePassActivity with a relative path under "url" and a
            // screen title under "name", as extras for that activity to read.
            mIntent.putExtra("url", "app/contact");
            mIntent.putExtra("name", "帮助与反馈");
            launchIntent(mIntent);
        } else if (v.getId() == R.id.lin_safe) {
            //安全与隐私
            navigateTo(AccountSecurityActivity.class);
        } else if (v.getId() == R.id.lin_setting) {
            //系统设置
            navigateTo(SystemSetActivity.class);
        }

    }

    @Override
    public int viewById() {
        return R.layout.fragment_mine;
    }

    @Override
    public void bindView(View view) {
        // The isRegistered guard keeps EventBus from rejecting a second register call if bindView
        // runs again on the same instance; onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        infoLayout = (LinearLayout) $(view, R.id.lin_info);
        backIcon = (IconTextView) $(view, R.id.normal_topbar_back);
        titleView = (MarqueeTextView) $(view, R.id.normal_topbar_title);
        usernameView = (TextView) $(view, R.id.drawer_username);
        classDesView = (TextView) $(view, R.id.user_class_des);
        kidView = (TextView) $(view, R.id.drawer_kid);
        avatarView = (SimpleDraweeView) $(view, R.id.drawer_icon);
        zinvLayout = (LinearLayout) $(view, R.id.lin_zinv);
        identityIcon = (IconTextView) $(view, R.id.icon);
        parentInfoLayout = (LinearLayout) $(view, R.id.lin_parent_info);
        childLayout = (LinearLayout) $(view, R.id.lin);
        feedbackLayout = (LinearLayout) $(view, R.id.lin_feedback);
        kefuLayout = (LinearLayout) $(view, R.id.lin_kefu);
        safeLayout = (LinearLayout) $(view, R.id.lin_safe);
        settingLayout = (LinearLayout) $(view, R.id.lin_setting);
        // The shared top bar's back icon is removed from the layout on this page.
        backIcon.setVisibility(View.GONE);


        zinvLayout.setOnClickListener(this);
        parentInfoLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        kefuLayout.setOnClickListener(this);
        safeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        if (SessionManager.getInstance().getUserType() != 2) {
            infoLayout.setOnClickListener(this);
        }

    }

    @Override
    public void afterView() {
        // Type 2 users see the child section and lose the identity icon; every other type gets the
        // reverse.
        if (SessionManager.getInstance().getUserType() == 2) {
            childLayout.setVisibility(View.VISIBLE);
            identityIcon.setVisibility(View.GONE);
        } else {
            childLayout.setVisibility(View.GONE);
            identityIcon.setVisibility(View.VISIBLE);
        }

        titleView.setText("我的");
        // setTextSize takes scaled pixels, so the 18 below follows the user's font-size setting.
        titleView.setTextColor(getResources().getColor(R.color._4a4a4a));
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        // The header is filled from the profile the session already holds, with no network call,
        // so it shows whatever was last saved there.
        showUserInfo(SessionManager.getInstance().getPersonalInfo(getActivity()));
    }

    /**
     * Every branch dereferences the model and its getDetails(), so both must be non-null when this
     * is called.
     */
    public void showUserInfo(PersonalModel personalModel) {
        if (SessionManager.getInstance().getUserType() == 2) {
            // INVISIBLE, unlike GONE, still reserves the class line's space in the layout.
            classDesView.setVisibility(View.INVISIBLE);
            kidView.setText(personalModel.getSchool_name());
            kidView.setTextSize(12);
            // For type 2 the name line joins the details name, the character 的, and the label from
            // ParentUtils.getIdentityName; e.g. name "Wang" and label "X" give "Wang的X".
            usernameView.setText(personalModel.getDetails().getName() + "的" + ParentUtils.getIdentityName(personalModel.getDetails().getIdentity()));
        } else {
            classDesView.setVisibility(View.VISIBLE);
            classDesView.setText(personalModel.getSchool_name());
            // Other users see the school on the class line and their kid value after a fixed
            // "KID：" prefix, at 14sp instead of 12sp.
            kidView.setText("KID：" + personalModel.getKid());
            kidView.setTextSize(14);
            usernameView.setText(personalModel.getDetails().getName());
        }

        // Sex is passed in its string form, along with the name, the avatar value and the same
        // fixed 35 that reloadAvatar passes.
        ParentUtils.loadAvatar(getActivity(),
                personalModel.getDetails().getName(),
                String.valueOf(personalModel.getDetails().getSex()),
                avatarView,
                personalModel.getDetails().getAvatar(), 35);
    }

    /**
     * MAIN delivery runs this on the UI thread whatever thread posted the message, so it may touch
     * views. Only code 10025 acts; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        switch (message.getCode()) {
            case 10025:
                reloadAvatar();
                break;
        }
    }


    /**
     * Reloads only the avatar. It reads the session profile three times, so
     * all three reads must return the same stored model.
     */
    private void reloadAvatar() {
        ParentUtils.loadAvatar(getActivity(),
                SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName(),
                String.valueOf(SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getSex()),
                avatarView,
                SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getAvatar(), 35);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the guarded register in bindView; the check keeps unregister from
        // running for an instance that never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
