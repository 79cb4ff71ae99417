/*
 * Shows a search page whose button puts a notice list fragment into the content container, with
 * arguments built from the typed text. The "mFunction" extra, read once in initData, picks which
 * list fragment is built. Every tap builds a fresh fragment and replaces the previous one, so only
 * the latest search is shown.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;
import android.widget.EditText;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.JiaXiaoIndexFragment;
import com.elretra.manager.teachermodule.fragment.XiaoNeiIndexFragment;

/**
 * Searches home-school notices ("mFunction" 1) or school notices (otherwise) by keyword.
 */
public class JiaXiaoSearchActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiaxiao_search;
    }

    @Override
    public void initData() {
        final int function = getIntent().getIntExtra("mFunction", -1);
        final EditText searchEdit = findView(R.id.search_edit);
        IconTextView backButton = findView(R.id.normal_topbar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "mFunction" 1 picks the home-school list; any other value, including the -1
                // default when the extra is absent, picks the other list.
                JiaXiaoIndexFragment fragment = function == 1 ? JiaXiaoIndexFragment.newInstance() : XiaoNeiIndexFragment.newInstance();
                // The text is trimmed, so a search of only spaces passes an empty keyword rather
                // than being refused.
                fragment.setArguments(JiaXiaoIndexFragment.keywordArgs(searchEdit.getText().toString().trim()));
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }
        });
    }
}
