package com.elretra.manager.teachermodule.activity;

import com.elretra.manager.parentmodule.activity.WebViewActivity;

/**
 * The AI error-book page: a web page opened on "url".
 */
public class WebViewAiCuotiActivity extends WebViewActivity {
}
