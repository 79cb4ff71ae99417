/*
 * Shows the child items of one question both as a list and as a wheel of their numbers, and hands
 * back the child picked on the wheel. newInstance serializes the child list into the arguments,
 * and afterView reads it back and fills the list and the wheel from it in the same order.
 * getSelectedChild maps the wheel's current index straight to that list, which is valid only after
 * afterView has run.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.teachermodule.adapter.SelectSubjectAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailNetModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;
import com.elretra.manager.teachermodule.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectSubjectFragment extends BaseFragment implements View.OnClickListener {

    RecyclerView recyclerView;

    WheelView wheelView;

    private SelectSubjectAdapter adapter;

    /**
     * Filled from the arguments in afterView; it stays null until then.
     */
    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> children;
    private LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity selectedChild;

    /**
     * The wheel labels were built from children in order, so the wheel index equals the list
     * index.
     */
    public LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity getSelectedChild() {

        selectedChild = children.get(wheelView.getSeletedIndex());
        return selectedChild;

    }


    public static SelectSubjectFragment newInstance(List<LianxiDetailNetModel.QuestionEntity
            .ListEntity.ChildEntity> children) {

        Bundle args = new Bundle();
        // The cast needs a serializable list implementation such as ArrayList, or it throws
        // ClassCastException.
        args.putSerializable("child_list", (Serializable) children);
        SelectSubjectFragment fragment = new SelectSubjectFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public int viewById() {
        return ResourceIds.layout.fragment_select_subject_layout;
    }

    @Override
    public void bindView(View v) {
        recyclerView = (RecyclerView) $(v, ResourceIds.id.rv_list);
        wheelView = (WheelView) $(v, ResourceIds.id.main_wv);
    }

    @Override
    public void afterView() {
        children = (List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity>) getArguments()
                .getSerializable
                        ("child_list");

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Gap between list rows, given to SpacesItemDecoration as 5.
        SpacesItemDecoration decoration = new SpacesItemDecoration(5);
        recyclerView.addItemDecoration(decoration);
        adapter = new SelectSubjectAdapter(children);
        recyclerView.setAdapter(adapter);
        wheelView.setOffset(1);

        List<String> items = new ArrayList<>();
        // One label per child, its number, in the same order as children, which keeps the wheel
        // and the list aligned.
        for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity child : children) {
            items.add(child.getNumber());
        }
        wheelView.setItems(items);
        // Nothing reacts to wheel changes; the selection is read on demand through
        // getSelectedChild.
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

            @Override
            public void onSelected(int position, String title) {

            }
        });


    }

}
