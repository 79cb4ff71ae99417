/*
 * Shows each student row with the names and phone numbers of that student's parents, taken from
 * getParent_list(). A student with no parents in the list shows no phone text and does not react
 * to taps. Otherwise a tap opens a dialog of the same "name  number" entries, and choosing one
 * opens the phone dialer with that parent's number.
 */
package com.elretra.manager.teachermodule.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.List;

/**
 * The parents' phone book: classes with their students, each student row listing the parents'
 * names and numbers; tapping a student lets the teacher pick a parent to call.
 */
public class ParentListAdapter extends ParentAdapter {

    public ParentListAdapter(Context context, List<ImParentModel> groups) {
        super(context, groups);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // May be null; the entry array below then has length 0.
        final List<ImParentModel.ParentModel.ParentInfo> parents = children(groupPosition).get(childPosition).getParent_list();
        final String[] entries = new String[parents == null ? 0 : parents.size()];
        for (int i = 0; i < entries.length; i++) {
            // Each entry is the name, two spaces, then the number; entries keep the order of
            // parents, which the dialog relies on.
            entries[i] = parents.get(i).getName() + "  " + parents.get(i).getTel();
        }
        TextView phoneView = (TextView) view.findViewById(ResourceIds.id.item_phone);
        phoneView.setVisibility(entries.length > 0 ? View.VISIBLE : View.GONE);
        // Entries are joined one per line, e.g. two parents give two lines in the same view.
        phoneView.setText(android.text.TextUtils.join("\n", entries));
        // A null listener clears one left on a recycled row, so students without parents cannot
        // open an empty dialog.
        view.setOnClickListener(entries.length == 0 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index of the chosen dialog item matches the index in parents because the
                // entries were built in the same order.
                new AlertDialog.Builder(context).setItems(entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parents.get(which).getTel())));
                    }
                }).show();
            }
        });
        return view;
    }
}
