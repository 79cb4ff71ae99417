/*
 * Shows one student's answer sheet, read from the intent as a serialized entry under
 * "student_answer". The screen holds a heading with the name, a correctness rate, a three-column
 * grid with one cell per answer, and a three-column grid of pictures. initData reads the student
 * first, and showSummary then fills the text, the answer grid and the picture grid, so every later
 * step relies on student being set. Tapping a picture turns the adapter's data into an array
 * through TeacherUtils and opens PhotoPagerActivity at the tapped index.
 */
package com.elretra.manager.teachermodule.activity;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.adapter.LianxiPictrueAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeTangFinishStateNewModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：课堂作答详情
 */

public class KeTangFinishDetailActivity extends BaseActivity {
    TextView nameView;
    TextView rateView;
    RecyclerView answersView;
    RecyclerView picturesView;
    MarqueeTextView titleView;
    IconTextView backButton;
    KeTangFinishStateNewModel.ListEntity student;
    private LianxiPictrueAdapter pictureAdapter;
    /**
     * Replaced in showSummary by the student's own answer list, or by an empty list when that is
     * null, so the grid can always ask for its size.
     */
    private List<Integer> answers = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketang_finish_detail;
    }

    @Override
    public void initView() {
        nameView = findView(ResourceIds.IdRes2.child_user);
        rateView = findView(ResourceIds.IdRes2.child_rate);
        answersView = findView(ResourceIds.IdRes2.rv_list);
        picturesView = findView(ResourceIds.IdRes2.rv_list_img);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        student = (KeTangFinishStateNewModel.ListEntity) getIntent().getSerializableExtra("student_answer");
        setTitle(student.getStudent_name());
        showSummary();
    }

    private void showSummary() {
        nameView.setText(student.getStudent_name() + "的答卷");
        String rateText;
        // right_rate is read as a fraction, and the cast to int truncates. For example, "0.756"
        // gives 75.6, which becomes 75 and is shown as "75%".
        double rate = Double.parseDouble(student.getRight_rate());
        int rateNumber = (int) (rate * 100);
        answers = student.getAnswers();
        if (TextUtils.isEmpty(String.valueOf(rateNumber))) {
            rateText = "- -";
        } else if (rateNumber == 0 && (answers == null || answers.size() == 0)) {
            rateText = "- -";
        } else {
            rateText = rateNumber + "%";
        }
        rateView.setText(rateText);
        // This check comes after the rate text is chosen, because that step needs to tell a null
        // answer list apart from a non-empty one.
        if (answers == null) {
            answers = new ArrayList<>();
        }
        setupAnswerGrid(answersView, answers);
        setupPictures();
    }

    private void setupAnswerGrid(final RecyclerView view, final List<Integer> result) {
        // Three spans fill the grid row by row, so position 3, the fourth answer, starts the
        // second row.
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 3);
        // Auto-measure lets the RecyclerView size itself from its children, so the grid grows with
        // the number of answer rows.
        layoutManager.setAutoMeasureEnabled(true);
        view.setLayoutManager(layoutManager);
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                RelativeLayout rootLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.root_layout);
                TextView stateView = (TextView) holder.getView(ResourceIds.IdRes2.state);
                // State 1 is shown as correct and 0 as wrong; any other value, such as -1, is
                // shown as unanswered. Labels count from 1, so position 0 with state 1 reads "1、
                // 正确".
                int state = result.get(position);
                if (state == 1) {
                    rootLayout.setBackgroundColor(Color.parseColor("#E9F8D3"));
                    stateView.setTextColor(Color.parseColor("#88D10f"));
                    stateView.setText((position + 1) + "、 正确");
                } else if (state == 0) {
                    rootLayout.setBackgroundColor(Color.parseColor("#FcEcf0"));
                    stateView.setTextColor(Color.parseColor("#E75F80"));
                    stateView.setText((position + 1) + "、 错误");
                } else {
                    rootLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    stateView.setTextColor(Color.parseColor("#4A4A4A"));
                    stateView.setText((position + 1) + "、 未答");

                }
            }

            @Override
            protected int getLayoutId(int position) {
                return ResourceIds.LayoutRes2.item_finish_state_item;
            }

            @Override
            public int getItemCount() {
                // Reads the list passed in, which showSummary has already turned into a non-null
                // list.
                return result.size();
            }
        };
        view.setAdapter(adapter);
    }

    private void setupPictures() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picturesView.setLayoutManager(layoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        picturesView.addItemDecoration(decoration);
        // The picture list from the student is handed straight to the adapter, and later taps read
        // it back through adapter.getData().
        pictureAdapter = new LianxiPictrueAdapter(student.getPic(), this);
        picturesView.setAdapter(pictureAdapter);
        pictureAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The whole picture list is passed along with the tapped index, so the pager opens
                // on that picture and can swipe through the others.
                previewPhoto(adapter.getData(), position);
            }
        });
    }

    private void previewPhoto(List<String> pictures, int position) {
        // position is used as the start index in the returned array, so this relies on
        // getPhotoUrls keeping the order of the adapter's data.
        String[] list = TeacherUtils.getPhotoUrls(this, pictures);
        PhotoPagerActivity.start(this, list, position);
    }
}
