package com.elretra.manager.teachermodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.teachermodule.R;

/**
 * Details of an intra-school notice ("id"), shown like a home-school notice under its own title.
 */
@Route(path = "/teacher/XiaoNeiDetailsActivity")
public class XiaoNeiDetailsActivity extends JiaXiaoDetailsActivity {

    @Override
    public void initData() {
        super.initData();
        // Runs after super.initData, so this is the last title set here.
        titleText.setText(getString(R.string.function_xiaonei));
    }
}
