/*
 * Lists every teacher grouped by first letter, with a side letter bar for jumping to a section and
 * a pinned header that shows the current letter. On start it flattens the "teacherjson" cache into
 * teacherEntities, schedules a render one second later and requests the teacher phone book. A 200
 * response is parsed, cached and posted as message 0, which rebuilds teacherEntities from
 * teacherInfos and schedules another delayed render; message 1 shows the empty state. Each render
 * builds a new adapter and reattaches the letter bar and scroll listeners. Those listeners treat
 * section numbers as letter character codes.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.adapter.TeacherListAdapter;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.AllTeacherModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.SideBar;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

public class LetterTeacherFragment extends BaseFragment implements View.OnClickListener {

    ListView teacherListView;
    SideBar sideBar;
    TextView dialogText;
    LinearLayout topLayout;
    TextView topCharText;
    MultiStateView stateView;

    /**
     * Flat list with one entity per teacher, ordered by letter group and then by position within
     * each group; it is what the adapter displays.
     */
    private List<TeacherModel.TeacherEntity> teacherEntities = new ArrayList<TeacherModel.TeacherEntity>();
    private TeacherListAdapter adapter;
    /**
     * Grouped data as parsed, set from the cache, onSuccess or onFinishResponse; message 0
     * flattens it into teacherEntities.
     */
    private List<AllTeacherModel.TeacherInfo> teacherInfos;
    /**
     * Starts at -1 so the first onScroll call always resets the header margin and letter.
     */
    private int lastScrollPosition = -1;

    public static LetterTeacherFragment newInstance() {
        LetterTeacherFragment frag = new LetterTeacherFragment();
        return frag;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_im_teacher;
    }

    @Override
    public void bindView(View view) {
        teacherListView = (ListView) $(view, IdRes2.country_lvcountry);
        sideBar = (SideBar) $(view, IdRes2.sidrbar);
        dialogText = (TextView) $(view, IdRes2.dialog);
        topLayout = (LinearLayout) $(view, IdRes2.top_layout);
        topCharText = (TextView) $(view, IdRes2.top_char);
        stateView = (MultiStateView) $(view, IdRes2.im_teacher_stateview);
    }

    @Override
    public void afterView() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The letter bar stays hidden until a non-empty list is rendered; dialogText is handed to
        // it to show the letter being touched.
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(dialogText);
        // With a cached list, two renders get scheduled: loadCachedTeachers posts message 0, which
        // calls populateListDelayed, and populateListDelayed is also called here.
        loadCachedTeachers();
        populateListDelayed();
        requestTeachers();
    }

    private void loadCachedTeachers() {
        teacherEntities.clear();

        SharedPreferences sp = getActivity().getSharedPreferences("teacherjson", Context.MODE_PRIVATE);
        String cachedJson = sp.getString("json", "");
        if (!TextUtils.isEmpty(cachedJson)) {
            AllTeacherModel allteacherModel = OkHttpTask.getInstance().getmGson().fromJson(cachedJson, AllTeacherModel.class);
            teacherInfos = allteacherModel.getTeacher();
            for (AllTeacherModel.TeacherInfo teacherInfo : teacherInfos) {
                for (AllTeacherModel.TeacherInfo.ListInfo listInfo : teacherInfo.getList()) {
                    TeacherModel.TeacherEntity teacher = new TeacherModel.TeacherEntity();
                    teacher.setFirst_letter(teacherInfo.getFirst_letter());
                    teacher.setMobile(listInfo.getTel());
                    teacher.setName(listInfo.getName());
                    // Ids and sex arrive as strings and are parsed with Integer.parseInt, which
                    // throws NumberFormatException on non-numeric text.
                    teacher.setTeacher_id(Integer.parseInt(listInfo.getTeacher_id()));
                    teacher.setSex(Integer.parseInt(listInfo.getSex()));
                    teacher.setUser_id(Integer.parseInt(listInfo.getUser_id()));
                    teacher.setAvatar(listInfo.getAvatar());
                    teacherEntities.add(teacher);
                }
            }
            // The handler flattens teacherInfos again, so the entities built above are cleared and
            // rebuilt.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Renders after 1000 ms using whatever teacherEntities holds at that moment, so data that
     * arrived in the meantime is included. Every call builds a new adapter.
     */
    void populateListDelayed() {
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (teacherEntities != null && teacherEntities.size() > 0) {
                    updateViewState(false);
                    sideBar.setVisibility(View.VISIBLE);
                    adapter = new TeacherListAdapter(getActivity(), teacherEntities);
                    teacherListView.setAdapter(adapter);
                } else {
                    updateViewState(true);
                    topLayout.setVisibility(View.GONE);
                }
                // Listeners are set in both branches; the scroll listener returns early while
                // adapter is null.
                setupListeners();
            }
        }, 1000);
    }

    private void setupListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's char code is the section key; -1 means no teacher under
                // that letter, and the selection stays unchanged.
                int viewPos = adapter.getPositionForSection(s.charAt(0));
                if (viewPos != -1) {
                    teacherListView.setSelection(viewPos);
                }
            }
        });
        teacherListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (adapter == null) return;
                // The section is the letter code of the top visible row. For example, a row under
                // "B" gives 66, the header shows "B", and the next section looked up is 67 ("C").
                int section = adapter.getSectionForPosition(firstVisibleItem);
                if (section == -1) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    int nextSectionPosition = adapter.getPositionForSection((section + 1));
                    // The margin is reset and the header text rewritten only when the top row
                    // changes, not on every pixel of scroll.
                    if (firstVisibleItem != lastScrollPosition) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        margins.topMargin = 0;
                        topLayout.setLayoutParams(margins);
                        topCharText.setText(String.valueOf((char) section));
                    }
                    // When the next section starts directly below the top row, the header is
                    // pushed up by the overlap. For example, with a header height of 40 and a row
                    // bottom of 25, topMargin becomes -15.
                    if (nextSectionPosition == (firstVisibleItem + 1)) {
                        View firstChildView = absListView.getChildAt(0);
                        if (firstChildView != null) {
                            int height = topLayout.getHeight();
                            int bottom = firstChildView.getBottom();
                            ViewGroup.MarginLayoutParams margins1 = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                            if (bottom < height) {
                                float pushedDistance = bottom - height;
                                margins1.topMargin = (int) pushedDistance;
                                topLayout.setLayoutParams(margins1);
                            } else {
                                // Margin is restored to 0 only when it differs, so no layout pass
                                // is requested when nothing changed.
                                if (margins1.topMargin != 0) {
                                    margins1.topMargin = 0;
                                    topLayout.setLayoutParams(margins1);
                                }
                            }
                        }
                    }
                    lastScrollPosition = firstVisibleItem;
                }
            }
        });
    }

    private void updateViewState(boolean empty) {
        if (empty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            IconTextView emptyIcon = (IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(IdRes2.empty_icon_text);
            emptyIcon.setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(IdRes2.empty_text)).setText("暂无老师列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void requestTeachers() {
        // The request carries no parameters, only the k12av header.
        HttpRequests.createStudentRequest(getActivity(), "3in1/phone_book/teacher")
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<AllTeacherModel>>() {

            @Override
            public void onSuccess(BaseModel<AllTeacherModel> response) {
                // Both this and onFinishResponse assign teacherInfos, but only onFinishResponse
                // posts message 0, so rendering happens only from that path.
                teacherInfos = response.getData().getTeacher();
            }

            @Override
            public void onFail(ws_ret error) {
                Log.i("test8", "err");
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
            }

            @Override
            public void onFinishResponse(Response response) {
                // Any exception is swallowed without posting a message, so the loading or cached
                // view stays on screen; a non-200 code posts message 1.
                try {
                    if (response.code() == 200) {
                        String res = response.body().string();

                        JSONObject data_obj = new JSONObject(res);
                        String data = data_obj.optString("data");
                        AllTeacherModel allteacherModel = OkHttpTask.getInstance().getmGson().fromJson(data, AllTeacherModel.class);

                        teacherInfos = allteacherModel.getTeacher();
                        if (!data.isEmpty()) {
                            // Stored under the same preferences name and key that
                            // loadCachedTeachers reads.
                            SharedPreferences sp = getActivity().getSharedPreferences("teacherjson", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("json", "" + data);
                            editor.commit();
                        }
                        handler.sendEmptyMessage(0);

                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onAfter() {

            }

        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

                case 0:
                    // Cleared first because message 0 can arrive from both the cache and the
                    // network; the flattening matches loadCachedTeachers.
                    teacherEntities.clear();
                    for (AllTeacherModel.TeacherInfo teacherInfo : teacherInfos) {
                        for (AllTeacherModel.TeacherInfo.ListInfo listInfo : teacherInfo.getList()) {
                            TeacherModel.TeacherEntity teacher = new TeacherModel.TeacherEntity();
                            teacher.setFirst_letter(teacherInfo.getFirst_letter());
                            teacher.setMobile(listInfo.getTel());
                            teacher.setName(listInfo.getName());
                            teacher.setTeacher_id(Integer.parseInt(listInfo.getTeacher_id()));
                            teacher.setSex(Integer.parseInt(listInfo.getSex()));
                            teacher.setUser_id(Integer.parseInt(listInfo.getUser_id()));
                            teacher.setAvatar(listInfo.getAvatar());
                            teacherEntities.add(teacher);
                        }
                    }
                    // Rendering is deferred by another second instead of updating the list right
                    // away.
                    populateListDelayed();
                    break;

                // Failure shows the empty state and hides the pinned letter header.
                case 1:
                    updateViewState(true);
                    topLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
