/*
 * Shows one guided-study lesson page by turning its own launch extras into the "title" and "url"
 * extras of the web activity it extends, and posts an EventMessage2 with code 10100 on the default
 * EventBus when destroyed.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 导学课时：显示一个课时（course_id）的导学网页；离开时发 10100 让导学列表刷新。
 */
public class DaoXueClassActivity extends WebViewNormalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("title", intent.getStringExtra("toolbar_title"));
        intent.putExtra("url", Utils.getBaseUrl() + "app/guiding/student/curricula?curricula_id="
                + intent.getStringExtra("course_id") + "&class_id=" + intent.getStringExtra("class_id")
                + "&type=" + intent.getIntExtra("type", 0) + "&exist_subject=" + intent.getStringExtra("exist_subject")
                + "&is_toa=" + intent.getStringExtra("is_toa"));
        // The extras are written first so they are already on the intent when the superclass's
        // onCreate runs; a missing string extra is appended as the text "null".
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted after super.onDestroy, on every destroy of this activity.
        EventBus.getDefault().post(new EventMessage2(10100));
    }
}
