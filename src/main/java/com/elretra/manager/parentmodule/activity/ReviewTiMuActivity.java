package com.elretra.manager.parentmodule.activity;

import com.elretra.manager.commonmodule.utils.Utils;

/**
 * Review of the course's wrong questions chosen on WrongReviseActivity (time range, count mode and
 * limit), shown as the school's review web page in WebViewActivity.
 */
public class ReviewTiMuActivity extends WebViewActivity {

    @Override
    public void initData() {
        // These extras are set on the intent before super.initData(), which shows this page under
        // the course name.
        getIntent().putExtra("title", getIntent().getStringExtra("course_name"));
        getIntent().putExtra("url", Utils.getBaseUrl() + "app/error_book/review?course_id=" + getIntent().getStringExtra("course_id")
                + "&range=" + getIntent().getStringExtra("range") + "&type=" + getIntent().getStringExtra("type")
                + "&limit=" + getIntent().getStringExtra("limit"));
        super.initData();
    }
}
