/*
 * Shows the fragment at one index inside a container and hides the others, all in a single
 * transaction, then records that index. The TabProvider is asked for each fragment on every call,
 * and the isAdded check only prevents a second add if it returns the same instance for an index
 * each time. setCurrentIndex only stores the number and does not change what is shown.
 */
package com.elretra.manager.commonmodule.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elretra.manager.commonmodule.adapter.TabProvider;

/**
 * Switches the tab fragments of a screen inside one container: each fragment is added the first
 * time it is shown (tagged with its title) and afterwards only shown or hidden.
 */
public class FragmentTabController {

    private FragmentManager fragmentManager;
    private TabProvider provider;
    private int containerId;
    /**
     * Starts at 0, though no fragment is shown until showFragment is called.
     */
    private int currentIndex;

    public FragmentTabController(FragmentManager fragmentManager, TabProvider provider, int containerId) {
        this.fragmentManager = fragmentManager;
        this.provider = provider;
        this.containerId = containerId;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void showFragment(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < provider.getCount(); i++) {
            Fragment fragment = provider.getFragment(i);
            if (i == index) {
                if (!fragment.isAdded()) {
                    // The tab's title is used as the fragment's tag.
                    transaction.add(containerId, fragment, provider.getTitle(i));
                }
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        // Commits asynchronously and still runs after the activity has saved its state; in that
        // case the switch is not part of the saved state.
        transaction.commitAllowingStateLoss();
        // An index outside 0..count-1 matches no tab, so every added fragment is hidden and that
        // index is still stored.
        currentIndex = index;
    }
}
