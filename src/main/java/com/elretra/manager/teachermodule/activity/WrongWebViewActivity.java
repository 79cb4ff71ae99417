/*
 * Opens the shared WebViewActivity on the server's wrong-answer statistics page. It builds the
 * "title" and "url" extras from the caller's exercise, class, grade and class group ids and the
 * score type.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.os.Bundle;

import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.parentmodule.activity.WebViewActivity;

/**
 * The class's wrong answers to an exercise: the server's page for the exercise and class the
 * caller names.
 */
public class WrongWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written into the intent before super.onCreate, so they are in place when
        // the parent starts.
        Intent intent = getIntent();
        intent.putExtra("title", "错题统计");
        // A missing string extra appears in the URL as the text "null", and a missing score_type
        // as -1.
        intent.putExtra("url", Utils.getBaseUrl() + "app/exercise/app_exercise/wrong_students?exercise_id="
                + intent.getStringExtra("exercise_id") + "&class_id=" + intent.getStringExtra("class_id")
                + "&grade_id=" + intent.getStringExtra("grade_id") + "&class_group_id=" + intent.getStringExtra("class_group_id")
                + "&score_type=" + intent.getIntExtra("score_type", -1));
        super.onCreate(savedInstanceState);
    }
}
