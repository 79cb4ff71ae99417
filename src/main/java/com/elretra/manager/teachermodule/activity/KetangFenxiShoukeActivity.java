/*
 * Shows the teacher's teaching statistics: one request fetches the lesson count, total teaching
 * time in minutes and a rank, then fills four labels. Total time is split into whole hours and
 * leftover minutes, and the minutes label is hidden when nothing is left over. Each label pairs a
 * number with a unit suffix, and the number is drawn larger than the suffix.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KetangFenxiTongjiModel;

public class KetangFenxiShoukeActivity extends BaseActivity {


    private MarqueeTextView titleView;
    private IconTextView backButton;
    private TextView totalCountView;
    private TextView totalHoursView;
    private TextView extraMinutesView;
    private TextView rankView;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketangfenxi_shouke;
    }

    @Override
    public void initViews() {
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);

        totalCountView = (TextView) findView(ResourceIds.IdRes2.one_num1);
        totalHoursView = (TextView) findView(ResourceIds.IdRes2.one_num2);
        extraMinutesView = (TextView) findView(ResourceIds.IdRes2.one_num2_2);
        rankView = (TextView) findView(ResourceIds.IdRes2.one_num3);

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KetangFenxiShoukeActivity.this.onBackPressed();
            }
        });
        titleView.setText("授课统计");
        loadStatistics();
    }

    private void loadStatistics() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "lesson_record/statistics")
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<KetangFenxiTongjiModel>>() {
            @Override
            public void onSuccess(BaseModel<KetangFenxiTongjiModel> model) {
                handleStatistics(model);
            }

            public void handleStatistics(BaseModel<KetangFenxiTongjiModel> model) {
                // Integer division and remainder split the minutes, for example a total of 135
                // gives 2 hours and 15 minutes, while 120 gives 2 hours and 0 minutes.
                int totalHours = model.getData().getTotal_time() / 60;
                int extraMins = model.getData().getTotal_time() % 60;

                // The split index is the digit count of the number, so only the number part of
                // "12次" (the first two characters) is enlarged.
                totalCountView.setText(buildUnitSpan(model.getData().getTotal_num() + "次", String.valueOf(model.getData().getTotal_num()).length()));
                totalHoursView.setText(buildUnitSpan(totalHours + "小时", String.valueOf(totalHours).length()));
                if (extraMins == -1 || extraMins == 0) {//没有额外的分钟数
                    // Removes the minutes label from layout entirely, so a whole number of hours
                    // reads as just the hours value.
                    extraMinutesView.setVisibility(View.GONE);
                } else {
                    extraMinutesView.setVisibility(View.VISIBLE);
                    extraMinutesView.setText(buildUnitSpan(extraMins + "分钟", String.valueOf(extraMins).length()));
                }
                rankView.setText(buildUnitSpan(model.getData().getRank() + "名", String.valueOf(model.getData().getRank()).length()));
            }


            @Override
            public void onAfter() {
                // Closes the loading indicator after success or failure.
                dismissLoading();
            }

            @Override
            public void onFail(ws_ret retInfo) {
            }
        });
    }

    /**
     * Enlarges characters from 0 up to splitIndex (exclusive) to 1.4 times the base size; the rest
     * of the string keeps its normal size.
     */
    private SpannableString buildUnitSpan(String raw, int splitIndex) {
        SpannableString spannableString = new SpannableString(raw);
        spannableString.setSpan(new RelativeSizeSpan(1.4f), 0, splitIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
