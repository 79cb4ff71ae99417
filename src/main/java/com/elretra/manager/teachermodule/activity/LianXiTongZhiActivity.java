/*
 * Notification-setting page that returns the teacher's choice to its caller through setResult and
 * then finishes. The "kind" extra is 1 for an immediate notice and 0 for later. A kind of 2 means
 * a scheduled time and also carries the formatted "time" text and "push_date" in whole seconds.
 * initData restores the previous choice's checkmark and builds the time picker, which opens only
 * when the scheduled row is tapped. The kind-2 result is sent from the picker callback, not from
 * onClick.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description: 练习通知页面
 */
public class LianXiTongZhiActivity extends BaseActivity implements View.OnClickListener {

    ImageView imgLiji;
    ImageView imgDingshi;
    ImageView imgShaohou;
    TextView timeText;
    LinearLayout linearLiji;
    LinearLayout linearDingshi;
    LinearLayout linearShaohou;


    private IconTextView backIcon;
    private IconTextView rightIcon;
    private MarqueeTextView titleText;

    private int kind;
    private TimePickerView timePicker;
    private String time;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId() == R.id.linear_liji) {
            // selectKind only updates the checkmark just before finish; the caller receives the
            // result extras.
            selectKind(1);
            Intent intent = new Intent();
            intent.putExtra("kind", 1);
            setResult(RESULT_OK, intent);
            finish();
        } else if (view.getId() == R.id.linear_dingshi) {
            // Only shows the picker; nothing is returned until a time is chosen, and cancelling
            // leaves the page open with the old selection.
            timePicker.setTitle("选择时间");
            timePicker.show();
        } else if (view.getId() == R.id.linear_shaohou) {
            selectKind(0);
            Intent intent = new Intent();
            intent.putExtra("kind", 0);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_tongzhi;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightIcon = (IconTextView) findView(R.id.normal_topbar_right2);

        imgLiji = (ImageView) findView(R.id.img_liji);
        imgDingshi = (ImageView) findView(R.id.img_dingshi);
        imgShaohou = (ImageView) findView(R.id.img_shaohou);
        timeText = (TextView) findView(R.id.time);

        linearLiji = (LinearLayout) findView(R.id.linear_liji);
        linearDingshi = (LinearLayout) findView(R.id.linear_dingshi);
        linearShaohou = (LinearLayout) findView(R.id.linear_shaohou);

        linearDingshi.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        linearLiji.setOnClickListener(this);
        linearShaohou.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Defaults to 1, so a caller that sends no kind sees the immediate option checked.
        kind = getIntent().getIntExtra("kind", 1);
        // An incoming time is ignored unless kind is 2, so the time label is blank for the other
        // modes.
        time = (kind == 2) ? getIntent().getStringExtra("time") : "";
        timeText.setText(time);
        titleText.setText("通知设置");

        showTimePicker();

        selectKind(kind);
    }


    /**
     * This only builds the picker and its listener; show is called from onClick.
     */
    public void showTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                time = formatDate(date);

                // Integer division drops the milliseconds, e.g. 1234567 ms gives "1234".
                String push_date = String.valueOf(date.getTime() / 1000);

                Intent intent = new Intent();
                intent.putExtra("kind", 2);
                intent.putExtra("time", time);
                intent.putExtra("push_date", push_date);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public static String formatDate(Date date) {
        // SimpleDateFormat is not thread-safe, so a fresh one per call keeps this static method
        // usable anywhere. It uses the default time zone, and the pattern yields 17 characters.
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }


    /**
     * Hides all three checkmarks, then shows the one for kind. Kinds 0 and 1 also clear the time
     * label while 2 keeps it, and any other value leaves every mark hidden.
     */
    void selectKind(int kind) {
        imgLiji.setVisibility(View.GONE);
        imgDingshi.setVisibility(View.GONE);
        imgShaohou.setVisibility(View.GONE);

        switch (kind) {
            case 0:
                imgShaohou.setVisibility(View.VISIBLE);
                timeText.setText("");
                break;
            case 1:
                imgLiji.setVisibility(View.VISIBLE);
                timeText.setText("");
                break;
            case 2:
                imgDingshi.setVisibility(View.VISIBLE);
                break;
        }
    }
}
