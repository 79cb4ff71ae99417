/*
 * Lists teachers from ChatUtils, sorted with PinyinComparator, with a SideBar letter index and a
 * header pinned to the top that shows the current section letter. refreshList builds the list when
 * a sticky EventBus message with code 700002 arrives, and then sets up the sidebar and scroll
 * listeners. While scrolling, the header text follows the first visible row's section and is
 * pushed upward as the next section reaches it. Tapping a teacher records them as a role-1 recent
 * contact, posts code 202 with an "is_show" unread flag, and opens SocketContactActivity with type
 * 1.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.TeacherAdapter;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.utils.SideBar;
import com.elretra.manager.teachermodule.utils.ChatUtils;
import com.elretra.manager.teachermodule.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImTeacherFragment extends BaseFragment implements View.OnClickListener{

    ListView listView;
    SideBar sideBar;
    TextView dialogText;
    LinearLayout topLayout;
    TextView topChar;
    MultiStateView stateView;

    /**
     * Sorted in place before the adapter is built on it, so list positions index this same list.
     */
    private List<TeacherModel.TeacherEntity> teachers;
    private PinyinComparator comparator;
    private TeacherAdapter adapter;
    /**
     * Starting at -1 means the first onScroll call always sets the header letter.
     */
    private int lastFirstVisibleItem = -1;

    private List<TeacherModel.TeacherEntity> loadTeachers(){
        // Raw cast: ChatUtils.getTeachers must return an ArrayList.
        teachers = (ArrayList) ChatUtils.getTeachers(getActivity());
        return teachers;
    }

    public static ImTeacherFragment newInstance() {
        ImTeacherFragment fragment = new ImTeacherFragment();
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_im_teacher;
    }

    @Override
    public void bindView(View v) {
        listView = (ListView) $(v, ResourceIds.IdRes2.country_lvcountry);
        sideBar = (SideBar) $(v, ResourceIds.IdRes2.sidrbar);
        dialogText = (TextView) $(v, ResourceIds.IdRes2.dialog);
        topLayout = (LinearLayout) $(v, ResourceIds.IdRes2.top_layout);
        topChar = (TextView) $(v, ResourceIds.IdRes2.top_char);
        stateView = (MultiStateView) $(v, ResourceIds.IdRes2.im_teacher_stateview);
    }

    @Override
    public void afterView() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The sidebar stays hidden until refreshList finds at least one teacher. dialogText is
        // handed to the sidebar here.
        sideBar.setVisibility(View.GONE);
        sideBar.setTextView(dialogText);
        EventBus.getDefault().register(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes teachers directly, which matches the adapter because both use
                // the same sorted list.
                String otherId = String.valueOf(teachers.get(position).getUser_id());
                // An existing recent contact is updated with "0" and the current time; otherwise
                // it is added with role 1.
                if (ChatUtils.isRecentContact(getActivity(), otherId)) {
                    ChatUtils.updateRecentContact(getActivity(), otherId, "0", String.valueOf(System.currentTimeMillis()));
                } else {
                    ChatUtils.addRecentContact(getActivity(), otherId, 1, 0, String.valueOf(System.currentTimeMillis()));
                }

                Bundle bundle = new Bundle();
                if (ChatUtils.hasNoUnread(getActivity())) {
                    bundle.putBoolean("is_show", false);
                    EventBus.getDefault().post(new EventMessage(202, bundle));
                } else {
                    bundle.putBoolean("is_show", true);
                    EventBus.getDefault().post(new EventMessage(202, bundle));
                }

                Intent intent = new Intent(getActivity(), SocketContactActivity.class);
                intent.putExtra("otherId", otherId);
                intent.putExtra("type", 1);
                intent.putExtra("name", teachers.get(position).getName());
                // Concatenating with "" turns the sex value into a String extra.
                intent.putExtra("sex","" + teachers.get(position).getSex() );
                intent.putExtra("avatar",teachers.get(position).getAvatar() );
                startActivity(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reduces each first_letter to one upper-case character, or "#" when it is empty. Example:
     * "zh" becomes "Z", and "" becomes "#". The sorting, the sidebar and the section lookups all
     * rely on these single characters.
     */
    private void normalizeFirstLetters() {
        for (TeacherModel.TeacherEntity teacher : teachers) {
            if (TextUtils.isEmpty(teacher.getFirst_letter())) {
                teacher.setFirst_letter("#");
            } else {
                teacher.setFirst_letter(teacher.getFirst_letter().substring(0, 1).toUpperCase());
            }
        }
    }

    /**
     * Reloads the teachers and, when there are any, normalises their letters, sorts them and sets
     * a new adapter. With none, it shows the empty state and hides the header. Listeners are set
     * in both cases.
     */
    void refreshList(){
        loadTeachers();
        if (teachers.size() > 0) {
            setEmptyState(false);
            sideBar.setVisibility(View.VISIBLE);
            normalizeFirstLetters();
            comparator = new PinyinComparator();
            Collections.sort(teachers, comparator);
            adapter = new TeacherAdapter(getActivity(), teachers);
            listView.setAdapter(adapter);
        } else {
            setEmptyState(true);
            topLayout.setVisibility(View.GONE);
        }
        // Runs on every refresh and replaces the earlier sidebar and scroll listeners.
        setupListeners();
    }

    private void setupListeners() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The touched letter's first character is looked up as a section; -1 means no row
                // starts there, and the selection is left unchanged.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The adapter stays null until a refresh has found teachers.
                if (adapter == null){
                    return;
                }
                // The section value is used as a character code: it is shown below as (char)
                // section, and section + 1 finds where the next letter starts. Example: section 65
                // shows "A" and asks for the first row of 66.
                int section = adapter.getSectionForPosition(firstVisibleItem);
                if (section == -1) {
                    topLayout.setVisibility(View.GONE);
                    return;
                }
                int nextSecPosition = adapter.getPositionForSection(section + 1);
                // The header margin and letter are reset only when the first visible row changes,
                // not on every pixel scrolled.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                    params.topMargin = 0;
                    topLayout.setLayoutParams(params);
                    topChar.setText(String.valueOf((char) section));
                }
                // Push the sticky header up as the next section reaches the top
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        // When the first row's bottom is above the header's height, the header is
                        // shifted up by the difference. Example: a 60 px header with the row
                        // bottom at 20 gets topMargin -40. Otherwise the margin returns to 0.
                        int titleHeight = topLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topLayout.getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            topLayout.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                topLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Remembered so the next call can tell whether the first row changed.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Runs on the main thread; as a sticky subscriber it also receives the last posted message
     * when afterView registers. Only code 700002 rebuilds the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage msg) {
        Logger.logMessage("teacher event bus code = " + msg.getCode());
        if (msg.getCode() == 700002) {
            refreshList();
        }
    }

    /**
     * For the empty case, hides the icon in the empty view and sets its text. Otherwise switches
     * to the content view.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_text)).setText("暂无老师列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
