/*
 * Full-screen dialog listing the pending invitations passed in its arguments, each row offering
 * accept or refuse. Either button asks for confirmation in a shared MessageDialog and then posts
 * the choice to the server. On success the row with the matching invite id is removed, and the
 * dialog dismisses itself once the list is empty. Each dismissal through this class first notifies
 * the optional DismissListener.
 */
package com.elretra.manager.loginmodule;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseDialogFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.HandleInviteNoticeModel;
import com.elretra.manager.commonmodule.response.InviteNoticeListModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MessageDialog;
import com.elretra.manager.commonmodule.widget.ViewHolder;

import java.util.List;

public class LoginInviteNoticeDialogFragment extends BaseDialogFragment {
    private IconTextView closeView;
    private RecyclerView recyclerView;
    /**
     * Set by the host; may stay null, which dismiss allows for.
     */
    public DismissListener dismissListener;
    private LinearLayout listContainer;
    private List<InviteNoticeListModel.ListBean> inviteList;
    private CommonAdapter<InviteNoticeListModel.ListBean> adapter;
    /**
     * Created on the first confirmation and reused for later ones.
     */
    MessageDialog messageDialog = null;

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragmet_login_invite_notice_fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stretches the window to the full display size in pixels with a black background; this is
        // done in onStart because the dialog window exists by then.
        getDialog().getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

    }

    @Override
    public void initView(View view) {
        closeView = (IconTextView) findView(view, R.id.tvClose);
        recyclerView = (RecyclerView) findView(view, R.id.recyclerview);
        listContainer = (LinearLayout) findView(view, R.id.lin);
    }


    @Override
    public void initData() {
        // The caller must put the invitation list under the key "ListEntity" as a Serializable.
        inviteList = (List<InviteNoticeListModel.ListBean>) getArguments().getSerializable("ListEntity");
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupList();

    }

    private void setupList() {
        // The adapter is built on the list from the arguments, so rows removed later are taken out
        // of that same data.
        adapter = new CommonAdapter<InviteNoticeListModel.ListBean>(getActivity(), R.layout.item_invite, inviteList) {
            @Override
            public void convert(final ViewHolder holder, final InviteNoticeListModel.ListBean item) {
                holder.setText(R.id.tv_message, item.getMobile() + "邀请您共同管理Ta:");
                holder.setText(R.id.drawer_username, item.getChild_name());
                holder.setText(R.id.school_name, item.getSchool_name());

                SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.drawer_icon);
                Utils.showAvatar(getActivity(), item.getChild_name(), "1", draweeView, item.getChild_avatar(), 35);
                holder.setOnClickListener(R.id.tv_refuse, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handle type "0" refuses and "1" accepts; the numeric id is turned into a
                        // string for the request.
                        confirmAction("确认拒绝请求？", item.getId() + "", "0", holder.getAdapterPosition());
                    }
                });
                holder.setOnClickListener(R.id.tv_accept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAction("确认接受请求？", item.getId() + "", "1", holder.getAdapterPosition());
                    }
                });

            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The listener runs before super.dismiss, including when removeItem closes the dialog after
     * the last row.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * pos must be a valid index into the adapter data; removing the last remaining row closes the
     * dialog.
     */
    private void removeItem(int pos) {
        if (adapter != null) {
            adapter.remove(pos);
            if (adapter.getData().size() == 0) {
                dismiss();
            }
        }
    }

    /**
     * Sends the current session user's kid, the invite id and the handle type; failures are shown
     * as a snackbar on the list container.
     */
    public void handleInvite(final String inviteId, final String type, final int position) {
        HttpRequests.createNoCodeRequest(getActivity(), "cloud/handle_invite_notice")
                .addParams("kid", String.valueOf(SessionManager.getInstance().getUser(getActivity()).getKid()))
                .addParams("invite_id", inviteId)
                .addParams("handle_type", type)
                .addHeader("k12code", "cloud")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<HandleInviteNoticeModel>>() {
            @Override
            public void onSuccess(BaseModel<HandleInviteNoticeModel> o) {
                onModelSuccess(o);
            }

            @Override
            public void onFail(ws_ret error) {
                SnackbarUtils.showShortSnackbar(listContainer, error.getMsg());
            }

            public void onModelSuccess(BaseModel<HandleInviteNoticeModel> baseModel) {
                if (adapter == null) {
                    return;
                }
                // Looks up the row by invite id rather than a position captured at click time,
                // since earlier removals can shift rows; it stops at the first match.
                List<InviteNoticeListModel.ListBean> data = adapter.getData();
                for (int i = 0; i < data.size(); i++) {
                    if ((data.get(i).getId() + "").equals(inviteId)) {
                        removeItem(i);
                        return;
                    }
                }
            }
        });
    }

    /**
     * The confirm listener is replaced on every call, so confirming acts on the id and type of the
     * most recent request.
     */
    public void confirmAction(String message, final String inviteId, final String type, final int position) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog(getActivity(), R.style.dialog);
        }
        messageDialog.show();
        messageDialog.setMessage(message);
        messageDialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                handleInvite(inviteId, type, position);
            }
        });
    }
}
