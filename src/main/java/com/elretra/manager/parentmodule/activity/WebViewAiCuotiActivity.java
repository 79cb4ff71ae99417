package com.elretra.manager.parentmodule.activity;

/**
 * 爱错题: the AI wrong-question book page, opened from the home grid (function 69) with the
 * "title" and "url" extras, shown in the plain web container.
 */
public class WebViewAiCuotiActivity extends WebViewNormalActivity {
}
