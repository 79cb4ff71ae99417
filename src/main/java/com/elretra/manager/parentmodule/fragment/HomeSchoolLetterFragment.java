/*
 * Lists the child's teachers for private chat. loadTeachers fetches them, stores each one in the
 * local database and records their ids in teacherIds. showTeachers then rebuilds the rows from the
 * database: it puts teachers with messages first, newest chat first, and records each chat's last
 * message in lastMessages for getView to use. The list is rebuilt in onResume, after each teacher
 * load whether it succeeds or fails, and on each 10004 event. EventBus registration is paired
 * between afterView and onDestroy.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.P_SocketContactActirvity;
import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.greenDao.ormModel.Teacher;
import com.elretra.manager.parentmodule.response.TeacherPhoneModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私信 tab: the child's teachers (3in1/phone_book/teacher_by_child, kept in the local chat store so that chats
 * and incoming messages show their names), each with the last message of its chat; a row opens the chat with
 * that teacher.
 */
public class HomeSchoolLetterFragment extends BaseFragment {
    public static final String TAG = "HomeSchoolLetterFragment";
    private MultiStateView stateView;
    private ListView listView;
    private ArrayAdapter<Teacher> adapter;
    private final List<Teacher> teachers = new ArrayList<>();

    @Override
    public int viewById() {
        return R.layout.fragment_home_school_letter;
    }

    @Override
    public void bindView(View view) {
        ((IconTextView) $(view, R.id.normal_topbar_back)).setVisibility(View.GONE);
        ((MarqueeTextView) $(view, R.id.normal_topbar_title)).setText("私信");
        stateView = (MultiStateView) $(view, R.id.multiStateView);
        listView = (ListView) $(view, R.id.list_view);
    }

    @Override
    public void afterView() {
        EventBus.getDefault().register(this);
        adapter = new ArrayAdapter<Teacher>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, teachers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Teacher teacher = getItem(position);
                // lastMessages is keyed by teacher user id and filled by showTeachers. A teacher
                // with no stored messages gets an empty second line.
                Message message = lastMessages.get(teacher.getUserid());
                ((TextView) view.findViewById(android.R.id.text1)).setText(teacher.getName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(message == null ? ""
                        : "1".equals(message.getType()) ? message.getContent() : "2".equals(message.getType()) ? "[图片]" : "[语音]");
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), P_SocketContactActirvity.class);
                // The chat screen is opened with the teacher's user id under "teacher_id".
                intent.putExtra("teacher_id", teachers.get(position).getUserid());
                launchIntent(intent);
            }
        });
        loadTeachers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on resume picks up messages stored while a chat was open, so a teacher's last
        // message and position are current when the user comes back.
        showTeachers();
    }

    private void loadTeachers() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "3in1/phone_book/teacher_by_child")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<TeacherPhoneModel>>() {
            @Override
            public void onSuccess(BaseModel<TeacherPhoneModel> model) {
                DBHelper dbHelper = DBHelper.getInstance(getActivity());
                // Teachers are written to the database before the list is rebuilt, because
                // showTeachers reads each teacher back with getTeacherById.
                for (TeacherPhoneModel.TeacherBean bean : model.getData().getTeacher()) {
                    dbHelper.insertTeacher2Table(new Teacher(bean.getUser_id(), bean.getName(), bean.getSex(), bean.getAvatar()));
                }
                // The server list replaces the previous ids, so a teacher no longer returned drops
                // out of the rows even though its database entry and messages remain.
                teacherIds.clear();
                for (TeacherPhoneModel.TeacherBean bean : model.getData().getTeacher()) {
                    teacherIds.add(bean.getUser_id());
                }
                showTeachers();
            }

            @Override
            public void onFail(ws_ret ret) {
                // On failure the ids from the last successful load are kept, so before any success
                // the list shows the empty state.
                showTeachers();
            }
        });
    }

    private final List<String> teacherIds = new ArrayList<>();
    private final Map<String, Message> lastMessages = new HashMap<>();

    /** The child's teachers, the one with the newest message first, each with its chat's last message. */
    private void showTeachers() {
        // Nothing is rebuilt until afterView has created the adapter that getView and
        // notifyDataSetChanged rely on.
        if (adapter == null) {
            return;
        }
        DBHelper dbHelper = DBHelper.getInstance(getActivity());
        lastMessages.clear();
        LinkedHashMap<String, Teacher> ordered = new LinkedHashMap<>();
        List<Message> all = dbHelper.getAllMsgLists();
        // The stored messages are walked from the end, so the first message met for each teacher,
        // which is the one kept, is the last one in the stored list. For example, from [A1, B1,
        // A2] teacher A gets A2 and comes before B.
        for (int i = all.size() - 1; i >= 0; i--) {
            String teacherId = otherId(all.get(i));
            // Messages with anyone outside the current teacher ids are skipped, and containsKey
            // keeps only the first message found for each teacher.
            if (!lastMessages.containsKey(teacherId) && teacherIds.contains(teacherId)) {
                lastMessages.put(teacherId, all.get(i));
                ordered.put(teacherId, dbHelper.getTeacherById(teacherId));
            }
        }
        // Teachers without messages follow in server order; the containsKey check keeps the ones
        // already placed from being added twice.
        for (String teacherId : teacherIds) {
            if (!ordered.containsKey(teacherId)) {
                ordered.put(teacherId, dbHelper.getTeacherById(teacherId));
            }
        }
        teachers.clear();
        // The LinkedHashMap keeps the order in which teachers were placed, with one entry per
        // teacher id.
        teachers.addAll(ordered.values());
        adapter.notifyDataSetChanged();
        if (teachers.isEmpty()) {
            stateView.setEmptyMsg("暂无老师");
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    private static String otherId(Message message) {
        // The other party of a chat is the receiver for messages sent from this device and the
        // sender for messages received.
        return message.getFromMe() ? message.getRecid() : message.getSendid();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        // 10004: the chat service stored a new message.
        if (message.getCode() == 10004) {
            showTeachers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the registration made in afterView, so no further 10004 events reach the
        // fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
