/*
 * Shows the sign-in record of one dormitory's residents. initData takes the dormitory id, floor
 * name and dormitory number from the Intent and fills the header and title. It then gives the list
 * a LinearLayoutManager and calls loadSignDetail. That request sends the id to
 * "classcard_new/school_manage/dormitory/sign_detail". When the response carries data, the handler
 * colours the status view, writes the signed and unsigned counts, and only then builds the adapter
 * from the student list. Until a successful response arrives, the list has no adapter and shows
 * nothing.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.SignDetailBean;

import java.util.List;

/**
 * 每个宿舍的人员考勤记录
 */

public class HostelInfoActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private IconTextView rightButton;
    private RecyclerView recyclerView;
    private CommonAdapter<SignDetailBean.Student> adapter;
    /**
     * Falls back to 0 when the Intent has no "dormitory_id", and 0 is then sent as the request
     * parameter.
     */
    private int dormitoryId;
    private TextView floorNameText;
    private TextView dormitoryNumberText;
    private TextView qdText;
    private LinearLayout rightLayout;
    private TextView signInText;
    private TextView exitText;
    private View statusView;
    private String floorName;
    private String dormitoryNumber;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_hostel_info;
    }

    @Override
    public void onClick(View v) {
        // Both top-bar buttons are routed here because initView registers this activity as their
        // listener.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
        }
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

        dormitoryNumberText = (TextView) findView(ResourceIds.IdRes2.tv_dormitory_number);
        exitText = (TextView) findView(ResourceIds.IdRes2.tv_exit);
        signInText = (TextView) findView(ResourceIds.IdRes2.tv_sign_in);
        statusView = findView(ResourceIds.IdRes2.v1);
        floorNameText = (TextView) findView(ResourceIds.IdRes2.tv_floor_name);
        qdText = (TextView) findView(ResourceIds.IdRes2.tv_qd);
        rightLayout = (LinearLayout) findView(ResourceIds.IdRes2.lin_right);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.recycler);


        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Each call creates a fresh adapter that replaces any previous one on the list.
     */
    private void setupAdapter(List<SignDetailBean.Student> list) {
        adapter = new CommonAdapter<SignDetailBean.Student>(context, ResourceIds.LayoutRes2.item_sign_detail, list) {
            @Override
            public void convert(ViewHolder viewHolder, SignDetailBean.Student entity) {
                // The staff number is shown with the "号床" (bed number) suffix.
                viewHolder.setText(ResourceIds.IdRes2.tv_staff_number, entity.getStaff_number()+"号床");
                viewHolder.setText(ResourceIds.IdRes2.tv_name, entity.getStudent_name());

                // Only sign_in == 1 counts as signed in, with its own drawable and the str_yqd
                // label. Any other value, including 0 or unexpected codes, gets the not-signed
                // drawable and str_wqd.
                if (entity.getSign_in() == 1){
                    viewHolder.getView(ResourceIds.IdRes2.v1).setBackgroundResource(ResourceIds.DrawableRes.shape_4cd964_y);
                    viewHolder.setText(ResourceIds.IdRes2.tv_sign_in,getString(ResourceIds.StringRes.str_yqd));
                }else{
                    viewHolder.getView(ResourceIds.IdRes2.v1).setBackgroundResource(ResourceIds.DrawableRes.shape_d63e3e_y);
                    viewHolder.setText(ResourceIds.IdRes2.tv_sign_in,getString(ResourceIds.StringRes.str_wqd));
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {

        dormitoryId = getIntent().getIntExtra("dormitory_id", 0);
        floorName = getIntent().getStringExtra("floor_name");
        dormitoryNumber = getIntent().getStringExtra("dormitory_number");
        floorNameText.setText(floorName);
        // Floor name and dormitory number are joined without a separator, e.g. "3F" and "301" give
        // "3F301 人员考勤". A missing extra appears as "null" through Java string concatenation.
        titleText.setText(floorName+dormitoryNumber+" 人员考勤");
        dormitoryNumberText.setText(dormitoryNumber);
        // This screen uses neither the right-hand block nor the qd label, so both are hidden.
        rightLayout.setVisibility(View.GONE);
        qdText.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        loadSignDetail();
    }

    private void loadSignDetail(){
        // This uses the token-carrying request builder and sends the dormitory id as a string
        // parameter.
        HttpRequests.createSchoolTokenRequest(context, "classcard_new/school_manage/dormitory/sign_detail").addHeader("k12av", "1.1").addParams("dormitory_id", dormitoryId + "").build()
                .execute(new BaseHttpCallback<BaseModel<SignDetailBean>>() {
                    @Override
                    public void onSuccess(BaseModel<SignDetailBean> model) {
                        handleSignDetail(model);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {

                    }

                    public void handleSignDetail(BaseModel<SignDetailBean> model){
                        // A response without data leaves the counts, the status colour and the
                        // list unchanged.
                        if (model.getData() != null){
                            // Signed count is total minus unsigned, e.g. total 8 with not_sign 3
                            // gives 5.
                            int signNum = model.getData().getTotal() - model.getData().getNot_sign();
                            // color_status 1 and 2 each pick their own background, and any other
                            // value uses the third.
                            if (model.getData().getColor_status() == 1){
                                statusView.setBackgroundResource(ResourceIds.DrawableRes.rectangle_f9dbdb);
                            }else if (model.getData().getColor_status() == 2){
                                statusView.setBackgroundResource(ResourceIds.DrawableRes.rectangle_faeccd);
                            }else{
                                statusView.setBackgroundResource(ResourceIds.DrawableRes.rectangle_daeff4);
                            }

                            // The counts are converted to strings because setText(int) would treat
                            // the number as a string resource id.
                            signInText.setText(signNum+"");
                            exitText.setText(model.getData().getNot_sign()+"");
                            setupAdapter(model.getData().getStudent_list());
                        }
                    }

                });
    }


}
