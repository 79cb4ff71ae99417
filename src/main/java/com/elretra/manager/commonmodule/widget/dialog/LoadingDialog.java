/*
 * Callbacks told when a holder's AlertDialog is created, shown or dismissed.
 */
package com.elretra.manager.commonmodule.widget.dialog;

import android.support.v7.app.AlertDialog;

public interface LoadingDialog {

    void onCreated(AlertDialog dialog);

    void onShown(AlertDialog dialog);

    void onDismissed();
}
