package com.elretra.manager.commonmodule.widget.dialog;

/**
 * The loading dialog's lifecycle hooks (LoadingDialog) under the name some screens use.
 */
public interface LoadingDialogListener extends LoadingDialog {
}
