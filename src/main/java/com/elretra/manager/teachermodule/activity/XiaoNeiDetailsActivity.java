package com.elretra.manager.teachermodule.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Details of an intra-school notice ("id"), shown like a home-school notice.
 */
@Route(path = "/teacher/XiaoNeiDetailsActivity")
public class XiaoNeiDetailsActivity extends JiaXiaoDetailsActivity {
}
