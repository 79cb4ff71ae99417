/*
 * Builds an expandable, sectioned list of one course's classes and groups for one grade page of
 * PublishObjectActivity, and pre-marks the ones already in a saved request. newInstance puts the
 * grade position, group id and request JSON into the arguments. afterView reads them, gets the
 * course from the host by position, parses the JSON with Gson, and only then builds the list,
 * because building needs both the course and the parsed request. Each of the course's four class
 * lists becomes one section, added only when the list has entries, and classes get their groups as
 * sub-items unless the group id is "105". Picking an item records this page's grade position in
 * the host as the selected course index. When the page becomes visible while the host records a
 * different index, this page's selection flags are cleared.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.PublishObjectActivity;
import com.elretra.manager.teachermodule.adpater.PublisObjectAdapter;
import com.elretra.manager.teachermodule.response.GradeClassListBean;
import com.elretra.manager.teachermodule.response.PublishObejectModel;
import com.elretra.manager.teachermodule.response.PublishObjectResquest;

import java.util.ArrayList;
import java.util.List;

public class PublisObjectFragment extends BaseFragment implements
        PublisObjectAdapter.SelectionListener {

    /**
     * Argument keys shared by newInstance and afterView; the request JSON uses the literal key
     * "object" instead.
     */
    private static String gradeBeanPositionKey = "grade_bean_positon";
    private static String groupIdKey = "group_id";

    RecyclerView recyclerView;

    private PublisObjectAdapter adapter;
    private int gradePosition;
    private PublishObjectActivity hostActivity;
    private PublishObejectModel.GradeBean.CourseBean course;
    private String groupId;
    private PublishObjectResquest request;

    /**
     * objectStr is expected to be JSON for PublishObjectResquest; it is only parsed later, in
     * afterView.
     */
    public static PublisObjectFragment newInstance(int gradeBeanPositon, String groupId, String
            objectStr) {
        PublisObjectFragment fragment = new PublisObjectFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(gradeBeanPositionKey, gradeBeanPositon);
        bundle.putString(groupIdKey, groupId);
        bundle.putString("object", objectStr);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.layout.fragment_publish_object;
    }

    @Override
    public void bindView(View v) {
        recyclerView = (RecyclerView) $(v, ResourceIds.id.fragment_list);
    }

    @Override
    public void afterView() {
        // The host must be a PublishObjectActivity, otherwise this cast throws ClassCastException.
        hostActivity = (PublishObjectActivity) getActivity();
        if (getArguments() != null) {
            gradePosition = getArguments().getInt(gradeBeanPositionKey);
            groupId = getArguments().getString(groupIdKey);
            objectStr = getArguments().getString("object");
            // The course has to be fetched before setupRecycler runs, because buildSections reads
            // all four of its class lists.
            course = hostActivity.getCourse(gradePosition);
            // Gson returns null for a null string, and markSelected treats a null request as
            // "nothing pre-selected".
            request = new GsonBuilder().create().fromJson(objectStr, PublishObjectResquest
                    .class);
        }
        setupRecycler();
    }

    /**
     * Raw request JSON; it is read only in afterView.
     */
    private String objectStr;

    @Override
    public void onItemSelected() {
        // Stores this page's grade position as the selection owner that setUserVisibleHint
        // compares against.
        hostActivity.setSelectedCourseIndex(gradePosition);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before afterView has run, and then the host is still unset.
        if (hostActivity == null) {
            return;
        }
        // Example: the page at position 2 becomes visible while the host's selected index is 0, so
        // every flag on this page is reset.
        if (isVisibleToUser && gradePosition != hostActivity.getSelectedCourseIndex()) {
            if (adapter != null) {
                clearSelection();
            }
        }
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
        // buildSections also runs markSelected, so the adapter receives items whose flags already
        // reflect the request.
        adapter = new PublisObjectAdapter(buildSections());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // Expands every header and class so that the adapter's flat data also contains the nested
        // classes and groups.
        adapter.expandAll();
    }


    /**
     * Walks the adapter's flat data; the casts treat type 0 as a section header, type 1 as a class
     * and type 2 as a group.
     */
    private void clearSelection() {
        for (int j = 0; j < adapter.getData().size(); j++) {
            switch (adapter.getData().get(j).getItemType()) {
                case 0:
                    if (((GradeClassListBean) adapter.getData().get(j)).isSelect()) {
                        ((GradeClassListBean) adapter.getData().get(j)).setSelect(false);
                    }
                    break;
                case 1:
                    if (((PublishObejectModel.GradeBean.CourseBean.ClassListBean) adapter
                            .getData().get(j)).isSelect()) {
                        ((PublishObejectModel.GradeBean.CourseBean.ClassListBean) adapter
                                .getData()
                                .get(j)).setSelect(false);
                    }
                    break;
                case 2:
                    if (((PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean)
                            adapter
                            .getData().get(j)).isSelect()) {
                        ((PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean)
                                adapter
                                .getData().get(j)).setSelect(false);
                    }
                    break;
            }
        }
        // Refreshes once, after all flags have been reset, rather than once per item.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sections are built in a fixed order, one for each course list; an empty list yields no
     * header at all.
     */
    private ArrayList<MultiItemEntity> buildSections() {
        ArrayList<MultiItemEntity> data = new ArrayList<>();
        if (course.getClass_list().size() > 0) {
            // Marking happens before addSection, so the flags are set on the same objects that
            // become list items.
            markSelected(course.getClass_list());
            addSection(course.getClass_list(), "行政班", data);
        }

        if (course.getLayeredclass_list().size() > 0) {
            markSelected(course.getLayeredclass_list());
            addSection(course.getLayeredclass_list(), "分层走班", data);
        }
        if (course.getIs_danger().size() > 0) {
            markSelected(course.getIs_danger());
            addSection(course.getIs_danger(), "虚拟班", data);
        }
        if (course.getIs_xuanxiu().size() > 0) {
            markSelected(course.getIs_xuanxiu());
            addSection(course.getIs_xuanxiu(), "选修班", data);
        }
        return data;
    }

    private void addSection(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean>
                                    classList, String
                                    title,
                            ArrayList<MultiItemEntity> data) {
        // Header item whose sub-items are the classes of this section.
        GradeClassListBean gradeClassListBean = new GradeClassListBean(title);
        for (int i = 0; i < classList.size(); i++) {
            // When the group id is "105" the groups are not attached, and each class becomes a
            // leaf item.
            if (classList.get(i).getGroup_list() != null && !"105".equals(groupId)) {
                for (int k = 0; k < classList.get(i).getGroup_list().size(); k++) {
                    classList.get(i).addSubItem(classList.get(i).getGroup_list().get(k));
                }
            }
            gradeClassListBean.addSubItem(classList.get(i));
        }
        data.add(gradeClassListBean);
    }


    // Marks the classes and groups already present in the request as selected.
    private void markSelected(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean>
                                      classList) {
        // With no request or an empty class list, nothing is marked.
        if (request == null || request.getClassX().size() <= 0) return;
        for (PublishObjectResquest.ClassBean bean : request.getClassX()) {
            for (int j = 0; j < classList.size(); j++) {
                if (bean.getClass_id() == classList.get(j).getClass_id()) {
                    // If the request entry names groups, only the matching groups are marked and
                    // the class itself is not. Example: class 7 with group 3 selects only group 3
                    // of class 7, while class 8 with no groups selects class 8.
                    if (bean.getGroup() != null && bean.getGroup().size() > 0) {
                        for (int k = 0; k < bean.getGroup().size(); k++) {
                            // Under "105" groups are never marked, matching addSection, which does
                            // not attach them.
                            if (classList.get(j).getGroup_list() != null && !"105".equals
                                    (groupId)) {
                                for (int i = 0; i < classList.get(j).getGroup_list().size(); i++) {
                                    if (bean.getGroup().get(k).getGroup_id() == classList.get(j)
                                            .getGroup_list().get(i).getClass_group_id()) {
                                        classList.get(j).getGroup_list().get(i).setSelect(true);
                                    }
                                }
                            }
                        }
                    } else {
                        classList.get(j).setSelect(true);
                        // Stops the scan for this request entry at the first class with the same
                        // id.
                        break;
                    }
                }
            }
        }
    }
}
