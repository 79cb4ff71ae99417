/*
 * Shows one student's answer sheet for a guided-study item. initData reads the course, class and
 * is_toa extras and a serialized student entry, titles the page with the student's name, wires
 * pull-to-refresh and calls loadAnswers. loadAnswers requests answer_details for that student. On
 * success the response is stored in paper and showPaper runs: it copies the paper's image URLs
 * into imageUrls and binds a fixed four-row list. The rows are a static header, a two-column grid
 * of per-question results, a three-column grid of answer images that opens a photo pager, and the
 * student's feedback. Pulling to refresh and tapping the empty view both rerun loadAnswers.
 */
package com.elretra.manager.teachermodule.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoxueStuDajuanModel;
import com.elretra.manager.teachermodule.response.UnfinishStuResponse;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生答卷页面
 */

public class DaoxueStuDajuanActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private MultiStateView stateView;
    private RecyclerView recyclerView;
    /**
     * Pull-to-refresh container. Load more is turned off in initRefresh, and the request's onAfter
     * stops the spinner.
     */
    private MaterialRefreshLayout refreshLayout;
    private BaseAdapter adapter;

    private String curriculaId;
    private String classId;
    private String isToa;
    private List<UnfinishStuResponse> unfinishedStudents = new ArrayList<UnfinishStuResponse>();
    /**
     * Student passed in the "model" extra. It must be present, because the title, the student_id
     * parameter and row 3's feedback all read from it.
     */
    private UnfinishStuResponse.ListEntity student = null;
    /**
     * Latest answer_details response. It is replaced on every success and read by every bind, so
     * the rows always show the most recent load.
     */
    private DaoxueStuDajuanModel paper = null;
    /**
     * Image URLs handed to the photo pager. showPaper rebuilds them from paper.getSubject(), so a
     * tile's grid position matches its index here.
     */
    ArrayList<String> imageUrls = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_daoxue_list_hui;
    }

    @Override
    public void initViews() {
        titleView = findView(ResourceIds.id.normal_topbar_title);
        backButton = findView(ResourceIds.id.normal_topbar_back);
        stateView = findView(ResourceIds.id.daoxue_list_index_mv);
        recyclerView = findView(ResourceIds.id.daoxue_list_index_rv);
        refreshLayout = findView(ResourceIds.id.daoxue_list_class_refresh);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The intent's course_id extra is what loadAnswers sends as curricula_id.
        curriculaId = getIntent().getStringExtra("course_id");
        isToa = getIntent().getStringExtra("is_toa");
        student = (UnfinishStuResponse.ListEntity) getIntent().getSerializableExtra("model");
        classId = getIntent().getStringExtra("class_id");
        titleView.setText(student.getStudent_name() + " 答卷");

        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The refresh listener is wired before the first load, so pulling to refresh goes through
        // the same loadAnswers path.
        initRefresh();
        loadAnswers();
    }

    private void initRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadAnswers();
            }
        });
    }

    private void showEmptyView() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyView = (LinearLayout) stateView.findViewById(ResourceIds.id.empty_root_layout);
        TextView textViewEmpty = (TextView) stateView.findViewById(ResourceIds.id.empty_text);
        textViewEmpty.setText("暂无数据,点击重新加载");
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadAnswers();
            }
        });
    }

    /**
     * Can be called again at any time, because the request is rebuilt from the current fields.
     * onAfter stops the refresh indicator.
     */
    public void loadAnswers() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        HttpRequests.createSchoolTokenRequest(this, "guiding_new/student/answer_details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", curriculaId)
                .addParams("student_id", String.valueOf(student.getStudent_id()))
                .addParams("is_toa", isToa)
                .addParams("class_id", classId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueStuDajuanModel>>() {
                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onSuccess(BaseModel<DaoxueStuDajuanModel> o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onNoData(ws_ret failedRet) {
                        showEmptyView();
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefreshing();
                    }

                    public void handleSuccess(BaseModel<DaoxueStuDajuanModel> listBaseModel) {
                        paper = listBaseModel.getData();
                        showPaper();
                    }
                });
    }

    private void showPaper() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Clearing before refilling keeps URLs from an earlier load out of the list the pager
        // uses. An empty list needs nothing.
        if (imageUrls == null || imageUrls.size() == 0) { //先清空图片链接地址
        } else {
            imageUrls.clear();
        }
        // Copies each subject URL in order, so imageUrls and the image grid in row 2 share
        // indexes.
        for (int i = 0; i < paper.getSubject().size(); i++) {
            imageUrls.add(paper.getSubject().get(i));
        }
        // The outer adapter is built only once. On later loads, notifyDataSetChanged rebinds all
        // four rows, and rows 1 and 2 then get new inner adapters over the new paper.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    // The position selects the section, using the same numbering as getLayoutId
                    // below.
                    switch (position) {
                        // Row 0's layout has nothing to bind.
                        case 0:

                            break;
                        // Row 1 lists each question's result in a two-column grid, numbered from
                        // 1.
                        case 1: {
                            RecyclerView choiceRv = holder.getView(ResourceIds.id.item_daoxue_dajuan_rv);
                            choiceRv.setLayoutManager(new GridLayoutManager(DaoxueStuDajuanActivity.this, 2));
                            choiceRv.setHasFixedSize(true);
                            choiceRv.setAdapter(new BaseAdapter() {
                                @Override
                                protected void onBindItem(BaseViewHolder holder, int position1) {
                                    TextView order = holder.getView(ResourceIds.id.item_daoxue_dajuan_ti);
                                    TextView answer = holder.getView(ResourceIds.id.item_daoxue_dajuan_timu);
                                    order.setText(String.valueOf(position1 + 1));
                                    // Type 1 questions show the student's own answer text, while
                                    // every other type shows a fixed word for right, wrong or
                                    // unanswered. In both cases an is_right of "1" is coloured
                                    // green, "0" red, and anything else, including null, grey.
                                    if (paper.getQuestions().get(position1).getType() == 1) {
                                        answer.setText(paper.getQuestions().get(position1).getAnswer());
                                        if ("1".equals(paper.getQuestions().get(position1).getIs_right())) { //全对
                                            answer.setBackgroundColor(Color.parseColor("#53d548"));
                                        } else if ("0".equals(paper.getQuestions().get(position1).getIs_right())) { //错题
                                            answer.setBackgroundColor(Color.parseColor("#ef003b"));
                                        } else { //未答
                                            answer.setBackgroundColor(Color.parseColor("#cccccc"));
                                        }
                                    } else {
                                        if ("1".equals(paper.getQuestions().get(position1).getIs_right())) { //全对
                                            answer.setText("答对");
                                            answer.setBackgroundColor(Color.parseColor("#53d548"));
                                        } else if ("0".equals(paper.getQuestions().get(position1).getIs_right())) { //错题
                                            answer.setText("答错");
                                            answer.setBackgroundColor(Color.parseColor("#ef003b"));
                                        } else { //未答
                                            answer.setText("未答");
                                            answer.setBackgroundColor(Color.parseColor("#cccccc"));
                                        }
                                    }


                                }

                                @Override
                                protected int getLayoutId(int position1) {
                                    return ResourceIds.layout.item_daoxue_dajuan_2_timu;
                                }

                                @Override
                                public int getItemCount() {
                                    return paper.getQuestions().size();
                                }
                            });
                        }

                        break;
                        // Row 2 reuses row 1's layout but shows the answer images in three
                        // columns.
                        case 2: {
                            RecyclerView topicRv = holder.getView(ResourceIds.id.item_daoxue_dajuan_rv);
                            topicRv.setLayoutManager(new GridLayoutManager(DaoxueStuDajuanActivity.this, 3));
                            topicRv.setHasFixedSize(true);
                            BaseAdapter topicAdapter = new BaseAdapter() {
                                @Override
                                protected void onBindItem(BaseViewHolder holder, int position) {
                                    SimpleDraweeView topic = holder.getView(ResourceIds.id.item_daoxue_dajuan_img);
                                    // Each tile loads a resized copy of its URL, sized by the
                                    // view's current width and height.
                                    topic.setImageURI(Utils.parseUri(Utils.getSizedImageUrl(DaoxueStuDajuanActivity.this, paper.getSubject().get(position), topic.getWidth(), topic.getHeight(), Utils.IMGTYPE.WH)));

                                }

                                @Override
                                protected int getLayoutId(int position) {
                                    return ResourceIds.layout.item_daoxue_dajuan_2_img;
                                }

                                @Override
                                public int getItemCount() {
                                    return paper.getSubject().size();
                                }
                            };
                            // Tapping a tile opens the pager over all the images, starting at the
                            // tapped index, e.g. the third tile opens at position 2.
                            topicAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    PhotoPagerActivity.start(DaoxueStuDajuanActivity.this, TeacherUtils.buildPhotoList(DaoxueStuDajuanActivity.this, imageUrls), position);
                                }
                            });
                            topicRv.setAdapter(topicAdapter);
                        }
                        break;
                        // Row 3 shows the feedback stored on the student entry from the intent,
                        // not on the response. It falls back to the placeholder text when that
                        // feedback is null or empty.
                        case 3:
                            TextView questionTv = holder.getView(ResourceIds.id.item_daoxue_dajuan_wenti);
                            questionTv.setText(TextUtils.isEmpty(student.getFeedback()) ? "暂无反馈" : student.getFeedback());
                            break;
                        default:

                            break;
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // Rows 1 and 2 share one layout because both hold an inner RecyclerView with
                    // the same id.
                    switch (position) {
                        case 0:
                            return ResourceIds.layout.item_daoxue_dajuan_1;
                        case 1:
                        case 2:
                            return ResourceIds.layout.item_daoxue_dajuan_2;
                        case 3:
                            return ResourceIds.layout.item_daoxue_dajuan_3;
                    }
                    // Reached only for positions past 3, which the fixed count of 4 rules out.
                    return 0;
                }

                @Override
                public int getItemCount() {
                    return 4;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else adapter.notifyDataSetChanged();

    }
}
