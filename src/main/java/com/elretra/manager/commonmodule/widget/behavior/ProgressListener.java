/*
 * Callback a child view implements to receive the behavior's progress.
 */
package com.elretra.manager.commonmodule.widget.behavior;

public interface ProgressListener {

    void onProgressChanged(PercentageViewBehavior behavior, float progress);
}
