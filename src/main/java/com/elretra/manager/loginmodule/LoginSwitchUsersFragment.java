/*
 * Shows a full-screen dialog that lists a user's relations (identities), grouped by user type, and
 * lets the user pick one to log in as or switch to. The relation list comes in through the
 * fragment arguments and is sorted by user type. It is bound to the RecyclerView only after the
 * stored last-login id has loaded, because the row marks depend on that id. A click records the
 * chosen identity's login id and highlights the row; after a short delay it reports the position
 * to the OnUserSwitchListener and dismisses the dialog. An EventBus message can trigger a server
 * reload that refills the same list in place and refreshes the adapter.
 */
package com.elretra.manager.loginmodule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseDialogFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.LoginIdStore;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginSwitchUsersFragment extends BaseDialogFragment {
    private RecyclerView recyclerView;
    private BaseAdapter adapter;
    private TextView closeView;
    private TextView titleView;
    private List<RelationModel.ListEntity> entities;
    /**
     * A value of -1 means no row is highlighted; a click sets it, and onBindItem compares it
     * against each position to choose the darker background.
     */
    private int selectedPosition = -1;
    /**
     * Stays empty until LoginIdStore delivers the stored id; saveLastLogin compares the new id
     * against it, and onBindItem splits it for the last-login mark.
     */
    private String lastLoginId = "";
    /**
     * The relation the session is using now; in switch mode (showType 1) its row gets the
     * current-login mark and clicks on it are ignored.
     */
    private RelationModel.ListEntity currentEntity;
    /**
     * A value of 0 gives the choose-identity title and any other value the switch-account title;
     * only 1 turns on the current-login mark and the click guard, and every other value uses the
     * last-login mark.
     */
    private int showType;

    public static LoginSwitchUsersFragment newInstance(List<RelationModel.ListEntity> entities, int showType) {

        LoginSwitchUsersFragment fragment = new LoginSwitchUsersFragment();
        Bundle args = new Bundle();
        // The cast requires the passed List to implement Serializable, for example an ArrayList.
        args.putSerializable("ListEntity", (Serializable) entities);
        args.putInt("showType", showType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        //设置宽高为屏幕宽高。
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the display size so the dialog window can be stretched to cover the whole screen.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(dm.widthPixels, dm.heightPixels);
        // The black drawable replaces the dialog's default window background behind the
        // full-screen layout.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragmet_login_switch_users_fragment;
    }

    @Override
    public void initViews(View view) {
        recyclerView = findView(view, R.id.rlvUsers);
        closeView = findView(view, R.id.tvClose);
        titleView = findView(view, R.id.tvTitle);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set through setOnUserSwitchListener before the close button
                // is tapped, because onCancel is called right after dismissing.
                dismiss();
                listener.onCancel();
            }
        });
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so receiverEventBus can reload the list
        // while the dialog exists.
        EventBus.getDefault().register(this);
        //设置动画
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.DialogFragmentStyle_enter_right_to_left);

        showType = getArguments().getInt("showType");
        // Every later step reads and changes this same list: it is sorted below, read by the
        // adapter and the click listener, and cleared and refilled by handleRelations.
        entities = (List<RelationModel.ListEntity>) getArguments().getSerializable("ListEntity");
        currentEntity = SessionManager.getInstance().getCurrentRelation(getActivity());

        if (showType == 0) {
            titleView.setText("选择身份");
        } else {
            titleView.setText("切换账号");
        }

        // Because the dialog is not cancelable, the back key and outside touches leave it open;
        // only the close button or a selection closes it.
        setCancelable(false);

        // Sorting comes before binding so that rows of the same user type sit next to each other,
        // which the type headers in onBindItem rely on.
        sortEntities();

        LoginIdStore.getInstance().loadLoginId().subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String lastLoginID) {
                lastLoginId = lastLoginID;
                Logger.logMessage("lastLoginID= " + lastLoginId);
                // The adapter is created only once the stored id arrives; onError does nothing, so
                // if loading fails the list is never bound.
                setupList();
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Orders the entities in place by ascending user_type, so types [2, 0, 1, 0] become [0, 0, 1,
     * 2]; the comparator returns 1 when the first type is greater than or equal to the second and
     * -1 otherwise.
     */
    private void sortEntities() {
        Collections.sort(entities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                return compareEntities((RelationModel.ListEntity) o1, (RelationModel.ListEntity) o2);
            }

            public int compareEntities(RelationModel.ListEntity o1, RelationModel.ListEntity o2) {
                if (o1.getUser_type() >= o2.getUser_type()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                if (position < entities.size()) {
                    TextView userTypeName = (TextView) holder.getView(R.id.tvUserType);
                    // A type header shows on the first row and on each row whose type differs from
                    // the row above; with types [0, 0, 1] it shows on rows 0 and 2 and is hidden
                    // on row 1.
                    if (position > 0) {
                        if (entities.get(position).getUser_type() != entities.get(position - 1).getUser_type()) {
                            userTypeName.setVisibility(View.VISIBLE);
                            userTypeName.setText(getUserTypeLabel(entities.get(position).getUser_type()));
                        } else {
                            userTypeName.setVisibility(View.GONE);
                        }
                    } else {
                        userTypeName.setVisibility(View.VISIBLE);
                        userTypeName.setText(getUserTypeLabel(entities.get(position).getUser_type()));
                    }
                    TextView userName = (TextView) holder.getView(R.id.tvUserName);
                    // When the child has a name, the row shows the child's name joined by "的" to
                    // the alias, so a child named A with alias B reads "A的B"; otherwise the
                    // relation's own name is shown.
                    if (!TextUtils.isEmpty(entities.get(position).getChild_list().getName())) {
                        userName.setText(entities.get(position).getChild_list().getName() + "的" + entities.get(position).getChild_list().getAliases());
                    } else {
                        userName.setText(entities.get(position).getName());
                    }

                    TextView userSchool = (TextView) holder.getView(R.id.tvUserSchool);
                    userSchool.setText(entities.get(position).getSchool_name());

                    String avatorUrl = "";
                    // Parent rows (type 2) use the child's avatar, and the call below uses the
                    // child's name; every other type uses its own avatar and name.
                    if (entities.get(position).getUser_type() == 2) {
                        if (entities.get(position).getChild_list() != null) {
                            avatorUrl = entities.get(position).getChild_list().getAvatar();
                        }
                    } else {
                        avatorUrl = entities.get(position).getAvatar();
                    }

                    final SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.userAvator);
                    Utils.showAvatar(getActivity(), (entities.get(position).getUser_type() == 2 ? entities.get(position).getChild_list().getName() : entities.get(position).getName()),
                            "", avatarView, avatorUrl, 25);

                    RelativeLayout layout = (RelativeLayout) holder.getView(R.id.rlv_select_account);
                    // Only the clicked row gets the darker background; after a click,
                    // notifyDataSetChanged rebinds every row, which clears the previous highlight.
                    if (selectedPosition == position) {
                        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f1f1f1));
                    } else {
                        layout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color._f9f9f9));
                    }

                    TextView loginMark = (TextView) holder.getView(R.id.tvLoginMark);
                    // In switch mode the mark reads as current login; a parent row matches on both
                    // the child and parent user ids, and any other type matches on user id plus
                    // school code.
                    if (showType == 1) {
                        if (currentEntity != null) {
                            loginMark.setText("当前登录");
                            if (currentEntity.getUser_type() == 2) {
                                if (currentEntity.getChild_list().getUser_id() == entities.get(position).getChild_list().getUser_id()
                                        && currentEntity.getUser_id() == entities.get(position).getUser_id()) {
                                    loginMark.setVisibility(View.VISIBLE);
                                } else {
                                    loginMark.setVisibility(View.GONE);
                                }
                            } else {
                                if (currentEntity.getUser_id() == entities.get(position).getUser_id() &&
                                        currentEntity.getSchool_code().equals(entities.get(position).getSchool_code())) {
                                    loginMark.setVisibility(View.VISIBLE);
                                } else {
                                    loginMark.setVisibility(View.GONE);
                                }
                            }

                        } else {
                            loginMark.setVisibility(View.GONE);
                        }
                    } else {
                        // Otherwise the mark reads as last login, and the stored id has the form
                        // saveLastLogin writes, for example "7,S1" for user id 7 at school code
                        // S1, or the child id followed by the parent id for a parent.
                        loginMark.setText("上次登录");
                        if (TextUtils.isEmpty(lastLoginId)) {
                            loginMark.setVisibility(View.GONE);
                        } else {
                            try {
                                String lastLoginIdStrings[] = lastLoginId.split(",");

                                if (entities.get(position).getUser_type() == 2) {
                                    if (String.valueOf(entities.get(position).getChild_list().getUser_id()).equals(lastLoginIdStrings[0]) &&
                                            String.valueOf(entities.get(position).getUser_id()).equals(lastLoginIdStrings[1])) {
                                        loginMark.setVisibility(View.VISIBLE);
                                    } else {
                                        loginMark.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (String.valueOf(entities.get(position).getUser_id()).equals(lastLoginIdStrings[0]) &&
                                            String.valueOf(entities.get(position).getSchool_code()).equals(lastLoginIdStrings[1])) {
                                        loginMark.setVisibility(View.VISIBLE);
                                    } else {
                                        loginMark.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                // An id with fewer than two comma-separated parts throws on index
                                // 1, and that or any other failure just hides the mark.
                                loginMark.setVisibility(View.GONE);
                            }
                        }
                    }


                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_login_switch_user_layout;
            }

            @Override
            public int getItemCount() {
                // The count is read from the live list, so refilling it in handleRelations changes
                // the number of rows at the next notify.
                return entities.size();
            }
        };

        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                if (position < entities.size()) {
                    // In switch mode, tapping the identity already in use returns at once, without
                    // selecting, saving or dismissing.
                    if (showType == 1 && currentEntity != null) {
                        if (currentEntity.getUser_type() == 2) {
                            if (currentEntity.getChild_list().getUser_id() == entities.get(position).getChild_list().getUser_id()
                                    && currentEntity.getUser_id() == entities.get(position).getUser_id()) {
                                return;
                            }
                        } else {
                            if (currentEntity.getUser_id() == entities.get(position).getUser_id() &&
                                    currentEntity.getSchool_code().equals(entities.get(position).getSchool_code())) {
                                return;
                            }
                        }
                    }
                    selectedPosition = position;
                    saveLastLogin(position);
                    adapter.notifyDataSetChanged();
                    // The 500 ms delay keeps the highlighted row visible before the listener is
                    // told and the dialog closes.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUserSelected(position);
                            // The session user type is set from the same entity whose position was
                            // just reported to the listener.
                            SessionManager.getInstance().setUserType(entities.get(position).getUser_type());
                            dismiss();
                        }
                    }, 500);
                } else {
                    // Positions at or beyond the list size open the add-child web page, with the
                    // kid from the personal info appended as a query parameter.
                    ARouter.getInstance().build("/parent/WebViewActivityForEvent")
                            .withString("url", PrefKeys.secondaryKey + "mobile/mb_add_child/index?kid=" + SessionManager.getInstance().getPersonalInfo(getActivity()).getKid())
                            .navigation(getActivity());
                }
            }
        });

    }

    /**
     * Builds the id in the format onBindItem parses: a parent with child id 12 and user id 5 gives
     * "12,5", and any other user with user id 7 and school code S1 gives "7,S1". It is written to
     * LoginIdStore only when it differs from the id loaded at startup.
     */
    private void saveLastLogin(int position) {
        String loginId;
        if (entities.get(position).getUser_type() == 2) {
            loginId = entities.get(position).getChild_list().getUser_id() + "," + entities.get(position).getUser_id();
        } else {
            loginId = entities.get(position).getUser_id() + "," + entities.get(position).getSchool_code();
        }
        if (!lastLoginId.equals(loginId)) {
            LoginIdStore.getInstance().saveLoginId(loginId);
        }
    }

    public OnUserSwitchListener listener;

    public void setOnUserSwitchListener(OnUserSwitchListener listener) {
        this.listener = listener;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 messageEvent) {
        switch (messageEvent.getCode()) {
            // Code 100999 is the only event handled, and it reloads the relations from the server;
            // all other codes are ignored.
            case 100999:
                loadRelations();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadRelations() {
        // The loading indicator started here is hidden in onAfter.
        showLoading();

        // Requests the relation list for the session user's kid and sends an empty user_type
        // parameter.
        HttpRequests.createApiRequest(getActivity(), "cloud/index_relation_list")
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(getActivity()).getKid()))
                .addParams("user_type", "")
                .addHeader("k12token", HttpRequests.getUserToken(getActivity()))
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<RelationModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RelationModel> model) {
                        handleRelations(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showToast(error.getMsg());
                    }

                    public void handleRelations(BaseModel<RelationModel> model) {
                        Logger.logError(model.toString());
                        // Clearing and refilling keep the same list object that the adapter and
                        // the click listener read, so they see the new data without being rebuilt.
                        if (entities != null && entities.size() > 0) {
                            entities.clear();
                        }

                        entities.addAll(model.getData().getList());

                        // The list is sorted again so the refreshed rows keep their type groups,
                        // then it is saved to the session and shown if the adapter exists.
                        sortEntities();

                        SessionManager.getInstance().saveRelationList(getActivity(), entities);

                        // The adapter is still null if the last-login id has not loaded yet; the
                        // refilled list is then shown whenever setupList runs.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showToast("账号不存在");
                    }
                });
    }

    /**
     * onUserSelected receives an index into this fragment's sorted list, and onCancel follows a
     * tap on the close button.
     */
    public interface OnUserSwitchListener {
        void onUserSelected(int position);

        void onCancel();
    }

    /**
     * Maps a user type to its header label: 0 student, 1 teacher, 2 parent; any other value gives
     * an empty label.
     */
    private String getUserTypeLabel(int userType) {
        switch (userType) {
            case 0:
                return "学生";

            case 1:
                return "教师";

            case 2:
                return "家长";

            default:
                return "";
        }
    }

}
