/*
 * Shows one exercise to a teacher and lets the teacher replace its answer pictures. afterView
 * reads the fragment arguments and calls loadDetail, whose response goes to setupViews; setupViews
 * fills the text fields through fillDetail, the resource list through setupResources, and the
 * editable answer grid. The pictures list and the addItem placeholder are shared by the grid, the
 * edit, cancel and save handlers and onActivityResult, and in edit mode addItem sits at the end of
 * that list. Saving runs submitAnswers, which uploads local photos to QiNiu before uploadAnswer
 * posts the joined URLs; cancelling refetches the detail through resetAnswers.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;
import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.LianXiCaiJianActivity;
import com.elretra.manager.teachermodule.activity.LianXiPublishDailyActivity;
import com.elretra.manager.teachermodule.adapter.LianxiDetailAnswerAdapter;
import com.elretra.manager.teachermodule.adapter.LianxiFileAdapter;
import com.elretra.manager.teachermodule.adapter.LianxiPictrueAdapter;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.ObjectListModel;
import com.elretra.manager.teachermodule.response.PictrueModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reports the parsed detail to DetailListener and the class/group targets to ObjectListListener.
 * Both listeners are called without a null check, so the host must set them before a detail
 * response can arrive.
 */
public class LianxiDetailFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public int viewById() {
        // Layout this fragment inflates; every id looked up in bindView must exist in it.
        return ResourceIds.LayoutRes2.fragment_lianxi_detail;
    }

    MultiStateView stateView;
    RecyclerView listRecyclerView;
    LinearLayout contentLayout;
    LinearLayout answerLayout;
    TextView contentText;
    TextView timeRangeText;
    TextView noAnswerText;
    RecyclerView fileRecyclerView;
    RecyclerView gridRecyclerView;
    IconTextView changeAnswerView;
    LinearLayout addAnswerLayout;
    Button cancelButton;
    Button saveButton;
    TextView typeText;
    TextView subjectNumText;
    TextView teacherNameText;
    TextView classNameText;

    @Override
    public void bindView(View view) {
        // Resolves each view once. setupViews and the network callbacks read these fields, so they
        // must be bound before any detail response is handled.
        stateView = (MultiStateView) $(view, ResourceIds.IdRes2.lianxi_detail_root_mv);
        listRecyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.fragment_list);
        contentLayout = (LinearLayout) $(view, ResourceIds.IdRes2.ll_view);
        answerLayout = (LinearLayout) $(view, ResourceIds.IdRes2.ll_answer_view);
        contentText = (TextView) $(view, ResourceIds.IdRes2.lianxi_detail_body_content);
        timeRangeText = (TextView) $(view, ResourceIds.IdRes2.lianxi_detail_body_escope_time_range_tv);
        noAnswerText = (TextView) $(view, ResourceIds.IdRes2.tv_no_answer);
        fileRecyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.rv_list);
        gridRecyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.rv_list_grid);
        changeAnswerView = (IconTextView) $(view, ResourceIds.IdRes2.itv_change_answer);
        addAnswerLayout = (LinearLayout) $(view, ResourceIds.IdRes2.ll_add_answer);
        cancelButton = (Button) $(view, ResourceIds.IdRes2.btn_cancel);
        saveButton = (Button) $(view, ResourceIds.IdRes2.btn_save);
        typeText = (TextView) $(view, ResourceIds.IdRes2.tv_type);
        subjectNumText = (TextView) $(view, ResourceIds.IdRes2.tv_subject_num);
        teacherNameText = (TextView) $(view, ResourceIds.IdRes2.tv_teacher_name);
        classNameText = (TextView) $(view, ResourceIds.IdRes2.tv_class_name);
    }

    /**
     * Built in setupViews. resetAnswers, submitAnswers, choosePhotos and onActivityResult all
     * dereference it, so they depend on a detail having loaded first.
     */
    private LianxiDetailAnswerAdapter answerAdapter;
    /**
     * Adapter for the header picture grid; it is created only when the resources include pictures.
     */
    private LianxiPictrueAdapter pictureAdapter;
    /**
     * Adapter for non-picture resources; it is created only when the detail has at least one
     * resource.
     */
    private LianxiFileAdapter fileAdapter;

    private DetailListener detailListener;
    private ObjectListListener objectListListener;
    /**
     * Rebuilt on each submitAnswers call. Once uploads finish, joinPictureUrls turns these
     * entries' URLs into the answer_pic parameter.
     */
    private List<QiNiuFileModel> uploadFiles;
    /**
     * Copied from the need_correct argument in afterView.
     */
    private int needCorrect = -1;


    /**
     * Sent with each info request. fillDetail compares it with "106" to hide the answer section
     * and the grid.
     */
    private String groupId;
    private String exerciseId;
    /**
     * Read from the status argument; fillDetail tests it against 1 when it sets grid visibility.
     */
    private int status;

    /**
     * Answer grid entries. This same list is handed to answerAdapter, so adding or removing items
     * here and then calling notifyDataSetChanged updates the grid.
     */
    private List<PictrueModel> pictures = new ArrayList<>();
    /**
     * Placeholder entry for the add cell. Code finds and removes it through contains and remove on
     * this one instance, so it is never replaced with a new object.
     */
    private PictrueModel addItem = new PictrueModel("", 1);

    public void setObjectListListener(ObjectListListener objectListListener) {
        this.objectListListener = objectListListener;
    }

    public void setDetailListener(DetailListener detailListener) {
        this.detailListener = detailListener;
    }

    /**
     * Packs the arguments under the keys that afterView reads back; the id is stored as
     * exercise_id.
     */
    public static LianxiDetailFragment newInstance(String id, String groupId, int status, int needCorrect) {
        Bundle args = new Bundle();
        args.putString("exercise_id", id);
        args.putInt("status", status);
        args.putInt("need_correct", needCorrect);
        args.putString("group_id", groupId);
        LianxiDetailFragment fragment = new LianxiDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Activity captured in onAttach. It is used to inflate the picture header and to build the
     * crop screen intent.
     */
    private Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Latest parsed info response. Both loadDetail and resetAnswers replace it, and fillDetail,
     * setupResources and setupViews read it.
     */
    private LianxiDetailResponse detailResponse;

    @Override
    public void afterView() {
        // getArguments is dereferenced directly, so the fragment has to be created through
        // newInstance or given the same argument keys.
        needCorrect = getArguments().getInt("need_correct");
        exerciseId = getArguments().getString("exercise_id");
        status = getArguments().getInt("status");
        groupId = getArguments().getString("group_id");
        loadDetail();


    }


    /**
     * Fetches exercise_new/info for this exercise and group. The state view shows loading until
     * setupViews switches it to content. A failure returns it to content and shows the server
     * message; a no-data result shows the empty state with a not-found message.
     */
    public void loadDetail() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Uses the school-token request with the k12av header set to 1.1. resetAnswers sends an
        // identical request.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/info");
        builder.
                with(this).
                tag(this).addHeader("k12av", "1.1").addParams("exercise_id", "" + exerciseId).addParams("group_id", groupId).build();
        builder.execute(new BaseHttpCallback<BaseModel<LianxiDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailResponse> response) {
                        onDetailResponse(response);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // Switching back to content stops the loading view from staying up after
                        // an error.
                        showSnackBar(listRecyclerView, result.getMsg());
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }

                    // Stores the data before setupViews runs, because setupViews and its helpers
                    // read detailResponse rather than the model.
                    public void onDetailResponse(BaseModel<LianxiDetailResponse> model) {
                        detailResponse = model.getData();
                        setupViews();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        showSnackBar(listRecyclerView, "此练习不存在或已被删除");
                    }
                });
    }

    /**
     * Refetches the same detail to discard unsaved edits. It rebuilds pictures from the server
     * answers, hides the delete icons and the save bar, and shows the change button again. It
     * never switches the state view to loading, so the current content stays visible while the
     * request runs.
     */
    public void resetAnswers() {
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/info");
        builder.
                with(this).
                tag(this).addHeader("k12av", "1.1").addParams("exercise_id", "" + exerciseId).addParams("group_id", groupId).build();
        builder.execute(new BaseHttpCallback<BaseModel<LianxiDetailResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailResponse> response) {
                        onDetailReloaded(response);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showSnackBar(listRecyclerView, result.getMsg());
                    }

                    public void onDetailReloaded(BaseModel<LianxiDetailResponse> model) {
                        detailResponse = model.getData();
                        // Clearing first means local picks and the add entry are dropped, leaving
                        // only the server's answers.
                        pictures.clear();
                        List<String> answerArray = detailResponse.getAnswer();
                        for (String s : answerArray) {
                            pictures.add(new PictrueModel(s, 2));
                        }
                        answerAdapter.setNewData(pictures);
                        answerAdapter.setDeleteVisible(false);
                        changeAnswerView.setVisibility(View.VISIBLE);
                        addAnswerLayout.setVisibility(View.GONE);

                        if (answerAdapter.getData().contains(addItem)) {
                            pictures.remove(addItem);
                        }
                        // The no-answer hint shows only when the server returned no answers.
                        noAnswerText.setVisibility(pictures.size() > 0 ? View.GONE : View.VISIBLE);
                        answerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        showSnackBar(listRecyclerView, "此练习不存在或已被删除");
                    }
                });
    }

    /**
     * Runs after a detail arrives. It switches to content, fills the detail views, appends the
     * server answers to pictures, builds a 3-column answer grid with a spacing of 15, and wires
     * the edit, delete, add, cancel and save handlers.
     */
    private void setupViews() {
        Log.i("test2", "size=" + pictures.size());
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        fillDetail();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setLayoutManager(gridLayoutManager);
        int space = 15;
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(space);
        listRecyclerView.addItemDecoration(spacesItemDecoration);
        // Each server answer is wrapped with the two-argument constructor. previewAnswerPhotos and
        // submitAnswers treat these entries as remote URLs, not local paths.
        List<String> answerArray = detailResponse.getAnswer();
        for (String s : answerArray) {
            pictures.add(new PictrueModel(s, 2));
        }
        noAnswerText.setVisibility(pictures.size() > 0 ? View.GONE : View.VISIBLE);
        answerAdapter = new LianxiDetailAnswerAdapter(pictures, getActivity());
        listRecyclerView.setAdapter(answerAdapter);

        answerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // when the add button is present it is the last item and is not previewed
                previewAnswerPhotos(position, answerAdapter.getData().contains(addItem) ? adapter.getData().subList(0, adapter.getData().size() - 1) : adapter.getData());
            }
        });

        // Handles the two buttons inside a cell: the delete icon removes that photo and the add
        // cell opens the picker.
        answerAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == ResourceIds.IdRes2.item_jiaxiao_publish_img_delete) {
                    // After a removal, if the list has dropped to 8 entries and has no add entry,
                    // one add entry is appended at the end. Deleting one photo from a full grid of
                    // 9 therefore brings the add cell back. The contains check keeps the loop from
                    // appending more than one.
                    answerAdapter.remove(position);
                    if (answerAdapter.getData().size() == 8) {
                        for (int i = 0; i < answerAdapter.getData().size(); i++) {
                            if (!answerAdapter.getData().contains(addItem)) {
                                answerAdapter.addData(answerAdapter.getData().size(), addItem);
                            }
                        }
                    }
                } else if (view.getId() == ResourceIds.IdRes2.item_jiaxiao_publish_img_add) {
                    choosePhotos();
                }
            }
        });
        // allow_edit 0 hides the change button, the no-answer hint and the save bar. allow_edit 1
        // shows the change button and hands the detail to detailListener. Any other value leaves
        // these views unchanged.
        if (detailResponse.getAllow_edit() == 0) {
            changeAnswerView.setVisibility(View.INVISIBLE);
            noAnswerText.setVisibility(View.GONE);
            addAnswerLayout.setVisibility(View.GONE);
        } else if (detailResponse.getAllow_edit() == 1) {
            changeAnswerView.setVisibility(View.VISIBLE);
            detailListener.onDetailLoaded(detailResponse);
        }
        // Enters edit mode. It shows the delete icons and appends the add entry only while fewer
        // than 9 entries exist, so a full grid of 9 has no add cell.
        changeAnswerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerAdapter.setDeleteVisible(true);
                if (pictures.size() < 9) {
                    pictures.add(addItem);
                }
                answerAdapter.notifyDataSetChanged();
                changeAnswerView.setVisibility(View.INVISIBLE);
                noAnswerText.setVisibility(View.GONE);
                addAnswerLayout.setVisibility(View.VISIBLE);
            }
        });
        // Cancel discards local edits by reloading the answers from the server, not by restoring a
        // saved copy.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAnswers();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswers();
            }
        });
    }

    /**
     * Picture header inflated in setupResources and placed above the file list.
     */
    private View headerView;
    private RecyclerView headerRecyclerView;

    /**
     * Passes the resource file keys through TeacherUtils.buildPhotoUrls and opens the photo pager
     * at the tapped position.
     */
    private void previewHeaderPhotos(List<String> pictures, int position) {
        PhotoPagerActivity.start(getActivity(), TeacherUtils.buildPhotoUrls(getActivity(), pictures), position);
    }

    private void previewAnswerPhotos(int position, List<PictrueModel> answerPictures) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < answerPictures.size(); i++) {
            if (answerPictures.get(i).getType() == 0) {
                list.add("file://" + answerPictures.get(i).getUrl());
            } else {
                list.add(answerPictures.get(i).getUrl());
            }
        }
        PhotoPagerActivity.start(getActivity(), TeacherUtils.buildPhotoUrls(getActivity(), list), position);
    }

    /**
     * Limits the picker so the grid stays at 9 photos. The +1 offsets the add entry, which is
     * counted in the adapter size. For example, 5 photos plus the add entry give a size of 6, so 9
     * - 6 + 1 = 4 more picks are allowed. An empty or null list allows the full 9.
     * onActivityResult matches request code 1.
     */
    private void choosePhotos() {
        if (answerAdapter.getData() != null && answerAdapter.getData().size() > 0) {
            PhotoPicker.start(this, 9 - answerAdapter.getData().size() + 1, 1);
        } else {
            PhotoPicker.start(this, 9, 1);
        }
    }

    /**
     * Current time in the yyyy.MM.dd HH:mm pattern; fillDetail uses only its first four
     * characters, which hold the year.
     */
    private String formatNow() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        java.util.Date date = new Date(System.currentTimeMillis());
        return sdf.format(date);
    }

    /**
     * Fills the content, time range, course, teacher, type badge and question count. It then
     * builds the class/group target list, sets the answer section visibility and finishes in
     * setupResources. It returns early when no detail is held.
     */
    public void fillDetail() {

        StringBuilder sb = new StringBuilder();
        if (detailResponse == null) {
            return;
        }
        contentText.setText(detailResponse.getContent());
        String start_time = TeacherUtils.formatTime(detailResponse.getStart_time());
        String end_time = TeacherUtils.formatTime(detailResponse.getEnd_time());

        // The year is dropped only when start, end and now share the same first four characters.
        // In that case both strings lose their first five characters, the year and the character
        // after it. Otherwise both full strings are shown.
        if (start_time.substring(0, 4).equals(end_time.substring(0, 4)) && start_time.substring(0, 4).equals(formatNow().substring(0, 4))) {
            timeRangeText.setText(start_time.substring(5, start_time.length()) + " - " + end_time.substring(5, end_time.length()));
        } else {
            timeRangeText
                    .setText(start_time + " - "
                            + end_time);
        }
        classNameText.setText(detailResponse.getCourse_name());
        teacherNameText.setText(detailResponse.getTeacher_name() + "");
        typeText.setText(TeacherUtils.getTypeName(
                detailResponse.getType()));
        // Type name, text colour and background all come from TeacherUtils lookups on the same
        // type value, so the badge stays consistent for any type.
        typeText.setTextColor(getResources().getColor(TeacherUtils.getTypeColor(detailResponse.getType())));
        typeText
                .setBackgroundResource(TeacherUtils.getTypeBackground(detailResponse.getType()));

        // Type 3 has no question count; the answer section is hidden for this type further down as
        // well.
        if (detailResponse.getType() == 3) {
            subjectNumText.setVisibility(View.GONE);
        } else {
            subjectNumText.setText(detailResponse.getQuestion_num() + "题");
        }

        // Builds one ObjectListModel per target. A class with groups yields one entry per group,
        // named grade + class + group, with that group's id. A class without groups yields one
        // entry named grade + class, with group id -1. A grade whose class list is null or empty
        // adds nothing.
        if (detailResponse.getObject().getList().size() > 0) {
            List<ObjectListModel> objects = new ArrayList<>();
            for (LianxiDetailResponse.ObjectBean.ListBean gradeItem : detailResponse
                    .getObject().getList()) {
                String grade_name = gradeItem.getGrade_name();
                if (gradeItem.getClass_list() != null) {
                    if (gradeItem.getClass_list().size() > 0) {
                        for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean classItem : gradeItem.getClass_list()) {
                            String class_name = grade_name + classItem.getClass_name();
                            if (classItem.getGroup_list() != null && classItem.getGroup_list().size() > 0) {
                                for (LianxiDetailResponse.ObjectBean.ListBean.ClassListBean.GroupListBean groupListBean : classItem.getGroup_list()) {
                                    sb.append(class_name + groupListBean.getClass_group_name());
                                    sb.append("、");
                                    objects.add(new ObjectListModel(exerciseId, classItem.getClass_id(), groupListBean.getClass_group_id(), -1, class_name + groupListBean.getClass_group_name()));

                                }
                            } else {
                                sb.append(class_name);
                                sb.append("、");
                                objects.add(new ObjectListModel(exerciseId, classItem.getClass_id(), -1, -1, class_name));
                            }

                        }

                    }
                }

            }


            // Group "106" hides both the answer section and the grid, whatever the type or status.
            // Other groups hide the answer section only for type 3 and show it otherwise.
            if (groupId.equals("106")) {
                gridRecyclerView.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
            } else {
                if (detailResponse.getType() == 3) {
                    answerLayout.setVisibility(View.GONE);
                } else {
                    answerLayout.setVisibility(View.VISIBLE);
                }
                if (status == 1) {
                    gridRecyclerView.setVisibility(View.GONE);
                } else {
                    gridRecyclerView.setVisibility(View.GONE);
                }
            }
            // The listener is told only when at least one target was built.
            if (objects != null && objects.size() > 0) {
                objectListListener.onObjectListReady(objects);
            }
        }
        setupResources();
    }

    /**
     * Receives the class/group targets that fillDetail builds.
     */
    public interface ObjectListListener {
        void onObjectListReady(List<ObjectListModel> objectList);
    }

    /**
     * Receives the detail, but only when allow_edit is 1.
     */
    public interface DetailListener {
        void onDetailLoaded(LianxiDetailResponse response);
    }

    /**
     * Splits resources by file_type. Entries of type "picture" give their file keys to a header
     * grid, and every other entry goes to the file list. When the detail has any resources, the
     * file list is shown, with the picture header added if pictures exist; otherwise the list is
     * hidden.
     */
    private void setupResources() {
        List<String> picuresList = new ArrayList<>();
        final List<LianxiDetailResponse.ResourceBean> fileList = new ArrayList<>();
        for (LianxiDetailResponse.ResourceBean res : detailResponse.getResource()) {
            if (res.getFile_type().equals("picture")) {
                picuresList.add(
                        res.getFile_key());
            } else {
                fileList.add(res);
            }
        }

        if (detailResponse.getResource() != null && detailResponse.getResource().size() != 0) {
            fileRecyclerView.setVisibility(View.VISIBLE);
            fileAdapter = new LianxiFileAdapter(getActivity(), fileList);
            // The click handler reads from fileList, which holds only the non-picture resources,
            // so header pictures never reach openFileDialog.
            fileAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    LianxiDetailResponse.ResourceBean resource = fileList.get(position);
                    String pdfUrl = resource.getFile_key();
                    String file_type = resource.getFile_type();
                    // pdf, ppt and word files get .pdf, .ppt and .doc appended to the title used
                    // by the dialog and the opener; other types keep the bare title.
                    if ("pdf".equals(file_type)) {
                        openFileDialog(resource.getTitle() + ".pdf", String.valueOf(resource.getSha1()), pdfUrl, resource.getFile_type(), String.valueOf(resource.getFile_size()));
                    } else if ("ppt".equals(file_type)) {
                        openFileDialog(resource.getTitle() + ".ppt", String.valueOf(resource.getSha1()), pdfUrl, resource.getFile_type(), String.valueOf(resource.getFile_size()));
                    } else if ("word".equals(file_type)) {
                        openFileDialog(resource.getTitle() + ".doc", String.valueOf(resource.getSha1()), pdfUrl, resource.getFile_type(), String.valueOf(resource.getFile_size()));
                    } else {
                        openFileDialog(resource.getTitle(), String.valueOf(resource.getSha1()), pdfUrl, resource.getFile_type(), String.valueOf(resource.getFile_size()));
                    }
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            fileRecyclerView.setLayoutManager(linearLayoutManager);
            fileRecyclerView.setHasFixedSize(true);
            fileRecyclerView.setAdapter(fileAdapter);
            // A header is added only when pictures exist, so a resource list with files only shows
            // no picture grid.
            if (picuresList.size() > 0) {
                // pictures are shown as a grid header above the file list
                headerView = View.inflate(context, ResourceIds.LayoutRes2.item_second_lianxi_detail, null);
                setupHeaderPictures(headerView, picuresList);
                fileAdapter.addHeaderView(headerView);
            }
        } else {
            fileRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a 3-column grid with a spacing of 15 inside the header. A tap previews from the
     * adapter's own key list, starting at the tapped position.
     */
    private void setupHeaderPictures(View headerView, List<String> picuresList) {
        headerRecyclerView = (RecyclerView) headerView.findViewById(ResourceIds.IdRes2.item_second_lianxi_detail_rv);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        headerRecyclerView.setLayoutManager(gridLayoutManager);
        int space = 15;
        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(space);
        headerRecyclerView.addItemDecoration(spacesItemDecoration);
        pictureAdapter = new LianxiPictrueAdapter(picuresList, getActivity());
        headerRecyclerView.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                previewHeaderPhotos(adapter.getData(), position);
            }
        });
    }

    /**
     * Asks for confirmation before calling TeacherUtils.openFile; choosing cancel does nothing.
     * The caller has already converted sha1 and the file size to strings.
     */
    private void openFileDialog(final String title, final String sha1, final String pdfUrl, final String fileType, final String fileSize) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage("确定打开" + title + "?")
                .setNegativeText("取消")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TeacherUtils.openFile(getActivity(), pdfUrl, title, sha1, fileType, fileSize);
                    }
                }).create();
        confirmDialog.show();
    }

    /**
     * Turns the grid into upload jobs. Entries with item type 1 are skipped. Type 0 entries are
     * local paths: each gets a fresh upload URL and is marked as not connected, not uploaded and
     * not successful. All other entries are existing URLs, marked as successful and uploaded.
     * After the uploads succeed, uploadAnswer submits every job's URL.
     */
    private void submitAnswers() {
        uploadFiles = new ArrayList<>();
        // An empty grid only shows a message here; the empty upload list still reaches
        // uploadAnswer below.
        if (answerAdapter.getData() == null || answerAdapter.getData().size() == 0) {
            showSnackBar(listRecyclerView, "答案不能为空");
        } else {
            for (PictrueModel link : answerAdapter.getData()) {
                if (link.getItemType() == 1) {
                    continue;
                }
                if (link.getType() == 0) {
                    QiNiuFileModel cloud = new QiNiuFileModel();
                    cloud.setFrom(0);
                    cloud.setType(TeacherUtils.TYPE.IMG);
                    cloud.setPath(link.getUrl());
                    cloud.setHasConnected(false);
                    cloud.setIsuploaded(false);
                    cloud.setSuccessed(false);
                    cloud.setUrl(TeacherUtils.createUploadUrl(getActivity(), TeacherUtils.TYPE.IMG));
                    cloud.setFileHZ("jpg");
                    uploadFiles.add(cloud);
                } else {
                    QiNiuFileModel cloud = new QiNiuFileModel();
                    cloud.setFrom(1);
                    cloud.setType(TeacherUtils.TYPE.IMG);
                    cloud.setSuccessed(true);
                    cloud.setHasConnected(true);
                    cloud.setIsuploaded(true);
                    cloud.setUrl(link.getUrl());
                    cloud.setFileHZ("jpg");
                    uploadFiles.add(cloud);
                }

            }
        }

        // With no jobs, submission goes straight to the server, which then receives no answer_pic.
        if (uploadFiles == null || uploadFiles.size() == 0) {
            uploadAnswer();
        } else {
            // Before each attempt, any job not yet successful is reset to not uploaded.
            for (int i = 0; i < uploadFiles.size(); i++) {
                if (!uploadFiles.get(i).isSuccessed()) {
                    uploadFiles.get(i).setIsuploaded(false);
                }
            }

            // This waiting progress is dismissed here on partial failure; on success, uploadAnswer
            // shows its own progress and dismisses it in onAfter.
            showWaitingProgress();
            TeacherUtils.uploadToQiNiu(uploadFiles, null, new TeacherUtils.UploadCallback() {

                @Override
                public void onUploadFinished(List<QiNiuFileModel> files) {
                    // Submission goes ahead only if TeacherUtils.isAllUploaded reports success for
                    // the returned files. Otherwise nothing is sent and the user is asked to
                    // retry.
                    boolean isAllSuccess = TeacherUtils.isAllUploaded(files);
                    if (isAllSuccess) {
                        Logger.logMessage("start commit 2 own server");
                        uploadAnswer();
                    } else {
                        dismissProgress();
                        showSnackBar(listRecyclerView, "部分文件上传失败，请重试");
                    }
                }
            });
        }
    }

    /**
     * Posts the comma-joined answer URLs to exercise_new/edit_answer using the plain school
     * request, not the token request used for loading. Progress shows while the request runs, and
     * onAfter dismisses it.
     */
    private void uploadAnswer() {
        showProgress("提交中...", null);
        OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(getActivity(), "exercise_new/edit_answer");
        // answer_pic is left out when joinPictureUrls returns null for an empty upload list.
        if (!TextUtils.isEmpty(joinPictureUrls())) {
            builder.addParams("answer_pic", joinPictureUrls());
        }
        builder.addHeader("k12av", "1.1").
                addParams("exercise_id", String.valueOf(exerciseId)).
                with(this).build();
        builder.execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        onUploadSuccess(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showSnackBar(listRecyclerView, result.getMsg());
                    }

                    // On success the grid leaves edit mode: delete icons are hidden, the change
                    // button returns, the save bar hides and the add entry is removed.
                    // EventMessage 55 is then posted on the default EventBus.
                    public void onUploadSuccess(ws_ret result) {
                        showSnackBar(listRecyclerView, "上传成功");
                        answerAdapter.setDeleteVisible(false);
                        changeAnswerView.setVisibility(View.VISIBLE);
                        addAnswerLayout.setVisibility(View.GONE);
                        if (answerAdapter.getData().contains(addItem)) {
                            pictures.remove(addItem);
                        }
                        answerAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventMessage(55, null));
                    }
                });
    }

    /**
     * Joins the upload URLs with commas and cuts the trailing comma; for example, URLs a and b
     * give "a,b,", which becomes "a,b". Returns null for a missing or empty list.
     */
    private String joinPictureUrls() {
        if (uploadFiles == null || uploadFiles.size() == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < uploadFiles.size(); i++) {
            sb.append(uploadFiles.get(i).getUrl()).append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Handles two steps. A picker result with request code 1 starts LianXiCaiJianActivity with the
     * chosen paths under request code 10090. A result matching
     * LianXiPublishDailyActivity.cropRequestCode with result code 101 adds the cropped paths to
     * the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1 && data != null) {
                ArrayList<String> lists = data
                        .getStringArrayListExtra("extra_result_selection_path");
                // The selected paths are passed under the "lists" key, and the crop branch below
                // reads its result back under that same key.
                Intent cropIntent = new Intent(context, LianXiCaiJianActivity.class);
                cropIntent.putExtra("lists", lists);
                startActivityForResult(cropIntent, 10090);
            }
        } else if (requestCode == LianXiPublishDailyActivity.cropRequestCode && resultCode == 101) {
            // cropped photos are inserted before the add item
            ArrayList<String> list = data.getStringArrayListExtra("lists");
            // Each path is inserted at size - 1, before the last entry, so in edit mode the add
            // cell stays last.
            for (int i = 0; i < list.size(); i++) {
                answerAdapter.addData(answerAdapter.getData().size() - 1, new PictrueModel(list.get(i), 2, 0));
            }
            // Caps the grid at 9 by dropping the last entry. For example, 8 photos plus the add
            // entry make 9; one cropped photo makes 10, so the trailing add entry is removed and 9
            // photos remain.
            if (answerAdapter.getData().size() > 9) {
                answerAdapter.remove(answerAdapter.getData().size() - 1);
            }
        }
    }

    /**
     * Required by View.OnClickListener. The fragment's buttons use their own listeners set in
     * setupViews, so this body does nothing.
     */
    @Override
    public void onClick(View view) {

    }
}
