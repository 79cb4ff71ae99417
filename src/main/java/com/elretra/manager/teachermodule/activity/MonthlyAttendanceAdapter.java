/*
 * Binds rows of item_attendance_statistics from the sign list of the statistics screen's
 * monthlyDetail, reading every value through the activity field. Each row mirrors the statistics
 * screen's own row. It shows the time range, a background chosen by isTimeInRange, setup controls
 * under the same date and power condition, and four counts built with buildCountText. Its three
 * click actions open StudentSignInActivity (types 1 and 2) or AttendanceDetailActivity. The row
 * count is the size of that sign list.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.teachermodule.R;

class MonthlyAttendanceAdapter extends BaseAdapter {
    /**
     * Every bind and every getItemCount call dereferences this field and its monthlyDetail, so
     * both must point at loaded data first.
     */
    AttendanceStatisticsActivity activity;
    @Override
    protected int getLayoutId(int position) {
        // Every position uses the same row layout that the statistics screen's own adapter uses.
        return R.layout.item_attendance_statistics;
    }

    @Override
    protected void onBindItem(BaseViewHolder holder, final int position) {

        final TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_detail = holder.getView(R.id.tv_detail);
        TextView tv_come = holder.getView(R.id.tv_come);
        TextView tv_arrived = holder.getView(R.id.tv_arrived);
        TextView tv_late = holder.getView(R.id.tv_late);
        TextView tv_non_arrived = holder.getView(R.id.tv_non_arrived);
        TextView tv_qian_tdao = holder.getView(R.id.tv_qian_tdao);
        TextView tv_qian_tui = holder.getView(R.id.tv_qian_tui);
        LinearLayout ll_setup_detail = holder.getView(R.id.ll_setup_detail);
        LinearLayout ll_setup = holder.getView(R.id.ll_setup);
        LinearLayout ll_btn = holder.getView(R.id.ll_btn);
        // The entry at position decides the background: a current time strictly inside its start
        // and end gives _EFF6FA, otherwise _f5f5f5.
        int colors = AttendanceStatisticsActivity.isTimeInRange(activity.monthlyDetail.getSign_list().get(position).getStart_time(), activity.monthlyDetail.getSign_list().get(position).getEnd_time()) ? activity.getResources().getColor(R.color._EFF6FA) : activity.getResources().getColor(R.color._f5f5f5);
        ll_btn.setBackgroundColor(colors);

        tv_time.setText(activity.monthlyDetail.getSign_list().get(position).getStart_time() + " - " + activity.monthlyDetail.getSign_list().get(position).getEnd_time());

        // Same condition as the statistics screen: setup controls show only when selectedDate
        // matches the calendar's date and power is 1.
        if (activity.selectedDate.equals(activity.formatDate(activity.calendarView.getDate())) && activity.power == 1) {
            ll_setup.setVisibility(View.VISIBLE);
        } else {
            ll_setup.setVisibility(View.GONE);

        }

        if (activity.monthlyDetail.getSign_list().get(position) == null) {
            ll_setup_detail.setVisibility(View.GONE);
            return;
        } else {
            ll_setup_detail.setVisibility(View.VISIBLE);
            // The expected count uses monthlyDetail's overall total on every row, while arrived,
            // late and absent come from the entry at position.
            tv_come.setText(activity.buildCountText(activity.getString(R.string.to_come), activity.monthlyDetail.getTotal() + ""));
            tv_arrived.setText(activity.buildCountText(activity.getString(R.string.to_arrived), activity.monthlyDetail.getSign_list().get(position).getActual() + ""));
            tv_late.setText(activity.buildCountText(activity.getString(R.string.to_late), activity.monthlyDetail.getSign_list().get(position).getLate_num() + ""));
            tv_non_arrived.setText(activity.buildCountText(activity.getString(R.string.non_arrival), activity.monthlyDetail.getSign_list().get(position).getNot_sign_num() + ""));
        }

        // These listeners read the sign list again at click time using the captured position.
        // Unlike the statistics screen's own row, they open the sign screen without first counting
        // unsigned students.
        tv_qian_tdao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, StudentSignInActivity.class);
                intent.putExtra("class_id", activity.classId);
                intent.putExtra("type", 1);
                intent.putExtra("date", activity.selectedDate);
                intent.putExtra("sign_id", activity.monthlyDetail.getSign_list().get(position).getSign_id());
                activity.startActivity(intent);
            }
        });
        tv_qian_tui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, StudentSignInActivity.class);
                intent.putExtra("class_id", activity.classId);
                intent.putExtra("type", 2);
                intent.putExtra("date", activity.selectedDate);
                intent.putExtra("sign_id", activity.monthlyDetail.getSign_list().get(position).getSign_id());
                activity.startActivity(intent);
            }
        });
        // Opens the detail screen for the entry's sign id and passes the shown time range as its
        // title text.
        ll_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AttendanceDetailActivity.class);
                intent.putExtra("class_id", activity.classId);
                String signIdTime = tv_time.getText().toString();
                intent.putExtra("sign_id_time", signIdTime);
                intent.putExtra("sign_id", activity.monthlyDetail.getSign_list().get(position).getSign_id());
                intent.putExtra("date", activity.selectedDate);
                activity.launch(intent);
            }
        });
    }

        @Override
        public int getItemCount() {
            // The row count is read from monthlyDetail's sign list on every call.
            return activity.monthlyDetail.getSign_list().size();
        }
}
