/*
 * Lists, class by class, the students who have or have not read a notice. initData reads the
 * "TYPE" extra, defaulting to 10, to choose the title and to cast the "unread" extra as a
 * ReadEntity or an UnreadEntity. It then merges that entity's class_list and take_class_list into
 * one list. A CommonAdapter shows one row per class: the class name and its students' names
 * joined.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Students of a notice by class: who has not read it (TYPE 10, "unread" an UnreadEntity) or who
 * has (TYPE 11, "unread" a ReadEntity).
 */
public class UnReadActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_unread;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        RecyclerView recyclerView = findView(R.id.recycler);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both branches fill this one list, so the ReadEntity lists are added as
        // UnreadEntity.ClassListEntity items.
        List<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity> classes = new ArrayList<>();
        // Any TYPE other than 11, including a missing one, takes the unread branch.
        if (getIntent().getIntExtra("TYPE", 10) == 11) {
            titleView.setText("已读");
            JiaXiaoDetailsModel.ReadEntity read = (JiaXiaoDetailsModel.ReadEntity) getIntent().getSerializableExtra("unread");
            // A missing entity or a missing list only leaves fewer rows. Entries from class_list
            // come first, then those from take_class_list.
            if (read != null && read.getClass_list() != null) classes.addAll(read.getClass_list());
            if (read != null && read.getTake_class_list() != null) classes.addAll(read.getTake_class_list());
        } else {
            titleView.setText("未读");
            JiaXiaoDetailsModel.UnreadEntity unread = (JiaXiaoDetailsModel.UnreadEntity) getIntent().getSerializableExtra("unread");
            if (unread != null && unread.getClass_list() != null) classes.addAll(unread.getClass_list());
            if (unread != null && unread.getTake_class_list() != null) classes.addAll(unread.getTake_class_list());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new CommonAdapter<JiaXiaoDetailsModel.UnreadEntity.ClassListEntity>(this, R.layout.item_unread_class, classes) {
            @Override
            public void convert(ViewHolder holder, JiaXiaoDetailsModel.UnreadEntity.ClassListEntity item) {
                // "、" goes only between names, so students A, B and C give "A、B、C". A class with a
                // null list shows an empty line.
                StringBuilder names = new StringBuilder();
                if (item.getList() != null) {
                    for (JiaXiaoDetailsModel.UnreadEntity.ClassListEntity.ListEntity student : item.getList()) {
                        if (names.length() > 0) names.append("、");
                        names.append(student.getStudent_name());
                    }
                }
                holder.setText(R.id.tv_class_name, item.getClass_name());
                holder.setText(R.id.tv_content, names.toString());
            }
        });
    }
}
