// Stand-in for the maker's scanner module (com.k12cloud.blecore): a message dialog with one button that closes it.
package com.k12cloud.blecore.opencv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class SingleButtonDialogFragment extends DialogFragment {

    public SingleButtonDialogFragment() {
    }

    public SingleButtonDialogFragment(int positiveButtonTitle, String message, String title, boolean isCancelable) {
        Bundle args = new Bundle();
        args.putInt("button", positiveButtonTitle);
        args.putString("message", message);
        args.putString("title", title);
        setArguments(args);
        setCancelable(isCancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getInt("button"), null)
                .create();
    }
}
