/*
 * Holds the LoadingDialog callback that the dialog classes notify of lifecycle events.
 */
package com.elretra.manager.commonmodule.widget.dialog;

public class DialogCallbackHolder {

    public LoadingDialog callback;

    public void setCallback(LoadingDialog callback) {
        this.callback = callback;
    }
}
