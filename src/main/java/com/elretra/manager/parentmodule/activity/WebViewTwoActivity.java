package com.elretra.manager.parentmodule.activity;

/**
 * Opens the "url" extra in a web page (a micro-lesson file that is not cached locally); the page
 * handling is WebViewActivity's.
 */
public class WebViewTwoActivity extends WebViewActivity {
}
