/*
 * Runs a two-step dialog inside one container view: first a question-picking child fragment, then,
 * after the next button, an add-type child fragment that replaces it. newInstance packs the
 * question list, the question map and five ids into the arguments. onCreateView reads the list and
 * map back and builds the layout, and showAddType hands the chosen question, the map and the ids
 * to the second step. Choosing a type in the second step dismisses the whole dialog.
 */
package com.elretra.manager.teachermodule.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.teachermodule.fragment.SelectAddTypeFragment;
import com.elretra.manager.teachermodule.fragment.SelectSubjectFragment;
import com.elretra.manager.teachermodule.response.DaoxueDetailDetailsModel;
import com.elretra.manager.teachermodule.response.LianxiDetailNetModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 为练习的题目添加微课: 先用滚轮选一道题, 再选添加方式(录屏、录像、链接、图片)
 */
public class SelectSubjectDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreateView, so they are set again after the dialog is
     * recreated.
     */
    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> children;
    private Map<String, DaoxueDetailDetailsModel.ListEntity> questionMap;
    private SelectSubjectFragment subjectFragment;
    private int containerId;

    public static SelectSubjectDialog newInstance(List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> children,
                                                  Map<String, DaoxueDetailDetailsModel.ListEntity> questionMap,
                                                  String courseId, String groupId, String gradeId, String classId, String exerciseId) {
        Bundle args = new Bundle();
        // The cast requires a list implementation that is Serializable; a list that is not makes
        // this throw ClassCastException.
        args.putSerializable("children", (Serializable) children);
        // The map is copied into a HashMap so the stored argument is Serializable whatever Map
        // type the caller passed.
        args.putSerializable("question_map", new HashMap<>(questionMap));
        args.putString("course_id", courseId);
        args.putString("group_id", groupId);
        args.putString("grade_id", gradeId);
        args.putString("class_id", classId);
        args.putString("exercise_id", exerciseId);
        SelectSubjectDialog dialog = new SelectSubjectDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        children = (List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>) getArguments().getSerializable("children");
        questionMap = (Map<String, DaoxueDetailDetailsModel.ListEntity>) getArguments().getSerializable("question_map");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        FrameLayout content = new FrameLayout(getActivity());
        // The container id is generated once and saved; reusing it after recreation lets the child
        // fragments the system restores find their container again.
        containerId = savedInstanceState != null ? savedInstanceState.getInt("container_id") : View.generateViewId();
        content.setId(containerId);
        layout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView nextButton = new TextView(getActivity());
        nextButton.setText("下一步");
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(Color.parseColor("#4a90e2"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps the second step from being opened again over itself.
                nextButton.setVisibility(View.GONE);
                showAddType();
            }
        });
        layout.addView(nextButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        // A restored dialog keeps its question step; restored at the way of adding, that step has lost its question
        // and listener, so the question is chosen again.
        subjectFragment = (SelectSubjectFragment) getChildFragmentManager().findFragmentByTag("subject");
        if (subjectFragment == null) {
            subjectFragment = SelectSubjectFragment.newInstance(children);
            // The tag is what the lookup above matches.
            getChildFragmentManager().beginTransaction().replace(containerId, subjectFragment, "subject").commit();
        }
        return layout;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container_id", containerId);
    }

    private void showAddType() {
        Bundle args = getArguments();
        SelectAddTypeFragment addTypeFragment = SelectAddTypeFragment.newInstance(args.getString("course_id"),
                args.getString("group_id"), args.getString("grade_id"), args.getString("class_id"), args.getString("exercise_id"));
        // Reads the selection from the question step at the moment of the tap, so subjectFragment
        // has to be the fragment that is shown.
        addTypeFragment.setData(subjectFragment.getSelectedChild(), questionMap);
        addTypeFragment.setListener(new SelectAddTypeFragment.TypeSelectListener() {
            @Override
            public void onTypeSelected() {
                // Dismissing the dialog also closes both steps, since they are its child
                // fragments.
                dismiss();
            }
        });
        // Replacing the question step removes it from the container; its selection was already
        // passed on above.
        getChildFragmentManager().beginTransaction().replace(containerId, addTypeFragment).commit();
    }
}
