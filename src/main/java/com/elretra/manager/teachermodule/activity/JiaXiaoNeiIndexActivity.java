/*
 * Shows one of two index fragments, chosen by the "function" extra. A value of 1 picks
 * JiaXiaoIndexFragment; any other value picks XiaoNeiIndexFragment, each with its matching title.
 * The add button appears only when the session's personal details allow publishing for that mode,
 * and it opens a popup menu that is built once and then reused. The popup entries open
 * JiaXiaoPublishActivity with an empty JiaXiaoPublishModel. The header image area opens
 * JiaXiaoSearchActivity with the same function value.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.JiaXiaoIndexFragment;
import com.elretra.manager.teachermodule.fragment.XiaoNeiIndexFragment;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;

public class JiaXiaoNeiIndexActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    IconTextView addButton;
    ImageView headerImage;
    RelativeLayout imageContainer;
    TextView titleText;

    //1 家校公告，其他为校内通知
    private int functionType;
    /**
     * Built on the first showPopupMenu call and kept. The dismiss calls in onClick rely on it
     * existing, which holds because the pop_one and pop_two views belong to it.
     */
    private PopupWindow popupMenu;

    @Override
    public int getLayoutId() {
        return R.layout.activity_jiaxiaonei_index;
    }

    @Override
    public void findViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        addButton = (IconTextView) findView(R.id.normal_topbar_right2);
        titleText = (TextView) findView(R.id.normal_topbar_title);
        headerImage = (ImageView) findView(R.id.img);
        imageContainer = (RelativeLayout) findView(R.id.rel_img);
        imageContainer.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Defaults to -1 when the extra is missing, which falls into the else branch below.
        functionType = getIntent().getIntExtra("function", -1);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        imageContainer.setVisibility(View.VISIBLE);
        // Exactly one fragment replaces the content, and the transaction is committed in either
        // branch.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (functionType == 1) {
            titleText.setText(getResources().getString(R.string.function_jiaxiao));
            transaction.replace(R.id.content, JiaXiaoIndexFragment.newInstance()).commit();
            // The add button shows only when getAdd_noticep() is exactly 1. Any other value hides
            // it.
            if (SessionManager.getInstance().getPersonalInfo(this).getDetails().getAdd_noticep() == 1) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setText(getResources().getString(R.string.icon_add));
            } else {
                addButton.setVisibility(View.GONE);
            }
        } else {
            titleText.setText(getResources().getString(R.string.function_xiaonei));
            transaction.replace(R.id.content, XiaoNeiIndexFragment.newInstance()).commit();
            // Same rule as above, using getAdd_noticet() for this mode.
            if (SessionManager.getInstance().getPersonalInfo(this).getDetails().getAdd_noticet() == 1) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setText(getResources().getString(R.string.icon_add));
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    private void showPopupMenu(View v) {
        // Inflated and configured only once. Later taps reuse the same window, so the choice of
        // which entry is hidden is made on the first tap.
        if (popupMenu == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
            LinearLayout pop_one = (LinearLayout) contentView.findViewById(R.id.pop_one);
            LinearLayout pop_two = (LinearLayout) contentView.findViewById(R.id.pop_two);
            popupMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupMenu.setFocusable(true);
            popupMenu.setTouchable(true);
            // A transparent background drawable together with focus lets a tap outside the popup,
            // or Back, dismiss it.
            popupMenu.setBackgroundDrawable(new ColorDrawable(JiaXiaoNeiIndexActivity.this.getResources().getColor(android.R.color.transparent)));
            IconTextView pop_one_icon = (IconTextView) contentView.findViewById(R.id.pop_one_icon);
            TextView pop_one_lab = (TextView) contentView.findViewById(R.id.pop_one_lab);
            pop_one_lab.setText("发布家校公告");
            pop_one_lab.setTextSize(13);
            pop_one_icon.setText(getString(R.string.icon_no_jiaxiaogonggao));

            IconTextView pop_two_icon = (IconTextView) contentView.findViewById(R.id.pop_two_icon);
            TextView pop_two_label = (TextView) contentView.findViewById(R.id.pop_two_label);
            pop_two_label.setText("发布校内通知");
            pop_two_label.setTextSize(13);
            pop_two_icon.setText(getString(R.string.icon_publish_xiaonei));
            pop_one.setClickable(true);
            pop_two.setClickable(true);
            pop_one.setOnClickListener(this);
            pop_two.setOnClickListener(this);
            // Only functionType 2 hides the first entry. Any other value, including 1 and the -1
            // default, hides the second.
            if (functionType == 2) {
                pop_one.setVisibility(View.GONE);
            } else {
                pop_two.setVisibility(View.GONE);
            }
        }
        popupMenu.showAsDropDown(v);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pop_one) {
            // The first entry opens the publish screen with an empty model and no type extra.
            openActivity(new Intent(this, JiaXiaoPublishActivity.class).putExtra("entity", new JiaXiaoPublishModel()));
            popupMenu.dismiss();
        } else if (v.getId() == R.id.pop_two) {
            // The second entry adds type 1 to the same empty model.
            openActivity(new Intent(this, JiaXiaoPublishActivity.class).putExtra("entity", new JiaXiaoPublishModel()).putExtra("type", 1));
            popupMenu.dismiss();
        } else if (v.getId() == R.id.normal_topbar_right2) {
            showPopupMenu(v);
        } else if (v.getId() == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (v.getId() == R.id.rel_img) {
            Intent myIntent = new Intent(this, JiaXiaoSearchActivity.class);
            // Passes the same function value under the key "mFunction", and the search screen is
            // started without waiting for a result.
            myIntent.putExtra("mFunction", functionType);
            startActivity(myIntent);
        }
    }
}
