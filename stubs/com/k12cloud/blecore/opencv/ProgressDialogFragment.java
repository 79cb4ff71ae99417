// Stand-in for the maker's scanner module (com.k12cloud.blecore): a non-cancelable progress dialog with a message.
package com.k12cloud.blecore.opencv;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class ProgressDialogFragment extends DialogFragment {

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getArguments() == null ? null : getArguments().getString("message"));
        setCancelable(false);
        return dialog;
    }
}
