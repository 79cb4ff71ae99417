/*
 * Extends BaseActivity, reporting layout id 0 and doing nothing when initData is called.
 */
package com.elretra.manager.teachermodule.activity;

import com.elretra.manager.commonmodule.BaseActivity;

/**
 * 学生请假列表
 */

public class StudentQingJiaListActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData() {

    }
}
