/*
 * Empty default implementations of recording callbacks, so a subclass overrides only the events it
 * needs.
 */
package com.elretra.manager.parentmodule.widget;

public abstract class RecordCallbackAdapter {
    public void onStart() {
    }

    public void onError(String message) {
    }

    public void onResult(String[] message) {
    }

    public void onStop() {
    }

    public void onWarning(String message) {
    }

    public void onFinish() {
    }

    public void onCancel() {
    }
}
