/*
 * Lets the user choose whether late submission is allowed and hands the choice back to the calling
 * screen. The current value arrives as the "exist_late" int extra (0 means not allowed, any other
 * value allowed), the radio listener keeps existLate in step with the checked button, and the
 * confirm button returns it with a matching label through setResult. Back closes the screen
 * without a result.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

public class LateShipmentActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backIcon;
    MarqueeTextView titleText;
    IconTextView rightText;
    RadioGroup radioGroup;
    RadioButton noRadio,yesRadio;
    /**
     * Holds the incoming value until the user picks a button, after which it is 0 or 1.
     */
    private int existLate = 0;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            // Finishing without setResult gives the caller RESULT_CANCELED, so the old setting is
            // kept.
            finish();
        }else if(view.getId()==R.id.normal_topbar_right2){
            Intent intent = new Intent();
            intent.putExtra("exist_late",existLate);
            // The label follows existLate: 0 gives "不允许迟交", any other value "允许迟交".
            if(existLate ==0){
                intent.putExtra("exist_late_text","不允许迟交");
            }else{
                intent.putExtra("exist_late_text","允许迟交");
            }
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.actitivy_late_shipment;
    }

    @Override
    public void initView() {
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightText = (IconTextView) findView(R.id.normal_topbar_right2);
        radioGroup = (RadioGroup) findView(R.id.rg_list);
        noRadio = (RadioButton) findView(R.id.rb_no);
        yesRadio = (RadioButton)findView(R.id.rb_yes);
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("是否迟交");
        rightText.setText("确定");
        rightText.setVisibility(View.VISIBLE);
        setupRadio();
    }

    private void setupRadio() {
        // The button is checked before the listener is set, so the initial check does not change
        // existLate; an incoming 2 stays 2 until the user taps a button.
        existLate = getIntent().getIntExtra("exist_late",0);
        if(existLate ==0){
            noRadio.setChecked(true);
        }else{
            yesRadio.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                if(i==R.id.rb_yes){
                    existLate = 1;
                }else if(i==R.id.rb_no){
                    existLate = 0;
                }
            }
        });
    }
}
