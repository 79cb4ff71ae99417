/*
 * Lists the child's leave requests from "student_leave/list" and sends a row to the edit or cancel
 * screen. The network callbacks refill the shared leaves list that backs the adapter, and
 * showLeaves then refreshes the rows and switches the state view between empty and content.
 * initData registers with EventBus before the first load, and onDestroy unregisters. In between,
 * each 10013 event runs loadLeaves again, so the list reflects whatever the edit, apply or cancel
 * screens changed.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.QingjiaListModel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 请假 (home grid function 19): the child's leave requests. The top-bar button applies for a new
 * leave; a row opens the edit screen for a leave that has not begun, else the cancel (销假) screen
 * for that leave. Both post 10013 when done, which reloads the list.
 */
public class QingjiaIndexActivity extends BaseActivity {
    private MultiStateView stateView;
    private ArrayAdapter<QingjiaListModel.ListEntity> adapter;
    /**
     * The adapter is built on this same list, so refilling it and calling notifyDataSetChanged is
     * all it takes to redraw the rows.
     */
    private final List<QingjiaListModel.ListEntity> leaves = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_qingjia_index;
    }

    @Override
    public void initViews() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText("请假");
        findView(R.id.normal_topbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        IconTextView applyButton = findView(R.id.normal_topbar_right2);
        applyButton.setText("申请");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QingjiaIndexActivity.this, QingjiaShenqinActivity.class);
                // isModel false opens the apply screen blank, for a new request; the row click
                // below sends true with the leave under "model" to edit it.
                intent.putExtra("isModel", false);
                openActivity(intent);
            }
        });
        stateView = findView(R.id.multiStateView);
        ListView listView = findView(R.id.list_view);
        // simple_list_item_2 has two text lines. getView keeps the base row and overwrites both
        // lines: the formatted begin to end time on the first and the remark on the second, so the
        // entity's toString is never shown.
        adapter = new ArrayAdapter<QingjiaListModel.ListEntity>(this, android.R.layout.simple_list_item_2, android.R.id.text1, leaves) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                QingjiaListModel.ListEntity leave = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(Utils.formatTime(String.valueOf(leave.getBegin_time()))
                        + " - " + Utils.formatTime(String.valueOf(leave.getEnd_time())));
                ((TextView) view.findViewById(android.R.id.text2)).setText(leave.getRemark());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QingjiaListModel.ListEntity leave = leaves.get(position);
                Intent intent;
                // begin_time is scaled by 1000 before it is compared with the clock in
                // milliseconds, so it is read as seconds. With begin_time 100 and a clock of
                // 99,000 ms, 100,000 > 99,000 and the leave goes to the edit screen. At a clock of
                // 100,000 ms or later it goes to the cancel screen.
                if (leave.getBegin_time() * 1000 > System.currentTimeMillis()) {
                    // a leave that has not begun is still edited on the apply screen
                    intent = new Intent(QingjiaIndexActivity.this, QingjiaShenqinActivity.class);
                    intent.putExtra("isModel", true);
                } else {
                    intent = new Intent(QingjiaIndexActivity.this, QingjiaXiaojiaActivity.class);
                }
                // Both target screens get the row's entity under the same "model" key.
                intent.putExtra("model", leave);
                openActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Registering before the first load means a 10013 posted while this screen is open is
        // never missed; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        loadLeaves();
    }

    private void loadLeaves() {
        HttpRequests.createSchoolTokenRequest(this, "student_leave/list").addHeader("k12av", "1.1").with(this).build()
                .execute(new BaseHttpCallback<BaseModel<QingjiaListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<QingjiaListModel> response) {
                        // Clearing first makes each reload replace the list. A response without
                        // data or without a list leaves it empty, and showLeaves then shows the
                        // empty state.
                        leaves.clear();
                        if (response.getData() != null && response.getData().getList() != null) {
                            leaves.addAll(response.getData().getList());
                        }
                        showLeaves();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failure keeps the rows from the last load and only shows the server
                        // message before the state view is refreshed.
                        showMessage(ret.getMsg());
                        showLeaves();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        leaves.clear();
                        showLeaves();
                    }
                });
    }

    private void showLeaves() {
        adapter.notifyDataSetChanged();
        // Empty shows the "no leave records" message in place of the list; anything else shows the
        // list itself.
        if (leaves.isEmpty()) {
            stateView.setEmptyMsg("暂无请假记录");
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        if (message.getCode() == 10013) {
            loadLeaves();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
