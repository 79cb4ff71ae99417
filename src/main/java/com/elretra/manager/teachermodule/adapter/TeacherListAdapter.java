/*
 * Extends the shared teacher row with a phone field. The parent adapter builds or recycles the row
 * and fills it. This class then sets the number text and a tap that hands the number to the
 * dialer.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.TeacherModel;

import java.util.List;

/**
 * The teachers' phone book: the letter-sectioned teacher list with each teacher's mobile number;
 * tapping the number opens the dialer.
 */
public class TeacherListAdapter extends TeacherAdapter {

    public TeacherListAdapter(Context context, List<TeacherModel.TeacherEntity> teachers) {
        super(context, teachers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String mobile = teachers.get(position).getMobile();
        TextView phoneView = (TextView) view.findViewById(ResourceIds.id.item_phone);
        phoneView.setVisibility(View.VISIBLE);
        // A null or empty number shows the placeholder, and the click listener is set to null.
        // That way a recycled row cannot keep dialling the previous teacher's number.
        phoneView.setText(TextUtils.isEmpty(mobile) ? "暂无" : mobile);
        phoneView.setOnClickListener(TextUtils.isEmpty(mobile) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer with the number; the user still places the
                // call.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
            }
        });
        return view;
    }
}
