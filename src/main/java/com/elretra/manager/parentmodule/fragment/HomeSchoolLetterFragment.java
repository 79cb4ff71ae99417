package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.P_SocketContactActirvity;
import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.greenDao.ormModel.Teacher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家校信 tab: the chats with teachers kept in the local chat store, newest first; a row opens the
 * chat with that teacher.
 */
public class HomeSchoolLetterFragment extends BaseFragment {
    public static final String TAG = "HomeSchoolLetterFragment";
    private MultiStateView stateView;
    private ListView listView;
    private ArrayAdapter<Message> adapter;
    private final List<Message> conversations = new ArrayList<>();

    @Override
    public int viewById() {
        return R.layout.fragment_home_school_letter;
    }

    @Override
    public void bindView(View view) {
        ((IconTextView) $(view, R.id.normal_topbar_back)).setVisibility(View.GONE);
        ((MarqueeTextView) $(view, R.id.normal_topbar_title)).setText("家校信");
        stateView = (MultiStateView) $(view, R.id.multiStateView);
        listView = (ListView) $(view, R.id.list_view);
    }

    @Override
    public void afterView() {
        EventBus.getDefault().register(this);
        adapter = new ArrayAdapter<Message>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Message message = getItem(position);
                Teacher teacher = DBHelper.getInstance(getContext()).getTeacherById(otherId(message));
                ((TextView) view.findViewById(android.R.id.text1)).setText(teacher != null ? teacher.getName() : otherId(message));
                ((TextView) view.findViewById(android.R.id.text2)).setText("1".equals(message.getType()) ? message.getContent()
                        : "2".equals(message.getType()) ? "[图片]" : "[语音]");
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), P_SocketContactActirvity.class);
                intent.putExtra("teacher_id", otherId(conversations.get(position)));
                launchIntent(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    /** The last message of each teacher's chat, newest chat first. */
    private void loadConversations() {
        LinkedHashMap<String, Message> last = new LinkedHashMap<>();
        for (Message message : DBHelper.getInstance(getActivity()).getAllMsgLists()) {
            last.remove(otherId(message));
            last.put(otherId(message), message);
        }
        conversations.clear();
        conversations.addAll(last.values());
        java.util.Collections.reverse(conversations);
        adapter.notifyDataSetChanged();
        if (conversations.isEmpty()) {
            stateView.setEmptyMsg("暂无消息");
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    private static String otherId(Message message) {
        return message.getFromMe() ? message.getRecid() : message.getSendid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        // 10004: the chat service stored a new message.
        if (message.getCode() == 10004) {
            loadConversations();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
