/*
 * Lists two account actions in a plain list and opens the matching screen when a row is tapped.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.teachermodule.R;

/**
 * 账号与安全: opens the screens that change the account's phone number and e-mail.
 */
public class AccountSafeActivity extends BaseActivity {
    private static final String[] ITEMS = {"修改手机号", "修改邮箱"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_plain_list;
    }

    @Override
    public void initData() {
        ((TextView) findView(R.id.plain_title)).setText("账号与安全");
        ListView list = findView(R.id.plain_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ITEMS));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions follow ITEMS: position 0 opens ChangePhoneActivity and any other
                // row opens ChangeEmailActivity, so a new entry in ITEMS needs its own branch
                // here.
                openActivity(position == 0 ? ChangePhoneActivity.class : ChangeEmailActivity.class);
            }
        });
    }
}
